/*
 * Lazily created singleton that attaches an IMListener to each logged-in community whose provider
 * id is "sametime", compared without regard to case, and registers the PhoneGrid IM type with that
 * community's IM service. The static start() schedules a system Job that calls start(true). That
 * call waits on the instance monitor until the IM service is available. notifyLoggedIn either
 * wakes that waiter with notifyAll or, once the engine has started, rebuilds the listeners by
 * calling stop and then start(false). start, stop and notifyLoggedIn all lock the instance, and
 * isStarted turns repeated starts into no-ops.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Constants;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.im.InstantMessagingService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/** 
 * 
 * Main class for server
 *
 */
public class IMServerEngine  {
    private final static Logger logger = Logger.getLogger(IMServerEngine.class.getPackage().getName());

	/* singleton instance */
	private static IMServerEngine instance = null; 
	/**
	 * Set only at the end of a start that completes, and cleared by stop; it keeps a second start
	 * from adding duplicate listeners.
	 */
	private boolean isStarted = false;

	/* can only be instantiated by itself */
	private IMServerEngine() {};		
		
	/**
	 * 
	 * start layer synchronously
	 * 
	 * @param wait true if should wait for IM Service to start
	 * @throws PhoneGridException 
	 */
	public synchronized void start(boolean wait) throws PhoneGridException {
		// wait() releases the monitor so notifyLoggedIn can enter and call notifyAll; the loop
		// rechecks availability after each wakeup, and an interrupt just loops again. With wait
		// false this step is skipped.
		while (wait && !CommunityAdapter.isImServiceAvailable()) {
			try {
				if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.IMServerEngine_0);
				wait();
			} catch (InterruptedException e) {}
		}
		if (isStarted)
			return;
		
		List logInCommunities = CommunityUtil.getCommunityMgr().getLoggedInCommunities();
		for (int i = 0; i < logInCommunities.size(); i++){
			CommunityInternal logInCommunity = (CommunityInternal) logInCommunities.get(i);
			if (logInCommunity.getProviderId().equalsIgnoreCase("sametime")) { //$NON-NLS-1$
				RtcSession rtcSession = logInCommunity.getRtcSession();
				// Throwing here leaves isStarted false, so a later start walks the community list
				// again.
				if (rtcSession == null)
					throw new PhoneGridException(Errors.null_rtc_session, PhoneGridException.INIT_ERROR);

				STSession stSession = (STSession) rtcSession.getProtocolSession();
				if (stSession == null)
					throw new PhoneGridException(Errors.null_sametime_session, PhoneGridException.INIT_ERROR);
					
				InstantMessagingService imService = (InstantMessagingService) stSession.getCompApi("com.lotus.sametime.im.ImComp"); //$NON-NLS-1$
				imService.registerImType(Constants.PHONEGRID_IM_TYPE);
				// Constructing the IMListener also stores it in IMListener's static table, which
				// is where stop finds it.
				imService.addImServiceListener(new IMListener(logInCommunity));
			}
		}
		
		isStarted = true;
	}
	
	/**
	 * If already started, restarts to pick up the current set of logged-in communities and logs
	 * any PhoneGridException instead of throwing it; otherwise wakes a start(true) blocked in
	 * wait().
	 */
	public synchronized void notifyLoggedIn() {
		if (isStarted) {
			stop();
			try {
				start(false);
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else
			notifyAll();
	}
	
	public boolean isStarted() {
		return isStarted;
	}
	
	/**
	 * @return singleton instance of class
	 */
	public static synchronized IMServerEngine getInstance()
	{
		if (instance == null){
			instance = new IMServerEngine();		
		}		
		return instance;
	}	
	
	
	/**
	 * Communities without an RtcSession are skipped rather than treated as errors, and listeners
	 * are looked up through IMListener.getListener.
	 */
	public synchronized void stop() {	
		if (isStarted) {
			List logInCommunities = CommunityUtil.getCommunityMgr().getLoggedInCommunities();
			for (int i = 0; i < logInCommunities.size(); i++){
				CommunityInternal logInCommunity = (CommunityInternal) logInCommunities.get(i);
				if (logInCommunity.getProviderId().equalsIgnoreCase("sametime")) { //$NON-NLS-1$
					RtcSession rtcSession = logInCommunity.getRtcSession();
					
					// community has no session, skip it
					if (rtcSession == null)
						continue;
		
					STSession stSession = (STSession) rtcSession.getProtocolSession();
						
					InstantMessagingService imService = (InstantMessagingService) stSession.getCompApi("com.lotus.sametime.im.ImComp"); //$NON-NLS-1$
					imService.registerImType(Constants.PHONEGRID_IM_TYPE);
					if (IMListener.getListener(logInCommunity) != null) 
						imService.removeImServiceListener(IMListener.getListener(logInCommunity));
				}
			}
			
	
			isStarted = false;
		}
	}
	
	/**
	 * Runs start(true) on an Eclipse Job so the caller never blocks on the IM-service wait; a
	 * system job is hidden from the user's progress views.
	 */
	public static synchronized void start() {
		// start asynchronously in a system job
		if (!getInstance().isStarted()) {
			Job registerJob = new Job("IMServerEngine Startup") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) 
				{
					try {
						getInstance().start(true);
					} catch (PhoneGridException e) {
						// Errors are reported to Client observers with the exception's code and
						// message, and the job still returns OK.
						Client.getInstance().notifyObserversError(e.getCode(), e.getMessage(), 0);
					}			
					return Status.OK_STATUS;
				}
			};
			registerJob.setSystem(true);
			registerJob.schedule();
		}
	}

}
