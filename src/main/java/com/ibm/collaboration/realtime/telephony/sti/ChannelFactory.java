/*
 * Singleton that picks a ChannelBinding class by binding-type name and uses a new instance of it
 * to open a channel. A static block fills the type-to-class table once. The configuration given to
 * init supplies the default type and is passed to every binding the factory creates. Each call
 * instantiates the binding reflectively, sets the login id, session, service type and
 * configuration, and then calls its establishChannel. Failures are logged and printed rather than
 * thrown, so a caller may get null back, or a binding whose channel never opened.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class ChannelFactory implements Initializable {

    /**
     * Logs under STIService's logger name rather than this class's name.
     */
    private static final Logger logger =
        Logger.getLogger(STIService.class.getName());

    public static final String CONFIG_GLOBAL_BINDING_ENABLED =
        "STIEnableGlobalBinding";
    public static final String CONFIG_GLBOAL_BINDING_TYPE =
        "STIGlobalChannelBindingType";
    /**
     * getBindingType reads this same key as a string literal, so the two must be kept identical.
     */
    public static final String CONFIG_BINDING_TYPE =
        "STIChannelBindingType";

    public static final String ACTIVE_BINDING_TYPE = "Active";
    public static final String ACTIVE_SERVICE_BINDING_TYPE = "ActiveService";
    public static final String PASSIVE_BINDING_TYPE = "Passive";
    public static final String SERVER_BINDING_TYPE = "Server";
    public static final String MULTI_SERVICE_BINDING_TYPE = "MultiService";
    public static final String USER_LOGIN_SERVER_BINDING_TYPE = "UserLoginServer";
    public static final String ADMIN_BINDING_TYPE = "Admin";
    /**
     * Used when no configuration was set or the key is absent.
     */
    public static final String DEFAULT_BINDING_TYPE = PASSIVE_BINDING_TYPE;

    private static HashMap _channelBindingMap = new HashMap();

    static {
        _channelBindingMap.put(PASSIVE_BINDING_TYPE, PassiveInitiationChannelBinding.class);
        _channelBindingMap.put(ACTIVE_BINDING_TYPE, ActiveInitiationChannelBinding.class);
        _channelBindingMap.put(ACTIVE_SERVICE_BINDING_TYPE, ActiveInitiationServiceChannelBinding.class);
        // Maps to the same class as ActiveService, so an Admin binding also waits for the service
        // before it opens the channel.
        _channelBindingMap.put(ADMIN_BINDING_TYPE, ActiveInitiationServiceChannelBinding.class);
        // Optional channel bindings - ignore missing classes during initialization
        try {
            // If one of these classes is missing, the remaining puts in the block are skipped too.
            // Asking for any absent type later makes establishChannel return null.
            _channelBindingMap.put(SERVER_BINDING_TYPE, ServerChannelBinding.class);
            _channelBindingMap.put(USER_LOGIN_SERVER_BINDING_TYPE, UserLoginServerChannelBinding.class);
            _channelBindingMap.put(MULTI_SERVICE_BINDING_TYPE, MultiServiceChannelBinding.class);
        } catch (Throwable e) {
        }
    }
    
    private Properties _config;
    /**
     * Created eagerly. Until init is called, _config is null, so bindings get a null configuration
     * and the Passive default applies.
     */
    private static ChannelFactory _instance = new ChannelFactory();
    
    public static ChannelFactory getInstance() {
        return _instance;
    }

    public void init(Properties config) {
        _config = config;
    }
    
    public void term() {}

    private String getBindingType() {
        // For example, a configuration without STIChannelBindingType yields "Passive".
        String bindingType = ChannelFactory.DEFAULT_BINDING_TYPE;
        if (_config != null) {
            bindingType = _config.getProperty("STIChannelBindingType", ChannelFactory.DEFAULT_BINDING_TYPE);
        }
        logger.finest("bindingType = " + bindingType);
        return bindingType;
    }
    
    public void establishChannel(
        STSession session,
        int serviceType,
        ChannelListener channelListener
    ) {
        // Passes a null login id; an Active binding then falls back to the configured login id.
        establishChannel(session, serviceType, channelListener, null);
    }
    
    public void establishChannel(
        STSession session,
        int serviceType,
        ChannelListener channelListener,
        STId loginId
    ) {
       // The binding returned by the five-argument form is discarded here.
       establishChannel(session, serviceType, channelListener, loginId, getBindingType());   
    }

    public ChannelBinding establishChannel(
        STSession session,
        int serviceType,
        ChannelListener channelListener,
        STId loginId,
        String bindingType
    ) {
        ChannelBinding channelBinding = null;
        
        try {
            // An unknown type makes get return null, and the call through it throws a
            // NullPointerException that the catch below absorbs, leaving channelBinding null.
            channelBinding = (ChannelBinding)
                ((Class)(_channelBindingMap.get(bindingType))).newInstance();
            logger.finest("Using channel binding " + channelBinding.getClass());

            // All setters run before establishChannel because the binding reads these values while
            // opening.
            channelBinding.setSTId(loginId);
            channelBinding.setSTSession(session);
            channelBinding.setServiceType(serviceType);
            channelBinding.setConfig(_config);
            channelBinding.establishChannel(channelListener);
            logger.finest("Established channel for " + loginId);
        } catch (Exception e) {
            // Logged only at FINEST, so the failure is visible in the log only when that level is
            // enabled; the stack trace still goes to standard error.
            logger.finest("Unable to establish channel for " + loginId + " because: " + e.getMessage());
            e.printStackTrace();
        }
        // Null if instantiation failed; non-null but possibly without an open channel if a later
        // step threw.
        return channelBinding;
    }
}
