package com.ibm.collaboration.realtime.appshare.host.grabbers;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.AppTracker;
import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.collaboration.realtime.appshare.host.Grabber;
import com.ibm.collaboration.realtime.appshare.host.ParticipantInfo;
import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.RegionSelector;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.UpdateListener;
import com.ibm.collaboration.realtime.appshare.spi.ASPoint;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;
import com.ibm.sametime.appshare.model.BandwidthListener;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Grabber is responsible for capturing screen updates and passing them
 * to the host. The Grabber will only capture screen updates that have changed.
 * The Grabber will iterate through all Regions, which correlate to a fixed
 * size tile on the capture window.
 * <p>
 * The Grabber will process the entire list of Regions once before labeling that
 * a Pass of the list is complete. At the end of every Pass, a keyframe is sent
 * if any Region had an update in the Pass. Therefore, keyframes can only be
 * sent between passes. This ensure that no delta updates (ImageDiffs) are
 * updated after the keyframe causing the update to be missed.
 * <p>
 * This Grabber is designed to run in its own thread
 */
public class HybridGrabber implements Grabber, Runnable
{
    // Time in ms to send updates for the Mouse Cursor.
    private static final int MOUSE_UPDATE_INTERVAL   = 250;

    private final LightweightCapturer      capturer;             // Object used to capture the host's screen
    private CaptureArea                    currentArea          = null; // The area currently being shared
    private AppTracker                     windowTracker        = null; // The app the capturer is currently tracking
    private RegionSelector                 regionSelector       = null; // Region Selector
    private MouseCapturer                  mouseCapturer        = null; // The Mouse Capture object
    private ASToolbar                      toolbar              = null; // The toolbar used for basic sharing updates
    private EffectiveNetworkBandwidth      bandwidthTracker     = null; // The object used to track Bandwidth statistics
    private StatisticTracker               statTracker          = null; // The statistic tracker
    private final List<UpdateListener>     updateListeners; 			// List of UpdateListener objects	
    private boolean                        isRunning            = false; // Is the Grabber Running
    private boolean                        isPaused             = false; //Indicates whether the grabber should temporarily pause
    private boolean                        locallyPaused        = false; //Indicates whether the grabber is paused locally (the shared window is inactive)
    private boolean                        shouldTrackStats     = false; // Determines whether to track statistics
    private long                           mouseUpdateTimestamp = 0;     // Time that the last Mouse Update was sent
    private ASPoint                        previousCursorPosition = null;// Captured location of the cursor on the shared area from last update check
    private long                           cursorImageId          = 0;   // Identifier of the cursor image for comparing to prior

    // Toolbar State
    private boolean                        stopSharingLastPressedState        = false;
    private boolean                        switchToLastPressedState           = false;
    private boolean                        allowControlLastPressedState       = false;

    // Settings values
    private boolean      p2pEnabled			= true;
    private int          sleepTime;             // Time the Grabber will sleep when there are no updates
    private int          changedSleepTime; // Time the Grabber will sleep after a loop in which changes were found
    private long         nanoStart				= 0;
    private long         nanoEnd				= 0;

    private final Logger logger        = Logger.getLogger(HybridGrabber.class.getName());

    private int qualityValue = 1;
    private boolean capturerUpdateNeeded = false;
    private StabilizationDelay stabilizationDelay = new StabilizationDelay();
    
    /**
     * Constructor
     * 
     * @param capturer The capturer that the Grabber will use
     */
    public HybridGrabber(LightweightCapturer capturer)
    {
        updateListeners = new ArrayList<UpdateListener>(2);
        this.capturer = capturer;
        AppshareHostingParameters params = AppshareHostingParameters.getInstance();
        sleepTime        = params.grabberSleepTimeAfterNoChanges;
        changedSleepTime = params.grabberSleepTimeAfterNoChanges;
    }

    /**
     * See Interface
     */
    public synchronized void addUpdateListener(UpdateListener listener) 
    {
		updateListeners.add(listener);
	}

    /**
     * See Interface
     */
	public synchronized void removeUpdateListener(UpdateListener listener) 
	{
		updateListeners.remove(listener);
	}
	
    /**
     * See Interface
     */
	public synchronized void destroy() 
	{
		updateListeners.clear();	
		if (isRunning())
		{
			stop();
		}
	}
	
    /**
     * See Interface
     */
	public void pause()
	{
		setPaused(true);
	}
	
    /**
     * See Interface
     */
	public void resume()
	{
		logger.entering(HybridGrabber.class.getName(), "resume");
		
		// The capture area is re-read from the window tracker on the grabber thread at the top of
		// its next loop. That loop also restarts the first-time full pass, because the area may
		// have changed or been zeroed while the window was inactive.
		capturerUpdateNeeded = true;
		// Clearing the last cursor position makes the next mouse check force the cursor image
		// again and treat the position as new.
		previousCursorPosition = null;
	    synchronized (this)
        {
	        setPaused(false);
	        setLocallyPaused(false);
	        // Wakes the grabber thread from its one-second wait in waitForUnpause, so it does not
	        // sit out the rest of the timeout.
	        notifyAll();
        }
	    
		logger.exiting(HybridGrabber.class.getName(), "resume");
	}
	
