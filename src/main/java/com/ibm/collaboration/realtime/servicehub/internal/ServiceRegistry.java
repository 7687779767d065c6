package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.core.strings.ErrorMessages;
import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Helper class for the {@link ServiceHub}.  The {@link ServiceDescriptor} information 
 * from the extension point registry is loaded in this registry.  To improve performance
 * the {@link ServiceDescriptor}s are mapped in a {@link Map} to allow quick retrieval of 
 * services by type, subtype, and protocol.<p> 
 * 
 * Also, the singleton service objects are cached for retrieval so the
 * same service object persists throughout the runtime of the {@link ServiceHub}.
 * 
 * This class is implemented as a singleton.
 */
public class ServiceRegistry  
{
	// ---- The following String constants represent service types.
	public static final String COMM_SVC = "com.ibm.collaboration.realtime.im.community.CommunityService";
	public static final String COMM_SVC_INTERNAL = "com.ibm.collaboration.realtime.im.community.CommunityServiceInternal";

	private static final String EXT_POINT = "com.ibm.collaboration.realtime.core.services";
	private static final Logger logger = Logger.getLogger(ServiceRegistry.class.getPackage().getName());
	private static final Logger servicehubLogger = Logger.getLogger("st.servicehub");
    /**
     * Set only inside the synchronized init and read by the synchronized getInstance, which may call
     * init, which rechecks for null, so the registry is built at most once.
     */
    private static ServiceRegistry registry;
    /**
     * Becomes true only after descriptors are mapped and load-on-startup services are loaded,
     * before cached services are initialized.
     */
    private static boolean initializeLoadedServices = false;    
    private static boolean isInitialized = false;
    private ArrayList<ServiceDescriptor> svcDescs = new ArrayList<ServiceDescriptor>();
    private static ListenerList svcHubListeners = null;
    private static ListenerList prefSvcHubListeners = null;
    private final Map<ServiceDescriptorKey, List<ServiceDescriptor>> svcDescsByParams = new HashMap<ServiceDescriptorKey, List<ServiceDescriptor>>(100);
    /**
     * Keys are mixed: ServiceDescriptor objects, implementation class names and, through
     * addNewService, type names; the same service object can therefore appear under several keys.
     */
    private final Map<Object,Object> svcCache = Collections.synchronizedMap(new HashMap<Object,Object>(100));

    private ServiceRegistry() {}
    
    /**
     * Builds the registry once and notifies the ServiceHub listeners
     * asynchronously that it has been initialized.
     */
    public static synchronized void init() {
    	// A second call does nothing, so listeners are notified of initialization only once per
    	// runtime.
    	if (registry == null) {
    		servicehubLogger.fine(">>>>>>>>>>>>>>>>>>>>>     ServiceRegistry.init called     <<<<<<<<<<<<<<<<<<<<<");
    		if (servicehubLogger.isLoggable(Level.FINEST))
    			servicehubLogger.log(Level.FINEST,"ServiceHub inited by call to stack",new Exception());
			if (PerformanceMgr.trackPerformanceEvents())
			{
				PerformanceMgr.trackPerformanceEvent("serviceRegistry.init.begin", System.currentTimeMillis());
			}
  	        if(logger.isLoggable(Level.FINE))
  	            logger.fine(LogMessages.ServiceRegistry_3);
    		// The field is assigned before buildRegistry runs, so code reached during the build
    		// that calls getInstance gets this partly built registry instead of re-entering init.
    		registry = new ServiceRegistry();
    		registry.buildRegistry();
    		// Set after the build, so isInitialized stays false while load-on-startup services are
    		// being created and notified.
    		isInitialized = true;
  	        if(logger.isLoggable(Level.FINE))
  	            logger.fine(LogMessages.ServiceRegistry_4);
            // Delivered asynchronously in a Job, so init returns before any listener runs and
            // listeners run on a worker thread.
            notifyServiceHubListeners(new ServiceHubEvent(1));
            CorePlugin.getDefault().checkOsgiCleanProperty();
			if (PerformanceMgr.trackPerformanceEvents())
			{
				PerformanceMgr.trackPerformanceEvent("serviceRegistry.init.end", System.currentTimeMillis());
			}
    	}
    }

