package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.ActivateRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.AlternateCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.AttachCommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.ClearJoinConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.ClearRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CommunityLoggedInStatusInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CreateConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DeflectCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DestroyConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DialUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DropAllCallsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DropCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DropConferenceCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.FindUserCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetCallsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetConferencesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceInfoCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetNamedDeviceListsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetPreferredTargetCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetRuleCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetRulesXmlCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.HoldCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.LockConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.LogUserSessionCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.MergeCallsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.MuteConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.ResetCommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.RetrieveCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetClientDebuggingCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetNamedDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredDeviceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredTargetCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetRuleCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetRulesXmlCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.StartCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.StartConferenceCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.TransferCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.TransferConsultationCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.UnlockConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.UnmuteConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.UnmuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.DeleteCallHistoryCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.DetachCommCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.FindServerCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEventFactory;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelAdapter;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the base implementation of com.ibm.collaboration.realtime.telephony.sti.STIService.
 */


public class STIServiceBase
{
    protected final static String sourceClass = STIServiceBase.class.getName();
    protected final static Logger logger = Logger.getLogger(STIService.class.getName());
    /**
     * Upper bound in ms on the reconnect delay; the doubling in processEvent stops here.
     */
    private final static int MAXIUM_RETRY_DELAY = 120000;
    /**
     * Time in ms a channel must have stayed open before the backoff returns to
     * INITIAL_RETRY_DELAY.
     */
    private static final int RESET_RETRY_DELAY_INTERVAL = 60000;
    private final static int INITIAL_RETRY_DELAY = 1000;
    /**
     * Daemon timer shared by all instances, so pending reconnect tasks do not keep the JVM alive.
     */
    private static final Timer _timer = new Timer(true);
    private STICommandFactory _commandFactory;
    private STSession _session;
    /**
     * Volatile because sendCommand reads it without _lock while channel callbacks and term write
     * it.
     */
    private volatile Channel _channel;
    private STIEventFactory _eventFactory;
    private List _listenerList;
    private List _eventHandlerList;
    private List _eventDiscriminators;
    private ChannelListener _channelListener;
    /**
     * Last service event received; null means the state is unknown or unavailable, and then
     * dispatched events are queued.
     */
    private ServiceEventInternal _availableEvent = null;
    private volatile int _nextRequestId = 0;
    private boolean _inited = false;
    private Properties _config = null;
    private int _retryDelay = INITIAL_RETRY_DELAY;
    private long _channelOpenTime;
    private int _serviceType = 38203;

    /**
     * Events held until they can be dispatched; guarded by _lock.
     */
    private LinkedList _queuedEvents = new LinkedList();
    /**
     * Single monitor guarding listener lists, queue, availability state and channel changes.
     */
    private final Object _lock = new Object();

    /**
     * Creates the service base for the given session.
     *
     * @param session the sametime session.
     */
    protected STIServiceBase(STSession session)
    {
        logger.fine( "Creating STIServiceBase" );

        _session = session;
    }

    /**
     * Initializes the service and establishes channel to the sti server.
     *
     * @param config
     *            specifies parameters for the sti service and channel.
     *            <ul>
     *              <li><b>STIServiceType</b>: a string containing the integer value of the service type.
     *                  The default is 38203.</li>
     *            </ul>
     */
    public void init( Properties config )
    {
        logger.entering( sourceClass, "init", config );

        // Guarded by _inited, so repeated calls before term() are ignored; term() lets init run
        // again.
        synchronized( _lock )
        {
            if (!_inited)
            {
                _inited = true;
                _config = config;
                _channelListener = new ChannelHandler();

                // Perform required init of the channel factory.
                ChannelFactory.getInstance().init( config );
                // Default used when the property is missing or not an integer; parseInt on null
                // throws and the catch keeps the default.
                int serviceType = 38203 ;
                try
                {
                    serviceType = Integer.parseInt(config.getProperty("STIServiceType"));
                }
                catch (Exception e){}

                // Put the community Ip in the initial channel config.
                STBase _stBase = (STBase)_session.getCompApi( "com.lotus.sametime.community.STBase" );
                // Stored in the shared config object passed by the caller, so the caller's
                // Properties is modified.
                String serverIp = _stBase.getServerPovIp().toString();
                _config.setProperty("sti-IpAddress", serverIp);

                // The channel is not open when init returns; _channel is set later by
                // ChannelHandler.channelOpened, and commands sent before that are dropped.
                _serviceType = serviceType;
                ChannelFactory.getInstance().establishChannel(_session, serviceType, _channelListener );
            }
        }

        logger.exiting( sourceClass, "init");
    }

    /**
     * Terminates the service and channel to the server after detaching the user.
     *
     * @param commUserId - The userId needed to detach.
     */
    public void term( String commUserId )
    {
        logger.entering( sourceClass, "term", commUserId );
        synchronized ( _lock )
        {

            // Shutdown order: tell listeners the service is unavailable, detach the user over the
            // still-open channel, then close the channel.
            if ( _channel != null )
            {
                 // Close our channel.
                logger.fine( "Terminating session associated with channel: " + _channel );

                // Dispatched while _availableEvent is still non-null so listeners receive it
                // instead of it being queued.
                if (_availableEvent != null)
                {
                    _availableEvent.setIsAvailable(false);
                    _availableEvent.setReasonCode( 0 );
                    _availableEvent.setReason( "" );
                    dispatchEvent( _availableEvent );
                    _availableEvent = null;
                }

                // Must run before the channel is cleared, because sendCommand needs an open
                // channel.
                detachComm( commUserId );

                if ( _channel != null )
                {
                    if ( _channel.isOpen() )
                    {
                        // The listener is removed before close so the close does not trigger
                        // channelClosed and an unneeded reconnect.
                        _channel.removeChannelListener( _channelListener );
                        _channel.close( 0, null );
                    }
                    _channel = null;
                    _channelListener = null;
                }
            }

            // Set even when no channel exists, which also stops any reconnect attempt triggered
            // later.
            _inited = false;
         }
        logger.exiting( sourceClass, "term" );
    }


    /**
     * isServiceAvailable
     * <p>
     * Check if service is available. Service will be available after a ServiceEvent
     * with property <b>isAvailable</b>; Unavailable will be signaled after a ServiceEvent
     * with property <b>isAvailable</b> equal to <code>false</code>.
     *
     * @return <b>isAvailable</b>
     */
    public boolean isServiceAvailable()
    {
        synchronized ( _lock )
        {
            return (_availableEvent == null) ? false : _availableEvent.isAvailable();
        }
    }

     /**
     * <p>
     * <b>addEventHandler</b> adds a handler that will be called
     * for ALL events that are received from the CTI server. Note that
     * this handler must complete quickly as it blocks events being sent to
     * ALL message handlers.
     * </p>
     *
     * @param handler to be added.
     */
    public void addEventHandler(STIServiceListener handler)
    {
        synchronized ( _lock )
        {
            getEventHandlerList().add( handler );
        }
    }

