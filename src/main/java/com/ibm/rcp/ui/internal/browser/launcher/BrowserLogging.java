package com.ibm.rcp.ui.internal.browser.launcher;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * utility class for Logging that will be used by all the classes in the
 * browser package
 *
 */
public class BrowserLogging {
	
	/**
	 * log using Logger.logp that corresponds to the level specified
	 * @param level
	 * @param packageName
	 * @param sourceClass
	 * @param sourceMethod
	 * @param msg
	 * @param throwable
	 */
    public static void logp(Level level, String packageName,
							String sourceClass, String sourceMethod, 
							String msg, Throwable throwable){
        // The logger is looked up by package name, so all classes here share one logger and its
        // level.
        Logger logger = Logger.getLogger(packageName);
    	if( logger != null && isLoggable( logger , level ) ) {
    		logger.logp(level, sourceClass, sourceMethod, msg, throwable);
    	}
    }
    
	/** 
	 * log using Logger.logp that corresponds to the level specified,
	 * formatting the message with the given parameters
	 * @param level
	 * @param packageName
	 * @param sourceClass
	 * @param sourceMethod
	 * @param msg
	 * @param throwable
	 * @param param
	 */
    public static void logp(Level level, String packageName,
							String sourceClass, String sourceMethod,
							String msg, Throwable throwable,
							Object param[]){
        Logger logger = Logger.getLogger(packageName);
    	if( logger != null && isLoggable( logger , level ) ) {            
    		// The message is a MessageFormat pattern: "{0}" with param ["x"] gives "x", and single
    		// quotes in it are treated as quoting.
    		logger.logp(level, sourceClass, sourceMethod, 
   				 MessageFormat.format(msg,param), throwable);
    	}
    	
    }
    
	/**
	 * log using Logger.logp that corresponds to the level specified
	 * @param level
	 * @param packageName
	 * @param sourceClass
	 * @param sourceMethod
	 * @param msg
	 */
    public static void logp(Level level, String packageName,
					        String sourceClass, String sourceMethod, 
					        String msg){
        Logger logger = Logger.getLogger(packageName);
    	if( logger != null && isLoggable( logger , level ) ) {
    		logger.logp(level, sourceClass, sourceMethod, msg);
    	}
    }
    
	/** 
	 * log using Logger.logp that corresponds to the level specified
	 * @param level
	 * @param packageName
	 * @param sourceClass
	 * @param sourceMethod
	 * @param msg
	 * @param param
	 */
    public static void logp(Level level, String packageName,
					        String sourceClass, String sourceMethod,
					        String msg, Object param[]){
        Logger logger = Logger.getLogger(packageName);
    	if( logger != null && isLoggable( logger , level ) ) {            
    		// Unlike the overload above, the parameters are passed to the logger unformatted and
    		// are only substituted when a handler formats the record.
    		logger.logp(level, sourceClass, sourceMethod, msg, param);
    	}
    }
	
	/**
	 * a utility function that will test the logger instance along with
	 * the given level.
	 * @param logger
	 * @param level
	 * @return boolean
	 */
	public static boolean isLoggable(Logger logger , Level level) {
		boolean isLogLevel = false;
		if( logger != null ) {
			// The level check is repeated here so no record or formatted message is built when the
			// level is disabled.
			isLogLevel = logger.isLoggable(level);
		}
		return isLogLevel;
	}
}