    /**
     * Returns whether or not the {@link ServiceRegistry} has been initialized and is
     * ready for use.
     * 
     * @return true if initialized; false otherwise
     */
    public static boolean isInitialized() {
        return isInitialized;
    }
    
    /**
     * Adds a listener to be notified when the service hub is initialized.
     * 
     * @param listener listener
     */
    public static void addServiceHubListener(ServiceHubListener listener) {
        if (listener != null) {
        	// Preference is decided by the listener's exact class name, so subclasses of a
        	// preferred class are not preferred.
        	if (isPreferredListener(listener))
        		getPreferredServiceHubListeners().add(listener);
        	else
        		getServiceHubListeners().add(listener);
        }    
    }
    
    /**
     * Removes the service hub listener if already there.
     */
    public static void removeServiceHubListener(ServiceHubListener listener) {
        if (listener != null) {
        	if (isPreferredListener(listener)) {
        		// A null list means nothing was ever added to it, so there is nothing to remove.
        		if (prefSvcHubListeners != null) {
        			prefSvcHubListeners.remove(listener);
        		}
        	} else {
				if (svcHubListeners != null) {
					svcHubListeners.remove(listener);
				}
        	}
        }
    }
    
    private static boolean isPreferredListener(ServiceHubListener listener) {
    	boolean pref = false;
    	// The preferred list is read on every add and remove; if it changes between the two,
    	// removal looks in the other list and misses the listener.
    	List<String> prefSvcHubList = CorePlugin.getDefault().getPreferredServiceHubListeners();
    	if (prefSvcHubList != null && prefSvcHubList.size() > 0) {
	    	if (prefSvcHubList.contains(listener.getClass().getName()))
	    		pref = true;
    	}
    	
    	return pref;
    }
    
    private static ListenerList getServiceHubListeners() {
    	if (svcHubListeners == null) {
    		svcHubListeners = new ListenerList();
    	}
    	return svcHubListeners;
    }
    
    private static ListenerList getPreferredServiceHubListeners() {
    	if (prefSvcHubListeners == null)
    		prefSvcHubListeners = new ListenerList();
    	return prefSvcHubListeners;
    }
        
    /**
     * Gets the singleton {@link ServiceRegistry} object, initializing it if needed.
     * 
     * @return {@link ServiceRegistry} object
     */    
    public static synchronized ServiceRegistry getInstance() {       
		// Calls init, which rechecks for null under its lock.
		if (registry == null) {
	        if(logger.isLoggable(Level.FINE))
	            logger.fine(LogMessages.ServiceRegistry_5);
			init();
		}
        return registry;
    }
    
    protected boolean initializeLoadedServices() {    	
    	return initializeLoadedServices;
    }

    /**
     * Builds the svcDesc registry objects {@link ServiceDescriptor svcDescs}.
     */
    private void buildRegistry() {
        svcDescs = createServiceDescriptors();
        processServices(svcDescs);
        if (logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, LogMessages.ServiceRegistry_6);
        // Set before the cached services below are initialized; anything loaded from here on sees
        // initializeLoadedServices() as true.
        initializeLoadedServices = true;
        
        // Retrieve all cached services and initialize them
        Object[] cachedSvcs = getCachedServices();
        for ( int i = 0, size = cachedSvcs.length; i < size; ++i )
        {
        	Object svc = cachedSvcs[ i ];
        	if ( svc instanceof Initializable )
        	{
        		try
        		{
		            if (logger.isLoggable(Level.FINE))
		            	logger.log(Level.FINE, LogMessages.initingSvc, svc.getClass().getName());
        			((Initializable)svc).init();
        		}
        		catch ( Exception ex )
        		{
        			if ( logger.isLoggable( Level.WARNING ))
        				logger.log( Level.WARNING, NLS.bind(LogMessages.warn_exInitingService, svc), ex );
        		}
        	}
        }
        if (logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, LogMessages.ServiceRegistry_7);    
        if (logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, LogMessages.ServiceRegistry_8);   
        // Keys are snapshotted so notification does not iterate the synchronized map while
        // listeners may add to it; only ServiceDescriptor keys carry a type, so class-name keys
        // are skipped and each service is notified once per descriptor.
        Object[] services = svcCache.keySet().toArray();
        for (int i = 0; i < services.length; i++) {
        	Object service = services[i];
        	String type = null;
        	if (service instanceof ServiceDescriptor) {
        		type = ((ServiceDescriptor)service).getType();
        	}
        	if (type != null) {
        		notifyServiceListeners(type, svcCache.get(service), 1);
        	}
        }
        if (logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, LogMessages.ServiceRegistry_9); 
    }
    
