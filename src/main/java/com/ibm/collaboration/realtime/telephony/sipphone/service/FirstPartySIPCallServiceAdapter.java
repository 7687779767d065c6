/*
 * Wraps a preference data source and the first-party SIP call service provider so callers can
 * register, register before login, or unregister. Each registration call builds fresh
 * SIPProperties from the data source through SIPPropertiesFactory and passes them to the provider.
 * The calls differ only in where the auth password comes from.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service;

import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.mfw.dto.SIPProperties;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceDataSource;

public class FirstPartySIPCallServiceAdapter {
	
	private PreferenceDataSource _dataSource;
	private FirstPartySIPCallServiceProvider _serviceProvider;

	public FirstPartySIPCallServiceAdapter(PreferenceDataSource preferenceDataSource) throws ServiceUnavailableException {
		_dataSource = preferenceDataSource;
		// Throws ServiceUnavailableException when no matching provider is found. FPCCServiceUtil
		// caches the provider, so every adapter shares the same one.
		_serviceProvider= FPCCServiceUtil.getFPCCServiceProvider();
	}

	public boolean register() {
		SIPPropertiesFactory factory= SIPPropertiesFactory.createFactory(_dataSource);
		SIPProperties sipProperties = factory.createProperties();
		
		// The stored password is copied in only if the factory left it null.
		setAuthPassword(sipProperties);
		return _serviceProvider.register(sipProperties);
	}

	public boolean register(char[] authPassword) {
		SIPPropertiesFactory factory= SIPPropertiesFactory.createFactory(_dataSource);
		SIPProperties sipProperties = factory.createProperties();
		// The caller's password replaces whatever the factory set.
		sipProperties.setAuthPassword(authPassword);
		return _serviceProvider.register(sipProperties);
	}

	public boolean preLoginRegister() {
		SIPPropertiesFactory factory= SIPPropertiesFactory.createFactory(_dataSource);
		SIPProperties sipProperties = factory.createProperties();
		
		// No password is applied here; the factory's properties go straight to the provider's
		// earlyStartup path.
		return _serviceProvider.earlyStartup(sipProperties);
	}
	
	public boolean unregister() {
		return _serviceProvider.unregister();
	}

	/**
	 * Returns true only when it copied the data source's password.
	 */
	private boolean setAuthPassword(SIPProperties sipProperties)
	{
			boolean isPasswordSet = false;
			
			if(sipProperties.getAuthPassword() == null) {
				sipProperties.setAuthPassword(_dataSource.getAuthPassword());
				isPasswordSet = true;
			}
			return isPasswordSet;
	}
}
