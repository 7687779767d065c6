package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.Host;
import com.ibm.collaboration.realtime.appshare.HostListener;
import com.ibm.collaboration.realtime.appshare.ToolbarSettings;
import com.ibm.collaboration.realtime.appshare.connection.ConnectionListener;
import com.ibm.collaboration.realtime.appshare.message.LateJoinerRequestMessage;
import com.ibm.collaboration.realtime.appshare.message.MessageAdapter;
import com.ibm.collaboration.realtime.appshare.message.ServerImageUpdateMessage;
import com.ibm.collaboration.realtime.appshare.message.StartHostingMessage;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the implementation of the Host.
 */

public class HostController extends MessageAdapter implements Host, ConnectionListener
{		
	protected static final Logger logger = Logger.getLogger(HostController.class.getName());
	private final static String className = HostController.class.getName();
	
	/** URL of server */
	protected URL serverURL = null;
	
	/** The object that notifies the external application of changes in the hoster */
	protected HostListener listener = null;
	
	/** Configuration of the object implementations */
	protected ClassConfiguration classes=null;
	
	/** contains the x,y location and height and width of the window being shared */
	private CaptureArea captureArea = null;
	
	/** The UpdateContext including information that must be serialized with all updates */
	private UpdateContext updateContext = null;
	
	/** The initialization of the hosting application has been completed */
	private boolean initialized = false;
	/** True if currently hosting an app; otherwise false */
	private boolean isSharing = false;
		

	/** The object that receives update events from the grabber */
	private UpdateListener grabberUpdateHandler = null;
	
	/**
	 * The hosting parameters passed to the grabber.
	 */
	private AppshareHostingParameters appshareParameters = null;

	public HostController() 
	{ 
		super(); 		
	}
		
	/**
	 * Initializes the application hoster.
	 * 
	 * @param auxProps
	 * 		  a collection of named parameters. Specifies the connection, grabber objects
	 * 		  to be used by the app hoster and controller objects, and specifies the session ID
	 *        and the local user name.
	 * @param settings 
	 * 		  determines the policy and features of the hoster
	 * @param listener
	 * 		  an external object of class HostListener that will be notified of events in the hoster
	 * @exception IOException
	 * 		  an unanticipated exception occurred during initialization.
	 */
	public void init(Properties auxProps, ToolbarSettings settings, HostListener listener)
		throws IOException 
	{
		if (logger.isLoggable(Level.FINER)) logger.entering(HostController.class.getName(), "init");
		this.listener = listener;
		
		try
		{
			// A missing key yields null, which leaves the fallback below to build the
			// configuration; a value of another type fails the cast and is treated the same way.
			classes = (ClassConfiguration) auxProps.get("classConfiguration");
		}
		catch (Exception e)
		{
			classes = null;
		}
		
		if (classes == null)
		{
			// Connections are created only for a configuration built here; one supplied through
			// the properties is used as given.
			classes = ClassConfiguration.getBestClassConfiguration(auxProps);
			classes.createConnections(auxProps);
		}
		
		appshareParameters = AppshareHostingParameters.getInstance();
		//Allow control mode is enabled only when the property is the string "true"
		if (auxProps.containsKey("AllowControlModeEnabled"))
		{
			// Any other value, including Boolean.TRUE, turns control mode off; when the key is
			// absent the existing setting is kept.
			appshareParameters.allowControlModeEnabled = "true".equals(auxProps.get("AllowControlModeEnabled"));
		}		
		// Runs after the control-mode flag is set and before the grabber receives the parameters,
		// so the grabber sees the refreshed values.
		appshareParameters.refresh(classes.getConnection());
		//Tell the grabber about the screen sharing properties.
		classes.getGrabber().setScreenSharingProperties(appshareParameters);
		if (logger.isLoggable(Level.INFO)) logger.info("AppShare Parameters: " + appshareParameters.getAppshareParameters().toString());
		
		if (classes.getToolbar() != null) 
		{
			if (logger.isLoggable(Level.FINE)) 
			    logger.fine("Toolbar available, calling init()");
			classes.getToolbar().init(settings.isLeftToRight, settings.isRemoteControlEnabled);
		}

		// Repeats the assignment made at the start of init; the listener is the same object either
		// way.
		this.listener = listener;
		//Register the listener for regular and mouse update events from the grabber 
		grabberUpdateHandler = new GrabberUpdateHandler();

		String meetingId = auxProps.getProperty("meetingId");
		String userName = auxProps.getProperty("UserName");
		boolean viewerPullSession=auxProps.containsKey("viewerPullSession");
		// Sharing dimensions start at zero and are filled in by startSharing or resume once a
		// capture area is known. viewerPullSession depends only on the key being present, not on
		// its value.
		updateContext = new UpdateContext(userName, meetingId, 0, 0, 0, 0, true, viewerPullSession);
		RegionSelector regionSelector = classes.getRegionSelector();
		Grabber grabber = classes.getGrabber();
		grabber.setMouseCapturer(classes.getMouseCapturer());
		grabber.setToolbar(classes.getToolbar());
		grabber.setWindowTracker(classes.getAppTracker());
		grabber.setRegionSelector(regionSelector);
		// Initialization counts as complete only after every collaborator is wired into the
		// grabber; startSharing, pause and resume do nothing while the flag is false.
		grabber.setBandwidthTracker(classes.getBandwidthTracker());     
		//Now all is initialized. Change the flag from false to true.
		initialized = true;
		if (logger.isLoggable(Level.FINER)) logger.exiting(HostController.class.getName(), "init");
	}
			