    private Object[] getCachedServices() {
    	ArrayList<Object> list = new ArrayList<Object>(svcCache.size());
    	Collection values = svcCache.values();
    	Iterator iter = values.iterator();
    	while (iter.hasNext()) {
    		Object svc = iter.next();
    		// Uses equals through contains, a linear scan: O(n squared) but n is small. Removes
    		// duplicates caused by the descriptor and class-name keys.
    		if (!list.contains(svc)) {
    			list.add(svc);
    		}
    	}
    	return list.toArray(new Object[list.size()]);
    }
    
    /**
     * Processes the service descriptors registering them with the
     * {@link ServiceRegistry}.
     * 
     * @param svcDescriptors
     */
    private void processServices(final List<ServiceDescriptor> svcDescriptors) {
        List<ServiceDescriptor> toLoadList = new ArrayList<ServiceDescriptor>();
        
        for (ServiceDescriptor desc : svcDescriptors )
        {
        	String type = desc.getType();
        	String subType = desc.getSubtype();
        	// Missing subtype or protocol is stored as "" so keys built from descriptor fields
        	// never hold null.
        	if (subType == null) subType = "";
        	String protocol = desc.getProtocol();
        	if (protocol == null) protocol = "";
            
            ServiceDescriptorKey key = new ServiceDescriptorKey(type, subType, protocol);
            List<ServiceDescriptor> list = svcDescsByParams.get(key);
            if (list == null)
            {
                list = new ArrayList<ServiceDescriptor>();
                svcDescsByParams.put(key, list);
            }
            list.add(desc);
            if (desc.isLoadOnStartup()) {
            	toLoadList.add(desc);
              	if (logger.isLoggable(Level.FINE))
              	{
              		logger.fine( NLS.bind(LogMessages.addingLoadOnStartupSvc, 
              				new Object[] { desc.getType(), desc.getImpl() }));
              		
              	}
            }
        }
        
        // Loading happens after all descriptors are mapped so that a starting service can look up
        // others by type.
        Iterator<ServiceDescriptor> iter = toLoadList.iterator();
        while (iter.hasNext())
        {
        	ServiceDescriptor desc = iter.next();
        	try {
              	if (logger.isLoggable(Level.FINER))
              	{
              		logger.finer( NLS.bind(LogMessages.loadingLoadOnStartupSvc, 
              				new Object[] { desc.getType(), desc.getImpl() }));
              		
              	}
              	// Passes false so no listener event fires now; buildRegistry notifies listeners
              	// for all cached services after they are initialized.
              	getService(desc, false);
        	} catch (Exception e) {
              	if (logger.isLoggable(Level.FINE))
              	{
              		logger.log(Level.FINE, e.getMessage(), e);
              	}
        	}
        }
    }

