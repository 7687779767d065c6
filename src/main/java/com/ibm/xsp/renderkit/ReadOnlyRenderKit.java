/*
 * Wraps another RenderKit so that every renderer registered through it is stored inside a
 * ReadOnlyAdapterRenderer, which can switch to a read-only variant at render time. Renderer
 * lookups, response streams and the state manager go straight to the wrapped kit. Response writers
 * are decorated with XhtmlResponseWriter when XHTML is among the requested content types.
 */
package com.ibm.xsp.renderkit;

import com.ibm.xsp.context.XhtmlResponseWriter;

import java.io.OutputStream;
import java.io.Writer;

import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;

/**
 * Render kit wrapper that wraps the added renderers in read-only adapters.
 */
public class ReadOnlyRenderKit extends RenderKit {
    
    private RenderKit _renderKit;
    
    /**
     * Suffix added to a renderer type to form the type under which the read-only variant is looked
     * up, such as "X" becoming "X.ReadOnly".
     */
    public static final String READ_ONLY = ".ReadOnly"; //$NON-NLS-1$
    
    private static String XHTML_CONTENT_TYPE   = "application/xhtml+xml"; //$NON-NLS-1$
    
    protected ReadOnlyRenderKit(RenderKit renderKit) {
        this._renderKit = renderKit;
    }
    
    /**
     * Passes this kit, not the wrapped one, into the adapter, so the adapter's later read-only
     * lookups go through getRenderer here.
     */
    protected ReadOnlyAdapterRenderer wrapRenderer(String family, String rendererType, Renderer renderer) {
        ReadOnlyAdapterRenderer ar = new ReadOnlyAdapterRenderer(this,family,rendererType,renderer);
        return ar;
    }

    /**
     * Read-only variants added this way are wrapped as well, so whatever getRenderer returns later
     * is already an adapter.
     */
    @Override
    public void addRenderer(String family, String rendererType, Renderer renderer) {
        // Wrap the renderer and delegate
        ReadOnlyAdapterRenderer ar = wrapRenderer(family,rendererType,renderer);
        _renderKit.addRenderer(family, rendererType, ar);
    }
    
    @Override
    public ResponseWriter createResponseWriter(Writer writer, String contentTypeList, String characterEncoding) {
        // A plain substring test, so any list containing "application/xhtml+xml" is matched,
        // wherever it sits among the other types.
        if(contentTypeList!=null && contentTypeList.indexOf(XHTML_CONTENT_TYPE)>=0) {
            ResponseWriter w = _renderKit.createResponseWriter(writer, contentTypeList, characterEncoding);
            return new XhtmlResponseWriter(w, writer);
        }
        return _renderKit.createResponseWriter(writer, contentTypeList, characterEncoding);
    }

    @Override
    public ResponseStream createResponseStream(OutputStream out) {
        return _renderKit.createResponseStream(out);
    }

    @Override
    public Renderer getRenderer(String family, String rendererType) {
        // Do not wrap the renderer and delegate...
        return _renderKit.getRenderer(family, rendererType);
    }

    @Override
    public ResponseStateManager getResponseStateManager() {
        return _renderKit.getResponseStateManager();
    }
}
