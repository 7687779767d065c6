package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceStorage;
import com.ibm.collaboration.realtime.util.Tested;

/**
 * Abstracts password storage in spite of the given storage mechanism. This implementation uses the IBM RCP Accounts
 * Manager API as a front-end. <br>
 * <br>
 * This class is the primary accessor for the rest of the device. <br>
 * 
 */
public final class SIPAccountManager
{
    /**
     * Eager singleton; all callers share one credential store and one dialog handler.
     */
    private static final SIPAccountManager INSTANCE = new SIPAccountManager();
    private final CredentialStore _credentialStore = new CredentialStore();
    private final PasswordDialogHandler _dialogHandler = new PasswordDialogHandler();
    private final PreferenceStorage _preferenceStore = PreferenceStorage.getInstance();

    private SIPAccountManager()
    {
    }

    public static SIPAccountManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Retrieve password for the SIP account from the saved credentials if password remembering is enabled, otherwise
     * ask the user for a password.
     * 
     * @param fqdn
     *            SIP hostname associated with the account
     * @param authName
     *            SIP username associated with the account
     * @return password from the credential store (empty if not found), or the password entered in the dialog
     */
    @Tested
    public char[] getPassword(String fqdn, String authName)
    {
        // if password is saved already get it otherwise ask user for one

        if (_preferenceStore.isRememberPasswordEnabled())
        {
            // With remembering enabled, no dialog is shown even when nothing is stored; a
            // zero-length array is returned instead.
            return _credentialStore.getPassword(fqdn, authName);
        }
        else
        {
            // get & store password from user dialog
            _dialogHandler.showPasswordDialog();
            // Null when the dialog was cancelled.
            char[] password = _dialogHandler.getPasswordFromDialog();

            // check what user wants cache or not
            if (_dialogHandler.getPasswordDialog().isRememberPassword())
            {
                // User wants to cache password save it
                _preferenceStore.setRememberPassword(true);
                // Ticking the box turns remembering on, so later calls read the store and skip the
                // dialog.
                savePassword(fqdn, authName, password);
            }
            else
            {
                // Unticking turns remembering off for later calls but leaves any stored password
                // in place.
                _preferenceStore.setRememberPassword(false);
            }
            // save password caching preference
            _preferenceStore.saveSettings();

            // return password provided by user
            return password;
        }
    }

    /**
     * Save password in credential store.
     * 
     * @param fqdn
     *            SIP hostname associated with the account
     * @param authName
     *            SIP username associated with the account
     * @param password
     *            Password to be saved
     * @return true iff password successfully saved
     */
    @Tested
    public boolean savePassword(String fqdn, String authName, char[] password)
    {
        // Creates the account if it is absent; false means the accounts manager rejected the add
        // or update.
        return _credentialStore.savePassword(fqdn, authName, password);
    }

    /**
     * Delete password information from the credential store.
     * 
     * @param fqdn
     *            SIP hostname associated with the account
     * @param authName
     *            SIP username associated with the account
     * @return false if no account was found with the given parameters
     */
    @Tested
    public boolean deletePassword(String fqdn, String authName)
    {
        // Removes the whole account, not just the password.
        return _credentialStore.deletePassword(fqdn, authName);
    }
}