    /**
     * Creates all the service descriptors registered through the ServiceHub service extension point
     * 
     * @return ArrayList of {@link ServiceDescriptor} objects
     */
    private ArrayList<ServiceDescriptor> createServiceDescriptors() {
        ServiceDescriptor desc = null;
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = extensionRegistry.getExtensionPoint(EXT_POINT);
        // A missing extension point gives an empty registry instead of an exception.
        if (extPoint == null) {
        	return new ArrayList<ServiceDescriptor>();
        }
        IExtension[] exts = extPoint.getExtensions();  
        if (logger.isLoggable(Level.FINE))
        	logger.log(Level.FINE, NLS.bind(LogMessages.ServiceRegistry_12,new Integer(exts.length),EXT_POINT));
        // Capacity is a guess; the list is filled from all configuration elements of the point.
        ArrayList<ServiceDescriptor> tmpSvcDescs = new ArrayList<ServiceDescriptor>(exts.length * 3);
        IConfigurationElement[] elements = extensionRegistry.getConfigurationElementsFor(EXT_POINT);
        
        for (int j = 0; j < elements.length; j++) {
            IConfigurationElement element = elements[j];
            desc = new ServiceDescriptor(element);
            if (logger.isLoggable(Level.FINER))
            	logger.log(Level.FINER, NLS.bind(LogMessages.ServiceRegistry_15,new Object[] {desc.getType(),desc.getImpl(),desc.getPluginId()})); 
           	tmpSvcDescs.add(desc);
        }
    	return tmpSvcDescs;  	
    }
    
    /**
     * Gets the number of ServiceDescriptors tracked internally.
     * 
     * @return int
     */
    public int getServiceDescriptorCount() {
    	return svcDescs.size();
    }
    
    /**
     * Gets all the {@code ServiceDescriptor}s tracked internally.
     * 
     * @return array of {@link ServiceDescriptor} objects
     */
    public ServiceDescriptor[] getServiceDescriptors() {
    	return svcDescs.toArray(new ServiceDescriptor[svcDescs.size()]);
    }
    
    /**
     * Gets all the {@code ServiceDescriptor}s for a given type.
     * 
     * @param type
     * @return array of {@link ServiceDescriptor} objects
     */
    public ServiceDescriptor[] getServiceDescriptors(String type) {
    	ArrayList<ServiceDescriptor> list = new ArrayList<ServiceDescriptor>(10);

    	// Iterates a shallow copy so concurrent unregisterService removals do not cause a
    	// ConcurrentModificationException.
    	ArrayList<ServiceDescriptor> tmpList = (ArrayList<ServiceDescriptor>)svcDescs.clone();
    	for (Iterator<ServiceDescriptor> iter = tmpList.iterator(); iter.hasNext(); ) {
    		ServiceDescriptor d = iter.next();
    		if (d.getType().equals(type))
    			list.add(d);
    	}
    	
    	return list.toArray(new ServiceDescriptor[list.size()]);
    }
    
    /**
     * Gets all the {@link ServiceDescriptor}s for a given implementation class.
     * 
     * @param impl
     * @return array of {@link ServiceDescriptor} objects
     */
    public ServiceDescriptor[] getServiceDescriptorsByImpl(String impl) {
    	ArrayList<ServiceDescriptor> list = new ArrayList<ServiceDescriptor>();
    	ArrayList<ServiceDescriptor> all = (ArrayList<ServiceDescriptor>)svcDescs.clone();
    	for (Iterator<ServiceDescriptor> iter = all.iterator(); iter.hasNext(); ) {
    		ServiceDescriptor d = iter.next();
    		if (d.getImpl().equals(impl))
    			list.add(d);
    	}
    	return list.toArray(new ServiceDescriptor[list.size()]);
    }
    
    /**
     * Gets the ServiceDescriptors registered under the given type, subtype and protocol.
     * 
     * @return array of {@link ServiceDescriptor} objects, or null if none match
     * @see ServiceDescriptor
     */
    public ServiceDescriptor[] getServiceDescriptors(String type, String subtype, String protocol)
    {
        ServiceDescriptor[] descsArray = null;

        // Matches exactly, so "*" or "" must equal what the descriptor stored; null and "" are
        // different keys here.
        ServiceDescriptorKey key = new ServiceDescriptorKey(type,subtype,protocol);
        List<ServiceDescriptor> descsList = svcDescsByParams.get(key);
        if (descsList != null)
        {
            descsArray = new ServiceDescriptor[descsList.size()];
            descsList.toArray(descsArray);
        }
        return descsArray;
    }

