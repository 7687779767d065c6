/*
 * Obtains an LtpaToken string and keeps it in static fields, so every caller shares one token for
 * ten minutes after it was fetched. On a miss, getLtpaToken asks HTTPUtils first. If that yields
 * nothing, it posts a login form to the community host's names.nsf and reads the LtpaToken cookie
 * from the response headers. Failing that, it uses the community's own login token. setUserName
 * stores a name that replaces the community user name in that login post, so it only affects
 * fetches made after the cache has expired.
 */
package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class Token
{
    private static final Logger mLogger = Logger.getLogger(Token.class.getName());

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private final static long TEN_MINUTES = 10 * 60 * 1000L;

    /**
     * Time of the last fetch, compared with the current time to decide whether the cached token is
     * still fresh.
     */
    private static long lastUpdateTime = 0L;
    private static String token = null;

    /**
     * When non-null, this name is posted instead of the community's user name.
     */
    private static String mUserName = null;

    /**
     * Get an LtpaToken for the user of the given community.
     * The token is cached for ten minutes. Only the community name is used;
     * the other arguments are ignored.
     * @param communityName The name of the community to take the user from.
     */
    public static String getLtpaToken(String UserName, String passWord, String Host, String communityName) {
        long now = (new Date()).getTime();
        // Example: a token fetched at t=0 is returned at t=599999 but fetched again at t=600000. A
        // null token is never served from cache, but an empty one is.
        if (token != null && now < lastUpdateTime + TEN_MINUTES) {
            if (mLogger.isLoggable(Level.FINE)) {
                mLogger.log(Level.FINE, "getLtpaToken using cached token");
            }
            return token;
        }
        // The community is looked up before any fetch, although it is used only by the two
        // fallbacks.
        CommunityInternal community = LoginUtil.getCommunity(communityName);
        token = HTTPUtils.getUserLtpaToken();
        if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE, "getLtpaToken from community: " + (token == null ? "none" : "received"));
        }
        // An empty string counts as no token, so the next source is tried.
        if (token == null || token.length() == 0) {
            token = getLtpaTokenFromNamesNSF(community);
            if (token == null || token.length() == 0) {
                token = community.getLoginToken();
            }
        }
        // The timestamp is set even when every source failed; the null check above still forces a
        // retry on the next call.
        lastUpdateTime = now;
        return token;
    }

    private static String getLtpaTokenFromNamesNSF(CommunityInternal community) {
        String newToken = null;
        String Host = community.getHost();
        String UserName = community.getUsername();
        if (mUserName != null) {
            UserName = mUserName;
        }
        String passWord = community.getPassword();
        String URL = "http://" + Host + "/names.nsf?Login";
        String RedirectTo = "http://" + Host;
        String authString = null;
        HttpClient httpClient = new HttpClient();
        PostMethod httpPost = new PostMethod(URL);
        authString = UserName + ":" + passWord;
        // The header value is the Base64 encoding of "user:password".
        httpPost.setRequestHeader("Authorization", new String(Base64.encodeBase64(authString.getBytes())));
        httpPost.setRequestBody(new NameValuePair[] { new NameValuePair("Username", UserName),
                new NameValuePair("Password", passWord), new NameValuePair("RedirectTo", RedirectTo) });
        try {
            if (mLogger.isLoggable(Level.FINE)) {
                mLogger.log(Level.FINE, "getLtpaToken using url: "+ URL);
            }
            int responseCode = httpClient.executeMethod(httpPost);
            if (mLogger.isLoggable(Level.FINE)) {
                mLogger.log(Level.FINE, "getLtpaToken: responseCode = "+ responseCode);
            }
            Header h[] = httpPost.getResponseHeaders();
            for (int i = 0; i < h.length; i++) {
                // The value after "LtpaToken=" is taken from the first header that contains it.
                // The offset 10 is that marker's length, so "LtpaToken=abc; Path=/" yields "abc".
                int cookieStart = h[i].getValue().indexOf("LtpaToken=");
                if (cookieStart >= 0) {
                    int cookieEnd = h[i].getValue().indexOf(";", cookieStart);
                    // the cookie value may be the last item in the header
                    if (cookieEnd < 0) {
                        cookieEnd = h[i].getValue().length();
                    }
                    newToken = h[i].getValue().substring(cookieStart + 10, cookieEnd);
                    break;
                }
            }
        } catch (HttpException e) {
            // Failures are logged and null is returned, which makes the caller fall back to the
            // community login token.
            mLogger.log(Level.INFO, "getLtpaToken exception: ", e);
        } catch (IOException e) {
            mLogger.log(Level.INFO, "getLtpaToken ioexception: ", e);
        }
        if (mLogger.isLoggable(Level.FINE)) {
            mLogger.log(Level.FINE, "getLtpaToken newtoken: " + (newToken == null ? "none" : "received"));
        }
        return newToken;
    }    
    
    public static void setUserName(String UserName) {
        mUserName = UserName;
    }

}
