/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.comparch;

import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.communityevents.CommunityEventsService;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUserInstance;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process community server of one host name: its users, the sessions logged in to it, the
 * tokens it gave out and the places and server applications it holds. The sessions' components ask it
 * who is there and hand it what they send; it hands that on to the other sessions' components.
 * <p>
 * The users are read from the properties file named by the system property {@value #USERS_PROPERTY}:
 * one line per user, {@code loginId=password,Display Name[,mail address[,telephone]]}. Its attributes (those a
 * session watching the server is told) are those of the system property {@value #ATTRIBUTES_PROPERTY}:
 * {@code key=value} pairs separated by commas, a whole number an int, true or false a boolean, else text.
 */
public final class StandInServer {

	public static final String USERS_PROPERTY = "sametime.standin.users"; //$NON-NLS-1$

	public static final String ATTRIBUTES_PROPERTY = "sametime.standin.serverAttributes"; //$NON-NLS-1$

	private static final Map<String, StandInServer> servers = new HashMap<String, StandInServer>();

	private final String host;

	private final List<STBase> logins = new CopyOnWriteArrayList<STBase>();

	private final Map<String, String> tokens = new HashMap<String, String>();

	private final Map<String, Object> places = new HashMap<String, Object>();

	private StandInServer(String host) {
		this.host = host;
	}

	/**
	 * @return the server of that host name (one per name, case ignored)
	 */
	public static synchronized StandInServer forHost(String host) {
		String key = host == null ? "" : host.toLowerCase(); //$NON-NLS-1$
		StandInServer server = servers.get(key);
		if (server == null) {
			server = new StandInServer(key);
			servers.put(key, server);
		}
		return server;
	}

	/**
	 * @return the server's attributes, from the setting {@value #ATTRIBUTES_PROPERTY}
	 */
	public List<STExtendedAttribute> getAttributes() {
		List<STExtendedAttribute> attributes = new ArrayList<STExtendedAttribute>();
		for (String pair : System.getProperty(ATTRIBUTES_PROPERTY, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
			int eq = pair.indexOf('=');
			if (eq > 0) {
				int key = Integer.parseInt(pair.substring(0, eq).trim());
				String value = pair.substring(eq + 1).trim();
				attributes.add(value.matches("-?\\d+") ? new STExtendedAttribute(key, Integer.parseInt(value)) //$NON-NLS-1$
						: value.equals("true") || value.equals("false") ? new STExtendedAttribute(key, Boolean.parseBoolean(value)) //$NON-NLS-1$ //$NON-NLS-2$
								: new STExtendedAttribute(key, value));
			}
		}
		return attributes;
	}

	public String getHost() {
		return host;
	}

	/**
	 * @return the directory: login id to {id, password, display name, mail address, telephone}
	 */
	public Map<String, String[]> getUsers() {
		Map<String, String[]> users = new HashMap<String, String[]>();
		String file = System.getProperty(USERS_PROPERTY);
		if (file == null) {
			return users;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			return users;
		}
		for (String id : p.stringPropertyNames()) {
			String[] v = p.getProperty(id).split(",", 4); //$NON-NLS-1$
			users.put(id.toLowerCase(), new String[] { id, v[0], v.length > 1 ? v[1].trim() : id,
					v.length > 2 ? v[2].trim() : "", v.length > 3 ? v[3].trim() : "" }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return users;
	}

	/**
	 * @return the directory entry of the user of that login id or display name, or null
	 */
	public String[] findUser(String name) {
		if (name == null) {
			return null;
		}
		Map<String, String[]> users = getUsers();
		String[] user = users.get(name.toLowerCase());
		if (user == null) {
			for (String[] u : users.values()) {
				if (u[2].equalsIgnoreCase(name)) {
					return u;
				}
			}
		}
		return user;
	}

	/**
	 * @return the user's entry when the password is the user's, else null
	 */
	public String[] authenticate(String name, char[] password) {
		String[] user = findUser(name);
		return user != null && password != null && user[1].equals(new String(password)) ? user : null;
	}

	/**
	 * @return the entry of the user the token was given to, when it was given for that name, else null
	 */
	public synchronized String[] authenticateToken(String name, String token) {
		String owner = token == null ? null : tokens.get(token);
		String[] user = findUser(name);
		return owner != null && user != null && owner.equalsIgnoreCase(user[0]) ? user : null;
	}

	/**
	 * @return a new token for the user
	 */
	public synchronized String generateToken(String userId) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, userId);
		return token;
	}

	/**
	 * A session logged in: the others' community events components are told.
	 */
	public void addLogin(STBase login, boolean serverApp) {
		logins.add(login);
		loginChanged(login, serverApp, true);
	}

	public void removeLogin(STBase login, boolean serverApp) {
		logins.remove(login);
		loginChanged(login, serverApp, false);
	}

	private void loginChanged(STBase login, boolean serverApp, boolean in) {
		STUserInstance who = login.getLogin() == null ? null : login.getLogin().getMyUserInstance();
		for (STBase b : logins) {
			Object events = b.getSession().getCompApi("com.lotus.sametime.communityevents.CommunityEventsComp"); //$NON-NLS-1$
			if (events != null && b != login && who != null) {
				((CommunityEventsService) events).loginChanged(who, serverApp, in);
			}
		}
	}

	/**
	 * @return the sessions logged in to this server
	 */
	public List<STBase> getLogins() {
		return logins;
	}

	/**
	 * @return the sessions of the user of that id, logged in to this server
	 */
	public List<STBase> getLogins(String userId) {
		List<STBase> result = new ArrayList<STBase>();
		for (STBase b : logins) {
			if (b.getLogin() != null && b.getLogin().getMyUserInstance().getId().getId().equalsIgnoreCase(userId)) {
				result.add(b);
			}
		}
		return result;
	}

	/**
	 * Tell every session's awareness component that the user's status or attributes changed.
	 */
	public void userChanged(String userId) {
		for (STBase b : logins) {
			Object awareness = b.getSession().getCompApi("com.lotus.sametime.awareness.AwarenessComp"); //$NON-NLS-1$
			if (awareness != null) {
				((AwarenessService) awareness).userChanged(this, userId);
			}
		}
	}

	/**
	 * Send a message of the server's administrator to every session logged in.
	 */
	public void sendAdminMessage(String text) {
		for (STBase b : logins) {
			b.adminMessage(text);
		}
	}

	/**
	 * @return the place of that name, made by the factory when not there yet
	 */
	public synchronized Object getPlace(String name, java.util.function.Supplier<Object> factory) {
		Object place = places.get(name);
		if (place == null && factory != null) {
			place = factory.get();
			places.put(name, place);
		}
		return place;
	}

	public synchronized void removePlace(String name) {
		places.remove(name);
	}
}
