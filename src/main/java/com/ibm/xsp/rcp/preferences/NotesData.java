package com.ibm.xsp.rcp.preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lotus.domino.NotesException;

@SuppressWarnings("nls")
public abstract class NotesData {
    
    //===================================================================================
    // Base NotesData 
    //===================================================================================
    
    protected static final String NOTES_PROTOCOL = "notes://";
    protected static final String NOTES_PATH_SEPARATOR = "/";
    protected static final String NOTES_COMMAND_SEPARATOR = "?";
    protected static final String NOTES_PARAMETER_SEPARATOR = "&";
    
    private static final String ENCODING = "UTF-8";
    
    protected String baseUrl;

    private NotesUrlParser parser = null;

    /**
     * Default constructor needed by subclasses
     */
    public NotesData(){}

    /**
     * Construct a new NotesData from the URL string  
     * @param urlString
     * @throws NotesException
     */
    protected NotesData(String urlString) throws NotesException {
        // Parsing happens here, so a malformed URL fails in the constructor rather than on first
        // use.
        this.parser = new NotesUrlParser(urlString); 
    }
    
    protected String getBaseUrl() {
        return baseUrl;
    }
    
    /**
     * @return NotesUrlParser over the baseUrl
     */
    protected final Object getParser() throws NotesException {
        // Created lazily from the base URL when no URL was passed to the constructor; setBaseUrl
        // must run first.
        if (parser == null)
            parser = new NotesUrlParser(getBaseUrl());
        
        return parser;
    }
    
    /**
     * Sets the base URL (construct from internal property values).
     */
    protected abstract void setBaseUrl() throws UnsupportedEncodingException;     

    /**
     * @return The URL to be used to locate and open this object from a session
     */
    public abstract String getOpenUrl();
    
    /**
     * @param locator - file path or server value to be URL encoded
     * @return an URL encoded version of locator
     * @throws UnsupportedEncodingException
     */
    protected static String encode(String locator) throws UnsupportedEncodingException {
        // Spaces and path separators are encoded, so a file path fits into one URL segment.
        return URLEncoder.encode(locator,ENCODING);
    }
    /**
     * @return The passed URL with any command and parameters removed
     */
    protected static String removeCommandAndParams(String baseUrl) {
        int index = baseUrl.indexOf(NOTES_COMMAND_SEPARATOR);
        if (index >= 0)
            baseUrl = baseUrl.substring(0, index);
        
        return baseUrl;
    }

}
