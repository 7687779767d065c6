/*
 * Stand-in for the web container's HTTP protocol error (com.ibm.ws.http): the status code to
 * answer a request that cannot be read with.
 */
package com.ibm.ws.http;

import java.io.IOException;

public class HttpException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public HttpException(int statusCode) {
        this(statusCode, "HTTP status " + statusCode);
    }

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
