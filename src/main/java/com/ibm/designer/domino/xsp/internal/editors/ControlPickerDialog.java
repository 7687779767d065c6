/*
 * Shows a single-choice list of control ids, sorted by label, and records the one the user picks.
 * When the client area is built, refreshListViewer reads the current object of the data node bound
 * to the parent CompositeEditor. It then finds the active editor's XVE graphical viewer and walks
 * from that element's edit part into embedded documents to reach a "view" node.
 * FormModelUtil.getIds for that node's document supplies the ids shown in the list. Each selection
 * change goes through onElementSelected, which stores the chosen string in _selectedControl and
 * may revalidate; callers read the result through getSelectedControlId after open returns.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.controls.custom.CustomList;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editpart.EmbeddedDocumentEditPart;
import com.ibm.etools.xve.editpart.NodeWrapper;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ControlPickerDialog extends AbstractDesignDomainDialog {

   /**
    * Last string chosen in the list; a selection that holds no string leaves the previous value in
    * place.
    */
   private String                _selectedControl;
   private IDominoDesignerProject _project;
   private ListViewer _listViewer;
   /**
    * Editor that opened the dialog; its data node binding supplies the element whose page is
    * searched for ids.
    */
   private CompositeEditor _parent;

   /**
    * refreshListViewer's guard requires _project, so with this constructor no ids are loaded.
    */
   public ControlPickerDialog(Shell parentShell) {
      super(parentShell);
   }

   
   public ControlPickerDialog(Shell parentShell, IDominoDesignerProject project, CompositeEditor parent) {
      super(parentShell);
      _project = project;
      _parent = parent;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#fillClientArea
    * (org.eclipse.swt.widgets.Composite)
    */
   protected void fillClientArea(Composite parent) {

      parent.setLayout(new GridLayout(1, false));
      new Label(parent, SWT.NULL).setText(ResourceHandler.getString("ControlPickerDialog.Selectthecontrolyouwanttoinclude"));

      // The number of visible rows is set further down, once the id count is known.
      CustomList cList = new CustomList(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE, "controls.id");
      _listViewer = new ListViewer(cList);
      
      // The default ViewerSorter orders entries by label text, so index 0 selected by
      // refreshListViewer is the first id in sorted order, not in document order.
      _listViewer.setSorter(new ViewerSorter());
      
      // Only a String[] input produces entries; anything else, including the null input before ids
      // are found, gives an empty list.
      _listViewer.setContentProvider(new IStructuredContentProvider() {

			
			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof String[])
					return (String[]) inputElement;
				return new Object[0];
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {

			}
         
      });
      _listViewer.setLabelProvider(new LabelProvider() {
         public String getText(Object element) {
				if (element instanceof String)
					return element.toString();
				return super.getText(element);
         }
      });
      
      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL 
      		| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL );
      _listViewer.getControl().setLayoutData(data);
      
      // Every selection change, including the one made in code by refreshListViewer, flows through
      // onElementSelected.
      _listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent event) {
		        onElementSelected(event.getSelection());
         }
      });
      
      // This call must come after the provider and listener setup, because it sets the input and
      // selects the first entry, so a value is stored even if the user clicks nothing.
      refreshListViewer(0);
      
      // The row count grows with the number of ids: more than 20 gives 20 rows, 16 to 20 gives 15,
      // and fewer gives 10. For example, 18 ids give 15 rows and 7 ids give 10. With no String[]
      // input the rows are left as they were.
      Object oInput = _listViewer.getInput();
      if (oInput instanceof String[]) {
      	String[] aInput = (String[])oInput;
	      if (aInput.length>20) {
	      	cList.setRows(20);
	      } else if (aInput.length>15) {
	      	cList.setRows(15);
	      } else {
	      	cList.setRows(10);
	      }
      }
      setMessage(ResourceHandler.getString("ControlPickerDialog.SelectControl"));
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#performDialogOperation
    * (org.eclipse.core.runtime.IProgressMonitor)
    */
   protected boolean performDialogOperation(IProgressMonitor monitor) {
      // Nothing is applied here; the choice is read afterwards through getSelectedControlId.
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#validateDialog()
    */
   protected void validateDialog() {
      super.validateDialog();
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#getDialogTitle
    * ()
    */
   protected String getDialogTitle() {
      return ResourceHandler.getString("ControlPickerDialog.SelectControl");
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.dialogs.Dialog#open()
    */
   public int open() {
   	return super.open();
   }

   /**
    * Loads the ids, then selects the entry at index select; a negative index skips selection.
    * Nothing is loaded or selected unless the bound object is a DOM Element and the project
    * supplies a faces registry.
    */
   private void refreshListViewer(int select) {
		//Locate the data content to work out what object we are displaying results for
		Object content = DCUtils.findDataNodeBinding(_parent, false).getDataNode().getCurrentObject();
		FacesSharableRegistry fsr = _project != null ? _project.getFacesRegistry() : null;
		if (content instanceof Element && fsr != null && _project != null) {
			try {
				//Locate environment
				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				Object viewer = editor.getAdapter(GraphicalViewer.class);
				if (viewer instanceof XVEGraphicalViewer) {
					XVEGraphicalViewer gview = (XVEGraphicalViewer) viewer;

					//Get access to the control tree
					Node  nContent = (Node)content;
					if (nContent!=null) {
						// Each EmbeddedDocumentEditPart child replaces the input, so with several
						// embedded documents only the ids of the last one are shown.
						List<?> contentChildList = gview.getActiveEditPart(nContent).getChildren();
						for (Object part : contentChildList) {
							if (part instanceof EmbeddedDocumentEditPart) {
								EmbeddedDocumentEditPart cPart = (EmbeddedDocumentEditPart)part;
								Node view = getNodeFromPart(cPart);
								Document doc = view.getOwnerDocument();
								String[] controlList = FormModelUtil.getIds(doc, null);

								_listViewer.setInput(controlList);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			// Selection runs even when no ids were loaded; on an empty list nothing is picked, and
			// onElementSelected then sees an empty selection.
			if (select>=0) {
				_listViewer.getList().select(select);
				onElementSelected(_listViewer.getSelection());
			}
		}
		
   }

   private void onElementSelected(ISelection selection) {
      // An empty or null selection gives no string, so the previously stored id is kept rather
      // than cleared.
      Object selected = selection==null?null:((IStructuredSelection) selection).getFirstElement();
	  if(selected instanceof String){  
		  _selectedControl = (String)selected;  
	  }
      
      // Validation waits until the inherited _bDialogWidgetInitialized flag is set.
      if (_bDialogWidgetInitialized) {
         validateDialog();
      }
   }
   
   /**
    * Returns null until some string has been selected.
    */
   public String getSelectedControlId() {
     if(_selectedControl != null){
        return _selectedControl;
     } else {
        return null;
     }
   }
   /**
    * Looks only at the direct children of an XVENodeEditPart for a FormElementEditPart whose model
    * is a DOM Node, or a NodeWrapper around one, with local name "view". Returns the first such
    * node, or null when none matches or when part is not an XVENodeEditPart.
    */
   private Node getNodeFromPart(EditPart part){
		if (part instanceof XVENodeEditPart) {
			List<?> targetNodePartChildren = ((XVENodeEditPart)part).getChildren();
			for (Object targetNodePartChild : targetNodePartChildren) {
				if (targetNodePartChild instanceof FormElementEditPart) {
					Object model = ((FormElementEditPart)targetNodePartChild).getModel();
					if (model != null && model instanceof Node) {
						Node n = (Node)model;
						String sLocalName = n.getLocalName();
						if (sLocalName!=null && sLocalName.equals("view")) {
							return n; 
						}
					} else if (model != null && model instanceof NodeWrapper) {
						NodeWrapper nWrapper = (NodeWrapper)model;
						if (nWrapper != null) {
							Node n = nWrapper.getNode();
							if (n != null ) {
								String sLocalName = n.getLocalName();
								if (sLocalName!=null && sLocalName.equals("view")) {
									return n; 
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
}
