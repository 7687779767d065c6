package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.CallTarget;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.core.types.STId;

import java.util.List;
import java.util.Properties;

/**
 * The UserSession interface defines the methods and properties that must be defined
 * by a UserSession implementation.
 * 
 *
 */
public interface UserSession
{
    /**
     * Delivers an event to this user.
     */
    public void fireEvent(STIEventInternal event);
    public void sendMessage(STIMessageInternal message);
    public void receivedCommand(STICommandInternal command);

    /**
     * A session may hold several channels; one of them is the primary.
     */
    public void addChannel(Channel channel);
    public boolean removeChannel(Channel channel);
    public boolean hasChannel(Channel channel);
    public boolean isPrimaryChannel(Channel channel);
    public Channel getPrimaryChannel();

    /**
     * Ends the session; reason is an integer code. isTerminated reports whether this has happened.
     */
    public void term(int reason);
    public boolean isTerminated();

    public String getToken();
    /**
     * The token may be present but no longer valid, so check isTokenValid rather than only null.
     */
    public boolean isTokenValid();
    public void setToken(String token);

    public String getUserId();
    public STId getSTId();
    public String getCommSysUserId();
    public CallTarget getDefaultTarget();
    /**
     * The preferred target can differ from the default target; each has its own setter.
     */
    public CallTarget getPreferredTarget();
    public void setDefaultTarget(CallTarget target);
    public void setPreferredTarget(CallTarget target);
    public String getSoftphoneExtension();
    public String getDeskphoneExtension();
    public String getONSNumber();
    
    /**
     * Conferencing properties are kept separately per meeting provider name.
     */
    public Properties getConferencingProperties(String providerName);
    public void setConferencingProperties(String providerName, Properties properties);

    /**
     * Asks to join a conference; the outcome is reported through callbackHandler.
     */
    public void joinConference(
            UserSession sessionHandle,
            ConferenceService conferenceService,
            String meetingProviderName,
            String moderatorPIN,
            Participant participant,
            List attendees,
            ConferenceCallbackListener callbackHandler);
    /**
     * Conference id and participant ids are looked up per meeting provider name.
     */
    public String getConferenceId(String meetingProviderName);
    public List getParticipantIds(String meetingProviderName);

    /**
     * Looks up the session of the given moderator in the given conference.
     */
    public UserSession getModeratorUserSession(String conferenceId, String moderatorId);

    /**
     * Clears the join conference.
     * @param meetingProviderName name of the meeting provider
     */
    public void clearJoinConference(String meetingProviderName);

    /**
     * Expires an outstanding request to join a meeting after delay has elapsed.
     * @param delay time to wait in milliseconds for the meeting to occur
     */
    public void expireJoinConference(long delay);
    
    /**
     * Enables/disables client debugging.
     * @param active true to enable client debugging; otherwise, false
     */
    public void setClientDebuggingEnabled(boolean active);
    
    /**
     * Returns true if client debugging is enabled; otherwise, false.
     * @return true if client debugging is enabled; otherwise, false
     */
    public boolean isClientDebuggingEnabled();
    
    /**
     * Set userSession timezone
     * @param timeZone
     */
    public void setTimeZone(String timeZone);
    /**
     * Return userSession timezone
     * @return the userSession timezone
     */
    public String getTimeZone();
    /**
     * startMonitor and stopMonitor are meant to be called as a pair.
     */
    public void startMonitor();
    public void stopMonitor();

    /**
     * One call service listener per session; setting it replaces the previous one.
     */
    public void setCallServiceListener(CallServiceListener listener);
    public CallServiceListener getCallServiceListener();
}
