/*
 * Stand-in for the web container's deployment descriptor model: a filter element of web.xml.
 */
package com.ibm.ws.webcontainer.filter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

public class FilterConfig implements javax.servlet.FilterConfig {

    private final String id;
    private String name;
    private String filterClassName;
    private String displayName;
    private ServletContext servletContext;
    private final Map<String, String> initParameters = new HashMap<String, String>();

    public FilterConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilterName() {
        return name;
    }

    public String getFilterClassName() {
        return filterClassName;
    }

    public void setFilterClassName(String filterClassName) {
        this.filterClassName = filterClassName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void addInitParameter(String name, String value) {
        initParameters.put(name, value);
    }

    public String getInitParameter(String name) {
        return initParameters.get(name);
    }

    public Enumeration getInitParameterNames() {
        return Collections.enumeration(initParameters.keySet());
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}