    /**
     * <p>
     * <b>removeEventHandler</b> removes a handler as per
     * addEventHandler.
     * </p>
     *
     * @param handler to be removed.
     */
    public void removeEventHandler(STIServiceListener handler)
    {
        synchronized ( _lock )
        {
            getEventHandlerList().remove( handler );
        }
    }

     /**
     * <p>
     * <b>addEventDiscriminator</b> adds a discriminator that will be called
     * for ALL events that are received. Only events that pass
     * will be dispatched otherwise they will be queued.
     * </p>
     *
     * @param discriminator to be added.
     */
    public void addEventDiscriminator(EventDiscriminator discriminator)
    {
        synchronized ( _lock )
        {
            getEventDiscriminators().add( discriminator );
        }
    }

    /**
     * <p>
     * <b>removeEventDiscriminator</b> removes the discriminator.
     * </p>
     *
     * @param discriminator to be removed.
     */
    public void removeEventDiscriminator(EventDiscriminator discriminator)
    {
        synchronized ( _lock )
        {
            getEventDiscriminators().remove( discriminator );
        }
    }



    /**
     * <p>
     * <b>addServiceListener</b> adds a listener that will be called for appropriate
     * events dispatched to the user. If the service state is known, the listener
     * is told about it at once.
     * </p>
     *
     * @param handler to be added.
     */
    public void addServiceListener(STIServiceListener handler)
    {
        // A new listener immediately receives the last known service state while _lock is held.
        synchronized ( _lock )
        {
            getListenerList().add( handler );
            if (_availableEvent != null)
                handler.onEvent(_availableEvent);
        }
    }


    /**
     * <p>
     * <b>removeServiceListener</b> removes a listener as per addServiceListener.
     * </p>
     *
     * @param handler to be removed.
     */
    public void removeServiceListener(STIServiceListener handler)
    {
        synchronized ( _lock )
        {
            getListenerList().remove(handler);
        }
    }



    /**
     * Deletes the entire call history for the client.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void deleteCallHistory( String commUserId )
    {
        logger.fine( "deleteCallHistory" );
        DeleteCallHistoryCommandStub request = (DeleteCallHistoryCommandStub)getCommandFactory().createCommand( "deleteCallHistory" );
        request.setCommUserId( commUserId );
        sendCommand( request );
    }

    /**
     * Attach comm starts the attach process for the specified user, passing the
     * client configuration along.
     *
     * @param commUserId - The userId needed for lookup.
     */

    public void attachComm( String commUserId )
    {
        logger.fine( "attachComm" );
        AttachCommCommandInternal attach = (AttachCommCommandInternal)getCommandFactory().createCommand( "attachComm" );
        attach.setCommUserId( commUserId );
        attach.setClientInfo( getConfig() );

        sendCommand( attach );
    }

    /**
     * Detach comm terminates the attached state.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void detachComm( String commUserId )
    {
        logger.fine( "entry" );
        DetachCommCommandStub  detach = (DetachCommCommandStub)getCommandFactory().createCommand( "detachComm" );
        detach.setCommUserId( commUserId );
        sendCommand( detach );
    }

    /**
     * Asks for information about the sti server.
     */
    public void findSTIServer()
    {
        logger.fine( "entry" );
        FindServerCommandStub  findServer = (FindServerCommandStub)getCommandFactory().createCommand( "findServer" );
        sendCommand( findServer );

    }

    /**
     * Get device info asks for the device information of the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void getDeviceInfo( String commUserId )
    {
        logger.fine( "entry" );
        GetDeviceInfoCommandInternal deviceInfo = (GetDeviceInfoCommandInternal)getCommandFactory().createCommand( "getDeviceInfo" );
        deviceInfo.setCommUserId( commUserId );
        sendCommand( deviceInfo );
    }

    /**
     * Get device list asks for the list of Device entries for the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void getDeviceList( String commUserId )
    {
        logger.fine( "entry" );
        GetDeviceListCommandInternal deviceList = (GetDeviceListCommandInternal)getCommandFactory().createCommand( "getDeviceList" );
        deviceList.setCommUserId( commUserId );
        sendCommand( deviceList );
    }

    /**
     * Set device list sets the list of Devices for the specified user.
     * Equivalent to setDeviceList( commUserId, devices ).
     *
     * @param commUserId - The userId needed for lookup.
     * @param devices        - the devices involved
     * @param notifications  - not used.
     */
    public void setDeviceList( String commUserId, Device[] devices, boolean notifications )
    {
        logger.fine( "entry" );
        // The notifications flag is ignored and the request id is discarded.
        setDeviceList( commUserId, devices );
    }

    /**
     * Set device list sets the list of Devices for the specified user.
     *
     * @param commUserId - A unique id for the user.
     * @param devices        -  An array of Device objects representing the devices wanted
     *
     * @return the request id of the command.
     */
    public Integer setDeviceList( String commUserId, Device[] devices )
    {
        logger.fine( "entry" );
        Integer requestId = new Integer(getNextRequestId());
        SetDeviceListCommandInternal deviceList = (SetDeviceListCommandInternal)getCommandFactory().createCommand( "setDeviceList" );
        deviceList.setCommUserId( commUserId );
        deviceList.setDevices( devices );
        deviceList.setRequestId( requestId );
        sendCommand( deviceList );

        return requestId;
    }

    /**
     * Set preferred device marks the device to be used by outbound calls.
     *
     * @param commUserId - The userId needed for lookup.
     * @param device  - the preferred device
     * @param areNotificationsEnabled - whether notifications are enabled
     */
    public void setPreferredDevice(String commUserId,
                                   Device device,
                                   boolean areNotificationsEnabled)
    {
        logger.fine( "entry" );

        SetPreferredDeviceCommandInternal preferredDevice = (SetPreferredDeviceCommandInternal)getCommandFactory().createCommand( "setPreferredDevice" );
        preferredDevice.setCommUserId( commUserId );
        preferredDevice.setDevice(device);
        preferredDevice.setAreNotificationsEnabled(areNotificationsEnabled);
        sendCommand( preferredDevice );
    }

    /**
     * Set a default target for missed calls.
     *
     * @param commUserId - The userId needed for lookup.
     * @param target String
     * @param targetType - not used.
     */
    public void setDefaultTarget(String commUserId,
                                 String target,
                                 String targetType )
    {
        logger.fine( "entry" );
        SetDefaultTargetCommandInternal defaultTarget = (SetDefaultTargetCommandInternal)getCommandFactory().createCommand( "setDefaultDevice" );
        defaultTarget.setCommUserId( commUserId );
        defaultTarget.setTargetId( target );
        sendCommand( defaultTarget );
    }

