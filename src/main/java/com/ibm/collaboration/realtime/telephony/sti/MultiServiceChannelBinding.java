package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelServiceListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.communityevents.CommunityEventsServiceEvent;
import com.lotus.sametime.communityevents.CommunityEventsServiceListener;
import com.lotus.sametime.communityevents.SALoginEvent;
import com.lotus.sametime.communityevents.SALoginListener;
import com.lotus.sametime.core.types.STId;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Binding that lets several server application instances share one service type, so the ones with
 * the smaller login id open channels and the others accept them.
 */
public class MultiServiceChannelBinding extends ActiveInitiationServiceChannelBinding {
    private static final Logger logger = Logger.getLogger(STIService.class.getName());
    private static final String sourceClass = MultiServiceChannelBinding.class.getName();

    private SALoginListener _serviceListener;
    protected ChannelServiceHandler _channelHandler;
    protected CommunityEventsServiceListener _communityEventsServiceListener;

    @Override
    public void establishChannel(ChannelListener listener) {
	if (logger.isLoggable(Level.FINEST)) {
	    logger.entering(sourceClass, "establishChannel", new Object[] { listener });
	}
	
	// disable timed retry - service listening for new logins
	disableRetry();

	// init instance objects
	setChannelListener(listener);
	// All three handlers are created before any is registered, so a callback arriving during
	// registration never finds a null field.
	_serviceListener = new ServiceHandler();
	_channelHandler = new ChannelServiceHandler();
	_communityEventsServiceListener = new CommunityEventServiceHandler();
	
	getChannelService().addChannelServiceListener(_channelHandler);
	// Marks this service type as up, so incoming channels for it can reach the channel handler
	// added just above.
	getServerAppService().serviceUp(new int[] { getServiceType() });
	// The SA login listener is only added once this listener reports that the community events
	// service is available.
	getCommunityEventsService().addCommunityEventsServiceListener(_communityEventsServiceListener);
	
	if (logger.isLoggable(Level.FINEST)) {
	    logger.exiting(sourceClass, "establishChannel");
	}
    }

    @Override
    public void dispose() {
	// remove listener for this service
	getChannelService().removeChannelServiceListener(_channelHandler);
	
	// service is no longer available
	getServerAppService().serviceDown(new int[] { getServiceType() });
	
	// the SA login listener may not have been added yet
	try {
	    // Removal can throw when the SA login listener was never added, because the community
	    // events service never became available, so the error is swallowed.
	    getCommunityEventsService().removeSALoginListener(_serviceListener);
	} catch(Throwable t) {
	    // ignore
	}
	
	getCommunityEventsService().removeCommunityEventsServiceListener(_communityEventsServiceListener);
	
	// Superclass cleanup runs last, after every listener this class added has been removed.
	super.dispose();
    }

    /**
     * Returns an instance of the Server Application service interface for this
     * service.
     * 
     * @return
     */
    protected ServerAppService getServerAppService() {
	// The component is looked up by this name and cast, so it must be the one that implements
	// ServerAppService.
	return (ServerAppService) getSTSession().getCompApi("com.lotus.sametime.community.STBase");
    }

    /**
     * Reacts to server application logins and opens a channel to matching peers.
     */
    private class ServiceHandler implements SALoginListener {
	/**
	 * Called when someone logs into a server application on the
	 * Sametime server.
	 * 
	 * @param e
	 */
	public void saLoggedIn(final SALoginEvent e) {
	    if (logger.isLoggable(Level.FINEST))
		logger.finest("saLoggedIn: login AppName = " + e.getAppName());

	    // The application name comes from the config and defaults to "Telephony SA" when the
	    // property is not set.
	    final String appName = getConfig().getProperty("STIServerApplicationName", "Telephony SA");

	    if (e.getAppName().equals(appName)) {
		STId saUid = e.getLoginInfo().getLoginId();
		STId myUid = getCommunityService().getLogin().getMyUserInstance().getLoginId();
		if (logger.isLoggable(Level.FINEST))
		    logger.finest("saLoggedIn: " + saUid + " local:" + myUid);

		// Only the side whose id string sorts higher opens the channel, so two peers never open
		// channels to each other. For example, with ids "a" and "b", only "b" opens a channel to
		// "a", and "a" accepts it in ChannelServiceHandler.
		if (saUid.toString().compareTo(myUid.toString()) < 0) {
		    if (logger.isLoggable(Level.FINEST))
			logger.finest("Opening multi service channel to: " + saUid);
		    openChannel(saUid);
		}
	    }
	}

	/**
	 * Logouts are ignored, so any teardown of a peer's channel is left to the channel listener.
	 */
	public void saLoggedOut(SALoginEvent e) {
	}
    }

    /**
     * Accepts every incoming channel of this service type and stays registered for further
     * channels until dispose.
     */
    private class ChannelServiceHandler implements ChannelServiceListener {
	/**
	 * Called when a client has access to the service. Accepts the channel.
	 * 
	 * @param e
	 */
	public void channelReceived(ChannelEvent e) {
	    // Channels of other service types are left for other listeners to handle.
	    if (e.getChannel().getServiceType() == getServiceType()) {
		e.getChannel().addChannelListener(getChannelListener());
		// Accepts the channel at the same encryption level it was opened with.
		e.getChannel().accept(e.getChannel().getEncLevel(), null);
	    }
	}
    }
    
    private class CommunityEventServiceHandler implements CommunityEventsServiceListener {
	/**
	 * Called when the community events service is available
	 */
	public void serviceAvailable(CommunityEventsServiceEvent e) {
	    if (logger.isLoggable(Level.FINEST)) {
		logger.entering(sourceClass, "serviceAvailable", new Object[] { e });
	    }
	    
	    // Registration waits for this callback because the SA login listener cannot be added
	    // before the service is available.
	    getCommunityEventsService().addSALoginListener(_serviceListener);
	    
	    if (logger.isLoggable(Level.FINEST)) {
		logger.exiting(sourceClass, "serviceAvailable");
	    }
	}

	/**
	 * Called when the community events service becomes unavailable.
	 * @param e
	 */
	public void serviceUnavailable(CommunityEventsServiceEvent e) {
	    // Nothing is removed here, so the SA login listener stays registered until dispose.
	    if (logger.isLoggable(Level.FINEST)) {
		logger.entering(sourceClass, "serviceUnavailable", new Object[] { e });
	    }
	}
    }
}