	/**
	 * Begin the sharing of an application.
	 * 
	 * @param auxProps   - specifies other properties as required by the sharing type
	 * @exception IOException is thrown if a host is already sharing
	 */
	public void startSharing(Properties auxProps) throws IOException 
	{
		if (logger.isLoggable(Level.FINER)) logger.entering(HostController.class.getName(), "startSharing");
		//Check to make sure we are not already hosting someplace else:
		if (HostCounter.isHosting())
		{
			// The message says already sharing, but the check is process-wide through HostCounter,
			// so a different controller that is hosting also causes this.
			throw new IOException("Host Controller already sharing, multiples not allowed");
		}
		// The return value is ignored. The check above and this call are separate steps, so
		// another caller can start hosting between them.
		HostCounter.startHosting(this);		
		int sharingType = 0;
		int sharingHandle = 0;
		boolean showToolbar = false;

		// Fills in defaults in the caller's Properties object, so the caller sees these keys
		// afterward.
		configureDefaults(auxProps);
		
		if (auxProps.containsKey("sharingType")) 
		{
			// Values must be Integer objects, not strings; a String value throws
			// ClassCastException after hosting has already been registered with HostCounter.
			sharingType = ((Integer)auxProps.get("sharingType")).intValue();
		}
		if (logger.isLoggable(Level.FINE)) logger.fine("Sharing Type: " + sharingType);
		
		if (auxProps.containsKey("sharingHandle")) 
		{
			sharingHandle = ((Integer)auxProps.get("sharingHandle")).intValue();
		}
		if (logger.isLoggable(Level.FINE)) logger.fine("Sharing Handle: " + sharingHandle);
		
		if (auxProps.containsKey("showToolbar")) 
		{
			showToolbar = ((Boolean)auxProps.get("showToolbar")).booleanValue();
		}
		if (logger.isLoggable(Level.FINE)) logger.fine("Display Toolbar: " + showToolbar);
		
		//Abort if the initialization did not complete successfully.
		if (!initialized) 
		{
			 // The controller stays registered with HostCounter even though nothing is shared
			 // here; only stopSharing releases it.
			 if (logger.isLoggable(Level.FINE)) 
				 logger.fine("startSharing: Attempt to start sharing before the controller " +
				 "was initialized -- aborted");
		} 
		else if (isSharing) 
		{
			if (logger.isLoggable(Level.FINE)) logger.fine("Sharing had already started, resuming sharing");
			resume(sharingType, sharingHandle);
		} 
		else 
		{
			AppTracker appTracker = classes.getAppTracker();
			if (appTracker == null) 
			{
				if (logger.isLoggable(Level.FINE)) logger.fine("APPTRACKER was null!!!");
				captureArea = new CaptureArea();
				// With no tracker, a fixed 800 by 600 area at the origin is shared.
				captureArea.setArea(0, 0, 800, 600);
			} 
			else 
			{
				captureArea = appTracker.prepareToTrack(sharingType, sharingHandle);
				
				//Sharing type 2 is not tracked
				if (sharingType == 2)
				{
					// The area is still taken from prepareToTrack, but later window changes are
					// not followed.
					appTracker.doNotTrack();
				}
			}
			//Listen for new connection messages
			classes.getConnection().addMessageListener(this);
			classes.getConnection().setConnectionListener(this);
			// The area must be set into the context before any host information message, because
			// that message is built from the context.
			updateContext.setSharingInfo(captureArea.getWidth(), captureArea.getHeight()
				, captureArea.getRows(), captureArea.getColumns());
			updateContext.setTransactionSupported(classes.getRegionSelector().supportsTransactions());
			//tell the connection to initialize before the regionSelector
			classes.getConnection().sharingStarted(auxProps);
			//Tell the participants what area we are sharing.
			sendHostInformationMessage();
			//The region selector is initialized after the host information message has been sent.
			classes.getRegionSelector().init(classes, captureArea);
			Grabber grabber = classes.getGrabber();
			grabber.addUpdateListener(grabberUpdateHandler);
			grabber.start(auxProps);
			if (classes.getToolbar() != null) 
			{
				if (logger.isLoggable(Level.FINE)) 
					logger.fine("Calling Toolbar.setVisible (" + showToolbar + ")");
				classes.getToolbar().setVisible(showToolbar);
			}
			if (listener != null)
			{
				listener.hostingStarted();
			}
			// Set last, so a failure partway through leaves isSharing false and a later call
			// starts over instead of resuming.
			isSharing = true;
		}
		if (logger.isLoggable(Level.FINER)) logger.exiting(HostController.class.getName(), "startSharing");
	} //startSharing()
	
