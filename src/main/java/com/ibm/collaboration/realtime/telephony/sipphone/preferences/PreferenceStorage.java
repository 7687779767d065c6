/*
 * A process-wide singleton that keeps the SIP account settings in fields. loadSettings copies them
 * from the preference store, the setters change only the fields, and saveSettings writes them
 * back. Until loadSettings runs, the getters return the field defaults (empty strings and false),
 * and isSettingsLoaded reports whether it has run. The store is found lazily: the plug-in's store
 * when the Activator exists, otherwise a bare in-memory PreferenceStore. The community id is held
 * in memory only and is never saved.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.preferences;

import com.ibm.collaboration.realtime.telephony.sipphone.Activator;
import com.ibm.collaboration.realtime.telephony.sipphone.accounts.SIPAccountManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The first-party SIP phone's account settings (proxy, user, domain, password handling,
 * auto-registration), read from and saved to the plug-in's preference store; the password is
 * asked of {@link SIPAccountManager}. Loaded once, then kept in memory until saved.
 */
public class PreferenceStorage implements PreferenceDataSource {
	private static final Logger LOGGER = Logger.getLogger(PreferenceStorage.class.getName());
	private static final PreferenceStorage INSTANCE = new PreferenceStorage();

	static final String PROXY_FQDN = "sip.proxyServerFQDN"; //$NON-NLS-1$
	static final String AUTH_NAME = "sip.authorizationName"; //$NON-NLS-1$
	static final String DISPLAY_NAME = "sip.displayName"; //$NON-NLS-1$
	static final String DOMAIN = "sip.domain"; //$NON-NLS-1$
	static final String REMEMBER_PASSWORD = "sip.rememberPassword"; //$NON-NLS-1$
	static final String AUTO_REGISTRATION = "sip.autoRegistration"; //$NON-NLS-1$
	static final String OUTBAND_PROXY = "sip.outbandProxy"; //$NON-NLS-1$

	/**
	 * Set on the first getStore() call and kept afterwards, so a plug-in that starts later does
	 * not replace a fallback store already chosen.
	 */
	private IPreferenceStore _store;
	private boolean _loaded;
	private String _communityId;
	private String _proxyServerFQDN = ""; //$NON-NLS-1$
	private String _authorizationName = ""; //$NON-NLS-1$
	private String _displayName = ""; //$NON-NLS-1$
	private String _domain = ""; //$NON-NLS-1$
	private boolean _rememberPassword;
	private boolean _autoRegistration;
	private boolean _isOutBandProxy;

	public static PreferenceStorage getInstance() {
		return INSTANCE;
	}

	private IPreferenceStore getStore() {
		if (_store == null)
			_store = Activator.getDefault() != null ? Activator.getDefault().getPreferenceStore() : new PreferenceStore();
		return _store;
	}

	public boolean isSettingsLoaded() {
		return _loaded;
	}

	public synchronized void loadSettings() {
		IPreferenceStore store = getStore();
		// The JFace getters give "" or false for a missing key, so an empty store loads as blank
		// settings.
		_proxyServerFQDN = store.getString(PROXY_FQDN);
		_authorizationName = store.getString(AUTH_NAME);
		_displayName = store.getString(DISPLAY_NAME);
		_domain = store.getString(DOMAIN);
		_rememberPassword = store.getBoolean(REMEMBER_PASSWORD);
		_autoRegistration = store.getBoolean(AUTO_REGISTRATION);
		_isOutBandProxy = store.getBoolean(OUTBAND_PROXY);
		_loaded = true;
	}

	public synchronized void saveSettings() {
		IPreferenceStore store = getStore();
		store.setValue(PROXY_FQDN, _proxyServerFQDN);
		store.setValue(AUTH_NAME, _authorizationName);
		store.setValue(DISPLAY_NAME, _displayName);
		store.setValue(DOMAIN, _domain);
		store.setValue(REMEMBER_PASSWORD, _rememberPassword);
		store.setValue(AUTO_REGISTRATION, _autoRegistration);
		store.setValue(OUTBAND_PROXY, _isOutBandProxy);
		// Saved to disk only when the store is persistent and the plug-in is running. Otherwise
		// the values stay in the store's memory.
		if (store instanceof IPersistentPreferenceStore && Activator.getDefault() != null) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/** No account has been stored yet: the page starts from the community's credentials. */
	public boolean isDefaultSettings() {
		// Checks the store, not the fields, so calling setters without saveSettings leaves this
		// true. An account counts as stored once either the user or the domain key is present.
		return !getStore().contains(AUTH_NAME) && !getStore().contains(DOMAIN);
	}

	public String getCommunityId() {
		return _communityId;
	}

	public void setCommunityId(String communityId) {
		_communityId = communityId;
	}

	public String getProxyServerFQDN() {
		return _proxyServerFQDN;
	}

	public void setProxyServerFQDN(String proxyServerFQDN) {
		_proxyServerFQDN = proxyServerFQDN;
	}

	public List<String> getProxyServerFQDNs() {
		// Always a one-element list holding the current proxy, which may be the empty string.
		// Arrays.asList gives a fixed size, so adding to it throws.
		return Arrays.asList(_proxyServerFQDN);
	}

	public String getAuthorizationName() {
		return _authorizationName;
	}

	public void setAuthorizationName(String authorizationName) {
		_authorizationName = authorizationName;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public String getDomain() {
		return _domain;
	}

	public void setDomain(String domain) {
		_domain = domain;
	}

	public boolean isOutband() {
		return _isOutBandProxy;
	}

	/**
	 * Reads the same field as isOutband().
	 */
	public boolean is_isOutBandProxy() {
		return _isOutBandProxy;
	}

	public void set_isOutBandProxy(boolean isOutBandProxy) {
		_isOutBandProxy = isOutBandProxy;
	}

	public boolean isRememberPasswordEnabled() {
		return _rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		_rememberPassword = rememberPassword;
	}

	public boolean isAutoRegistrationEnabled() {
		return _autoRegistration;
	}

	public void setAutoRegistration(boolean autoRegistration) {
		_autoRegistration = autoRegistration;
	}

	/** The account's password: remembered, else asked of the user. */
	public char[] getAuthPassword() {
		// The password is keyed by the host that is registered with: the proxy when it is out of
		// band, otherwise the domain. The same user therefore gets a different entry when this
		// flag or either host changes.
		String fqdn = _isOutBandProxy ? _proxyServerFQDN : _domain;
		return SIPAccountManager.getInstance().getPassword(fqdn, _authorizationName);
	}
}
