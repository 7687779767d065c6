/*
 * Shows a resizable modal dialog in which the user picks a complex type from a FacesRegistry,
 * shown as a two-level tree of category headings over registry definitions and narrowed by a name
 * prefix typed above it. The content provider sorts the registry's definitions into converter,
 * validator, simple action, data source and other lists each time the viewer asks for root
 * elements. The label provider's text is used both for display and for the prefix filter.
 * Selection changes fill the read-only details fields and set the valid flag that validateDialog
 * checks, and on OK performDialogOperation stores the selected Java class name for
 * getSelectedType.
 */
package com.ibm.designer.domino.xsp.internal.cc.panels;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.swt.data.editors.support.EditorRegistry;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.ComplexDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesConverterDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesValidatorDefinition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class SelectTypeDialog extends LWPDCommonDialog {
    /**
     * Ids that inheritsFrom looks for in a definition's ancestor chain, together with the core
     * namespace URI, to class it as a simple action or a data source.
     */
    private final String SIMPLE_ACTION_INTERFACE = "simpleActionInterface"; //$NON-NLS-1$
    private final String DATA_INTERFACE = "dataInterface"; //$NON-NLS-1$
    private String TITLE = ResourceHandler.getString("CcDefProperyPanel.selectaclass"); //$NON-NLS-1$
    private String MSG = ResourceHandler.getString("CcDefProperyPanel.selectregistryclass"); //$NON-NLS-1$
    private String MATCHING_LBL = ResourceHandler.getString("CcDefProperyPanel.mathingclasses"); //$NON-NLS-1$
    private String LABEL = ResourceHandler.getString("CcDefProperyPanel.typenameofclass"); //$NON-NLS-1$
    private String DETAILS_LABEL = ResourceHandler.getString("SelectTypeDialog.Details"); //$NON-NLS-1$
    private String NAMESPACE_URI_LABEL = ResourceHandler.getString("SelectTypeDialog.NamespaceURI"); //$NON-NLS-1$
    private String CLASS_NAME_LABEL = ResourceHandler.getString("SelectTypeDialog.Classname"); //$NON-NLS-1$
    private String DESCRIPTION_LABEL = ResourceHandler.getString("CcDefProperyPanel.description"); //$NON-NLS-1$
    
    /**
     * These localized strings are themselves the tree's root elements, and the content provider
     * tells categories apart only by String equality with them.
     */
    private static String SIMPLE_ACTIONS_CATEGORY = ResourceHandler.getString("SelectTypeDialog.SimpleActions");  //$NON-NLS-1$
    private static String CONVERTER_CATEGORY = ResourceHandler.getString("SelectTypeDialog.Converters"); //$NON-NLS-1$
    private static String VALIDATOR_CATEGORY = ResourceHandler.getString("SelectTypeDialog.Validators");  //$NON-NLS-1$
    private static String DATA_SOURCE_CATEGORY = ResourceHandler.getString("SelectTypeDialog.DataSources");  //$NON-NLS-1$
    private static String OTHER_CATEGORY = ResourceHandler.getString("SelectTypeDialog.Others");  //$NON-NLS-1$
    
    private TreeViewer _treeViewer;
    private Text description;
    private Text txt;
    private Text _namespaceUri;
    private Text _className;
    
    private String _description;
    /**
     * Expansion state captured when filter text first becomes non-empty; null means no filter is
     * active and nothing is waiting to be restored.
     */
    private Object[] _expanded;
    /**
     * Set by updateSelection: true only while a FacesComplexDefinition, not a category, is
     * selected.
     */
    private boolean valid;
    private FacesRegistry _registry;

	/**
	 * Stays null until OK is pressed with a definition selected.
	 */
	private String _selectedType;

    public SelectTypeDialog(Shell parentShell, FacesRegistry registry) {
        super(parentShell);
        _registry = registry;
		setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE
				| SWT.RESIZE);
    }

    /**
     * Definitions show their complex designer extension's display name when it is non-empty,
     * otherwise their complex id; category strings show as themselves, and no images are supplied.
     */
    class ComplexTypeLabelProvider implements ILabelProvider {
         
        public Image getImage(Object element) {
            return null;
        }

        public String getText(Object element) {
            if(element instanceof FacesComplexDefinition) {
                FacesComplexDefinition def = (FacesComplexDefinition)element;
                
                ComplexDesignerExtension ext = DesignerExtensionUtil.getComplexExtension(def);
                
                if(ext!=null && StringUtil.isNotEmpty(ext.getDisplayName())) {
                    return ext.getDisplayName();
                }
                return def.getComplexId();
            } else {
                return element.toString();
            }
        }

        public void addListener(ILabelProviderListener listener) {}

        public void dispose() {}

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {}
    }
    
    /**
     * Builds the two-level tree; the five lists are filled by getElements, so getChildren and
     * getParent depend on getElements having run first.
     */
    class ComplexTypeContentProvider implements ITreeContentProvider {
        
        private FacesRegistry _registry;
        private ArrayList<FacesComplexDefinition> _simpleActions;
        private ArrayList<FacesComplexDefinition> _converters;
        private ArrayList<FacesComplexDefinition> _validators;
        private ArrayList<FacesComplexDefinition> _dataSources;
        private ArrayList<FacesComplexDefinition> _others;
        
        public ComplexTypeContentProvider(FacesRegistry registry) {
            _registry = registry;
        }
        
        /**
         * Returns null for definitions, which are leaves, and for any String that is not one of
         * the five category labels.
         */
        public Object[] getChildren(Object parentElement) {

        	if(parentElement instanceof String ) {
        	
        		if(parentElement.equals(SIMPLE_ACTIONS_CATEGORY)){
        			return _simpleActions.toArray();
        		}
	        	
	        	if(parentElement.equals(CONVERTER_CATEGORY)){
	        		return _converters.toArray();
	        	}
	        	if(parentElement.equals(VALIDATOR_CATEGORY)){
	        		return _validators.toArray();
	        	}
	        	if(parentElement.equals(DATA_SOURCE_CATEGORY)){
	        		return _dataSources.toArray();
	        	}
	        	if(parentElement.equals(OTHER_CATEGORY)){
	        		return _others.toArray();
	        	}
        	
        	}
        	return null;
        
        }

        /**
         * Linear search of each list; every definition is put into exactly one list by
         * getElements, so the check order does not change the answer, and category strings get
         * null.
         */
        public Object getParent(Object element) {
        	if(_simpleActions.contains(element)){
        		return SIMPLE_ACTIONS_CATEGORY;
        	}
        	if(_converters.contains(element)){
        		return CONVERTER_CATEGORY;
        	}
        	if(_validators.contains(element)){
        		return VALIDATOR_CATEGORY;
        	}
        	if(_dataSources.contains(element)){
        		return DATA_SOURCE_CATEGORY;
        	}
        	if(_others.contains(element)){
        		return OTHER_CATEGORY;
        	}
        	
            return null;
        }

        /**
         * Every category reports children even when its list is empty, so empty categories still
         * show an expand arrow.
         */
        public boolean hasChildren(Object element) {
        	if(element instanceof String ) {
        		return true;
        	}
        	return false;
        }

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Object[] getElements(Object inputElement) {
            // The insertion order here does not decide what the user sees, because the
            // ViewerSorter set in fillClientArea re-sorts roots by label.
            ArrayList<String> categories = new ArrayList<String>(4);
            
            categories.add(CONVERTER_CATEGORY);
            categories.add(VALIDATOR_CATEGORY);
            categories.add(SIMPLE_ACTIONS_CATEGORY);
            categories.add(DATA_SOURCE_CATEGORY);
            categories.add(OTHER_CATEGORY);
            
            // The lists are rebuilt from scratch on every call, so a refresh that re-reads the
            // root elements reflects the registry's current contents.
            _simpleActions = new ArrayList<FacesComplexDefinition>();
            _converters = new ArrayList<FacesComplexDefinition>();
            _validators = new ArrayList<FacesComplexDefinition>();
            _dataSources = new ArrayList<FacesComplexDefinition>( );
            _others = new ArrayList<FacesComplexDefinition>( );
            
            
            // The double cast through a raw List only changes the static element type; it neither
            // checks nor copies the list.
            List<FacesComplexDefinition> defs = (List<FacesComplexDefinition>) (List) _registry.findComplexDefs();
            for(FacesComplexDefinition def:defs) {
                // Converters are tested before validators, and only what is neither is checked
                // against the interfaces below.
                if(def instanceof FacesConverterDefinition) {
                	_converters.add(def);
                } else 
                
                if(def instanceof FacesValidatorDefinition) {
                	_validators.add(def);
                } else {
	                
	                // A definition with no parent skips both checks and lands in others, even
	                // though inheritsFrom would also test the definition itself.
	                FacesDefinition parent = def.getParent();
	                if(parent!=null && inheritsFrom(def,SIMPLE_ACTION_INTERFACE) ) {
	                    _simpleActions.add(def);
	                    continue;
	                }
	                // Simple actions are tested first, so a definition whose chain reaches both
	                // interfaces is listed only under simple actions.
	                if(parent!=null && inheritsFrom(def,DATA_INTERFACE) ) {
	                    _dataSources.add(def);
	                    continue;
	                }
                
                	_others.add(def);
                }
            }
            return  categories.toArray();
        }
        
        /**
         * Walks from the definition itself up through getParent; a link matches only when both its
         * id equals the given id and its namespace URI is the core one.
         */
        private boolean inheritsFrom(FacesComplexDefinition def, String id) {
            FacesDefinition curr = def;
            while(curr!=null) {
                if( id.equals(curr.getId()) && "http://www.ibm.com/xsp/core".equals(curr.getNamespaceUri()) ) { //$NON-NLS-1$
                    return true;
                }
                curr=curr.getParent();
            }
            return false;
        }

        public void dispose() {}

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
        
    }
    
    @Override
    protected void fillClientArea(Composite parent) { 
        GridLayout gl = new GridLayout(1,false);
        gl.marginWidth=20;
        gl.verticalSpacing = 7;
        
        parent.setLayout(gl);
        parent.setLayoutData(SWTLayoutUtils.createGDFill());
        
        Label label = new Label(parent,SWT.NULL);
        label.setText(LABEL);
        
        label.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
        
        txt = new Text(parent,SWT.BORDER);
        txt.setLayoutData(SWTLayoutUtils.createGDFillHorizontal()); 
        
        
        Label matchingLabel = new Label(parent,SWT.NONE);
        matchingLabel.setText(MATCHING_LBL);
        matchingLabel.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
        
        Tree tree = new Tree(parent, SWT.BORDER | SWT.SINGLE
                | SWT.V_SCROLL);
        GridData gdata = SWTLayoutUtils.createGDFill();
        gdata.heightHint = convertHeightInCharsToPixels(15);
        
        tree.setLayoutData(gdata);
        
        _treeViewer = new TreeViewer(tree);
        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateSelection();
            }
        });
        // Refreshes the details before OK, so the valid flag matches the item that was
        // double-clicked.
        _treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                updateSelection();
                okPressed();
            }
        });
        // Two elements are equal when either is null and the other is too, when equals says so, or
        // when both are EditorRegistry.Category with equal ids, two null ids counting as equal;
        // hashing is plain hashCode.
        _treeViewer.setComparer(new IElementComparer() {    
            public int hashCode(Object element) {
                return element.hashCode();
            }

            public boolean equals(Object a, Object b) {

                if (a == null) {
                    if (b == null)
                        return true;
                    return false;
                }
                if (a.equals(b))
                    return true;

                String aId = null;
                String bId = null;

                if (a instanceof EditorRegistry.Category && b instanceof EditorRegistry.Category) {
                    aId = ((EditorRegistry.Category) a).getId();
                    bId = ((EditorRegistry.Category) b).getId();

                    if (aId == null) {
                        if (bId == null)
                            return true;
                        return false;
                    }
                    return aId.equals(bId);
                }
                return false;
            }
        });
        
        _treeViewer.setLabelProvider(new ComplexTypeLabelProvider());
        _treeViewer.setContentProvider(new ComplexTypeContentProvider(_registry));
        
        // Details section
        Group group = new Group(parent,SWT.NONE);
        group.setText(DETAILS_LABEL);
        
        GridLayout layout = new GridLayout(2,false);
        layout.horizontalSpacing=10;
        group.setLayout(layout);
        
        group.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
        
        Label l = new Label(group,SWT.NONE);
        l.setText(CLASS_NAME_LABEL);
        
        _className =  new Text(group,SWT.READ_ONLY  );
        _className.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
        
        l = new Label(group,SWT.NONE);
        l.setText(NAMESPACE_URI_LABEL);
        
        _namespaceUri = new Text(group,SWT.READ_ONLY  );
        _namespaceUri.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
        
        
        
        l = new Label(group,SWT.NONE);
        l.setText(DESCRIPTION_LABEL); 
        GridData gd = new GridData();
        gd.verticalAlignment=SWT.TOP;
        l.setLayoutData(gd) ;       
        
        description = SWTLayoutUtils.createTextForWrappingInADialog(group,SWT.READ_ONLY|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL); 
        GridData descriptionGDLayout = SWTLayoutUtils.createGDFillHorizontal();
        descriptionGDLayout.heightHint = convertHeightInCharsToPixels(3);
        description.setLayoutData(descriptionGDLayout);
        
        // Only definitions are filtered; categories always pass, so a category stays visible with
        // no children when none of its entries match.
        _treeViewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                String text = txt.getText();
                if(element instanceof FacesComplexDefinition) {
                    
                    String label = getLabel(element);
                    
                    // Case-insensitive prefix match: a label "Number Converter" passes for "num"
                    // but not for "conv", and an empty filter passes everything.
                    if(StringUtil.isEmpty(text) || ( StringUtil.isNotEmpty(label) && label.toLowerCase().startsWith(text.toLowerCase())) ) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
        
        // The default ViewerSorter orders categories and definitions alike by their label text.
        _treeViewer.setSorter(new ViewerSorter());
        _treeViewer.addTreeListener( new ITreeViewerListener() {
            public void treeCollapsed(TreeExpansionEvent event) {
            }
            public void treeExpanded(TreeExpansionEvent event) {
            }
            
        });
        
        txt.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Expansion is read before refresh so that the state from before filtering can
                // still be captured.
                Object[] expandedElements = _treeViewer.getExpandedElements();
                // refresh(false) reapplies the filter without updating labels.
                _treeViewer.refresh(false);
                // While filtering, show every match; restore the previous expansion once the filter is cleared
                if (StringUtil.isNotEmpty(txt.getText())) {
                    // Captured only on the first non-empty text: with Converters expanded, typing
                    // "a" saves [Converters] and expands all, typing "ab" keeps that saved state,
                    // and clearing the field expands just Converters again.
                    if (_expanded == null) {
                        _expanded = expandedElements;
                    }
                    _treeViewer.expandAll();
                } else {
                    if (_expanded != null) {
                        _treeViewer.setExpandedElements(_expanded);
                        _expanded = null;
                    }
                }
            }
            
        });
        
        // A placeholder input; getElements ignores it and reads the registry instead.
        Object input = new Object();
        _treeViewer.setInput(input);

        // Nothing is selected yet, so this blanks the details and disables OK.
        updateSelection();
        
        setMessage(MSG);
        
    }
    
    
    
    @Override
    protected String getDialogTitle() {
        return TITLE;
    }
    
    public String getSelectedType(){
    	return _selectedType;
    }
    
    /**
     * The Java class name of the first selected element, or null when the selection is empty or is
     * a category.
     */
    private String getSelectionClassText(){
        IStructuredSelection selection = (IStructuredSelection)_treeViewer.getSelection();
        Object o = selection.getFirstElement();
        if( o instanceof FacesComplexDefinition ) {
            return ((FacesComplexDefinition)o).getJavaClass().getName();
        }
        return null;
    }
    
    private FacesComplexDefinition getSelection(){
        IStructuredSelection selection = (IStructuredSelection)_treeViewer.getSelection();
        Object o = selection.getFirstElement();
        if( o instanceof FacesComplexDefinition ) {
            return (FacesComplexDefinition)o;
        }
        return null;
    }

    
    public String getDescription() {
        return _description;
    }
    
    
    /**
     * The local txt hides the text field; when no definition is selected the previous
     * _selectedType is kept, and the operation always reports success.
     */
    protected boolean performDialogOperation(IProgressMonitor monitor) {
    	String txt = getSelectionClassText();
    	if(txt!=null){
    		_selectedType=txt;
    	}
    	return true;
    }
    private void toggleOK(boolean enable) {
        // getButton can return null when the button does not exist, so the null check keeps this
        // from failing.
        Button okBut = getButton(IDialogConstants.OK_ID);
        if (okBut != null) {
            okBut.setEnabled(enable);
        }
    }
    
    
    /**
     * With a definition selected this only sets valid and the detail texts; re-enabling OK is left
     * to validateDialog, while an empty or category selection disables OK directly.
     */
    private void updateSelection() {
        
        FacesComplexDefinition def = getSelection();
        if(def!=null) {
	        _className.setText(StringUtil.getNonNullString(def.getJavaClass().getName()));
	        _namespaceUri.setText(StringUtil.getNonNullString(def.getNamespaceUri()));
	        description.setText(StringUtil.getNonNullString(getDescriptionOf(def)));
	        valid=true;
        } else {
            valid=false;
            toggleOK(false);
            
            _className.setText(""); //$NON-NLS-1$
            _namespaceUri.setText(""); //$NON-NLS-1$
	        description.setText(""); //$NON-NLS-1$
        }
    }  
    
    /**
     * The description comes from the definition's "designer-extension" extension, and is empty
     * when that extension or its description is missing.
     */
    private String getDescriptionOf(FacesComplexDefinition def) {
        
        if(def==null) {
            return "";
        }
        
        DesignerExtension ext = (DesignerExtension)def.getExtension("designer-extension"); //$NON-NLS-1$
        if(ext!=null) {
            return StringUtil.getNonNullString(ext.getDescription());
        }
       
        return "";
    }

    @Override
    protected void validateDialog() {
        if(valid) {
            super.validateDialog();
        } else {
            toggleOK(false);
        }
    }
    
    /**
     * Uses the viewer's own label provider so the filter compares against the same text the user
     * sees; any other provider yields "", which passes the filter only when the filter is empty.
     */
    private String getLabel(Object element) {
        IBaseLabelProvider lp = _treeViewer.getLabelProvider();
        if(lp instanceof ComplexTypeLabelProvider) {
            return ((ComplexTypeLabelProvider)lp).getText(element);
        }
        return "";
    }

	


}
