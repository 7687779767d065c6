package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;

/**
 * An interface for all those classes that want to be notifed about 
 * UserSession events
 * 
 *
 */
public interface UserSessionListener {
    /**
     * UserSession created callback
     * @param user_session newly created UserSession
     */
    public void created(UserSession user_session);

    /**
     * UserSession terminated callback
     * @param user_session terminated user session
    */
    public void terminated(UserSession user_session);
    
    /**
     * This callback is triggered when the UserSession has sent a message
     * @param user_session source UserSession
     * @param message the message
    */
    public void sentMessage(UserSession user_session, STIMessageInternal message);

    /**
     * This callback is triggered when the UserSession has received a command
     * @param user_session source UserSession
     * @param command received command
    */
    public void commandReceived(UserSession user_session, STICommandInternal command);
}
