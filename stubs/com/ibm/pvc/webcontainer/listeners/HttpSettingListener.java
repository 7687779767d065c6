/*
 * Stand-in for the client platform's web container API (bundle com.ibm.pvc.webcontainer): the listener service
 * that the web container tells of its HTTP transport settings (e.g. "http.port") by transport name.
 */
package com.ibm.pvc.webcontainer.listeners;

import java.util.Dictionary;

public interface HttpSettingListener {

    void settingsAdded(String name, Dictionary settings);

    void settingsModified(String name, Dictionary settings);

    void settingsRemoved(String name);
}
