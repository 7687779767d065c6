/*
 * Holds the settings for building one page: the page driver, the error handler and the page name
 * are read from a DispatcherParameter, and the context, render kit id, locale, localized strings
 * index and custom control flag come straight from the caller. There are no setters, so every
 * value stays as it was passed to the constructor.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.xsp.page.FacesPageDriver;

import java.util.Locale;

import javax.faces.context.FacesContext;

public class PageParam {

	private FacesPageDriver _pageDriver;
	private PageErrorHandler _errorHandler;
    private String _pageName;
    private FacesContext _context;
    private String _renderKitId;
	private Locale _locale;
    private int _localizedStringsIndex;
    private boolean _isCustomControl;

    public PageParam(
    		DispatcherParameter param, 
    		FacesContext context, 
    		String renderKitId, 
    		Locale locale, 
    		int localizedStringsIndex, 
    		boolean isCustomControl) {
        super();
        // param must not be null, since its getters are called straight away; they are called only
        // once, here.
        this._pageDriver = param.getPageDriver();
        this._errorHandler = param.getErrorHandler();
        this._pageName = param.getPageName();
        this._context = context;
        this._renderKitId = renderKitId;
		this._locale = locale;
        this._localizedStringsIndex = localizedStringsIndex;
        this._isCustomControl = isCustomControl;
    }
    
    public FacesPageDriver getPageDriver() {
		return _pageDriver;
	}
    public String getPageName() {
		return _pageName;
	}
    public FacesContext getContext() {
		return _context;
	}
    public Locale getLocale() {
    	return _locale;
    }
    public String getRenderKitId() {
		return _renderKitId;
	}
	public PageErrorHandler getErrorHandler() {
		return _errorHandler;
	}
	public int getLocalizedStringsIndex() {
		return _localizedStringsIndex;
	}
    public boolean isCustomControl() {
		return _isCustomControl;
	}
}
