/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.token;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The token component: asks the server for a token of the logged-in user. */
public class TokenService {

	private final STSession session;

	private final List<TokenServiceListener> listeners = new CopyOnWriteArrayList<TokenServiceListener>();

	TokenService(STSession session) {
		this.session = session;
	}

	public void addTokenServiceListener(TokenServiceListener listener) {
		listeners.add(listener);
	}

	public void removeTokenServiceListener(TokenServiceListener listener) {
		listeners.remove(listener);
	}

	public void generateToken() {
		STBase base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
		StandInServer server = base.getServer();
		final TokenEvent event;
		if (server == null) {
			event = new TokenEvent(this, null, STError.ST_USER_NOT_ONLINE);
		} else {
			String user = base.getLogin().getMyUserInstance().getId().getId();
			event = new TokenEvent(this, new Token(user, server.generateToken(user)), STError.ST_OK);
		}
		session.dispatch(() -> {
			for (TokenServiceListener l : listeners) {
				if (event.getToken() != null) {
					l.tokenGenerated(event);
				} else {
					l.generateTokenFailed(event);
				}
			}
		});
	}
}
