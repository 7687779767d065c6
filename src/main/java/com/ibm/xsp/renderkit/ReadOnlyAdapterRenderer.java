package com.ibm.xsp.renderkit;

import com.ibm.xsp.ajax.AjaxPartialRefresh;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.UIInputEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.jsf.JSFUtils;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.FacesWrapper;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;

/**
 * Renderer wrapper that switches to the read-only renderer when needed.
 */
public class ReadOnlyAdapterRenderer extends Renderer implements FacesWrapper<Renderer> {
    
    private RenderKit _renderKit;
    private String _family;
    private String _rendererType;
    
    private Renderer _renderer;
    private Renderer _readOnlyRenderer;
    
    public ReadOnlyAdapterRenderer(RenderKit renderKit, String family, String rendererType, Renderer renderer) {
        this._renderKit = renderKit;
        this._family = family;
        this._rendererType = rendererType;
        this._renderer = renderer;
    }
    
    /**
     * Returns the normal renderer, never the read-only one.
     */
    @Override
    public Renderer getWrapped() {
        return _renderer;
    }
    
    @Override
    public void decode(FacesContext context, UIComponent component) {
        // Decode does not use the cached ROClass. It uses the read-only renderer whenever the
        // component is read-only, so the isReadonlyRenderer and showReadonlyAsDisabled checks
        // below apply only to encoding.
        getCurrentRenderer(context, component, FacesUtil.isComponentReadOnly(context, component)).decode(context, component);
    }
    
