package com.ibm.collaboration.realtime.application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * This object uses the information obtained by RTCPropertyManager to build a 
 * logging configuration
 */

public class RTCLogManager {
    
    private static RTCLogManager rtcLogMgr;
    private String logFilePath;
    /**
     * Shared by every formatter this manager builds; RTCLogFormatter synchronizes its use of it.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat ("[MM/dd/yyyy HH:mm:ss]"); //$NON-NLS-1$
    
    private final static Logger logger = Logger.getLogger (RTCLogManager.class.getName());
    
    public RTCLogManager() {
        // The static instance is set before setupConfig runs, so getInstance returns this object
        // even if setup fails.
        rtcLogMgr = this;
        setupConfig();        
    }
    
    static RTCLogManager getInstance() {
        return rtcLogMgr;
    }
    
    /**
     * Returns the file path to the log 
     * @return the absolute path of the log file, or null if no file handler was set up
     */
    String getLogFilePath() {
        return logFilePath;
    }
    
    
    /**
     * Configure the logger based on the default properties and their overrides
     */
    private void setupConfig() {
        // RTCPropertyManager.getInstance() must already be set, or the null reference ends up in
        // the catch below and no handlers are added.
        try {
            InputStream is = RTCPropertyManager.getInstance().getDefaultPropertiesStream();
            BufferedInputStream bis = new BufferedInputStream (is);
            // readConfiguration resets LogManager and drops existing handlers, so the handlers are
            // added only after both reads.
            LogManager.getLogManager().readConfiguration(bis);
            
            // now read in the overrides
            is = RTCPropertyManager.getInstance().getDefaultPropertiesOverideStream();
            if (is != null) {
                bis = new BufferedInputStream (is);
                LogManager.getLogManager().readConfiguration(bis);
            }
            setupRtcLogging();
        }
        catch (Exception e) {
            if (logger.isLoggable (Level.WARNING)) {
                logger.log (Level.WARNING, "Could not setup config" ); //$NON-NLS-1$
                logger.log (Level.WARNING, "Reason"); //$NON-NLS-1$
                logger.log (Level.WARNING, e.getMessage(), e);
            }
        }
    }
    
    /**
     * Setup logging from the perspective of the client.  This will parse the information
     * obtained from the properties file as well as the system properties and put it all 
     * together into a logging configuration.
     * @throws IOException
     */
    private void setupRtcLogging() throws IOException {
        String logFile = null;
        // When output is redirected, no log file is created and only the System.out handler is
        // added, whatever the file and console properties say.
        boolean isRedirecting = isRedirectingSystemOut();
        boolean logToConsole = false;
        
        if (!isRedirecting) {
            // The default is used when the property is missing or blank, so logFile is never null
            // here.
            logFile = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_FILENAME, "sametime.log"); //$NON-NLS-1$
            logToConsole = logToConsole();
        }
        
