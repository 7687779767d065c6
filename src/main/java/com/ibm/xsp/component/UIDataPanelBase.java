/*
 * A panel that makes its data sources and data contexts available to its child components while a
 * request-lifecycle phase runs inside it. It also decides whether the panel is rendered and
 * readonly from its own properties and an optional ACL. Each phase override follows the same
 * pattern: publish the data through the context's DataPublisher, compute the shadowed rendered and
 * readonly flags, delegate to UIPanel, and then in a finally block revoke the published data and
 * clear the flags. Events queued by descendants are wrapped so that this panel can republish its
 * data before the original component broadcasts them. View building and state saving follow the
 * same publish-and-revoke and empty-list conventions.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.acl.ACL;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.model.DataContext;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.ContextCallback;
import javax.faces.component.UIPanel;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * Panel that publishes its data sources and data contexts to its children.
 */
public abstract class UIDataPanelBase extends UIPanel implements FacesComponent, FacesDataProvider {
	
    /**
     * Both lists start as the shared immutable empty list. The add methods replace it with an
     * ArrayList on the first add, and restoreState goes back to the empty list when nothing was
     * saved.
     */
    private List<DataSource> _data = Collections.emptyList();
    private List<DataContext> _dataContexts = Collections.emptyList();
    
    // Readonly
    //
    private boolean _readonly;
    /**
     * Separates an explicit setReadonly call from the default false. The "readonly" value binding
     * is consulted only while no explicit value has been set.
     */
    private boolean _readonly_set;
   
    // ACL
    //
    private ACL _acl;

    // Transient data
    //
    private transient List<DataPublisher.ShadowedObject> _shadowedData;
    /**
     * These flags are filled by fillShadowedFlags at the start of a phase and reset to null in
     * each phase's finally block. While they are non-null they take precedence over the ACL and
     * property lookups in isRendered and isReadonly.
     */
    private transient Boolean         _shadowedRendered; 
    private transient Boolean         _shadowedReadonly;

    @Override
    public boolean isRendered() {
        // Inside a phase the cached flag answers directly, so children asking repeatedly do not
        // re-evaluate the ACL or the bindings.
        if(null != _shadowedRendered) {
            return _shadowedRendered;
        }
        // Reader access (1) is required
        if(!hasUserAccess(getFacesContext(), 1)) {
            return false;
        }
        return isRenderedProp();
    }
    
    private boolean isRenderedProp() {
        return super.isRendered();
    }

    //
    // Transient helper methods
    //

    public void _xspCleanTransientData() {
        // Only non-empty lists are trimmed, because the shared empty list is not an ArrayList.
        // Clearing _shadowedData here drops any reference left from a publish.
        if(!_data.isEmpty()) {
            ((ArrayList<DataSource>)_data).trimToSize();
        }
        if(!_dataContexts.isEmpty()) {
            ((ArrayList<DataContext>)_dataContexts).trimToSize();
        }
        // Reset Shadowed data
        _shadowedData = null;
    }

    //
    //
    //

    public boolean isReadonly() {
        if(null != _shadowedReadonly) {
            return _shadowedReadonly;
        }
        ACL acl = getAcl();
        // With an ACL, a user who is not an editor is always readonly whatever the property says.
        // Without an ACL, the property alone decides.
        if(null!=acl && !acl.isEditor(getFacesContext())) {
            // Insufficient access rights -> always force Readonly
            return true;
        }
        return isReadonlyProp();
    }

    private boolean isReadonlyProp() {
        if(_readonly_set) {
            return _readonly;
        }
        ValueBinding vb = getValueBinding("readonly");
        if(vb!=null) {
            // The value is true except if explicitly set to false. ie: NULL means TRUE...
            return !Boolean.FALSE.equals(vb.getValue(getFacesContext()));
        }
        return _readonly;
    }

    public void setReadonly(boolean readonly) {
        this._readonly = readonly;
        this._readonly_set = true;
    }

    //
    // FacesComponent interface
    //

    @Override
    public List<DataSource> getData() {
        return _data;
    }

    @Override
    public void addData(DataSource data) {
        if(_data.isEmpty()) {
            _data = new ArrayList<DataSource>();
        }
        _data.add(data);
        if(data instanceof ComponentBindingObject) {
            ((ComponentBindingObject)data).setComponent(this);
        }
    }

    @Override
    public List<DataContext> getDataContexts() {
        return _dataContexts;
    }

    @Override
    public void addDataContext(DataContext context) {
        if(_dataContexts.isEmpty()) {
            _dataContexts = new ArrayList<DataContext>();
        }
        _dataContexts.add(context);
    }
    
    public ACL getAcl() {
        // A directly set ACL takes precedence over the "acl" value binding. With neither, the
        // result is null, which hasUserAccess and isReadonly treat as unrestricted.
        if(null!=_acl) {
            return _acl;
        }
        ValueBinding vb = getValueBinding("acl");
        if(null!=vb) {
            return (ACL)vb.getValue(getFacesContext());
        }
        return _acl;
    }

