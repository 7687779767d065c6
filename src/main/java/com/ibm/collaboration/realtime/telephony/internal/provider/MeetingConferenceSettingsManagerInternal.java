package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The user's manual dial-in (call-in) entries for meetings: each has an id, a title and the
 * call-in text, kept in the telephony preferences (node "meetingCallIn", one child per entry).
 */
public class MeetingConferenceSettingsManagerInternal {
	private static final String NODE = "meetingCallIn"; //$NON-NLS-1$

	private Preferences root() {
		// Looked up on each call. Preferences.node creates missing nodes, so this never fails for
		// a missing node.
		return InstanceScope.INSTANCE.getNode("com.ibm.collaboration.realtime.telephony").node(NODE); //$NON-NLS-1$
	}

	public synchronized List<MeetingCallInInfo> getCallInInfos() throws TelephonyServiceException {
		List<MeetingCallInInfo> infos = new ArrayList<MeetingCallInInfo>();
		try {
			// Entries read title and text from the store only when asked, not here.
			for (String id : root().childrenNames())
				infos.add(new Entry(id));
		} catch (BackingStoreException e) {
			throw new TelephonyServiceException(e.getMessage());
		}
		return infos;
	}

	public synchronized MeetingCallInInfo getCallInInfoById(String id) throws TelephonyServiceException {
		try {
			// A null or unknown id gives null, unlike deleteCallInInfo, which throws.
			return id != null && root().nodeExists(id) ? new Entry(id) : null;
		} catch (BackingStoreException e) {
			throw new TelephonyServiceException(e.getMessage());
		}
	}

	/** A new entry; a null id gets a new one. */
	public synchronized MeetingCallInInfo createCallInInfo(String id, String title, String text) throws TelephonyServiceException {
		// An existing id reuses its node, overwriting title and text.
		Entry entry = new Entry(id != null ? id : UUID.randomUUID().toString());
		entry.setTitle(title);
		entry.setText(text);
		// Without the flush, the new entry might not reach storage.
		entry.updateMeetingServers();
		return entry;
	}

	public synchronized void deleteCallInInfo(String id) throws TelephonyServiceException {
		try {
			// A null or unknown id is an error here.
			if (id == null || !root().nodeExists(id))
				throw new TelephonyServiceException("No call-in info " + id); //$NON-NLS-1$
			root().node(id).removeNode();
			// Flushes the parent so that the removal itself is stored.
			root().flush();
		} catch (BackingStoreException e) {
			throw new TelephonyServiceException(e.getMessage());
		}
	}

	/** Stores the call-in text of a provider's conference settings under the provider's id. */
	public synchronized void updateMeetingServers(ConferenceSettings settings) throws TelephonyServiceException {
		if (settings == null || settings.getCallInInfo() == null)
			return;
		// Uses the provider id as the entry id, in the same namespace as user entries; the title
		// is left as it was.
		Entry entry = new Entry(settings.getServiceProviderId());
		entry.setText(settings.getCallInInfo().getText());
		entry.updateMeetingServers();
	}

	/** One stored entry; title and text are read from and written to its preference node. */
	private class Entry implements MeetingCallInInfo {
		private final String _id;

		Entry(String id) {
			_id = id;
		}

		public String getId() { return _id; }
		/**
		 * node() recreates a deleted node, so after deleteCallInInfo a getter brings the node back
		 * with empty values.
		 */
		public String getTitle() { return root().node(_id).get("title", ""); } //$NON-NLS-1$ //$NON-NLS-2$
		public void setTitle(String title) { root().node(_id).put("title", title == null ? "" : title); } //$NON-NLS-1$ //$NON-NLS-2$
		public String getText() { return root().node(_id).get("text", ""); } //$NON-NLS-1$ //$NON-NLS-2$
		/**
		 * Null is stored as the empty string, since Preferences.put does not take null.
		 */
		public void setText(String text) { root().node(_id).put("text", text == null ? "" : text); } //$NON-NLS-1$ //$NON-NLS-2$

		public void updateMeetingServers() throws TelephonyServiceException {
			try {
				root().node(_id).flush();
			} catch (BackingStoreException e) {
				throw new TelephonyServiceException(e.getMessage());
			}
		}

		/**
		 * Entries are equal by id alone, whatever their stored values.
		 */
		public boolean equals(Object o) { return o instanceof Entry && ((Entry) o)._id.equals(_id); }
		public int hashCode() { return _id.hashCode(); }
	}
}
