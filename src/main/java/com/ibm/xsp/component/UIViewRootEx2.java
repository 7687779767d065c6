/*
 * Extends the view root with a server-side JavaScript global object and interpreter, a script
 * collector that must sit as child 0, and a dirty-save event handler inserted into a form.
 * buildContents adds the collector before the inherited build. Each script helper and both render
 * paths reach the collector through findScriptCollector, and the render paths open and close it
 * around partial refresh and script rendering. The global object is created lazily, and whether it
 * survives cleaning and state saving depends on the xsp.persistence.discardjs property. The client
 * id is built once from the id and the external namespace, then cached and saved with the state.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.types.FBSGlobalObject;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.actions.DirtySaveAction;
import com.ibm.xsp.ajax.RenderCallback;
import com.ibm.xsp.component.xp.XspEventHandler;
import com.ibm.xsp.component.xp.XspForm;
import com.ibm.xsp.component.xp.XspScriptCollector;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.javascript.JavaScriptInterpreter;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.resource.ScriptResource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

public class UIViewRootEx2 extends UIViewRootEx implements NamingContainer {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIViewRootEx2";
    public static final String RENDERER_TYPE = "com.ibm.xsp.ViewRootEx";
    
    private MethodBinding _action;
    private MethodBinding _actionListener;
    private String _clientId;
    /**
     * These are transient, so Java serialization skips them. The global object travels instead
     * through the state map or the state array, and only when the discard property is exactly
     * false.
     */
    private transient JavaScriptInterpreter _jsInterpreter;
    private transient FBSGlobalObject _globalObject;
            
    public UIViewRootEx2() {
        setRendererType(RENDERER_TYPE);
    }
    
    public JavaScriptInterpreter getJSInterpreter() {
        return _jsInterpreter;
    }
    
    public void setJSInterpreter(JavaScriptInterpreter i) {
        _jsInterpreter = i;
    }
    
    public FBSGlobalObject getGlobalObject() {
        // Created on first use with the current JavaScript context, and again whenever cleaning or
        // restoring has left it null.
        if(_globalObject == null) {
            _globalObject = new FBSGlobalObject(JavaScriptUtil.getJSContext());
        }
        return _globalObject;
    }
    
    @Override
    public void _xspCleanTransientData(){
        super._xspCleanTransientData();
        // A non-empty value other than true keeps the global object but strips its libraries and
        // non-JS properties. An empty value or true drops it, so the next getGlobalObject builds a
        // new one. The interpreter is dropped in both cases.
        String value = FacesContextEx.getCurrentInstance().getProperty("xsp.persistence.discardjs");
        if(!StringUtil.isEmpty(value) && !StringUtil.equals(value, "true")) {
            if(_globalObject != null) {
                _globalObject.removeLibraries();
                _globalObject.propCleanNonJSProperties();
            }
        }else {
            _globalObject = null;
        }
        _jsInterpreter = null;
    }

    public StateMapImpl _xspCreateStateMap() {
        // Supplies the subclass map, so _xspSaveState and _xspRestoreState can cast to
        // StateMapImpl2 and carry the global object.
        return (StateMapImpl)new StateMapImpl2();
    }

    @Override
    public void _xspSaveState(StateMap stateMap){
        StateMapImpl2 s2 = (StateMapImpl2) stateMap;
        // Only an exact false keeps the stripped global object in the state map. Any other value
        // stores null, so after a restore the object is recreated on demand.
        String value = FacesContextEx.getCurrentInstance().getProperty("xsp.persistence.discardjs");
        if(StringUtil.equals(value, "false")) {
            if(_globalObject != null) {
                _globalObject.removeLibraries();
                _globalObject.propCleanNonJSProperties();
            }
            s2.globalObject = _globalObject;
        }else {
            s2.globalObject = null;
        }
        super._xspSaveState(stateMap);
    }
    
    @Override
    public void _xspRestoreState(StateMap stateMap){
        StateMapImpl2 s2 = (StateMapImpl2) stateMap;
        _globalObject = s2.globalObject;
        super._xspRestoreState(stateMap);               
    }
        
    @Override
    protected void _invokePartialRefresh(FacesContextEx context, String refreshId) throws IOException {
        // The collector is opened before the refresh and closed in finally, so it is open while
        // the refreshed part renders and is closed even if rendering throws.
        UIScriptCollector sc = findScriptCollector();
        sc.encodeBegin(context); 
        try {
            super._invokePartialRefresh(context, refreshId);
        } finally {
            sc.encodeEnd(context);
        }
    }

    @Override
    public void renderMarkup(FacesContext context, RenderCallback renderCallback) throws IOException {
    	// The collector is wrapped around the markup only when the callback renders scripts;
    	// otherwise rendering goes straight to the inherited code.
    	if(renderCallback.isRenderScript(context)) {
            UIScriptCollector sc = findScriptCollector();
            sc.encodeBegin(context); 
            try {
                super.renderMarkup(context, renderCallback);
            } finally {
                sc.encodeEnd(context);
            }
    	}else {
    		super.renderMarkup(context, renderCallback);
    	}
    }

    public void addModifiedSaveAction(UIFormEx form) {
        // Inserts at index 0 a submitting ondirtysave handler with complete refresh and id
        // saveActionEventHandler. With no modified-control id it runs a new DirtySaveAction.
        // Otherwise it reuses the action of the first event handler found under the named
        // component, and adds nothing when none is found.
        List children = TypedUtil.getChildren(form);
        String modifyAction = getModifiedControl();
        
        if( StringUtil.isEmpty(modifyAction) )
        {
            XspEventHandler h = new XspEventHandler();
            h.setEvent("ondirtysave");
            h.setSubmit(true);
            h.setRefreshMode("complete");
            h.setId("saveActionEventHandler");
            
            DirtySaveAction action = new DirtySaveAction(); 
            action.setComponent(h) ; 
            h.setAction(action);
            
            children.add(0, h);
        }
        else
        {
            UIComponent comp = FacesUtil.findChildComponent(this,modifyAction);
            XspEventHandler mh = findEventHandler(comp);
            if(mh != null)
            {
                XspEventHandler h = new XspEventHandler();
                h.setEvent("ondirtysave");
                h.setSubmit(true);
                h.setRefreshMode("complete");
                h.setImmediate(false);
                h.setAction(mh.getAction());
                h.setId("saveActionEventHandler");
                children.add(0, h);
            }
        }
    }

    public void removeModifiedSaveAction(UIFormEx form) {
        // Remove first one
        List children = TypedUtil.getChildren(form);
        // Removes whatever is the form's first child, which is where addModifiedSaveAction inserts
        // its handler.
        children.remove(0);
    }
    
    public XspEventHandler findEventHandler(UIComponent comp)
    {   
        // Depth-first search through children only; facets count in this early exit but are never
        // searched. A child that is an event handler is returned at once; otherwise its subtree is
        // searched before the next sibling. Example: children [A containing handler H, handler B]
        // return H.
        if (comp.getChildCount() <= 0  && comp.getFacetCount() <= 0)
        {
            return null;
        }
        XspEventHandler handler = null;
        
        for(Iterator it=TypedUtil.getChildren(comp).iterator(); it.hasNext();)
        {
            UIComponent child = (UIComponent)it.next();
            if(child instanceof UIEventHandler)
            {
                handler = (XspEventHandler)child; 
            }
            
            if(handler == null && child.getChildCount() > 0 )
            {
                handler = findEventHandler(child);
            }
            
            if(handler != null)
            {
                break;
            }
        }
        return handler;
    }

    protected UIFormEx createAutoForm() {
        XspForm form = new XspForm();
        return form;
    }

    @Override
    protected void notifyResourceAdded(Resource r) {
        // Server-side script resources with no type or text/javascript are loaded into the current
        // interpreter right away, and nothing is loaded when getInterpreter returns null. Any
        // failure is rethrown as a FacesExceptionEx.
        super.notifyResourceAdded(r);
        if(r instanceof ScriptResource) {
            ScriptResource s = (ScriptResource)r;
            if(!s.isClientSide()) {
                FacesContext context = FacesContext.getCurrentInstance();
                try {
                    JavaScriptInterpreter ji = JavaScriptUtil.getInterpreter(context,false);
                    if(ji != null) {
                        String type = s.getType();
                        if(type==null || "text/javascript".equals(type)) {
                            JavaScriptUtil.addScriptLibrary(ji, s);                    
                        }
                    }    
                } catch(Exception e) {
                	throw new FacesExceptionEx(e);
                }
            }
        }
    }
    
	///////////////////////////////////////////////////////////////////////////////
    // FacesComponentstuff
    ///////////////////////////////////////////////////////////////////////////////

    public void buildContents(FacesContext context, FacesComponentBuilder fcb) throws FacesException {
        // The collector is added before the inherited build, so that findScriptCollector, which
        // reads child 0, finds it.
        XspScriptCollector sc = new XspScriptCollector();// keep track of all the scripts added
        TypedUtil.getChildren(this).add(sc);
        super.buildContents(context, fcb, sc);
    }
    
    public UIScriptCollector findScriptCollector() {
        // Only a cast, with no search: the first child must be the collector added by
        // buildContents.
        return (UIScriptCollector)getChildren().get(0);
    }

    public void addScriptOnce(String script) {
        UIScriptCollector sc = findScriptCollector();
        sc.addScriptOnce(script);
    }
    
    public void addScript(String script) {
        UIScriptCollector sc = findScriptCollector();
        sc.addScript(script);
    }
    public void addScriptOnLoad(String script) {
        UIScriptCollector sc = findScriptCollector();
        sc.addScriptOnLoad(script);
    }
    public void postScript(String script) {
        UIScriptCollector sc = findScriptCollector();
        sc.postScript(script);
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    // Base inheritance stuff
    ///////////////////////////////////////////////////////////////////////////////

    
    @Override
    public String getClientId(FacesContext ctx) {
        // Computed once and cached: the id, or view when the id is empty, followed by the external
        // context's namespace. Example: an empty id with namespace ns1 gives viewns1, and id main
        // with an empty namespace gives main.
        if( _clientId == null ) {
            _clientId = getId();
            if( StringUtil.isEmpty(_clientId) ) {
                _clientId = "view"; // Have a default one..
            }
            String uid = ctx.getExternalContext().encodeNamespace("");
            if( StringUtil.isNotEmpty(uid) ) {
                _clientId = _clientId + uid;
            }
        }
        return _clientId;
    }
    
    @Override    
    public Object saveState(FacesContext context) {
        // Uses five slots. Slot 4 stays null unless the discard property is exactly false, in
        // which case the stripped global object is stored there.
        Object[] state = new Object[5];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveMethodBinding(context, _action);
        state[2] = StateHolderUtil.saveMethodBinding(context, _actionListener);
        state[3] = _clientId;
        
        String value = FacesContextEx.getCurrentInstance().getProperty("xsp.persistence.discardjs");
        if(StringUtil.equals(value, "false")) {
            if(_globalObject != null) {
                _globalObject.removeLibraries();
                _globalObject.propCleanNonJSProperties();
            }
            state[4] = _globalObject;
        }
        return state;
    }
    
    @Override
    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        _action = StateHolderUtil.restoreMethodBinding(context, this, values[1]);
        _actionListener = StateHolderUtil.restoreMethodBinding(context, this, values[2]);
        _clientId = (String) values[3];
        // Null when the object was not saved; getGlobalObject then recreates it lazily.
        _globalObject = (FBSGlobalObject) values[4];
        // restoredState runs here only for this exact class, not for subclass instances.
        if (UIViewRootEx2.class.equals(this.getClass())) {
            restoredState(context);
        }
    }
    
    public static class StateMapImpl2 extends StateMapImpl {
        /**
         * Carries the global object from _xspSaveState to _xspRestoreState; it is null when the
         * object was discarded.
         */
        private FBSGlobalObject globalObject;
    }
}
