/*
 * Base view handler that creates a new view root for a page. It takes the render kit and locale
 * from the root already in the context, or computes them when there is none. It builds the root
 * through the subclass's doCreateView, installs it in the context and applies the style kit. It
 * then clears the data containers of the previous root. Subclasses also supply state saving, page
 * driver access and render initialisation. When the profiler is enabled, style application is
 * timed under a dedicated profiler type.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageDriver;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.stylekit.StyleKit;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;
import java.util.Locale;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public abstract class ViewHandlerEx extends ViewHandler {

    /**
     * Profiler type under which the time spent applying style kits is aggregated.
     */
    private static final ProfilerType profilerXspStyleKit = new ProfilerType("XSP: apply styles");

    /**
     * Create the view for the specified JSF page.
     */
    @Override
    public UIViewRoot createView(FacesContext context, String viewId) {
        // The root still in the context is the previous view, if any. It is null when no view
        // exists yet, and then render kit and locale are computed from the request.
        UIViewRoot root = context.getViewRoot();
        String renderKitId = null;
        if(root!=null) {
            renderKitId = root.getRenderKitId();
        }else {
            // Here, retrieve the RenderKitId manually, as the UIViewRoot does not exist
            renderKitId = calculateRenderKitId(context);
            // This check runs only when there is no previous root. An unsupported computed render
            // kit aborts with FacesPageException, while a kit inherited from an existing root is
            // not rechecked.
            if(!((ApplicationEx)context.getApplication()).isSupportedRenderKit(renderKitId)) {
                String msg = ResourceHandler.getString("ViewHandlerEx.Therequestedpagecannotbeaccessedu"); // $NLX-ViewHandlerEx.Therequestedpagecannotbeaccessedu-1$
                throw new FacesPageException(msg);
            }
        }

        // Retrieve the Locale from the view root, and recalculate it if changed during the previous tree processing...
        Locale locale = null;
        if(root!=null) {
            // The locale is recomputed only when the old root is a UIViewRootEx flagged as
            // locale-changed. Otherwise the old root's locale carries over unchanged.
            if(root instanceof UIViewRootEx && ((UIViewRootEx)root).isLocaleChanged()) {
                locale = calculateLocale(context);
            }else {
                locale = root.getLocale();
            }
        }else {
            locale = calculateLocale(context);
        }

        // Create the new view
        UIViewRoot newRoot = doCreateView(context, viewId, locale, renderKitId);
        // The new root is installed before styles are applied. Only after that are the old root's
        // data containers cleared, and only when the old root is a UIViewRootEx.
        context.setViewRoot(newRoot);

        // Apply the style kit to the tree.
        applyStyles(context,newRoot);

        // Clear the data containers
        if(root instanceof UIViewRootEx) {
            ((UIViewRootEx)root).clearDataContainers();
        }

        return newRoot;
    }

    /**
     * By default no resource id is treated as global; subclasses may override this.
     */
    public boolean isGlobalResource(FacesContext context, String resourceId) {
        return false;
    }

    public boolean isModuleResource(FacesContext context, String resourceId) {
        return false;
    }

    /**
     * Apply any styles.
     */
    private void applyStyles(FacesContext context, UIViewRoot root) {
        StyleKit sk = FacesUtil.getStyleKit(context);
        // An empty style kit skips style application entirely, including the profiler block.
        if(!sk.isEmpty()) {
            // Start the profiling?
            if(Profiler.isEnabled()){
                ProfilerAggregator marker = Profiler.startProfileBlock(profilerXspStyleKit,"");
                long time = Profiler.getCurrentTime();
                // The finally block ends the profile block even when applying styles throws, so
                // the started block is always closed.
                try{
                    sk.applyStyles(context, root);
                }finally{
                    Profiler.endProfileBlock(marker,time);
                }
            }else{
                sk.applyStyles(context, root);
            }
        }
    }

    /**
     * Save the state of the tree view. 
     */
    public abstract void saveViewState(FacesContext context, UIViewRoot root);
    
    /**
     * createView calls this with the already resolved locale and render kit id. The returned root
     * becomes the context's view root and is then styled.
     */
    protected abstract UIViewRoot doCreateView(FacesContext context, String viewId, Locale locale, String renderKitId);

    public abstract void setPageDriver(FacesPageDriver driver);
    
    public abstract FacesPageDriver getPageDriver();

    /** 
     * Init the render. 
     */
    public abstract void doInitRender(FacesContext context) throws IOException;
}
