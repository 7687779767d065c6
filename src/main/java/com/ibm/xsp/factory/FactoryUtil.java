package com.ibm.xsp.factory;

import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.controller.FacesController;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class FactoryUtil {

    /**
	 * Default name for the file storing computing factories extensions.
	 * <p>
	 * The file is expected to be found in the web application.
	 * </P>
	 */
	public static final String DEFAULT_FILEPATH = "/WEB-INF/com.ibm.xsp.factories.properties"; //$NON-NLS-1$

    /**
	 * Register for an application the factories overrides. 
	 * <p>
	 * Reads the properties file at the given URL and for each key reads the class name,
	 * then registers this class with the corresponding factory key. The
	 * {@link FactoryLookup#setFactory(String, Class)} is used to register each
	 * factory therefore allowing the delegation.</p>
	 */
	public static void registerExtensionFactories(FacesController controller, URL url) {
		// Both arguments are required, and null fails immediately.
		if(controller==null || url==null) {
			throw new NullPointerException();
		}
		Properties properties = new Properties();
        InputStream is = null;
        // A read failure is logged, and nothing is registered. The stream is closed on every path
        // by the finally block.
        try {
    		is = url.openStream();
    		properties.load(is);
        } catch(IOException ex) {
            if(CoreLogger.get().isErrorEnabled()) {
                String message = ResourceHandler.getLoggingString("err.FactoryUtil.Errorloadingfactoriesfrom0"); //$NON-NLS-1$
                CoreLogger.get().error(ex, message , url.toString());
            }
        	return;
        } finally {
        	StreamUtil.close(is);
        }
        // Registration starts only after the whole file has loaded.
        registerExtensionFactories( controller.getApplication().getFactoryLookup(), properties ); 
	}

    /**
	 * Process computing factories overrides. 
	 */
	public static void registerExtensionFactories( FactoryLookup factories, Properties properties ) {
		if(factories==null || properties ==null) {
			throw new NullPointerException();
		}
		// Load the classes with the context class loader
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if(classLoader==null) {
			classLoader = FactoryUtil.class.getClassLoader();
		}

		// Load all the properties and register them
		Enumeration e = properties.keys();
		while(e.hasMoreElements()) {
			// Keys and class names are trimmed, so surrounding spaces in the file are ignored.
			String key = e.nextElement().toString().trim();
			String clsName = properties.getProperty(key).trim();
			// A class that fails to load or instantiate is logged and skipped. The other entries
			// are still registered.
			try {
				Class cls = classLoader.loadClass(clsName);
				// A factory already present under this key is passed to the new class as its
				// delegate when possible.
				factories.setFactory(key,cls);
			} catch(Exception ex) {
	            if(CoreLogger.get().isErrorEnabled()) {
	                String message = ResourceHandler.getLoggingString("err.FactoryUtil.Errorloadingfactory0definedasclas"); //$NON-NLS-1$
	                CoreLogger.get().error(ex, message , key, clsName);
	            }
			}
		}
	}
	
}
