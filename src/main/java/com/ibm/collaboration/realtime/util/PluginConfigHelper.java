package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * A utility class that reads the plugin properties from the default.properties file in the plugin
 * and locates a plugin configuration file under <plugin's state location>/pluginconfig.xml,
 * which subclasses can load and save.
 */
public class PluginConfigHelper {
	
	/**
	 * Shared by all subclasses through the package logger.
	 */
	protected static final Logger logger = Logger.getLogger(PluginConfigHelper.class.getPackage().getName());

	private final Properties defaultProperties = new Properties();
	private final Plugin plugin;

	public PluginConfigHelper(Plugin plugin) {
		super();
		this.plugin = plugin;

	}

	private String getPluginId()
	{
		String pluginId = plugin.getBundle().getSymbolicName();
		return pluginId;
	}

	protected  String getDefaultPropertiesFilename() {
		return "default.properties"; //$NON-NLS-1$
		
	}

	/**
	 * A missing properties file is silently ignored, leaving getProperty to return null for every
	 * key.
	 */
	protected void initializeDefaultProperties() {
		String pathname = getDefaultPropertiesFilename();
		Path path = new Path(pathname);
		URL url= plugin.find(path);
		if (url != null)
		{
			try {
				if (logger.isLoggable(Level.FINE))
				{
	               StringBuilder errorMsg = new StringBuilder(LogMessages.PluginConfigHelper_1);
	               errorMsg.append(pathname);
					logger.fine(errorMsg.toString());
				}
				// The stream is never closed here, including after a load failure.
				InputStream istream = url.openStream();
				defaultProperties.load(istream);
			} catch (IOException e) {
				if (logger.isLoggable(Level.WARNING))
				{
	                    StringBuilder errorMsg = new StringBuilder(getPluginId());
	                     errorMsg.append(LogMessages.PluginConfigHelper_2);
	                     errorMsg.append(pathname);
					logger.warning(errorMsg.toString());
				}
			}
		}
	}
	
	public void loadConfig() {
		
		try {
			File configFile = getConfigFile();
			// An empty file is treated like a missing one, so a zero-length config is never handed
			// to subclasses.
			if (configFile!= null && configFile.exists()&& configFile.length()>0){
			 // The stream is passed to the overriding loadConfig and not closed here, so that
			 // method is responsible for closing it.
			 InputStream istream = new FileInputStream(configFile);
			 loadConfig(istream);
			}
			else
			{
				if (logger.isLoggable(Level.FINE)) {
				    logger.fine(LogMessages.PluginConfigHelper_3 + getPluginId());
				}
			}
		} catch (FileNotFoundException e) {
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(LEVEL_FOR_EXCEP,e.getMessage(),e);
			}

		}
	}
	
	/**
	 * Override this method to load your own config data.  The base method does nothing.
	 */
	protected void loadConfig(InputStream istream) {
		
	}
	
	/**
	 * @return The config file (if there is one).  This 
	 * method checks for the existence of both the config file
	 * and its backup (it appends .backup to the filename).  If the file
	 * does not exist or its length is 0 then it checks the backup.  If
	 * the backup exists then it uses that instead
	 */
	protected File getConfigFile() {
		File configFile = null;
		String filename = getConfigFilePath();
		configFile = new File(filename);
		// Falls back to the ".backup" sibling, for example pluginconfig.xml.backup, when the
		// primary file is missing or empty; the backup is only used when non-empty.
		if (!configFile.exists() || configFile.length()==0) { 
			 File backup = new File(configFile.getAbsolutePath()+".backup");
			 if (backup.exists() && backup.length() > 0)
			 {
				 if (logger.isLoggable(Level.WARNING) )
				 {
					 logger.warning(getPluginId()+LogMessages.PluginConfigHelper_7);
				 }
				 
				 //note: we return the backup but we do not copy it over the original file.
				 configFile = backup;
			 }
		}
			
		return configFile;
	}
	
	protected String getConfigFilePath() {
		String filename = getConfigFileName();
		// Config lives in the bundle's state location, so it is per workspace rather than inside
		// the installed plugin.
		IPath path = Platform.getStateLocation(plugin.getBundle());
		String filePath = path.toFile() + File.separator
				+ filename;
		return filePath;
		
	}

	protected String getConfigFileName()
	{
		String filename = "pluginconfig.xml"; //$NON-NLS-1$
		return filename;
	}
	
	/**
	 * Save the plugin preferences and the config data to the config file
	 */
	public void saveConfig() {
		// Preferences are written before the config file so both are saved even when a subclass
		// writes nothing.
		plugin.savePluginPreferences();
		
		String filename = getConfigFilePath();
		File configFile = new File(filename);
		// Always targets the primary path, never the backup that getConfigFile may have returned,
		// so saving replaces the original file.
		saveConfig(configFile);
		
	}
	
	/*
	 * Override this method to allow additional configuration data to be saved to the state plugin location
	 */
	protected void saveConfig(File configFile)
	{

	}
	
	protected void backUpConfigFile(File f) throws IOException {
		FileUtils.backUpFile(f);
		
	}
	
	/**
	 * Declared after its first use; as a static constant it is already set before any instance
	 * method runs.
	 */
	private static final Level LEVEL_FOR_EXCEP = Level.WARNING;

	/**
	 * Returns null if resolving the plugin URL fails. The result is built from the URL's path, so
	 * it only names a real directory when the plugin is unpacked on the local file system.
	 */
	protected File getPluginDir()
	{
		URL resultURL = null;
		File pluginLoc = null;
        try {
			Path templateFile = new Path("/");//$NON-NLS-1$
			URL pluginURL = plugin.find(templateFile);
			resultURL = Platform.resolve(pluginURL);
			pluginLoc = new File(resultURL.getFile());
		} catch (IOException e) {
			if (logger.isLoggable(LEVEL_FOR_EXCEP)) {
				logger.log(LEVEL_FOR_EXCEP, LogMessages.PluginConfigHelper_10, e);
			}
		}
        return pluginLoc;

	}
	
	protected File getWorkspaceDir()
	{
		URL resultURL = null;
		File workspace = null;
		try {
			resultURL = getWorkspace();
			workspace= new File(resultURL.getFile());
		} catch (IOException e) {
			if (logger.isLoggable(LEVEL_FOR_EXCEP)) {
				logger.log(LEVEL_FOR_EXCEP, LogMessages.PluginConfigHelper_11, e);
			}
		}
        return workspace;

	}

	private URL getWorkspace() throws IOException {
	      return Platform.resolve(Platform.getInstanceLocation().getURL());
	}

	public String getProperty(String propertyKey) {
		String property = defaultProperties.getProperty(propertyKey);
		return property;
	}
}
