/*
 * Registers the message event codes this plug-in reacts to and dispatches each posted event. A
 * ResetUser event only clears the plug-in's loadCommunitiesJobScheduled flag. Every other
 * registered event goes first to the view's handler and then to the plug-in's handler.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

/**
 * This class is notified by the core product that a new message event has
 * occurred.
 */
public class BroadcastSuiteMessageEventAdapter extends MessageEventGuiAdapter {

	@Override
	protected void registerEvents() {
		registerEventListener( new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode()+"/*"));
		registerEventListener( BCSConstants.BCSBroadcastRequest );
		registerEventListener( BroadcastSuiteUIView.BroadcastFilterMEC );
		registerEventListener( BroadcastSuiteUIView.AddRecentBroadcastEntry );
		registerEventListener( MessageEventConstants.PubSubConnectionConnected);
		registerEventListener( MessageEventConstants.PubSubConnectionConnecting);
		registerEventListener( MessageEventConstants.PubSubConnectionFailed);
		registerEventListener( MessageEventConstants.PubSubSubscribeSuccess);
		registerEventListener( MessageEventConstants.PubSubMessageSendResult );
		registerEventListener( StandardMessageEventConstants.PlugInInitializedAll );
		registerEventListener( MessageEventConstants.InitializeGuiCommand );
		registerEventListener( MessageEventConstants.DoNotDisturbMode );
		registerEventListener( MessageEventConstants.SystemVersionInfo );
		registerEventListener( BroadcastSuiteUIView.showFlash );
		registerEventListener( MessageEventConstants.ImConnectionStatusLocationChange );
		registerEventListener( BCSConstants.ShowFilterWizard );
		registerEventListener( MessageEventConstants.WizardPageRequest );
		registerEventListener( MessageEventConstants.WizardClosed );
		registerEventListener( MessageEventConstants.WizardOpened );
		registerEventListener( BCSConstants.BCSCommunitySubscribeRequest );
		registerEventListener( BroadcastSuiteUIView.ShowModifyActiveCommunities );
		registerEventListener( MessageEventConstants.ResetUser );
	}

	/**
	 * Notification that a new message event has been posted from the core product.
	 */
	public void guiHandleMessageEvent( MessageEvent event ) {
		// ResetUser is handled here alone and is never forwarded to the view or the plug-in.
		if(event.matches( MessageEventConstants.ResetUser ))
		{
			// Sets the plug-in's public loadCommunitiesJobScheduled field back to false; nothing
			// else happens for this event.
			BroadcastSuitePlugIn.getDefault().loadCommunitiesJobScheduled = false;
		}
		else
		{
			// The view handles the event before the plug-in, so any state the view changes is
			// already in place when the plug-in's handler runs.
			BroadcastSuitePlugIn.getDefault().getView().guiHandleMessageEvent( event );
			BroadcastSuitePlugIn.getDefault().guiHandleMessageEvent( event );
		}
	}
}
