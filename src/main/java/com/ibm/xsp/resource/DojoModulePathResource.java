/*
 * Maps a dojo module prefix to a URL and is encoded by the renderer for its RENDERER_TYPE. The
 * loader also uses that constant as the service type for extensions. Each of prefix and url
 * returns the field when it is set and otherwise the value binding with the same name.
 */
package com.ibm.xsp.resource;

import com.ibm.xsp.complex.EncodableObject;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class DojoModulePathResource extends AbstractResource implements EncodableObject {
	
	public static final String RENDERER_TYPE = "com.ibm.xsp.resource.DojoModulePathResource";
	
	private String url;
	private String prefix;

	public DojoModulePathResource() {
		super();
		// Every instance gets the same renderer type, and encodeObject in the base class uses it
		// to find the renderer.
		setRendererType(RENDERER_TYPE);
	}
	
	public DojoModulePathResource(String prefix, String url) {
		this();
		setPrefix(prefix);
		setUrl(url);
	}
	
	/**
	 * A set field takes priority over the "prefix" binding. The loader keys its map by this value
	 * and skips the entry when it is null.
	 */
	public String getPrefix() {
		if (this.prefix == null){
			ValueBinding vb = getValueBinding("prefix");
			if(vb != null) {
				return (String)vb.getValue(getFacesContext());
			}
		}
		return this.prefix;
	}
	
	public String getUrl() {
		if (this.url == null){
			ValueBinding vb = getValueBinding("url");
			if(vb != null) {
				return (String)vb.getValue(getFacesContext());
			}
		}
		return this.url;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public Object saveState(FacesContext context) {
        // The base state is in slot 0, followed by prefix and then url, and restoreState reads
        // them back in this order.
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = prefix;
        state[2] = url;
        return state;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
        Object _values[] = (Object[])state;
        super.restoreState(context, _values[0]);
        prefix = (String)_values[1];
        url = (String)_values[2];
	}
}
