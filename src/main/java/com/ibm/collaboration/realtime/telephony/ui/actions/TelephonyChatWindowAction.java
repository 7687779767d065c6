package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyConstants;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Telephony tool bar action for the chat window
 * 
 * 
 */
public class TelephonyChatWindowAction extends ChatWindowAction {
	static final Logger logger = Logger.getLogger(TelephonyChatWindowAction.class.getName());
	private TelephonyMenuCreator menuCreator = new TelephonyMenuCreator();

	/**
	 * Registers the telephony menu creator
	 */
	public TelephonyChatWindowAction() {
		setMenuCreator(menuCreator);
	}

	/**
	 * Returns ImageDescriptor object for telephony icon
	 * 
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getImageDescriptor() {
		return ImageUtils.getImageDescriptor("images/oneUI/ST_call.png");
	}

	/**
	 * Returns the ImageDescriptor object for disabled telephony icon
	 * 
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getDisabledImageDescriptor() {
		return ImageUtils.getImageDescriptor("images/oneUI/ST9_call_d.png");

	}

	/** Check if the No A/V policy is set for the user. 
	 *  If true then don't allow audio-video capabilities to the user.
	 * @return true if the user has no audio-video capabilities.
	 */
	private boolean isNoAVPolicyUser() {
		String communityID = CommunityAdapter.getTelephonyServiceCommunityId();
		String policyKey = MediaPolicyConstants.getAVCapAvailablePolicyKey(communityID);
		Policy noAVPolicy = MediaPolicyResolver.getInstance().getMediaPolicy(communityID, policyKey);
		if (noAVPolicy != null) {
			// The attribute is parsed as an int; a value that is not numeric throws
			// NumberFormatException out of isVisible.
			int noAVUser = Integer.parseInt(noAVPolicy.getAttrValue().toString());
			// A 0 value indicates that current user has No Audio/Video capability while
			// the value 1 indicates the user to have atleast a.v cap.
			if (noAVUser == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false on Linux unless SUT is enabled, if the telephony UI is hidden,
	 * or if the user has no A/V capability and the STI service is not installed
	 */
	public boolean isVisible() {
		// Check to handle on Linux.
		if (TelephonyCoreUtil.isLinux() && !PlatformUtil.isSutEnabled()) {
			// Linux shows the action only when SUT is enabled, whatever the policy says.
			return false;
		}

		boolean isSTIInstalled = false;
		Object sipProviders = ServiceProviderUtil.getServiceProvider(
				"com.ibm.collaboration.realtime.telephony.sti.service", null);

		if (sipProviders != null) {
			// Any registered STI service provider counts as installed; it lets a no A/V policy
			// user still see the action.
			isSTIInstalled = true;
		}

		if (TelephonyUIPlugin.isHideTelephonyUI() || (isNoAVPolicyUser() && !isSTIInstalled)) {
			return false;

		} else if (!CommunityAdapter.isAllowTelephony() && !CommunityAdapter.isAllowVoiceChat()) {
			return false;
		}
		return true;
	}

	/**
	 * get text for tool tip
	 * 
	 * @return call options
	 */
	public String getToolTipText() {
		return Messages.call_opts;
	}

	/**
	 * Determine what to run.
	 */
	public void doEnablement() {
		// The isEnabled result is replaced below whenever a handler exists, so it only applies
		// when there is none.
		boolean enabled = isEnabled();
		if (getChatWindowHandler() != null) {
			// Throws if the handler has no first partner.
			Person pp = getChatWindowHandler().getFirstPartner().getPerson();
			boolean pcapable = isCapable(pp);
			if (getChatWindowHandlerInternal().isMultiChat()) {
				if (getShowsFor() == ENABLES_SINGLE) {
					// this is a group chat, but we want 1-1 only
					enabled = false;
				} else {
					enabled = true;
				}
			} else {
				if (getShowsFor() == ENABLES_MULTI) {
					// this is 1-1, but we want group only
					enabled = false;
				} else {
					enabled = true;
				}
			}
		}
		setEnabled(enabled);
	}
	
	public boolean isCapable(Person p) {
		if (p == null)
			return false;
		boolean ok = false;
		String capab = getRequiredCapabilities();
		if (capab == null)
			return false;

		// Required capabilities are a pipe-separated list, e.g. "a|b", and a person qualifies when
		// any one of them is supported.
		String[] capabs = capab.split("\\|");
		if (capabs == null || capabs.length <= 0) {
			return false;
		}

		for (int i = 0; i < capabs.length; i++) {
			// Assumes every Person passed here is also a PersonInternal; otherwise the cast
			// throws.
			if (((PersonInternal) p).isCapabilitySupported(capabs[i])) {
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Check if action is enabled or disabled. Determines whether community is
	 * logged in.
	 * 
	 * @return true if at least one participant is callable, community is logged
	 *         in and call is not in progress
	 */
	public boolean isEnabled() {
		if (getChatWindowHandlerInternal() == null) {
			return false;
		}
		
		if (!CommunityUtil.isCommunityLoggedIn(getChatWindowHandlerInternal().getCommunityId())) {
			return false;
		}

		if (!CommunityAdapter.isImServiceAvailable()) {
			return false;
		}

		if (!ActionUtils.atLeastOneIsCallable(getChatWindowHandlerInternal().getParticipants())) {
			return false;
		}

		String placeID = getChatWindowHandlerInternal().getPlaceID();
		if (placeID != null) {
			// One call per place: an existing call for this place disables starting another.
			if (CallHandler.getCall(placeID) != null) {
				return false;
			}
		}

		// Without SUT Lite, telephony or SUT, only voice chat remains, and then at least one
		// participant must be online and voice capable.
		if (!TelephonyCoreUtil.isSutLiteEnabled()
				&& !CommunityAdapter.isAllowTelephony()
				&& !CommunityAdapter.isSUTEnabled()) {
			if (CommunityAdapter.isAllowVoiceChat()) {
				if (TelephonyUtil.checkOnlinePersonVoiceCapability(getChatWindowHandlerInternal()
						.getParticipants())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Show the call options menu below the tool item
	 */
	public void run() {

		List<Person> personList = new ArrayList<Person>();
		Person[] personArray = null;
		ImChatWindowPartner[] rpartners = getChatWindowHandlerInternal().getRemotePartners();

		if (rpartners != null) {

			// A partner count of exactly two is treated as a 1-1 chat, since the list holds both
			// the remote and the local person.
			if (rpartners.length != 2) {
				// group chat
				for (int i = 0; i < rpartners.length; i++) {
					// Join state 0 partners are removed from the window rather than offered in the
					// menu.
					if (rpartners[i].getJoinState() == 0) {
						getChatWindowHandlerInternal().removePartner(rpartners[i]);
					} else {
						personList.add(rpartners[i].getPerson());
					}
				}
			} else {
				// 1 to 1 converstion
				// add both remote and local person to participant
				personList.add(rpartners[0].getPerson());
				personList.add(rpartners[1].getPerson());

			}
		}
		// if in 1 to 1 chatwindow and remote left, person list at this point will be 0
		if (personList.size() == 0) {
			//just add ourself
			Person lp = PeopleUtil.getLocalPerson(getChatWindowHandlerInternal().getCommunityId());
			// Falls back to the local person alone so the menu always gets a non-empty array.
			personArray = new Person[]{lp};			
		} else {
			personArray = personList.toArray(new Person[personList.size()]);
		}
		Menu menu;
		Rectangle tibounds = getToolItemBounds();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Group chats get an extra "call all" entry in the menu.
		if (getChatWindowHandlerInternal().isMultiChat()) {
			menu = menuCreator.getMenu(shell, true, personArray, Messages.call_all);
		} else {
			menu = menuCreator.getMenu(shell, true, personArray);
		}
		// The menu opens just below the tool item: for bounds x=10, y=20, height=24 it appears at
		// (10, 44).
		if (tibounds != null && menu != null) {
			int x = tibounds.x;
			int y = tibounds.y + tibounds.height;
			menu.setLocation(x, y);
			menu.setVisible(true);
		}

	}

}
