/*
 * Handles application-level message events on the GUI side. It keeps a static count of open chat
 * windows from open and close events and updates the tray tooltip. When the AllowUserPluginUpdates
 * policy changes for the default community in standalone mode, it hides or shows the Eclipse
 * install preference page. On the initialize command it posts two reporting records, OS details
 * and build properties, when application recording is enabled. registerEvents subscribes to these
 * five events and publishes three shared UI strings.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.messages.ApplicationReportingRecordMessage;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Event handler for application level message events
 *
 */
public class RTCEventHandler extends MessageEventGuiAdapter {
	
	/**
	 * Page id hidden or restored by handlePolicyChanged according to the policy value.
	 */
	private final static String ECLIPSE_INSTALL_PREF_PAGE="org.eclipse.update.internal.ui.preferences.MainPreferencePage";
	
	/**
	 * Event code for tray tooltip updates, registered in registerEvents and matched in
	 * guiHandleMessageEvent.
	 */
	MessageEventCode SystemTrayUpdate = new MessageEventCode("/app/systemtray/update");
					
	/**
	 * The logger for this class
	 */	
	private static final Logger logger = Logger.getLogger(RTCEventHandler.class.getPackage().getName());
	
	/**
	 * Static, so it is shared by every handler instance. It goes up on each opened event and down
	 * on each closed event with no lower bound; two opens and one close leave 1.
	 */
	private static int openChatWindowCount = 0;
	
	@Override
	protected void registerEvents() {
		// Calling the base first keeps its registrations before this handler's own are added.
		super.registerEvents();
		// Register events this handler is to respond to               
		registerEventListener(StandardMessageEventConstants.InitializeCommand);
		registerEventListener(SystemTrayUpdate);
		registerEventListener(MessageEventConstants.ImWindowOpened);
		registerEventListener(MessageEventConstants.ImWindowClosed);
		registerEventListener(MessageEventConstants.PolicyChanged);		
		// Publishes the localized exit-prompt title, prompt text and about text under these keys
		// whenever events are registered.
		UiPlugin.getDefault().setSharedString("com.ibm.collaboration.realtime.application.open_window_exit_prompt_title", Messages.ibmLotusSametimeConnect);
		UiPlugin.getDefault().setSharedString("com.ibm.collaboration.realtime.application.open_window_exit_prompt_content", Messages.openWindowExitPrompt);			
		UiPlugin.getDefault().setSharedString("com.ibm.collaboration.realtime.application.about_sametime_dots", Messages.about_sametime_dots);			
	}
	
	/**
	 * Handle a message event
	 * @param event MessageEvent to handle
	 */	
	public void guiHandleMessageEvent(MessageEvent event) {
		
		// Only the first matching branch runs; events that match none are ignored.
		if (event.matches(MessageEventConstants.ImWindowOpened)) {
			openChatWindowCount++;
		}
		else if(event.matches(MessageEventConstants.ImWindowClosed)) {
			openChatWindowCount--;
		}
		else if(event.matches(MessageEventConstants.PolicyChanged)) {
			handlePolicyChanged(event);
		}		
		else if(event.matches(StandardMessageEventConstants.InitializeCommand)) {
			if (PlatformUtil.isApplicationRecordingEnabled()) {
				postApplicationReportingRecordMessages();
			}
		}
		else if (event.matches(SystemTrayUpdate)) {
			String msg = (String)event.getProperty("toolTipText");
			// The tooltip changes only when the event carries toolTipText; a missing property
			// leaves the current text.
			if (msg != null) {
				RTCMenuManager.setToolTipText(msg);
			}
			
		}
	}
	
