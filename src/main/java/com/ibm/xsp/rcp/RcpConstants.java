/*
 * String constants shared by the RCP support code: the Dojo module names for the client layouts,
 * file extensions, URL protocol prefixes, the loopback web container prefix and an XML Schema
 * namespace.
 */
package com.ibm.xsp.rcp;

public class RcpConstants {
    /**
     * Used by RcpPageCustomizer as the name of a Dojo module resource.
     */
    public static final String XSP_CLIENT_CA = "ibm.xsp.widget.layout.xspClientCA";
    public static final String XSP_CLIENT_RCP = "ibm.xsp.widget.layout.xspClientRCP";
    public static final String NOTES_PLATFORM = "Notes";   
    public static final String IWIDGET_FILE = ".iwidget";
    public static final String COMPONENT_EXTSN = ".component";
    /**
     * Ends in a colon so that a port number can be appended.
     */
    public static final String WEBCONTAINER_LOCALHOST = "http://127.0.0.1:";
    public static final String NSF_FILE = ".nsf";
    public static final String XSP_GLOBAL_CONTEXT = "xsp"; 
    public static final String CA_NOTES_URL = "com.ibm.notes.notesurl";    
    public static final String FORWARD_SLASH = "/";
    public static final String NOTES_PROTOCOL = "notes:///";
    public static final String HTTP_PROTOCOL = "http://";
    public static final String HTTPS_PROTOCOL = "https://";
    public static final String SRVR_PROTOCOL =  "notes://";
    public static final String NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    public static final String VIEWSOURCE = "view-source:";

}
