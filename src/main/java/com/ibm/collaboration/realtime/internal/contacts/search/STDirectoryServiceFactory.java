/*
 * Hands each session its own directory service over the community server.
 */
package com.ibm.collaboration.realtime.internal.contacts.search;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;

/**
 * Makes the directory services of the community server's sessions.
 */
public class STDirectoryServiceFactory implements DirectoryServiceFactory {

	/**
	 * A new STDirectoryService is built on every call, so listeners added to one instance do not
	 * carry over to the next. A null session yields null.
	 */
	public DirectoryService getDirectoryService(RtcSession session) {
		return session == null ? null : new STDirectoryService(session);
	}
}
