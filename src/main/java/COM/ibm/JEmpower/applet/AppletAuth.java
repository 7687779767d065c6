/*
 * Supplies HTTP Basic credentials. authString resets the stored answer to the 999 sentinel, asks
 * native code through pCheckAuth, then blocks on LOCK until setAuthInfo stores another response
 * code. Whoever calls setAuthInfo must also notify LOCK, because the loop only rechecks after it
 * is woken. The result is the Base64 of user:password, or null if an argument or either credential
 * is null.
 */
package COM.ibm.JEmpower.applet;

import COM.ibm.JEmpower.applet.http.HttpAuthenticator;

import java.net.URL;

class AppletAuth
    implements HttpAuthenticator
{

    private String user;
    private String pwd;
    /**
     * 999 means no answer yet; the constructor starts it at -999.
     */
    private int response;
    public Object LOCK;
    private static final int BASIC = 1;
    private static final String STR_BASIC = "basic";
    private static final int AUTH_NO_RESPONSE = 999;

    public boolean schemeSupported(String scheme)
    {
        return scheme.equalsIgnoreCase("basic");
    }

    public String authString(URL url, String authType, String realm, boolean prx)
    {
        int kind = 0;
        int auth = 1;
        if(url != null && authType != null && realm != null)
        {
            String schemeString = authType;
            if(schemeString.equalsIgnoreCase("basic"))
                auth = 1;
            if(kind == -1)
            {
                kind = 0;
            }
            // Cleared before the native request so an answer from an earlier round cannot end this
            // wait at once.
            setAuthInfo(999, null, null);
            pCheckAuth(url.getHost(), realm, kind, auth, prx);
            // Wait until the native side has supplied a response.
            synchronized(LOCK)
            {
                while(getAuthResponse() == 999) 
                {
                    try
                    {
                        // Interrupts are swallowed, so waiting continues until the response
                        // changes.
                        LOCK.wait();
                    }
                    catch(InterruptedException interruptedexception) { }
                }
            }
            String u = getUser();
            String p = getPassword();
            // Any answer other than 999 ends the wait, but credentials are produced only when both
            // values are present.
            if(u == null || p == null)
                return null;
            String s4 = u + ":" + p;
            // User "a" and password "b" give "a:b", encoded as "YTpi"; getBytes uses the platform
            // default charset.
            return java.util.Base64.getEncoder().encodeToString(s4.getBytes());
        }
        else
        {
            return null;
        }
    }

    public synchronized int getAuthResponse()
    {
        return response;
    }

    /**
     * Synchronized like the getters, so values stored by the answering thread are visible to
     * authString.
     */
    public synchronized void setAuthInfo(int success, String name, String password)
    {
        user = name;
        pwd  = password;
        response = success;
    }

    public synchronized String getUser()
    {
        return user;
    }

    public synchronized String getPassword()
    {
        return pwd;
    }

    private native boolean pCheckAuth(String host, String realm, int kind, int scheme, boolean prx);

    AppletAuth()
    {
        user = null;
        pwd = null;
        response = -999;
        LOCK = new Object();
    }
}
