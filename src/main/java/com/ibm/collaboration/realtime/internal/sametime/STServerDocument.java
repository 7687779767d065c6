/*
 * Turns Sametime attribute-change events into named ServerAttribute entries in the inherited
 * _attributes map and reports each real change through attributeChanged. attrChanged picks a field
 * name from each attribute's numeric key and turns the value into a string: string values as they
 * are, ints as decimal text, booleans as "true" or "false". checkIsAttributeChanged then stores
 * and announces the value only when it differs from the one already held. The subscribe and
 * unsubscribe hooks register this object with _service, which must be an STPresenceService.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.internal.meeting.ServerDocument;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.core.types.STExtendedAttribute;

/**
 * Mapping between information received from Sametime attribute event and ServerDocument fields
 */
public class STServerDocument extends ServerDocument implements STServerListener {

	@Override
	public void attrChanged(AttributeEvent attributeEvent) {

		// Keys not listed below are skipped without effect; one event may carry several
		// attributes, and each one that differs gets its own attributeChanged call, in list order.
		for (STExtendedAttribute attribute : attributeEvent.getAttributeList()) {

			if (attribute.getKey() == 9029) {
				checkIsAttributeChanged("audioBridgeEnabled", attribute.getString());
			}
			else if (attribute.getKey() == 9002) {

				checkIsAttributeChanged("audioEnabled", attribute.getString());
			}
			else if (attribute.getKey() == 9003) {

				checkIsAttributeChanged("videoEnabled", attribute.getString());
			}
			else if (attribute.getKey() == 9001) {
				checkIsAttributeChanged("meetingEnabled", attribute.getString());
			}
			else if (attribute.getKey() == 9010) {
				// Ints are compared as text, so a port of 443 is kept as "443" and a later 443
				// counts as unchanged.
				checkIsAttributeChanged("sslPort", Integer.toString(attribute.getInt()));
			}
			else if (attribute.getKey() == 9019) {
				// Boolean keys always yield a non-null "true" or "false", so only string-typed
				// keys can reach the null default in checkIsAttributeChanged.
				checkIsAttributeChanged("urlPushEnabled", attribute.getBoolean() ? "true" : "false");
			}
			else if (attribute.getKey() == 9018) {
				checkIsAttributeChanged("questionsAndAnswersEnabled", attribute.getBoolean() ? "true" : "false");
			}
			else if (attribute.getKey() == 12000) {
				checkIsAttributeChanged("userInfoServletUrl", attribute.getString());
			}
			else if (attribute.getKey() == 9024) {
				checkIsAttributeChanged("appShareEnabled", attribute.getBoolean() ? "true" : "false");
			}
			else if (attribute.getKey() == 9025) {
				checkIsAttributeChanged("wbEnabled", attribute.getBoolean() ? "true" : "false");
			}
			else if (attribute.getKey() == 9028) {
				checkIsAttributeChanged("meetingUrl", attribute.getString());
			}
			else if (attribute.getKey() == 9009) {
				checkIsAttributeChanged("fileTransferMaxSize", Integer.toString(attribute.getInt()));
			}
			else if (attribute.getKey() == 9013) {
				checkIsAttributeChanged("urlTestMeeting", attribute.getString());
			}
			else if (attribute.getKey() == 9014) {
				checkIsAttributeChanged("announcementEnabled", attribute.getBoolean() ? "true" : "false");
			}
			else if (attribute.getKey() == 9060) {
				checkIsAttributeChanged("stsAttrTelephonyPlugIn", attribute.getBoolean() ? "true" : "false");
			}
			else if (attribute.getKey() == 9061) {
				checkIsAttributeChanged("audioCallEnabled", attribute.getBoolean() ? "true" : "false");
			}

		}
	}

	private void checkIsAttributeChanged(String name,
			String value) {
		// A null string value is stored as "true", so it compares equal to an earlier "true" and
		// fires no change.
		if (null == value)
			value = "true";
		ServerAttribute attribute = _attributes.get(name);
		// A name seen for the first time always counts as changed; after that, the new text is
		// compared with equals against the stored value.
		if (null == attribute || !attribute.getValue().equals(value)) {
			// A new ServerAttribute replaces the old entry, and it is put before attributeChanged
			// runs, so listeners that read _attributes already see the new value.
			ServerAttribute newAttribute = new ServerAttribute(name, value);
			_attributes.put(name, newAttribute);
			attributeChanged(newAttribute);
		}

	}

	/**
	 * Removal events are ignored, so entries stay in _attributes until a later change overwrites
	 * them.
	 */
	@Override
	public void attrRemoved(AttributeEvent attributeEvent) {
	}

	/**
	 * The cast throws ClassCastException if _service is not an STPresenceService.
	 */
	@Override
	protected void subscribeOnService() {
		((STPresenceService) _service).subscribeOnServer(this);
	}

	@Override
	protected void unsubscribeFromService() {
		((STPresenceService) _service).unsubscribeOnServer(this);
	}

}
