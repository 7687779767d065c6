/*
 * Holds one service listener declaration: its class name, declaring plugin, and the service types
 * taken from its service children. The listener object itself is created lazily on the first
 * getServiceListener call and cached afterwards. Creation and initialization failures are logged,
 * not thrown.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Represents metadata about a registered service listener.
 */
public class ServiceListenerDescriptor {
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$
    private static final String ATT_TYPE = "type"; //$NON-NLS-1$
    private static final String ELMT_SVC = "service"; //$NON-NLS-1$

    private static final Logger logger = Logger.getLogger(ServiceListenerDescriptor.class.getPackage().getName());

    private final IConfigurationElement element;
    private final String clazz;
    private ServiceListener serviceListener; // Object cached when it is loaded & instantiated
    private final String pluginId;
    private final String [] serviceTypes;

    public ServiceListenerDescriptor(IConfigurationElement element) {
        this.element = element;
        this.pluginId = element.getDeclaringExtension().getNamespace();
        this.clazz = element.getAttribute(ATT_CLASS);
        
        IConfigurationElement[] svcElmts = element.getChildren(ELMT_SVC);
        // One entry per service child, in declaration order. With no service children the array is
        // empty.
        this.serviceTypes = new String[svcElmts.length]; 
        
        for(int i=0; i<svcElmts.length; i++) {
        	IConfigurationElement svcElmt  = svcElmts[i];
            // A service child without a type attribute leaves a null entry. Any type other than
            // the internal name below passes through unchanged.
            String type = svcElmt.getAttribute(ATT_TYPE);
            // internal CommunityService interface should actually be listening against public one
            if("com.ibm.collaboration.realtime.im.community.CommunityServiceInternal".equals(type)) //$NON-NLS-1$
            	type = "com.ibm.collaboration.realtime.im.community.CommunityService"; //$NON-NLS-1$
        	serviceTypes[i] = type;
        }
    }

 
    public String getClassName() {
        return clazz;
    }
    
    public String getPluginId() {
        return pluginId;
    }

    /**
     * Returns the internal array rather than a copy.
     */
    public String[] getServiceTypes()
    {
    	return serviceTypes;
    }

    /**
     * Loads the service listener implementation object & calls it's init() method.
     *
     * @return  the ServiceListener object this descriptor represents
     */
    public synchronized ServiceListener getServiceListener() {
        // Synchronization ensures only one caller creates the listener. If creation fails, the
        // field stays null and the next call tries again.
        if (serviceListener == null) {
        	
            try {
                if(logger.isLoggable(Level.FINE)) {
                	String pluginId = getPluginId();
                    String[] args = new String[] {  clazz, 
                    								pluginId, 
                    								PlatformUtil.getBundleStateDesc(pluginId)
                    							};
                    logger.fine(NLS.bind(LogMessages.ServiceListenerDescriptor_3, args));
                }
                
                // The cast sits inside the try, so a class that does not implement ServiceListener
                // is caught and logged like any other creation failure, leaving the field null.
                serviceListener = (ServiceListener)element.createExecutableExtension(ATT_CLASS);
            }
            catch (Throwable e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, NLS.bind(LogMessages.warn_exCreatingServiceListener, clazz), e);
                }
            }
            // instanceof is false for null, so init is skipped when creation failed. If init
            // throws, the listener is still cached, and later calls return it without calling init
            // again.
            if (serviceListener instanceof Initializable) {
                try {
                    ((Initializable)serviceListener).init();
                }
                catch (Throwable e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, NLS.bind(LogMessages.warn_exInitingServiceListener, clazz), e);
                    }
                }
            }
        }

        // Null when creation failed.
        return serviceListener;
    }
}
