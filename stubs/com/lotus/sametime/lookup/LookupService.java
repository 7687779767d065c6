/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.lookup;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The look-up component: finds users in the server's directory.
 */
public class LookupService {

	private final STSession session;

	LookupService(STSession session) {
		this.session = session;
	}

	/**
	 * @return the directory entries {id, display name, mail address, telephone} whose id or mail address is the
	 *         name, or whose display name starts with it (case ignored); empty when not logged in
	 */
	public List<String[]> findUsers(String name) {
		List<String[]> found = new ArrayList<String[]>();
		StandInServer server = ((STBase) session.getCompApi("com.lotus.sametime.community.STBase")).getServer(); //$NON-NLS-1$
		if (server == null || name == null) {
			return found;
		}
		String n = name.trim().toLowerCase();
		for (String[] u : server.getUsers().values()) {
			if (u[0].equalsIgnoreCase(n) || u[3].equalsIgnoreCase(n) || u[2].toLowerCase().startsWith(n)) {
				found.add(new String[] { u[0], u[2], u[3], u[4] });
			}
		}
		return found;
	}
}