    /**
     * Set a preferred target for missed calls.
     *
     * @param commUserId - The userId needed for lookup.
     * @param target String
     * @param targetType - the type of the target.
     */
    public void setPreferredTarget(String commUserId,
                                   String target,
                                   String targetType )
    {
        logger.fine( "entry" );
        SetPreferredTargetCommandInternal preferredTarget = (SetPreferredTargetCommandInternal)getCommandFactory().createCommand( "setPreferredTarget" );
        preferredTarget.setCommUserId( commUserId );
        preferredTarget.setTargetId( target );
        preferredTarget.setTargetType( targetType );
        sendCommand( preferredTarget );
    }

    /**
     * Get Named device lists asks for the named device lists of the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void getNamedDeviceLists( String commUserId )
    {
        logger.fine( "entry" );
        GetNamedDeviceListsCommandInternal getNamedDeviceLists = (GetNamedDeviceListsCommandInternal)getCommandFactory().createCommand( "getNamedDeviceLists" );
        getNamedDeviceLists.setCommUserId( commUserId );
        sendCommand( getNamedDeviceLists );
    }

    /**
     * Set named device list is similar to SetDeviceList except that
     * each list needs to be identified.
     *
     * @param commUserId - The userId needed for lookup.
     * @param namedDeviceList - Device list.
     *
     * @return the request id of the command.
     */
    public Integer setNamedDeviceList( String commUserId, NamedDeviceList namedDeviceList )
    {
        logger.fine( "entry" );
         Integer requestId = new Integer(getNextRequestId());
        SetNamedDeviceListCommandInternal setNamedDeviceList = (SetNamedDeviceListCommandInternal)getCommandFactory().createCommand( "setNamedDeviceList" );
        setNamedDeviceList.setCommUserId( commUserId );
        setNamedDeviceList.setRequestId( requestId );
        setNamedDeviceList.setNamedDeviceList( namedDeviceList );
        sendCommand( setNamedDeviceList );

        return requestId;
    }

    /**
     * Get Preferred Target.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void getPreferredTarget( String commUserId )
    {
        logger.fine( "entry" );
        GetPreferredTargetCommandInternal getPreferredTarget = (GetPreferredTargetCommandInternal)getCommandFactory().createCommand( "getPreferredTarget" );
        getPreferredTarget.setCommUserId( commUserId );
        sendCommand( getPreferredTarget );
    }

    /**
     * GetRules for the default ruleset.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void getRules( String commUserId )
    {
        logger.fine( "entry" );
        getRules( commUserId, "" );
    }


     /**
     * Set rule.
     *
     * @param commUserId - The userId needed for lookup.
     * @param rule - The rule to set.
     */
    public void setRule( String commUserId, Rule rule)
    {
        logger.fine( "entry" );
        SetRuleCommandInternal setRules = (SetRuleCommandInternal)getCommandFactory().createCommand( "setRule" );
        setRules.setCommUserId( commUserId );
        setRules.setRule(rule);
        sendCommand( setRules );
    }

    /**
     * Set router rules sets the order of Rules for the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     * @param location - A ruleset identifier.  If location is the empty string,
     *                   the default ruleset is used.
     * @param rules - an array of rule names, indicating the order
     *
     * @return the request id of the command.
     */
    public Integer setRules( String commUserId, String location, String[] rules )
    {
        logger.fine( "entry" );
        SetRulesCommandInternal setRules = (SetRulesCommandInternal)getCommandFactory().createCommand( "setRules" );
        Integer requestId = new Integer(getNextRequestId());
        setRules.setCommUserId( commUserId );
        setRules.setRuleNames( rules );
        setRules.setLocation( location );
        setRules.setRequestId( requestId );
        sendCommand( setRules );

        return requestId;
    }

    /**
     * Get router rules xml asks for the xml document containing the Rules
     * of the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void getRulesXml( String commUserId )
    {
        logger.fine( "entry" );
        GetRulesXmlCommandInternal getRulesXml = (GetRulesXmlCommandInternal)getCommandFactory().createCommand( "getRulesXml" );
        getRulesXml.setCommUserId( commUserId );
        sendCommand( getRulesXml );
    }


    /**
     * Set router rules xml sets the Rules for the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     * @param rulesXml
     *            the rules in xml formatted string.
     *
     * @return the request id of the command.
     */
    public Integer setRulesXml( String commUserId, String rulesXml )
    {
        logger.fine( "entry" );
        SetRulesXmlCommandInternal setRulesXml = (SetRulesXmlCommandInternal)getCommandFactory().createCommand( "setRulesXml" );
        Integer requestId = new Integer(getNextRequestId());
        setRulesXml.setCommUserId( commUserId );
        setRulesXml.setRulesXml( rulesXml );
        setRulesXml.setRequestId( requestId );
        sendCommand( setRulesXml );

        return requestId;
    }


    /**
     * Activate routing rules of the given ruleset.
     *
     * @param commUserId - The userId needed for lookup.
     * @param location - A ruleset identifier.  If location is the empty string,
     *                   the default ruleset is used.
     */
    public void activateRules( String commUserId, String location )
    {
        logger.fine( "entry" );
        ActivateRulesCommandInternal activate = (ActivateRulesCommandInternal)getCommandFactory().createCommand( "activateRules" );
        activate.setCommUserId( commUserId );
        activate.setIsActive( true );
        activate.setLocation(location);
        sendCommand( activate );
    }


    /**
     * Get router rules asks for the list of Rules for the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     * @param location - A ruleset identifier.  If location is the empty string,
     *                   the default ruleset is used.
     */
    public void getRules( String commUserId, String location )
    {
        logger.fine( "entry" );
        GetRulesCommandInternal getRules = (GetRulesCommandInternal)getCommandFactory().createCommand( "getRules" );
        getRules.setCommUserId( commUserId );
        getRules.setLocation( location );
        sendCommand( getRules );
    }

    /**
     * Get Rule asks for the specified rule.
     *
     * @param commUserId - The userId needed for lookup.
     * @param name  - name of rule.
     *
     */
    public void getRule( String commUserId, String name )
    {
        logger.fine( "entry" );
        GetRuleCommandInternal getRule = (GetRuleCommandInternal)getCommandFactory().createCommand( "getRule" );
        getRule.setCommUserId( commUserId );
        getRule.setName( name );
        sendCommand( getRule );
    }



