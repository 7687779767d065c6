package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.STIServiceConstants;
import com.ibm.collaboration.realtime.telephony.sti.STIServiceInternal;
import com.ibm.collaboration.realtime.telephony.sti.UserSession;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.message.impl.STIMessageImpl;
import com.lotus.sametime.community.Channel;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for STICommands.
 */
public abstract class STICommandImpl extends STIMessageImpl implements STICommandInternal, STIServiceConstants {

    /**
     * Logger that can be used by all classes extending this class. By default logs to the STIService logger.
     */
    protected  Logger           logger = s_defaultLogger;
    /**
     * @see #getStiService()
     */
    private     STIServiceInternal  _service;
    /**
     * @see #getChannel()
     */
    private     Channel             _channel;
    /**
     * @see #getUserSession()
     */
    private     UserSession         _userSession;
    /**
     * A unique identifier for every STICommand, for correlation purposes. It is presented as the cId.
     */
    private     long                _commandId = ++s_nextCommandId;

    /**
     * @see #_commandId
     */
    protected static    long                s_nextCommandId;

    /**
     * initialize the STIService logger
     */
    private static final Logger s_defaultLogger = Logger.getLogger(STIService.class.getName());

    /**
     * Every instance draws its command id from the static counter at construction. The increment
     * is not synchronized, so concurrent construction can produce duplicate ids.
     */
    protected STICommandImpl(final String type)
    {
        super(type);
    }

    /**
     * Set the logger. In case this is not set using setLogger(), the default logger for STIService is used.
     * @param logger a new logger to use
     */
    public void setLogger(final Logger logger)
    {
        // A null logger here would make process and the tracing helpers throw
        // NullPointerException.
        this.logger = logger;
    }
    /**
     * @see STIServiceInternal
     */
    @SuppressWarnings("javadoc")
    public void setStiService(STIServiceInternal service)   {_service = service;}
    /**
     * @see STIServiceInternal
     */
    @SuppressWarnings("javadoc")
    public STIServiceInternal getStiService()               {return _service;}

    /**
     * @see Channel
     */
    @SuppressWarnings("javadoc")
    public void setChannel(Channel channel) {_channel = channel;}
    /**
     * @see Channel
     */
    @SuppressWarnings("javadoc")
    public Channel getChannel()             {return _channel;}

    /**
     * @see #_userSession
     */
    public UserSession getUserSession() { return _userSession;}
    /**
     * @see #_userSession
     */
    public void setUserSession(UserSession userSession) {
        // Assigning a non-null session notifies it through receivedCommand. Passing null only
        // clears the session, and no notification is sent.
        _userSession = userSession;
        if (_userSession != null) {
            _userSession.receivedCommand(this);
        }
    }

    /**
     * Send the command to the extension for execution
     */
    public void queue() { queue(false); }

    /**
     * Send the command to the extension for execution
     * @param priority When true, execution will occur with a higher priority.
     */
    public void queue(boolean priority) {
        // The STI service must be set first, or this throws NullPointerException.
        getStiService().queueCommand(this, priority);
    }

    /**
     * Send the command to the extension for execution
     * @param priority When true, execution will occur with a higher priority.
     * @param delay delay in milliseconds
     */
    public void queue(long delay, boolean priority) {
        // Delayed variant. The delay is in milliseconds, and the service must already be set.
        getStiService().queueCommand(this, delay, priority);
    }

    /**
     * Process the command. The default implementation only logs a warning.
     */
    public void process()
    {
        // Subclasses that execute locally override this. Stubs that only stream their fields keep
        // this warning.
        logger.warning("NOT IMPLEMENTED: " + getType());
    }

    /**
     * advise the message/command type and id indicator
     * @return information of the command, such as the command type
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The channel is optional. When there is no channel, "null" is printed in its place.
        return super.toString() +
               "[cId=" + _commandId + "] for user " + getUserSession() +
                    " on channel "+ (getChannel()!=null?getChannel().getRemoteInfo():null);
    }

    // Configuration access

    protected boolean getPropertyBool(String key, boolean defaultValue)
    {
        // Only a value equal to "true" ignoring case yields true. Any other non-null value, such
        // as "yes" or "1", yields false, and only a missing key yields the default. The service
        // must be set.
        Object v = _service.getConfig().getProperty(key);
        if (v != null) {
            return "true".equalsIgnoreCase(v.toString());
        }
        return defaultValue;
    }

    /**
     * Returns the value's toString form, or the default when the key is absent.
     */
    protected String getPropertyIn(String key, String defaultValue)
    {
        Object v = _service.getConfig().getProperty(key);
        if (v != null) {
            return v.toString();
        }
        return defaultValue;
    }

    // Tracing methods

    protected void entering(String clsName, String method)
    {
        // The level check avoids building log records when FINEST tracing is off.
        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(clsName, method);
        }
    }
    protected void entering(String clsName, String method, Object[] params)
    {
        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(clsName, method, params);
        }
    }
    protected void exiting(String clsName, String method)
    {
        if (logger.isLoggable(Level.FINEST)) {
            logger.exiting(clsName, method);
        }
    }
}
