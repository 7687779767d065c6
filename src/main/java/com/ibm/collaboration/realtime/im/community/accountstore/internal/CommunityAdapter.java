package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.internal.samlprovider.SAMLProvider;

/** Links a community to the client platform's accounts: its managed (cloud) account. */
public class CommunityAdapter {

	/** The property of a cloud account that holds its SAML token. */
	public static final String PROPERTY_SAML_TOKEN = "samlToken"; //$NON-NLS-1$

	/** The platform's cloud account of the community's host, null without one. */
	public static Account getCloudAccount(CommunityConfig config) {
		return SAMLProvider._inst.getCloudAccount("https://" + config.getHost()); //$NON-NLS-1$
	}

	/** The SAML token that the community's cloud account holds, null without one. */
	public static String getSAMLTokenFromAccount(CommunityConfig config) {
		Account account = getCloudAccount(config);
		// Without an account null is returned and no property is read.
		return account == null ? null : account.getProperty(PROPERTY_SAML_TOKEN);
	}
}
