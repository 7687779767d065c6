/*
 * Holder for what a dispatcher needs from its loader: the driver, the page name and the error
 * handler. It has no setters, and CompiledPageDriver creates one for each dispatcher it loads.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.xsp.page.FacesPageDriver;

public class DispatcherParameter {
    
    private FacesPageDriver _pageDriver;
    private String          _pageName;
    private PageErrorHandler _errorHandler;
    
    public DispatcherParameter (FacesPageDriver pageDriver, String pageName, PageErrorHandler errorHandler) {
        _pageDriver = pageDriver;
        _pageName = pageName;
        _errorHandler = errorHandler;
    }

    public FacesPageDriver getPageDriver () {
        return _pageDriver;
    }

    public String getPageName() {
        return _pageName;
    }

    public PageErrorHandler getErrorHandler () {
        return _errorHandler;
    }
}
