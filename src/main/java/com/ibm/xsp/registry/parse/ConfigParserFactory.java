package com.ibm.xsp.registry.parse;

import com.ibm.xsp.extensions.RegistryAnnotatersLoader;

/**
 * Get parsers that will parse elements into registry objects.
 */
public class ConfigParserFactory {
	
    private static ConfigParserImpl s_parserInstance;

    public static ConfigParser getParserInstance() {
    	// lazily create the ConfigParserImpl instance (created once only)
		if (s_parserInstance == null) {
		    // Only the thread that actually constructs the instance loads the annotaters, so the
		    // loaded annotaters are added once and not once per racing thread.
		    boolean created = false;
		    
		    synchronized (ConfigParserFactory.class) {
				if (s_parserInstance == null) {
					created = true;
				    s_parserInstance = new ConfigParserImpl();
				}
		    }
		    // The instance is already set at this point, so the addAnnotater calls below get it
		    // back from getParserInstance without recursing into this block.
		    if(created) {
		    	// add annotaters to parser
		    	for(RegistryAnnotater a : RegistryAnnotatersLoader.getRegistryAnnotaters()) {
		    		addAnnotater(a);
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