    public void setAcl(ACL acl) {
        this._acl = acl;
    }

    /**
     * Worked cases: rights 0 gives rendered false and readonly true. Rights 1 gives rendered from
     * the property and readonly true. Rights 2 or more with rendered true gives readonly from the
     * property. With no ACL, both flags come straight from their properties.
     */
    private void fillShadowedFlags(FacesContext context) {
        ACL acl = getAcl();
        if(null!=acl) {
            int rights = acl.getUserRights(context);
            if(rights<1) {
                _shadowedRendered = Boolean.FALSE; // No access
            } else {
                _shadowedRendered = isRenderedProp();
            }
            // Editing needs rights of at least 2 and a rendered panel. Otherwise the panel is
            // forced readonly, which later makes processUpdates and processValidators skip the
            // subtree.
            if(_shadowedRendered && rights >= 2) {
                _shadowedReadonly = isReadonlyProp();
            } else {
                _shadowedReadonly = Boolean.TRUE; // Always readonly
            }
        } else {
            _shadowedRendered = isRenderedProp();
            _shadowedReadonly = isReadonlyProp();
        }
    }

    //
    // Lifecycle
    //

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        // Optimization not to call isRendered() and isReadonly() more than necessary
        fillShadowedFlags(context);
        // When the panel is not rendered, nothing is published and the flags stay set until
        // encodeEnd clears them.
        if(!_shadowedRendered) {
            return; // Rendering flagged to false
        }
        
        // Publishing happens before beforeEncoding and super.encodeBegin, so the subclass hook and
        // the children see the data. encodeEnd revokes it.
        _shadowedData = publishControlData(context);
        beforeEncoding(context);
        
