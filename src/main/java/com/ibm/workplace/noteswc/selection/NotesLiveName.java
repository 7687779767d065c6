/*
 * Wraps either a live-name record from the realtime service or just a Notes display name. Each
 * accessor forwards to the wrapped record and returns null or 0 when there is none. getDisplayName
 * prefers the stored display name, trimmed to its common-name part. The static resolve converts
 * abbreviated names such as "user/Unit/Org" to a distinguished form and asks the live-name service
 * for a resolved entry. If none exists yet, it issues one resolve request per name, remembers
 * requested names in a bounded list, and returns a wrapper holding only the display name.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;

import org.eclipse.swt.graphics.Image;

public class NotesLiveName implements LiveName {

	private static final String IBM_ATTRIBUTE_CN = "CN";
	private static final String IBM_ATTRIBUTE_ORGANIZATIONAL_UNIT_NAME = "OU";
	private static final String IBM_ATTRIBUTE_ORGANIZATION_NAME = "O";

	/**
	 * Each constructor sets exactly one of these fields; setDisplayName can later add a display
	 * name to a wrapped record, as resolve does.
	 */
	LiveName _liveName;
	String _displayName;

	public NotesLiveName(LiveName livename) {
		_liveName = livename;
		_displayName = null;
	}

	public NotesLiveName(String displayName) {
		_displayName = displayName;
		_liveName = null;
	}

	public String getName() {
		if (_liveName != null) {
			return _liveName.getName();
		}

		return _displayName;
	}

	public void setDisplayName(String inString) {
		_displayName = inString;
	}

	public String getDisplayName() {
		if (_displayName != null) {
			String displayName = new String(_displayName);

			/** keep only the part before the first '/' **/
			int index = displayName.indexOf('/');
			// Example: "CN=user/OU=Unit/O=Org" becomes "CN=user" and then "user"; index > 0 keeps
			// a name that starts with '/' whole.
			if (index > 0) {
				displayName = displayName.substring(0, index);
			}

			/** remove CN= where applicable **/
			if (displayName.toLowerCase().startsWith("cn=")) //$NON-NLS-1$
				displayName = displayName.substring(3);

			// If trimming leaves nothing, for example "CN=/Unit" becomes "", the untrimmed stored
			// name is returned instead.
			if (displayName.length() == 0)
				return _displayName;

			return displayName;
		} else if (_liveName != null) {
			return _liveName.getDisplayName();
		}

		return null;
	}

	public String getCommunityId() {
		if (_liveName != null) {
			return _liveName.getCommunityId();
		}

		return null;
	}

	public String getContactId() {
		if (_liveName != null) {
			return _liveName.getContactId();
		}

		return null;
	}

	public String getId() {
		if (_liveName != null) {
			return _liveName.getId();
		}

		return null;
	}

	public int getStatus() {
		if (_liveName != null) {
			return _liveName.getStatus();
		}

		return 0;
	}

	public Image getStatusImage() {
		if (_liveName != null) {
			return _liveName.getStatusImage();
		}

		return null;
	}

	public String getStatusText() {
		if (_liveName != null) {
			return _liveName.getStatusText();
		}

		return null;
	}

	public String getStatusMessage() {
		if (_liveName != null) {
			return _liveName.getStatusMessage();
		}

		return null;
	}

	/**
	 * Created on the first resolve call and shared by all later callers, so its request list spans
	 * every lookup.
	 */
	private static NotesLiveNameResolver nameResolver = null;

	public static LiveName resolve(String lookupName) {
		if (nameResolver == null) {
			nameResolver = new NotesLiveNameResolver();
		}
		return nameResolver.resolve(lookupName);
	}

	static class NotesLiveNameResolver {

		private ArrayList resolveRequests = new ArrayList();

		private final static int DEFAULT_PAGE_COUNT = 50;

		private LiveNameService getLiveNameService() {

			LiveNameService service = null;

			if (ServiceHub.isInitialized()) {
				try {
					service = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
				} catch (ServiceException e) {
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
						NotesWcLogger.get().finest("Did not get LiveNameService : " + e.getMessage());
					}
				}
			}

			return service;
		}

		private LiveNameResolver getResolver() {
			LiveNameResolver resolver = null;
			LiveNameService service = getLiveNameService();

			if (service != null) {
				resolver = service.getLiveNameResolver();
			}

			return resolver;

		}

		public LiveName resolve(String lookupName) {

			if (lookupName == null) {
				return null;
			}

			String canonicalName = "";
			boolean useCanonical = false;

			// The check is case-sensitive: only names starting with uppercase "CN" are passed as
			// given, and everything else, including "cn=...", goes through conversion.
			if (!lookupName.startsWith(IBM_ATTRIBUTE_CN)) {
				canonicalName = convertAbbrevNameToDN(lookupName);
				useCanonical = true;
			}

			LiveName liveName = null;
			LiveNameService service = getLiveNameService();
			if (service != null) {
				if (useCanonical) {
					liveName = service.getResolvedLiveName(canonicalName);
				} else {
					liveName = service.getResolvedLiveName(lookupName);
				}
				if (liveName != null) {
					// The resolved record is wrapped so that the original lookup name serves as
					// its display name.
					liveName = new NotesLiveName(liveName);
					((NotesLiveName) liveName).setDisplayName(lookupName);
				}
			}

			if (liveName == null) {
				// Each name is requested at most once while it stays listed. The list is cleared
				// once it exceeds 50 entries, so it holds at most 51. A name is recorded only when
				// a resolver exists, so without one the request is retried on the next call.
				if (!resolveRequests.contains(lookupName)) {
					/* Clear cache of name lookups if it has too many entries */
					if (resolveRequests.size() > DEFAULT_PAGE_COUNT) {
						resolveRequests.clear();
					}

					LiveNameResolver resolver = getResolver();
					if (resolver != null) {
						resolver.resolve(lookupName);
						resolveRequests.add(lookupName);
					}
				}

				// This fallback carries only the lookup name; every other accessor returns null or
				// 0.
				liveName = new NotesLiveName(lookupName);
			}

			return liveName;
		}
	}

	/**
	 * Example: "user/Unit/Org" gives tokens user, Unit and Org and becomes
	 * "CN=user/OU=Unit/O=Org"; a single token such as "user" is returned unchanged. Slashes and
	 * commas both act as input separators, and the output uses '/'. An empty or separator-only
	 * name makes nextToken throw NoSuchElementException.
	 */
	private static String convertAbbrevNameToDN(String notesAbbName) {
		String dirAbbName;
		if (notesAbbName != null) {
			dirAbbName = notesAbbName.replace('/', ',');
			StringTokenizer st = new StringTokenizer(dirAbbName, ",");
			StringBuffer dnBuffer = new StringBuffer(2);
			// The first token in the DN name is the common name token
			String stFirst = st.nextToken();
			if (st.hasMoreTokens()) {
				dnBuffer.append(IBM_ATTRIBUTE_CN).append("=").append(stFirst);
			} else {
				dnBuffer.append(stFirst);
			}
			// The remaining tokens are the OU and O tokens
			while (st.hasMoreTokens()) {
				// More than one remaining token means this one is a middle part and becomes an OU;
				// the last one becomes the O.
				if (st.countTokens() > 1) {
					dnBuffer.append("/")
							.append(IBM_ATTRIBUTE_ORGANIZATIONAL_UNIT_NAME)
							.append("=")
							.append(st.nextToken());
				} else {
					dnBuffer.append("/")
							.append(IBM_ATTRIBUTE_ORGANIZATION_NAME)
							.append("=")
							.append(st.nextToken());
				}
			}
			return dnBuffer.toString();
		}
		return null;
	}
}
