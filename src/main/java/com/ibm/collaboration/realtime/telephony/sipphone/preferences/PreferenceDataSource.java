package com.ibm.collaboration.realtime.telephony.sipphone.preferences;

import java.util.List;

/**
 * Provides preference data for first party SIP call service.
 * Implemented by:
 * @see FirstPartySIPServicePreferencePage
 *
 */
public interface PreferenceDataSource {

    /**
     * Retrieves the fully qualified domain name for the proxy server.
     *
     * @return The FQDN.
     */
    String getProxyServerFQDN();
    
    /**
     * May return null; the preference page implementation always does.
     */
    List<String> getProxyServerFQDNs();

    /**
     * Retrieves authorization name.
     *
     * @return The authorization name.
     */
    String getAuthorizationName();

    /**
     * Retrieves display name.
     *
     * @return The display name.
     */
    String getDisplayName();

    /**
     * Retrieves community ID.
     *
     * @return The community ID.
     */
    String getCommunityId();

    /**
     * Retrieves authentication password.
     *
     * @return The password.
     */
    char[] getAuthPassword();

    /**
     * Retrieves domain name.
     *
     * @return The domain name.
     */
    String getDomain();

    /**
     * Retrieves yes or no to use a proxy server;
     * @return True if an outband proxy server is used.
     */
	boolean isOutband();
}
