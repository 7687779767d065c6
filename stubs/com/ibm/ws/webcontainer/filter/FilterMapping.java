/*
 * Stand-in for the web container's deployment descriptor model: a filter mapped to a url pattern or
 * to a servlet, for the dispatch kinds (request, forward, include, error) it applies to.
 */
package com.ibm.ws.webcontainer.filter;

import com.ibm.ws.webcontainer.servlet.ServletConfig;

public class FilterMapping {

    private final String urlPattern;
    private final FilterConfig filterConfig;
    private final ServletConfig servletConfig;
    private int[] dispatchMode;

    public FilterMapping(String urlPattern, FilterConfig filterConfig, ServletConfig servletConfig) {
        this.urlPattern = urlPattern;
        this.filterConfig = filterConfig;
        this.servletConfig = servletConfig;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    public int[] getDispatchMode() {
        return dispatchMode;
    }

    public void setDispatchMode(int[] dispatchMode) {
        this.dispatchMode = dispatchMode;
    }
}
