/*
 * Shows the editing UI for one tag, named by namespace URI and tag name, as the only child of a
 * zero-margin single-column grid. createContents asks ComplexPanelRegistry for a factory under the
 * current context id and key. If a factory exists, it hosts the panel the factory returns, or a
 * message label when that result is null. If there is no factory, it falls back to an
 * XFacesPropertyTree bound to the parent's data node. updatePanel switches tags by disposing
 * whichever child exists and rebuilding; extra data must be set before any build, and the context
 * and help ids only affect builds made after they are set.
 */
package com.ibm.designer.domino.xsp.api.panels.complex;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.layouts.PropLayout;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.controls.XFacesCompositeEditorOptions;
import com.ibm.designer.domino.xsp.internal.controls.XFacesPropertyTree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ComplexPanelComposite extends Composite {
	
	/**
	 * Panel made by the registered factory; it stays null on the property-tree path and when the
	 * factory returns no panel.
	 */
	private IComplexPanel _currPanel;
	private String _currUri;
	private String _currTagName;
	
	/**
	 * Handed to the panel and read for its node and workbench part; createContents throws when it
	 * is null.
	 */
	private IPanelExtraData _data;
	
	private XFacesPropertyTree _propertyTree;
	
	/**
	 * Message shown when a factory exists but creates no panel; updatePanel disposes it before the
	 * next build.
	 */
	private Label _msgLabel;
	
	/**
	 * Selects among registrations for the same tag; null matches only entries declared without a
	 * context id.
	 */
	private String _contextId;
	
	private String _contextHelpId;
	
    public ComplexPanelComposite(Composite parent, int style) {
        super(parent, style);
        initLayout();
    }
    
    /**
     * Builds at once, so the context id and help id are still unset for this first build, and
     * setters called afterwards only apply from the next updatePanel.
     */
    public ComplexPanelComposite(Composite parent, int style,String uri, String tagName, IPanelExtraData data ) {
        this(parent, style);
        _currTagName = tagName;
        _currUri = uri;
        
        _data = data;
		createContents();
    }
    
    
    /**
     * Zero spacing and margins let the single child fill the whole composite.
     */
    private void initLayout(){
    	GridLayout layout = new GridLayout(1, false);
            layout.horizontalSpacing =0;
            layout.verticalSpacing = 0;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
    	setLayout(layout);
    }

	public String getNamespaceUri(){
		return _currUri;
	}
	
	public String getTagName(){
		return _currTagName;
	}
	
	public String getContextId() {
		return _contextId;
	}

	public void setContextId(String contextId) {
		_contextId = contextId;
	}
	
	public String getContextHelpId() {
		return _contextHelpId;
	}
	
	public void setContextHelpId(String contextHelpId) {
		_contextHelpId = contextHelpId;
	}

	public void createContents() {
		// The help id is attached to the parent, not to this composite.
		if (StringUtil.isNotEmpty(getContextHelpId())) {
			UIUtils.setInfoHelp(getParent(), getContextHelpId());
		}
		
		// Checked before the URI and tag, so missing extra data throws even when there is nothing
		// to build.
		if (_data == null){
			throw new NullPointerException(ResourceHandler.getLoggingString("err.ComplexPanelComposite.TheIPanelExtraDataobjecthasnotbee")); 
		}
		
		// Returning here also skips the parent layout at the end, leaving the composite empty.
		if (_currUri == null || _currTagName == null) return;
		XPagesKey key = new XPagesKey(_currUri, _currTagName);
		IComplexPanelFactory factory = ComplexPanelRegistry.getInstance().getPanelFactory(getContextId(), key);
		
		if (factory != null){
			String className = ComplexPanelRegistry.getInstance().getPanelClass(getContextId(), key);
			// can be null if the factory is defined to avoid the need to the panel creation
			_currPanel = factory.createPanel(getContextId(), key, className, this);

			
			if (_currPanel != null){
				
				// Extra data and editor options are installed first so they are in place when
				// createPanel runs.
				_currPanel.setExtraData(_data);
				DCUtils.initCompositeEditorOptions(_currPanel.getControl(), new XFacesCompositeEditorOptions(_data.getNode()));
				_currPanel.createPanel();
				_currPanel.getControl().setLayoutData(SWTLayoutUtils.createGDFill());
			}
			else{
				Label msg = new Label(this, SWT.NONE);
				msg.setText(ResourceHandler.getString("ComplexPanelComposite.Therearenopropertiestomodify"));
				msg.setLayoutData(SWTLayoutUtils.createGDFill());
				_msgLabel = msg;
				
			}
		}
		else //HARDCODED property panel
		{
		    _propertyTree = new XFacesPropertyTree(this, SWT.BORDER);
	        _propertyTree.setLayoutData(SWTLayoutUtils.createGDFill());
	        // The tree edits whatever object the nearest data node binding, found from the parent,
	        // currently holds, using that node's loader.
	        DataNode dataNode = DCUtils.findDataNodeBinding(getParent(), true).getDataNode();
	        _propertyTree.setWorkBenchPart(_data.getWorkbenchPart());
	        _propertyTree.initInstance(dataNode.getLoader(), dataNode.getCurrentObject());
		}
	
		// Relayout the parent so the newly added child is sized.
		getParent().layout(true);		
	}
	
	
	/**
	 * Only stores the data; the shown child keeps the old data until updatePanel rebuilds it.
	 */
	public void updatePanelData(IPanelExtraData data ) {
		_data = data;
	}
	
	public void updatePanel(String uri, String tagName) {
		_currUri = uri;
        _currTagName = tagName;
        
        // Every kind of old content is disposed before createContents, or the new child would be
        // added next to the old one in the single-column layout.
        if (_propertyTree != null && ! _propertyTree.isDisposed()  ){
        	_propertyTree.dispose();
        	_propertyTree = null;
        }
        
        if (_currPanel != null && _currPanel.getControl() != null && ! _currPanel.getControl().isDisposed()){
        	_currPanel.getControl().dispose();
        	_currPanel = null;
        }
        
        if (_msgLabel != null && ! _msgLabel.isDisposed()){
        	_msgLabel.dispose();
        	_msgLabel = null;
        }
        
    	createContents();
		
		// The new panel control and its parent are laid out and repainted right away, before
		// panelCreated runs.
		if (_currPanel != null && _currPanel.getControl() instanceof Composite){
			((Composite)(_currPanel.getControl())).layout();
			((Composite)(_currPanel.getControl())).update();
			if (((Composite)(_currPanel.getControl())).getParent() != null && ! ((Composite)(_currPanel.getControl())).getParent().isDisposed()){
				((Composite)(_currPanel.getControl())).getParent().layout(true);
				((Composite)(_currPanel.getControl())).getParent().update();
			}
		}
		
		// Panels that are PropLayouts get panelCreated only after they have been laid out.
		if (_currPanel instanceof PropLayout){
			PropLayout pl = (PropLayout)_currPanel;
			pl.panelCreated();
		}
        layout();
        update();
 	}
	
	public IComplexPanel getCurrentPanel(){
		return _currPanel;
	}

	/**
	 * Null unless the last build fell back to the property tree.
	 */
	public XFacesPropertyTree getObjectInspector(){
		return _propertyTree;
	}
}
