/*
 * Stand-in for the client platform web container's settings (com.ibm.pvc.internal.webcontainer):
 * read from the system properties.
 */
package com.ibm.pvc.internal.webcontainer;

import java.util.Properties;

public class WebContainerConfigMgr {

    public static Properties getProperties() {
        return System.getProperties();
    }
}