    /**
     * Activate routing rules of the default ruleset.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void activateRules( String commUserId )
    {
        logger.fine( "entry" );
        activateRules( commUserId, "" );
    }

    /**
     * Deactivate routing rules.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void deactivateRules( String commUserId )
    {
        logger.fine( "entry" );
        ActivateRulesCommandInternal deactivate = (ActivateRulesCommandInternal)getCommandFactory().createCommand( "activateRules" );
        deactivate.setCommUserId( commUserId );
        deactivate.setIsActive( false );
        // No location is set, unlike activateRules.
        sendCommand( deactivate );
    }

    /**
     * Get RuleSetNames asks for the names of the rulesets of the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void getRuleSetNames( String commUserId )
    {
        logger.fine( "entry" );
        CommCommandInternal setRuleSetNames = (CommCommandInternal)getCommandFactory().createCommand( "getRuleSetNames" );
        setRuleSetNames.setCommUserId( commUserId );
        sendCommand( setRuleSetNames );
    }

    /**
     * Clear router rules.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void clearRules( String commUserId )
    {
        logger.fine( "entry" );
        ClearRulesCommandInternal clearRules = (ClearRulesCommandInternal)getCommandFactory().createCommand( "clearRules" );
        clearRules.setCommUserId( commUserId );
        sendCommand( clearRules );
    }


    /**
     * Reset comm resets the communication state of the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void resetComm( String commUserId )
    {
        logger.fine( "entry" );
        ResetCommCommandInternal resetComm = (ResetCommCommandInternal)getCommandFactory().createCommand( "resetComm" );
        resetComm.setCommUserId( commUserId );
        sendCommand( resetComm );
    }

    /**
     * Start call starts a call to the given address.
     *
     * @param commUserId
     *            it is the director or administrator
     * @param addressUri
     *            it is the addressUri to establish the call.
     *
     * @return the request id of the command.
     */
    public Integer startCall( String commUserId, String addressUri )
    {
        return startCall(commUserId, addressUri, null);
    }

    /**
     * Start call starts a call to the given address.
     *
     * @param commUserId
     *            it is the director or administrator
     * @param addressUri
     *            it is the addressUri to establish the call.
     * @param preferredDeviceAddressUri
     *            it is the addressUri for the preferred device to establish the call.
     *
     * @return the request id of the command.
     */
    public Integer startCall( String commUserId, String addressUri, String preferredDeviceAddressUri )
    {
        logger.fine( "entry" );
        StartCallCommandInternal startCall = (StartCallCommandInternal)getCommandFactory().createCommand( "startCall" );
        Integer requestId = new Integer(getNextRequestId());
        startCall.setCommUserId( commUserId );
        startCall.setAddressUris( new String[]{ addressUri } );
        startCall.setRequestId( requestId );
        // The preferred device is only set when given, leaving the command's default otherwise.
        if (preferredDeviceAddressUri!=null)
             startCall.setPreferredDeviceAddressUri(preferredDeviceAddressUri);
        sendCommand( startCall );

        return requestId;
    }


    /**
     * Drop call drops the call specified by the userId and callId.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     */
    public void dropCall( String commUserId, String callId )
    {
        logger.fine( "entry" );
        DropCallCommandInternal dropCall = (DropCallCommandInternal)getCommandFactory().createCommand( "dropCall" );
        dropCall.setCommUserId( commUserId );
        dropCall.setCallId( callId );
        sendCommand( dropCall );
    }

    /**
     * Drop all calls drops all calls for the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     */
    public void dropAllCalls( String commUserId )
    {
        logger.fine( "entry" );
        DropAllCallsCommandInternal dropAllCalls = (DropAllCallsCommandInternal)getCommandFactory().createCommand( "dropAllCalls" );
        dropAllCalls.setCommUserId( commUserId );
        sendCommand( dropAllCalls );
    }


    /**
     * Get calls asks for the active calls related to the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     *
     */
    public void getCalls( String commUserId )
    {
        logger.fine( "entry" );
        GetCallsCommandInternal calls = (GetCallsCommandInternal)getCommandFactory().createCommand( "getCalls" );
        calls.setCommUserId( commUserId );
        sendCommand( calls );
    }

    /**
     * Deflect call deflects the RINGING call specified by the
     * provided ID to the address provided.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     * @param addressUri - the address to deflect to.
     */
    public void deflect( String commUserId, String callId, String addressUri )
    {
        logger.fine( "entry" );
        DeflectCommandInternal deflect = (DeflectCommandInternal)getCommandFactory().createCommand( "deflect" );
        deflect.setCommUserId( commUserId );
        deflect.setCallId( callId );
        deflect.setAddressUri(addressUri);
        deflect.setIsONS( false );
        sendCommand( deflect );
    }

    /**
     * Deflect call deflects the RINGING call specified by the
     * provided ID to the address provided, as an ONS deflect.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     * @param addressUri - the address to deflect to.
     */
    public void deflectONS( String commUserId, String callId, String addressUri )
    {
        logger.fine( "entry" );
        DeflectCommandInternal deflect = (DeflectCommandInternal)getCommandFactory().createCommand( "deflect" );
        deflect.setCommUserId( commUserId );
        deflect.setCallId( callId );
        deflect.setAddressUri(addressUri);
        deflect.setIsONS( true );
        sendCommand( deflect );
    }


    /**
     * Answer call answers the RINGING call specified by the
     * provided ID.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     */
    public void answerCall( String commUserId, String callId )
    {
        logger.fine( "entry" );
        CallCommandInternal answer = (CallCommandInternal)getCommandFactory().createCommand( "answer" );
        answer.setCommUserId( commUserId );
        answer.setCallId( callId );
        sendCommand( answer );
    }

    /**
     * Hold call puts the ACTIVE call specified by the provided ID
     * on hold.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     */
    public void holdCall( String commUserId, String callId )
    {
        logger.fine( "entry" );
        HoldCallCommandInternal hold = (HoldCallCommandInternal)getCommandFactory().createCommand( "holdCall" );
        hold.setCommUserId( commUserId );
        hold.setCallId( callId );
        sendCommand( hold );
    }

    /**
     * Retrieve the HELD call specified by the provided ID out from hold.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - the call id previously returned as part of the 'getCalls' result.
     */
    public void retrieveCall( String commUserId, String callId )
    {
        logger.fine( "entry" );
        RetrieveCallCommandInternal retrieve = (RetrieveCallCommandInternal)getCommandFactory().createCommand( "retrieveCall" );
        retrieve.setCommUserId( commUserId );
        retrieve.setCallId( callId );
        sendCommand( retrieve );
    }

    /**
     * Alternate call alternates between the calls specified by the
     * provided Ids. One call must be ACTIVE and the other must be HELD.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     * @param heldCallId - the call id previously returned as part of the 'getCalls' result.
     */
    public void alternateCall( String commUserId, String callId, String heldCallId )
    {
        logger.fine( "entry" );
        AlternateCallCommandInternal alternate = (AlternateCallCommandInternal)getCommandFactory().createCommand( "alternateCall" );
        alternate.setCommUserId( commUserId );
        alternate.setCallId( callId );
        alternate.setPausedCallId( heldCallId );
        sendCommand( alternate );
    }

    /**
     * Transfer call transfers the call specified to the given address.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     * @param addressUri - the target to transfer to.
     * @param isONS - whether this is an ONS transfer.
     */
    protected void transferCall( String commUserId, String callId, String addressUri, boolean isONS )
    {
        logger.fine( "entry" );
        TransferCallCommandInternal transfer = (TransferCallCommandInternal)getCommandFactory().createCommand( "transfer" );
        transfer.setCommUserId( commUserId );

        transfer.setCallId( callId );
        transfer.setIsONS(isONS);
        transfer.setAddressUri(addressUri);
        sendCommand( transfer );
    }

