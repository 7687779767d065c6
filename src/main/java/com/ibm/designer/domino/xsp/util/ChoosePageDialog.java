/*
 * Dialog that lets the user either pick an XPage design element from a sorted list or enter a
 * computed expression, chosen by two radio buttons. fillClientArea builds a data node whose only
 * computed field VALUE reads and writes the dataNodeValue string, so the DCCompositeText edits
 * that string through the data-binding layer instead of a real bean. A list selection stores
 * selPage and triggers validateDialog, which enables OK when a page is selected or the expression
 * is non-empty. After the dialog closes, getSelectedPageFilePath returns the runtime path of
 * selPage or the raw expression, depending on useSelPage.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.icu.SortOrder;
import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.LoaderRegistry;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.iloader.node.loaders.JavaBeanLoader;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.commons.DesignElementCreationUtil;
import com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.prj.resources.commons.IDesignElementFilter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ChoosePageDialog extends AbstractDesignDomainDialog {
	
	private ListViewer _listViewer;
	
	private DesignerProject _project;
	
	/**
	 * Last design element picked in the list; an empty selection does not clear it, but cancel
	 * does.
	 */
	private IDesignElement selPage;	
	
	/**
	 * Design element whose file matches this is filtered out of the list; null filters nothing.
	 */
	private IFile excludeFile = null;
	
	private DCCompositeText computePage;
	private Button page;
	private Button compute;
	
	/**
	 * Backing store for the VALUE computed field, and the result when the compute radio is active.
	 */
	private String dataNodeValue;
	private final static String VALUE = "valueAttr"; //$NON-NLS-1$
	private IAttribute valueAttr;
	private DataNode dataNode;
	
	/**
	 * Starts true and then mirrors the page radio; decides what getSelectedPageFilePath returns.
	 */
	private boolean useSelPage;
	
	
	public ChoosePageDialog(Shell parentShell,DesignerProject project,IFile excludeFile) {
		super(parentShell);
		
		_project = project;
		this.excludeFile = excludeFile;
		useSelPage = true;
	}
	
	/**
	 * SWT sends a selection event to the radio losing selection as well, so the single listener on
	 * page also runs when compute is chosen, and keeps the list, text field and useSelPage in
	 * step.
	 */
	private void checkSelection(){
		_listViewer.getList().setEnabled(page.getSelection());
		SWTUtils.setEnabled( computePage, compute.getSelection());
		useSelPage = page.getSelection();
	}
	@Override
	protected void fillClientArea(Composite parent) {
		// Pins the script binding to "computed" and seeds new expressions with "${javascript:}".
		DCUtils.initCompositeEditorOptions(parent,new CompositeEditorOptions() {
			@Override
			public String getFixedScriptBinding() {
				return "computed"; //$NON-NLS-1$
			}
			@Override
			public String initValue(int valueType) {
				return "${javascript:}"; //$NON-NLS-1$
			}
			@Override
			public boolean isScriptBindingsFixed() {
				return true;
			}
		});
		
		// Must run before addComputedField below, which dereferences dataNode.
		initDataNode(parent);

		// An empty FakeBean gives the data node a class definition and a single data row; the
		// edited value lives only in the computed field.
		JavaBeanLoader beanloader = new JavaBeanLoader(""); //$NON-NLS-1$
		LoaderRegistry.getInstance().register(beanloader);
		FakeBean bean = new FakeBean();

		try
		{
			setClassDef(beanloader.loadNativeClass(bean.getClass()));
		} catch (NodeException e)
		{
			e.printStackTrace();
		}
		setDataProvider(new SingleCollection(bean));
		setDataChangeNotifier(new DataChangeNotifier());
		// shouldRecompute returns false, so data events never overwrite what the user typed.
		dataNode.addComputedField( new DataNode.ComputedField(VALUE,0) {
			@Override
			public boolean isReadOnly() {
				return false;
			}
			@Override
			public String getValue(Object ds) throws NodeException {
				return dataNodeValue;
			}
			public void setValue(Object ds, String value,
					DataChangeNotifier dcn) throws NodeException {
				dataNodeValue = value;
			}
			public boolean shouldRecompute(Object ds, Object object, int event,
					IMember member, int type) {
				return false;
			}
		});
		// Kept so validateDialog can read the typed value back through the data node.
		valueAttr = (IAttribute) dataNode.getMember(VALUE);
		
		parent.setLayout(new GridLayout(2,false));
		page = new Button(parent, SWT.RADIO);
		page.setText(ResourceHandler.getString("ChoosePageDialog.Selectapage.1")); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan=2;
		page.setLayoutData(gd);
		page.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkSelection();
			}
		});
		_listViewer = new ListViewer(parent,SWT.BORDER|SWT.V_SCROLL|SWT.SINGLE|SWT.H_SCROLL);
		// ViewerSorter orders entries by their label, which is the element name.
		_listViewer.setSorter(new ViewerSorter());
		_listViewer.setContentProvider(new IStructuredContentProvider(){

			public Object[] getElements(Object inputElement) {
				// A null input yields no rows.
				if(inputElement instanceof IDesignElement[]){
					return (IDesignElement[]) inputElement; 
				}
				return new Object[0];
			}

			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
		});
		_listViewer.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element instanceof IDesignElement){
					 return ((IDesignElement)element).getName();
				}
				return super.getText(element);
			}
		});
		// Spans both grid columns, is indented under the radio, and has a fixed height of HEIGHT
		// (200).
		GridData data=  new GridData(SWT.FILL, GridData.FILL_VERTICAL, true, true, 2, 1);
		data.horizontalIndent = 20;
		data.heightHint=HEIGHT;
		_listViewer.getControl().setLayoutData(data);
		
		_listViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				onPageSelected(event.getSelection());
			}
			
		});	
		// Preselects the first page, so selPage is set when the list is not empty.
		refreshListViewer(0);
		
		
		compute = new Button(parent, SWT.RADIO);
		compute.setText(ResourceHandler.getString("ChoosePageDialog.Computeapage")); //$NON-NLS-1$
		GridData gd1 =  new GridData(); 
		gd1.horizontalSpan =2;
		compute.setLayoutData(gd1);
		
		computePage = new DCCompositeText(parent,SWT.BORDER|SWT.SINGLE);
		computePage.setAttributeName(VALUE);
		GridData gd2= SWTLayoutUtils.createGDFillHorizontal();
		gd2.horizontalIndent = 20;
		computePage.setLayoutData(gd2);
		
		setMessage(ResourceHandler.getString("ChoosePageDialog.Selectapage")); //$NON-NLS-1$
	}
	/**
	 * A negative index skips preselection; SWT ignores an index past the end, so an empty list
	 * leaves selPage unchanged.
	 */
	private void refreshListViewer(int selection){
		if (_project != null){
			_listViewer.setInput(getPageList());
			if(selection>=0){
				_listViewer.getList().select(selection);
				onPageSelected(_listViewer.getSelection());
			}
		}
	}

	/**
	 * Only a design element replaces selPage; _bDialogWidgetInitialized prevents validation while
	 * widgets are still being built.
	 */
	private void onPageSelected(ISelection selection) {
		Object fstElem = selection == null ? null
				: ((IStructuredSelection) selection).getFirstElement();
		if (fstElem instanceof IDesignElement) {
			selPage = (IDesignElement) fstElem;
		}
		if (_bDialogWidgetInitialized) {
			validateDialog();
		}
	}
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	@Override
	protected void cancelPressed() {
		// Clearing selPage means a canceled dialog reports no chosen page.
		selPage = null;
		super.cancelPressed();
	}
	
	protected String getDialogTitle() {
		return ResourceHandler.getString("ChoosePageDialog.SelectPage"); //$NON-NLS-1$
	}
	
	/**
	 * Example: with the page radio active, this returns the runtime path of selPage; with compute
	 * active, it returns the text as typed, such as "${javascript:...}".
	 */
	public String getSelectedPageFilePath() { 
		if(useSelPage)
			return DesignElementCreationUtil.getRuntimePathForDesignElement(selPage);
		else
			return dataNodeValue;
	}
	
	
	
	@Override
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		// No work happens on OK; callers read the result from getSelectedPageFilePath afterwards.
		return true;
	}
	
	@Override
	protected void validateDialog() {
		// Page mode is valid only with selPage set; compute mode is valid only with non-empty
		// text. If the read fails, isValid stays true.
		if(page.getSelection()){
			if(selPage!=null){
				super.validateDialog();
			}else{
				super.invalidateDialog("");
			}
		}else{
			boolean isValid = true;
			try
			{
				isValid = !StringUtil.isEmpty(dataNode.getValue(valueAttr));
			} catch (NodeException e)
			{
				e.printStackTrace();
			}
			if(isValid){
				super.validateDialog();
			}else{
				super.invalidateDialog("");
			}
		}
	}
	protected void initDataNode(Composite comp)
	{
		dataNode = DCUtils.findDataNode(comp, true);
	}
	class FakeBean
	{
	}
	
	
	/**
	 * Returns the list of design elements
	 */
	private IDesignElement[] getPageList(){
		IDesignElement[] pages = null;
		IDesignElementFilter filter = new IDesignElementFilter(){
			public SortOrder getSortOrder() {
				return SortOrder.ASCENDING;
			}
			public boolean accept(IDesignElement obj) {
				// Matches on the element's file, so only the excluded file's element is dropped.
				if (excludeFile != null && obj.getFile().equals(excludeFile)) {
					return false;
				}	
				return true;
			}
			
		};
		try {
			// Fetches XPage design elements in ascending order; if an exception is thrown, null is
			// returned and the list shows no rows.
			pages = ((IDominoDesignerProject)_project).getDesignElements("metamodel.xpages",null,true,filter); //$NON-NLS-1$
		} catch (DesignerProjectException e) {
			e.printStackTrace();
		}
		
		return pages;
	}
	
	
	private final static int HEIGHT = 200;

}