    // Utility class that is used to store whether or not we have to render the components in read-only mode
    // Note that this structure is cached on the component (with JSFUtils.setReadOnlyObject())
    private static final class ROClass {
        /**
         * Counts nested encodeBegin calls on the same component; the cache is dropped only when
         * the outermost encodeEnd brings this count to zero.
         */
        int refCount;
        /**
         * Kept apart from readOnlyRenderer so isReadOnly still reports true when the normal
         * renderer draws a read-only component.
         */
        boolean readOnly;
        /**
         * True only when the component is read-only, the request asks for the read-only renderer,
         * and the component is not a UIInputEx showing read-only as disabled.
         */
        boolean readOnlyRenderer;
        ROClass(FacesContext context, UIComponent component, boolean readOnly) {
            this.refCount = 1;
            this.readOnly = readOnly;
            this.readOnlyRenderer = readOnly;
            // check if read only must be handled with an explicit renderer only
            if (readOnly) {
                // the renderer is used only if requested by the page author
                if (!FacesUtil.getRequestParameters(context).isReadonlyRenderer()) {
                    readOnlyRenderer = false;
                }
                if (readOnlyRenderer) {
                    // if the component is a UIInputEx with a "showReadonlyAsDisabled" property, we disable the readonly rendering 
                    if (component instanceof UIInputEx) {
                        if (((UIInputEx)component).isShowReadonlyAsDisabled()) {
                            readOnlyRenderer = false;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        FacesContextEx contextEx = (FacesContextEx)context;
        // in case of partial refresh, this method decides if 
        // the renderer may continue (as for encodePartialBegin)
        if (!checkAjaxBeginRendering(contextEx, component)) {    
            // Nothing is cached when this returns early, so encodeChildren and encodeEnd also skip
            // this component.
            return;
        }
        // Check if the component should be rendered in read-only mode
        ROClass roObj = (ROClass)JSFUtils.instance.getReadOnlyObject(component);
        if(roObj==null) {
            boolean readOnly = FacesUtil.isComponentReadOnly(context, component);
            roObj = new ROClass(context,component,readOnly);
            // Cache the value on the component
            JSFUtils.instance.setReadOnlyObject(component,roObj);
        } else {
            // Already cached. Keep track of the depth
            roObj.refCount++;
        }
        // Delegate to the real renderer
        getCurrentRenderer(context, component, roObj.readOnlyRenderer).encodeBegin(context, component);
    }
    
    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        // Check if the component should be rendered in read-only mode
        ROClass roObj = (ROClass)JSFUtils.instance.getReadOnlyObject(component);
        // A null entry means encodeBegin was skipped by partial refresh, so children are not
        // rendered either.
        if(roObj!=null) {
            // Delegate to the real renderer
            getCurrentRenderer(context, component, roObj.readOnlyRenderer).encodeChildren(context, component);
        }
    }
    
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        FacesContextEx contextEx = (FacesContextEx)context;
        // Check if the component was rendered in read-only mode
        ROClass roObj = (ROClass)JSFUtils.instance.getReadOnlyObject(component);
        if(roObj!=null) {
            // Delegate to the real renderer
            getCurrentRenderer(context, component, roObj.readOnlyRenderer).encodeEnd(context, component);
            // The entry is removed only after the delegate's encodeEnd, so isReadOnly still sees
            // the cached value while the end markup is written.
            if(--roObj.refCount==0){
                JSFUtils.instance.removeReadOnlyObject(component);
            }
            // in case of partial refresh, this method decides if 
            // the renderer will be stopped (as for encodePartialEnd)
            checkAjaxEndRendering(contextEx, component);
        }
    }
    
    /**
     * During encoding, this returns the cached decision, which matches the renderer in use.
     */
    public static Boolean isReadOnly(FacesContext context, UIComponent component) {
        // Check if the component was rendered in read-only mode
        ROClass roObj = (ROClass)JSFUtils.instance.getReadOnlyObject(component);
        if(roObj!=null) {
            return roObj.readOnly;
        }
        // Nothing cached, compute it from the component
        return FacesUtil.isComponentReadOnly(context, component);
    }
    
    @Override
    public String convertClientId(FacesContext context, String clientId) {
        // Always uses the normal renderer, even in read-only mode.
        return _renderer.convertClientId(context, clientId);
    }

    @Override
    public boolean getRendersChildren() {
        // Children handling is reported from the normal renderer, even when the read-only renderer
        // encodes.
        return _renderer.getRendersChildren();
    }
    
    @Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue)throws ConverterException {
        return _renderer.getConvertedValue(context, component, submittedValue);
    }

    protected Renderer getCurrentRenderer(FacesContext context, UIComponent component, boolean readOnly) {
        if(readOnly) return getReadOnlyRenderer();
        return _renderer;
    }
    
    // Should be used only as a non-read-only renderer
    public Renderer getRenderer() {
        return _renderer;
    }
    
    private Renderer getReadOnlyRenderer() {
        if(_readOnlyRenderer!=null) return _readOnlyRenderer;
        // For example, type "a.b" looks up "a.b.ReadOnly" in the same family.
        String type = _rendererType + ReadOnlyRenderKit.READ_ONLY;
        Renderer ro = _renderKit.getRenderer(_family, type);
        if(ro!=null) {
            _readOnlyRenderer = ro;
        } else {
            // Without a registered read-only variant, the normal renderer is used. The result is
            // kept for the life of this adapter, so a variant added later is not picked up.
            _readOnlyRenderer = _renderer;
        }
        return _readOnlyRenderer;
    }

    // ---------------------------------------------------------------
    // In case of partial refresh, this is the place where the 
    // condition to launch the partial refresh is implemented.
    // ---------------------------------------------------------------
    
    private boolean checkAjaxBeginRendering(FacesContextEx context, UIComponent component) {
        if (!context.isAjaxPartialRefresh()) {
            // not in partial refresh, so return true always
            return true;
        }
        // Once a component in the render list has switched rendering on, all its descendants
        // render until its encodeEnd switches it off.
        if (context.isAjaxRendering()) {
            // are already in rendering, so return true always
            return true;
        }
        if (context.isAjaxRendered(component)) {
            // the current component is explicitly in rendering list, 
            // so switch rendering to true and return true
            context.setAjaxRendering(true);
            return true;
        }
        // now we have to decide regarding the nested components
        boolean result;
        // Components can decide for themselves whether they lie on the path to a refreshed
        // component.
        if (component instanceof AjaxPartialRefresh) {
            result = ((AjaxPartialRefresh)component).isInRenderedChain(context);
        } else {
            result = AjaxUtil.isInRenderedChain(context, component);
        }
        return result;
    }
   
    private void checkAjaxEndRendering(FacesContextEx context, UIComponent component) {
        if (!AjaxUtil.isAjaxPartialRefresh(context)) {
            // not in partial refresh, nothing to do
            return;
        }
        // This switches rendering off only for the component that switched it on in
        // checkAjaxBeginRendering.
        if (AjaxUtil.isRendering(context)
                && AjaxUtil.isRendered(context, component)) {
            // the current component is explicitly in rendering list, 
            // so stop rendering
            AjaxUtil.setRendering(context, false);
        }
    }
}
