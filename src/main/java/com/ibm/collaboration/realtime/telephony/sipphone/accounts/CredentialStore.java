package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores and retrieves credentials (FQDN, auth name, and password). Internally uses the accounts manager.
 * 
 * The credentials are keyed as follows:
 * 
 * "FPCC-SIP" is the account type, "fpcc-sip-{authName}-{fqdn}" is the unique account name, and the following are stored
 * as properties of the account: "fqdn" and "authorizationName" (auth name).
 * 
 * @see com.ibm.collaboration.realtime.telephony.sipphone.accounts.SIPAccount
 * @see com.ibm.collaboration.realtime.telephony.sipphone.accounts.SIPAccountFactory
 * 
 */
class CredentialStore
{
    private static final Logger LOGGER = Logger.getLogger(CredentialStore.class.getName());

    private AccountsManager _platformAccountsMgr = null;
    private SIPAccountFactory _accountFactory = null;

    /**
     * The accounts manager and the naming factory are fetched once here; every lookup, save and
     * delete goes through these same two objects.
     */
    protected CredentialStore()
    {
        _platformAccountsMgr = AccountsManagerFactory.getAccountsManager();
        _accountFactory = SIPAccountFactory.getFactory();
    }

    /**
     * @return password associated with the given parameters, or empty if not found
     */
    @Tested
    protected char[] getPassword(String fqdn, String authName)
    {
        // Never returns null: a missing account yields a zero-length array, so callers cannot tell
        // "not found" from an empty stored password.
        Account sipAccount = findSipAccount(fqdn, authName);
        if (sipAccount != null)
        {
            return sipAccount.getLoginContext().getAccountPassword();
        }
        return new char[0];
    }

    /**
     * Save password to the accounts manager. Will take care of creating the SIP account if it does not already exist.
     */
    @Tested
    protected boolean savePassword(String fqdn, String authName, char[] password)
    {
        Account sipAccount = findSipAccount(fqdn, authName);

        try
        {
            // The password is put on the login context before addAccount or updateAccount, so the
            // same write persists it with the account.
            if (sipAccount == null)
            {
                // create new SIP account
                sipAccount = _accountFactory.createSipAccount(fqdn, authName);

                // save account password
                sipAccount.getLoginContext().setAccountPassword(password);

                _platformAccountsMgr.addAccount(sipAccount);
            }
            else
            {
                // save account password
                sipAccount.getLoginContext().setAccountPassword(password);
                _platformAccountsMgr.updateAccount(sipAccount);
            }
            return true;
        }
        catch (AccountsException e)
        {
            // Only the exception message is logged; callers just see false.
            LOGGER.log(Level.SEVERE, e.getMessage());
            return false;
        }
    }

    /**
     * Delete SIP account from the accounts manager.
     */
    @Tested
    protected boolean deletePassword(String fqdn, String authName)
    {
        Account sipAccount = findSipAccount(fqdn, authName);

        try
        {
            // A missing account returns false without calling the accounts manager.
            if (sipAccount == null)
            {
                return false;
            }
            else
            {
                _platformAccountsMgr.removeAccount(sipAccount.getUID());
                return true;
            }
        }
        catch (AccountsException e)
        {
            LOGGER.log(Level.SEVERE, e.getMessage());
            return false;
        }
    }

    /**
     * @return the SIP Account associated with the given FQDN/auth name combination
     */
    private Account findSipAccount(String fqdn, String authName)
    {
        // accounts are stored as:
        // type:FPCC-SIP
        // name:fpcc-sip-{authName}-{fqdn}
        // properties:
        // fqdn:{fqdn}
        // authorizationName:{authName}

        String accountName = _accountFactory.createSipAccountName(fqdn, authName);
        // Lookup is by the derived name alone; the fqdn and authorizationName properties play no
        // part in finding the account.
        Account sipAccount = _platformAccountsMgr.getAccountByName(accountName);
        return sipAccount;
    }
}
