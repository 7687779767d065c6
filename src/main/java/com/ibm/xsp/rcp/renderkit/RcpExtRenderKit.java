/*
 * Serves JSF renderers from its own map of wrapped renderers and hands every other request to the
 * standard HTML basic render kit. It repeats the logic of RcpRenderKit but keeps its own renderer
 * map and base-kit cache. Renderers added through this class are therefore not seen by the
 * parent's lookup, and the reverse also holds. Registration and lookup share the map under its
 * lock, and the base kit is fetched on first use.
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
public class RcpExtRenderKit extends RcpRenderKit {
	
	// Map of renderers
    private Map<String, Renderer> _renderers;
    /**
     * Cached base render kit. It is null until getBaseRenderKit first runs and is then reused for
     * every delegated call.
     */
    private RenderKit _renderKit;
    
    
    
    /**
     * HTML RenderKit identifier
     */
    public static final String HTML_EXT_RCP_RENDER_KIT = "HTML_EXT";
	public RcpExtRenderKit() {
		super();
		_renderers = new HashMap<String, Renderer>();
	}
	
	@Override
	public void addRenderer(String family, String rendererType, Renderer renderer) {
		
		// The key is the family and renderer type joined by a colon, e.g. "javax.faces.Input" and
		// "javax.faces.Text" give "javax.faces.Input:javax.faces.Text". Adding the same pair again
		// replaces the earlier wrapper.
		StringBuffer buf = new StringBuffer(family);
		buf.append(":").append(rendererType);
		synchronized (_renderers) {
          ReadOnlyAdapterRenderer wrapper = new ReadOnlyAdapterRenderer(this,
          		family, rendererType, renderer);
          _renderers.put(buf.toString(), wrapper);
      }
	}
	@Override
	public Renderer getRenderer(String family, String rendererType) {
		
		   StringBuffer buf = new StringBuffer(family);
	       buf.append(":").append(rendererType);
	       synchronized (_renderers) {
	            String rendererKey = buf.toString();
	            if(_renderers.containsKey(rendererKey)) {
	                Renderer renderer = _renderers.get(rendererKey);
	                return renderer;
	            }
	        }
	       // No renderer was added under this key, so the standard HTML basic kit answers.
	       return getBaseRenderKit().getRenderer(family, rendererType);
	}
	
	@Override
	public ResponseStateManager getResponseStateManager() {
		return getBaseRenderKit().getResponseStateManager();
	}
	@Override
	public ResponseWriter createResponseWriter(Writer writer, String contentTypeList,
			String characterEncoding) {
		return getBaseRenderKit().createResponseWriter(writer, contentTypeList, characterEncoding);
	}
	@Override
	public ResponseStream createResponseStream(OutputStream out) {
		return getBaseRenderKit().createResponseStream(out);
	}
	
	@Override
	protected RenderKit getBaseRenderKit() {
		if(_renderKit == null) {
			_renderKit = getHtmlRenderKit();
		}
		return _renderKit;
	}
	/**
	 * Looks up the standard HTML basic render kit through the JSF render kit factory, using the
	 * FacesContext current on the calling thread.
	 */
	public static RenderKit getHtmlRenderKit() {
		FacesContext facesContext = FacesContext.getCurrentInstance();

        RenderKitFactory rkFactory = (RenderKitFactory)FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY);

        RenderKit renderKit = rkFactory.getRenderKit(facesContext, RenderKitFactory.HTML_BASIC_RENDER_KIT);
        
        return renderKit;
	}
	

}
