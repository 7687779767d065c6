/*
 * A modal, resizable dialog for picking an editor from a tree of categories and editor
 * descriptions. Typing in the text box keeps only editors whose label starts with the typed text,
 * ignoring case, and expands the whole tree while a filter is set. Clearing the filter restores
 * the expansion state from before filtering. Selecting an editor shows its description and marks
 * the choice valid, and a double-click on a valid editor confirms at once. When the dialog
 * operation runs, the selected editor is stored so getSelectedEditor can return it after the
 * dialog closes.
 */
package com.ibm.designer.domino.xsp.internal.cc.panels;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.swt.data.editors.support.EditorLabelProvider;
import com.ibm.commons.swt.data.editors.support.EditorRegistry.Category;
import com.ibm.commons.swt.data.editors.support.EditorRegistry.EditorDescription;
import com.ibm.commons.swt.data.editors.support.EditorTreeContentProvider;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dialog to select an editor from the editor registry.
 *
 */
public class SelectEditorDialog extends LWPDCommonDialog {

	/**
	 * These strings are resolved once, when the class loads.
	 */
	private static String TITLE = ResourceHandler.getString("SelectEditorDialog.ChooseanEditor");
	private static String MSG = ResourceHandler.getString("SelectEditorDialog.Chooseaneditortomatchyourdatatype");
	private static String LABEL = ResourceHandler.getString("SelectEditorDialog.Typethenameaneditor");
	private static String MATCHING_LBL = ResourceHandler.getString("SelectEditorDialog.Matchingeditors");
	private static String DETAILS_GROUP_TITLE = ResourceHandler.getString("SelectEditorDialog.Controldetails");
	private static String DESCRIPTION_LABEL = ResourceHandler.getString("SelectEditorDialog.Description");
	private TreeViewer _treeViewer;
	private Text description;
	private Text txt;
	private String _description;
	/**
	 * Expansion state saved when filtering starts; null while no filter text is present.
	 */
	private Object[] _expanded;
	/**
	 * True only while an EditorDescription, not a category, is selected; read by validateDialog
	 * and the double-click handler.
	 */
	private boolean valid;
	private EditorDescription _selectedEditor;