    /**
     * Returns the {@link ServiceDescriptor} which will be used to load the service.  
     * If more than one matches, the one flagged as default is returned; a
     * {@link ServiceException} is thrown if none or several of them are flagged as default.<p>
     * null values for subtype or protocol are replaced by "*".<p>
     * 
     * To get a list of all {@link ServiceDescriptor}s for a given service type use one of the
     * "getServiceDescriptors" API's.
     * 
     * @return {@link ServiceDescriptor} object, or null if none match
     */
    public ServiceDescriptor getServiceDescriptor(String type, String subtype, String protocol) throws ServiceException 
    {
        ServiceDescriptor desc = null;
        // A null subtype or protocol is looked up as "*", not "", so it matches only descriptors
        // that declared "*".
        if (subtype == null)
            subtype = "*";
        if (protocol == null)
            protocol = "*";
        ServiceDescriptor[] descriptors = getServiceDescriptors(type, subtype, protocol);
        if (descriptors != null && descriptors.length > 0)
        { 
        	if (descriptors.length > 1) {
		        // more than 1 ServiceDescripor is found which matches the search parms
		        // so search within this list and find the default ServiceDescriptor
		        for (int i = 0; i < descriptors.length; i++) {
		            ServiceDescriptor desc2 = descriptors[i];
		            if (desc2.isDefault()) {
		                if (desc != null) 
		                    // some major config error exists since their are multiple
		                    // ServiceDescriptors flagged as the default
		                    throw new ServiceException(NLS.bind(ErrorMessages.multipleDefaultServices,type));
		                else
		                    desc = desc2;
		            }
		        }
		        if (desc == null) 
		            // There are multiple ServiceDescriptors type, subtype, protocol, but none are marked as default.
		            throw new ServiceException(NLS.bind(ErrorMessages.multipleServicesNoDefault,type));
		        
		        return desc;
        	} else {
        		// just return the only matching ServiceDescriptor
		        desc = descriptors[0];
        		return desc;
        	}
        }
        return desc;
    }
   
    /**
     * Returns an instance of the service described by the descriptor, loading it if needed.
     * Singleton services are cached.<p>
     * 
     * @param svcDesc ServiceDescriptor to load
     * @return service
     * @throws ServiceException
     */
    public Object getService(final ServiceDescriptor svcDesc) throws ServiceException {
		return getService( svcDesc, true );
    }
    /**
     * Returns an instance of the service described by the descriptor, loading it if needed.
     * Singleton services are cached.<p>
     * 
     * @param svcDesc ServiceDescriptor to load
     * @param firePluginAddedEvent If true, notifies the service listeners when a singleton service is newly loaded
     * @return service, or null if the conditions to load a singleton service are not met
     * @throws ServiceException
     */
    private Object getService(final ServiceDescriptor svcDesc, boolean firePluginAddedEvent) throws ServiceException {
        Object service = null;

        // Singletons are looked up first by descriptor, then by implementation class name, so two
        // descriptors naming the same impl share one instance.
        if (svcDesc.isSingleton()) { // service is singleton
            service = svcCache.get(svcDesc);
            if (service == null) {
            	service = svcCache.get(svcDesc.getImpl());
            	if (service != null) {
            		if (logger.isLoggable(Level.FINE))
            			logger.log(Level.FINE, NLS.bind(LogMessages.ServiceRegistry_25,svcDesc.getImpl(), svcDesc.getType()));
            		// Caching under this descriptor too makes the next lookup hit the first check.
            		svcCache.put(svcDesc, service);
            	}
            }
            if (service == null) {
                service = svcDesc.getService(); 
                if (null == service) {
                	// need to load it
                	if (!svcDesc.conditionsMet())
                	{
                        if (logger.isLoggable(Level.FINE))
                            logger.fine( "Conditions to load " + svcDesc.getImpl() + 
                            		" are not met.  Returning null service" );
                        return null;
                	}
                    service = svcDesc.loadService();
                    if (null == service) {
                        String excMsg = NLS.bind(ErrorMessages.failedToLoadService, new Object[] { 
                        		svcDesc.getType(), svcDesc.getSubtype(), svcDesc.getProtocol() });
                        throw new ServiceException(excMsg);
                    } else {
                    	if (svcDesc.isSingleton()) {
                    		svcCache.put( svcDesc, service );
                    		// Cached by the loaded object's class name, which matches getImpl only
                    		// when the impl is not a subclass or proxy.
                    		svcCache.put(service.getClass().getName(), service);
                    	}
                    	if (firePluginAddedEvent)
                    		notifyServiceListeners(svcDesc.getType(), service, 1);
                    }
                }
            }
        } else {
            // Non-singletons are never cached here; whether each call creates a new object depends
            // on the descriptor.
            service = svcDesc.getService();
            if (null == service) {
                service = svcDesc.loadService();
                if (null == service) {
                    String excMsg = NLS.bind(ErrorMessages.failedToLoadService,
                            new Object[] { svcDesc.getType(), svcDesc.getSubtype(), svcDesc.getProtocol() });
                    throw new ServiceException(excMsg);
                }
            }
        }
        return service;
    }
    
