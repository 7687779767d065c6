/*
 * An SWT panel for adding a data source to an XPage: a read-only combo lists the data source types
 * from the standard registry. Choosing one removes the source this panel added before, then adds
 * the new source to the view element. If the project registry lacks the type, the panel adds a
 * library dependency and a namespace declaration first. It then rebinds the lower panel to the new
 * element and repacks the shell. The UI must be built before initDataNode runs, and addDataSource
 * must run before setDataNode, because each step reads state the earlier step sets.
 */
package com.ibm.designer.domino.xsp.data;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.api.panels.complex.ComplexPanelComposite;
import com.ibm.designer.domino.xsp.api.panels.complex.IComplexPanel;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesDataUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;

public class AddDataSourcePanelComposite extends Composite {
	
	/**
	 * Maps each data source or data context name on the page to its Element; it is rebuilt after
	 * every addition and stays null until the first one.
	 */
	private Map<String, Object> _dataSources = null;
	private DataNode _dsDataNode = null;
	private ComplexPanelComposite _dynamicComposite = null;
	private String _localName = null;
	private DCPanel _mainPanel = null;
	/**
	 * Maps each combo entry's text to its registry key; initNewMenu refills it, and the selection
	 * listener resolves the chosen text through it.
	 */
	private Map<String, XPagesKey> _newDsMap = null;
	/**
	 * Holds the member name ("data" or "dataContexts") under which the last source was added; it
	 * is null until the first addition, and the next addition removes the node held under it.
	 */
	private String _oldMember = null;
	private FacesRegistry _registry = null;
	private String _uri = null;
	private DataNode _viewDataNode = null;
	private IPanelExtraData _data = null;
	private Element _viewElement = null;
	private Combo _dsPickerCombo = null;
	private String _addedURI = null;
	private String _addedLib = null;
	/**
	 * Gain one entry each time addDataSource adds a library dependency; the getters return these
	 * lists themselves, not copies.
	 */
	private ArrayList<String> _urisAdded = new ArrayList<String>();
	private ArrayList<String> _libsAdded = new ArrayList<String>();
	private FacesDefinition _def = null;
	
