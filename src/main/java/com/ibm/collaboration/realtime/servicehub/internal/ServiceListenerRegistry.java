/*
 * Reads every configuration element contributed to the service-listener extension point, wraps
 * each in a ServiceListenerDescriptor and indexes the descriptors by each service type they
 * declare. The single instance is built during class initialization, so the map is complete before
 * getInstance can return it. getServiceListeners then answers lookups from that map alone, without
 * querying the extension registry again.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Helper class for the {@link ServiceHub}.<p> Implemented as a singleton.
 */
public class ServiceListenerRegistry 
{
    private static final String EXT_POINT = "com.ibm.collaboration.realtime.core.serviceListeners";
    private static final Logger logger = Logger.getLogger(ServiceListenerRegistry.class.getPackage().getName());

    private List<ServiceListenerDescriptor> svcListenerDescs = new ArrayList<ServiceListenerDescriptor>();
    private final Map<String,List<ServiceListenerDescriptor>> listenersBySvc = new HashMap<String,List<ServiceListenerDescriptor>>(100);
    /**
     * Created eagerly when the class loads; no code path rebuilds it, so the map reflects the
     * extension registry as it was at that moment.
     */
    private static ServiceListenerRegistry registry = new ServiceListenerRegistry();

    private ServiceListenerRegistry() {
        buildRegistry();
    }

    public static ServiceListenerRegistry getInstance() { return registry; }

    private void buildRegistry() {
        // Descriptors must be created before processServiceListeners indexes them, since the map
        // is filled only from this list.
        svcListenerDescs = createServiceListenerDescriptors();
        processServiceListeners(svcListenerDescs);
    }
    
    /**
     * Maps the service listener descriptors by each service type they listen to.
     * 
     * @param svcListenerDescs
     */
    private void processServiceListeners(final List<ServiceListenerDescriptor> svcListenerDescs)
    {
        for ( ServiceListenerDescriptor desc : svcListenerDescs )
        {
            String[] types = desc.getServiceTypes();
            // A descriptor declaring types ["A","B"] is added to both the "A" and "B" lists. A
            // type repeated in its own array would add the same descriptor twice to that list.
            for ( int i = 0; i < types.length; ++i )
            {
                String type = types[ i ];
                List<ServiceListenerDescriptor> list = listenersBySvc.get(type);
                // The first descriptor seen for a type creates its list, so every list stored in
                // the map holds at least one entry.
                if (list == null)
                {
                    list = new ArrayList<ServiceListenerDescriptor>();
                    listenersBySvc.put(type,list);
                }
                list.add(desc);
            }
        }
    }
    
    /**
     * Creates all the service listener descriptors registered through the service listeners extension point
     * 
     * @return List of {@link ServiceListenerDescriptor} objects
     */
    private List<ServiceListenerDescriptor> createServiceListenerDescriptors() 
    {
        ServiceListenerDescriptor desc = null;
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = extensionRegistry.getExtensionPoint(EXT_POINT);
        IExtension[] exts = extPoint.getExtensions();    
        if (logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, NLS.bind(LogMessages.ServiceListenerRegistry_1,new Integer(exts.length),EXT_POINT));
        // Assumes about three elements per extension; this only sets the initial capacity and does
        // not limit the list.
        List<ServiceListenerDescriptor> tmpSvcDescs = new ArrayList<ServiceListenerDescriptor>(exts.length * 3);
        // Elements from all extensions of the point come back in one flat array, and the
        // descriptor list keeps that order.
        IConfigurationElement[] elements = extensionRegistry.getConfigurationElementsFor(EXT_POINT);
        
        for (int j = 0; j < elements.length; j++)
        {
            IConfigurationElement element = elements[j];
            desc = new ServiceListenerDescriptor(element);
            if (logger.isLoggable(Level.FINER))
            	logger.log(Level.FINER, NLS.bind(LogMessages.ServiceListenerRegistry_4,desc.getClassName(),desc.getPluginId()));
            tmpSvcDescs.add(desc);
        }
    	return tmpSvcDescs;  	

    }
    
    /**
     * Gets the ServiceListenerDescriptors by type
     * @param type
     * @return array of {@link ServiceListenerDescriptor} objects, or null if none
     */
    public ServiceListenerDescriptor[] getServiceListeners(String type) 
    {
    	ServiceListenerDescriptor[] descArray = null;
    	List<ServiceListenerDescriptor> descList = listenersBySvc.get(type);
    	// An unknown type yields null rather than an empty array. Because stored lists are never
    	// empty, a non-null result always has at least one descriptor.
    	if (descList != null)
    	{
    		// Copying into a new array keeps callers from changing the shared per-type list
    		// through the returned value.
    		descArray = new ServiceListenerDescriptor[descList.size()];
    		descList.toArray(descArray);
    	}
    	return descArray;
    }
}
