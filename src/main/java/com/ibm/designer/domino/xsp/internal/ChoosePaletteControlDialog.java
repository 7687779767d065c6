/*
 * Shows a dialog for picking one control from the project's faces registry. It has a filter text
 * box above a single-selection tree of palette items, and a details group that shows the selected
 * control's namespace URI, tag name and description. Typing in the box refilters the tree by a
 * case-insensitive substring match on control labels and then expands or restores the tree. Each
 * selection change refreshes the details and the valid flag that validateDialog reads.
 * performDialogOperation copies the chosen definition into fields, which callers read through the
 * getters once it has run.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.DominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DefinitionDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesSharableRegistry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class ChoosePaletteControlDialog extends LWPDCommonDialog {
    private static String TITLE = ResourceHandler
            .getString("ChoosePaletteControlDialog.CreateControl");

    private static String MSG = ResourceHandler
            .getString("ChoosePaletteControlDialog.Selectacontroltoinsertinthepage");

    private static String LABEL = ResourceHandler
			.getString("ChoosePaletteControlDialog.Typethenameofacontroltodisplay");

    private static String MATCHING_LBL = ResourceHandler
            .getString("ChoosePaletteControlDialog.Matchingcontrols");

    private static String URI_LABEL = ResourceHandler
            .getString("ChoosePaletteControlDialog.Namespaceuri");

    private static String TAG_NAME_LABEL = ResourceHandler
            .getString("ChoosePaletteControlDialog.Tagname");

    private static String DESCRIPTION_LABEL = ResourceHandler
            .getString("ChoosePaletteControlDialog.Description");

    private static String DETAILS_GROUP_TITLE = ResourceHandler
            .getString("ChoosePaletteControlDialog.Controldetails");

    /**
     * Supplies the faces registry for the tree's content provider. The same object is cast to
     * DominoDesignerProject when the dialog is filled, so it must be one.
     */
    private DesignerProject _project;

    private TreeViewer _treeViewer;

    private Label uri;

    private Label tagName;

    private Text description;

	private Text txt;

    private String _namespaceUri;

    private String _tagName;

    /**
     * Set only when typing into a tree with nothing expanded made the filter expand everything.
     * Any tree expansion event clears it, so clearing the text collapses the tree only when the
     * filter caused the expansion.
     */
    private boolean autoExpanded=false;
    
    /**
     * True while the tree selection is a control that has a definition. updateSelection writes
     * this flag and validateDialog reads it.
     */
    private boolean valid=false;
    
    /**
     * Stays null until performDialogOperation runs while a control is selected.
     */
    private FacesDefinition _selectedDef;
    
	public ChoosePaletteControlDialog(Shell parentShell,
			DesignerProject project) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
		setShellStyle(getShellStyle()|SWT.RESIZE);
        _project = project;
	}


    @Override
    protected boolean needsProgressMonitor() {
        return false;
    }

    @Override
    protected void fillClientArea(Composite parent) {
    	GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 20;
		layout.verticalSpacing=7;
		parent.setLayout(layout);
		parent.setLayoutData(SWTLayoutUtils.createGDFill());
		
		Label l = new Label(parent, SWT.NONE);
		l.setText(LABEL);
		l.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());

		txt = new Text(parent, SWT.BORDER);
		txt.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());

		l = new Label(parent, SWT.NONE);
		l.setText( MATCHING_LBL );
		l.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		
        Tree tree = new Tree(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
        GridData gd = SWTLayoutUtils.createGDFill();
        // Gives the tree a preferred height of about fifteen lines of text in the dialog font.
        gd.heightHint=convertHeightInCharsToPixels(15);
        tree.setLayoutData(gd);
        _treeViewer = new TreeViewer(tree);
        // Every selection change rewrites the details group and the valid flag.
        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
            	updateSelection();
            }
        });
        _treeViewer.setLabelProvider(new LabelProvider(){
            @Override
            public String getText(Object element) {
                if(element instanceof XSPControlPaletteItem){
                    return ((XSPControlPaletteItem)element).getLabel();
                }
                return null;
            }
        });

        // The provider builds the tree from the project's faces registry. The cast to
        // DominoDesignerProject fails if the project is another DesignerProject type.
        XSPControlsTreeContentProvider provider = new XSPControlsTreeContentProvider(_project.getFacesRegistry(), (DominoDesignerProject)_project);
        _treeViewer.setContentProvider(provider);
        

    	Group g = new Group(parent, SWT.NONE);
    	g.setText( DETAILS_GROUP_TITLE );
    	layout = new GridLayout(2, false);
    	layout.horizontalSpacing=10;
    	g.setLayout(layout);
    	g.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		
    	l = new Label(g, SWT.NONE);
    	l.setText( URI_LABEL );
    	uri = new Label(g, SWT.NONE);
    	uri.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		
    	l = new Label(g, SWT.NONE);
    	l.setText( TAG_NAME_LABEL );
    	tagName = new Label(g, SWT.NONE);
    	tagName.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
    	
    	l = new Label(g, SWT.NONE);
    	l.setText( DESCRIPTION_LABEL );
    	l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
    	description = SWTLayoutUtils.createTextForWrappingInADialog(g, SWT.MULTI|SWT.READ_ONLY|SWT.WRAP|SWT.V_SCROLL);
    	gd=SWTLayoutUtils.createGDFillHorizontal();
    	gd.heightHint = convertHeightInCharsToPixels(3);
    	description.setLayoutData(gd);
		
    	// Only XSPControlPaletteControl elements are tested. Any other element passes, so parent
    	// nodes stay visible even when none of their children match. For example, typing "BUT"
    	// keeps a control labelled "Button" because both sides are lowercased. A control with an
    	// empty label is hidden whenever the text is not empty.
    	_treeViewer.addFilter(new ViewerFilter() {
    		public boolean select(Viewer viewer, Object parentElement, Object element) {
    		    String text=txt.getText();
    		    if(element instanceof XSPControlPaletteControl){
    		        String label=((XSPControlPaletteControl)element).getLabel();
    		        if(StringUtil.isEmpty(text) || (StringUtil.isNotEmpty(label) && label.toLowerCase().indexOf(text.toLowerCase())!=-1)){
    		            return true;
    		        }
    		        return false;
    		    }
    		    return true;
    		}
    	});
    	
    	// Sorts an array only when its first element has no children, so arrays that start with a
    	// parent keep the provider's order. An empty array is left as it is. The cast assumes
    	// every element is an XSPControlPaletteItem.
    	_treeViewer.setSorter(new ViewerSorter() {
    		@Override
    		public void sort(Viewer viewer, Object[] elements) {
    			if(elements.length>0){
    				XSPControlPaletteItem item=(XSPControlPaletteItem)elements[0];
    				if(item.getChildren()==null || item.getChildren().isEmpty()){
    					super.sort(viewer, elements);
    				}
    			}
    		}
    	});

		// Clearing autoExpanded on an expansion event means a node the user opened is kept open
		// when the filter text is cleared.
		_treeViewer.addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
			}
			public void treeExpanded(TreeExpansionEvent event) {
				autoExpanded=false;
			}
		});
    	
    	// The expanded nodes are captured before refresh(false) reruns the filter, so they can be
    	// restored afterwards. With text present, a tree that had nothing expanded is fully
    	// expanded and flagged as auto-expanded; otherwise the earlier expansion is restored. With
    	// the text cleared, an auto-expanded tree collapses; otherwise the earlier expansion is
    	// restored.
    	txt.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Object[] elements=_treeViewer.getExpandedElements();
				_treeViewer.refresh(false);
				if(StringUtil.isNotEmpty(txt.getText())){
					if(elements==null || elements.length==0){
						_treeViewer.expandAll();
						autoExpanded=true;
					}else{
						_treeViewer.setExpandedElements(elements);
					}
				}else{
					if(autoExpanded){
						_treeViewer.collapseAll();
					}else{
						_treeViewer.setExpandedElements(elements);
					}
				}
			}
		});

        // Set the initial content, which issues a load into the provider and
		// ensures that the content is refreshed.
		Object o=new Object();
        _treeViewer.setInput(o);
		_treeViewer.refresh();
        
        // make sure that the control is visible
        Object[] elements=provider.getElements(o);
        // Only the first top-level element is scrolled into view. A null or empty result leaves
        // the tree where it is.
        if(elements!=null && elements.length>0){
        	_treeViewer.reveal(elements[0]);
        }
        
        // Runs once at creation so that, before anything is chosen, the details are blank and
        // valid is false.
        updateSelection();
        
        setMessage(MSG);

        // Links the dialog shell to the help context id that is passed here.
        UIUtils.setInfoHelp(getShell(), "com.ibm.designer.domino.ui.doc.designerUserAdded");// $NON-NLS-1$
	}

    /**
     * Converts HTML in the description to plain text, trims it and removes line breaks so it fits
     * the three-line read-only box. A null input becomes an empty string.
     */
    private String getDescription(String inputDesc) {
    	String description = StringUtil.parseHtml(StringUtil.getNonNullString(inputDesc));
    	return StringUtil.removeLineBreaks(description.trim());
    }

    @Override
    protected String getDialogTitle() {
    	return TITLE;
    }

    public String getNamespaceUri() {
		return _namespaceUri;
	}
    
    public FacesDefinition getSelectedDefinition(){
    	return _selectedDef;
    }
    
    /**
     * Reads only the first selected element. An empty selection, or an element that is not a
     * control, gives null.
     */
    private FacesDefinition getSelection(){
    	IStructuredSelection sSelection = (IStructuredSelection) _treeViewer.getSelection();
    	Object elt = sSelection.getFirstElement();
    	if(elt!=null && elt instanceof XSPControlPaletteControl){
    		return ((XSPControlPaletteControl)elt).getDefinition();
    	}
    	return null;
    }

    public String getTagName() {
		return _tagName;
	}
	
	/**
	 * With no control selected, the result fields keep their earlier values, which are null if no
	 * control was ever chosen. The method returns true in both cases.
	 */
	@Override
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		FacesDefinition def = getSelection();
		if(def!=null) {
			_tagName = def.getTagName();
			_namespaceUri = def.getNamespaceUri();
			_selectedDef = def;
		}
		return true;
	}

	/**
	 * Fills the details from the selected definition and sets valid. A control without a designer
	 * extension shows an empty description, and with no control selected every field is blanked.
	 */
	private void updateSelection(){
		FacesDefinition selectedDef=getSelection();
		if(selectedDef!=null){
            uri.setText(StringUtil.getNonNullString(selectedDef.getNamespaceUri()));
            tagName.setText(StringUtil.getNonNullString(selectedDef.getTagName()));
            DefinitionDesignerExtension ext=DesignerExtensionUtil.getDefinitionExtension(selectedDef);
            if (ext != null) {
                description.setText(getDescription(ext.getDescription()));
            } else {
                description.setText("");// $NON-NLS-1$
            }
    		valid=true;
		}else{
		    valid=false;
		    description.setText("");
            uri.setText("");
            tagName.setText("");
		}
	}


	/**
	 * Lets the base class validate only while a control is selected. Otherwise it marks the dialog
	 * invalid with a null message.
	 */
	@Override
	protected void validateDialog() {
		if(valid){
			super.validateDialog();
		}else{
			super.invalidateDialog(null);
		}
	}
}
