package com.ibm.collaboration.realtime.im.community.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one community.
 */
public class CommunityConfig {

	/**
	 * Free-form values by key; only this map is guarded by the object's lock, the fields below are
	 * not.
	 */
	private final Map<String, Object> data = new HashMap<String, Object>();

	/** the community's id */
	private String id;

	/** the server host */
	private String host;

	/** the server port */
	private int port;

	/** the protocol provider ("sametime") */
	private String providerId;

	/** the name the user gives the community */
	private String alias;

	/** the user name */
	private String username;

	/** whether the password is kept */
	private boolean savePassword;

	/** the sign-in (SAML) server's URL */
	private String authServerUrl;

	/** whether SAML sign-in starts by itself */
	private boolean samlAutoLogin;

	/** the sign-in form's user name field */
	private String samlUserNameTag;

	/** the sign-in form's password field */
	private String samlPasswordTag;

	/** the sign-in form's submit field */
	private String samlSubmitTag;

	/** the sign-in gateway's id cookie */
	private String cookiePdId;

	/** the sign-in gateway's session cookie */
	private String cookiePdSessionId;

	/** the proxy host, or null */
	private String proxyHost;

	/** the proxy port */
	private int proxyPort;

	public String getId() {
		return id;
	}

	/**
	 * The id that updateCommunity matches to update a community instead of adding one.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Zero until set; no range is checked.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean getSavePassword() {
		return savePassword;
	}

	/**
	 * Reads the same field as getSavePassword.
	 */
	public boolean savePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public String getAuthServerUrl() {
		return authServerUrl;
	}

	public void setAuthServerUrl(String authServerUrl) {
		this.authServerUrl = authServerUrl;
	}

	public boolean getSamlAutoLogin() {
		return samlAutoLogin;
	}

	public void setSamlAutoLogin(boolean samlAutoLogin) {
		this.samlAutoLogin = samlAutoLogin;
	}

	public String getSamlUserNameTag() {
		return samlUserNameTag;
	}

	public void setSamlUserNameTag(String samlUserNameTag) {
		this.samlUserNameTag = samlUserNameTag;
	}

	public String getSamlPasswordTag() {
		return samlPasswordTag;
	}

	public void setSamlPasswordTag(String samlPasswordTag) {
		this.samlPasswordTag = samlPasswordTag;
	}

	public String getSamlSubmitTag() {
		return samlSubmitTag;
	}

	public void setSamlSubmitTag(String samlSubmitTag) {
		this.samlSubmitTag = samlSubmitTag;
	}

	public String getCookiePdId() {
		return cookiePdId;
	}

	public void setCookiePdId(String cookiePdId) {
		this.cookiePdId = cookiePdId;
	}

	public String getCookiePdSessionId() {
		return cookiePdSessionId;
	}

	public void setCookiePdSessionId(String cookiePdSessionId) {
		this.cookiePdSessionId = cookiePdSessionId;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * There are no separate setters, so host and port are always replaced as a pair.
	 */
	public void setProxy(String proxyHost, int proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	public synchronized Object getData(String key) {
		return data.get(key);
	}

	/**
	 * A null value stores a null entry rather than removing the key; getData returns null for
	 * both.
	 */
	public synchronized void setData(String key, Object value) {
		data.put(key, value);
	}
}
