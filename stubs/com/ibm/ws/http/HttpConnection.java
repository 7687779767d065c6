/*
 * Stand-in for the web container's HTTP connection (com.ibm.ws.http): the scheme, server name and
 * port the connection was accepted on, its response, and whether it may be kept alive.
 */
package com.ibm.ws.http;

import com.ibm.ws.io.WriteStream;

import java.io.OutputStream;

public class HttpConnection {

    private final String scheme;
    private final String serverName;
    private final int serverPort;
    private final HttpResponse response;
    private boolean allowKeepAlive = true;

    public HttpConnection(String scheme, String serverName, int serverPort, OutputStream out) {
        this.scheme = scheme;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.response = new HttpResponse(new WriteStream(out));
    }

    public String getConnectionScheme() {
        return scheme;
    }

    public String getConnectionServerName() {
        return serverName;
    }

    public int getConnectionServerPort() {
        return serverPort;
    }

    public HttpResponse getHttpResponse() {
        return response;
    }

    public void setAllowKeepAlive(boolean allow) {
        allowKeepAlive = allow;
    }

    public boolean isAllowKeepAlive() {
        return allowKeepAlive;
    }
}
