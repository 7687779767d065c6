/*
 * Turns incoming instant messages of the PhoneGrid IM type on one community into new PhoneGrid
 * sessions, ignoring every other IM type. Each constructed listener records itself in a static
 * table keyed by its community, so getListener can find it later. IMServerEngine.stop uses that
 * lookup to unregister it. For a matching IM, the partner's id keys an IMSession, which is given
 * the community's STUN server, handed to a new PhoneGridSession, and then attached to the IM as a
 * listener for that conversation's later events.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.IMSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.PhoneGridSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Constants;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/** 
 * 
 * Registered as an IM Service Listener for a community; starts a
 * PhoneGrid session for each incoming PhoneGrid IM.
 *
 */
public class IMListener implements ImServiceListener {
	private static final Logger logger = Logger.getLogger(IMListener.class.getPackage().getName());
	private final CommunityInternal community;
	/**
	 * Shared by all instances; creating a second listener for the same community replaces the
	 * first entry.
	 */
	private static Hashtable table = new Hashtable();
	
	/**
	 * @param community
	 * @return IMListener associated with given community
	 */
	public static IMListener getListener(CommunityInternal community) {
		// Returns null when no listener has been constructed for this community.
		return (IMListener) table.get(community);
	}
	/**
	 * @param community 
	 */
	public IMListener(CommunityInternal community) {
		this.community = community;
		table.put(community, this);
	}
	
	/** 
	 * @see com.lotus.sametime.im.ImServiceListener#imReceived(com.lotus.sametime.im.ImEvent)
	 */
	public void imReceived(ImEvent evt) {		
		// Plain int comparison, so only IMs whose type equals Constants.PHONEGRID_IM_TYPE start a
		// session.
		if (evt.getIm().getType() == Constants.PHONEGRID_IM_TYPE) {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.IMListener_0, evt.getIm().getPartner().getName(), evt.getIm().getPartner().getId().getId()));			
			IMSession imsession = new IMSession(evt.getIm(), evt.getIm().getPartner().getId().getId());				
			// The STUN lookup uses this listener's own community user id and community id, not the
			// partner's.
			InetSocketAddress stunServer = CommunityAdapter.getStunCapability(community.getUserId(), community.getId());
			if (logger.isLoggable(Level.FINE)) logger.fine("STUN server " + stunServer + " for " + community.getUserId()); //$NON-NLS-1$ //$NON-NLS-2$
			imsession.setStunServer(stunServer);
			new PhoneGridSession(imsession, community, evt.getIm().getPartner().getId().getId());
			// Attached only after the STUN server is set and the PhoneGridSession is built, so the
			// session is fully set up before it handles IM events.
			evt.getIm().addImListener(imsession);
		}				
	}

}
