/*
 * Factory that makes every render kit it hands out or registers a ReadOnlyRenderKit. It delegates
 * storage to another RenderKitFactory, either supplied or found through Delegation, and registers
 * wrapped kits back into that delegate so each kit is wrapped once. The HTML_BASIC kit is also
 * held in a field after its first successful lookup, so later calls skip the delegate.
 */
package com.ibm.xsp.renderkit;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.Delegation;

import java.util.Iterator;

import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;

/**
 * Render kit factory that wraps the render kits in read-only render kits.
 */
public class ReadOnlyRenderKitFactory extends RenderKitFactory {
    
    private RenderKitFactory _renderKitFactory;
    private RenderKit htmlRenderKit;
    
    /**
     * Any failure in looking up the delegate is rethrown as FacesExceptionEx, so construction
     * fails instead of leaving a null delegate.
     */
    public ReadOnlyRenderKitFactory() {
        try{
            this._renderKitFactory = (RenderKitFactory)Delegation.getImplementation("render-kit-factory");
        } catch(Exception ex){
            throw new FacesExceptionEx(ex);
        }
    }
    
    public ReadOnlyRenderKitFactory(RenderKitFactory rkf) {
        if(rkf==null){
            throw new NullPointerException(ResourceHandler.getString("ReadOnlyRenderKitFactory.InvalidRenderKitFactorydelegate")); //$NON-NLS-1$
        }
        this._renderKitFactory = rkf;
    }
    
    protected ReadOnlyRenderKit wrapRenderKit(RenderKit renderKit) {
        return new ReadOnlyRenderKit(renderKit);
    }

    @Override
    public void addRenderKit(String renderKitId, RenderKit renderKit) {
        // Kits that are already ReadOnlyRenderKit are stored as they are, which prevents wrapping
        // twice.
        if( !(renderKit instanceof ReadOnlyRenderKit) ) {
            renderKit = wrapRenderKit(renderKit);
        }
        _renderKitFactory.addRenderKit(renderKitId, renderKit);
    }

    /**
     * A null renderKitId throws NullPointerException at the equals call. If the delegate returns
     * null, null is returned and the field stays null, so the next call asks the delegate again.
     */
    @Override
    public RenderKit getRenderKit(FacesContext context, String renderKitId) {
        
        RenderKit rk;
        // The HTML_BASIC render kit is cached
        if(renderKitId.equals(FacesRenderer.HTML_BASIC)) {
            if(this.htmlRenderKit!=null) {
                return this.htmlRenderKit;
            }
            this.htmlRenderKit = this._renderKitFactory.getRenderKit(context, renderKitId);
            rk = this.htmlRenderKit;
            // The unwrapped kit may sit briefly in the field, but it is replaced by the wrapped
            // one before returning.
            if( null != rk && !(rk instanceof ReadOnlyRenderKit) ) {
                rk = wrapRenderKit(rk);
                this._renderKitFactory.addRenderKit(renderKitId, rk);
                // Saved for further requests.
                this.htmlRenderKit = rk;
            }
            return rk;
        } else {
            // Other ids are not cached here, but registering the wrapped kit means the delegate
            // returns it next time and the instanceof test skips wrapping.
            rk = _renderKitFactory.getRenderKit(context, renderKitId);
            if( null != rk && !(rk instanceof ReadOnlyRenderKit) ) {
                rk = wrapRenderKit(rk);
                _renderKitFactory.addRenderKit(renderKitId, rk);
            }
            return rk;
        }
    }

    @Override
    public Iterator getRenderKitIds() {
        return _renderKitFactory.getRenderKitIds();
    }
}
