/*
 * Stand-in for the web container's deployment descriptor model: a servlet element of web.xml
 * (name, class or JSP file, init parameters, start-up order, mappings).
 */
package com.ibm.ws.webcontainer.servlet;

import com.ibm.wsspi.webcontainer.servlet.IServletConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class ServletConfig implements IServletConfig {

    private final String id;
    private String servletName;
    private String className;
    private String fileName;
    private String displayName;
    private String description;
    private Integer startUpWeight;
    private ServletContext servletContext;
    private final Map<String, String> initParameters = new HashMap<String, String>();
    private final List mappings = new ArrayList();

    public ServletConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** The JSP file a servlet element names instead of a class. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public Integer getStartUpWeight() {
        return startUpWeight;
    }

    public void setStartUpWeight(Integer startUpWeight) {
        this.startUpWeight = startUpWeight;
    }

    public void addInitParameter(String name, String value) {
        initParameters.put(name, value);
    }

    public Map<String, String> getInitParams() {
        return initParameters;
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

    public List getMappings() {
        return mappings;
    }
}
