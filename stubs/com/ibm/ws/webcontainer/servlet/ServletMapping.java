/*
 * Stand-in for the web container's deployment descriptor model: a url pattern mapped to a servlet.
 */
package com.ibm.ws.webcontainer.servlet;

public class ServletMapping {

    private String urlPattern;
    private ServletConfig servletConfig;

    public ServletMapping() {
    }

    public ServletMapping(String urlPattern, ServletConfig servletConfig) {
        this.urlPattern = urlPattern;
        this.servletConfig = servletConfig;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }
}
