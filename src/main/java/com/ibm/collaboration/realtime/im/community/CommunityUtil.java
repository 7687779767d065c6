package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.im.community.accountstore.internal.CommunityAdapter;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Access to the user's communities through the community service of the service hub.
 */
public class CommunityUtil {

	private static final Logger logger = Logger.getLogger(CommunityUtil.class.getName());

	/** status of a community that is not logged in */
	private static final String OFFLINE = "offline"; //$NON-NLS-1$

	/** number of status messages kept per status */
	private static final int MAX_STATUS_MESSAGES = 10;

	/** the status messages the user set, newest first, per status */
	private static final Map<String, LinkedList<String>> statusMessages = new LinkedHashMap<String, LinkedList<String>>();

	private CommunityUtil() {
	}

	/**
	 * @return the community service, or null when the service hub has none
	 */
	public static CommunityServiceInternal getCommunityMgr() {
		// A missing service is logged at FINE and gives null, so every helper below treats a null
		// manager as having no communities.
		try {
			return (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		} catch (ServiceException e) {
			logger.log(Level.FINE, e.getMessage(), e);
			return null;
		}
	}

	public static List<CommunityInternal> getAllCommunities() {
		CommunityServiceInternal mgr = getCommunityMgr();
		// Without the service a fresh empty list; otherwise the service's own list.
		return mgr == null ? new ArrayList<CommunityInternal>() : mgr.getAllCommunities();
	}

	/**
	 * @return the id of the user signed in to the community, or null without a community
	 */
	public static String getLocalUserId(CommunityInternal community) {
		return community == null ? null : community.getUserId();
	}

	public static CommunityInternal getCommunity(String communityId) {
		CommunityServiceInternal mgr = getCommunityMgr();
		// A null id gives null without asking the service.
		return mgr == null || communityId == null ? null : mgr.getCommunityInternal(communityId);
	}

	public static CommunityInternal getDefaultCommunity() {
		CommunityServiceInternal mgr = getCommunityMgr();
		return mgr == null ? null : mgr.getDefaultCommunityInternal();
	}

	public static String getDefaultCommunityId() {
		CommunityInternal community = getDefaultCommunity();
		return community == null ? null : community.getId();
	}

	public static boolean isDefaultCommunity(String communityId) {
		return communityId != null && communityId.equals(getDefaultCommunityId());
	}

	/**
	 * @return the user name in the default community, or null
	 */
	public static String getDefaultUsername() {
		CommunityInternal community = getDefaultCommunity();
		return community == null ? null : community.getUsername();
	}

	/**
	 * @return the host of the community, or null when there is no such community
	 */
	public static String getCommunityHost(String communityId) {
		CommunityInternal community = getCommunity(communityId);
		return community == null ? null : community.getHost();
	}

	public static String[] getCommunityIdsByHost(String host) {
		List<String> ids = new ArrayList<String>();
		for (CommunityInternal community : getAllCommunities()) {
			// A community with a null host is skipped; a null host argument matches nothing.
			if (community.getHost() != null && community.getHost().equalsIgnoreCase(host)) {
				ids.add(community.getId());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * @return the protocol's own session of the community (a toolkit session), or null when not logged in
	 */
	public static Object getProtocolSession(String communityId) {
		CommunityInternal community = getCommunity(communityId);
		// Null while not logged in, since the session is null then.
		return community == null || community.getRtcSession() == null ? null
				: community.getRtcSession().getProtocolSession();
	}

	public static boolean isCommunityLoggedIn(String communityId) {
		CommunityInternal community = getCommunity(communityId);
		return community != null && community.isLoggedIn();
	}

	public static boolean isAnyCommunityLoggedIn() {
		for (CommunityInternal community : getAllCommunities()) {
			if (community.isLoggedIn()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return 0 when no community is logged in, 1 when all are, 2 when some are
	 */
	public static int getMultiCommunityStatus() {
		// Example: 3 communities with 1 logged in gives 2; 3 of 3 gives 1; no communities at all
		// gives 0.
		int all = 0, loggedIn = 0;
		for (CommunityInternal community : getAllCommunities()) {
			all++;
			if (community.isLoggedIn()) {
				loggedIn++;
			}
		}
		return loggedIn == 0 ? 0 : loggedIn == all ? 1 : 2;
	}

	/**
	 * @return the user's status in each community (only those logged in when asked)
	 */
	public static String[] getAllCommunityStatuses(boolean loggedInOnly) {
		List<String> statuses = new ArrayList<String>();
		for (CommunityInternal community : getAllCommunities()) {
			if (community.isLoggedIn()) {
				statuses.add(community.getStatus());
			} else if (!loggedInOnly) {
				statuses.add(OFFLINE);
			}
		}
		return statuses.toArray(new String[statuses.size()]);
	}

	/**
	 * Set the user's status in every logged-in community.
	 */
	public static void setGlobalStatus(String status) {
		for (CommunityInternal community : getAllCommunities()) {
			if (community.isLoggedIn()) {
				community.setStatus(status);
			}
		}
	}

	/**
	 * Set the user's status and status message in every logged-in community; the message is kept
	 * among the recent messages of that status.
	 */
	public static void setGlobalStatus(String status, String statusMessage) {
		// The map is not thread-safe; every access locks on it.
		synchronized (statusMessages) {
			LinkedList<String> messages = statusMessages.get(status);
			if (messages == null) {
				messages = new LinkedList<String>();
				statusMessages.put(status, messages);
			}
			// Removing first moves a repeated message to the front instead of keeping two copies.
			messages.remove(statusMessage);
			messages.addFirst(statusMessage);
			// One message is added per call, so dropping one keeps the cap: the 11th distinct
			// message drops the oldest, leaving 10.
			if (messages.size() > MAX_STATUS_MESSAGES) {
				messages.removeLast();
			}
		}
		// The message is recorded even when no community is logged in; this loop runs outside the
		// lock.
		for (CommunityInternal community : getAllCommunities()) {
			if (community.isLoggedIn()) {
				community.setStatus(status, statusMessage);
			}
		}
	}

	/**
	 * @return the recent status messages set for that status, newest first
	 */
	public static String[] getCollectiveStatusMessages(String status) {
		synchronized (statusMessages) {
			List<String> messages = statusMessages.get(status);
			// A copy, so the caller cannot change the kept list.
			return messages == null ? new String[0] : messages.toArray(new String[messages.size()]);
		}
	}

	/**
	 * @return the user's current status message in the community, or null when not logged in
	 */
	public static String getCurrentStatusMessage(CommunityInternal community) {
		return community == null || community.getRtcSession() == null ? null
				: community.getRtcSession().getSelf().getStatusDescription();
	}

	public static void registerCommunityListener(CommunityListener listener) {
		CommunityServiceInternal mgr = getCommunityMgr();
		if (mgr != null) {
			mgr.addCommunityListener(listener);
		}
	}

	/**
	 * @return true when the community's connection is set to TLS
	 */
	public static boolean isUsingTlsConnection(CommunityInternal community) {
		// Any missing session, sign-in info or connection info gives false.
		return community != null && community.getRtcSession() != null
				&& community.getRtcSession().getSigninInfo().getConnectionInfo() != null
				&& community.getRtcSession().getSigninInfo().getConnectionInfo().getConnectionType() == ConnectionInfo.TLS;
	}

	public static char[] toCharArray(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Masking keeps bytes unsigned: byte -1 becomes char 255, not 65535.
			chars[i] = (char) (bytes[i] & 0xff);
		}
		return chars;
	}

	public static byte[] toByteArray(char[] chars) {
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Keeps only the low 8 bits: char 255 gives byte -1, reversing toCharArray; chars
			// above 255 lose their high bits.
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}

	/**
	 * Overwrite a secret held in memory.
	 */
	public static void zeroMemory(char[] chars) {
		if (chars != null) {
			// Null is ignored, so callers may pass a secret that was never set.
			Arrays.fill(chars, '\0');
		}
	}

	public static void zeroMemory(byte[] bytes) {
		if (bytes != null) {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/**
	 * True when the community is on the cloud service (preference {@code <host>.smartcloud} of the
	 * community API).
	 */
	public static boolean isSmartCloud(CommunityConfig config) {
		// Example: host alpha reads preference alpha.smartcloud; false when it is unset or the
		// platform is not running.
		return CommunityApiPlugin.getDefault().getPrefAsBoolean(config.getHost() + ".smartcloud"); //$NON-NLS-1$
	}

	/** True for a cloud community whose sign-in the platform's managed (cloud) account holds. */
	public static boolean isScnManagedCommunity(CommunityConfig config) {
		// The account lookup runs only for cloud communities, since && stops at false.
		return isSmartCloud(config) && CommunityAdapter.getCloudAccount(config) != null;
	}
}
