package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.Properties;

/**
 * The conference settings a call service provider publishes in its configuration properties
 * (&lt;Field&gt;Enabled, &lt;Field&gt;Required, &lt;Field&gt;Label for ClientId, ClientPassword,
 * Passcode and Option&lt;n&gt;; ServiceLocations, comma separated; HelpUrl; DynamicConferencesEnabled),
 * with the values the user gives for them.
 */
public class ProviderConferenceSettings implements ConferenceSettings {
	private final String _providerId;
	/**
	 * Held as given, not copied. For a Provider it is the provider's own configuration properties,
	 * so later merged provider properties show up here too.
	 */
	private final Properties _published;
	/**
	 * The user's entries are kept apart from the published ones, so the setters never change what
	 * the provider published.
	 */
	private final Properties _values = new Properties();
	private final CallInInfo _callIn = new CallInInfo() {
		public String getText() {
			return _values.getProperty("CallInInfo"); //$NON-NLS-1$
		}

		public void setText(String text) {
			set("CallInInfo", text); //$NON-NLS-1$
		}
	};

	public ProviderConferenceSettings(String providerId, Properties published) {
		_providerId = providerId;
		_published = published;
	}

	/**
	 * A missing key, or any text but "true" in any letter case, reads as false.
	 */
	private boolean is(String key) {
		return Boolean.parseBoolean(_published.getProperty(key));
	}

	/**
	 * A null value removes the entry, because Properties, being a Hashtable, rejects null values.
	 */
	private void set(String key, String value) {
		if (value == null)
			_values.remove(key);
		else
			_values.setProperty(key, value);
	}

	public String getServiceProviderId() { return _providerId; }
	public CallInInfo getCallInInfo() { return _callIn; }
	public Properties getConferenceSettingsProperties() { return _published; }
	public String getHelpUrl() { return _published.getProperty("HelpUrl"); } //$NON-NLS-1$
	public String getHelpUrlLabel() { return _published.getProperty("HelpUrlLabel"); } //$NON-NLS-1$
	public String getClientId() { return _values.getProperty("ClientId"); } //$NON-NLS-1$
	public void setClientId(String clientId) { set("ClientId", clientId); } //$NON-NLS-1$
	public String getClientIdLabel() { return _published.getProperty("ClientIdLabel"); } //$NON-NLS-1$
	public boolean isClientIdEnabled() { return is("ClientIdEnabled"); } //$NON-NLS-1$
	public boolean isClientIdRequired() { return is("ClientIdRequired"); } //$NON-NLS-1$
	public String getClientPassword() { return _values.getProperty("ClientPassword"); } //$NON-NLS-1$
	public void setClientPassword(String password) { set("ClientPassword", password); } //$NON-NLS-1$
	public String getClientPasswordLabel() { return _published.getProperty("ClientPasswordLabel"); } //$NON-NLS-1$
	public boolean isClientPasswordEnabled() { return is("ClientPasswordEnabled"); } //$NON-NLS-1$
	public boolean isClientPasswordRequired() { return is("ClientPasswordRequired"); } //$NON-NLS-1$
	public String getPasscode() { return _values.getProperty("Passcode"); } //$NON-NLS-1$
	public void setPasscode(String passcode) { set("Passcode", passcode); } //$NON-NLS-1$
	public String getPasscodeLabel() { return _published.getProperty("PasscodeLabel"); } //$NON-NLS-1$
	public boolean isPasscodeEnabled() { return is("PasscodeEnabled"); } //$NON-NLS-1$
	public boolean isPasscodeRequired() { return is("PasscodeRequired"); } //$NON-NLS-1$
	public String getServiceLocation() { return _values.getProperty("ServiceLocation"); } //$NON-NLS-1$
	public void setServiceLocation(String location) { set("ServiceLocation", location); } //$NON-NLS-1$

	public String[] getServiceLocations() {
		// Locations are not trimmed, and trailing empty entries are dropped: "a, b," gives "a" and
		// " b". An absent or empty property gives an empty array, where "".split(",") would give
		// one empty string.
		String locations = _published.getProperty("ServiceLocations", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return locations.length() == 0 ? new String[0] : locations.split(","); //$NON-NLS-1$
	}

	public String getServiceLocationsLabel() { return _published.getProperty("ServiceLocationsLabel"); } //$NON-NLS-1$
	public boolean hasServiceLocation() { return getServiceLocations().length > 0; }
	public boolean isDynamicConferenceEnabled() { return is("DynamicConferencesEnabled"); } //$NON-NLS-1$
	/**
	 * The index goes into the key unchecked: 2 reads "Option2Label", and any int is accepted.
	 */
	public String getOptionLabel(int index) { return _published.getProperty("Option" + index + "Label"); } //$NON-NLS-1$ //$NON-NLS-2$
	public String getOptionValue(int index) { return _values.getProperty("Option" + index); } //$NON-NLS-1$
	public void setOptionValue(int index, String value) { set("Option" + index, value); } //$NON-NLS-1$
	public boolean isOptionEnabled(int index) { return is("Option" + index + "Enabled"); } //$NON-NLS-1$ //$NON-NLS-2$
	public boolean isOptionRequired(int index) { return is("Option" + index + "Required"); } //$NON-NLS-1$ //$NON-NLS-2$

	/** The provider publishes no meeting servers of its own: nothing to fetch. */
	public void updateMeetingServers() {
	}

	public String toString() {
		// Only the keys of the user's values are listed, so the client password and passcode do
		// not appear in the text. The published properties are shown in full.
		return "{provider=" + _providerId + ", published=" + _published + ", values=" + _values.keySet() + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