	public SelectEditorDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle( SWT.APPLICATION_MODAL |
       SWT.RESIZE |
       SWT.DIALOG_TRIM);
	}

	protected void fillClientArea(Composite parent) {
		//  provide a margin
		GridLayout gl=new GridLayout(1,false);
		gl.marginWidth = 20;
		gl.verticalSpacing = 7;
		parent.setLayout(gl);
		parent.setLayoutData(SWTLayoutUtils.createGDFill());
		Label l = new Label(parent,SWT.NONE);
		l.setText(LABEL);
		l.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		txt = new Text(parent,SWT.BORDER);
		txt.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		// Create list of available editors
		l = new Label(parent,SWT.NONE);
		l.setText(MATCHING_LBL);
		l.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		Tree tree = new Tree(parent,SWT.SINGLE | SWT.BORDER|SWT.V_SCROLL);
		GridData gd = SWTLayoutUtils.createGDFill();
		// Tree height is 15 text lines.
		gd.heightHint = convertHeightInCharsToPixels(15);
		tree.setLayoutData(gd);
		_treeViewer = new TreeViewer(tree);
		// selection listener.
		_treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				updateSelection();

			}

		});
		// double click listener
		_treeViewer.addDoubleClickListener(new IDoubleClickListener(){

			public void doubleClick(DoubleClickEvent event) {
				updateSelection();
				// A double-click on a category leaves valid false, so only an editor closes the
				// dialog.
				if( valid ) {
					okPressed();
				}
			}

		});

		// Two elements match when equals says so, or when both are Categories with the same id,
		// where two null ids also match. Expansion and selection can then match category objects
		// that are different instances with the same id.
		_treeViewer.setComparer(new IElementComparer(){

			public boolean equals(Object a, Object b) {
				if( a == null) {
					if( b==null) {
						return true;
					}
					return false;
				}
				if(a.equals(b)) {
					return true;
				}
				String aId = null;
				String bId = null;
				if( a instanceof Category &&
					b instanceof Category )
				{
					aId = ((Category)a).getId();
					bId = ((Category)b).getId();
					if( aId == null ) {
						if(bId == null){
							return true;
						}
						return false;
					}
					return aId.equals(bId);
				}
				return false;
			}

			public int hashCode(Object a) {
				return a.hashCode();
			}});
		_treeViewer.setLabelProvider(new EditorLabelProvider());
		_treeViewer.setContentProvider(new EditorTreeContentProvider());

		// Create group panel for properties
		Group g = new Group(parent,SWT.NONE);
		g.setText(DETAILS_GROUP_TITLE);
		gl=new GridLayout(1,false);
		gl.horizontalSpacing = 10;
		g.setLayout(gl);
		g.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		l = new Label(g,SWT.NONE);
		l.setText(DESCRIPTION_LABEL);
		l.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING,false,false));
		description = SWTLayoutUtils.createTextForWrappingInADialog(g,SWT.V_SCROLL|SWT.WRAP|SWT.READ_ONLY|SWT.MULTI);
		gd = SWTLayoutUtils.createGDFillHorizontal();
		gd.heightHint = convertHeightInCharsToPixels(3);
		description.setLayoutData(gd);

		// Only EditorDescription elements are filtered and categories always pass. For example,
		// the filter "dat" keeps "Date Picker" and drops "Name Picker", and while a filter is set
		// an editor with an empty label is dropped.
		_treeViewer.addFilter(new ViewerFilter(){

			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// The text box is read on every call, so results change only when the viewer is
				// refreshed, which the modify listener does after each edit.
				String filter = txt.getText();
				if( element instanceof EditorDescription) {
					String label = ((EditorDescription)element).getLabel();
					if(StringUtil.isEmpty(filter)){
						return true;
					}
					if(!StringUtil.isNotEmpty(label)){
						return false;
					}
					return label.toLowerCase().startsWith(filter.toLowerCase());
				}
				return true;
			}});

		_treeViewer.setSorter(new ViewerSorter());
		_treeViewer.addTreeListener(new ITreeViewerListener(){
			public void treeCollapsed(TreeExpansionEvent arg0) {

			}

			public void treeExpanded(TreeExpansionEvent arg0) {

			}});

		txt.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				// Expansion is read before refresh and saved only on the first keystroke of a
				// filter. Later keystrokes therefore do not overwrite the state from before
				// filtering with the expand-all state.
				Object [] tmpExpanded = _treeViewer.getExpandedElements();
				// Passing false re-runs the filter without updating labels.
				_treeViewer.refresh(false);
				if( StringUtil.isNotEmpty(txt.getText())){
					if( _expanded == null ) {
						_expanded = tmpExpanded;
					}

					_treeViewer.expandAll();
				}else {
					if( _expanded != null) {
						// The saved state is put back once and then cleared, so the next filter
						// saves a fresh copy.
						_treeViewer.setExpandedElements(_expanded);
						_expanded = null;
					}
				}
			}});


		Object input = new Object();
		_treeViewer.setInput(input);
		_treeViewer.refresh();


		// Scrolls to the first top-level item without selecting it, so updateSelection below finds
		// no editor, sets valid to false and empties the description.
		TreeItem[] items = _treeViewer.getTree().getItems();
		if( items != null && items.length > 0){
			TreeItem first = items[0];
			_treeViewer.reveal(first);
		}
		updateSelection();
		setMessage(MSG);
	}

	protected String getDialogTitle() {
		return TITLE;
	}

	public EditorDescription getSelectedEditor(){
		return _selectedEditor;
	}

	/**
	 * Returns null for an empty selection or when a category is selected.
	 */
	private EditorDescription getSelection() {
		IStructuredSelection sel = (IStructuredSelection) _treeViewer.getSelection();
		Object o = sel.getFirstElement();
		if(o == null) return null;
		return o instanceof EditorDescription ? (EditorDescription)o : null;
	}
	/**
	 * Returns the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return _description;
	}


	/**
	 * If no editor is selected, the previously stored _selectedEditor is kept; the method returns
	 * true in both cases.
	 */
	protected boolean performDialogOperation(IProgressMonitor monitor) {

		EditorDescription desc = getSelection();
		if(desc != null){
			_selectedEditor = desc;
		}
		return true;
	}

	private void toggleOK( boolean ok) {
		Button b = getButton(IDialogConstants.OK_ID);
		if( b != null ){
			b.setEnabled( ok );
		}
	}

	/**
	 * For a valid selection it sets the flag and the description but does not touch the OK button;
	 * for no selection it disables OK and clears the text.
	 */
	private void updateSelection(){

		EditorDescription desc = getSelection();
		if( desc != null) {
			String d = desc.getDescription();
			// getNonNullString keeps a null description from reaching setText.
			description.setText(StringUtil.getNonNullString(d));
			valid = true;
		}else {
			valid = false;
			toggleOK(false);
			description.setText("");
		}
	}

	@Override
	protected void validateDialog() {
		if( valid){
			super.validateDialog();
		}else {
			toggleOK(false);
		}
	}
}
