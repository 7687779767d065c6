package com.ibm.collaboration.realtime.appshare;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.ParticipantInfo;

import java.io.IOException;
import java.util.Properties;

/**
 * <p>
 * Interface for Appshare Host. Host is responsible for capturing data from the 
 * shared area and send the data to the connected viewer.
 * 
 */
public interface Host {

	/* Host availability */
	public final static int HOSTING_NOT_SUPPORTED 			= 0;
	/**
	 * Availability levels rise in order, so callers can compare them numerically.
	 */
	public final static int HOSTING_PARTIALLY_SUPPORTED 	= 1;
	public final static int HOSTING_FULLY_SUPPORTED 		= 2;

	/* Reasons why hosting may not be available */
	public final static int REASON_NOT_SPECIFIED       		= 0;
	/**
	 * Reason codes are separate from the availability levels even though both start at 0;
	 * REASON_NOT_SPECIFIED and HOSTING_NOT_SUPPORTED share that value.
	 */
	public final static int REASON_VM_NOT_SUPPORTED    		= 1;
	public final static int REASON_PERMISSIONS_NOT_GRANTED 	= 2;
	public final static int REASON_OS_NOT_SUPPORTED 		= 3;
	public final static int REASON_INSTALL_REQUIRED 		= 4;
	public final static int REASON_REBOOT_REQUIRED 			= 5;

	
	/**
	 * Is the Host running in a valid VM
	 * 
	 * @return true if the containing applet is run in a JRE supporting 
	 * 			Host operations
	 */
	public boolean isValidVM();
	
	/**
	 * Get the availability of the Host, a value of HOSTING_FULLY_SUPPORTED, 
	 * HOSTING_PARTIALLY_SUPPORTED or HOSTING_NOT_SUPPORTED
	 * 
	 * @param givenProperties connection properties
	 * @return Host availability
	 */
	public int getAvailability(Properties givenProperties);
	
	/**
	 * Get the reason that the Host might not be available
	 * 
	 * @param givenProperties connection properties
	 * @return reason why it may not be available, 
	 * 			one of the REASON_?? options 
	 */
	public int getAvailabilityReason(Properties givenProperties);
	
	/**
	 * Get class configuration supported by this Host
	 * @return the class configuration
	 */
	public ClassConfiguration getClassConfiguration();
	
	/**
	 * Initialize the Host with the given properties
	 * 
	 * @param properties connection properties
	 * @param toolbarData properties for images on the appshare toolbar
	 * @param theListener object for Host callbacks to the Viewer 
	 * @throws IOException
	 */
	public void init(Properties properties, ToolbarSettings toolbarData, HostListener theListener) throws IOException;
	
	/**
	 * <p>
	 * Start to share the area specified by properties <br>
	 * </p>
	 * 
	 * @param properties input properties
	 * @throws IOException
	 */
	public void startSharing(Properties properties) throws IOException;

	/**
	 * <p>
	 * Stop sharing the area captured by this host <br>
	 * </p>
	 * 
	 * @param fromViewer true if called from Viewer end, 
	 * 		(request from host user - Prompt user to see if they want to stop sharing)
	 */
	public void stopSharing(boolean fromViewer) throws IOException;
	
	
	/**
	 * Destroy the Host instance, make upcalls to deregister
	 * 	
	 */
	public void destroy();
	
	
	/**
	 * <p>
	 * Return true if the Host instance is sharing a window/monitor/frame 
	 * or switching window
	 * </p>
	 * @return true if the Host instance is sharing a window/monitor/frame 
	 * 			or switching window
	 */
	public boolean isSharing();

	/**
	 * Pause the Host 
	 * Host will no longer publish updates of the captured area to the viewer
	 * 	
	 * @param fromViewer true if called from the viewer, else assume from Host
	 */
	public void pause(boolean fromViewer);
	
	/**
	 * Resume the Host 
	 * Host will start to publish updates of the captured area to the viewer
	 * 	
	 * @param properties properties to use, which can be the same as originally 
	 * or the Viewer may have tuned to perform better in the current connection
	 *  
	 * @throws IOException
	 */
	public void resume(Properties properties) throws IOException;
	
	
	/*
	 * Used when synthesizing mouse events for being in 'give control' mode
	 * Needs to know if the event is when the button is pressed 
	 * or released, location of the mouse event
	 * Returns 'true' if the event is in a shared area or not.
	 */
	public boolean isEventInSharedArea(boolean pressOrRelease, int x, int y);

	/**
	 * Play the given keyboard event on the captured area
	 * 
	 * This should be used by viewer to play the keyboard event when they are given 
	 * control (meaning the host should not be playing local keyboard events)
	 *  
	 * Input: key event parameters.
	 * Output: key event is played on the window.
	 * Return: nothing
	 */
	public void playKeyboardEvent(int virtualKey, int keyFlag, int scanCode);

	
	/**
	 * Enable remote control of the captured area
	 * 
	 * If 'isEnabled' is true then remote control is enabled, with 
	 * the captured windows "give control" widget active 
	 * else remote control is disabled i.e. the widget is inactive
	 * 
	 * @param isEnabled	Flag to enable/disable remote control  
	 */
	public void setIsRemoteControlAllowed(boolean isEnabled);


    /**
     * Get the Host parameters
     * @return hosting parameters
     */
    public AppshareHostingParameters getAppshareParameters();

    
	/**
	 * Upcall to update the give control menu
	 * 
	 * @param participantsList	list of participants
	 */
	public void updateGiveControlList(ParticipantInfo[] participantsList);
	
	/**
	 * Call back function to execute toolbar button. Button id is transfered from each toolbar's Action Listener.	 
	 * Call back function should implement comunication between toolbar plugin handler and Host action. 
	 * 
	 * @param butttonID			// ID of the button which is clicked. 
	 */
 	public void pressToolbarButton(int butttonID);

	/**
	 * Convert a physical x coordinate to a DPI scaled one
	 * 
	 * @param x physical x coordinate
	 * @param handle handle of the shared window or monitor
	 * @return the DPI scaled x coordinate
	 */
	public int convertPhysicalToDPIScaledCoordinateX(int x, int handle);
	/**
	 * Convert a physical y coordinate to a DPI scaled one
	 * 
	 * @param y physical y coordinate
	 * @param handle handle of the shared window or monitor
	 * @return the DPI scaled y coordinate
	 */
 	public int convertPhysicalToDPIScaledCoordinateY(int y, int handle);
	
}
