/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.im.InstantMessagingService;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The community component of a session: logs the session in to the in-process server of a host (as a
 * user, by password or token, or as a server application), keeps the login, and carries the
 * channels to server applications and other sessions.
 */
public class STBase implements CommunityService, ChannelService, ServerAppService {

	/** status type of a user who is active */
	private static final int ACTIVE = 32;

	/** client type of the logins made here */
	private static final short CLIENT_TYPE = 0x1000;

	private static final AtomicInteger loginCount = new AtomicInteger();

	private final STSession session;

	private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<LoginListener>();

	private final List<AdminMsgListener> adminListeners = new CopyOnWriteArrayList<AdminMsgListener>();

	private final List<ServiceListener> serviceListeners = new CopyOnWriteArrayList<ServiceListener>();

	private final List<ChannelServiceListener> channelListeners = new CopyOnWriteArrayList<ChannelServiceListener>();

	private final Set<Integer> services = new HashSet<Integer>();

	private volatile StandInServer server;

	private boolean serverApp;

	private volatile Login login;

	private STUserStatus loginStatus;

	private Connection[] connectivity;

	private long keepAliveRate;

	private int reconnectAttempts;

	STBase(STSession session) {
		this.session = session;
	}

	public STSession getSession() {
		return session;
	}

	/**
	 * @return the server the session is logged in to, or null
	 */
	public StandInServer getServer() {
		return login == null ? null : server;
	}

	public void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	public void removeLoginListener(LoginListener listener) {
		loginListeners.remove(listener);
	}

	public void addAdminMsgListener(AdminMsgListener listener) {
		adminListeners.add(listener);
	}

	public void removeAdminMsgListener(AdminMsgListener listener) {
		adminListeners.remove(listener);
	}

	public void addServiceListener(ServiceListener listener) {
		serviceListeners.add(listener);
	}

	public void removeServiceListener(ServiceListener listener) {
		serviceListeners.remove(listener);
	}

	public void addChannelServiceListener(ChannelServiceListener listener) {
		channelListeners.add(listener);
	}

	public void removeChannelServiceListener(ChannelServiceListener listener) {
		channelListeners.remove(listener);
	}

	public void setLoginStatus(boolean set, STUserStatus status) {
		loginStatus = set ? status : null;
	}

	/**
	 * Only stored in this stub; login finds the in-process server by host name and never uses
	 * these connections.
	 */
	public void setConnectivity(Connection[] connections) {
		connectivity = connections;
	}

	public Connection[] getConnectivity() {
		return connectivity;
	}

	/**
	 * Only stored in this stub; no keep-alive is ever sent, unlike the toolkit, which keeps its
	 * server connection alive at this rate.
	 */
	public void setKeepAliveRate(long rate) {
		keepAliveRate = rate;
	}

	public long getKeepAliveRate() {
		return keepAliveRate;
	}

	/**
	 * Only the attempt count is kept and the interval is ignored; nothing here ever logs in again
	 * after a lost login, unlike the toolkit, which retries the connection.
	 */
	public void enableAutomaticReconnect(int attempts, long interval) {
		reconnectAttempts = attempts;
	}

	public void disableAutomaticReconnect() {
		reconnectAttempts = 0;
	}

	/**
	 * Log in as a user of the host's server; a wrong name or password ends in loggedOut.
	 */
	public void loginByPassword(final String host, final String name, final char[] password) {
		final char[] secret = password == null ? null : password.clone();
		session.dispatch(() -> login(host, StandInServer.forHost(host).authenticate(name, secret)));
	}

	/**
	 * Log in with a token the server gave out for that user.
	 */
	public void loginByToken(final String host, final String name, final String token) {
		session.dispatch(() -> login(host, StandInServer.forHost(host).authenticateToken(name, token)));
	}