    /**
     * See Interface
     */
	public boolean isEventInSharedArea(boolean isMouse, int x, int y)
	{
	    return capturer.isEventInSharedArea(isMouse, x, y);
	}
	
    /**
     * See Interface
     */
	public void playKeyboardEvent(int keyCode, int character, int type)
	{
	    capturer.playKeyboardEvent(keyCode, character, type);
	}

    /**
     * See Interface
     */
	public void updateGiveControlList(ParticipantInfo[] pList)
	{
	    capturer.updateGiveControlList(pList);
	}

	/**
	 * See Interface.
	 */
	public int convertPhysicalToDPIScaledCoordinateX(int x, int y) {
		return capturer.convertPhysicalToDPIScaledCoordinateX(x,y);
	}
	
	public int convertPhysicalToDPIScaledCoordinateY(int x, int y) {
		return capturer.convertPhysicalToDPIScaledCoordinateY(x,y);
	}
	
    /**
     * See Interface.
     */
	public void setIsRemoteControlAllowed(boolean allowed)
	{
		// While remote control is allowed the stabilization delay is turned off, so the changes a
		// controller causes are sent at once instead of waiting for the screen to settle.
		stabilizationDelay.setIsDelayAllowed(!allowed);
		capturer.setRemoteControlAllowed(allowed);
	}

    /**
     * See Interface.
     */
	public void setScreenSharingProperties(AppshareHostingParameters hostingParams)
	{
		capturer.setScreenSharingProperties(hostingParams);
	}
	
    /**
     * Set the Statistics Tracker
     * 
     * @param statTracker
     */
    public void setStatisticTracker(StatisticTracker statTracker)
    {
        this.shouldTrackStats = true;
        this.statTracker = statTracker;
        
        // Register the statistics
        this.statTracker.registerStatistic("grabberChangeGrabTime",       "Grabber Change Frame Capture Time (ns)");
        this.statTracker.registerStatistic("grabberChangeSize",           "Grabber Change Frame Size (bytes)");
        this.statTracker.registerStatistic("grabberFullGrabTime",         "Grabber Full Frame Capture Time (ns)");
        this.statTracker.registerStatistic("grabberFullSize",             "Grabber Full Frame Size (bytes)");
        this.statTracker.registerStatistic("grabberEvaluationTime",       "Grabber Change Check Time (ns)");
        this.statTracker.registerStatistic("grabberMouseGrabSize",        "Grabber Mouse Grab Size (bytes)");
        this.statTracker.registerStatistic("grabberMouseGrabTime",        "Grabber Mouse Grab Time (ns)");
        this.statTracker.registerStatistic("grabberEmptyChangeGrabTime",  "Grabber Empty Change Frame Capture Time (ns)");
        this.statTracker.registerStatistic("grabberUpdateTime",           "Grabber Keyframe Update Time (ns)");
         
        this.statTracker.registerStatistic("grabberKeyframeNoChange",     "Grabber Keyframe No Changes Count");
    }

    /**
     * See Interface
     */
    public void setRegionSelector(RegionSelector regionSelector)
    {
        this.regionSelector = regionSelector; 
    }
    
    /**
     * See Interface.
     */  
    public void setWindowTracker(AppTracker windowTracker)
    {
        this.windowTracker = windowTracker;
    }
    
    /**
     * See Interface.
     */
    public void setBandwidthTracker(EffectiveNetworkBandwidth bandwidthTracker)
    {
        this.bandwidthTracker = bandwidthTracker;
        
        // The delay object is registered as a bandwidth listener here, so its limit follows later
        // bandwidth range changes. This dereferences the argument, so a null tracker throws
        // NullPointerException.
        this.bandwidthTracker.addBandwidthListener(stabilizationDelay);
    }
    
    public void setSleepTime(int sleepTime)
    {
    }

    /**
     * Set the p2p enabled flag
     * @param enabled
     */
    public void setP2PEnabled(boolean enabled)
    {
        this.p2pEnabled     = enabled;  
    }
    
    /**
     * Start the Grabber
     */
    public void start(Properties props)
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Starting Grabber");
        
        AppshareHostingParameters hostingParams = AppshareHostingParameters.getInstance();

        // Handle any passed properties
        processIncomingProperties(props, hostingParams);
        
        // Set the initial properties of the capturer 
    	capturer.setQualityLevel(qualityValue);
        
        // Register the hot key and start capturing
        capturer.registerReclaimControlHotKey(hostingParams.reclaimControlHotKeyModifier, hostingParams.reclaimControlHotKeyKeyCode);
        stabilizationDelay.setQualityLevel(qualityValue);

        CaptureArea trackedArea = windowTracker.getCurrentlyTrackedCaptureArea();
        
        capturer.startCapturing(trackedArea.getX(), trackedArea.getY(), trackedArea.getWidth(), trackedArea.getHeight());
        currentArea = new CaptureArea(trackedArea);
        
        previousCursorPosition = null;
        
        setRunning(true);
        setPaused(false);
        setLocallyPaused(false);
        
