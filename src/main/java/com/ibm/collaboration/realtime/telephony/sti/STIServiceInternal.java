package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;
import com.lotus.sametime.community.Channel;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Internal interface that is communicated between the telephony service and TAS instance
 * that this is talking to.
 */
public interface STIServiceInternal
    extends STICommandProcessor, Initializable {

    /**
     * Configuration data for the telephony service.
     *
     * @return local configuration data
     */
    Properties getConfig();

    /**
     * Configuration data to pass to the client.
     *
     * @param userSession the user that is requesting the data
     * @return the client configuration data
     */
    Properties getClientConfig(UserSession userSession);

    /**
     * Capabilities to pass to the client.
     *
     * @param userSession the user that is requesting the capabilities
     * @return the capabilities
     */
    Properties getClientCapabilities(UserSession userSession);

    /**
     * The object responsible for managing the telephone devices.
     *
     * @return the device manager
     */
    DeviceManager getDeviceManager();

    /**
     * The object responsible for managing mobile rules.
     *
     * @return the mobile rules manager
     */
    RulesManager getRulesManager();

    /**
     * The instance that handles the call admission control policy
     *
     * @return the policy
     */
    CACPolicy getCacPolicy();

    /**
     * Get the specified TAS call service object.
     *
     * @return the call service
     */
    CallService getCallService(String tasId);

    /**
     * Get the complete set of configured conference services.
     *
     * @return all conference services
     */
    ConferenceService [] getConferenceServices();

    /**
     * Get the specified conference service for a configuration.
     *
     * @param userSession the meeting owner
     * @param data the configuration data
     * @return the properly initialized conference service
     */
    ConferenceService getConferenceService(UserSession userSession, ConferenceData data);

    /**
     * Get the specified named conference service.
     *
     * @return the conference service, or null
     */
    ConferenceService getConferenceService(String tasId);

    /**
     * Get the specified conference manager from the conference service.
     *
     * @return the conference manager, or null
     */
    ConferenceManager getConferenceManager(String confid);

    /**
     * New conference manager created by conference service
     */
    void addConferenceManager(ConferenceManager connector);

    /**
     * Remove the conference manager that has exited.
     *
     * @param connector the disconnecting manager
     */
    void removeConferenceManager(ConferenceManager connector);

    /**
     * Returns the manager for conference participants.
     */
    ConferenceParticipantManager getParticipantManager();

    /**
     * Returns the configured conference devices as a raw List.
     */
    List getConferenceDevices();

    /**
     * Reports whether number n is one of the conference devices.
     */
    boolean isConferenceDevice(String n);

    /**
     * Locates users matching the specified attributes.
     *
     * @return the object that tracks the search
     */
    UserFinderManager getUserFinderManager();

    /**
     * The telephone number service.
     *
     * @return the telephone number service
     */
    TelephoneNumberService getTelephoneNumberService();

    /**
     * Returns the authentication statement for the given TAS instance, synchronously.
     */
    String getAuthenticationStatement(String tasId);
    
    /**
     * Maps a device number to its ONS number for the given TAS instance.
     */
    String getONSNumber(String deviceNumber, String tasId);
    
    /**
     * Asynchronous form of the call above; the result is delivered to the listener instead of
     * being returned.
     */
    void getAuthenticationStatementAsync(
            UserSession userSession, AuthenticationStatementListener listener);

    /**
     * Map a Sametime unique ID to a TAS telephony ID.
     *
     * @param userId raw Sametime unique ID
     * @return either a converted ID for TAS, or the same ID as provided as an input argument
     */
    String convertToTelephonyId(String userId);

    /**
     * Locate the active session for the user ID.
     *
     * @param userId the Sametime unique ID
     */
    UserSession getUserSession(String userId);

    /**
     * Create a session for this user.
     *
     * @param channel the Sametime channel
     * @return the service user session
     */
    UserSession createUserSession(Channel channel, String userId, String tasId);

    /**
     * Add the specified user session to the server.
     *
     * @param userSession the local agent to register
     */
    void addUserSession(UserSession userSession) throws ServiceNotReadyException;

    /**
     * Remove the specified user session.
     *
     * @param userSession the user session to remove
     */
    void removeUserSession(UserSession userSession);

    /**
     * Get the agent.
     *
     * @param userId agent's unique Sametime ID
     * @param callback the callback for the agent
     */
    void findUserSession(String userId, FindUserSessionCallback callback);
    
    /**
     * Reports whether the user ID is registered with the service.
     */
    boolean isRegisteredUser(String userId);
    
    /**
     * Reports whether the number is a unified number.
     */
    boolean isUnifiedNumber(String number);

    /**
     * Determine whether the specified agent exists with an active session.
     *
     * @return true, if an active session exists
     */
    boolean hasActiveSession(String userId);

    /**
     * Begin providing presence service for the specified user. The presence changes will 
     * be disseminated through TAS.
     *
     * @param userId user's unique Sametime ID
     */
    void startMonitor(String userId);

    /**
     * Cease monitoring the specified agent.
     *
     * @param userId the Sametime ID for the agent to stop monitoring
     */
    void stopMonitor(String userId);

    /**
     * Dispatch an event on a channel.
     *
     * @param event the telephony event to dispatch
     * @param channel the channel that this uses to go there
     */
    void fireEventOnChannel(STIEventInternal event, Channel channel);

    /**
     * Queue up a raw response to an STI command, which must not be an event.
     *
     * @param message the message to respond
     * @param channel the channel that this uses to go there
     */
    void sendMessageOnChannel(STIMessageInternal message, Channel channel);

    /**
     * Sends a failure event on the channel; terminating marks the failure as ending the operation,
     * and error and source identify what failed.
     */
    void fireFailureEvent(Channel channel, boolean terminating, int error, String message, String source);

    /**
     * Sends a log message on the specified channel.
     */
    void fireLoggerEventOnChannel(String logger, Level level, String message, Throwable ex, Channel channel);

    /**
     * Process a command on the TAS bridge thread.
     *
     * @param req the command to execute
     * @param identity the TAS instance to run the command against
     */
    void sendCommandToTas(STICommandInternal req, String identity);

    /**
     * Proxy a command from another TAS instance.
     *
     * @param message the request received from another TAS instance only
     */
    void proxyCommandToTas(STICommandInternal message, String ignored);

    /**
     * Queue up a command that will be broadcast to all TAS servers in the domain.
     *
     * @param cmd the command to broadcast
     */
    void broadcastCommand(STICommandInternal cmd);

    /**
     * Queues up a task to have the agent execute this in the "correct" thread.
     *
     * @param task the task to run in the agent
     */
    void queueTask(Runnable task);
    
}
