/*
 * A servlet request for uploads that also reports an exceeded limit, looks values up by name, and
 * accepts a charset.
 */
package com.ibm.xsp.http;

import javax.servlet.http.HttpServletRequest;

public interface IUploadRequestWrapper extends HttpServletRequest {
    
    boolean isMaxUploadExceeded();

    Object get(String name);
    
    void setXSPCharset(String charset);
}
