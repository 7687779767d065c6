package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;

/**
 * Contact-list tool bar delegate that hands the selected persons to the shared video person
 * action, which places a video call.
 */
public class VideoViewActionDelegate extends BaseTelephonyBuddyListDelegate {

	/**
	 * Static: the last delegate initialised for tool bar 1 replaces any earlier one; null until
	 * then.
	 */
	private static VideoViewActionDelegate toolBarInstance;

	public void run() {
		PersonAction videoAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.VideoPersonAction"); //$NON-NLS-1$
		// The person action is shared, so these persons replace those set by the last enablement
		// check.
		videoAction.setPersons(getPersons());
		videoAction.run();
	}

	public String getToolTipText() {
		return SwtUtils.removeMnemonic(Messages.video);
	}

	/** The delegate made for tool bar 1 is the one the status refreshes reach. */
	public void init(int toolbarId) {
		super.init(toolbarId);
		if (1 == toolbarId) {
			toolBarInstance = this;
		}
	}

	public static VideoViewActionDelegate getToolBarInstance() {
		return toolBarInstance;
	}

	/** Enabled when the user may make voice chat calls and the video person action accepts the persons. */
	protected boolean isEnabledForToolBar(List<Person> persons) {
		if (!CommunityAdapter.isAllowVoiceChat()) {
			return false;
		}
		PersonAction videoAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.VideoPersonAction"); //$NON-NLS-1$
		if (videoAction == null) {
			return false;
		}
		// Persons are set here only to ask isEnabled; run sets them again before running.
		videoAction.setPersons(persons.toArray(new Person[persons.size()]));
		return videoAction.isEnabled();
	}
}