	/**
	 * Log in as a server application offering the given services.
	 */
	public void loginAsServerApp(final String host, short loginType, final String appName, int[] serviceTypes) {
		serviceUp(serviceTypes);
		serverApp = true;
		session.dispatch(() -> login(host, new String[] { appName, "", appName, "" })); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void login(String host, String[] user) {
		if (login != null) {
			return;
		}
		if (user == null) {
			fireLogin(new LoginEvent(this, null, STError.ST_AUTH_FAILED, host, false), false);
			return;
		}
		server = StandInServer.forHost(host);
		STUserInstance me = new STUserInstance(new STLoginId(user[0] + "#" + loginCount.incrementAndGet(), ""), //$NON-NLS-1$ //$NON-NLS-2$
				CLIENT_TYPE, new STId(user[0], ""), user[2], user[3], InetAddress.getLoopbackAddress(), //$NON-NLS-1$
				new STServer(new STId(host, ""), host, "")); //$NON-NLS-1$ //$NON-NLS-2$
		login = new Login(this, me, loginStatus != null ? loginStatus
				: new STUserStatus(ACTIVE, (int) System.currentTimeMillis(), "")); //$NON-NLS-1$
		server.addLogin(this, serverApp);
		fireLogin(new LoginEvent(this, login, STError.ST_OK, host, false), true);
		// the server tells the client the status it logged in with
		login.changeMyStatus(login.getMyStatus());
	}

	public void logout() {
		final Login old = login;
		if (old == null) {
			return;
		}
		Object im = session.getCompApi("com.lotus.sametime.im.ImComp"); //$NON-NLS-1$
		if (im != null) { // the server closes the user's conversations
			((InstantMessagingService) im).loggedOut();
		}
		server.removeLogin(this, serverApp);
		login = null;
		fireLogin(new LoginEvent(this, old, STError.ST_USER_LOGGED_OUT, server.getHost(), false), false);
		server.userChanged(old.getMyUserInstance().getId().getId());
	}

	public boolean isLoggedIn() {
		return login != null;
	}

	public Login getLogin() {
		return login;
	}

	/**
	 * @return the client's address as the server sees it
	 */
	public String getServerPovIp() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	private void fireLogin(final LoginEvent event, final boolean in) {
		session.dispatch(() -> {
			for (LoginListener l : loginListeners) {
				if (in) {
					l.loggedIn(event);
				} else {
					l.loggedOut(event);
				}
			}
		});
	}

	/**
	 * Tell the server the user's status or attributes changed.
	 */
	void statusChanged() {
		Login l = login;
		if (l != null) {
			server.userChanged(l.getMyUserInstance().getId().getId());
		}
	}

	public void serviceUp(int[] serviceTypes) {
		synchronized (services) {
			for (int s : serviceTypes) {
				services.add(s);
			}
		}
	}

	public void serviceDown(int[] serviceTypes) {
		synchronized (services) {
			for (int s : serviceTypes) {
				services.remove(s);
			}
		}
	}

	/**
	 * @return true when this login offers the service
	 */
	public boolean offers(int serviceType) {
		synchronized (services) {
			return services.contains(serviceType);
		}
	}

	/**
	 * Tell the service listeners when a login of the server offers the service.
	 */
	public void senseService(final int serviceType) {
		if (findChannelPeer(serviceType, null) != null) {
			final ServiceEvent event = new ServiceEvent(this, serviceType);
			session.dispatch(() -> {
				for (ServiceListener l : serviceListeners) {
					l.serviceAvailable(event);
				}
			});
		}
	}

	public Channel createChannel(int serviceType, int protocolType, int protocolVersion, EncLevel encLevel, byte[] data,
			STId target) {
		return new Channel(this, serviceType, encLevel, data, target);
	}

	/**
	 * @return the other login that takes a channel: the target's when one is given, else one offering the service
	 */
	STBase findChannelPeer(int serviceType, STId target) {
		StandInServer s = getServer();
		if (s == null) {
			return null;
		}
		for (STBase other : s.getLogins()) {
			if (other == this || other.login == null) {
				continue;
			}
			STUserInstance them = other.login.getMyUserInstance();
			if (target != null ? target.getId().equalsIgnoreCase(them.getId().getId())
					|| target.getId().equalsIgnoreCase(them.getLoginId().getId()) : other.offers(serviceType)) {
				return other;
			}
		}
		return null;
	}

	void channelReceived(Channel channel) {
		final ChannelEvent event = new ChannelEvent(this, channel, STError.ST_OK, (short) 0, channel.getData());
		session.dispatch(() -> {
			for (ChannelServiceListener l : channelListeners) {
				l.channelReceived(event);
			}
		});
	}

	/**
	 * Deliver a message of the server's administrator.
	 */
	public void adminMessage(String text) {
		final AdminMsgEvent event = new AdminMsgEvent(this, text);
		session.dispatch(() -> {
			for (AdminMsgListener l : adminListeners) {
				l.adminMsgReceived(event);
			}
		});
	}
}
