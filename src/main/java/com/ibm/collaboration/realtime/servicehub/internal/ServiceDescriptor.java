package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.ext.Condition;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Represents metadata about a registered service.
 */
public class ServiceDescriptor {
    private static final String ATT_TYPE = "type"; //$NON-NLS-1$
    private static final String ATT_IMPL = "impl"; //$NON-NLS-1$
    private static final String ATT_DEFAULT = "default"; //$NON-NLS-1$
    private static final String ATT_SUBTYPE = "subtype"; //$NON-NLS-1$
    private static final String ATT_PROTOCOL = "protocol"; //$NON-NLS-1$
    private static final String ATT_SINGLETON = "singleton"; //$NON-NLS-1$
    private static final String ATT_NAME = "name"; //$NON-NLS-1$
    private static final String ATT_LOAD_STARTUP = "loadOnStartup"; //$NON-NLS-1$
    
    private static final Logger logger = Logger.getLogger(ServiceDescriptor.class.getPackage().getName());

    private final String type;
    private final String impl;
    private final boolean isDefault;
    private final boolean isSingleton;
    private final String subtype;
    private final String protocol;
    private Object service; // Object cached when it is loaded & instantiated
    private final IConfigurationElement element;
    private final String pluginId;
    private final String displayName;
    private final boolean isLoadOnStartup;
    private ArrayList<Condition> conditions;

    public ServiceDescriptor(IConfigurationElement element) {
        this.element = element;
        this.pluginId = element.getDeclaringExtension().getNamespace();
        this.type = element.getAttribute(ATT_TYPE);
        this.impl = element.getAttribute(ATT_IMPL);
        this.subtype = element.getAttribute(ATT_SUBTYPE);
        this.protocol = element.getAttribute(ATT_PROTOCOL);
        // Only a case-insensitive "true" makes this the default; a missing attribute means false.
        this.isDefault = "true".equalsIgnoreCase(element.getAttribute(ATT_DEFAULT));
        String singletonStr = element.getAttribute(ATT_SINGLETON);
        // Singleton is the default: only an explicit "false" (any case) turns it off, so a missing
        // attribute yields true.
        this.isSingleton = !"false".equalsIgnoreCase(singletonStr); // return true unless singleton is specified as "false"
        this.displayName = element.getAttribute(ATT_NAME);
        this.isLoadOnStartup = "true".equalsIgnoreCase(element.getAttribute(ATT_LOAD_STARTUP));
        
        // Condition Processing
        IConfigurationElement[] conditionsElmts = element.getChildren("condition");
        // With no condition children, conditions stays null and conditionsMet() returns true.
        if (conditionsElmts != null && conditionsElmts.length > 0) {
            processConditions(conditionsElmts); // Defined service-level conditions
        }
    }

    public String getName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getImpl() {
        return impl;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSingleton() {
        return isSingleton;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPluginId() {
        return pluginId;
    }
    
    /**
     * Returns the service implementation object (singleton) of this service.
     * This returns the singleton implementation object if it was previously
     * loaded, otherwise null.
     *
     * @return the service object this descriptor represents
     * @throws ServiceException
     */
    public Object getService() throws ServiceException {
        return service;
    }
    
    /**
     * Loads the service implementation class and instantiate it. For singleton
     * services, this caches the singleton object for returned by future calls.
     * If the impl object implements {@link Initializable}, it's also initialized.
     * @return the loaded service implementation object
     * @throws ServiceException
     */
    public synchronized Object loadService() throws ServiceException {
    	Object serviceObj = null;
        // Only singletons are ever cached, so non-singletons get a fresh instance on every call.
        if (service != null)
            return service;
        try {
            if(logger.isLoggable(Level.FINE)) { 
            	String pluginId = getPluginId();
                String[] args = new String[] { impl,
                								pluginId, 
                								PlatformUtil.getBundleStateDesc(pluginId)
                							};
                logger.fine(NLS.bind(LogMessages.loadingSvcImpl, args));
            }
            serviceObj = element.createExecutableExtension(ATT_IMPL);
            // The singleton is cached before init() runs; if init() fails it is cleared below.
            if(isSingleton)
            	service = serviceObj;
        }
        catch (Exception e) {
            throw new ServiceException("Exception creating instance of service: "+impl, e); //$NON-NLS-1$
        }

        // init() is called only when the registry is set to initialize loaded services; otherwise
        // the object is returned uninitialized.
        if(serviceObj instanceof Initializable && ServiceRegistry.getInstance().initializeLoadedServices()) {
            try {
                ((Initializable)serviceObj).init();
            }
            catch (Exception e) {
                // For a non-singleton this only clears a field that was already null.
                service = null; // Reset so a later call creates a new instance
                throw new ServiceException("Exception initializing service: "+impl, e); //$NON-NLS-1$
            }
        }
        
        return serviceObj;
    }
    
    /**
     * Returns true if the service is marked to be loaded on startup,
     * default is false. 
     * 
     * @return           True if the loadOnStartup attribute is "true"
     */
    public boolean isLoadOnStartup()
    {
        return isLoadOnStartup;
    }

    /**
     * Process service level conditions.
     * <p>
     * @param conditionElmts
     *            Required Conditions
     */
    private void processConditions(IConfigurationElement[] conditionElmts) {
        conditions = new ArrayList<Condition>(conditionElmts.length);
        for (IConfigurationElement conditionElmt : conditionElmts) {
            // Instantiate a Condition
            Condition condition = new Condition(conditionElmt);
            conditions.add(condition);
        }
    }
    /**
     * Returns implied condition for service level conditions.
     * 
     * @return True if conditions are met.
     */
    public boolean conditionsMet() {
        boolean met = true;
        if (conditions != null) {
            for (Condition condition : conditions) {
                met = condition.isMet();
                if (!met) {
                    return met;
                }
            }
        }
        return met;
    }
}
