/*
 * Reads every extension of the extension point whose id a subclass supplies, and turns each
 * configuration element into a descriptor through the subclass factory. The resulting array is
 * built once, inside the constructor. Because of this, getExtensionPoint and
 * getServiceListenerDesc run before the subclass constructor body, so they must not rely on fields
 * that body sets.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Base class that reads the extensions of a subclass-defined extension point
 * and builds a {@link ServiceListenerDelegateDesc} for each configuration
 * element.
 */
public abstract class ServiceListenerDelegateDescMgr
{
    private static final Logger logger = Logger.getLogger(ServiceListenerDelegateDescMgr.class.getPackage().getName());
    // Fields
    private ServiceListenerDelegateDesc[] svcListenerDescs;
    
    /**
     * The registry is fully built once construction returns, and it is not rebuilt afterwards.
     */
    protected ServiceListenerDelegateDescMgr() {
        buildRegistry();
    }
    
    private void buildRegistry() {
        List<ServiceListenerDelegateDesc> svcListenerDesc = processServiceListenerExtensions();
        // Store the result into an array
        svcListenerDescs = new ServiceListenerDelegateDesc[svcListenerDesc.size()];
        // The array is sized to the list, so toArray fills it in place. Order is extension order,
        // then element order within each extension.
        svcListenerDesc.toArray(svcListenerDescs);
    }
    
    /**
     * Returns the internal array itself rather than a copy.
     */
    protected ServiceListenerDelegateDesc[] getServiceListenerDescriptors () {
        return svcListenerDescs;
    }
    
    protected ArrayList<ServiceListenerDelegateDesc> processServiceListenerExtensions()
    {
        // Read ServiceListener extensions and build list of descriptors
        ArrayList<ServiceListenerDelegateDesc> result = new ArrayList<ServiceListenerDelegateDesc>();
        IConfigurationElement[] elements = null;

        // The id from getExtensionPoint() must name an extension point known to the registry. It
        // is also called again for each element when FINE logging is on.
        IExtensionPoint xp = Platform.getExtensionRegistry().getExtensionPoint(getExtensionPoint());
        IExtension[] extensions = xp.getExtensions();
        
        for (int i = 0; i < extensions.length; i++) {
            elements = extensions[i].getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
            // create delegate descriptor for this service listener
            ServiceListenerDelegateDesc  svcListenerDesc = getServiceListenerDesc(elements[j]);
            // The guard avoids looking up the bundle state unless FINE logging is enabled.
            if(logger.isLoggable(Level.FINE)) {
            	String bundleId = svcListenerDesc.getBundleId();
            	String className = svcListenerDesc.getClassName();
                String[] args = new String[] {  getExtensionPoint(), 
                                                className, 
                                                PlatformUtil.getBundleStateDesc(bundleId)
                                            };
                logger.fine(NLS.bind("Processing [{0}] extender [{1}] bundleState [{2}]", args));
                }
            result.add(svcListenerDesc);
            }
        }
        
        return result;
    }

    protected abstract ServiceListenerDelegateDesc getServiceListenerDesc (IConfigurationElement element);
    
    protected abstract String getExtensionPoint ();
}