	/**
	 * Values are autoboxed, so Boolean and Integer objects are stored rather than strings.
	 */
	private void configureDefaults(Properties auxProps) 
	{
		//Default values for properties that were not supplied
		if (!auxProps.containsKey("sharingP2PAllowed"))
			auxProps.put("sharingP2PAllowed", false);
		
		if (!auxProps.containsKey("perfMaxBandwidth"))
			auxProps.put("perfMaxBandwidth", 0);

		if (!auxProps.containsKey("perfBandwidthInterval"))
			auxProps.put("perfBandwidthInterval", 0);
		
	}

	/**
	 * Stop sharing the application through a collaboration session.
	 * 
	 * @param callCollabSessionStopHosting a flag that indicates whether the application
	 * 		  hosting session should call the stopHosting() on the command object for the
	 * 		  collaboration session associated with the application hosting session.
	 * @exception IOException 
	 */
	public void stopSharing(boolean callCollabSessionStopHosting) throws IOException {
		if (logger.isLoggable(Level.FINE)) 
		    logger.entering(HostController.class.getName(), "stopSharing", 
			    		Boolean.valueOf(callCollabSessionStopHosting));
		// Releases the global hosting slot even when this controller never finished starting, so a
		// failed start can be cleaned up by calling this method.
		HostCounter.stopHosting(this);
		if ((initialized) && (isSharing))
		{
			if (classes.getToolbar() != null) 
			{
				if (logger.isLoggable(Level.FINE)) 
					logger.fine("Calling toolbar.setVisible (false)");
				classes.getToolbar().setVisible(false);
			}
			Grabber grabber = classes.getGrabber();
			// The listener is removed before the grabber stops, so late grabber events are not
			// forwarded to a connection that is closing.
			grabber.removeUpdateListener(grabberUpdateHandler);
			grabber.stop();
			if (classes.getRegionSelector() != null)
			{
			    classes.getRegionSelector().destroy();
			}
	        if (classes.getCapturer() != null)
	        {
	            classes.getCapturer().cleanupScreenCaptures();
	        }
			classes.getConnection().sharingStopped(callCollabSessionStopHosting);
			classes.getConnection().removeMessageListener(this);
			classes.getConnection().setConnectionListener(null);
			if (listener != null)
			{
				listener.hostingStopped();
			}
		}
		// Cleared even when initialization never completed.
		isSharing = false;
		if (logger.isLoggable(Level.FINE)) 
		    logger.exiting(HostController.class.getName(), "stopSharing");
	}
	
