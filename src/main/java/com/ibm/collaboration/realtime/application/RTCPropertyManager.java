package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * The primary responsibility of this object is to load in all properties for the client.  
 * It is intended to be global.
 */
public class RTCPropertyManager {
    
    public final static String DEFAULT_PROPERTIES_FILENAME = "sametime.properties"; //$NON-NLS-1$

    public final static String PROP_SHOW_TRAY_RESTART_MENU_ITEM = "showTrayRestartMenuItem"; //$NON-NLS-1$
    
    //
    // logging properties
    //
    public final static String PROP_LOGGER_ENABLED = "logger.enabled";  //$NON-NLS-1$
    public final static String PROP_LOGGER_FILENAME = "logger.filename"; //$NON-NLS-1$ 
    public final static String PROP_LOGGER_INCLUDE_CLASS_INFO="logger.includeClassInfo"; //$NON-NLS-1$
    public final static String PROP_LOGGER_INCLUDE_THREAD_NAME="logger.includeThreadName"; //$NON-NLS-1$
    public final static String PROP_LOGGER_TO_CONSOLE="logger.toConsole"; //$NON-NLS-1$
    public final static String PROP_LOGGER_LEVEL="logger.level"; //$NON-NLS-1$
    public final static String PROP_LOGGER_LIMIT="logger.limit"; //$NON-NLS-1$
    public final static String PROP_LOGGER_COUNT="logger.count"; //$NON-NLS-1$
    public final static String PROP_LOGGER_APPEND="logger.append"; //$NON-NLS-1$
    
    //
    // introspection properties
    //
    public final static String PROP_RUN_DEFAULT_ACTION = "runDefaultAction"; //$NON-NLS-1$
    public final static String PROP_DEFAULT_ACTION_ID = "defaultActionId"; //$NON-NLS-1$
    public final static String PROP_RUN_SLEAK = "runSleak"; //$NON-NLS-1$
    public final static String PROP_REDIRECT_SYSTEM_OUTPUT = "redirectSystemOutput"; //$NON-NLS-1$
    
    //
    // WorkbenchAdvisorPlugin preference keys.
    //
    public final static String PROP_WORKBENCH_ADVISOR = "workbenchAdvisor"; //$NON-NLS-1$
    public final static String PROP_WORKBENCH_ADVISOR_PLUGIN = "workbenchAdvisorPlugin"; //$NON-NLS-1$

    //
    // Configuration file allowing hidden files in peer to peer file transfer
    //
    public final static String PROP_FILEXFER_P2P_ALLOW = "filetransferP2pAllowHidden"; //$NON-NLS-1$

    
    /**
     * Static and shared by all instances; loadProperties adds to it without clearing, so later
     * loads overwrite keys.
     */
    private static Properties defaultProperties = new Properties();
        
    private static RTCPropertyManager rtcPropMgr;
    private final static Logger logger = Logger.getLogger (RTCPropertyManager.class.getName());
    
    RTCPropertyManager() {
        rtcPropMgr = this;
    }
    
    public static RTCPropertyManager getInstance() {
        return rtcPropMgr;
    }
    
    public static String getProperty (String property) {
        return defaultProperties.getProperty(property);
    }
    
    public static String getProperty (String property, String defaultValue) {
        String val = defaultProperties.getProperty (property); 
        // Blank or whitespace-only values count as missing and give the default.
        if (val == null || "".equals (val.trim())) { //$NON-NLS-1$
            val = defaultValue;
        }
        return val;
    }
    
    public static int getPropertyAsInt (String property, int defaultValue) {
        int retValue = defaultValue;
        String val = defaultProperties.getProperty (property);
        if (val != null && !"".equals (val.trim())) { //$NON-NLS-1$
            try {
                // The value is not trimmed here, so " 5" falls back to the default.
                retValue = Integer.parseInt (val);
            }
            catch (NumberFormatException nfe) {
                // ignore
            }
        }
        return retValue;
    }
    
    public static boolean getPropertyAsBoolean (String property, boolean defaultValue) {
        boolean retValue = defaultValue;
        String val = defaultProperties.getProperty(property);
        if (val != null && !"".equals (val.trim())) {
            // Any text other than "true" (in any case) gives false, not the default.
            retValue = Boolean.valueOf (val);
        }
        return retValue;
    }
    
