package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.util.Properties;

/**
 * Screen capture engine for a hosting session; the setters wire in collaborators before start, and
 * destroy ends its life.
 */
public interface Grabber {
	
	public void setRegionSelector (RegionSelector selector); 
	public void setMouseCapturer (MouseCapturer mHandler); 
	
	 /** Sets the AppTracker to be used by this Grabber
	 * @param tracker
	 */
	public void setWindowTracker(AppTracker tracker);	 
	
	/** Sets the ASToolbar to be used by this Grabber
	 * @param toolbar
	 */
	public void setToolbar(ASToolbar toolbar);	 
	/**
	 * Sets the bandwidth tracker to be used by this Grabber
	 * 
	 * @param bandwidthTracker
	 */
	public void setBandwidthTracker(EffectiveNetworkBandwidth bandwidthTracker);
	
	/*
	 * Registers and removes listeners for update events of this Grabber.
	 */
	public void addUpdateListener(UpdateListener l);
	public void removeUpdateListener(UpdateListener l);
	/**
	 * Start begins capture with the session properties; pause and resume suspend it without
	 * stopping it.
	 */
	public void start(Properties props); 
	public void stop(); 
	public void pause(); 
	public void resume(); 
	/**
	 * useAppCoord chooses whether x and y are taken in application-region coordinates.
	 */
	public boolean isEventInSharedArea(boolean useAppCoord, int x, int y);
	/**
	 * isShift and isCtrl are passed as ints rather than booleans.
	 */
	public void playKeyboardEvent(int isShift, int isCtrl, int keycode);
	public void setIsRemoteControlAllowed(boolean isAllowed);

	public void updateGiveControlList( ParticipantInfo[]  participantsList);
	/**
	 * Maps a physical pixel coordinate on the given monitor to its DPI-scaled value.
	 */
	public int convertPhysicalToDPIScaledCoordinateX(int xAppRegion, int monitorIndex);
	public int convertPhysicalToDPIScaledCoordinateY(int yAppRegion, int monitorIndex);
	
	// Passes the screen hosting parameters to the Grabber
	public void setScreenSharingProperties(AppshareHostingParameters scrHostingProperties);

	public void destroy();
}