	/**
	 * Releases all memory and file references associated with a Host context
	 */
	public void destroy()
	{
		if (logger.isLoggable(Level.FINE)) 
		    logger.entering(HostController.class.getName(), "destroy");
		try
		{
			if (isSharing)
			{
				// Passing true asks the connection to stop the collaboration session's hosting as
				// well.
				stopSharing(true);
			}
		}
		catch (IOException ioe)
		{
			if (logger.isLoggable(Level.FINE)) 
			    logger.fine("destroy: IOException " + ioe.getMessage() + 
			    	" on stop sharing, continuing");
		}
		// classes is kept after destroy, but initialized is cleared, so a second destroy call does
		// not release it again.
		if ((initialized) && (classes != null))
		{
			if (classes.getConnection() != null)
			{
				classes.getConnection().destroy();
			}
			classes.destroy();
		}
		initialized = false;
		if (logger.isLoggable(Level.FINE)) 
		    logger.exiting(HostController.class.getName(), "destroy");
	}
	
	/**
	 * Returns the state of the controller.
	 * 
	 * @return true if sharing has begun, otherwise false
	 */
	public boolean isSharing(){
		return isSharing;
	}
	
	/**
	 * Do basic checks to see if we are running in a supported JVM.
	 * 
	 * @return the result of ClassConfiguration.isValidVM()
	 */
	public boolean isValidVM(){
		return ClassConfiguration.isValidVM();
	}
	
	/**
	 * Determine if screen sharing is available.
	 * 
	 * @param auxProps  the set of key/value pairs that determine whether screen sharing
	 * 		  can be done   
	 * @return an integer result code
	 */
	public int getAvailability(Properties auxProps){
		// Index 0 of the availability array holds the result code; getAvailabilityReason reads
		// index 1 from a fresh call.
		return ((Integer) ClassConfiguration.getHostAvailability(auxProps)[0]).intValue();
	}

	/**
	 * If the host is not available, a reason code can determine why the feature is unavailable
	 * 
	 * @return an integer reason code
	 */
	public int getAvailabilityReason(Properties auxProps){
		return ((Integer) ClassConfiguration.getHostAvailability(auxProps)[1]).intValue();
	}
	
	/**
	 * Discover if an event at coordinates x,y would be inside the shared area. If there is
	 * 		no grabber, the answer is false.
	 */
	public boolean isEventInSharedArea(boolean isForward, int screenX, int screenY)
	{
		boolean inArea = false;
		
		// Throws NullPointerException if init has not run, because classes is still null; the same
		// applies to the delegating methods below.
		Grabber grabber = getClassConfiguration().getGrabber();
		if (grabber != null)
		{
			inArea = grabber.isEventInSharedArea(isForward, screenX, screenY);
		}
		
		return inArea;	
	}

	/**
	 * Deliver a serialized keyboard event to the appshare hoster
	 * 
	 * @param keyCode an integer corresponding to a key on the keyboard
	 * @param modifiers a bit mask that indicates whether the alt, shift, ctrl, meta or other functions were also used
	 * @param eventKind the kind of key event
	 **/
	public void playKeyboardEvent(int keyCode, int modifiers, int eventKind) 
	{
		Grabber grabber = getClassConfiguration().getGrabber();
		if (grabber != null)
		{
			grabber.playKeyboardEvent(keyCode, modifiers, eventKind);
		}
	}

	/**
	 * Adapt physical coordinates from mouse capture to logical coordinates. Without a
	 * 		grabber the physical coordinate is returned unchanged.
	 */
	public int convertPhysicalToDPIScaledCoordinateX(int physX, int physY)
	{
		int dpiX = physX;
		Grabber grabber = getClassConfiguration().getGrabber();
		if (grabber != null)
		{
			dpiX = grabber.convertPhysicalToDPIScaledCoordinateX(physX, physY);
		}
		return dpiX;
	}
	
	public int convertPhysicalToDPIScaledCoordinateY(int physX, int physY)
	{
		int dpiY = physY;
		Grabber grabber = getClassConfiguration().getGrabber();
		if (grabber != null)
		{
			dpiY = grabber.convertPhysicalToDPIScaledCoordinateY(physX, physY);
		}
		return dpiY;
	}

	
	public void updateGiveControlList(ParticipantInfo[] participantList)
	{
		Grabber grabber = getClassConfiguration().getGrabber();
		if (grabber != null)
		{
			grabber.updateGiveControlList(participantList);
		}
	}
	
