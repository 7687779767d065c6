/*
 * Base type for the page resources in this package: it holds the rendered flag and the renderer
 * type, loads text from a URL, saves its state, and hands encoding to a renderer. Subclasses read
 * contents through getServerResourceContents. That method calls the overridable loadContents,
 * which reads from the stream given by getStreamFromURL. encodeObject looks up a renderer from
 * getFamily and getRendererType and passes this object to it. Subclasses that override saveState
 * put super.saveState in slot 0 and give that slot back to super.restoreState in the same order.
 */
package com.ibm.xsp.resource;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.complex.ValueBindingObjectImpl;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.util.FacesUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.render.Renderer;

/**
 * Base class for all entries of a application.
 */
public abstract class AbstractResource extends ValueBindingObjectImpl implements Resource {
	
	/**
	 * getFamily returns this family, and encodeObject uses it with the renderer type to find the
	 * renderer.
	 */
	public static final String FAMILY = "com.ibm.xsp.resource.Resource";
	
	// Common properties
	private boolean			_rendered = true;
	/**
	 * Records whether setRendered was called. Once it is true, the explicit value takes priority
	 * over a "rendered" value binding.
	 */
	private boolean         _renderedSet;
	private String			_rendererType;
    
    public boolean equals(Object v) {
        return this==v;
    }
    
    public String getUniqueId() {
    	return null;
    }
    
    /*
     * @see javax.faces.component.UIComponent#isRendered()
     */
    public boolean isRendered() {
        // Values are checked in this order: an explicitly set flag, then the binding, then the
        // default of true.
        if(_renderedSet) {
            return _rendered;
        }
        ValueBinding vb = getValueBinding("rendered");
        if(vb!=null) {
            // Any binding result other than Boolean.FALSE counts as rendered. For example, a null
            // result or the string "false" both give true.
            return !Boolean.FALSE.equals(vb.getValue(getFacesContext()));
        }
        return _rendered;
    }
    public void setRendered(boolean rendered) {
        this._rendered = rendered;
        this._renderedSet = true;
    }

    // ==========================================================================================

    
    protected Object getServerResourceContents(String srcContent, String contentType, String content) throws IOException {
    	// When a preloaded content is present, use that first
		if(content!=null) {
			// Preloaded content wins even when srcContent is also set, so in that case no load
			// takes place.
			return content;
		}
		Object loadedContent = null;
		// If the content is specified by a URL, use it
		if(StringUtil.isNotEmpty(srcContent)) {  
			// Only a non-empty source is loaded. For a null or empty source the method returns
			// null and throws nothing.
			loadedContent = loadContents(srcContent, contentType);
			// A source that was given but yields nothing is an error: the FacesExceptionEx message
			// is formatted with the source.
			if(loadedContent==null) {
                String message = ResourceHandler.getString("AbstractResource.Unabletoloadresource0");
                message = StringUtil.format(message, srcContent);
                throw new FacesExceptionEx(message);
			}
		}
		return loadedContent;
    }
    // Load the contents from a resource
    protected Object loadContents(String url, String contentType) throws IOException {
        // The default implementation returns the content as text
    	InputStream is = getStreamFromURL(url);
        if(is==null) {
            return null;
        }
        // Read the contents - the stream is read until its end
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(is);
    		// The stream is read until its end, so the whole resource is read whatever
    		// available() reports up front.
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		byte[] buf = new byte[4096];
    		// Reads in 4096-byte chunks until read returns -1. For example, a 10000-byte resource
    		// arrives as 4096, 4096 and 1808 bytes.
    		for(int n; (n=dis.read(buf))!=-1; ) {
    			bos.write(buf, 0, n);
    		}
			byte[] rawContents = bos.toByteArray();
            // contentType is used here as a charset name, and an unknown name throws
            // UnsupportedEncodingException, which is an IOException. A null or empty contentType
            // falls back to the platform default charset.
            return !StringUtil.isEmpty(contentType)
            	? new String(rawContents,contentType)
            	: new String(rawContents);
        } finally {
            // Both streams are closed even when reading or decoding fails.
            StreamUtil.close(dis);
            StreamUtil.close(is);
        }
    }
    private InputStream getStreamFromURL(String url) throws IOException {
        if(url!=null) {
        	return com.ibm.xsp.util.StreamUtil.getInputStream(getFacesContext(), url);
        }
        return null;
    }
    // ==========================================================================================

    public Object saveState(FacesContext context) {
    	// A transient resource saves null and skips restoring, so none of its fields survive a
    	// state round trip.
    	if (isTransient()) {
    		return null;
    	}
        // The slot order is superclass state, renderedSet, rendered, rendererType, and
        // restoreState reads the slots back in this order.
        Object[] state = new Object[4];
        state[0] = super.saveState(context);
        state[1] = _renderedSet;
        state[2] = _rendered;
        state[3] = _rendererType;
        return state;
    }

    public void restoreState(FacesContext context, Object state) {
    	if (isTransient()) {
    		return;
    	}
        Object _values[] = (Object[])state;
        super.restoreState(context, _values[0]);
        // These casts unbox the Boolean values that saveState stored through autoboxing.
        _renderedSet = (Boolean)_values[1];
        _rendered = (Boolean)_values[2];
        _rendererType = (String)_values[3];
    }


    
	public void encodeObject(FacesContext context, UIComponent parent) throws IOException {
		String family = getFamily();
		String rendererType = getRendererType();
		Renderer baseRenderer = FacesUtil.getRenderer(context, family, rendererType);
		// encodeObject does nothing when no renderer is found or when it cannot be used as a
		// ResourceRenderer.
		ResourceRenderer renderer = (ResourceRenderer)FacesUtil.getRendererAs(baseRenderer,ResourceRenderer.class);
		if (renderer!=null) {
			renderer.encodeResource(context, parent, this);
		}
	}
	public String getFamily() {
		return FAMILY;
	}
    public String getRendererType() {
        return this._rendererType;
    }
    public void setRendererType(String rendererType) {
        this._rendererType = rendererType;
    }

}
