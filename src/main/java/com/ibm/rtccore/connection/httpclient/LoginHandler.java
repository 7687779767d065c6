/*
 * Declares login entry points taking an HttpClient with URL and credentials, a server URL with
 * credentials and LTPA cookie, or nothing.
 */
package com.ibm.rtccore.connection.httpclient;

import org.apache.commons.httpclient.HttpClient;

public class LoginHandler {

    public void login(HttpClient client, String url, String userName, String password) {
    }

    public void connectWithLtpaToken(String wfserverUrl, String userName,
            String password, String wfserverLtpaCookie) {
    }

    public void login() {
    }

}
