package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

/**
 * SIP Account factory to create the internal implementation of a SIP account
 * 
 */
class SIPAccountFactory
{
    /**
     * Eager singleton; the accounts manager is fetched once at class initialisation.
     */
    private static final SIPAccountFactory INSTANCE = new SIPAccountFactory();
    private final AccountsManager _platformAccountsMgr;

    private SIPAccountFactory()
    {
        _platformAccountsMgr = AccountsManagerFactory.getAccountsManager();
    }

    protected static SIPAccountFactory getFactory()
    {
        return INSTANCE;
    }

    /**
     * Builds the account without storing it; the caller must add it. The cast needs the accounts
     * manager to return a SIPAccount for the FPCC-SIP type.
     */
    @Tested
    protected SIPAccount createSipAccount(String fqdn, String authName)
    {
        // create and name the new account
        SIPAccount newAccount = (SIPAccount) _platformAccountsMgr.newAccount(SIPAccount.SIP_ACCOUNT_TYPE);

        newAccount.setType(SIPAccount.SIP_ACCOUNT_TYPE);

        newAccount.setDescription(SIPAccount.SIP_ACCOUNT_DESCRIPTION);

        // the unique name by which the account is looked up
        newAccount.setName(createSipAccountName(fqdn, authName));

        // hide the SIP account from the accounts UI
        newAccount.setProperty("hideinui", "true");
        newAccount.setProperty(SIPAccount.PROPERTY_SIP_AUTH_NAME, authName);
        newAccount.setProperty(SIPAccount.PROPERTY_SIP_FQDN, fqdn);

        return newAccount;
    }

    /**
     * @return Create a SIP account name based on the FQDN and authName. SIP accounts are stored as: type:FPCC-SIP
     * name:fpcc-sip-{authName}-{fqdn} properties: fqdn:{fqdn} authorizationName:{authName}
     */
    @Tested
    protected String createSipAccountName(String fqdn, String authName)
    {
        // Example: authName "alice" and fqdn "sip.example.com" give
        // "fpcc-sip-alice-sip.example.com". Lookups must pass the same pair to get the same name.
        String SIPAccountName = SIPAccount.SIP_ACCOUNT_NAME_PREFIX + '-' + authName + '-' + fqdn;
        return SIPAccountName;
    }
}
