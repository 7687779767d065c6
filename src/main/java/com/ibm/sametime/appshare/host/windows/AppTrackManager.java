package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.AppTracker;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks one shared window or area through the native tracker and turns its position changes into
 * Update messages. Tracking starts only after prepareToTrack has stored a first location.
 */
public class AppTrackManager implements AppTracker
{
	NativeApplicationTracker tracker = null;
	WindowLocationUpdate currentWindowLocUpdate = null;
	/**
	 * The sharing type and handle are captured in prepareToTrack and reused on every getUpdate
	 * poll.
	 */
	private int sharingMode = 0;
	private int sharingHandle = 0;
	private boolean doTracking = true;
	private static Logger logger = Logger.getLogger(AppTrackManager.class.getName());
	
	public AppTrackManager()
	{
		tracker = new NativeApplicationTracker();
	}

	/** @see com.ibm.collaboration.realtime.appshare.host.AppTracker#doNotTrack() */
	public void doNotTrack()
	{
		doTracking = false;
	}

	/** @see com.ibm.collaboration.realtime.appshare.host.AppTracker#getCurrentlyTrackedCaptureArea() */
	public CaptureArea getCurrentlyTrackedCaptureArea()
	{
		// Null until prepareToTrack has run at least once.
		CaptureArea currentCapArea = null;
		if (currentWindowLocUpdate!=null)
		{
			currentCapArea = getAreaFromUpdate(currentWindowLocUpdate);
		}
		return currentCapArea;
	}

	/** @see com.ibm.collaboration.realtime.appshare.host.AppTracker#getUpdate() */
	public Update getUpdate()
	{
		// Returns null when nothing is being tracked, tracking is off, or nothing changed since
		// the last update that was sent.
		Update location = null;
			
		// Ask the shared window what its current position/mode is
		if (currentWindowLocUpdate!=null && doTracking)
		{
			WindowLocationUpdate update = tracker.getWindowLocationUpdate(sharingMode,sharingHandle);
			
			// Modes: 0 = moved, 1 = minimized, 2 = destroyed
			if (update.mode==2)
			{
				// A destroyed window is reported on every poll, whatever the previous mode was.
				location = new Update(2,0,0,0,0);
			}
			else if (update.mode==1 && currentWindowLocUpdate.mode!=1)
			{
				location = new Update(1,0,0,0,0);
			}
			// Otherwise, only send out an update if something has changed
			else if (update.mode==0 && currentWindowLocUpdate.mode==1)
			{
				// The window has been restored from minimization, so the capture area
				// should be set back to its bounds; tell the client to do so
				location = new Update(0,update.x,update.y,update.width, update.height);
			}
			else if (update.mode==0 && currentWindowLocUpdate.mode==0)
			{
				// Any change in position or size triggers an update; an identical rectangle is
				// suppressed.
				if (update.x!=currentWindowLocUpdate.x || update.y!=currentWindowLocUpdate.y || update.width!=currentWindowLocUpdate.width || update.height!=currentWindowLocUpdate.height)
				{
					location = new Update(0,update.x,update.y,update.width, update.height);
				}
			}
			// The baseline moves only when an update is sent, so a change that was suppressed is
			// compared against the last reported state.
			if (location!=null)
			{
				currentWindowLocUpdate = update;
			}
		}				
		return location;
	}

	/** @see com.ibm.collaboration.realtime.appshare.host.AppTracker#prepareToTrack(int, int) */
	public CaptureArea prepareToTrack(int sharingType, int sharingHandle)
	{
		// The guard avoids building the log string when FINE logging is off.
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("prepareToTrack(" + sharingType + "," + sharingHandle + ")");
		}
		this.sharingMode = sharingType;
		this.sharingHandle = sharingHandle;
		
		// Generate an initial window position update to use as the initial capture area
		currentWindowLocUpdate = tracker.getWindowLocationUpdate(sharingMode,sharingHandle);
		if (logger.isLoggable(Level.FINE))
		{        
			logger.fine("Window Update: " + currentWindowLocUpdate);
		}
		CaptureArea captureArea = getAreaFromUpdate(currentWindowLocUpdate);
		// Re-enables tracking that doNotTrack may have switched off in an earlier session.
		doTracking = true;
		
		return captureArea;
	}

	private CaptureArea getAreaFromUpdate(WindowLocationUpdate update)
	{
		CaptureArea captureArea = new CaptureArea();
		captureArea.setArea(update.x,update.y,update.width,update.height);
		return captureArea;
	}
}
