package com.ibm.jscript.debugger.internal.model;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

/*
* Debug Launch for SSJS Debugger
* 
* @see Launch
*/

public class JSLaunch extends Launch
{

	/**
	* Creates JSLaunch.
	* 
	* @param launchConfiguration
	*            connecting to an server to debug
	* @param mode
	*            run or debug
	* @param locator
	*            locator for source lookup
	*/
	public JSLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator)
	{
		super(launchConfiguration, mode, locator);
	}

	/**
	* This launch can never be terminated.
	* 
	* @return false
	*/
	@SuppressWarnings("unchecked")
	public boolean canTerminate()
	{
		// Returning false keeps the debug UI from offering terminate on this launch.
		return false;
	}

}
