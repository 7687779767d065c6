package com.ibm.collaboration.realtime.im.community.internal;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.ConnectionInfo;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.NullValueException;
import com.ibm.collaboration.realtime.ProtocolSessionFactory;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.SelfListener;
import com.ibm.collaboration.realtime.SelfLocationEvent;
import com.ibm.collaboration.realtime.SelfStatusEvent;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.capability.Capability;
import com.ibm.collaboration.realtime.capability.CapabilityEvent;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.capability.ICapabilityListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.presence.server.Server;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A community of the user: logs in through the session of its protocol (the protocol's session
 * factory is the service hub's service of type ProtocolSessionFactory for the community's provider),
 * and tells the community service's listeners and the message bus of its log-ins and status.
 * Log-in event types: 1 logged in, 2 logged out, 4 connecting.
 */
public class CommunityImpl implements CommunityInternal, SigninListener, SelfListener, ICapabilityListener {

	private static final Logger logger = Logger.getLogger(CommunityImpl.class.getName());

	/** the protocol of communities whose settings name none */
	private static final String DEFAULT_PROVIDER = "sametime"; //$NON-NLS-1$

	private static final String OFFLINE = "offline"; //$NON-NLS-1$

	private final CommunityServiceImpl service;

	private volatile CommunityConfig config;

	private volatile RtcSession session;

	/** the session that signed out (or was refused), while the listeners hear of it (e.g. to take off its attributes) */
	private volatile RtcSession closing;

	private volatile boolean loggedIn;

	private volatile boolean loggingIn;

	private String password;

	private String loginToken;

	private String loginTokenType;

	/** the status message without its extension */
	private String statusMessage = ""; //$NON-NLS-1$

	CommunityImpl(CommunityConfig config, CommunityServiceImpl service) {
		this.config = config;
		this.service = service;
	}

	void setConfig(CommunityConfig config) {
		this.config = config;
	}

	public CommunityConfig getConfig() {
		return config;
	}

	public String getId() {
		return config.getId();
	}

	public String getHost() {
		return config.getHost();
	}

	public String getProviderId() {
		return config.getProviderId() != null ? config.getProviderId() : DEFAULT_PROVIDER;
	}

	public String getAlias() {
		return config.getAlias() != null ? config.getAlias() : config.getHost();
	}