    /**
     * Transfer call transfers the call specified to the given address.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     * @param addressUri - the target to transfer to.
     */
    public void transferCall( String commUserId, String callId, String addressUri )
    {
        logger.fine( "entry" );
        transferCall(commUserId, callId, addressUri, false);
    }

    /**
     * Transfer call transfers the call specified to the given address as an ONS transfer.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     * @param addressUri - the target to transfer to.
     */
     public void transferONS(String commUserId, String callId, String addressUri)
     {
        logger.fine( "entry" );
        transferCall(commUserId, callId, addressUri, true);
     }

    /**
     * Transfer consultation does a transfer to the call referred to in the indicated callid
     * using the given consultation call.
     *
     * @param commUserId         - The userId needed for lookup.
     * @param callId             - the call id previously returned as part of the 'getCalls' result.
     * @param consultationCallId - the consult call id previously returned as part of the 'getCalls' result.
     */
    public void transferConsultation(String commUserId, String callId, String consultationCallId )
    {
        logger.fine( "entry" );
        TransferConsultationCommandInternal transfer = (TransferConsultationCommandInternal)getCommandFactory().createCommand( "transferConsultation" );
        transfer.setCommUserId( commUserId );
        transfer.setCallId( callId );
        transfer.setConsultationCallId ( consultationCallId  );
        sendCommand( transfer );
    }

    /**
     * PBX Conference adds a participant to a call.
     *
     * @param commUserId         - The userId needed for lookup.
     * @param callId             - the call id previously returned as part of the 'getCalls' result.
     * @param participant        - The participant to add to the conference
     */
    public void pbxConference(String commUserId, String callId, Participant participant )
    {
        logger.fine( "entry" );
        PBXConferenceCommandInternal conference = (PBXConferenceCommandInternal)getCommandFactory().createCommand( "pbxConference" );
        conference.setCommUserId( commUserId );
        conference.setCallId( callId );
        conference.setParticipant( participant );
        sendCommand( conference );
    }


    /**
     * Merge calls merges the other call into the call specified.
     *
     * @param commUserId - The userId needed for lookup.
     * @param callId - - the call id previously returned as part of the 'getCalls' result.
     * @param otherCallId - the other call id previously returned as part of the 'getCalls' result.
     */
    public void mergeCalls( String commUserId, String callId, String otherCallId )
    {
        logger.fine( "entry" );
        MergeCallsCommandInternal merge = (MergeCallsCommandInternal)getCommandFactory().createCommand( "mergeCalls" );
        merge.setCommUserId( commUserId );
        merge.setCallId( callId );
        merge.setMergeFromCallId( otherCallId);
        sendCommand( merge );
    }

    /**
     * Set conferencing properties.
     *
     * @param commUserId - The userId needed for lookup.
     * @param serviceId - the service id to set defaults for, id which is server dependent.
     * @param properties - A Properties container of conferencing properties.
     */
    public void setConferencingProperties(String commUserId, String serviceId, Properties properties )
    {
        logger.fine( "entry" );
        SetConferencingPropertiesInternal setProperties = (SetConferencingPropertiesInternal)getCommandFactory().createCommand( "setConferencingProperties" );
        setProperties.setCommUserId(commUserId);
        setProperties.setServiceId(serviceId);
        setProperties.setProperties(properties);
        sendCommand( setProperties );
    }

    /**
     * Start conference call.  Creates a conference call using the moderator, inviting
     * all participants.
     *
     * @param commUserId - The userId needed for lookup.
     * @param moderator        - The Telephony Address of the moderator
     * @param participants  - An array of participants to dial
     *
     * @return the request id of the command.
     */
    public Integer startConferenceCall( String commUserId, Participant moderator, Participant[] participants )
    {
        logger.fine( "entry" );
        StartConferenceCallCommandInternal conferenceCall = (StartConferenceCallCommandInternal)getCommandFactory().createCommand( "startConferenceCall" );
        Integer requestId = new Integer(getNextRequestId());
        conferenceCall.setCommUserId( commUserId );
        conferenceCall.setModerator( moderator );
        conferenceCall.setParticipants( participants );
        conferenceCall.setRequestId( requestId );
        sendCommand( conferenceCall );

        return requestId;
    }

    /**
     * Drops a conference call.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - A conferenceId
     */
    public void dropConferenceCall(String commUserId, String conferenceId)
    {
        DropConferenceCallCommandInternal dropConferenceCall = (DropConferenceCallCommandInternal)getCommandFactory().createCommand( "dropConferenceCall" );
        dropConferenceCall.setCommUserId( commUserId );
        dropConferenceCall.setConferenceId( conferenceId );
        sendCommand( dropConferenceCall );
    }

    /**
     *
     * Mute a conferenceCall. This call will effect the entire conference.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - A conferenceId
     */
    public void muteConferenceCall(String commUserId, String conferenceId)
    {
        MuteConferenceCommandInternal muteConferenceCall = (MuteConferenceCommandInternal)getCommandFactory().createCommand( "muteConference" );
        muteConferenceCall.setCommUserId( commUserId );
        muteConferenceCall.setConferenceId( conferenceId );
        sendCommand( muteConferenceCall );
    }

    /**
     * Unmute a conferenceCall. This call will effect the entire conference.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - A conferenceId
     */
    public void unmuteConferenceCall(String commUserId, String conferenceId)
    {
        UnmuteConferenceCommandInternal unmuteConferenceCall = (UnmuteConferenceCommandInternal)getCommandFactory().createCommand( "unmuteConference" );
        unmuteConferenceCall.setCommUserId( commUserId );
        unmuteConferenceCall.setConferenceId( conferenceId );
        sendCommand( unmuteConferenceCall );
    }

   /**
    * Dial one or more users into a conference.
    *
    * @param commUserId  - The userId needed for lookup.
    * @param conferenceId - A conferenceId
    * @param participants - Participants wanted
    */
    public void dialConferenceUsers( String commUserId, String conferenceId, Participant[] participants)
    {
        DialUsersCommandInternal conferenceUsers = (DialUsersCommandInternal)getCommandFactory().createCommand( "dialUsersConference" );
        conferenceUsers.setConferenceId( conferenceId );
	      conferenceUsers.setCommUserId( commUserId );
        // The same id is written as both the comm user id and the user id.
        conferenceUsers.setUserId( commUserId );
        conferenceUsers.setParticipants( participants );

        sendCommand( conferenceUsers );
    }



