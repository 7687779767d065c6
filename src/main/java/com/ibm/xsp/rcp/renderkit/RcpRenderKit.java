/*
 * Implements a JSF render kit that keeps renderers added at runtime in a map, each wrapped in a
 * ReadOnlyAdapterRenderer, and delegates everything else to the standard HTML basic render kit.
 * getRenderer looks in the map first and falls back to the base kit. The response state manager,
 * writers and streams always come from the base kit. The base kit is looked up once through the
 * render kit factory and cached, and subclasses can replace that lookup by overriding
 * getBaseRenderKit.
 */
package com.ibm.xsp.rcp.renderkit;

import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;

import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;

/**
 * Implementation of RenderKit for rendering JSF HTML components within Notes
 * Client.
 *
 */
public class RcpRenderKit extends RenderKit {
	
	// Map of renderers
    private Map _renderers;
    /**
     * Base kit cache filled by getBaseRenderKit. The factory lookup runs with whatever
     * FacesContext is current at the first delegated call.
     */
    private RenderKit _renderKit;
    
    
    
    /**
     * HTML RenderKit identifier
     */
    public static final String HTML_RCP_RENDER_KIT = "HTML_RCP";
	public RcpRenderKit() {
		super();
		// Raw map from "family:rendererType" keys to wrapped renderers. addRenderer and
		// getRenderer both lock on it.
		_renderers = new HashMap();
	}
	
	/* (non-Javadoc)
	 * @see javax.faces.render.RenderKit#addRenderer(java.lang.String, java.lang.String, javax.faces.render.Renderer)
	 */
	public void addRenderer(String family, String rendererType, Renderer renderer) {
		
		StringBuffer buf = new StringBuffer(family);
		buf.append(":").append(rendererType);
		// The wrapper is stored rather than the given renderer, so getRenderer hands back the
		// ReadOnlyAdapterRenderer built with this kit as its owner.
		synchronized (_renderers) {
          ReadOnlyAdapterRenderer wrapper = new ReadOnlyAdapterRenderer(this,
          		family, rendererType, renderer);
          _renderers.put(buf.toString(), wrapper);
      }
	}
	/* (non-Javadoc)
	 * @see javax.faces.render.RenderKit#getRenderer(java.lang.String, java.lang.String)
	 */
	public Renderer getRenderer(String family, String rendererType) {
		
		   StringBuffer buf = new StringBuffer(family);
	       buf.append(":").append(rendererType);
	       synchronized (_renderers) {
	            String rendererKey = buf.toString();
	            if(_renderers.containsKey(rendererKey)) {
	                Renderer renderer = (Renderer)_renderers.get(rendererKey);
	                return renderer;
	            }
	        }
	       return getBaseRenderKit().getRenderer(family, rendererType);
	}
	
	public ResponseStateManager getResponseStateManager() {
		return getBaseRenderKit().getResponseStateManager();
	}
	public ResponseWriter createResponseWriter(Writer writer, String contentTypeList,
			String characterEncoding) {
		return getBaseRenderKit().createResponseWriter(writer, contentTypeList, characterEncoding);
	}
	public ResponseStream createResponseStream(OutputStream out) {
		return getBaseRenderKit().createResponseStream(out);
	}
	
	/**
	 * Overridable hook. Only the first call does the factory lookup, and later calls return the
	 * cached kit.
	 */
	protected RenderKit getBaseRenderKit() {
		if(_renderKit == null) {
			_renderKit = getHtmlRenderKit();
		}
		return _renderKit;
	}
	public static RenderKit getHtmlRenderKit() {
		FacesContext facesContext = FacesContext.getCurrentInstance();

        RenderKitFactory rkFactory = (RenderKitFactory)FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY);

        RenderKit renderKit = rkFactory.getRenderKit(facesContext, RenderKitFactory.HTML_BASIC_RENDER_KIT);
        
        return renderKit;
	}
	

}