	public String getAliasWithUserId() {
		return getAlias() + " (" + getUserId() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getUsername() {
		return config.getUsername();
	}

	/**
	 * @return the user's id in the community once logged in, else the user name
	 */
	public String getUserId() {
		RtcSession s = session;
		if (loggedIn && s != null && s.getSelf().getKey() != null) {
			return s.getSelf().getKey().getId();
		}
		return config.getUsername();
	}

	public synchronized String getPassword() {
		return password;
	}

	public synchronized void setPassword(String password) {
		this.password = password;
	}

	public synchronized String getLoginToken() {
		return loginToken;
	}

	public synchronized String getLoginTokenType() {
		return loginTokenType;
	}

	public synchronized void setLoginToken(String token, String tokenType) {
		loginToken = token;
		loginTokenType = tokenType;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isLoggingIn() {
		return loggingIn;
	}

	public RtcSession getRtcSession() {
		return loggedIn ? session : closing;
	}

	/**
	 * @return the service hub's service of that type for this community's protocol, or null
	 */
	public Object getService(String type) {
		try {
			return ServiceHub.getService(type, getProviderId(), ""); //$NON-NLS-1$
		} catch (ServiceException e) {
			logger.log(Level.FINE, type, e);
			return null;
		}
	}

	public void addListener(CommunityListener listener) {
		service.addCommunityListener(listener);
	}

	public void removeListener(CommunityListener listener) {
		service.removeCommunityListener(listener);
	}

	/**
	 * @return the community id the server gives the user's key, or null before log-in
	 */
	public String getServerCommunityId() {
		RtcSession s = getRtcSession();
		return s == null || s.getSelf().getKey() == null ? null : s.getSelf().getKey().getCommunityName();
	}

	/**
	 * @return the version the server publishes as its "serverVersion" attribute, or null
	 */
	public String getServerVersion() {
		RtcSession s = getRtcSession();
		ServerAttribute version = s == null ? null : new Server(s).getAttribute("serverVersion"); //$NON-NLS-1$
		return version == null ? null : version.getValue();
	}

	/**
	 * Log in with the settings, the password or token set; the listeners hear "connecting" (4), then
	 * "logged in" (1) or "logged out" (2).
	 */
	public void login() {
		ProtocolSessionFactory factory;
		synchronized (this) {
			if (session != null) {
				return;
			}
			factory = (ProtocolSessionFactory) getService(ProtocolSessionFactory.class.getName());
			if (factory == null) {
				logger.log(Level.WARNING, "no session factory for {0}", getProviderId()); //$NON-NLS-1$
				return;
			}
			SigninInfo info = factory.getSigninInfo();
			info.setHostName(config.getHost());
			info.setSigninName(config.getUsername());
			if (password != null) {
				info.setPassword(password.toCharArray());
			}
			info.setToken(loginToken);
			info.setConnectionInfo(new ConnectionInfo(ConnectionInfo.DIRECT, (short) config.getPort()));
			session = factory.createRtcSession(info);
			session.addSigninListener(this);
			loggingIn = true;
		}
		service.fireLogin(new CommunityLoginEvent(getId(), 4));
		session.signIn();
	}

	public void logout() {
		RtcSession s = session;
		if (s != null) {
			s.signOut();
		}
	}

	public void signedIn(SigninEvent event) {
		loggingIn = false;
		loggedIn = true;
		session.getSelf().addSelfListener(this);
		CapabilityUtil.getCapabilityService().addCapabilityListener(this);
		publishCapabilities();
		service.fireLogin(new CommunityLoginEvent(getId(), 1));
		post(MessageEventConstants.ImConnected);
	}

	public void signedOut(SigninEvent event) {
		boolean wasIn = loggedIn;
		loggingIn = false;
		loggedIn = false;
		RtcSession s = session;
		if (s != null) {
			s.removeSigninListener(this);
			if (s.getSelf() != null) {
				s.getSelf().removeSelfListener(this);
			}
		}
		session = null;
		CapabilityUtil.getCapabilityService().removeCapabilityListener(this);
		closing = s;
		service.fireLogin(new CommunityLoginEvent(getId(), 2));
		closing = null;
		if (wasIn) {
			post(MessageEventConstants.ImDisconnected);
		}
	}

	/**
	 * The client's capabilities changed: the server is given those of this community.
	 */
	public void handleCapabilityEvent(CapabilityEvent event) {
		if (event.getCommunityId() == null || event.getCommunityId().equals(getId())) {
			publishCapabilities();
		}
	}

	/**
	 * Give the server the client's capabilities: those for all communities and those for this one.
	 */
	private void publishCapabilities() {
		RtcSession s = getRtcSession();
		if (s == null) {
			return;
		}
		CapabilitiesList list = new CapabilitiesList();
		// a copy: another community's log-in may register a capability meanwhile
		for (Capability c : new ArrayList<Capability>(CapabilityUtil.getCapabilities())) {
			if (c.getValue() != null && (c.getCommunityId() == null || c.getCommunityId().equals(getId()))) {
				try {
					list.put(c.getId(), c.getValue());
				} catch (NullValueException e) {
					// values are checked above
				}
			}
		}
		s.getSelf().setCapabilities(list);
	}

	private void post(MessageEventCode code) {
		MessageEvent event = new MessageEvent(code);
		event.setProperty("connectionUID", getId()); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	public void myStatusChanged(SelfStatusEvent event) {
		service.fireStatus(new CommunityStatusEvent(getId(), 1, event.getStatus()));
	}

	public void myLocationChanged(SelfLocationEvent event) {
		// the location is not part of the community's status
	}

	/**
	 * @return the user's status, "offline" when not logged in
	 */
	public String getStatus() {
		RtcSession s = getRtcSession();
		return s == null ? OFFLINE : s.getSelf().getStatus();
	}

	public void setStatus(String status) {
		setStatus(status, statusMessage);
	}

	public void setStatus(String status, String message) {
		statusMessage = message == null ? "" : message; //$NON-NLS-1$
		RtcSession s = getRtcSession();
		if (s != null) {
			s.getSelf().changeStatus(status, statusMessage);
		}
	}

	/**
	 * Show the extension after the status message.
	 */
	public void setStatusExtension(String extension) {
		RtcSession s = getRtcSession();
		if (s != null) {
			Self self = s.getSelf();
			self.changeStatus(self.getStatus(), extension == null ? statusMessage : statusMessage + extension);
		}
	}

	public void setLocation(Location location) {
		RtcSession s = getRtcSession();
		if (s != null) {
			s.getSelf().setLocation(location);
		}
	}
}
