/*
 * Stand-in for the client platform web container's setting names (com.ibm.pvc.internal.webcontainer).
 */
package com.ibm.pvc.internal.webcontainer;

public interface WebContainerConstants {

    String ENABLE_HTTP_TRACE = "com.ibm.pvc.webcontainer.http.trace.enabled";

    String ENABLE_HTTP_OPTIONS = "com.ibm.pvc.webcontainer.http.options.enabled";
}
