package com.ibm.collaboration.realtime.appshare;

/**
 * Connection properties for setting up the connections structure
 * between Viewer and Host
 */
public interface ConnectionKeys
{
	/** Meeting identifier */
	public final static String MEETING_ID_KEY = "meetingId";

	/** Servlet URL */
	public final static String SERVLET_URL_KEY = "url";
	
	/** Type of connection */
	public final static String CONNECTION_TYPE_KEY = "connectionType";
	
	/** User id */
	public final static String USER_ID_KEY = "UserName";	

	/** Codebase resource */
	public final static String CODEBASE_KEY = "codebase";
	
	/** The path to codebase resource */
	public final static String CODEBASE_PATH_KEY = "codebasePath";
	
	/** Path extension */
	public final static String PATH_EXTENSION_KEY = "pathExtension";
	
	/** Port for TCP connection */
	public final static String BEEP_PORT_KEY = "port";
	
	/** Plug in HttpClient */
	public final static String HTTP_CLIENT_MANAGER = "httpClientManager";

    /** Host will not try push the direct connection data */ 
    public final static String VIEWER_PULL_ONLY_KEY = "viewerPullSession";
    
    /** Class configuration */
    public final static String CLASS_CONFIGURATION = "classConfiguration";

    /** Bandwidth Tracker */
    public final static String BANDWIDTH_TRACKER = "bandwidthTracker";

    /** Connection factory */
    public final static String CONNECTION_FACTORY = "connectionFactory";
}