    /**
     * Gets the {@link ServiceDescriptor} that match the key param values
     * 
     * @param key
     * @return service descriptor
     * @throws ServiceException
     */
    public ServiceDescriptor getServiceDescriptor(ServiceDescriptorKey key) throws ServiceException 
    {
        return getServiceDescriptor(key.getType(), key.getSubType(), key.getProtocol());
    }
    
    /**
     * Sends a {@link ServiceEvent} to the ServiceListeners listening to the specified type.
     * Exceptions thrown by a listener are logged and do not stop the others.
     * 
     * @param type Service Type
     */
    private void notifyServiceListeners(final String type, final Object service, int eventType)
    {
        ServiceListener[] listeners = getServiceListeners(type);
        if (listeners != null) 
        {
        	ServiceEvent event = new ServiceEvent(type,service,eventType);
            for (int i = 0; i < listeners.length; i++) 
            {
                ServiceListener listener = listeners[i];
                String clazz = listener.getClass().getName();
                if (logger.isLoggable(Level.FINER))
                	logger.finer(LogMessages.ServiceRegistry_32 + clazz); //$NON-NLS-1$
                try 
                {
                    // Throwable is caught so one failing listener cannot stop delivery to the rest
                    // or abort the caller.
                    listener.handleServiceEvent(event);
                }
                catch(Throwable t) 
                {
                    if (logger.isLoggable(Level.INFO))        
                    {
                    	String msg = NLS.bind( LogMessages.warn_exNotifyingServiceListener, clazz );
                        logger.log(Level.INFO, msg, t );
                    }
                }
            }
        }
    }
    
    /**
     * Send a ServiceHub event to all the registered listeners.
     */
    private static void notifyServiceHubListeners(final ServiceHubEvent event)
    {
    	Job job = new Job("notifyServiceHubListeners")
    	{
    		protected IStatus run(IProgressMonitor monitor)
    		{
    	    	// Preferred listeners are called before the others; the lists are read when the
    	    	// job runs, so listeners added after init but before the job runs are also
    	    	// notified.
    	    	notifyServiceHubListeners(event, prefSvcHubListeners);
    	    	notifyServiceHubListeners(event, svcHubListeners);
    	    	return Status.OK_STATUS;
    		}
    	};
    	job.setSystem(true);
    	job.schedule();
    }
    
    private static void notifyServiceHubListeners(final ServiceHubEvent event, final ListenerList listeners) {
    	if (listeners == null)
    		return;
        Object[] listenersArr = listeners.getListeners();
        for (int i = 0; i < listenersArr.length; i++) {
        	ServiceHubListener listener = (ServiceHubListener)listenersArr[i];
            try 
            {
                listener.handleServiceHubEvent(event);
            }
            catch( Throwable t )
            {
                if (logger.isLoggable(Level.FINE))		
                {
                	String clazz = listener.getClass().getName();
                	String msg = NLS.bind(LogMessages.exNotifyingServiceHubListener, clazz );
                    logger.log(Level.FINE, msg, t );
                }
            }
        }
    }
    
