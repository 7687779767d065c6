package com.ibm.xsp.component;

/**
 * The saved state of a view, kept between requests.
 */
public interface StateMap {

    String getViewId();

    /**
     * The URL of the request that produced this saved view.
     */
    String getRequestUrl();

    void setRequestUrl(String requestUrl);
}