	public AddDataSourcePanelComposite(Composite parent, IPanelExtraData data)
    {
        super(parent, SWT.NONE);
        // Applies the minimum size to the whole hosting shell, not just this composite, so the
        // dialog cannot shrink below 440 by 100.
        parent.getShell().setMinimumSize(440, 100);
        this.setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(2));
        GridData gd= SWTLayoutUtils.createGDFill();
        gd.horizontalSpan = 2;
        this.setLayoutData(gd);
        _data = data;
        // Both fields are set before the UI is built because createBottomPanel and initDataNode
        // read them.
        _viewElement = (Element) _data.getNode();
        createAddDataSourceUI(this);
    }
	
	/**
	 * UI layout for the Add Data Source composite
	 * @param parent
	 */
	private void createAddDataSourceUI(Composite parent) {
		// Must be set before createTopPanel, whose initNewMenu call reads the registry to fill the
		// combo.
		_registry = StandardRegistryMaintainer.getStandardRegistry();
		createTopPanel(parent);
		_mainPanel = new DCPanel(parent, SWT.NONE);
		if(parent.getLayout() instanceof GridLayout){
			((GridLayout)parent.getLayout()).marginWidth=0;
			((GridLayout)parent.getLayout()).marginHeight=0;
			((GridLayout)parent.getLayout()).marginTop=0;
			((GridLayout)parent.getLayout()).marginLeft=0;
		}
		GridLayout layout= SWTLayoutUtils.createLayoutNoMarginNoSpacing(2);
		_mainPanel.setLayout(layout);
		GridData gd= SWTLayoutUtils.createGDFill();
		gd.horizontalSpan = 2;
		_mainPanel.setLayoutData(gd);
		// Must come before initDataNode, which looks up the data node starting from the dynamic
		// composite that this call creates.
		createBottomPanel(_mainPanel);
		//get ds node
        initDataNode();
	}
	
	private void initDataNode() {
		//get data node for panels
        _dsDataNode = DCUtils.findDataNode(_dynamicComposite, true);
       	// Loads the view element into the node found from the panel hierarchy; setDataNode later
       	// borrows this node's loader.
       	DataNodeUtils.getXFacesDomLoader((IDominoDesignerProject) _data.getDesignerProject(), _dsDataNode, _viewElement);            
       	//also make a data node on all of the data to update a reference to them when something changes
       	_viewDataNode = new DataNode();
       	DataNodeUtils.getXFacesDomLoader((IDominoDesignerProject) _data.getDesignerProject(), _viewDataNode, _viewElement);
	}
	
	/**
	 * Add the selected data source from the menu to the page
	 * @param label
	 * @param key
	 * @param isDataContext
	 */
	protected void addDataSource(String label, XPagesKey key, boolean isDataContext) {
		String newMember = "data";
		// The combo listener always passes false, so selections made in the combo are added under
		// "data".
		if(isDataContext) newMember = "dataContexts";
		
		//remove old object
		if(_oldMember!=null && _dsDataNode != null && _dsDataNode.getDataProvider()!= null && _dsDataNode.getDataProvider().getParentObject()!= null) {
			XSPDataUtil.removeNodeFromXsp(_dsDataNode.getDataProvider().getParentObject(), _viewDataNode, _oldMember);
		}
		_oldMember = newMember;
		
		//add new object
		FacesDefinition def = _data.getDesignerProject().getFacesRegistry().findDef(key.getNamespaceUri(), key.getTagName());
		if(def ==null) {
			boolean addedDep = XPagesDOMUtil.findGlobalDefAndAddDependency(key.getNamespaceUri(), key.getTagName(), _data.getDesignerProject());
			_def = _data.getDesignerProject().getFacesRegistry().findDef(key.getNamespaceUri(), key.getTagName());
			// When no dependency was added, def stays null and nothing is added, although the old
			// source has already been removed and _oldMember updated.
			if(addedDep) {
				//update the control if it has been added as a dependency
				String bundle = 	RegistryUtil.getProject(_def).getId();
				_addedURI = key.getNamespaceUri();
				_addedLib = bundle;
				_urisAdded.add(_addedURI);
				_libsAdded.add(_addedLib);
				def = _def;
				// The prefix comes from the definition so the new namespace declaration matches
				// the tag the page will use.
				String prefix = RegistryUtil.getDefaultPrefix(def);
				//add namespace declaration for added dep.
				XPagesDOMUtil.ensureNamespaceDeclaration(_data.getDocument(), key.getNamespaceUri(), prefix);
			}	
		}else{
			// The type is already available in the project, so the URI and library are recorded
			// but the added-dependency lists are left unchanged.
			_addedURI = key.getNamespaceUri();
			_addedLib = RegistryUtil.getProject(def).getId();
			_def = _data.getDesignerProject().getFacesRegistry().findDef(key.getNamespaceUri(), key.getTagName());
		}
		
		if(def!=null){
			String name =  XSPDataUtil.addDataSourceToPage(key.getNamespaceUri(), key.getTagName(), _viewDataNode, _data.getDesignerProject().getFacesRegistry(), _viewElement.getOwnerDocument());
			
			//get new list of data sources from DOM
	        _dataSources = XSPDataUtil.getPanelDataFromXsp(_viewDataNode, _data.getDesignerProject().getFacesRegistry());
	        // Data contexts go into the same map, so a context with the same name as a data source
	        // replaces that source's entry.
	        _dataSources.putAll(XSPDataUtil.getPanelDataContextsFromXsp(_viewDataNode, _data.getDesignerProject().getFacesRegistry()));
	        setDataNode(name);	        
		}
	}
	
	
	/**
	 * Updated the panel after a new data source is added to the page
	 * @param name
	 */
	protected void setDataNode(String name) {
	    if(name != null) {
	        // Relies on _dataSources being filled by addDataSource; the name is the one
	        // addDataSourceToPage returned.
	        Element node = (Element) _dataSources.get(name);
	        if(node != null && _dynamicComposite != null) {
		        	// Binds the lower panel's data node to the new element, using the loader of
		        	// the node loaded in initDataNode.
		        	XSPDataUtil.setDataNode(_mainPanel.getDataNode(), node, _dsDataNode.getLoader(), new DataChangeNotifier());
	        }               
	    }    
	}
	
	
	/**
	 * Bottom panel  - panel dependent
	 * @param parent
	 */
	private void createBottomPanel(Composite parent) {
		_dynamicComposite = new ComplexPanelComposite(parent, SWT.NONE);
		_dynamicComposite.updatePanelData(_data);
	    _dynamicComposite.setLayoutData(SWTLayoutUtils.createGDFill());
	}

	/**
	 * Top panel
	 * Add a combo for picking new data sources
	 * @param parent
	 */
	private void createTopPanel(Composite parent) {
		//label and data source picker
		DCPanel panel = new DCPanel(parent, SWT.NONE);
		GridLayout layout= SWTLayoutUtils.createLayoutNoMarginNoSpacing(2);
		layout.horizontalSpacing=4;
		layout.marginBottom =7;
		panel.setLayout(layout);
		GridData gd= SWTLayoutUtils.createGDFill();
		gd.horizontalSpan = 2;
		panel.setLayoutData(gd);
		
		//first column is a label
		Label label = new Label(panel, SWT.NONE);
		// Label in the first of the panel's two grid columns.
		label.setText(ResourceHandler.getString("AddDataSourceDlg.Newdatasource")); //$NON-NLS-1$		                

		//second column is a read-only drop down combo
		_dsPickerCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_dsPickerCombo.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		
		_dsPickerCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);	
				String dsName = _dsPickerCombo.getText();
				XPagesKey key = null;
				boolean isDataContext = false;
				// Entries come from _newDsMap, so for combo items the key is found; otherwise key
				// stays null and _uri keeps its earlier value.
				if ( _newDsMap.containsKey(dsName)) {
					key = _newDsMap.get(dsName);
				}
				if(key!=null){
					_uri = key.getNamespaceUri();
					_localName=key.getTagName();	
				}
				//add the data source from the menu selection
				addDataSource(dsName, key, isDataContext);
				//update the bottom panel based on the selected data source
				updateBottomPanel();
				//repack the dialog
				getShell().layout(true,true);
				getShell().pack();
			}
		});
		initNewMenu(_dsPickerCombo);
	}
	
	/**
	 * The new data source menu is dependent on what is in the registry
	 * Uses Combo
	 * @param combo
	 */
	protected void initNewMenu(Combo combo) {
		//add data sources
		Map dataSources = XSPDataUtil.getDataSourcesFromRegistry(_registry);
		// Created once and then cleared, so a refill after resetUI drops stale entries.
		if(_newDsMap==null){
			_newDsMap = new HashMap<String, XPagesKey>();
		}else{
			_newDsMap.clear();
		}
		int max = 1;	

		ArrayList<String> values = new ArrayList<String>();
		if (dataSources != null && !dataSources.isEmpty()) {
		    // Walks names in the order sortDataSourcesWithDominoFirst returns, and that order
		    // becomes the combo's item order.
		    for (String name : XPagesDataUtil.sortDataSourcesWithDominoFirst(dataSources)) {
		        XPagesKey key = (XPagesKey) dataSources.get(name);
		        _newDsMap.put(name, key);
		        max = Math.max(max, name.length());
		        values.add(name);
		    }
		}
		combo.setItems(values.toArray(new String[0]));
	}
	
	/**
	 * The bottom panel is dependent on the type of newly added data source
	 * update the bottom panel and pack the dialog
	 */
	protected void updateBottomPanel() {
		// A null _uri, as after resetUI, clears the lower panel instead of showing a type's
		// properties.
		if(_uri != null){
			_dynamicComposite.updatePanel(_uri, _localName);
		}else{
			_dynamicComposite.updatePanel(null, null);	
		}
		this.getParent().layout();
		Composite parent = _dynamicComposite;
		Composite last = _dynamicComposite;
		// Lays out each ancestor upward until the first ScrolledComposite; for example, with
		// dynamic composite, DCPanel, ScrolledComposite, its minimum size becomes the DCPanel's
		// preferred size.
		while (parent != null) {
			if (parent instanceof ScrolledComposite) {
				final ScrolledComposite scrolled = (ScrolledComposite)parent;
				scrolled.setMinSize(last.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				break;
			}
			parent.layout();
			last = parent;
			parent = parent.getParent();
		}
		// Copies the parent's background onto the freshly built panel so it matches its
		// surroundings.
		SWTUtils.setBackgroundColor(_dynamicComposite,this.getParent().getBackground(), true);
	}
	
	public IComplexPanel getCurrentPanel(){
		// Reports whichever panel updateBottomPanel last loaded into the dynamic composite.
		return _dynamicComposite.getCurrentPanel();
	}
	
	public Element getViewElement(){
		return _viewElement;
	}
	
	public String getOldMember(){
		return _oldMember;
	}
	
	public DataNode getDSDataNode(){
		return _dsDataNode;
	}
	
	//clear all of the UI
	public void resetUI(){
		// Clearing _uri makes updateBottomPanel empty the lower panel; the combo is emptied and
		// then refilled from the registry.
		_uri =null;
		_dsPickerCombo.setItems(new String[]{});
		_dsPickerCombo.setText("");
		 updateBottomPanel();
		 initNewMenu(_dsPickerCombo); //refresh menu items
	}
	
	public void addDataSourcePickerSelectionListener(SelectionListener listener) {
	    // Listeners added here run alongside the panel's own listener, which was added first in
	    // createTopPanel.
	    if (_dsPickerCombo != null) {
	    _dsPickerCombo.addSelectionListener(listener);
	    }
	}
	
	public void removeDataSourcePickerSelectionListener(SelectionListener listener) {
	    if (_dsPickerCombo != null) {
	    _dsPickerCombo.removeSelectionListener(listener);
	    }
	}
	
	public String getAddedURI(){
		return _addedURI;
	}
	
	public String getAddedLib(){
		return _addedLib;
	}

	public void set_addedLib(String addedLib) {
		this._addedLib = addedLib;
	}
	
	public ArrayList<String> getUrisAdded() {
		return _urisAdded;
	}
	
	public ArrayList<String> getLibsAdded(){
		return _libsAdded;
	}
	
	public FacesDefinition getFacesDef(){
		return _def;
	}
}