   /**
    * Drop one or more users from a conference.
    *
    * @param commUserId  - The userId needed for lookup.
    * @param conferenceId - A conferenceId
    * @param participants - Participants wanted
    */
    public void hangupConferenceUsers( String commUserId, String conferenceId, Participant[] participants)
    {
        HangupUsersCommandInternal conferenceUsers = (HangupUsersCommandInternal)getCommandFactory().createCommand( "hangupUsersConference" );
        conferenceUsers.setCommUserId( commUserId );
        conferenceUsers.setConferenceId( conferenceId );
        conferenceUsers.setParticipants( participants );

        sendCommand( conferenceUsers );
    }



    /**
     * Mute one or more users in a conference.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - A conferenceId
     * @param participants - Participants wanted
     */
    public void muteConferenceUsers( String commUserId, String conferenceId, Participant[] participants)
    {
        MuteUsersCommandInternal conferenceUsers = (MuteUsersCommandInternal)getCommandFactory().createCommand( "muteUsersConference" );
        conferenceUsers.setCommUserId( commUserId );
        conferenceUsers.setConferenceId( conferenceId );
        conferenceUsers.setParticipants( participants );

        sendCommand( conferenceUsers );
    }



    /**
     * Unmute one or more users in a conference.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - A conferenceId
     * @param participants - Participants wanted
     */
    public void unmuteConferenceUsers( String commUserId, String conferenceId, Participant[] participants)
    {
        UnmuteUsersCommandInternal conferenceUsers = (UnmuteUsersCommandInternal)getCommandFactory().createCommand( "unmuteUsersConference" );
        conferenceUsers.setCommUserId( commUserId );
        conferenceUsers.setConferenceId( conferenceId );
        conferenceUsers.setParticipants( participants );

        sendCommand( conferenceUsers );
    }

    /**
     * Mute one or more users in a conference.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - A conferenceId
     * @param participants - Participants wanted
     */
    public void muteUsers( String commUserId, String conferenceId, Participant[] participants)
    {
        MuteUsersCommandInternal conferenceUsers = (MuteUsersCommandInternal)getCommandFactory().createCommand( "muteUsersConference" );
        conferenceUsers.setCommUserId( commUserId );
        conferenceUsers.setConferenceId( conferenceId );
        conferenceUsers.setParticipants( participants );
        sendCommand( conferenceUsers );
    }


   /**
    * Prevent one or more users from entering a conference.
    *
    * @param commUserId  - The userId needed for lookup.
    * @param conferenceId - A conferenceId
    */
    public void lockConference( String commUserId, String conferenceId )
    {
        LockConferenceCommandInternal conferenceUsers = (LockConferenceCommandInternal)getCommandFactory().createCommand( "unlockConference" );
        conferenceUsers.setCommUserId( commUserId );
        conferenceUsers.setConferenceId( conferenceId );
        sendCommand( conferenceUsers );
    }



    /**
     * Allow one or more users into  a conference.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - A conferenceId
     */
    public void unlockConference(String commUserId, String conferenceId)
    {
        UnlockConferenceCommandInternal conferenceUsers = (UnlockConferenceCommandInternal)getCommandFactory().createCommand( "lockConference" );
        conferenceUsers.setCommUserId( commUserId );
        conferenceUsers.setConferenceId( conferenceId );
        sendCommand( conferenceUsers );
    }

    /**
     * Create a conference call.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param moderator - The moderator for the conference
     */
    public void createConference( String commUserId, Participant moderator)
    {
        CreateConferenceCommandInternal newConference = (CreateConferenceCommandInternal)getCommandFactory().createCommand( "createConferenceCall" );
        // A request id is consumed and attached to the command but not returned to the caller.
        Integer requestId = new Integer(getNextRequestId());
        newConference.setCommUserId( commUserId );
        newConference.setModerator( moderator );
        newConference.setRequestId( requestId );
        sendCommand( newConference );
    }


    /**
     * Destroy a conference call.
     *
     * @param commUserId  - The userId needed for lookup.
     * @param conferenceId - The conferenceId to destroy
     */
    public void destroyConference( String commUserId, String conferenceId)
    {
        DestroyConferenceCommandInternal newConference = (DestroyConferenceCommandInternal)getCommandFactory().createCommand( "destroyConferenceCall" );
        newConference.setCommUserId( commUserId );
        newConference.setConferenceId( conferenceId );
        sendCommand( newConference );
    }


    /**
     * Turn client debugging on or off for the user.
     *
     * @param commUserId - a unique id for the user.
     * @param clientDebugging a boolean indicating to enable or disable client debugging.
     *
     */
    public void setClientDebugging( String commUserId, boolean clientDebugging )
    {
        SetClientDebuggingCommandInternal  setClientDebugging = (SetClientDebuggingCommandInternal)getCommandFactory().createCommand( "setClientDebugging" );
        setClientDebugging.setCommUserId( commUserId );
        setClientDebugging.setEnabled( clientDebugging );

        sendCommand( setClientDebugging );
    }

    /**
     * Log a users session.
     *
     * @param commUserId  - The userId needed for lookup.
     */
    public void logUserSession( String commUserId )
    {
        LogUserSessionCommandInternal logSession = (LogUserSessionCommandInternal)getCommandFactory().createCommand( "logUserSession" );
        logSession.setCommUserId( commUserId );

        sendCommand( logSession );
    }

    /**
     * Find a user by unified number.
     * @param commUserId  - The userId needed for lookup.
     * @param unifiedNumber
     *            it is a number such as a phone number.
     */
    public void findUserByUnifiedNumber( String commUserId, String unifiedNumber )
    {
        if(logger.isLoggable(Level.FINEST)) logger.finest( "findUserByUnifiedNumber " + unifiedNumber );

        FindUserCommandInternal findUser = (FindUserCommandInternal)getCommandFactory().createCommand( "findUser" );
        findUser.setCommUserId( commUserId );
        findUser.setUnifiedNumber( unifiedNumber );
        findUser.setSearchType( "searchByNumber" );

        sendCommand( findUser );
    }

    /**
     * Find a user by sametime id.
     * @param commUserId  - The userId needed for lookup.
     * @param userId The sametime id.
     */
    public void findUserBySametimeId( String commUserId, String userId )
    {
        if(logger.isLoggable(Level.FINEST)) logger.finest( "findUserBySametimeId " + userId );

        FindUserCommandInternal findUser = (FindUserCommandInternal)getCommandFactory().createCommand( "findUser" );
        findUser.setCommUserId( commUserId );
        findUser.setUserId( userId );
        findUser.setSearchType( "searchById" );

        sendCommand( findUser );
    }


    /**
     * Asks whether the communities adapters have synchronized and are ready.
     *
     * @param commUserId  - The userId needed for lookup.
     */
    public void getCommunityLoggedInStatus( String commUserId )
    {
        if(logger.isLoggable(Level.FINEST)) logger.finest( "getAdaptersReady" );

        CommunityLoggedInStatusInternal communityLoggedInStatus = (CommunityLoggedInStatusInternal)getCommandFactory().createCommand( "adaptersReady" );
        communityLoggedInStatus.setCommUserId( commUserId );
        if(logger.isLoggable(Level.FINEST)) logger.finest("Sending command type " + communityLoggedInStatus.getType());
        sendCommand( communityLoggedInStatus );
    }




