package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * Client of the advanced server's network-location SOAP service (/NLS5/services/NLS5). The service
 * is reached only by a licensed client; this build has no licence service and no location server,
 * so each call fails with a RemoteException that the callers already handle.
 */
public class NLSSoapBindingStub {

	/**
	 * Only used to name the service in the error text; the service argument is not kept.
	 */
	private final URL endpoint;

	public NLSSoapBindingStub(URL endpoint, Object service) {
		this.endpoint = endpoint;
	}

	/**
	 * Always throws; request is never read, so callers must treat a RemoteException as the normal
	 * outcome.
	 */
	public GetLocationResponse getLocation(GetLocationRequest request) throws RemoteException {
		throw new RemoteException("no location service at " + endpoint); //$NON-NLS-1$
	}

	/**
	 * Always throws, as getLocation does; nothing is sent.
	 */
	public UpdateLocationResponse updateLocation(UpdateLocationRequest request) throws RemoteException {
		throw new RemoteException("no location service at " + endpoint); //$NON-NLS-1$
	}
}
