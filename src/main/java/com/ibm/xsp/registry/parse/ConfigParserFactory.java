package com.ibm.xsp.registry.parse;

import com.ibm.xsp.extensions.RegistryAnnotatersLoader;

/**
 * Get parsers that will parse elements into registry objects.
 */
public class ConfigParserFactory {
	
    private static volatile ConfigParserImpl s_parserInstance;

    public static ConfigParser getParserInstance() {
    	// lazily create the ConfigParserImpl instance (created once only)
		if (s_parserInstance == null) {
		    // Only the thread that actually constructs the instance loads the annotaters, so the
		    // loaded annotaters are added once and not once per racing thread. The instance is
		    // published only after the annotaters have been added to it.
		    synchronized (ConfigParserFactory.class) {
				if (s_parserInstance == null) {
				    ConfigParserImpl parser = new ConfigParserImpl();
			    	// add annotaters to parser
			    	for(RegistryAnnotater a : RegistryAnnotatersLoader.getRegistryAnnotaters()) {
			    		parser.addAnnotater(a);
			    	}
				    s_parserInstance = parser;
				}
		    }
		}
		return s_parserInstance;
    }
    
    public static void addAnnotater(RegistryAnnotater annotater) {
    	getParserInstance().addAnnotater(annotater);
    }

    public static boolean removeAnnotater(RegistryAnnotater annotater) {
    	return getParserInstance().removeAnnotater(annotater);
    }
    
    /**
     * Set ConfigParserHandler
     * @param handler
     */
    public static void setProblemHandler(ConfigParserHandler handler) {
    	// Called for its side effect of making sure the instance exists before the field is read.
    	getParserInstance();
		s_parserInstance.setProblemHandler(handler);
    }
    
}
