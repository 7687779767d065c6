package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.util.NullArgumentException;

public abstract class AbstractPropertyParser implements FacesPropertyParser
{
	private ConfigParserImpl _configParser;
	
	public AbstractPropertyParser(ConfigParserImpl configParser)
	{
		_configParser = configParser;
		// The constructor throws here, so getConfigParser never returns null on a constructed
		// parser.
		if(configParser==null)
		{
			throw new NullArgumentException(ConfigParserImpl.class);
		}
	}
	
	public ConfigParserImpl getConfigParser()
	{
		return _configParser;
	}
	
	/**
	 * Returns the problem handler.  Subclasses can override this to employ a particular problem handler.
	 * @return the problem handler
	 */
	protected ConfigParserHandler getProblemHandler()
	{
		// AbstractContainerParser overrides this to go through getConfigParser, which reaches the
		// same handler.
		return _configParser.getProblemHandler();
	}
}