        super.encodeBegin(context);
    }
    
    /**
     * Called within the scope of the base class.
     */
    protected void beforeEncoding(FacesContext context) {
    }
    
    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        // encodeEnd relies on encodeBegin having filled the flags. The finally block revokes and
        // resets even on an early return or an exception, so no published data outlives the encode
        // pass.
        try {
	        if(!_shadowedRendered) {
	            return; // Rendering flagged to false
	        }
	        super.encodeEnd(context);
	
	        afterEncoding(context);
        } finally {
            revokeControlData(_shadowedData, context);
            // Reset the shadowed flags
            _shadowedData = null;
            _shadowedReadonly = null;
            _shadowedRendered = null;
        }
    }
    
    /**
     * Called within the scope of the base class.
     */
    protected void afterEncoding(FacesContext context) {
    }
    
    protected boolean isAllowCreateViewPublish(FacesContext context) {
        return ((FacesContextEx)context).getDataPublisher().isAllowCreateViewPublish(this);
    }
    
    protected List<DataPublisher.ShadowedObject> publishControlData(FacesContext context) {
        return ((FacesContextEx)context).getDataPublisher().publishControlData(this);
    }
    
    protected void revokeControlData(List<DataPublisher.ShadowedObject> data, FacesContext context) {
        ((FacesContextEx)context).getDataPublisher().revokeControlData(data,this);
    }

    @Override
    public void processDecodes(FacesContext context) {
        try {
            // Unlike encodeBegin, the data is published before the flags are computed, so the
            // rendered and readonly evaluation runs with the data in scope.
            _shadowedData = publishControlData(context);
	        fillShadowedFlags(context);
	        if(!_shadowedRendered) {
	            return; // Rendering flagged to false
	        }
	        super.processDecodes(context);
        } finally {
            revokeControlData(_shadowedData, context);
            // Reset the shadowed flags
            _shadowedData = null;
            _shadowedReadonly = null;
            _shadowedRendered = null;
        }
    }
    
    @Override
    public void processUpdates(FacesContext context) {
        try {
            _shadowedData = publishControlData(context);
	        fillShadowedFlags(context);
	        // A readonly panel still decodes when rendered, but its whole subtree skips model
	        // updates and validation.
	        if(_shadowedReadonly || !_shadowedRendered) {
	            return; // Readonly or rendering flagged to false
	        }
	        super.processUpdates(context);
        } finally {
            revokeControlData(_shadowedData, context);
            // Reset the shadowed flags
            _shadowedData = null;
            _shadowedReadonly = null;
            _shadowedRendered = null;
        }
    }
    
    @Override
    public void processValidators(FacesContext context) {
        try {
            _shadowedData = publishControlData(context);
	        fillShadowedFlags(context);
	        if(_shadowedReadonly || !_shadowedRendered) {
	            return; // Readonly or rendering flagged to false
	        }
	        super.processValidators(context);
        } finally {
            revokeControlData(_shadowedData, context);
            // Reset the shadowed flags
            _shadowedData = null;
            _shadowedReadonly = null;
            _shadowedRendered = null;
        }
    }
    
    /**
     * Events from descendants bubble up wrapped with this panel as their source, so broadcast
     * below gets control and can republish the panel's data.
     */
    @Override
    public void queueEvent(FacesEvent e) {
        // Override to register with this component
        super.queueEvent(new FacesEventWrapper(this,e));
    }
    
    @Override
    public void broadcast(FacesEvent e) throws AbortProcessingException {
        if(e instanceof FacesEventWrapper) {
            FacesEventWrapper w = (FacesEventWrapper)e;
            FacesContext facesContext = getFacesContext();
            try {
                _shadowedData = publishControlData(facesContext);
                // Unwrapping the event and calling broadcast on the component that queued it keeps
                // listener semantics unchanged while the data is published.
                e = w.getFacesEvent();
                // Broadcast for the original component
                e.getComponent().broadcast(e);
            } finally {
                revokeControlData(_shadowedData, facesContext);
                _shadowedData = null;
            }
        } else {
            super.broadcast(e);
        }
    }
    
    @Override
    public boolean invokeOnComponent(FacesContext context, String clientId, ContextCallback callback)
            throws FacesException {
        // Here the publish happens before the try, so the finally block only revokes what was
        // successfully published.
        _shadowedData = publishControlData(context);
        try {
	        fillShadowedFlags(context);
            return super.invokeOnComponent(context, clientId, callback);
        } finally {
            revokeControlData(_shadowedData, context);
            _shadowedData = null;
            // Reset the shadowed flags
            _shadowedReadonly = null;
            _shadowedRendered = null;
        }
    }
    
    @Override
    public boolean visitTree(VisitContext context, VisitCallback callback) {
        // Tree visits publish the data and fill the flags, so visited descendants see the same
        // data and rendered or readonly state as in the normal phases.
        _shadowedData = publishControlData(context.getFacesContext());
        try {
	        fillShadowedFlags(context.getFacesContext());
            return super.visitTree(context, callback);
        } finally {
            revokeControlData(_shadowedData, context.getFacesContext());
            _shadowedData = null;
            // Reset the shadowed flags
            _shadowedReadonly = null;
            _shadowedRendered = null;
        }
    }

    //
    // FacesDataProvider interface
    //
    
    @Override
    public void initBeforeContents(FacesContext context) throws FacesException {
        // Publish the data temporarily while the contents are built
        if(isAllowCreateViewPublish(context)) {
            // The publish is conditional, so initAfterContents revokes only when _shadowedData is
            // non-null. The two calls bracket buildContents.
            _shadowedData = publishControlData(context);
        }
    }

    @Override
    public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        // Handle the inner content
        builder.buildAll(context, this, true);
    }

    @Override
    public void initAfterContents(FacesContext context) throws FacesException {
        // Revoke the temporary publish
        if(null!=_shadowedData) {
            revokeControlData(_shadowedData, context);
            _shadowedData = null;
        }
    }

    //
    // State management
    //

    @Override
    public Object saveState(FacesContext context) {
        // There are six slots, and their order must match restoreState.
        Object values[] = new Object[6];
        values[0] = super.saveState(context);
        // Empty lists are saved as null, which restoreState turns back into the shared empty list.
        values[1] = _data.isEmpty()?null:StateHolderUtil.saveList(context,_data);
        values[2] = _dataContexts.isEmpty()?null:StateHolderUtil.saveList(context,_dataContexts);
        values[3] = FacesUtil.objectToSerializable(context, _acl);
        values[4] = _readonly?Boolean.TRUE:Boolean.FALSE;
        values[5] = _readonly_set?Boolean.TRUE:Boolean.FALSE;
        return values;
    }

    @Override
    public void restoreState( FacesContext context, Object state ) {
        Object values[] = (Object[])state;
        super.restoreState( context, values[0] );
        if(values[1]==null) {
            _data = Collections.emptyList();
        } else {
            _data = StateHolderUtil.restoreList(context, this,values[1]);
        }
        if(values[2]==null) {
            _dataContexts = Collections.emptyList();
        } else {
            _dataContexts = StateHolderUtil.restoreList(context, this,values[2]);
        }
        _acl = (ACL)FacesUtil.objectFromSerializable(context, this, values[3]);
        _readonly = (Boolean)values[4];
        _readonly_set = (Boolean)values[5];
    }
    
    //
    // Utilities
    // 
    
    protected boolean hasUserAccess(FacesContext context, int level) {
        // A missing ACL grants every level. With an ACL, rights below the requested level deny
        // access, for example rights 0 against level 1 in isRendered.
        ACL acl = getAcl();
        if(null!=acl && acl.getUserRights(context)<level) {
            return false; // No access
        }
        return true;
    }
}
