package com.ibm.collaboration.realtime.appshare;

/**
 * Custom settings for the Host toolbar
 * These are content id's for use by the Toolbar plugin handler
 * 
 */
public class ToolbarSettings {

	/** The title for this toolbar */
	public String toolbarTitle = "Appshare Toolbar";
	
	/** Stop sharing content id */
	public String stopSharingButton = "Stop sharing";
	
	/** Switch to content id */
	public String switchToButton = "Switch to...";

	/** Allow control content id */
	public String allowControlButton = "Allow control";
	
	/** Reclaim control content id */
	public String reclaimControlButton = "Reclaim control";
	
	/** Stop Sharing Confirmation Dialog Title */
	public String closeConfirmTitle = "Stop sharing?";

	/** Stop Sharing Confirmation Dialog Text */
	public String closeConfirmText = "Are you sure you want to stop sharing?";
	
	/** Flag to indicate if the toolbar should be in left to right or right to left orientation */
	public boolean isLeftToRight = true;
	
	/** Flag to indicate if Give control option is enabled on this selector toolbar */
	public boolean isRemoteControlEnabled = false;
}
