/*
 * Wraps one STSession per sign-in for the Sametime platform. The constructor loads and starts the
 * protocol components and registers this object as login and awareness listener. signIn configures
 * connectivity and logs in by token or password, and the community callbacks then drive the state:
 * loggedIn fills the Self object from the login's user instance, and a serviceAvailable while not
 * yet signed in sets the attribute filter, marks the session signed in and notifies sign-in
 * listeners. Presence, meeting and notification services are created lazily through synchronized
 * getters. On a final logout loggedOut stops the session and calls release, which detaches
 * listeners and drops every reference.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcLoaderManager;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.Service;
import com.ibm.collaboration.realtime.ServiceListener;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.DirectSocketConnection;
import com.lotus.sametime.core.util.connection.HttpsConnection;
import com.lotus.sametime.core.util.connection.HybridPollingConnection;
import com.lotus.sametime.core.util.connection.SocketConnection;
import com.lotus.sametime.core.util.connection.Socks4Connection;
import com.lotus.sametime.core.util.connection.Socks5Connection;
import com.lotus.sametime.core.util.connection.StTlsConfig;
import com.lotus.sametime.core.util.connection.StTlsConnection;
import com.lotus.sametime.im.ImListener;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides for the management of a GMRS session on the Sametime platform
 */

public class STRtcSession implements RtcSession, 
                                     LoginListener,
                                     AwarenessServiceListener {

    /**
     * Property key read in setConnectivity through RtcLoaderManager, with true as the fallback
     * argument; the HTTP proxy case ignores it and forces the flag off.
     */
    private static final String USE_WININET = "useWinInet";          
	
    /**
     * Protocol session that owns the loaded components; assigned in the constructor and set to
     * null by release.
     */
    protected STSession _session;
    protected STPresenceService _presenceService = null;
    protected STMeetingService  _meetingService = null;
    protected STNotificationService _notificationService = null;
    protected CommunityService _communityService;
    protected AwarenessService _awarenessService;
    protected STSigninInfo _info;
    /**
     * Listeners are kept in Vectors, and every notification loop iterates over a clone, so a
     * listener may add or remove itself during its callback without disturbing the loop.
     */
    protected final Vector<SigninListener> _signinListeners = new Vector<SigninListener>(1);
    protected final Vector<ServiceListener> _serviceListeners = new Vector<ServiceListener>(1);
    /**
     * Together with TIMEOUT, handed to enableAutomaticReconnect when setAutoReSignin(true) is
     * called.
     */
    protected static final int SIGNIN_ATTEMPTS = 5;
    protected static final long TIMEOUT = 20000;
    protected STSelf _self=null;
    
    /**
     * Static and therefore shared by all sessions. Its post-incremented hex value keeps STSession
     * names distinct even for the same user and host: the first session gets suffix 0, and the
     * eleventh gets suffix a.
     */
    private static int _sessionCounter=0;
    
    /**
     * Counts the meeting services this session has created; it is read only for the log message in
     * getMeetingService.
     */
    private int mtgSvcCount;
    
    /**
     * Timeout value passed to every Connection built in setConnectivity. Change it with
     * setConnectionTimeout before signIn for it to take effect.
     */
    private int connectionTimeout = 15000;

    /**
     * A Boolean value which, when true, indicates that the session is
     * signed in.
     */
    private boolean _signedIn = false;

    /**
     * Component class names loaded into the STSession by the constructor. The community and
     * awareness entries must stay, because the constructor fetches their APIs using these same
     * strings.
     */
    protected static final String[] _semanticCompNames = {
        "com.lotus.sametime.community.STBase",
        "com.lotus.sametime.conf.ConfComp",
        "com.lotus.sametime.im.ImComp",
        "com.lotus.sametime.offlinemessages.OfflineMessageComp",
        "com.lotus.sametime.places.PlacesComp",
        "com.lotus.sametime.post.PostComp",
        "com.lotus.sametime.storage.StorageComp",
        "com.lotus.sametime.awareness.AwarenessComp",
        "com.lotus.sametime.directory.DirectoryComp",
        "com.lotus.sametime.lookup.LookupComp",
        "com.lotus.sametime.token.TokenComp",
        "com.lotus.sametime.names.NamesComp",
        "com.lotus.sametime.filetransfer.FileTransferComp",
        "com.lotus.sametime.announcement.AnnouncementComp",
        "com.lotus.sametime.buddylist.BLComp",
        "com.lotus.sametime.location.LocationComp",
        "com.lotus.sametime.selectivestatus.SelectiveStatusComp",
        "com.lotus.sametime.loginattribute.LoginAttributeComp",
        "com.lotus.sametime.capability.CapabilityComp",
        "com.lotus.sametime.chat.ChatComp"
    };

    /*
    	Attribute keys used in the awareness attribute filter
    */
    private int[] attributeKeys = {
        6, 129, 130, 133, 1, 4, 668, 2, 131, 3, 132, 9001, 9002, 9003, 9009, 9010, 9013,
        9014, 9019, 9024, 9025, 9018, 9028, 9029, 9060, 9061, 12000, 9032, 9015, 9004, 9005, 9040, 40000, 40001,
        9012, 9011, 9027, 9030, 9031, 9033, 170, 148, 140, 153, 141, 150, 147, 144, 143, 145, 142, 146, 149, 9035,
        400, 9041, 9042, 9043
    };
    private static final Logger _logger = Logger.getLogger(STRtcSession.class.getName());
    /**
     * Read only when getMeetingService first creates the meeting service, which receives it.
     * Setting it after that point does not reach the existing service.
     */
    private ImListener additionalImListener;

    /**
     * Names the STSession after the signin name, host and counter, loads and starts the
     * components, then registers this object as listener and creates Self. A
     * DuplicateObjectException is logged and swallowed, so fields not yet assigned stay null.
     */
    public STRtcSession(STSigninInfo info) {
        _info = info;
        try {
 
            _session = new STSession("RtcSession::" + 
                                     _info.getSigninName() + "::" +
                                     _info.getHostName()  + "::" +
                                    Integer.toHexString(_sessionCounter++));        	
            // Loading and starting happen before the getCompApi lookups below, which find the
            // components by the names in _semanticCompNames.
            _session.loadComponents(_semanticCompNames);
            _session.start();

            _communityService = (CommunityService)_session.getCompApi("com.lotus.sametime.community.STBase");
            _communityService.addLoginListener(this);
            _awarenessService = (AwarenessService)_session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
            _awarenessService.addAwarenessServiceListener(this);
            // Self is created after both services so that loggedIn and serviceAvailable can later
            // register it as status and attribute listener.
            _self = new STSelf(_session, this);

            if(_logger.isLoggable(Level.FINE)) _logger.fine("Creating new STRtcSession ["+this+"] session count ["+_sessionCounter+"]");

        } catch (DuplicateObjectException e) {
            _logger.logp(Level.SEVERE,STRtcSession.class.getName(), "STRtcSession", "", e);
        }
    }

    /**
     * Get the Self object for this session
     * @return Self object
     */
    public Self getSelf() {
        return _self;
    }


    /**
     * Sign in to the back end server
     */
    public void signIn() {
        // Returns early when already logged in, so a second call does not start another login.
        if (_communityService.isLoggedIn()) {
            return;
        }

        // A non-empty initial status is converted to a Sametime status code and set as the login
        // status before logging in. The current time in milliseconds is cast to int for the status
        // time.
        if ( !(_info.getInitialStatus().equals("")) ) {
            STUserStatus status = new STUserStatus(
                    STPersonDocument.toSametimeStatus(_info.getInitialStatus()), 
                    (int)System.currentTimeMillis(), 
                    _info.getInitialStatusDescription());
            _communityService.setLoginStatus(true, status);
        }
        
        // Connection types and keep-alive are configured before the login call that uses them.
        setConnectivity();

        // A token takes precedence; the password is used only when no token is set.
        if ( _info.getToken() != null ) {
        	_communityService.loginByToken(_info.getHostName(), 
        								   _info.getSigninName(), 
        								   _info.getToken());
        } else {
        	_communityService.loginByPassword(_info.getHostName(), 
        									  _info.getSigninName(), 
        									  _info.getPassword());
        }

    }

    /**
     * Sign out of the back end server
     */
    public void signOut() {
        // Only logout is requested here; listener notification and teardown happen in loggedOut.
        _logger.entering(STRtcSession.class.getName(),
                "signOut", _self.getKey());
        _communityService.logout();
    }

    /**
     * Callback invoked by Community Service on successful login.
     * @param event LoginEvent providing details.
     */
    public void loggedIn(LoginEvent event) {
        if(_logger.isLoggable(Level.FINER)) _logger.entering(STRtcSession.class.getName(),
                "loggedIn", event.getLogin().getMyUserInstance().getId().getId());

        // Self listens for this user's status changes from here on; release removes this listener
        // again.
        event.getLogin().addMyStatusListener(_self);        
        STUserInstance myUserInstance = event.getLogin().getMyUserInstance();
        // Display name and contact id come from the logged-in user instance, so Self carries the
        // values the server reports.
        _self.setDisplayName(myUserInstance.getDisplayName());
        _self.setContactId(myUserInstance.getLoginId().getId());
    }

    /**
     * Callback invoked by Community Component on logout.
     * @param event LoginEvent providing details.
     */
    public void loggedOut(LoginEvent event) {
        if(_logger.isLoggable(Level.FINER)) _logger.entering(STRtcSession.class.getName(),
                "loggedOut", _info.getPresentityId());
        
        // Cleared first, so later awareness callbacks treat the session as not signed in, and a
        // following serviceAvailable repeats the sign-in setup.
        _signedIn = false;

        // Service down the presence service too
        if ( _presenceService != null ) {
            _presenceService.serviceDown() ;
        }
        
        if ( _meetingService != null ) {
            _meetingService.loggedOut() ;
        }

        // Reason and reconnecting flag are copied from the login event, so listeners can tell an
        // automatic reconnect from a final sign-out.
        SigninEvent signinEvent = new SigninEvent(this, event.getReason(), event.isReconnecting());
        for (SigninListener l: (Vector<SigninListener>)(_signinListeners.clone())) {
            l.signedOut(signinEvent);
        }

        // If this is an auto reconnect, then do not destroy the signin
        if ( !event.isReconnecting() ) 
        {
	        // On a final logout the protocol session is stopped and unloaded, and release then
	        // drops every reference. During a reconnect everything is kept so the community
	        // service can log in again.
	        if ( _session != null ) {
	            _session.stop();
	            _session.unloadSession();
	        }
	        // After release this object has no session, services or info, so it cannot sign in
	        // again; a new session must be created.
	        release();
        }
    }

    /**
     * Add sign-in listener.
     * @param listener Sign-in listener.
     */
    synchronized public void addSigninListener(SigninListener listener) {
        // Synchronized with removeSigninListener. The notification loops copy the list with clone,
        // so they are not blocked by these calls.
        _signinListeners.addElement(listener);
    }

    /**
     * Remove sign-in listener.
     * @param listener Sign-in listener.
     */
    synchronized public void removeSigninListener(SigninListener listener) {
        _signinListeners.removeElement(listener);
    }

    /**
     * Is session signed in?
     * @return true if signed in, false otherwise.
     */
    public boolean isSignedIn() {
        // True only from the serviceAvailable that completes sign-in until loggedOut, not merely
        // after loggedIn.
        return _signedIn;
    }

     /**
     * Sets the auto signin to on/off
     * @param autoReSignin true - turn on, false - turn off
     */
    public void setAutoReSignin(boolean autoReSignin) {
    	// Enabling hands SIGNIN_ATTEMPTS and TIMEOUT to the community service; disabling needs no
    	// arguments.
    	if ( autoReSignin ) {
    		_communityService.enableAutomaticReconnect(SIGNIN_ATTEMPTS, TIMEOUT);
    	} else {
    		_communityService.disableAutomaticReconnect();
    	}
    }
    
    /**
     * Indicates that the awareness service is unavailable
     * @param event Details of service unavailable event.
     * @see com.lotus.sametime.awareness.AwarenessServiceListener#serviceUnavailable(AwarenessServiceEvent)
     */
    public void serviceUnavailable(AwarenessServiceEvent event) {
        _logger.entering(STRtcSession.class.getName(), "serviceUnavailable");
    
        // Only a signed-in session reports the presence service down; before sign-in completes,
        // listeners are not told.
        if ( _signedIn ) {
            for (ServiceListener l: (Vector<ServiceListener>)(_serviceListeners.clone())) {
                l.presenceServiceDown();
            }
        }
    }

    /**
     * Indicates that the awareness service is available and we can send status updates.
     * @param event Details of service available event.
     * @see com.lotus.sametime.awareness.AwarenessServiceListener#serviceAvailable(AwarenessServiceEvent)
     */
    public void serviceAvailable(AwarenessServiceEvent event) {
        _logger.entering(STRtcSession.class.getName(), "serviceAvailable");
        // Availability while signed in is a recovery and goes only to service listeners. Otherwise
        // this call completes sign-in.
        if ( _signedIn ) {
            for (ServiceListener l: (Vector<ServiceListener>)(_serviceListeners.clone())) {
                l.presenceServiceUp();
            }
        } else {
            // Self receives this user's own attribute changes.
            _awarenessService.addMyAttributeListener(_self);
                        
            // only tell us what you have
            _awarenessService.setAttrFilter(attributeKeys);
            
            // Capability keys from CapabilityUtil are appended to the filter built from
            // attributeKeys. A change made with setAttributeKeyFilter therefore takes effect only
            // if it is made before this point.
            int[] oldCaps = CapabilityUtil.getOldCapabilities();
            _awarenessService.addToAttrFilter(oldCaps);

            // Set before listeners run, so they see isSignedIn true and can obtain the meeting
            // service, which getMeetingService creates only when signed in.
            _signedIn = true;
            // Sign-in events are created with reason 0, while sign-out events carry the reason
            // from the login event.
            SigninEvent signinEvent = new SigninEvent(this, 0);
            for (SigninListener l: (Vector<SigninListener>)(_signinListeners.clone())) {
                l.signedIn(signinEvent);
            }
        }
    }

    /**
     * Set filter for attributes that we should be notified of
     * @param attributeKeys Array of attributes to be notified of.
     */
    public void setAttributeKeyFilter(int[] attributeKeys) {
        // Stores the array by reference; it is read only when serviceAvailable completes sign-in.
        this.attributeKeys = attributeKeys;
    }

    /**
     * Get filter for attributes that we should be notified of
     * @return Array of attributes to be notified of.
     */
    public int[] getAttributeKeyFilter() {
        return this.attributeKeys;
    }

    /**
     * Get sign-in information for this session.
     * @return SigninInfo
     * @see com.ibm.collaboration.realtime.RtcSession#getSigninInfo()
     */	
    public SigninInfo getSigninInfo() {
        return _info;
    }

    /**
     * Set a listener for im events that can be used to capture im related events before the
     * meetingService is instantiated.
     * @param imListener ImListener
     */
    public void setAdditionalImListener(ImListener imListener) {
        // Only stored here; it is used later when the meeting service is created.
        additionalImListener = imListener;
    }
    
    /**
     * Get meeting service for this session
     * @return Service
     */

    synchronized public Service getMeetingService() 
    {
    	// Returns null while not signed in if no service exists yet. Once created, the service is
    	// returned even after isSignedIn turns false, until release clears it.
    	if ( isSignedIn() )
    	{
	        if ( _meetingService == null ) 
	        {
	            // Receives additionalImListener as it stands at this moment.
	            _meetingService = new STMeetingService(_session, this, additionalImListener);
	            mtgSvcCount++;
	            if(_logger.isLoggable(Level.FINE)) _logger.fine("New STMeetingService ["+_meetingService+" instance "+mtgSvcCount+"] created for STRtcSession ["+this+"]");
	        }
    	}
        return _meetingService;
    }

    /**
     * Get presence service for this session.
     * @return Service
     */

    synchronized public Service getPresenceService() {
        // Created on demand even before sign-in, unlike the meeting service. loggedOut calls
        // serviceDown on it if it exists.
        if ( _presenceService == null ) {
            _presenceService = new STPresenceService(_session, this);
            if(_logger.isLoggable(Level.FINE)) _logger.fine("New STPresenceService ["+_presenceService+"] created for STRtcSession ["+this+"]");
        }
        return _presenceService;
    }    

    /**
     * Get protocol session
     * @return STSession.
     * @see com.ibm.collaboration.realtime.RtcSession#getProtocolSession()
     */
    public Object getProtocolSession() {
        // Returns the underlying STSession, which is null after release.
        return _session;
    }
    
    /**
     * Get notification service for this session.
     * @return Service
     */
    synchronized public Service getNotificationService() {
        // Created lazily under the object lock, so concurrent callers share one instance.
        if ( _notificationService == null ) {
            _notificationService = new STNotificationService(_session, this);
            if(_logger.isLoggable(Level.FINE)) _logger.fine("New STNotificationService ["+_notificationService+"] created for STRtcSession ["+this+"]");
        }
        return _notificationService;
    }

    /**
     * Create STUser object from PresentityKey.
     * @param pid Presentity's key.
     * @return User object.
     */
    public static STUser createSTUser(PresentityKey pid) {
    	// The user is built from id and community only, with an empty name and description; the
    	// external flag is copied separately.
    	STUser user = new STUser(new STId(pid.getId(), pid.getCommunityName()), "", "");
    	if (pid.isExternalUser()) {
    	    user.setExternalUser();
    	}
        return user;
    }
    
    /**
     * Creates an STUser object for the meeting participant
     * @param userDescriptor - Represents the participant
     * @return An STUser object describing the participant
     */
    public static STUser createSTUser( MeetingParticipant userDescriptor )
    {
        // Without a contact id a plain STUser results. With one, an STUserInstance is built that
        // carries the contact id as login id, the local host address and an empty server id.
        // Returns null if the local host cannot be resolved.
        PresentityKey userKey = userDescriptor.getKey();
        
        String contactId = userDescriptor.getContactId();
        
        STUser user = null;
        
        if ( contactId == null ) {
            STId user_id = new STId(userKey.getId(),userKey.getCommunityName());
            user = new STUser(user_id, "", "");
        } else {
            STId sametimeId = new STId(userKey.getId(), userKey.getCommunityName());
            STLoginId loginId = new STLoginId(contactId, ""); 
            short clientType = (short) 4099;
            InetAddress ia=null;
			try {
				ia = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				_logger.logp(Level.SEVERE, STMeeting.class.getName(), "createUserInstance", "", e);
				return null;
			}
            STServer server = new STServer(new STId("", ""), "", "");
            user = new STUserInstance(loginId, clientType, sametimeId, "", "", ia, server);
        }
        
        // Applies to both branches, so an external participant is flagged whichever type was
        // built.
        if( userDescriptor.getKey().isExternalUser() )
        {
            user.setExternalUser();
        }
        
        return user;
    }
    
    /**
     * Create PresentityKey from STUser object.
     * @param user User object.
     * @return Presentity's key.
     */
    public static PresentityKey createPresentityKey(STUser user) {
        // Checked only when assertions are enabled; otherwise a null user fails at getId.
        assert user != null;

        String id = user.getId().getId();
        String communityName = user.getId().getCommunityName();
        // External ids begin with the three-character prefix "@E ", which is removed; for example
        // "@E bob" becomes "bob". The key still records the external flag.
        if (user.isExternalUser()) {
            // strip the external user prefix
            id = id.substring("@E ".length());
        }
        boolean isAnonymous = false;
        // Only an STUserInstance can report anonymity; keys built from a plain STUser are never
        // anonymous.
        if (user instanceof STUserInstance) {
            STUserInstance userInstance = (STUserInstance) user;
            isAnonymous = userInstance.isAnon();
        }

        return new PresentityKey(id, communityName, user.isExternalUser(), isAnonymous);
    }
    
    /**
     * Takes effect on the next signIn, because setConnectivity reads the field when it builds
     * connections.
     */
    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /**
     * Set connectivity information from connection info object.
     */
    private void setConnectivity() {
        ConnectionInfo connInfo = _info.getConnectionInfo();      
        // Without ConnectionInfo, returns before keep-alive or any connection is configured.
        if (connInfo == null) {
            _logger.exiting(STRtcSession.class.getName(), "setConnectivity",
                    				"the ConnectionInfo is not set");
            return;
        }
        
        String host = _info.getHostName();
        short port = connInfo.getHostPort();
        
        String proxyServer = connInfo.getProxyHost();
        short proxyPort = connInfo.getProxyPort();
        
        boolean useWinInet = RtcLoaderManager.getPropertyAsBoolean(USE_WININET, true);
        
        _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Sametime Server "+host+":"+port);

        Connection conn[] ;
        int connType = connInfo.getConnectionType();
        
        // The interval is multiplied by 1000 before it is passed; for example 60 becomes 60000.
        // Zero is passed when keep-alive is off.
        if( connInfo.isSendKeepAlive() ) {
            long keepAliveWait = connInfo.getKeepAliveInterval() * 1000;
            _communityService.setKeepAliveRate(keepAliveWait);
        } else {
            _communityService.setKeepAliveRate(0);
        }
        
        // Each case builds the Connection array for the community service. Proxy cases that have
        // no proxy host, and unknown types, only log an error and leave connectivity unset.
        switch (connType) {
        case 0: // browser settings
            _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting with browser settings, useWinInet [" + useWinInet + "]");
            // Browser settings supply two connections, a plain socket followed by hybrid polling.
            conn = new Connection[2];
            conn[0] = new SocketConnection(port, connectionTimeout);
            conn[1] = new HybridPollingConnection(null, port, useWinInet,
                            false, null, (short)0, true, null, null, true, connectionTimeout);
            _communityService.setConnectivity(conn);
            break;
        case 1: // direct
            _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting with direct connection");
            conn = new Connection[1];
            conn[0] = new DirectSocketConnection(port, connectionTimeout);
            _communityService.setConnectivity(conn);
            break;
        case 2: // direct http
            _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting with direct http connection, useWinInet [" + useWinInet + "]");
            conn = new Connection[1];
            conn[0] = new HybridPollingConnection("", port, useWinInet,
                            false, null, (short)0, false, null, null, false, connectionTimeout);
            _communityService.setConnectivity(conn);
            break;
        case 3: // socks4 proxy
            if ( proxyServer != null && proxyServer.length() != 0 ) {
                _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting with socks4 proxy, proxy = " + proxyServer 
                        + " proxy port = " + proxyPort + "  resolveLocally=" + connInfo.getProxyResolvesLocally() );
                conn = new Connection[1];
                // 0 resolves locally, 1 resolves remotely
                short socksMode = 1;
                if( connInfo.getProxyResolvesLocally() ) {
                    socksMode = 0;
                }
                conn[0] = new Socks4Connection(port, proxyServer, proxyPort, null, connectionTimeout, socksMode);
                _communityService.setConnectivity(conn);
            } else {
                _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity", "proxyServer is not set");
            }
            break;
        case 4: // socks5 proxy
            if ( proxyServer != null && proxyServer.length() != 0 ) {
                _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting with socks5 proxy, proxy = " + proxyServer 
                        + " proxy port = " + proxyPort + "  resolveLocally=" + connInfo.getProxyResolvesLocally()
                        + "Authentication: User Name = " + connInfo.getProxyUserName());
                conn = new Connection[1];
                // 0 resolves locally, 1 resolves remotely
                short socksMode = 1;
                if( connInfo.getProxyResolvesLocally() ) {
                    socksMode = 0;
                }
                conn[0] = new Socks5Connection(port, proxyServer, proxyPort, 
                    connInfo.getProxyUserName(), connInfo.getProxyPassword(), connectionTimeout, socksMode);
                _communityService.setConnectivity(conn);
            } else {
                _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity", "proxyServer is not set");
            }
            break;
        // common http proxy
        case 5:
            if ( proxyServer != null && proxyServer.length() != 0 ) {
            	boolean tlsThruHttp = false;
            	// The HTTP proxy path always turns useWinInet off, whatever the property returned.
            	useWinInet = false; // Disable wininet
				
                // Force a TLS connection through the http proxy when the system property is set.
                String forceTlsConn = System.getProperty("st.forceTlsConnThruHttpProxy");
                // Any value of this system property other than "false", such as "true" or "yes",
                // forces TLS through the proxy.
                if (forceTlsConn != null && !forceTlsConn.equals("false")) {
                	tlsThruHttp = true;
                	_logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Force to use TLS connection with http proxy, non-secure connection is forbidden!");
                }
                
            	_logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting with http proxy, proxy ["+ proxyServer +"] proxy port [" + proxyPort + "] useWinInet [" + useWinInet + "]");
                conn = new Connection[1];
                String proxyUserName = connInfo.getProxyUserName();
                String proxyPwd = connInfo.getProxyPassword();
                
                conn[0] = new HybridPollingConnection(null, port, useWinInet, tlsThruHttp, proxyServer, proxyPort, false, proxyUserName, proxyPwd, true, 
                		connectionTimeout);
                _communityService.setConnectivity(conn);
            } else {
                _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity", "proxyServer is not set");
            }
            break;
        case 6: // https proxy
            if ( proxyServer != null && proxyServer.length() != 0 ) {
                _logger.logp(Level.FINEST, STRtcSession.class.getName(), "setConnectivity", "Connecting with https proxy, proxy = " + proxyServer 
                        + " proxy port = " + proxyPort
                        + "Authentication: User Name = " + connInfo.getProxyUserName() );
                conn = new Connection[1];
                conn[0] = new HttpsConnection(port, proxyServer, proxyPort, 
                        connInfo.getProxyUserName(), connInfo.getProxyPassword(), connectionTimeout);
                _communityService.setConnectivity(conn);
            } else {
                _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity", "proxyServer is not set");
            }
            break;		
        // reverse proxy
        case 7:
            // The reverse proxy case uses the URL from ConnectionInfo instead of host and port,
            // and does not check for a proxy host.
            _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting using reverse proxy, useWinInet [" + useWinInet + "]");

            conn = new Connection[1];
            conn[0] = new HybridPollingConnection(connInfo.getReverseProxyURL(), useWinInet,
                    null, (short)0, true, connInfo.getProxyUserName(), connInfo.getProxyPassword(), false, connectionTimeout);
            _communityService.setConnectivity(conn);
            break;
        case 8: // TLS connection
            _logger.logp(Level.FINE, STRtcSession.class.getName(), "setConnectivity", "Connecting with TLS connection, port = " + port);

            conn = new Connection[1];
            // TLS wraps a plain socket on the server port. The trust store is the PKCS12 file
            // stkeystore.p12 in the user's home directory.
            SocketConnection sc = new SocketConnection(port, connectionTimeout);
            
            Properties tlsProps = new Properties();
            tlsProps.setProperty("tls.trust.store.file", System.getProperty("user.home") + File.separator + "stkeystore.p12");
            tlsProps.setProperty("tls.trust.store.password", "sametime");

            StTlsConfig tlsConfig = StTlsConfig.create(tlsProps);
            StTlsConnection tlsConn = new StTlsConnection(tlsConfig, sc);

            // TLS is enabled on the wrapper before it is placed in the array handed to the
            // community service.
            tlsConn.enableTLS();
            conn[0] = tlsConn;
            _communityService.setConnectivity(conn);

            break;
        default:
            // No connectivity is set here, so the login proceeds without the connections built by
            // this method.
            _logger.logp(Level.SEVERE, STRtcSession.class.getName(), "setConnectivity", "unknown connection type");
        }
    }

    /**
     * Add service listener
     * @param listener a ServiceListener
     */
    public void addServiceListener(ServiceListener listener) {
        // Not synchronized, unlike addSigninListener, but each Vector operation is atomic on its
        // own.
        _serviceListeners.addElement(listener);
    }

    /**
     * Remove service listener
     * @param listener a ServiceListener
     */
    public void removeServiceListener(ServiceListener listener) {
        _serviceListeners.removeElement(listener);
    }

    /**
     * Print out session specific information
     * @return "<object string>@<server host name>@<user's signin name>"
     */
    public String toString() {
        // _info is null after release, so the host and signin-name suffix appear only before then.
        if(null != _info) {
            return super.toString() + "@" + _info.getHostName() + "@" + _info.getSigninName();
        }
        return super.toString();
    }

    /**
     * Clean up a GMRS Session
     * @see com.ibm.collaboration.realtime.RtcSession#release()
     */
    public void release() {
    	
        // clear listeners that are added directly in this class
    	_signinListeners.removeAllElements();
    	// Both listener lists are emptied before teardown, so no callbacks reach listeners while
    	// services are released.
    	_serviceListeners.removeAllElements();
    	
        if ( _communityService != null ) {
            // The status listener was added to the login in loggedIn, so it is removed from the
            // current login if there is one.
            Login login = _communityService.getLogin();
            if (login != null) {
                login.removeMyStatusListener(_self);
            }
            _communityService.removeLoginListener(this);
            _communityService = null;
        }
        if ( _awarenessService != null ) {
            _awarenessService.removeAwarenessServiceListener(this);
            _awarenessService.removeMyAttributeListener(_self);
            _awarenessService = null;
        }
        // Every reference is null-checked, so release works on a partly built session and can be
        // called more than once.
        if ( _session != null ) {
            _session.stop();
            _session.unloadSession();
            _session = null;
        }
        if ( _self != null ) {
            _self.release();
            _self=null;
        }
        if ( _meetingService != null ) {
            _meetingService.release();
            _meetingService = null;
        }
        if ( _presenceService != null ) {
            _presenceService.release();
            _presenceService = null;
        }
        
        if ( _notificationService != null ) {
            _notificationService.release();
            _notificationService = null;
        }

        // Clearing _info also shortens toString to the plain object string.
        _info = null;
    }


}
