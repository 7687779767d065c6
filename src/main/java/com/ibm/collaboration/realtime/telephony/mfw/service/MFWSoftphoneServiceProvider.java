package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.io.IOException;
import java.util.Properties;

/** The soft phone of this client: registrations go through its {@link MFWServiceAdapter}. */
public class MFWSoftphoneServiceProvider extends AbstractSoftphoneServiceProvider {
	private final MFWServiceAdapter serviceAdapter = new MFWServiceAdapter();

	public boolean register(Properties config) throws TelephonyServiceException {
		try {
			boolean ok = serviceAdapter.register(config);
			if (ok)
				_registered.put(config.getProperty("sip.user.name"), config); //$NON-NLS-1$
			return ok;
		} catch (IOException e) {
			throw new TelephonyServiceException(e.toString());
		}
	}

	public boolean unregister(Properties config) throws TelephonyServiceException {
		try {
			_registered.remove(config.getProperty("sip.user.name")); //$NON-NLS-1$
			return serviceAdapter.unregister(config);
		} catch (IOException e) {
			throw new TelephonyServiceException(e.toString());
		}
	}
}
