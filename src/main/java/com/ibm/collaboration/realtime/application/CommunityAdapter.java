/*
 * Reacts to community login and status events by updating the tray icon, and on login it registers
 * the product-version and rich-text capabilities and subscribes to policy-change and user-reset
 * message events. Every tray update goes through asyncUpdateTrayIcon, which posts it to the
 * display thread and does nothing when no RTCMenuManager instance exists. The nested handler keeps
 * the enableOrgTree preference matching the im.enableOrganizationTreeView policy, but only for the
 * community that isOrgTreeCommnuity accepts. A user reset turns that preference off again.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;

/**
 * Listens for community events and updates the tray icon, capabilities and preferences accordingly.
 */
public class CommunityAdapter implements CommunityListener {

	/**
	 * The logger is named after the package, and its FINER and WARNING messages are built only
	 * when that level is loggable.
	 */
	private static final Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());
	
	/**
	 * Type 1 runs the full login setup, type 2 only recomputes the icon from the remaining logins,
	 * and type 4 sets icon value 9. Other types are ignored. Each type-1 event creates and
	 * registers a new MsgEventHandler.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		switch (event.getType()) {
		case 1:
			updateMultiCommunityStatus();
			registerProductVersion();
			registerNwayRichText();
			registerMsgEventListener();
			break;
		case 2:
			// update the tray icon from the remaining logins
			updateMultiCommunityStatus();
			break;
		case 4:
			asyncUpdateTrayIcon(9);
			break;
		default:
			break;
		}
	}
	
	
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {	
		switch (event.getType()) {
		default:
			break;
		}		
	}

	
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}
	
	
	/**
	 * The RTC status is converted by PeopleUtil into the value the tray manager expects before it
	 * is posted.
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		asyncUpdateTrayIcon(PeopleUtil.convertFromRtcStatus(event.getStatus()));
	}

	/**
	 * Asynchronously update the Tray Icon.
	 * @param status
	 */
	private void asyncUpdateTrayIcon(final int status) {
		// SWT widgets may only be touched on the display thread, so the update is queued there
		// rather than run on the caller's thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				RTCMenuManager trayMgr = RTCMenuManager.getInstance();
				if (trayMgr != null) {
					trayMgr.updateTrayIcon(status);
				}	
			}					
		});
	}
	
	/**
	 * Update the RTCMenuManager's tray icon based on the logged-in status.
	 */
	private void updateMultiCommunityStatus() {
		// Overall status 0 maps to icon value 0, and statuses 1 and 2 both map to -1. Any other
		// value leaves the icon unchanged.
		switch (CommunityUtil.getMultiCommunityStatus()) {
			case 0:
				asyncUpdateTrayIcon(0);
				break;
			case 1:
				asyncUpdateTrayIcon(-1);
				break;
			case 2:
				asyncUpdateTrayIcon(-1);
				break;
			default:
				break;
		}
	}
	

	/**
	 * Register the enableNwayRichText Capability
	 */
	private void registerNwayRichText(){
		String nwayRichTextValue = RTCMainPlugin.getDefault().getPluginPreferences().getString("enableNwayRichText");
		CapabilityUtil.registerCapability("nwayrichText",nwayRichTextValue, "com.ibm.collaboration.realtime.core");	
	}
	
	/**
	 * Register The Product Version Capability
	 */
	private void registerProductVersion(){
		String prodVersionVal = ProductVersion.getRelease();
		// A null, blank or "unknown" release yields "unknown" without reading the build tag. A
		// release R with a usable tag T gives "R,T", and a missing tag leaves R alone.
		if((prodVersionVal == null) || (prodVersionVal.trim().length()<=0) || (prodVersionVal.equals("unknown"))) {
			prodVersionVal = "unknown";
		}
		else{
			String coreBuildTag = ProductVersion.getCoreBuildTag();
			if((coreBuildTag != null) && (coreBuildTag.trim().length()>0) && (!coreBuildTag.equals("unknown"))) { 
				prodVersionVal = prodVersionVal + "," + coreBuildTag;
			}	
		}
				
		CapabilityUtil.registerCapability("com.ibm.st.cap.prodVersion",prodVersionVal,"com.ibm.collaboration.realtime.core");			
	}
	
	/**
	 * Listen for policy changes and user resets.
	 */
	private void registerMsgEventListener() {
		// Both events share one handler instance, which tells them apart in handleMessageEvent.
		MsgEventHandler handler = new MsgEventHandler();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, handler);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, handler);
	}
	
	private class MsgEventHandler extends MessageEventAdapter {
		public boolean handleMessageEvent(MessageEvent event) {
			boolean handled = false;
			if (event.matches(MessageEventConstants.PolicyChanged)) {
				String policyKey = (String)event.getProperty("policyKey");
				if (policyKey.equals("im.enableOrganizationTreeView")) {
					Boolean enableOrgTree = (Boolean)event.getProperty("policyValue");
					String communityUID = (String)event.getProperty("connectionUID");
					// Only the community chosen by isOrgTreeCommnuity may change the preference;
					// for any other community the event is left unhandled.
					boolean isOrgTreeCommunity = isOrgTreeCommnuity(communityUID);
					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, LogMessages.policyChangedCommunityInfo,
								new String[] { "im.enableOrganizationTreeView", enableOrgTree.toString(),
									communityUID, String.valueOf(isOrgTreeCommunity)});
					}
					if (isOrgTreeCommunity) {
						IEclipsePreferences prefs = WorkbenchAdapter.getInstance().getEclipsePreferences("com.ibm.collaboration.realtime", false);
						// Reads the current value, which is false when it was never set.
						boolean currentSetting = prefs.getBoolean("enableOrgTree", false);
						if (logger.isLoggable(Level.FINER)) {
							logger.log(Level.FINER, LogMessages.policyChangedPrefChanged,
									new String[] { "im.enableOrganizationTreeView", "enableOrgTree", Boolean.toString(currentSetting), enableOrgTree.toString()});
						}
						// The Boolean is unboxed for the comparison. The preference is written and
						// flushed only when the value differs. A flush failure is logged as a
						// warning and not rethrown, so the event still counts as handled.
						if (enableOrgTree != currentSetting) {
							prefs.put("enableOrgTree", String.valueOf(enableOrgTree));
							try {
								prefs.flush();
							} catch (Exception e) {
								if (logger.isLoggable(Level.WARNING)) {
									logger.warning(e.getLocalizedMessage());
								}
							}
						}
						handled = true;
					}
				}
			}
			else if (event.matches(MessageEventConstants.ResetUser)) {
				handleResetUser();
				handled = true;
			}
			// Returns false for other policy keys and for policies on non-org-tree communities, so
			// other listeners can still process them.
			return handled;
		}
	}
	
	/**
	 * Turns the org tree preference off again when the user is reset.
	 */
	private void handleResetUser() {
		IEclipsePreferences eclipsePreferences = WorkbenchAdapter.getInstance().getEclipsePreferences("com.ibm.collaboration.realtime", false);
		boolean orgTreeEnabled = eclipsePreferences.getBoolean("enableOrgTree", false);
		// Only an enabled preference is rewritten, so a reset with the tree already off does not
		// flush.
		if (orgTreeEnabled) {
			eclipsePreferences.put("enableOrgTree", Boolean.toString(false));
			try {
				eclipsePreferences.flush();
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning(e.getLocalizedMessage());
				}
			}
		}
	}
	
	/**
	 * Decides whether a community uses the OrgTree. If a default org tree host is configured it is
	 * compared with the host of this community; otherwise the community counts if it is the default community.
	 */
	private boolean isOrgTreeCommnuity(String communityUID) {
		// Looks up defaultOrgTreeHost with a null default. When the host is set, a community
		// qualifies only if its host equals it exactly; when it is unset, only the default
		// community qualifies.
		String orgTreeHost = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime", "defaultOrgTreeHost", null, null);
		boolean result;
		if (orgTreeHost != null) {
			result = orgTreeHost.equals(CommunityUtil.getCommunityHost(communityUID));
		} else {
			result = CommunityUtil.isDefaultCommunity(communityUID);
		}
		
		return result;
	}

}