        // Start Grabbing
        Thread grabThread = new Thread(this, "Hybrid Grabbing Thread");
        grabThread.start();
    }

    /**
     * Handle any passed Properties to the Grabber
     */
    private void processIncomingProperties(Properties props, AppshareHostingParameters hostingParams)
    {
        // A property set without sharingP2PAllowed turns p2p off and overrides the field's true
        // default. Without p2p, only keyframe images are sent and no deltas.
        boolean p2pEnabled = false;
        
        // The values are cast straight to Boolean and Integer, so a property holding any other
        // type throws ClassCastException and start fails before capturing begins.
        if (props.containsKey("sharingP2PAllowed"))
            p2pEnabled = ((Boolean)props.get("sharingP2PAllowed")).booleanValue();
        setP2PEnabled(p2pEnabled);

	    // Set the statistic tracker
    	if(props.containsKey("statisticTracker"))
    		setStatisticTracker((StatisticTracker)props.get("statisticTracker"));
    	
    	if (props.containsKey("perfActiveSleepTime"))
    		changedSleepTime = ((Integer)props.get("perfActiveSleepTime")).intValue();
    	if (props.containsKey("perfSleepTime"))
    		sleepTime = ((Integer)props.get("perfSleepTime")).intValue();
    	if (props.containsKey("sharingPerfSetting"))
    		qualityValue = ((Integer)props.get("sharingPerfSetting")).intValue();
    	
    	
            // This runs without any condition, so the sleep times just read from perfSleepTime and
            // perfActiveSleepTime are always replaced by the hosting parameter. Both sleeps
            // therefore end up with the same value.
            sleepTime        = hostingParams.grabberSleepTimeAfterNoChanges;
            changedSleepTime = hostingParams.grabberSleepTimeAfterNoChanges;

        // Set the properties for the StallDelay and the Network Bandwidth
        stabilizationDelay.setHostingParameters(hostingParams);
        if (bandwidthTracker != null)
        	bandwidthTracker.setParameters(hostingParams);
    }

    /**
     * Stop the Grabber
     */
    public void stop()
    {
        setPaused(false);
        setRunning(false);
    }

    /**
     * See Interface
     */
    public void setToolbar(ASToolbar toolbar)
    {
        this.toolbar = toolbar;
    }
    
    /**
     * See Interface
     */
    public void setMouseCapturer(MouseCapturer mouseCapturer)
    {
        this.mouseCapturer = mouseCapturer;
    }
    
    /**
     * Thread implementation specificity designated method
     * <p>
     * Run the Grabber Thread, runs a loop until the Grabber is stopped. Each
     * loop checks for toolbar, Window Tracker, screen and mouse updates and
     * then sleeps. The loop waits while the Host has issued a Pause.
     */
    public void run()
    {
        logger.entering(HybridGrabber.class.getName(), "run");
        
        Update windowTrackerUpdate = null;
        boolean changesPending = false;
        boolean firstTime = true;
        
        while (isRunning())
        {	
            boolean imageChanged = false;
            waitForUnpause();
            // A pending area change resets the pending state, so the first loop afterwards marks
            // the image as changed without calling hasImageChanged against the new area.
            boolean capturerUpdated = checkForCapturerUpdate();
            if (capturerUpdated) {
            	changesPending = false;
            	firstTime = true;
            	stabilizationDelay.restart();
            }
            checkForReclaimControlKeyPressed();
            
            // stop() may have been called while paused or from another thread. Checking again here
            // avoids one more capture pass after the stop.
            if (!isRunning())
                break;

            // Check for a Toolbar Update
            if (!getToolbarUpdate())
            {
            	// Check if any images have changed
            	if (windowTracker != null)
            		windowTrackerUpdate = windowTracker.getUpdate();
            	if (windowTrackerUpdate != null) {
            		handleWindowTrackerUpdate(windowTrackerUpdate);
            	} else if (!isLocallyPaused()) {
            		boolean endOfPassDetected = false;
            		// The first loop after start or after an area change counts as changed without
            		// comparing, so a full pass sends an initial image of every region.
            		if (firstTime)
            		{
            			firstTime = false;
            			imageChanged = true;
            		} else
            		{              
            			imageChanged = checkForNewScreenChanges();
            		}
            		
            		if (imageChanged) {
            			
            			// Changes build up across loops until the screen stops changing or the
            			// delay count reaches its limit. The limit bounds how long a constantly
            			// changing screen can hold back updates.
            			if (stabilizationDelay.reachedMaximumDelay()) {
            				endOfPassDetected = true;
            				
            			} else {
            				stabilizationDelay.incrementCount();
            				changesPending = true;
            			}
            		} else if (changesPending) {
            			// The screen has settled, process the pending changes
            			endOfPassDetected = true;
            			
            		} else
            			getMouseUpdate();
            		
              		if (endOfPassDetected)
              		{
            			processChanges();
            			changesPending = false;
            			stabilizationDelay.restart();
            		}
            	}
            }
            
            try
            {
                // imageChanged is false on loops that handled a toolbar or window tracker update,
                // so those loops use the idle sleep time.
                long actualSleepTime = imageChanged ? changedSleepTime : sleepTime;
                
                if(logger.isLoggable(Level.FINEST)) 
                	logger.finest("Sleeping for " + actualSleepTime + "ms");
                	
                Thread.sleep(actualSleepTime);
            } catch (InterruptedException e) {}
            
            // Reset to null
            windowTrackerUpdate = null;
        }
        
        // Stop Capturing
        capturer.stopCapturing();
        
        // Unregister the hot key
        capturer.unregisterReclaimControlHotKey();
        
        logger.exiting(HybridGrabber.class.getName(), "run");
    }
    
    private boolean checkForNewScreenChanges()
    {
    	boolean result = false;
    	nanoStart = System.nanoTime();
        // The keyframe is refreshed before comparing, so hasImageChanged for the whole area
        // measures against the latest frame.
        capturer.updateKeyframe();
    	nanoEnd = System.nanoTime();
    	if(shouldTrackStats)
    		statTracker.postUpdate("grabberUpdateTime", (nanoEnd - nanoStart));
    		
    	nanoStart = System.nanoTime();
    	// The last argument differs from the per-region check, which passes 1. The whole area is
    	// compared from offset 0,0 in capture-area coordinates.
    	boolean imageChanged = capturer.hasImageChanged(0, 0, currentArea.getWidth(), currentArea.getHeight(), 0);
    	nanoEnd = System.nanoTime();
    	if (shouldTrackStats) {
    		statTracker.postUpdate("grabberEvaluationTime", (nanoEnd - nanoStart));
    	}
    	
    	if (imageChanged) {
    		result = true;
    	}
    	
    	if(logger.isLoggable(Level.FINEST))
    		logger.finest("checkForNewScreenChanges: " + ((result) ? "" : "NOT ") + "CHANGED");
    	
    	return result;
    }
    
	private void processChanges()
	{
	    long startTime = System.currentTimeMillis();
	    
	    // Process each region until we reach the end of the pass
	    while (!regionSelector.isEndOfPass())
	        getImageUpdate();
        
        // Handle the end of the pass
        handleEndOfPass();
        
        // Check for a mouse update
        getMouseUpdate();
        
        long endTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINEST))
            logger.finest("processChanges: processing Changes took " + (endTime - startTime) + " ms.");
    }
	
	private boolean checkForCapturerUpdate() {
		boolean result = capturerUpdateNeeded;
		if (capturerUpdateNeeded) {
        	// The tracked area is dereferenced without a null check, unlike
        	// ScreenToCapturedWindow, so the tracker must have an area whenever resume is called.
        	CaptureArea trackedArea = windowTracker.getCurrentlyTrackedCaptureArea();
    		capturer.changeCaptureArea(trackedArea.getX(), trackedArea.getY(), trackedArea.getWidth(), trackedArea.getHeight());
            currentArea = new CaptureArea(trackedArea);
            capturerUpdateNeeded = false;
        }
		return result;
	}
	
	private void checkForReclaimControlKeyPressed()
	{
        if (capturer.hasHotKeyBeenPressed())
        {
        	sendUpdate(Update.getHotKeyPressedUpdate());
        }
	}

    /**
     * Get the keyframe image update for the Region. Only send the full image
     * if it has changed.
     * 
     * @param region The region to grab for updates
     * 
     * @return A new Update object if there is a change, else null
     */
    private Update getKeyframeImageUpdateOnly(Region region)
    {
        Update imageUpdate = null;
        byte[] delta = null;
        
        nanoStart = System.nanoTime();
        
        // Region coordinates are in screen space. Subtracting the capture area origin gives
        // offsets inside the captured surface, and update coordinates use the same offsets.
        boolean imageChanged = capturer.hasImageChanged(region.getX() - currentArea.getX(), 
        											    region.getY() - currentArea.getY(), 
        											    region.getWidth(), 
        											    region.getHeight(), 1);
        
        nanoEnd = System.nanoTime();
        if (shouldTrackStats)
        	statTracker.postUpdate("grabberEvaluationTime", (nanoEnd - nanoStart));
        
        // If true, send the image update
        if (imageChanged)
        {        
            nanoStart = System.nanoTime();
            byte[] raw   = capturer.getImageUpdate(region.getX() - currentArea.getX(), 
            									   region.getY() - currentArea.getY(), 
            									   region.getWidth(), 
            									   region.getHeight(), true);
            nanoEnd = System.nanoTime();

            
            if (shouldTrackStats)
            {
            	statTracker.postUpdate("grabberFullGrabTime", (nanoEnd - nanoStart));
            	statTracker.postUpdate("grabberFullSize",     raw.length);
            }
            
            // Create an image update
            imageUpdate = new Update(raw, delta, region.getRow(), region.getColumn(), 
                                     region.getX()      - currentArea.getX(), 
                                     region.getY()      - currentArea.getY(), 
                                     region.getWidth(), 
                                     region.getHeight(), "image/jpeg");
        } 
        
        return imageUpdate;
    }
 
    /**
     * Get the image update for the Region. Only send the image if it has
     * changed using Delta Compression.
     * 
     * @param region The region to grab for updates
     * 
     * @return A new Update object if there is a change, else null
     */
    private Update getFullImageUpdate(Region region)
    {
        Update imageUpdate    = null;
        
        // Get the image update
        nanoStart = System.nanoTime();
        // A null result from the delta grab means the region did not change, and in that case no
        // full image is grabbed.
        byte[] raw = capturer.getImageUpdate(region.getX()      - currentArea.getX(), 
        						 			 region.getY()      - currentArea.getY(), 
		                                     region.getWidth(), 
		                                     region.getHeight(), false);
        nanoEnd = System.nanoTime();

        if (shouldTrackStats)
        {
        	if (raw != null)
        	{
	        	statTracker.postUpdate("grabberChangeGrabTime", (nanoEnd - nanoStart));
	        	statTracker.postUpdate("grabberChangeSize",     raw.length); 
        	}
        	else
        	{
        		statTracker.postUpdate("grabberEmptyChangeGrabTime", (nanoEnd - nanoStart));
        	}
        }
        
        if (raw != null)
        {
            if(logger.isLoggable(Level.FINEST)) 
            	logger.finest("Image Update found, size: " + raw.length + ", operation time: " + (nanoEnd - nanoStart));
            
            // While we are doing the image update, get the full image update, use the image diff as a delta
            nanoStart = System.nanoTime();
            // The full image is grabbed right after the delta from the same region, so the update
            // carries both a keyframe and the delta.
            byte[] full = capturer.getImageUpdate(region.getX()      - currentArea.getX(), 
            						 			  region.getY()      - currentArea.getY(), 
		                                          region.getWidth(), 
		                                          region.getHeight(), true);
            nanoEnd = System.nanoTime();

            
            if (shouldTrackStats)
            {
            	statTracker.postUpdate("grabberFullGrabTime", (nanoEnd - nanoStart));
            	// This posts the delta's size under the full-size statistic, not the size of full.
            	statTracker.postUpdate("grabberFullSize",     raw.length);
            }           

            
            imageUpdate = new Update(full, raw, region.getRow(), region.getColumn(), 
                                     region.getX()      - currentArea.getX(), 
                                     region.getY()      - currentArea.getY(), 
                                     region.getWidth(), 
                                     region.getHeight(), "image/jpeg");
        }
        
        return imageUpdate;
    }

    /**
     * Get the image update for the next Region and send it to the listeners
     * if the Region has changed.
     */
    private void getImageUpdate()
    {
        // Get the Region to check for updates against
        Region region         = regionSelector.getNextRegion();
        Update imageUpdate    = null;
        
        if(logger.isLoggable(Level.FINEST))
            logger.finest("Getting Update for Region (" + region.getRow() + "," + region.getColumn() + ")");
     
        // If we're p2p, grab the change together with the full image, otherwise
        // only grab the keyframe image
        if (p2pEnabled)
        	imageUpdate = getFullImageUpdate(region);
        else
        	imageUpdate = getKeyframeImageUpdateOnly(region);
        
        if (imageUpdate != null)
        {

            ImageDifference diff = new ImageDifference();
            // A changed region reports all four edges as changed to its change listener, and an
            // unchanged one reports none. The selector uses these results, so it must be told on
            // both paths.
            diff.setEastChanged(true);
            diff.setWestChanged(true);
            diff.setNorthChanged(true);
            diff.setSouthChanged(true);
            region.getChangeListener().regionCompared(region, diff);
       
            // Send the update
            sendUpdate(imageUpdate);
        }
        else
        {
            ImageDifference diff = new ImageDifference();
            diff.setAllChanged(false);
            region.getChangeListener().regionCompared(region, diff);
        }

    }
    

    /**
     * The End of Pass is reached when all the Regions have been checked for new
     * updates. At the End of Pass we check to see if any updates were found
     * and if there were updates, send an Update indicating the end of a
     * Transaction so that all changes to a particular state are sent to the
     * remote clients as an atomic unit.
     * <p>
     * After the Update is sent, the Capturer is reset, to remove all previous
     * Delta Updates.
     */
    private boolean handleEndOfPass()
    {
        boolean updateSent = false;
        
        if (logger.isLoggable(Level.FINEST))
            logger.finest("End of Pass");
        
        // Check if any updates were found, if there were we want to indicate the end of a transaction
        // Transactions can scale across passes, so we will not send a transaction unless there was an update
        // during the current pass
        if (regionSelector.isUpdateFoundThisPass())
        {
            // The end-of-transaction update is only sent when some region changed in this pass, so
            // empty passes do not make clients commit a transaction.
            sendUpdate(Update.getEndTransactionUpdate());
            updateSent = true;
        }
        else
        {
            if (shouldTrackStats)
                statTracker.postUpdate("grabberKeyframeNoChange", 1);
        }

        // A new pass is started and the baseline reset together. Deltas in the next pass are then
        // measured against the frame the transaction just committed.
        regionSelector.startNewPass();
        
        // Reset the capturer, all previous ImageDiffs should be removed
        capturer.resetBaselineKeyframe();
        
        return updateSent;
    }
    
    /**
     * Handle updates received from the Window Tracker. Windows only send updates
     * to the Grabber when a change in the Window State has occurred. These 
     * changes include: window becomes active or inactive, window is resized, 
     * or if the window is deleted. Except for a move, the Update is passed
     * further along to the Host so that the remote clients can
     * be made aware of the change.
     * 
     * @param lastTrackedWindowUpdate Last update used by the Window Tracker to log changes
     */
    private void handleWindowTrackerUpdate(Update lastTrackedWindowUpdate)
    {
        if (logger.isLoggable(Level.FINER))
            logger.finer("Window Tracker Update Received, Window State Changed");

        // Window is active
        if (lastTrackedWindowUpdate.getWindowState() == 0) {

            setLocallyPaused(false);

            // If the shared window has been resized then we need to let the 
            // remote clients know
            if (lastTrackedWindowUpdate.getWidth() != currentArea.getWidth() ||
                lastTrackedWindowUpdate.getHeight() != currentArea.getHeight())
            {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("Shared area Resized");
                
                // Pass the update off to the sender so the remote clients can
                // be made aware that the window has been resized			
                sendUpdate(lastTrackedWindowUpdate);
            }
            // Otherwise the shared window has just been moved
            else if (lastTrackedWindowUpdate.getX() != currentArea.getX() ||
                     lastTrackedWindowUpdate.getY() != currentArea.getY())
            {

                if (logger.isLoggable(Level.FINE))
                    logger.fine("Shared Area Moved");

                // Update the shared window to the new location to avoid capturing 
                // screen pixels outside of view and sending them to the clients.
                currentArea.setArea(lastTrackedWindowUpdate.getX(), lastTrackedWindowUpdate.getY(), 
                             		lastTrackedWindowUpdate.getWidth(), lastTrackedWindowUpdate.getHeight());
                capturer.moveCaptureArea(currentArea.getX(), currentArea.getY());

                // Recalculate the region list for the new position of the capture window
                regionSelector.reset(currentArea);      
            }
        }
        // Window is deleted
        else if (lastTrackedWindowUpdate.getWindowState() == 2)
        {

            if (logger.isLoggable(Level.FINE))
                logger.fine("Shared Area Deleted");

            // Stop this grabber
            stop();

            // Pass the update off to the sender so the remote clients can be made aware that the window has been deleted  
            sendUpdate(lastTrackedWindowUpdate);
        }
        // Window is inactive
        else if (lastTrackedWindowUpdate.getWindowState() == 1)
        {
            setLocallyPaused(true);
            // The area is zeroed while inactive, so the next active update always looks like a
            // resize and is forwarded. The real size comes back on resume through
            // checkForCapturerUpdate.
            currentArea.setArea(currentArea.getX(), currentArea.getY(), 0, 0);
            sendUpdate(lastTrackedWindowUpdate);
        }
    }
    
    /**
     * If the Grabber has been paused. Wait for the Grabber to continue
     */
    private void waitForUnpause()
    {
        // The pause flag is re-checked after each wait of at most one second. A missed notify
        // therefore delays the resume by at most that long, and stop clears the pause so the run
        // loop can leave.
        while (isPaused())
        {
            synchronized (this)
            {
                try
                {
                    wait(1000);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }
    
    /**
     * Handle change in the ASToolbar state. Update is sent for each button state change.
     * <p>
     * @return true if an update was sent.
     */
    private boolean getToolbarUpdate()
    {
        boolean compareAndSendUpdate = false;
        
        // If the toolbar is valid and has been changed
        if (toolbar != null)
        {
            Update toolbarUpdate = null;
            
            // Check each button to see if they have changed and the create the respective Update

            // Stop Sharing Button State
            boolean currentPressedState = toolbar.isButtonPressed(1);
            // At most one button change is reported per call, in the order stop, switch, allow
            // control. Other changes are picked up on later loops.
            if (currentPressedState != stopSharingLastPressedState)
            {
                toolbarUpdate = new Update(currentPressedState, 1);
                stopSharingLastPressedState = currentPressedState;
            }
            else
            {
                // Switch To button state
                currentPressedState = toolbar.isButtonPressed(2);
                if (currentPressedState != switchToLastPressedState)
                {
                    toolbarUpdate = new Update(currentPressedState, 2);
                    switchToLastPressedState = currentPressedState;
                }
                else
                {
                    // Allow Control Button State
                    currentPressedState = toolbar.isButtonPressed(3);
                    if (currentPressedState != allowControlLastPressedState)
                    {
                        // The drop-down selection is only read when the allow-control button
                        // becomes pressed; a release sends null.
                        String value = (currentPressedState) ? toolbar.getButtonDropDownMenuSelection(3) : null;
                        
                        toolbarUpdate = new Update(currentPressedState, 3, value);
                        allowControlLastPressedState = currentPressedState;
                    }
                }
            }
            
            // If an update is found, set the flag to true, so the update can be sent
            if (toolbarUpdate != null)
            {
                if (logger.isLoggable(Level.FINER))
                    logger.finer("Toolbar Update Received");
                
                // Send the update
                sendUpdate(toolbarUpdate);
                compareAndSendUpdate = true;
            }
        }
        
        return compareAndSendUpdate;
    }
    
    /**
     * Send an Update to all the registered listeners
     * <p>
     * @param update The update to deliver
     */
    private void sendUpdate(Update update)
    {
		List<UpdateListener> notifyList = null;
		synchronized (this) 
		{
			// The listener list is copied under the lock and delivery happens outside it.
			// Listeners can then add or remove listeners during delivery without a
			// ConcurrentModificationException or holding the lock.
			notifyList = new Vector<UpdateListener>(updateListeners);
		}
		
		Iterator<UpdateListener> it = notifyList.iterator();
		while (it.hasNext())
		{
			UpdateListener listener = it.next();
			update.deliver(listener);
		}           
    }
    
    /**
     * There are only updates for the Mouse position if there is an attached
     * MouseCapturer. The Mouse is captured only at an interval of once per
     * MOUSE_UPDATE_INTERVAL. An update is sent if the cursor image has
     * changed or the cursor has moved.
     */
    private void getMouseUpdate()
    {
        if (mouseCapturer != null)
        {       
            long currentTimestamp = System.currentTimeMillis();
            
            // Since we don't want to send updates for the mouse constantly
            // we will only do an update at most once every x-ms where x is
            // defined by MOUSE_UPDATE_INTERVAL.          
            if ((mouseUpdateTimestamp + MOUSE_UPDATE_INTERVAL) <= currentTimestamp)
            {
                ASPoint newPosition = ScreenToCapturedWindow(mouseCapturer.getCurrentPosition());
                
                if (newPosition != null)
                {
                    // Get the image only if the mouse is within the captured window
                    byte[] imageUpdate = null;
                    
                    // Force the cursor image on the first check
                    nanoStart = System.nanoTime();
                    // Passing true forces the cursor image when no position has been sent since
                    // start or resume.
                    imageUpdate = mouseCapturer.getCursorImage(previousCursorPosition == null);
                    nanoEnd = System.nanoTime();
                    if (shouldTrackStats)
                    {
                    	statTracker.postUpdate("grabberMouseGrabTime", (nanoEnd - nanoStart));
                    	if (imageUpdate != null)
                    		statTracker.postUpdate("grabberMouseGrabSize", imageUpdate.length);
                    }
                    
                    // Then send an Update, only if the image has changed, or if we have moved
                    // ...If the icon has changed, we must send the location with the cursor update, so
                    // .....that the remote user will update the icon position after drawing the new icon.
                    if ((imageUpdate != null) || !newPosition.equals(previousCursorPosition))
                    {
                    	if (imageUpdate != null)
                    	{
                    		// The id is kept from the last image sent, so position-only updates
                    		// carry the id of the image the client already has.
                    		cursorImageId = mouseCapturer.getCursorId();
                    	}
                    		
                        // Send the mouse update
                        sendUpdate(new Update(imageUpdate, newPosition.getX(), newPosition.getY(), cursorImageId));
                        
                        // Record the new mouse position
                        previousCursorPosition = newPosition;
                    }
                }               
                
                // Record the current timestamp for comparison against the next mouse update
                mouseUpdateTimestamp = currentTimestamp;
            }
        }
    }
    
    /**
     * Convert the cursor position from absolute screen coordinates to the 
     * relative coordinates in the captured window.
     * 
     * @param pixel The current position of the cursor.
     * 
     * @return The position of the cursor in the captured surface, or null if the cursor is not within that surface.
     */
    private ASPoint ScreenToCapturedWindow(ASPoint pixel)
    {
        ASPoint pixelInWindow = null;
     
        CaptureArea trackedArea = windowTracker.getCurrentlyTrackedCaptureArea();
        if (trackedArea == null)
        {
            // The capture window has not been set, so the absolute screen 
            // coordinates must be what are needed for the capture.
            pixelInWindow = pixel;
        }
        else if (pixel.getX() >= trackedArea.getX() 
                   && pixel.getX() <= (trackedArea.getX() + trackedArea.getWidth())
                   && pixel.getY() >= trackedArea.getY()
                   && pixel.getY() <= (trackedArea.getY() + trackedArea.getHeight()))
        {
            // If the cursor is within the captured surface, then adjust the 
            // coordinates so they are relative to the captured surface.
            pixelInWindow = new ASPoint(pixel.getX()-trackedArea.getX(), pixel.getY()-trackedArea.getY());
        }
        
        return pixelInWindow;
    }
    
    /**
     * Test if the Grabber thread should run
     * 
     * @return True if the thread should run
     */
    private synchronized boolean isRunning()
    {
        return isRunning;
    }
    
    /**
     * Set the status of the running Grabber thread
     * 
     * @param isRunning True to run the Thread
     */
    private synchronized void setRunning(boolean isRunning)
    {
        this.isRunning = isRunning;
    }
    
    /**
     * Test if the Grabber thread is paused 
     *  
     * @return True if the thread is paused
     */
    private synchronized boolean isPaused()
    {
        return isPaused;
    }
    
    /**
     * Set the pause status for the Grabber Thread
     * 
     * @param isPaused
     */
    private synchronized void setPaused(boolean isPaused)
    {
        this.isPaused = isPaused;
    }

    /**
     * Is the grabber locally paused.  
     * In this case locally paused means that the Window Tracker reported the
     * shared window as inactive. It is cleared when the window becomes active
     * again or when the grabber is resumed.
     * 
     @return locallyPaused ...boolean indicating if the grabber is locally paused.
     */
    private synchronized boolean isLocallyPaused()
    {
    	return locallyPaused;
    }
    
    /**
     * set the local pause status of the grabber.
     *
     * @param localPaused ...pass true to set the grabber to local paused.
     */
    private synchronized void setLocallyPaused(boolean localPaused)
    {
    	this.locallyPaused = localPaused;
    }
    
    /** 
     * This class introduces a stabilization delay on the reported changes.
     * That is multiple cycles of detecting changes uses a lot of CPU and the 
     * more changes there are the more CPU is used in the sampling.  So to put
     * a bit of a check on this, we introduce some kind of stabilization delay 
     * value.
     * 
     * Specifically we count the number of changes we get without processing
     * the updates.   If we hit the limit we process 
     * anyway.
     *
     * This class is based on the bandwidth listener interface, we can adjust
     * the "maxDelay" dynamically based on the reported bandwidth range.
     * 
     * We also adjust maxDelay based on the setting of the capture quality.
     * The delay is disabled when remote control is allowed.
     */
    
    private class StabilizationDelay implements BandwidthListener {
    	
    	/* 
    	 * Delay counts per profile, from very low to very high quality.
    	 */
    	private int delayCountPerProfile[] = {40,20,10,5,2};	
    	private int delayCount = 0;
    	/**
    	 * The starting limit is the normal-quality entry, 10 until setHostingParameters overwrites
    	 * the table. It is only recomputed when bandwidth or quality changes, so a table loaded
    	 * later has no effect until one of those happens.
    	 */
    	private int maxDelay = delayCountPerProfile[2];
    	private int bandwidthRange = 1;
    	private int qualityLevel = 1;
    	private boolean isDelayAllowed = true;
    	
    	public StabilizationDelay() { }
    	
    	/**
    	 * Obtain all hosting parameters up front.
    	 */
    	public void setHostingParameters(AppshareHostingParameters hostingParameters) {
    		// This replaces the table entries but leaves maxDelay alone, so a new table only takes
    		// effect on the next calculateMaximumDelay call. start calls this from
    		// processIncomingProperties before setQualityLevel, so the quality level set there
    		// already uses the loaded values.
    		delayCountPerProfile[0] = hostingParameters.stabilizationDelayCountVeryLowQuality;
    		delayCountPerProfile[1] = hostingParameters.stabilizationDelayCountLowQuality;
    		delayCountPerProfile[2] = hostingParameters.stabilizationDelayCountNormalQuality;
    		delayCountPerProfile[3] = hostingParameters.stabilizationDelayCountHighQuality;
    		delayCountPerProfile[4] = hostingParameters.stabilizationDelayCountVeryHighQuality;
    	}
    	
    	public void incrementCount() {
    		delayCount++;
    	}
    	
    	public void setIsDelayAllowed(boolean allowed) {
    		isDelayAllowed = allowed; 
    	}
    	
    	public boolean reachedMaximumDelay() {
    		// When the delay is turned off (remote control allowed), every detected change counts
    		// as having hit the limit. Each change is then processed at once instead of waiting
    		// for the screen to settle.
    		if (!isDelayAllowed)
    			return true;
    		// Example: with maxDelay 10, ten changed loops in a row only raise the count, and the
    		// eleventh forces a pass even though the screen is still changing.
    		return delayCount >= maxDelay;
    	}
    	
    	public void restart() {
    		delayCount = 0;
    	}
    	
		public void bandwidthChanged(EffectiveNetworkBandwidth eventSource, int range) {
			bandwidthRange = range;
			calculateMaximumDelay();
		}
	
		public void setQualityLevel(int quality) {
			qualityLevel = quality;
			calculateMaximumDelay();
		}
		
		/*
		 * We adjust maxDelay based on the bandwidth range and the setting
		 * of the capture quality.
		 */
		private void calculateMaximumDelay() {
			
			/*
			 * List is in order from very low to very high.
			 * The bandwidth range gives the base index, a low quality
			 * setting moves it down and a high quality setting moves it up.
			 */
			int useIndex = bandwidthRange + 1;
			if (qualityLevel == 0)
    			useIndex--;
			else if (qualityLevel == 2)
    			useIndex++;
		
			// The index is bandwidthRange + 1, moved down one for quality 0 and up one for quality
			// 2. Range 1 at quality 1 gives index 2, the normal-quality count, and range 3 at
			// quality 2 gives index 5, which is past the end of the five-entry table and throws
			// ArrayIndexOutOfBoundsException. Callers must keep range and quality inside what
			// these bounds allow.
			maxDelay = delayCountPerProfile[useIndex];
		
		}
	}   
}
