package com.ibm.xsp.component;

import com.ibm.xsp.ajax.AjaxPartialRefresh;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.context.FacesContextEx;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * Gathers scripts for the current render: plain scripts, on-load scripts and post scripts.
 */
public class UIScriptCollector extends UIComponentBase implements AjaxPartialRefresh {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIScriptCollector";    //$NON-NLS-1$
    public static final String RENDERER_TYPE = "com.ibm.xsp.ScriptCollector";       //$NON-NLS-1$
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.ScriptCollector";    //$NON-NLS-1$
    
    // transient
    private transient List<String> scripts;
    private transient List<String> scriptsOnLoad;
    private transient List<String> postScripts;

    public UIScriptCollector() {
        // set the default Renderer
        this.setRendererType(RENDERER_TYPE);
    }
    
    // required by the AjaxPartialRefresh interface.
    public boolean isInRenderedChain(FacesContextEx ctx) {
        // we render as long as the parent container is rendered
        return true;
    }
    
    public void addScriptOnce(String script) {
        addScriptOnce(script, false);
    }
    /**
     * Duplicates are skipped by string equality; nothing is added outside rendering unless force
     * is set.
     */
    public void addScriptOnce(String script,boolean force) {
        // don't add scripts if not rendering
        if(force||isRendering()) {
            if(scripts!=null) {
                if(scripts.contains(script)) return;
            } else {
                scripts = new ArrayList<String>();
            }
            scripts.add(script);
        }
    }
    public void addScript(String script) {
        addScript(script,false);
    }
    /**
     * Duplicates are allowed here, unlike addScriptOnce.
     */
    public void addScript(String script,boolean force) {
        // don't add scripts if not rendering
        if(force||isRendering()) {
            if(scripts==null) {
                scripts = new ArrayList<String>();
            }
            scripts.add(script);
        }
    }
    public void addScriptOnLoad(String script) {
        addScriptOnLoad(script,false);
    }
    public void addScriptOnLoad(String script,boolean force) {
        // don't add scripts if not rendering
        if(force||isRendering()) {
            if(scriptsOnLoad==null) {
                scriptsOnLoad = new ArrayList<String>();
            }
            scriptsOnLoad.add(script);
        }
    }
    /**
     * Post scripts are kept even outside rendering and cleared only by reset, not by
     * prepareRendering.
     */
    public void postScript(String script) {
        // added regardless of rendering
        if(postScripts==null) {
            postScripts = new ArrayList<String>();
        }
        postScripts.add(script);
    }

    public String getFamily() {
        return COMPONENT_FAMILY;
    }
    
    public List<String> getScripts() {
        return scripts;
    }
    public List<String> getScriptsOnLoad() {
        return scriptsOnLoad;
    }
    public List<String> getPostScripts() {
        return postScripts;
    }
    
    /**
     * Clears scripts and on-load scripts before a render; post scripts stay.
     */
    public void prepareRendering() {
        scripts = null;
        scriptsOnLoad = null;
    }


    public void reset() {
        scripts = null;
        scriptsOnLoad = null;
        postScripts = null;
    }

    /**
     * Expects the view root to be a UIViewRootEx2; any other root fails the cast.
     */
    public static UIScriptCollector find() {
        UIViewRootEx2 root = (UIViewRootEx2)FacesContext.getCurrentInstance().getViewRoot();
        return root.findScriptCollector();
    }
    public static UIScriptCollector find(FacesContext context) {
        UIViewRootEx2 root = (UIViewRootEx2)context.getViewRoot();
        return root.findScriptCollector();
    }

    //------------------------------------------
    // State Holder
    //------------------------------------------

    // we don't need any state, but just call super instead.
    public Object saveState(FacesContext context) {
        return super.saveState(context); 
    }
    public void restoreState(FacesContext context, Object state) {
        super.restoreState(context, state); 
    }
    
    //
    // Internal functions
    //
    public boolean isRendering() {
        boolean ok = true;
        // test if we are rendering one of the fragment of the partial refresh
        FacesContext context = FacesContext.getCurrentInstance();
        if(AjaxUtil.isAjaxPartialRefresh(context)) {
            // only render when in one of the components being rendered
            ok = AjaxUtil.isRendering(context);
        }
        return ok;
    }
}
