package com.ibm.rcp.ca.utils.componentconfig;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base tab that keeps the property manager and message provider for subclasses; both stay null
 * until their setters run.
 */
public abstract class AbstractPropertyTab implements
IPropertyTab {

	/** static logger for trace */	
	private static final Logger logger =
		Logger.getLogger(AbstractPropertyTab.class.getPackage().getName());  
	
	/** class name used for trace */
	private static final String CLAZZ =
		AbstractPropertyTab.class.getName();  
	
	/** The internal reference to the property manager */
	protected IPropertyManager propMgr;
	
	/** The internal reference to the message provider */
	protected IMessageProvider messageProvider;
	
	
	public void setMessageProvider(IMessageProvider messageProvider)
	{
		// The level check keeps the log call from running unless FINEST tracing is on.
		if (logger.isLoggable(Level.FINEST))
			logger.logp(Level.FINEST, CLAZZ, "setMessageProvider", "", messageProvider); //$NON-NLS-1$ //$NON-NLS-2$

		this.messageProvider = messageProvider;
	}
	
	public void setPropertyManager(IPropertyManager propMgr)
	{
		if (logger.isLoggable(Level.FINEST))
			logger.logp(Level.FINEST, CLAZZ, "setPropertyManager", "", propMgr); //$NON-NLS-1$ //$NON-NLS-2$

		this.propMgr = propMgr;
	}

	
}
