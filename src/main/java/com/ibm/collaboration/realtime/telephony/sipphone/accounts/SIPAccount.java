package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import com.ibm.rcp.accounts.Account;

/**
 * SIP Account implementation of Account abstract class
 * 
 */
public final class SIPAccount extends Account
{
    // internal schema for storing sip account through the accounts manager
    protected static final String SIP_ACCOUNT_TYPE = "FPCC-SIP"; //$NON-NLS-1$
    /**
     * Part of every stored account name; changing it leaves already saved accounts unreachable by
     * name lookup.
     */
    protected static final String SIP_ACCOUNT_NAME_PREFIX = "fpcc-sip"; //$NON-NLS-1$
    protected static final String SIP_ACCOUNT_DESCRIPTION = "SIP account credentials"; //$NON-NLS-1$
    protected static final String PROPERTY_SIP_FQDN = "fqdn"; //$NON-NLS-1$
    protected static final String PROPERTY_SIP_AUTH_NAME = "authorizationName"; //$NON-NLS-1$
}