	public void pressToolbarButton(int buttonId)
	{
		if (classes.getToolbar() != null)
		{
			classes.getToolbar().pressButton(buttonId);
		}
	}
	
	public void setIsRemoteControlAllowed(boolean remoteControlAllowed)
	{
		Grabber grabber = getClassConfiguration().getGrabber();
		if (grabber != null)
		{
			grabber.setIsRemoteControlAllowed(remoteControlAllowed);
		}
		
	}

	public AppshareHostingParameters getAppshareParameters()
	{
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "getAppshareParameters()");
	      
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "getAppshareParameters()");
		return appshareParameters;
	}

	//Implements MessageListener
	public void onServerImageUpdate(ServerImageUpdateMessage message, String connName) 
	{}

	/**
	 * Respond to a LateJoinerRequestMessage from the connection.
	 */
	public void onLateJoinerRequest(LateJoinerRequestMessage message, String connectionName)
	{
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "onLateJoinerRequest", 
            new Object[] {message, connectionName});
		try
		{
			sendHostInformationMessage();
		}
		catch (IOException ioe)
		{
			if (logger.isLoggable(Level.FINE)) 
				logger.log(Level.FINE, "onLateJoinerRequest: error sending host info", ioe);
		}
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "onLateJoinerRequest");
	}
	
	/**
	 * This is how a message is delivered from a remote hosting application. If we get a message
	 * 		from someone other than us starting hosting, quit our hosting session.
	 */
	public void onStartHosting(StartHostingMessage startMessage, String connectionName)
	{
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "onStartHosting");
		
		//Quit our hosting session if someone else starts hosting
		if (!startMessage.getSourceID().equals(updateContext.getUserID())) 
		{
			//call a listener on the object that started collaboration to make it stop hosting
			listener.stopHosting();
		}

		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "onStartHosting");
	}

	/**
	 * This is the implementation of the Disconnect Listener.
	 * Stops sharing and passes the disconnect reason on to the listener.
	 */
	public void disconnect(int reason)
	{
		if (logger.isLoggable(Level.FINEST)) logger.entering(className, "disconnect", 
						Integer.valueOf(reason));
		
		try
		{
			if (logger.isLoggable(Level.FINE)) logger.fine("Calling stopSharing (false)");
			// Passing false tells the connection not to call stopHosting on the collaboration
			// session.
			stopSharing(false);
		}
		catch (IOException ioe)
		{			
			if (logger.isLoggable(Level.FINE)) 
				logger.fine("IOException during stop() on disconnect() with reason <" + reason + ">");
		}
		
		// Called even when stopSharing throws, so the listener always learns of the disconnect.
		listener.disconnect(reason);
		if (logger.isLoggable(Level.FINEST)) logger.exiting(className, "disconnect");	
	}
	
	
	/**
	 * Temporarily stop sharing. Sends revised sharing information (0w x 0h)
	 * Calls pause(boolean, pauseGrabber) with pauseGrabber=true  
	 */
	public void pause(boolean sendUpdate) {
		if (logger.isLoggable(Level.FINER)) logger.entering(HostController.class.getName(), "pause", 
				 Boolean.valueOf(sendUpdate));
		pause(sendUpdate, true);
		if (logger.isLoggable(Level.FINER)) logger.exiting(HostController.class.getName(), "pause");
	}
	
	public void pause(boolean sendUpdate, boolean pauseGrabber) {
		if (logger.isLoggable(Level.FINER)) logger.entering(HostController.class.getName(), "pause", 
				 new String []{String.valueOf(sendUpdate), String.valueOf(pauseGrabber)});

		if ((initialized) && (isSharing))
		{
			if (pauseGrabber)
			{
				classes.getGrabber().pause();
			}
			// The zero area is kept locally even when no update is sent; resume overwrites it.
			captureArea.setArea(0, 0, 0, 0);
			//Tell the participants what area we are sharing.
			if (sendUpdate) 
			{
				try {
					// Participants see a 0 by 0 area with no rows or columns, which marks the
					// share as paused.
					updateContext.setSharingInfo(0, 0, 0, 0);
					sendHostInformationMessage();
				}
				catch (IOException ioe) 
				{
					if (logger.isLoggable(Level.FINE)) 
						logger.fine("caught IO Exception from HostController.sendHostInformationMessage: " +
								ioe.getMessage());
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) logger.exiting(HostController.class.getName(), "pause");
	}
	
	/**
	 * Resume sharing after pause().
	 * @param properties
	 * 		the parameters that identify the sharing type and handle
	 */
	public void resume(Properties properties) throws IOException
	{
		if (logger.isLoggable(Level.FINER)) logger.entering(HostController.class.getName(), "resume");
		// Both keys are required here, unlike in startSharing; a missing key throws
		// NullPointerException.
		resume(((Integer)properties.get("sharingType")).intValue(),
			((Integer)properties.get("sharingHandle")).intValue());
		if (logger.isLoggable(Level.FINER)) logger.exiting(HostController.class.getName(), "resume");
	}
	
	private void resume(int sharingType, int sharingHandle) throws IOException {
		if (logger.isLoggable(Level.FINER)) logger.entering(HostController.class.getName(), "resume", 
				 new String []{String.valueOf(sharingType), String.valueOf(sharingHandle)});

		if ((initialized)) 
		{
			if (logger.isLoggable(Level.FINE))logger.fine("Host Controller initialized, resuming sharing");
			AppTracker appTracker = classes.getAppTracker();
			// A local area is built here; the field is updated only through resume(CaptureArea).
			CaptureArea captureArea;
			if (appTracker == null) 
			{
				captureArea = new CaptureArea();
				captureArea.setArea(0, 0, 800, 600);
			} 
			else 
			{
				captureArea = appTracker.prepareToTrack(sharingType, sharingHandle);
			
				//Sharing type 2 is not tracked
				if (sharingType == 2)
				{
					appTracker.doNotTrack();
				}
			}
			resume(captureArea);
		}
		if (logger.isLoggable(Level.FINER)) logger.exiting(HostController.class.getName(), "resume");
	}

	/**
	 * Resume sharing after "pause".
	 * @param captureArea
	 * 		specifies the bounds of the region to capture
	 * @exception IOException
	 */
	public void resume(CaptureArea captureArea) throws IOException 
	{
		if (logger.isLoggable(Level.FINER)) logger.entering(HostController.class.getName(), "resume", captureArea);
		
		if (initialized)
		{
			if (this.captureArea != null){
				// Copies values into the existing object rather than replacing it, so other
				// holders of the same reference see the new area.
				this.captureArea.setArea(captureArea.getX(), 
						captureArea.getY(), captureArea.getWidth(), captureArea.getHeight());
			} else {
				this.captureArea = new CaptureArea(captureArea);
				// The first area is copied and then zeroed, so the first resume sends a 0 by 0
				// area.
				this.captureArea.setArea(0,0,0,0);			
			}
			updateContext.setSharingInfo(this.captureArea.getWidth(), 
				this.captureArea.getHeight(), this.captureArea.getRows(), this.captureArea.getColumns());
			//Tell the participants what area we are sharing.
			sendHostInformationMessage();
			classes.getRegionSelector().reset(this.captureArea);
			//Start local grabber
			classes.getGrabber().resume();
		} 
		else
		{
			if (logger.isLoggable(Level.FINE)) logger.fine("startSharing: Attempt to resume sharing before " + 
			"the controller was initialized -- aborted");
		}
		if (logger.isLoggable(Level.FINER)) logger.exiting(HostController.class.getName(), "resume");
	}
	
	/** 
	 * Sends an update built from the current update context over the connection.
	 * @exception IOException indicates a failure while sending the update
	 */
	private void sendHostInformationMessage() throws IOException
	{
		// Each message snapshots the current context, so late joiners receive the current area.
		Update update = new Update(updateContext);
		classes.getConnection().sendUpdate(update);
	}
	
    /**
     * Gets the <code>ClassConfiguration</code> for the implementation of the application host.
     * 
     * @return The <code>ClassConfiguration</code> of the application host implementation.
     */
    public ClassConfiguration getClassConfiguration()
    {
    	return classes; 
    }
	
	/**
	 * This is called when we get a MINIMIZE window update event
	 * from the grabber. 
	 */
	private void minimized ()
	{
		if (logger.isLoggable(Level.FINE)) logger.fine("minimized -- got MINIMIZE event");
		/*
		 * Send a zero width and zero height capture area to the
		 * participants without pausing the grabber.
		 */
		pause(true, false);
	} //minimized()
	
	/**
	 * This is called when we get a MOVE window update event
	 * from the grabber. Pauses and resumes sharing with the new area.
	 */
	private void moved (CaptureArea captureArea) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("got MOVED event; captureArea is <" + captureArea.getX() + "," +
					captureArea.getY() + "> by <" + captureArea.getWidth() + "," + captureArea.getHeight() + ">");
		}

		//Pause the grabber without sending a host information update
		pause(false);
		try {
			//Restart capture with the new area
			resume (captureArea);
		} 
		catch (IOException ioe) 
		{
			if (logger.isLoggable(Level.FINE)) 
				logger.fine("caught IO Exception from HostController.resume: " + ioe.getMessage());
		}
	}
	
	/**
	 * This is called when we get a DELETED window update event
	 * from the grabber. 
	 */
	private void deleted () 
	{
		if (logger.isLoggable(Level.FINE)) logger.fine("got DELETED event");
		if (listener != null)
		{
			listener.stopHosting();
		}
	} //deleted()
	
	/**
	 * Receives update events from the grabber.
	 */
	private class GrabberUpdateHandler implements UpdateListener
	{
		/**
		 * Sends mouse updates from the grabber out on the connection.
		 */
		public void mouseUpdateOccurred(Update upd)
		{
			if (upd != null)
			{
				try
				{
					classes.getConnection().sendUpdate(upd);
				}
				catch (IOException ioe)
				{			
					if (logger.isLoggable(Level.FINE)) 
						logger.log(Level.FINE, "mouseUpdateOccurred: error sending mouse update", ioe);
				}
			}
		}

		public void screenUpdateOccurred(Update upd)
		{
			if (upd != null)
			{ 
				// Screen updates without keyframe bytes are dropped. The shared context is
				// attached before sending so each update carries the current sharing information.
				if (upd.getKeyframeBytes() != null)
				{
					upd.setContext(updateContext);
					
					try
					{
						classes.getConnection().sendUpdate(upd);
					}
					catch (IOException ioe)
					{
						// Checked at SEVERE but logged at FINE.
						if (logger.isLoggable(Level.SEVERE)) 
							logger.log(Level.FINE, "screenUpdateOccurred: error sending screen update", ioe);
					}
				}
			}
		}
		
		public void toolbarUpdateOccurred(Update upd)
		{  
			if (upd != null)
			{ 
				//Button type 3: control given to a user; 1: stop hosting; 2: switch to
				if (upd.getButtonType() == 3)
				{
					listener.allowControl(upd.getControlToBeGivenToUser());
				}
				else if (upd.isButtonPressed())
				{
					if (upd.getButtonType() == 1) 
					{
						listener.stopHosting();
					}
					else if (upd.getButtonType() == 2) 
					{
						listener.switchTo();
					}
				}
			}
		}

		public void transactionCommitOccurred(Update upd)
		{
			try
			{
				// Unlike the other handlers, a null update is passed straight to the connection.
				classes.getConnection().sendUpdate(upd);
			}
			catch (IOException ioe)
			{
				if (logger.isLoggable(Level.FINE)) 
					logger.log(Level.FINE, "transactionCommitOccurred: error sending commit transaction update", ioe);
			}
		}
		
		public void windowUpdateOccurred(Update upd){
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("HostController.windowUpdateOccurred: mode is " + upd.getWindowState() +
					"; origin is <" + upd.getX() + "," + upd.getY() + ">, size is <" + upd.getWidth() + "," + upd.getHeight() + 
					">");
			}
			
			//Window state 0: moved; 1: minimized; 2: deleted
			switch (upd.getWindowState())
			{
			case 0:
			{
				CaptureArea captureArea = upd.getArea();
				moved(captureArea);
				break;
			}
			case 1: 
			{
				minimized();
				break;
			}
			case 2: 
			{
				deleted();
				break;
			}
			}
		}

		public void hotKeyPressed(Update upd)
		{
			listener.hotKeyPressed();
		}
	}
}
