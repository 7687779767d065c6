/*
 * Conference settings of one call service provider, used by ProviderConferenceSettings. Labels,
 * the help link, service locations and the enabled/required flags describe what the provider
 * publishes. The values that have setters are kept separately and can be changed by the user.
 */
package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.List;
import java.util.Properties;

public interface ConferenceSettings {
	String getServiceProviderId();
	CallInInfo getCallInInfo();
	Properties getConferenceSettingsProperties();
	String getHelpUrl();
	String getHelpUrlLabel();
	String getClientId();
	void setClientId(String clientId);
	String getClientIdLabel();
	boolean isClientIdEnabled();
	boolean isClientIdRequired();
	String getClientPassword();
	void setClientPassword(String password);
	String getClientPasswordLabel();
	boolean isClientPasswordEnabled();
	boolean isClientPasswordRequired();
	String getPasscode();
	void setPasscode(String passcode);
	String getPasscodeLabel();
	boolean isPasscodeEnabled();
	boolean isPasscodeRequired();
	String getServiceLocation();
	void setServiceLocation(String location);
	String[] getServiceLocations();
	String getServiceLocationsLabel();
	boolean hasServiceLocation();
	boolean isDynamicConferenceEnabled();
	/**
	 * The numbered options are addressed by index. In ProviderConferenceSettings the index becomes
	 * part of the key: index 2 reads "Option2Label", "Option2", "Option2Enabled" and
	 * "Option2Required".
	 */
	String getOptionLabel(int index);
	String getOptionValue(int index);
	void setOptionValue(int index, String value);
	boolean isOptionEnabled(int index);
	boolean isOptionRequired(int index);
	void updateMeetingServers() throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
}
