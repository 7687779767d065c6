package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.communityevents.UserLoginEvent;
import com.lotus.sametime.communityevents.UserLoginListener;
import com.lotus.sametime.core.types.STLoginId;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Also tries to open a channel to each user who logs in, in addition to accepting incoming ones.
 */
public class UserLoginServerChannelBinding 
	extends ServerChannelBinding 
{

	/**
	 * Schedule Timer to process UserLoginEvent
	 */
	private Timer _timer = new Timer(true);
	/**
	 * Create UserLoginListener, which will open Channel for incoming User Id
	 * upon receiving User Logged In event 
	 * 
	 *
	 */
    private class UserLoginHandler 
    implements UserLoginListener {
    	/**
    	 * When User Logged In, open channel with this User Id
    	 */
		public void userLoggedIn(UserLoginEvent evt) 
		{
		    // The login id is captured now because the event is not used after the delay.
		    final STLoginId localLogin = evt.getUserInstance().getLoginId();
	        // The open channel request is scheduled to run one second later.
	        _timer.schedule(
	            new TimerTask() {
	               public void run() {
	            	   // Runs on the timer thread, not the thread that delivered the login event.
	            	   openChannel(localLogin);
	               }
	            },
	            1000);
			
		}

		public void userLoggedOut(UserLoginEvent evt) 
		{
	        // Do nothing
			
		}
    	
    }
    private UserLoginHandler _userLoginHandler = null;	
    
    /**
	 * Remove UserLoginListener upon shutdown
	 */
	public void dispose() 
	{
		// Guards against dispose without establishChannel or being called twice.
		if(_userLoginHandler != null)
		{
			getCommunityEventsService().removeUserLoginListener(_userLoginHandler);
			_userLoginHandler = null;
		}
		// The login listener is removed before the base shuts down the channel service.
		super.dispose();
	}
	/**
	 * Configure UserLoginListener 
	 */	
	public void establishChannel(ChannelListener listener)
	{
		// The login listener is registered before the base starts accepting channels.
		_userLoginHandler = new UserLoginHandler();
		getCommunityEventsService().addUserLoginListener(_userLoginHandler);
		super.establishChannel(listener);
	}
}
