package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Access to the persons of the communities through the people service of the service hub, and the
 * rules on their status. Status values: 0 offline, 1 active, 2 away, 3 do not disturb, 4 idle,
 * 5 in a meeting.
 */
public class PeopleUtil {

	private static final Logger logger = Logger.getLogger(PeopleUtil.class.getName());

	/**
	 * These values index RTC_STATUS and are the values of Person status; reordering them changes
	 * both conversions.
	 */
	public static final int STATUS_OFFLINE = 0, STATUS_ACTIVE = 1, STATUS_AWAY = 2, STATUS_DND = 3, STATUS_IDLE = 4,
			STATUS_IN_MEETING = 5;

	/** the community statuses of the status values, in value order */
	private static final String[] RTC_STATUS = { "offline", "active", "away", "busy", "idle", "inMeeting" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * The trailing space is part of the prefix: "mobile away" reads as away.
	 */
	private static final String MOBILE = "mobile "; //$NON-NLS-1$

	private PeopleUtil() {
	}

	/**
	 * @return the people service, or null when the service hub has none
	 */
	public static PeopleServiceInternal getPeopleService() {
		try {
			return (PeopleServiceInternal) ServiceHub.getService(PeopleService.SERVICE_TYPE);
		} catch (ServiceException e) {
			logger.log(Level.FINE, e.getMessage(), e);
			// A missing service is only logged at FINE; every caller must handle null.
			return null;
		}
	}

	/**
	 * @return the person, made and watched when not known yet; null without a people service or community
	 */
	public static PersonInternal getPerson(String contactId, String communityId) {
		PeopleServiceInternal service = getPeopleService();
		// A null contact id gives null without asking the service.
		return service == null || contactId == null ? null : service.getPerson(contactId, communityId);
	}

	/**
	 * @param orDefaultCommunity when true and no community is given, the default community is used
	 */
	public static PersonInternal getPerson(String contactId, String communityId, boolean orDefaultCommunity) {
		if (communityId == null && orDefaultCommunity) {
			// Only when no community is given; an unknown community id is passed on as it is.
			communityId = CommunityUtil.getDefaultCommunityId();
		}
		return getPerson(contactId, communityId);
	}

	/**
	 * @param loadData when true the person's directory data is looked up too
	 */
	public static PersonInternal getPerson(String contactId, String communityId, boolean orDefaultCommunity,
			boolean loadData) {
		PersonInternal person = getPerson(contactId, communityId, orDefaultCommunity);
		if (person != null && loadData && person.getDirectoryInfo() == null) {
			// person is only non-null when a service was found just before. Directory data is
			// looked up only while none is loaded.
			getPeopleService().loadPersonData(new Person[] { person });
		}
		return person;
	}

	public static Person[] getPersons() {
		PeopleServiceInternal service = getPeopleService();
		// An empty array, not null, when there is no service.
		return service == null ? new Person[0] : service.getPersons();
	}

	/**
	 * @return the user in the default community
	 */
	public static PersonInternal getLocalPerson() {
		return getLocalPerson(CommunityUtil.getDefaultCommunity());
	}

	public static PersonInternal getLocalPerson(String communityId) {
		return getLocalPerson(CommunityUtil.getCommunity(communityId));
	}

	/**
	 * @return the user in that community, or null when there is no such community
	 */
	public static PersonInternal getLocalPerson(CommunityInternal community) {
		return community == null ? null : getPerson(community.getUserId(), community.getId());
	}

	public static boolean isMe(Person person) {
		if (person == null) {
			return false;
		}
		CommunityInternal community = CommunityUtil.getCommunity(person.getCommunityId());
		// Contact ids are compared ignoring case; a person of an unknown community is never the
		// user.
		return community != null && person.getContactId() != null
				&& person.getContactId().equalsIgnoreCase(community.getUserId());
	}

	/**
	 * @return true when one of the persons is the user
	 */
	public static boolean isIncludeYourself(Person[] persons) {
		for (Person p : persons) {
			if (isMe(p)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isOnline(Person person) {
		return person != null && person.getStatus() != STATUS_OFFLINE;
	}

	/**
	 * @return true when the person can be sent a message: online and not in do-not-disturb
	 */
	public static boolean canAcceptChat(Person person) {
		return isOnline(person) && person.getStatus() != STATUS_DND;
	}

	/**
	 * @return why the person cannot be sent a message, or null when it can
	 */
	public static String getCannotAcceptChatMsg(Person person) {
		if (!isOnline(person)) {
			// A null person counts as offline and is named with an empty string.
			return NLS.bind(Messages.cannot_chat_offline, person == null ? "" : person.getDisplayName()); //$NON-NLS-1$
		}
		if (person.getStatus() == STATUS_DND) {
			return NLS.bind(Messages.cannot_chat_dnd, person.getDisplayName());
		}
		return null;
	}

	/**
	 * @return the persons that can be sent a message, the user among them where given (a call's chat counts the user in)
	 */
	public static PersonInternal[] getChattablePersons(Person[] persons) {
		List<PersonInternal> result = new ArrayList<PersonInternal>();
		for (Person p : persons) {
			// Only PersonInternal instances can be returned; others are dropped even when they
			// could chat.
			if (p instanceof PersonInternal && canAcceptChat(p)) {
				result.add((PersonInternal) p);
			}
		}
		return result.toArray(new PersonInternal[result.size()]);
	}

	/**
	 * @return the status value of a community status; mobile statuses count as their plain status,
	 *         unknown ones as offline
	 */
	public static int convertFromRtcStatus(String rtcStatus) {
		if (rtcStatus != null) {
			String status = rtcStatus.startsWith(MOBILE) ? rtcStatus.substring(MOBILE.length()) : rtcStatus;
			// "meeting" is taken as a second name for in a meeting.
			if ("meeting".equals(status)) { //$NON-NLS-1$
				return STATUS_IN_MEETING;
			}
			// The index in RTC_STATUS is the status value, e.g. "busy" gives 3, do not disturb.
			for (int i = 0; i < RTC_STATUS.length; i++) {
				if (RTC_STATUS[i].equals(status)) {
					return i;
				}
			}
		}
		return STATUS_OFFLINE;
	}

	/**
	 * @return the community status of a status value
	 */
	public static String convertToRtcStatus(int status) {
		// Out-of-range values, e.g. -1 or 6, give "offline".
		return status >= 0 && status < RTC_STATUS.length ? RTC_STATUS[status] : RTC_STATUS[STATUS_OFFLINE];
	}

	public static String getStatusText(int status) {
		switch (status) {
		case STATUS_ACTIVE:
			return Messages.status_active;
		case STATUS_AWAY:
			return Messages.status_away;
		case STATUS_DND:
			return Messages.status_dnd;
		case STATUS_IDLE:
			return Messages.status_idle;
		case STATUS_IN_MEETING:
			return Messages.status_in_meeting;
		// Offline and any unknown value share the offline text.
		default:
			return Messages.status_offline;
		}
	}

	/**
	 * @return the contact id without its protocol prefix ("tel:", "sip:")
	 */
	public static String beautifyContactId(String contactId) {
		if (contactId == null) {
			return null;
		}
		int colon = contactId.indexOf(':');
		// Only a prefix of 1 to 4 characters before the colon is dropped: "sip:user@host" gives
		// "user@host". A leading colon, no colon or a longer scheme keeps the id whole.
		return colon > 0 && colon <= 4 ? contactId.substring(colon + 1) : contactId;
	}
}
