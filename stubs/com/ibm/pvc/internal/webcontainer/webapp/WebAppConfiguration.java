/*
 * Stand-in for the web container's deployment descriptor model: a web application's configuration
 * as read from its web.xml (servlets and their mappings, filters, listeners, parameters, MIME types,
 * welcome files, error pages, security, tag libraries).
 */
package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.pvc.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.webcontainer.security.util.WebResourceCollection;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.servlet.ServletMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebAppConfiguration {

    private final String id;
    private String displayName;
    private String description;
    private int sessionTimeout;
    private boolean metadataComplete;
    private boolean distributable;
    private boolean securityEnabled = true;
    private Map servletInfos = new HashMap();
    private Map filterInfos = new HashMap();
    private final List filterMappings = new ArrayList();
    private final List listeners = new ArrayList();
    private final Map contextParams = new HashMap();
    private final Map mimeMappings = new HashMap();
    private final List welcomeFileList = new ArrayList();
    private final Map<Integer, String> codeErrorPages = new HashMap<Integer, String>();
    private final Map<String, String> exceptionErrorPages = new HashMap<String, String>();
    private final Map<String, String> localeEncodings = new HashMap<String, String>();
    private List securityConstraints = new ArrayList();
    private List securityRoles = new ArrayList();
    private List securityRoleRefList = new ArrayList();
    private LoginConfig loginConfig;
    private List tagLibs = new ArrayList();

    public WebAppConfiguration(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Minutes; Integer.MIN_VALUE when web.xml sets none. */
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public boolean isMetadataComplete() {
        return metadataComplete;
    }

    public void setMetadataComplete(boolean metadataComplete) {
        this.metadataComplete = metadataComplete;
    }

    public boolean isDistributable() {
        return distributable;
    }

    public void setDistributable(boolean distributable) {
        this.distributable = distributable;
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public void setServletInfos(Map servletInfos) {
        this.servletInfos = servletInfos;
    }

    /** The servlets' configurations. */
    public Iterator getServletInfos() {
        return servletInfos.values().iterator();
    }

    public ServletConfig getServletInfo(String servletName) {
        return (ServletConfig) servletInfos.get(servletName);
    }

    /** Maps the pattern to the named servlet (a servlet not declared is ignored). */
    public void addServletMapping(String servletName, String urlPattern) {
        ServletConfig sc = getServletInfo(servletName);
        if (sc != null) {
            sc.getMappings().add(new ServletMapping(urlPattern, sc));
        }
    }

    public void setFilterInfos(Map filterInfos) {
        this.filterInfos = filterInfos;
    }

    public Map getFilterInfos() {
        return filterInfos;
    }

    public List getFilterMappings() {
        return filterMappings;
    }

    public void addListener(String className) {
        listeners.add(className);
    }

    public List getListeners() {
        return listeners;
    }

    public Map getContextParams() {
        return contextParams;
    }

    public Map getMimeMappings() {
        return mimeMappings;
    }

    public List getWelcomeFileList() {
        return welcomeFileList;
    }

    public void addCodeErrorPage(Integer code, String location) {
        codeErrorPages.put(code, location);
    }

    public String getCodeErrorPage(int code) {
        return codeErrorPages.get(code);
    }

    public void addExceptionErrorPage(String exceptionType, String location) {
        exceptionErrorPages.put(exceptionType, location);
    }

    public String getExceptionErrorPage(String exceptionType) {
        return exceptionErrorPages.get(exceptionType);
    }

    public void addLocaleEncodingMap(String locale, String encoding) {
        localeEncodings.put(locale, encoding);
    }

    public String getLocaleEncoding(String locale) {
        return localeEncodings.get(locale);
    }

    /** Sets the constraints, added to the ones there when append is true. */
    public void setSecurityConstraint(List constraints, boolean append) {
        if (append) {
            securityConstraints.addAll(constraints);
        } else {
            securityConstraints = constraints;
        }
    }

    public List getSecurityConstraints() {
        return securityConstraints;
    }

    /** The constraint whose resource collections name the url pattern, or null. */
    public SecurityConstraints getSecurityConstraints(String urlPattern) {
        for (Object o : securityConstraints) {
            SecurityConstraints sc = (SecurityConstraints) o;
            if (sc.getResourceCollection() != null) {
                for (Object c : sc.getResourceCollection()) {
                    List patterns = ((WebResourceCollection) c).getUrlPatterns();
                    if (patterns != null && patterns.contains(urlPattern)) {
                        return sc;
                    }
                }
            }
        }
        return null;
    }

    public List getSecurityRoles() {
        return securityRoles;
    }

    public void setSecurityRoles(List securityRoles) {
        this.securityRoles = securityRoles;
    }

    public List getSecurityRoleRefList() {
        return securityRoleRefList;
    }

    public void setSecurityRoleRefList(List securityRoleRefList) {
        this.securityRoleRefList = securityRoleRefList;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    public List getTagLibs() {
        return tagLibs;
    }

    public void setTagLibs(List tagLibs) {
        this.tagLibs = tagLibs;
    }
}