    void loadProperties () {        
        try {
            InputStream is = getDefaultPropertiesStream();            
            // If no default stream was found, load(null) throws and the override file is skipped
            // too.
            defaultProperties.load (is);
            
            is = getDefaultPropertiesOverideStream();
            if (is != null) {
                // The override is loaded second so its keys replace the defaults.
                defaultProperties.load(is);
            }
        }
        catch (Exception e) {
            if (logger.isLoggable (Level.WARNING)) logger.log (Level.WARNING, LogMessages.exLoadingDefaultProperties, e);
        }
    }
    
    /**
     * Returns the InpuStream containing the default properties.  This method 
     * will look in {installdir} for the property and then resort to looking in 
     * the plug-in (via the getInputStream() method).  It does the things in 
     * this order to ensure that the file has precedence over the default
     * sametime.properties file that is in the plug-in (rather than the other way
     * around.
     * 
     * @return the contents of the default properties from {installdir} or inside
     * the plug-in.
     */
    protected InputStream getDefaultPropertiesStream() {
        InputStream is = null;
        // The install location file takes precedence; the copy bundled in the plug-in is used only
        // when that file is missing or fails to open.
        String fileURL = Platform.getInstallLocation().getURL().getFile();
        File f = new File (fileURL + File.separator + DEFAULT_PROPERTIES_FILENAME);
        
        try {            
            is = getInputStream (f);
            if (is != null) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log (Level.WARNING, NLS.bind(LogMessages.locatedDefaultProperties, f.getAbsolutePath()));
                }
            }
        }
        catch (IOException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log (Level.WARNING, NLS.bind (LogMessages.exLoadingDefaultPropertiesWithArg, f.getAbsolutePath()));
            }
        }
        
        if (is == null) {
            // try to locate the default properies inside the plug-in 
            try {
                is = getInputStream (DEFAULT_PROPERTIES_FILENAME);
                if (is != null) {
                    if (logger.isLoggable (Level.WARNING)) {
                        logger.log (Level.WARNING, "Located default properties inside the plugin."); //$NON-NLS-1$
                    }
                }
            }
            catch (IOException e) {
                if (logger.isLoggable (Level.WARNING)) {
                    logger.log (Level.WARNING, NLS.bind (LogMessages.exLoadingDefaultPropertiesWithArg, DEFAULT_PROPERTIES_FILENAME));
                }
            }
        }        
        return is;
    }
    
    
    /**
     * Returns the default properties override by opening a FileInputStream on the file path
     * defined by {user.home}/sametime.properties.
     * 
     * @return the contents of the default properties override from {user.home}/sametime.properties,
     * or null if the file does not exist
     */
    InputStream getDefaultPropertiesOverideStream() { 
        InputStream is = null;
        // This reads user.home at call time, so on Windows it depends on whether resetUserHome has
        // already run.
        String overrideFilePath = System.getProperty ("user.home") + File.separator + DEFAULT_PROPERTIES_FILENAME; //$NON-NLS-1$
        File overrideFile = new File (overrideFilePath);
        try {
            is = getInputStream (overrideFile);            
        }
        catch (IOException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log (Level.WARNING, "Exception loading default properties override {0}", overrideFile.getAbsolutePath());
            }
        }        
        return is;
    }

    /**
     * Returns the contents of the property file inside this plug-in.  This
     * is the last place the code tries to load the property file from.
     * 
     * @param propFile Location of the file inside the plug-in.
     * @return Inputstream containing the contents of the property file.  
     * @throws IOException
     */
    private InputStream getInputStream (String propFile) throws IOException {
        InputStream is = null;
        Path path = new Path (propFile);

        // If the resource is not found, find returns null and openStream throws
        // NullPointerException, which the IOException catches do not handle.
        URL configUrl = RTCMainPlugin.getDefault().find(path);
        is = configUrl.openStream();
        return is;
    }

    /**
     * Get the inputstream from a file.
     * @param file 
     * @return the inputstream, or null if the file does not exist.
     * @throws IOException 
     */
    private InputStream getInputStream (File file) throws IOException {
        InputStream is = null;
        if (file.exists()) {
            is = new BufferedInputStream (new FileInputStream (file));            
        }
        return is;
    }
    
}
