package com.ibm.xsp.webapp.resources;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.webapp.FacesResourceServlet;

import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dynamic XML Resource provider.
 */
abstract public class DynamicXMLProvider implements ResourceProvider {

    // The managed XML resource
    private class XmlResource implements Resource {
        public void write(HttpServletRequest req, HttpServletResponse res) {
            res.setContentType(AbstractResourceProvider.XBL_MIME_TYPE);
            res.setHeader("Cache-Control", FacesResourceServlet.getCacheResponseDirective());
            try {
                String text = getContentAsString(req);
                byte[] b = text.getBytes("UTF-8");//$NON-NLS-1$
                if(b!=null) {
                    // The length is counted in UTF-8 bytes so it matches the writer below. An
                    // empty text leaves Content-Length unset.
                    int len = b.length; 
                    if(len>0) {
                        res.setContentLength(len);
                    }
                }
                Writer w = new OutputStreamWriter(res.getOutputStream(), "UTF-8");//$NON-NLS-1$
                w.write(text);
                w.close();
            } catch(Exception ex) {
                throw new FacesExceptionEx(ex);
            }        
        }
    };

    private String resourceName;
    
    /**
     * Constructor that requires the full path of the provided resource.
     * @param resourceName
     */
    public DynamicXMLProvider(String resourceName) {
        this.resourceName = resourceName;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.webapp.resources.ResourceProvider#getResource(javax.servlet.http.HttpServletRequest, java.lang.String)
     */
    public Resource getResource(HttpServletRequest req, String path) {
        // Get the path without the parameters
        String rname = path;
        // The query string is dropped before comparing, so "/x.xml?a=1" matches a provider for
        // "/x.xml".
        int i = path.indexOf('?');
        if(i>=0) {
            rname = path.substring(0,i);
        }

        // Is that for this object?
        if(StringUtil.equals(resourceName, rname)) {
            // A new resource is created per request, so the content is produced again on every
            // write.
            return new XmlResource();
        }

        return null;
    }

    /**
     * Get the xml resource content as a string.
     * This method has to be implemented by subclasses.
     * @return
     */
    public abstract String getContentAsString(HttpServletRequest request);
}