        if (logFile != null || logToConsole || isRedirecting) {
            LogManager mgr = LogManager.getLogManager();
            
            /* 
             * We are going to use the root logger, the Logger instance
             * with an empty name
             */
            Logger rtcLogger = mgr.getLogger("");  //$NON-NLS-1$            
            RTCLogFormatter formatter = getRtcFormatter();
            
            if (logFile != null) {            
                addRtcFileHandler (rtcLogger, logFile, formatter);
            }
            
            if (logToConsole || isRedirecting) {
                addSystemOutHandler (rtcLogger, formatter);
            }
        }
    }
    
    /**
     * Is this RTC client instance suppose to redirect system.out
     * @return true if the redirecting system property is set to true
     */
    private boolean isRedirectingSystemOut() {
        return Boolean.valueOf(System.getProperty ("com.ibm.collaboration.realtime.redirectingOutput")).booleanValue(); //$NON-NLS-1$
    }
    
    /**
     * gets the logging level from the property file.  If none was provided, 
     * the logging level is set to null, and assigned the value of the root logger.
     * 
     * @return the level parsed by Level.parse, or null if the logger.level
     * property is not defined or cannot be parsed.
     */
    private Level getLoggerLevel () {
        Level loggingLevel = null;
        
        String levelStr = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_LEVEL);
        if (levelStr != null) {
            try {
                // Level.parse accepts names such as "FINE" or numbers such as "500"; anything else
                // returns null and the handler takes the root logger's level.
                loggingLevel = Level.parse (levelStr.trim());
            }
            catch (Exception e) {
                return null;
            }
        }
        
        return loggingLevel;
    }
    
    /**
     * Gets the value from the logging properties file to see if output should be written
     * to the console.
     * @return true if it should.
     */
    private boolean logToConsole() {
        boolean toConsole = false;
        String val = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_TO_CONSOLE, "false"); //$NON-NLS-1$
        if (val != null) {
            toConsole = Boolean.valueOf(val); 
        }
        return toConsole;
    }
    
    /**
     * Gets the client specific logging formatter.  See also <code>RTCLogFormatter</code>
     * @return the formatter configured from the logging properties
     */
    private RTCLogFormatter getRtcFormatter() {
        // Overwritten below because getProperty always returns "false" or the configured text.
        boolean includeClassInfo = true;
        
        // should the class information be included?
        String incInfo = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_INCLUDE_CLASS_INFO, "false"); //$NON-NLS-1$
        if (incInfo != null) {
            includeClassInfo = Boolean.valueOf (incInfo);
        }
        
        // include thread name?
        boolean includeThreadName = false;
        String incThread = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_INCLUDE_THREAD_NAME, "false"); //$NON-NLS-1$
        if (incThread != null) {
            includeThreadName = Boolean.valueOf(incThread);
        }
        
        return new RTCLogFormatter (includeClassInfo, includeThreadName, sdf);
    }
    
    /** 
     * Returns the maximum log file size  -- maps to FileHandler(x, y, z)
     * 
     * @return the maximum log file size in bytes
     */
    private int getLogFileLimit() {
        int limit = 200000;
        
        String fileLimit = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_LIMIT, "200000"); //$NON-NLS-1$
        if (fileLimit != null) {
            // A non-numeric value throws NumberFormatException, which reaches setupConfig's catch
            // and leaves the root logger without these handlers.
            limit = Integer.valueOf (fileLimit).intValue();
        }        
        return limit;
    }
    
    /**
     * Returns the number of log files to rotate through
     * @return the log file count
     */
    private int getLogFileCount() {
        int count = 3;
        
        String fileCount = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_COUNT, "3"); //$NON-NLS-1$
        if (fileCount != null) {
            // As with the limit, a bad value makes setupConfig give up on all handlers.
            count = Integer.valueOf (fileCount).intValue();
        }
        return count;
    }
    
    /**
     * Appends current logging operations to any existing file.  
     * @return true if we append to any existing log files.  <code>False</code> is returned by 
     * default.
     */
    private boolean appendExistingLogFiles() {
        boolean appendToExisting = false;        
        String append = RTCPropertyManager.getProperty (RTCPropertyManager.PROP_LOGGER_APPEND, "false"); //$NON-NLS-1$
        if (append != null) {
            appendToExisting = Boolean.valueOf (append);
        }
        return appendToExisting;
    }

	/**
     * Sets up the "Console" logging functionality of the client.  This will cause the 
     * Logger to write to the console.
     * @param logger Instance of the logger object that we will add our handler to
     * @param formatter custom RTC formatter for the logger
     * @throws IOException
     */
    private void addSystemOutHandler (Logger logger, RTCLogFormatter formatter) throws IOException {
        SystemOutHandler systemOut = new SystemOutHandler();
        setupHandler (systemOut, logger, formatter);
    }
    
    /**
     * Adds a FileHandler to the logger object.  
     * 
     * @param logger Instance of the logger object that we will add our handler to
     * @param formatter custom RTC formatter for the logger
     * @throws IOException
     */
    private void addRtcFileHandler (Logger logger, String logFile, RTCLogFormatter formatter) throws IOException {
        File workspace = new File (RTCAppUtils.getWorkspaceUrl().getFile());
        // The workspace directory is created if missing so the log file can be created inside it.
        workspace.mkdirs();
        File f = new File (workspace, logFile);
        String pattern = f.getAbsolutePath();
        int fileCount = getLogFileCount();
        // With several generations and no %g in the name, FileHandler writes to name.0, name.1, ...
        if (fileCount > 1 && logFile.indexOf ("%g") < 0) { //$NON-NLS-1$
            f = new File (workspace, logFile + ".0"); //$NON-NLS-1$
        }
        
        if (!f.exists()) {
            f.createNewFile();
        }

        // Recorded before FileHandler is built, so the path is kept even if that constructor
        // throws.
        logFilePath = f.getAbsolutePath();
        int fileLimit = getLogFileLimit();
        boolean appendExistingLog = appendExistingLogFiles();
        
        // Specify the logger to rotate the files        
        FileHandler rtcHandler = new FileHandler (pattern, fileLimit, fileCount, appendExistingLog);        

        setupHandler (rtcHandler, logger, formatter);
    }
    
    /**
     * Sets up the handler
     * @param handler
     * @param logger
     * @param formatter
     */
    private void setupHandler (Handler handler, Logger logger, RTCLogFormatter formatter) {
        handler.setFormatter (formatter);
        Level loggingLevel = getLoggerLevel();
        if (loggingLevel != null) {
            handler.setLevel (loggingLevel);
        }
        else {
            // With no configured level, this copies the root logger's level, which may be null; a
            // null here is treated as an invalid level argument.
            handler.setLevel (logger.getLevel());
        }
        logger.addHandler (handler);
    }
    
    
}
