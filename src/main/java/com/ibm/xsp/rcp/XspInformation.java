/*
 * Holds a URL, title and name for the RCP launcher and adapts itself to an IURIProvider built from
 * the title and the parsed URL. getAdapter returns null for any other adapter type and for a null
 * URL. It also returns null when building the provider throws, for example when the URL string is
 * not a valid URI.
 */
package com.ibm.xsp.rcp;

import com.ibm.rcp.ui.launcher.IURIProvider;
import com.ibm.rcp.ui.launcher.URIProvider;

import java.net.URI;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This is a little class to work with the RCP launcher. Adapts the xsp url
 * to an IURIProvider.
 */
public class XspInformation implements IAdaptable {

    private String _url;
    private String _title;
    private String _name;
    
    public XspInformation() {
    }

    public Object getAdapter(Class adapter) {
        try {
            if (adapter != IURIProvider.class) return null;
    
            URI uri = null;
            
            if (_url != null) {
            	uri = new URI(_url);
            }
            
            if (uri == null) return null;
            
            return new URIProvider(_title,uri,null);
        } catch ( Exception e ) {
        	return null;
        }
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setTitle(String title) {
        _title = title;
    }
    
    public String getTitle() {
        return _title;
    }
    
    public void setUrl(String url) {
        _url = url;
    }

    public String getUrl() {
        return _url;
    }
}