    /**
     * sendCommand Send a STICommand to the server via the Channel.
     * @param request A STICommand implementation
     */
    protected void sendCommand( STICommandInternal request )
    {
        // The command is serialized first, so a serialization IOException is logged along with
        // send failures. When the channel is missing or closed, the command is dropped with only a
        // log entry and is never queued or retried.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            request.writeTo( bos );
            Channel channel = getChannel();
            if (channel != null && channel.isOpen() == true)
                channel.sendMsg( (short)0xC8, bos.toByteArray(), true );
            else if (channel != null)
            {
                if (logger.isLoggable(Level.FINE) == true)
                    logger.log(Level.FINE, "Unable to send message due to closed channel");
            }
            else if (logger.isLoggable(Level.WARNING) == true)
                logger.log(Level.WARNING, "Unable to send message due to null channel");
        }
        catch ( IOException ex )
        {
            if (logger.isLoggable(Level.WARNING) == true)
                logger.log(Level.WARNING, "Failed to send message " + request.getType(), ex);
        }
    }




    private Channel getChannel()
    {
        return _channel;
    }

    private List getEventHandlerList()
    {
        if (_eventHandlerList == null)
            _eventHandlerList = new ArrayList();

        return _eventHandlerList;
    }

    private List getListenerList()
    {
        if (_listenerList == null)
            _listenerList = new ArrayList();

        return _listenerList;
    }




    /**
     * Created lazily from the config, so it depends on init having stored _config; before that,
     * the factory is built from null.
     */
    protected STICommandFactory getCommandFactory()
    {
        if (_commandFactory == null)
            _commandFactory = CommandFactoryFactory.getCommandFactory( getConfig() );

        return _commandFactory;
    }



   /**
    * The pre-increment on a volatile field is not atomic, so concurrent callers can get the same
    * id. Ids start at 1.
    */
   private int getNextRequestId()
    {
        return ++_nextRequestId;
    }


    /**
     * Created lazily like the command factory, from whatever config is present at first use.
     */
    protected STIEventFactory getEventFactory()
    {
        if (_eventFactory == null)
            _eventFactory = EventFactoryFactory.getEventFactory( getConfig() );

        return _eventFactory;
    }

    /**
     * Handles a channel opening event.  The default behavior is to remember
     * when the channel was opened.
     *
     * @param channel
     */
    protected void handleChannelOpened(Channel channel)
    {
        // Read by processEvent to decide when the retry backoff may be reset.
        _channelOpenTime = System.currentTimeMillis();
     }


     /**
      * Filters that can hold back events from dispatch; a refused event is queued, not discarded.
      */
     protected interface EventDiscriminator
     {
         boolean isProcessingAllowed(STIEvent event);
     }

    /**
     * This class is the listener for the sti channel and turns
     * what it receives into STI events.
     */
    private class ChannelHandler
        extends ChannelAdapter
    {

        /**
         * Event handler for the sti channel closing.
         * Provide a service event indicating that the service is not available.
         *
         * @param event the ChannelEvent
         */
        public void channelClosed( ChannelEvent event )
        {
            logger.fine( "Channel closed: " + event.getChannel() );
            synchronized( _lock )
            {
                // Only the current channel is cleared; a close arriving for an older channel
                // leaves a newer open channel in place.
                if( event.getChannel() == _channel )
                    _channel = null;

            }

            event.getChannel().removeChannelListener( this );

            // A channel close is turned into an unavailable service event, which drives the
            // reconnect logic in processEvent.
            ServiceEventInternal se = (ServiceEventInternal)getEventFactory().createEvent( "serviceEvent" );
            se.setIsAvailable( false );
            se.setReasonCode( event.getReason() );
            se.setReason( STError . getMessageString( event . getReason() ) );

            processEvent( se );

        }

        /**
         * Event handler for a message received over the STI channel.
         * The message is converted to an STI event and any necessary processing occurs.
         *
         * @param event the ChannelEvent
         */
        public void channelMsgReceived( ChannelEvent event )
        {
            // Generic handlers see every event before discriminators or availability are checked,
            // and those handlers are never queued.
            STIEvent stiEvent = getEventFactory().createEvent( event );
            logger.fine( "Event received: " + stiEvent.getType() );
            handleEvent( stiEvent );

            // Events that fail the check are kept for processQueuedEvents instead of being
            // dropped.
            if ( shouldProcessEventForDispatch( stiEvent ) )
            {
                processEvent( stiEvent );
            }
            else
            {
                queueEvent( stiEvent );
            }


        }

        /**
         * Event handler for the sti channel opening.
         * Sets the new sti channel to be the active channel.
         *
         * @param event the ChannelEvent
         */
        public void channelOpened( ChannelEvent event )
        {
            synchronized( _lock )
            {
            // The channel becomes usable for sendCommand here; availability itself only changes
            // when a service event is processed.
            _channel = event.getChannel();
            }

            logger.fine( "Channel opened: " + event.getChannel() );

            handleChannelOpened(event.getChannel());
         }
    }

    /**
     * One failing listener is logged and does not stop delivery to the rest.
     */
    protected void dispatchEventForListenerList(STIEvent event, List listenerList)
    {
        for( Iterator it = listenerList.iterator(); it.hasNext(); )
        {
            STIServiceListener listener = (STIServiceListener)it.next();
            try
            {
                listener.onEvent( event );
            }
            catch( Exception t )
            {
                if (logger.isLoggable(Level.SEVERE) == true)
                    logger.log(Level.SEVERE, "Exception thrown when dispatching " + event.getType() + " to listener " + listener, t);
            }
        }

    }

    /**
     * Copies the handler list under the lock, then calls handlers outside it so a handler may add
     * or remove handlers without a concurrent modification failure.
     */
    protected void handleEvent(STIEvent event)
    {
         List eventHandlerList = null;

         synchronized( _lock )
         {
            eventHandlerList = new ArrayList(getEventHandlerList());
         }

         // Note that we do NOT queue messages for these generic handlers
         // We dispatch outside of synchronized block so we do not hold
         // locks while making callbacks
         dispatchEventForListenerList(event, eventHandlerList);
    }

    /**
     * Delivers to service listeners only while some service state is known; before the first
     * service event, or after an unavailable one, events are queued instead.
     */
    protected void dispatchEvent(STIEvent event)
    {
        synchronized( _lock )
        {
            if (_availableEvent != null)
            {
                List listenerList = new ArrayList(getListenerList());
                dispatchEventForListenerList(event, listenerList);
            }
            else
            {
                // Compares by reference, not equals, so this only excludes the string when it is
                // the same interned instance. The warning is only written when FINEST is enabled.
                if (logger.isLoggable(Level.FINEST) && event.getType() != "updateCallHistory")
                    logger.warning("Currently unable to dispatch event " + event.getType() + " because service was set to unavailable.  Queing for later");

                queueEvent( event );
            }
        }
    }


    protected Timer getTimer()
    {
        return _timer;
    }

    /**
     * Clear the join conference state of the user.
     *
     * @param commUserId  - The userId needed for lookup.
     */
    public void clearJoinConference(String commUserId)
    {
        logger.fine( "entry" );
        ClearJoinConferenceCommandInternal clearJoinConference = (ClearJoinConferenceCommandInternal)getCommandFactory().createCommand( "clearJoinConference" );
        clearJoinConference.setCommUserId( commUserId );
        sendCommand( clearJoinConference );
    }



    /**
     * Get conferences asks for the conferences related to the specified user.
     *
     * @param commUserId - The userId needed for lookup.
     *
     */
    public void getConferences( String commUserId )
    {
        logger.fine( "entry" );
        GetConferencesCommandInternal conferences = (GetConferencesCommandInternal)getCommandFactory().createCommand( "getConferences" );
        conferences.setCommUserId( commUserId );
        sendCommand( conferences );
    }


    protected Properties getConfig()
    {
        return _config;
    }

    /**
     * Adds an event to the pending queue. A service event jumps to the front when the head is not
     * already a service event, so availability is processed before the events waiting on it; a
     * second service event goes to the back when the head is already one.
     */
    private void queueEvent(STIEvent stiEvent)
    {
        synchronized( _lock )
        {
            // Make sure that if there is a service availabable event, that it gets processed first.
            if ( stiEvent instanceof ServiceEvent && _queuedEvents.size() > 0 &&
                 !(_queuedEvents.get(0) instanceof ServiceEvent) )
            {
                // Example: queue [callEvent, callEvent] plus a service event becomes
                // [serviceEvent, callEvent, callEvent].
                _queuedEvents.addFirst(stiEvent);
            }
            else
            {
                _queuedEvents.add( stiEvent );
            }
        }
    }

    /**
     * Drains the queue one event at a time, taking _lock only to remove each event, so events
     * queued during processing are also drained. An event that is still undeliverable goes back
     * into the queue through processEvent and dispatchEvent, and is drained again on the next
     * pass.
     */
    protected void processQueuedEvents()
    {
        STIEvent event = null;

        for ( ;; )
        {
            synchronized( _lock )
            {
                if ( _queuedEvents.isEmpty() )
                    break;

                event = (STIEvent)_queuedEvents.remove();
            }

            processEvent( event );
        }

        return;
    }


    /**
     * Central event path: records the latest service event as the availability state, dispatches
     * under _lock, and on an unavailable service event schedules a channel re-establish with
     * exponential backoff. Listener callbacks run while _lock is held, so a listener that blocks
     * stalls every other caller of this service.
     */
    protected void processEvent(STIEvent event)
    {
        synchronized( _lock )
        {
            // Every ServiceEventInternal replaces the stored state, including unavailable ones, so
            // dispatchEvent below sees a non-null _availableEvent and delivers the unavailable
            // event to listeners instead of queueing it.
            if (event instanceof ServiceEventInternal)
                _availableEvent = (ServiceEventInternal)event;

            dispatchEvent( event );

            // isServiceAvailable re-enters _lock, which works because Java monitors are reentrant
            // on the same thread.
            if (event instanceof ServiceEvent && (isServiceAvailable() == false))
            {
                // Once the channel is closed, the availability is false.
                _availableEvent  = null;

                // term() sets _inited to false, so an unavailable event raised during a deliberate
                // shutdown never triggers a reconnect.
                if (_inited  && _channelListener != null)
                {
                    if( logger.isLoggable(Level.INFO) )
                        logger.info("Attempting to re-establish channel");

                    // The retry runs on the shared daemon timer after the current delay; the delay
                    // is read now, before the doubling below, so the first retry waits 1000 ms.
                    getTimer().schedule(
                        new TimerTask()
                        {
                            public void run()
                            {
                                // The retry uses the service type chosen in init.
                                ChannelFactory.getInstance()
                                    .establishChannel(_session,
                                                      _serviceType,
                                                      _channelListener );
                            }
                        },
                        _retryDelay);

                    // Backoff sequence in ms: 1000, 2000, 4000, ... 64000, then 128000 is capped
                    // to 120000 and stays there until reset.
                    _retryDelay *= 2;
                    if (_retryDelay > MAXIUM_RETRY_DELAY)
                    {
                        _retryDelay = MAXIUM_RETRY_DELAY;
                        logger.finest("service retry timer delay was increased to maximum " + _retryDelay);

                    }
                    else
                    {
                        logger.finest("service retry timer delay was increased to " + _retryDelay);
                    }

                }
                else if (_inited)
                {
                    if( logger.isLoggable(Level.WARNING) )
                        logger.warning("Attempt to re-establish channel failed due to null channel listener");
                }
                else
                {
                     if( logger.isLoggable(Level.INFO) )
                        logger.info("No attempt to re-establish channel since this was a terminate");
                }
            }
            else if ( _retryDelay != INITIAL_RETRY_DELAY )
            {
                // The delay is reset only when a later non-unavailable event arrives more than
                // 60000 ms after the last channel open, so a channel that keeps opening and
                // closing quickly keeps its long delay.
                if (System.currentTimeMillis()  > _channelOpenTime + RESET_RETRY_DELAY_INTERVAL)
                {
                    logger.finest("resetting service retry timer delay");
                    _retryDelay = INITIAL_RETRY_DELAY;
                }
                else
                {
                    logger.finest("waiting to decrease service retry timer delay " +  _retryDelay);
                }
            }
        }
    }

    private List getEventDiscriminators()
    {
        if (_eventDiscriminators == null)
            _eventDiscriminators = new ArrayList();

        return _eventDiscriminators;
     }

    /**
     * Stops at the first discriminator that refuses. An empty list allows every event. The list is
     * copied under the lock so callbacks run without holding it.
     */
    private boolean checkDiscriminators(STIEvent event)
    {
        boolean allowed = true;
        Iterator it = null;
        List selectors = null;

        synchronized( _lock )
        {
            selectors = new ArrayList(getEventDiscriminators());
        }

        for (it = selectors.iterator(); it.hasNext()  && allowed;)
        {
            EventDiscriminator selector = (EventDiscriminator)it.next();
            allowed = selector.isProcessingAllowed(event);
        }

        return allowed;
    }

    /**
     * An event passes only if every discriminator allows it and the service is available; service
     * events bypass the availability check so they can make the service available.
     */
    private boolean shouldProcessEventForDispatch(STIEvent stiEvent)
    {
        return  checkDiscriminators(stiEvent)  && (isServiceAvailable() || stiEvent instanceof ServiceEvent);
    }

}
