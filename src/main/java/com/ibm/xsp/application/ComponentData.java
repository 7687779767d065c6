/*
 * Serializable carrier for the settings that describe how one component is served: component id,
 * mode, proxy mode and URL, parent list, view, container, language, country and libraries. init
 * fills most of them from request parameters and also passes the "xspParameters" parameter to the
 * session data's component parameters through setFromJson. The view is set only through setView.
 * Each setter overwrites one field.
 */
package com.ibm.xsp.application;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class ComponentData implements Serializable {
	
    private static final long serialVersionUID = 1L;
	
	private String _id;      // Id of the resource in the control tree
	
	private String _mode;    // Static mode
	private String _proxy;   // Proxy or not?
	private String _proxyUrl;

	/**
	 * Filled from every value of the "_xspParent" request parameter.
	 */
	private String[] _parent; // The composite parent sites, launched from the component
	private String _view;     // The view rendered for editing the node
	private String _container;// The container used for editing

	private String _lang;
	private String _country;
	
	/**
	 * Filled from every value of the "_xspLibs" request parameter.
	 */
	private String[] _libs;
	
	public ComponentData() {
	}

	/**
	 * Single-valued fields take the first value of their parameter, or null if it is absent, while
	 * "_xspParent" and "_xspLibs" keep every value as the String[] from the parameter map. The
	 * sessionData argument must not be null.
	 */
	public void init(SessionData sessionData, HttpServletRequest request) {
		_id = request.getParameter("xspComponentId");
		_mode = request.getParameter("xspMode");
		_proxy = request.getParameter("xspProxyMode");
		_proxyUrl = request.getParameter("xspProxyUrl");
		String p = request.getParameter("xspParameters");
		sessionData.getComponentParameters().setFromJson(p);

		_parent = (String[])request.getParameterMap().get("_xspParent");
		_lang = request.getParameter("lang");
		_country = request.getParameter("country");
		_libs = (String[])request.getParameterMap().get("_xspLibs");
		_container = request.getParameter("container");
		
	}

	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}

	public String getMode() {
		return _mode;
	}
	public void setMode(String mode) {
		this._mode = mode;
	}

	public String getProxyMode() {
		return _proxy;
	}
	public void setProxyMode(String mode) {
		this._proxy = mode;
	}
	public String getProxyUrl() {
		return _proxyUrl;
	}
	public void setProxyUrl(String proxyUrl) {
		this._proxyUrl = proxyUrl;
	}
	
	public String[] getParent() {
		return _parent;
	}
	public void setParent(String[] parent) {
		this._parent = parent;
	}
	

	public String getView() {
		return _view;
	}
	public void setView(String view) {
		this._view = view;
	}
	
	public String getContainer() {
		return _container;
	}
	public void setContainer(String container) {
		this._container = container;
	}
	
	public String getLang() {
		return _lang;
	}
	public void setLang(String lang) {
		this._lang = lang;
	}
	
	public String getCountry() {
		return _country;
	}
	public void setCountry(String country) {
		this._country = country;
	}
	
	public String[] getLibs() {
		return _libs;
	}
	public void setLibs(String[] libs) {
		this._libs = libs;
	}
}
