/*
 * Builds a meeting join URL and delivers it to every registered MeetingListener through
 * launchMeeting. The constructor starts everything: an anonymous user gets the URL at once, with
 * "Anonymous" as the name and an empty token. Otherwise the launcher registers with the token
 * service and requests a token. tokenGenerated then builds and delivers the URL, and
 * generateTokenFailed reports meetingCreationFailed to each listener; either one unregisters the
 * launcher, so an instance handles a single request. prepareUrl assembles the query string, and
 * applyProxyToUrl may move the result onto a reverse proxy from the RTC session's sign-in
 * connection info.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.RtcSession;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.Debug;
import com.lotus.sametime.token.Token;
import com.lotus.sametime.token.TokenEvent;
import com.lotus.sametime.token.TokenService;
import com.lotus.sametime.token.TokenServiceListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds the RTC url for a meeting. Unless the user is anonymous,
 * a token is obtained and sent as a param in the url.
 * The resulting url is delivered to the listeners thru a callback.
 */

public class MeetingLauncher
    implements TokenServiceListener
{

    /**
     * In the anonymous case, listeners are notified before the constructor returns. Otherwise they
     * are notified later from a token callback, so listeners added to the shared vector before
     * then still receive the result.
     */
    public MeetingLauncher(STSession pattSession, MeetingInfo info, Vector<?extends MeetingListener> listeners, boolean isInvited, boolean startMeeting, RtcSession session)
    {
        m_meetingInfo = info;
        m_listeners = listeners;
        m_oldInvite = isInvited;
        m_initiator = startMeeting;
        m_rtcSession = session;

        CommunityService community = (CommunityService) pattSession.getCompApi("com.lotus.sametime.community.STBase");

        if (community.getLogin().getMyUserInstance().isAnon())
        {
            notifyListeners(prepareUrl("Anonymous", ""));
        } else {
            m_tokenService = (TokenService)pattSession.getCompApi("com.lotus.sametime.token.TokenComp");
            // Registering before generateToken is called means a result delivered immediately
            // still reaches this object.
            m_tokenService.addTokenServiceListener(this);

            m_tokenService.generateToken();
        }
    }

    public void tokenGenerated(TokenEvent event)
    {
        Token token = event.getToken();
        notifyListeners(prepareUrl(token.getLoginName(),token.getTokenString()));

        // Unregistering after notification limits this launcher to a single token result.
        m_tokenService.removeTokenServiceListener(this);
    }

    public void generateTokenFailed(TokenEvent event)
    {
        Debug.println("LAUNCHER: Failed to get token");

        // Iterating over a copy keeps the loop unaffected if a listener changes m_listeners during
        // its callback.
        @SuppressWarnings("unchecked")Vector<MeetingListener> listeners = (Vector<MeetingListener>)m_listeners.clone();
        for(Enumeration<MeetingListener> e=listeners.elements(); e.hasMoreElements();)
        {
            MeetingListener listener = e.nextElement();
            listener.meetingCreationFailed(m_meetingInfo, -2147482362);
        }

        m_tokenService.removeTokenServiceListener(this);
    }

    public void serviceAvailable(TokenEvent event) {}

    /**
     * Constructs the url representing the meeting info.
     */
    private URL prepareUrl(String loginName, String token)
    {
        int port = m_meetingInfo.getSSLPort();

        String url = m_meetingInfo.getURL();

        if (!url.equals(""))
        {
            // Use the server provided RTC url...
        } else {
            if (port != 0) {
                url = "https://" + m_meetingInfo.getServerName() + ":" + port;
            } else {
                url = "http://" + m_meetingInfo.getServerName();
            }

            url += "/stsrc.nsf/join?OpenForm";
        }

        url += "&mid=" + encode(m_meetingInfo.getPlaceName());

        url += "&toktype=1&tok=";

        // For an old invite, a token in parentheses such as "(abc)" loses its first and last
        // characters and becomes "abc". The length test keeps an empty token from reaching charAt.
        // The token is appended without encoding.
        if (m_oldInvite && token.length() != 0 && token.charAt(0) == '(')
        {
            token = token.substring(1, token.length()-1);
        }

        url += token;

        url += "&port=" + 8081;

        url += "&ismgr=" + (m_initiator ? "1" : "0");

        url += "&uname=" + encodeUnicodeString(loginName);

        url += "&recorded=" + (m_meetingInfo.isRecorded() ? "1" : "0");

        // Final check for ST to build a valid url
        URL rtcUrl;
        try {
            // A malformed string yields null here instead of throwing.
            rtcUrl = new URL(url);
        } catch(MalformedURLException e)
        {
            rtcUrl = null;
        }

        return applyProxyToUrl(rtcUrl);
    }

    private URL applyProxyToUrl(URL url)
    {
        URL rtcUrl = url;
        ConnectionInfo connInfo = m_rtcSession.getSigninInfo().getConnectionInfo();
        
        if (connInfo.getConnectionType() == 7)
        {
            // Obtain the proxy from the connectionInfo structure
            // and join it with the file part of the url
            try {
                String proxyBase = connInfo.getReverseProxyURL().toString();
                rtcUrl = new URL(proxyBase + url.getFile());
            } catch(MalformedURLException e) { } // Use non-proxied url

        }

        return rtcUrl;
    }

    /**
     * Url-encodes the string, with spaces as %20 instead of +.
     */
    private String encode(String s)
    {
    	String result = "";

    	// URLEncoder turns spaces into '+' and a literal '+' into "%2B", so any remaining '+'
    	// marks a space. Splitting on it and rejoining with "%20" turns "a b" into "a+b" and then
    	// "a%20b".
    	s = URLEncoder.encode(s);
    	StringTokenizer tokenizer = new StringTokenizer(s,"+");
    	if (tokenizer.hasMoreTokens())
    	{
    		result += tokenizer.nextToken();
    	}

    	while (tokenizer.hasMoreTokens())
    	{
    		result += "%20";
    		result += tokenizer.nextToken();
    	}

    	return result;
    }

    private String encodeUnicodeString(String s)
    {
	
   	    // Null and empty input are returned unchanged.
   	    if (null == s || s.length() == 0)
	    {
	        return s;
	    }
	
	    Debug.println(4, "Meeting Launcher String to encode: " + s);
	
	    StringBuilder buffer = new StringBuilder();
	    char[]  chars = new char[s.length()];
	    s.getChars(0, chars.length, chars, 0);
	    for(int i = 0; i < chars.length; i++){
    	    // ASCII letters and digits pass through unchanged. Every other char becomes the
    	    // URL-encoded form of an HTML numeric reference "&#N;", so a space (32) gives
    	    // "%26%2332%3B" and 'é' (233) gives "%26%23233%3B".
    	    if ((chars[i] >= 'a' && chars[i] <= 'z') 
	       	 || (chars[i] >= 'A' && chars[i] <= 'Z')
	         || (chars[i] >= '0' && chars[i] <= '9')) 
	        {
	        	buffer.append(chars[i]);
	        }else 
	        {
	            buffer.append("%26");
	            buffer.append("%23");
	            buffer.append(Integer.toString((int)chars[i]));
	            buffer.append("%3B");
	        }
	    }
	
    	Debug.println(4, "Meeting Launcher Encoded String: " + buffer.toString());
    	return buffer.toString();
    }

    /**
     * Fires the url at the registered listeners.
     */
    private void notifyListeners(URL url)
    {

        // Copied for the same reason as in generateTokenFailed.
        @SuppressWarnings("unchecked")Vector<MeetingListener> listeners = (Vector<MeetingListener>)m_listeners.clone();
        for(Enumeration<MeetingListener> e=listeners.elements(); e.hasMoreElements();)
        {
            MeetingListener listener = e.nextElement();
            listener.launchMeeting(m_meetingInfo, url);
        }
    }

    /**
     * The invitation object holding information
     * about the meeting.
     */
    MeetingInfo m_meetingInfo;

    /**
     * The registered listeners.
     */
    Vector<?extends MeetingListener> m_listeners;

    /**
     * Set from isInvited; it only decides whether surrounding parentheses are stripped from the
     * token.
     */
    boolean m_oldInvite;

    /**
     * Set from startMeeting and sent as ismgr=1 or ismgr=0.
     */
    boolean m_initiator;

    /**
     * Token Service.
     */
    TokenService m_tokenService;

    /**
     * RTC Session
     */
    RtcSession m_rtcSession;
}
