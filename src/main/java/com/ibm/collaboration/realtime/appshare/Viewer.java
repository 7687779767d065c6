package com.ibm.collaboration.realtime.appshare;

import java.io.IOException;
import java.util.Properties;

/**
 * Interface for Appshare Viewer. Viewer is responsible for receives data from 
 * the appshare host and displays the data.
 * 
 */
public interface Viewer {

	/* Viewer states, use this to determine what callbacks can be called */
	/** Viewer started and waiting for Host to start hosting */
	public final static String STATE_WAITING = "waiting";
	/** Viewer started and receiving and showing updates from Host */
	public final static String STATE_VIEWING = "viewing";

	
	/**
	 * <p>
	 * Initialize Appshare Viewer
	 * 
	 * @param properties Configuration properties, see {@link ConnectionKeys} for details 
	 * @param listener call back listener
	 * @param surface An surface to render the received images
	 * @throws IOException
	 * </p>
	 */
	public void init(Properties properties, ViewerListener listener, RenderingSurface surface) throws IOException;
	
	/**
	 * Start the Appshare Viewer
	 * Pull data from the host
	 *  
	 * @throws IOException 
	 */
	public void start() throws IOException;
	
	
	/**
	 * Stop Appshare Viewer
	 * <p>
	 * Disconnect the connection between viewer and host
	 * </p>
	 */
	public void stop();
	
	/**
	 * Destroy Appshare Viewer
	 * <p>
	 * Release allocated resource, uninitialize
	 * </p>
	 */
	public void destroy();
	
	/**
	 * Get the state of the viewer
	 * @return the state of the viewer
	 */
	public String getState();
}
