/*
 * Stand-in for the web container's HTTP server settings (com.ibm.ws.http): whether the transport's
 * error log is off (system property com.ibm.ws.http.errorLogDisable).
 */
package com.ibm.ws.http;

public class HttpServer {

    public static boolean errorLogDisable = Boolean.getBoolean("com.ibm.ws.http.errorLogDisable");
}
