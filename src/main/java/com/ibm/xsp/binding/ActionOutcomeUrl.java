/*
 * Builds the URL of a GET request for an action outcome: the constructor adds the page extension
 * when the path lacks ".xsp", and addParameter appends each URL-encoded name/value pair to the
 * query string. It also stores the raw pair in the current request's attribute map, where
 * getParameter reads it back.
 */
package com.ibm.xsp.binding;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.page.PageExtensionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.faces.context.FacesContext;

public class ActionOutcomeUrl {
    private Map _requestMap;

    private StringBuilder _url;

    /**
     * Number of pairs appended so far; it picks the separator, so the first pair gets '?' and each
     * later one '&', e.g. starting from page.xsp, a=1 then b="x y" gives page.xsp?a=1&b=x+y.
     */
    private int _paramCount;

    public ActionOutcomeUrl(FacesContext context, String url) {
        _requestMap = context.getExternalContext().getRequestMap();
        if (url != null && url.indexOf(".xsp") == -1) {
            url = PageExtensionUtil.endWithExtension(url);
        }
        _url = new StringBuilder(url);
    }

    public void addParameter(String name, String value) {
        // A pair with an empty name or value is dropped entirely: it is not counted, not encoded
        // and not put in the request map.
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value)) {
            return;
        }
        // Append the parameter to the url for the GET request.
        _paramCount++;
        if (_paramCount == 1) {
            _url.append('?');
        } else {
            _url.append('&');
        }
        try {
            String encodedName = URLEncoder.encode(name, "UTF-8"); //$NON-NLS-1$
            String encodedValue = URLEncoder.encode(value, "UTF-8"); //$NON-NLS-1$
            _url.append(encodedName).append('=').append(encodedValue);
        } catch (UnsupportedEncodingException e) {
            throw new FacesExceptionEx(e);
        }
        // Add the parameter to the current request map.
        _requestMap.put(name, value);
    }

    public String getParameter(String name) {
        Object value = _requestMap.get(name);
        return value == null ? null : value.toString();
    }

    public String getUrl() {
        return _url.toString();
    }

    @Override
    public String toString() {
        return _url.toString();
    }
}
