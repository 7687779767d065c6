/*
 * Static entry point to the service registry. Lookups by type, protocol and implementation try a
 * ServiceDescriptorKey first, then the same three strings, then an implementation-name lookup, and
 * throw ServiceException with a localized message if all three miss. Bulk queries map the
 * registry's descriptors to arrays or lists of types, implementations, protocols or loaded
 * services, while listener and registration calls pass straight through.
 */
package com.ibm.collaboration.realtime.servicehub;

import com.ibm.collaboration.realtime.core.strings.ErrorMessages;
import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceDescriptor;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceDescriptorKey;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class ServiceHub {
	
	/**
	 * Keyed by this package's name; used only for the INFO message when one service of a type
	 * fails to load.
	 */
	private static final Logger logger = Logger.getLogger(ServiceHub.class
			.getPackage().getName());
	
	/**
	 * Separate named logger for hub tracing; only init writes to it.
	 */
	private static final Logger servicehubLogger = Logger.getLogger(
        "st.servicehub");

	private ServiceHub() {
	}
	
	/**
	 * Initialize the ServiceHub.
	 */
	public static void init() {
		// Logged at FINE on every call, not just the first, so repeated calls show up in the
		// trace.
		servicehubLogger.fine(
          ">>>>>>>>>>>>>>>>>>>>>     ServiceHub.init called     " +
          "<<<<<<<<<<<<<<<<<<<<");
		ServiceRegistry.init();
	}

	public static boolean isInitialized() {
		return ServiceRegistry.isInitialized();
	}

	public static void addServiceHubListener(ServiceHubListener l) {
		ServiceRegistry.addServiceHubListener(l);
	}

	public static void removeServiceHubListener(ServiceHubListener l) {
		ServiceRegistry.removeServiceHubListener(l);
	}

	public static Object getService(String type, String impl)
			throws ServiceException {
		// Empty protocol: getService("T", "I") is the same as getService("T", "", "I").
		return getService(type, "", impl);
	}

	public static Object getService(String type, String protocol, String impl)
			throws ServiceException {

		// map the internal community service type to the public one
		if ("com.ibm.collaboration.realtime.im.community.CommunityServiceInternal"
				.equals(type))
			type = "com.ibm.collaboration.realtime.im.community.CommunityService";

		// The first lookup is by a composite key; if it yields null, the registry is asked again
		// with the three strings directly.
		ServiceDescriptorKey key = new ServiceDescriptorKey(type, protocol,
				impl);
		ServiceDescriptor sd = ServiceRegistry.getInstance()
				.getServiceDescriptor(key);

		if (sd == null) {
			sd = ServiceRegistry.getInstance().getServiceDescriptor(
					type, protocol, impl);	
		}
		
		// The last fallback passes the type string to getServiceImpl; only when that is also null
		// does the call fail, with a message bound to type, protocol and impl in that order.
		if (sd == null) {
		    // now try the oldstyle services 
		    Object oldSvc = ServiceRegistry.getInstance().getServiceImpl(type);
		    if (oldSvc==null) {
    			String msg = NLS.bind(ErrorMessages.noServiceFound,
    					new Object[] { type, protocol, impl });
    			throw new ServiceException(msg);
		    }
		    return oldSvc;
		}
		
		return ServiceRegistry.getInstance()
				.getService(sd);
	}

	public static Object getService(String type) throws ServiceException {
		// getService("T") expands to getService("T", "", ""), so it goes through the same
		// fallbacks.
		return getService(type, "", "");
	}

	public static ServiceDescriptor[] getServiceDescsByType(String type) {
		return ServiceRegistry.getInstance().getServiceDescriptors(type);
	}

	/**
	 * Index i holds the type of the i-th descriptor; duplicates are kept, so a type with two
	 * descriptors appears twice.
	 */
	public static String[] getRegisteredServiceTypes() {
		ServiceDescriptor[] sds = ServiceRegistry.getInstance()
				.getServiceDescriptors();
		String[] types;
		types = new String[sds.length];
		for (int i = 0; i < sds.length; i++) {
			types[i] = sds[i].getType();
		}
		return types;
	}

	public static String[] getRegisteredServiceImpls() {
		ServiceDescriptor[] sds = ServiceRegistry.getInstance()
				.getServiceDescriptors();
		String[] impls;
		impls = new String[sds.length];
		for (int i = 0; i < sds.length; i++) {
			impls[i] = sds[i].getImpl();
		}
		return impls;
	}

	/**
	 * Descriptors whose protocol is null or empty are skipped, so protocols "sip", "" and null
	 * give a one-element list.
	 */
	public static List<String> getProtocolImplList(String serviceType) {
		List<String> list = new ArrayList<String>();
		// Get list of registered services for the specified type
		ServiceDescriptor[] sds = ServiceRegistry.getInstance()
				.getServiceDescriptors(serviceType);
		for (ServiceDescriptor sd : sds) {
			if (sd.getProtocol() != null && !sd.getProtocol().equals("")) {
				list.add(sd.getProtocol());
			}
		}
		return list;
	}

	public static Object getServiceImpl(String impl) throws ServiceException {
		return ServiceRegistry.getInstance().getServiceImpl(impl);
	}

	/**
	 * Returns null only when the registry returns no descriptor array; otherwise returns an array,
	 * possibly empty.
	 */
	public static Object[] getServicesByType(String type) {
		ServiceDescriptor[] sds = getServiceDescsByType(type);
		if (sds == null) {
			return null;
		}

		java.util.List list = new java.util.ArrayList();
		for (int i = 0; i < sds.length; i++) {
			// A failing or null service is skipped, so three descriptors with one failure give a
			// two-element array; the failure is logged, not thrown.
			try {
				Object obj = ServiceRegistry.getInstance().getService(
						sds[i]);
				if (obj != null) {
					list.add(obj);
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS.bind(LogMessages.info_exLoadingServiceOfType, type), e);
				}
			}
		}

		Object[] svcs = new Object[list.size()];
		list.toArray(svcs);

		return svcs;
	}

	public static void registerService(String svcType, Object svcImpl)
			throws ServiceException {
		ServiceRegistry.getInstance().addNewService(svcType, svcImpl);
	}

	public static void unregisterService(String svcType, String protoType)
			throws ServiceException {
		ServiceRegistry.getInstance().unregisterService(svcType,
				protoType);
	}

	public static boolean isServiceRegistered(String svcType) {
		return ServiceRegistry.getInstance().serviceExists(svcType);
	}
}