	/**
	 * Posts two records. The first reads like "os/name:Linux,version:SUSE". The second lists each
	 * build property as key:value, adds os.name, and is logged at INFO.
	 */
	private void postApplicationReportingRecordMessages() {
		ApplicationReportingRecordMessage arrecmsg = new ApplicationReportingRecordMessage();
		arrecmsg.setResource("Sametime");
		StringBuffer bfDescription = new StringBuffer();
		bfDescription.append("os/name:");
		bfDescription.append(System.getProperty("os.name"));
		bfDescription.append(",version:");
		// Non-Linux systems report os.version; Linux reports a distribution name guessed from
		// release files.
		if (!System.getProperty("os.name").equals("Linux"))
			bfDescription.append(System.getProperty("os.version"));
		else {
			bfDescription.append(getLinuxVersion());
		}
		String osDescription = bfDescription.toString();
		arrecmsg.setDescription(osDescription);
		arrecmsg.post();
		if (logger.isLoggable(Level.INFO)) {
			logger.log(
					Level.INFO,LogMessages.RTCEventHandler_8 + osDescription);
		}

		Properties prop = ProductVersion.getBuildProperties();
		arrecmsg = new ApplicationReportingRecordMessage();
		arrecmsg.setResource("Sametime");
		bfDescription = new StringBuffer();
		bfDescription.append("version/");
		
		// Without the eclipse.vm system property, build.type is overwritten with "IDE" in the
		// returned Properties before they are listed.
		if (System.getProperty("eclipse.vm") == null) {
			prop.setProperty("build.type", "IDE");				
		}		
		int i = 0;
		// i counts entries so commas go only between pairs; order follows the Properties
		// enumeration. Example: {build.type=IDE} on Linux gives
		// "version/build.type:IDE,os.name:Linux".
		for (Enumeration enumer = prop.propertyNames(); enumer.hasMoreElements() ; i++) {
			String key = (String)enumer.nextElement();
			String value = prop.getProperty(key);
			if (i > 0) {
			    bfDescription.append(",");
			}
			bfDescription.append(key);
			bfDescription.append(":");
			bfDescription.append(value);
		}
		bfDescription.append(",");
		bfDescription.append("os.name:");
		bfDescription.append(System.getProperty("os.name"));
		String versionDescription = bfDescription.toString();
		arrecmsg.setDescription(versionDescription);
		arrecmsg.post();
		if (logger.isLoggable(Level.INFO)) {
			logger.log(
					Level.INFO,LogMessages.RTCEventHandler_7 + versionDescription);
		}		
	}	

	private void handlePolicyChanged(MessageEvent event) {		
		String policyKey = (String)event.getProperty("policyKey");
		// Only the AllowUserPluginUpdates policy in standalone mode is acted on; all other policy
		// changes are ignored.
		if("AllowUserPluginUpdates".equals(policyKey) && PlatformUtil.isStandalone()) {
			String communityId = (String)event.getProperty("connectionUID");
			// Changes reported for any community other than the default one are ignored.
			if(!CommunityUtil.getDefaultCommunity().getId().equals(communityId)) {
				return;
			}
			
			Boolean value = (Boolean)event.getProperty("policyValue");

			// policyValue is unboxed here; false hides the install page and true restores it.
			if(!value) {
				WorkbenchAdapter.getInstance().filterPreferencePage(ECLIPSE_INSTALL_PREF_PAGE);
				return;
			}

			WorkbenchAdapter.getInstance().unfilterPreferencePage(ECLIPSE_INSTALL_PREF_PAGE);
		}
	}
	
	/**
	 * Value maintained by the open and close events above; it can go below zero if closes
	 * outnumber opens.
	 */
	public static int getOpenChatWindowCount() {
		return openChatWindowCount;
	}
	
	/**
	 * Checks the release files in a fixed order, and the first match wins. Both SuSE spellings map
	 * to "SUSE", and no match gives "Other".
	 */
	private String getLinuxVersion(){
		String linuxVersion=null;
		if((new File("/etc/openclient-release")).exists()){
			linuxVersion="IBM OpenClient";
		}
		if(linuxVersion==null)
		if((new File("/etc/c4eb-release")).exists()){
			linuxVersion="IBM c4eb";
		}
		if(linuxVersion==null)
			if((new File("/etc/SuSE-release")).exists()){
				linuxVersion="SUSE";
			}
		if(linuxVersion==null)
				if((new File("/etc/SUSE-release")).exists()){
					linuxVersion="SUSE";
				}
		if(linuxVersion==null)
				if((new File("/etc/redhat-release")).exists()){
					linuxVersion="RedHat";
				}
		
		if(linuxVersion==null){
			linuxVersion="Other";
		}
		
		return linuxVersion;
	}
}
