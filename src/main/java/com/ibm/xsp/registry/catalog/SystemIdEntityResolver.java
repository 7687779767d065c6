package com.ibm.xsp.registry.catalog;

import com.ibm.xsp.core.ResourceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * Resolves a single system id to the contents of a given URL.
 */
public class SystemIdEntityResolver implements EntityResolver {
    /**
     * Only an entity whose system id equals this string exactly is intercepted.
     */
    private String _systemId;
    private URL _dtdUrl;
    
    /**
     * Instantiates a new SystemIdEntityResolver 
     * 
     * @param dtdUrl the URL of the resource on the classpath
     * @param systemId the systemId of the DTD or schema
     */
    public SystemIdEntityResolver(java.net.URL dtdUrl, String systemId) {
        _dtdUrl = dtdUrl;
        _systemId = systemId;
        // Both values are required: resolveEntity calls equals on the system id and getInputSource
        // opens the URL.
        if (systemId == null) {
            String msgise = ResourceHandler.getString("SystemIdEntityResolver.Thesystemidcannotbenull");
            throw new IllegalArgumentException(msgise);    
        }
        if (dtdUrl == null) {
            String msgise = ResourceHandler.getString("SystemIdEntityResolver.ThedtdURLcannotbenull");
            throw new IllegalArgumentException(msgise);    
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // Only the configured system id is resolved; anything else is left to other resolvers
        if( _systemId.equals( systemId)) {
            // Matching is exact and case sensitive, and a null system id from the parser never
            // matches.
            return getInputSource();
        }
        return null;
    }

    private InputSource getInputSource() throws IOException {
        // A fresh stream is opened on every match, so one resolver can serve any number of parses.
        InputStream istream = _dtdUrl.openStream();

        InputSource source = new InputSource(istream);
        
        // Keeping the intercepted system id rather than the resource URL means relative references
        // inside the DTD or schema resolve against the original system id.
        source.setSystemId(_systemId); 
        return source;
    }
}
