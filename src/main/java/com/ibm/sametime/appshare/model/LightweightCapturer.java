package com.ibm.sametime.appshare.model;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.collaboration.realtime.appshare.host.ParticipantInfo;

/**
 * Interface for audio/video capture processes
 */
public interface LightweightCapturer {

	/**
	 * Used to compare to the previous frame sent
	 */
	public static final int COMPARE_TO_PREVIOUS = 0;

	/**
	 * Used to compare to the baseline frame sent
	 */
	public static final int COMPARE_TO_BASELINE = 1;

	/**
	 * Quality level appropriate for high network speeds
	 */
	public static final int QUALITY_HIGHEST = 1;

	/**
	 * Quality level appropriate for average network speeds
	 */
	public static final int QUALITY_NORMAL = 2;

	/**
	 * Quality level appropriate for networks with very low bandwidths
	 */
	public static final int QUALITY_LOWEST = 3;

	/**
	 * Move the location of the capture area
	 * 
	 * @param x - The new X location of the capture area
	 * @param y - The new Y location of the capture area
	 */
	public void moveCaptureArea(int x, int y);

	/**
	 * Change the dimensions of the capture area
	 * 
	 * @param x - The x location of the upper left corner of the capture area
	 * @param y - The y location of the upper left corner of the capture area
	 * @param width - The new width of the capture area
	 * @param height - The new height of the capture area
	 */
	public void changeCaptureArea(int x, int y, int width, int height);

	/**
	 * Begins the transmission of a video stream
	 */
	public void startCapturing(int singleUserModeCurrentFrameRate, int maxFramesSent, int minFramesSent, int baselineDelay);

	/**
	 * Processes a set of pixels into the final video format and returns a byte array.
	 */
	public byte[] getImageUpdate(int left, int top, int width, int height, boolean isHeader);

	/**
	 * Detects whether or not bytes have changed in the panned area of the image.
	 */
	public boolean hasImageChanged(int left, int top, int width, int height, int compareMode);

	/**
	 * Ensures the next captured frame will be sent as a keyframe
	 */
	public void updateKeyframe();

	/**
	 * Resets the capturer's baseline keyframe
	 */
	public void resetBaselineKeyframe();

	/**
	 * Stops the capture
	 */
	public void stopCapturing();

	/**
	 * Sets the quality level of the image data sent.
	 * 
	 * @param qualityLevel QUALITY_HIGHEST (1), QUALITY_NORMAL (2), or
	 *            QUALITY_LOWEST (3)
	 */
	public void setQualityLevel(int qualityLevel);

	/**
	 * Sets the effective bandwidth grouping element that the the capturer will correspond to
	 */
	public void setBandwidthTracker(EffectiveNetworkBandwidth newTracker);

	/**
	 * Fired when the bandwidth tracker notices a network speed change
	 */
	public void bandwidthChanged(EffectiveNetworkBandwidth sender, int newRange);

	/**
	 * Set different properties of the screenshare
	 *
	 * @param parameters The hosting parameters to apply to the screenshare
	 */
	public void setScreenSharingProperties(AppshareHostingParameters parameters);

	/**
	 * Test whether a mouse event would be sent to the shared application.
	 *
	 * @param state The event type: true=mouse press and drag;
	 *            false=mouse release
	 * @param x The mouse position on the track pad
	 * @param y The mouse position on the track pad
	 *
	 * @return true if the mouse is in the capture area and could be sent to the application; false otherwise
	 */
	public boolean isEventInSharedArea( boolean state, int x, int y);

	/**
	 * Set the flag that indicates if control is allowed.
	 */
	public void setRemoteControlAllowed(boolean allowed);

	/**
	 * Handle keys typed on the keyboard.
	 */
	public void playKeyboardEvent(int key, int tostop, int operation);

	/**
	 * Registers global reclaim control hot key.
	 */
	public void registerReclaimControlHotKey(int modifier, int key);

	/**
	 * Unregisters global reclaim control hot key.
	 */
	public void unregisterReclaimControlHotKey();

	/**
	 * Check if hot key has been pressed
	 */
	public boolean hasHotKeyBeenPressed();

	/**
	 * Informs appropriate device (Mac or Windows) of the present list of members.
	 */
	public void updateGiveControlList(ParticipantInfo [] array);

	/**
	 * Converts a physical coordinate to a DPI scaled X coordinate.
	 */
	public int convertPhysicalToDPIScaledCoordinateX(int x, int y );

	/**
	 * Converts a physical coordinate to a DPI scaled Y coordinate.
	 */
	public int convertPhysicalToDPIScaledCoordinateY(int x, int y );

}
