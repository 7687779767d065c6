package com.ibm.collaboration.realtime.location.wals;

import com.ibm.collaboration.realtime.location.soap.objects.WhereWasRequest;
import com.ibm.collaboration.realtime.location.soap.objects.WhereWasResponse;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Client of the advanced server's where-was SOAP service (/WALS5/services/WALS5). The service is
 * reached only by a licensed client; this build has no licence service and no location server, so
 * each call fails with a RemoteException that the callers already handle.
 */
public class WALSSoapBindingStub {

	/**
	 * Only appears in the error text; the service argument is dropped.
	 */
	private final URL endpoint;

	public WALSSoapBindingStub(URL endpoint, Object service) {
		this.endpoint = endpoint;
	}

	/**
	 * Always throws a RemoteException, so no answer is ever built.
	 */
	public WhereWasResponse whereWas(WhereWasRequest request) throws RemoteException {
		throw new RemoteException("no where-was service at " + endpoint); //$NON-NLS-1$
	}

	/**
	 * Always throws; the values map is not read.
	 */
	public void heartbeat(HashMap<String, Object> values) throws RemoteException {
		throw new RemoteException("no where-was service at " + endpoint); //$NON-NLS-1$
	}
}