    /**
     * Returns the ServiceListeners interested in listening to the specified Service type
     * 
     * @param type Service Type
     * @return array of ServiceListener object or  null if none found
     */
    private ServiceListener[] getServiceListeners(final String type) 
    {
        ServiceListener[] listeners = null;
        // Listener objects are requested from each descriptor on every event; descriptors
        // returning null are skipped.
        ServiceListenerDescriptor[] descs = ServiceListenerRegistry.getInstance().getServiceListeners(type);
        if (descs != null)
        {
            ArrayList<ServiceListener> listenersList = new ArrayList<ServiceListener>(descs.length);
            if (logger.isLoggable(Level.FINE))	
            {
	        	for (ServiceListenerDescriptor desc : descs)
	        	{
	        		if (logger.isLoggable(Level.FINER))
	                	logger.log(Level.FINER, NLS.bind(LogMessages.loadingServiceListeners,
	                		new Object[] { desc.getPluginId(), type }));
	        	}
            }
            
            for(ServiceListenerDescriptor desc : descs) {
                ServiceListener listener = desc.getServiceListener();
                if (listener != null) listenersList.add(listener);
            }
            listeners = new ServiceListener[listenersList.size()];
            listeners = listenersList.toArray(listeners);            
        }
        return listeners;
    }
     
    public Object getServiceImpl(String className) throws ServiceException {
    	Object object = null;
    	ServiceDescriptor[] descs = getServiceDescriptorsByImpl(className);
    	if (descs != null && descs.length > 0) {
    		// When several descriptors share the impl, the first in registration order is used.
    		object = getService(descs[0]);
    	} else {
    		// Falls back to services added directly with addNewService or cached under their class
    		// name; returns null if neither exists.
    		object = svcCache.get(className);
    	}
    	return object;
    }
    
    /**
     * Adds a new service to the ServiceRegistry cache and notifies the
     * service listeners of its type.
     * 
     * @param clazz service type used as the cache key
     * @param service service to add
     * @throws ServiceException
     */
    public void addNewService(String clazz, Object service) throws ServiceException {
        // The type string is the cache key, so adding a second service of the same type replaces
        // the first in the cache.
        svcCache.put(clazz, service);
        notifyServiceListeners(clazz, service, 1);
    }

    /**
     * Unregisters a service, removing its descriptors and cached instances.
     * 
     * @param type
     * @param impl
     */
    public void unregisterService(String type, String impl) {
    	ServiceDescriptor[] descs = getServiceDescriptorsByImpl(impl);
    	for (int i = 0; i < descs.length; i++) {
    		ServiceDescriptor desc = descs[i];
    		// Removes cached singletons by descriptor; the class-name and type entries are removed
    		// below. svcDescsByParams still holds these descriptors, so lookups by type, subtype
    		// and protocol can still find them.
    		svcCache.remove(desc);
    		if (svcDescs.contains(desc)) {
    			svcDescs.remove(desc);
    		}
    	}
        svcCache.remove(impl);
        svcCache.remove(type);
    }
    
    /**
     * Checks to see whether or not a service for the registered key has already been 
     * created during this session, or is configured to be created.
     * 
     * @param  key
     * @return boolean 
     */
    public boolean serviceExists(final String key)
    {
        Object service = svcCache.get(key);
        if (null == service) {
        	try {
        		// Looks up with "" subtype and protocol, so only descriptors registered without
        		// them count.
        		ServiceDescriptor descriptor = getServiceDescriptor(key, "", "");
        		if (descriptor == null) {
        			return false;
        		}
        	} catch (ServiceException e) {
        		return false;
        	}
        }
        return true;
    }
}
