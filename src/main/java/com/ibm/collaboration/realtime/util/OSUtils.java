package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.icu.text.Collator;

import java.awt.AWTError;
import java.awt.Toolkit;
import java.awt.im.InputContext;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class OSUtils {
	
	private static final Logger logger = Logger.getLogger(OSUtils.class.getPackage().getName());
    
	/** The value of the {@code os.name} system property. */	
	public static final String osName = System.getProperty("os.name").toLowerCase();

	/** Parts of the Windows command that opens a target with its default program */
	private static final String WIN32_DLL_EXECUTOR = "rundll32";	
	private static final String DLL_NAME = "url.dll";	
	private static final String  ENTRY_POINT = "FileProtocolHandler";

	/** The rcp launcher's properties file */
	private final static String RCP_LAUNCHER_PROPERTIES = "rcplauncher.properties";
	
	/** The properties file that contains the rcp install properties */
	private final static String RCP_INSTALL_PROPERTIES = "rcpinstall.properties";
	
	/** The name of the rcp launcher property that contains the process name */
	private final static String PROP_ECLIPSE_NAME = "eclipse.name";
	
	/** The name of the system property that contains the process path */
	private final static String PROP_ECLIPSE_LAUNCHER = "eclipse.launcher";
	
	/** The name of the Java property that has the OSGi windowing system name */
	private static final String PROP_OSGI_WINDOWING_SYSTEM = "osgi.ws";

	//
	// System properties for indicating media service state
	//
	/** Java property indicating the whether the platform supports the audio media service */
	public static final String JAVA_PROPERTY_AUDIO_SUPPORTED   = "osutils.platform.supports.audio";
	public static final String JAVA_PROPERTY_VIDEO_SUPPORTED   = "osutils.platform.supports.video";
	public static final String JAVA_PROPERTY_PULSEAUDIO_SUPPORTED   = "osutils.platform.supports.pulseaudio";
	
	/** The name of the property that indicatest he MacOS X version */
	public static final String JAVA_PROPERTY_MAC_VERSION = "osutils.mac.version";

    /* The name of the property holding the value of the Java runtime version */
	public static final String JAVA_PROPERTY_VERSION = "java.version";
	
	/** File handler for the directory where RCP-specific files are installed */
	private static File rcpDir = null;
	
	/** File handle for the directory where RCP-specific files are deployed */
	private static File rcpDeployDir = null;

	/** File handle for the rcp launcher properties file */
	private static File launcherPropsFile = null;

	/** File handle for the rcp install properties file */
	private static File installPropsFile = null;
 	
	/* Collators cache */
	private static Collator collator = null;
	
	/**
	* @return true if OS is Windows 7, false otherwise.
	*/
	public static boolean isWin7()
	{
		  // indexOf == 0 is a prefix test against the lower-cased os.name, e.g. "windows 7" but
		  // not "windows 10".
		  if (osName.indexOf("windows 7") == 0) {
		   return true;
		  }
		  return false;
	}
	
	/**
	* @return true if OS is Windows 8, false otherwise.
	*/
	public static boolean isWin8()
	{
		  if (osName.indexOf("windows 8") == 0) {
		   return true;
		  }
		  return false;	
	 }
	
	/**
	* @return true if OS is Windows 32, false otherwise.
	*/
	public static boolean isWin32() {
		// Matches any os.name starting with "win", so every Windows version counts.
		if (osName.indexOf("win") == 0) {
			return true;
		}
		return false;
	}

	/**
	* @return true if OS is Linux, false otherwise.
	*/
	public static boolean isLinux() {
		if (osName.indexOf("linux") == 0) {
			return true;
		}
		return false;
	}

	/**
	 *  Return true if OS is MAC, false otherwise.
	 */
	public static boolean isMac() {
		// A prefix test, so it holds for both "mac os x" and "mac os".
		if (osName.indexOf("mac") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if OS is AIX, false otherwise.
	 */
	public static boolean isAix() {
		if (osName.indexOf("aix") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if OS is SOLARIS, false otherwise.
	 */
	public static boolean isSolaris() {
		if (osName.indexOf("solaris") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if OS is FreeBSD, false otherwise.
	 */
	public static boolean isFreeBSD() {
		if (osName.indexOf("freebsd") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Launches the default handler for the specified target with the
	 * Windows runtime.  The URL parameter can be any URI, including file names,
	 * mailto, html, http, etc...  Does nothing on other platforms.
	 */
	public static void launchWithDefaultApplication(String target) throws IOException 
	{
		// The target is passed as its own argument, so it is not split on spaces; on other
		// platforms the call is silently ignored.
		if (isWin32()) {
			String[] cmd = new String[] {
					WIN32_DLL_EXECUTOR,
					DLL_NAME + "," + ENTRY_POINT,
					target };
			Runtime.getRuntime().exec(cmd);
		} 
	}
	
	/**
	 * Checks if the current OS is Windows 7 and the chat window's
	 * "scrollToBottom" preference is set.
	 * 
	 * @return true if both conditions hold
	 */
	public static boolean isForAccess() {
		
		if (!isWin7())
			return false;
		
		else {
			// The preference is read with a default of false, so a missing setting gives false.
			if (Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.chatwindow", "scrollToBottom", false, null))
				return true;
			else return false;
		}
	}

	/**
	 *  Gets the path to the current instance location directory.  The returned String
	 *  contains no protocol prefix such as "file:/" and no trailing separator.
	 *  Returns "." if the location is not a file URL.
	 */
	public static String getConfigPath() {
		String path = ".";
		java.net.URL configURL = Platform.getInstanceLocation().getURL();
		// Only file URLs give a real path; any other protocol leaves ".", the working directory.
		if (configURL.getProtocol().equals("file")) {
			path = configURL.getPath();
			// Checks only the platform separator, so on Windows a trailing "/" from the URL path
			// is kept.
			if (path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}
		}
		return path;
	}

	/** Gets the directory to the current installation directory. The protocol of
	 * the directory URL to the install path can vary, such as "file" or
	 * "bundleentry"; however, the protocol is not included in the returned
	 * string.  Any trailing "eclipse" and "rcp" parts of the path are removed.
	 */
	public static String getInstallPath() {
		String path = ".";
		path = getFilePathFromURL(Platform.getInstallLocation().getURL());
		
		// First check if 'eclipse' exists in the path (e.g. /linux/eclipse, /win32/eclipse)
		int index = path.lastIndexOf("eclipse");
		if (index > -1) {
			// Remove /eclipse
			path = path.substring(0, index);
		}
		
		// Second check if 'rcp' exists in the path (e.g. /win32/rcp)
		index = path.lastIndexOf("rcp");
		if (index > -1) {
			// Remove /rcp
			path = path.substring(0, index);
		}

		// new File normalizes separators and drops a trailing one; "/opt/app/" becomes "/opt/app".
		File connectorRootDirectory = new File(path);
		if(connectorRootDirectory!=null)
			path = connectorRootDirectory.toString();
		return path;
	}


	/**
	 * Gets the file system path to the specified file inside the plugin's bundle.
	 * If the bundle does not contain the file, the path is looked up directly
	 * on the file system.
	 * @param plugin  The plugin that containts the file we want the path for
	 * @param filePathParameter UNIX-style path to the file, may specify absolute or relative.
	 * @return the path, or null if the file cannot be found or read
	 */
	public static String getFilePath(Plugin plugin, String filePathParameter) 
	{			
		return OSUtils.getFilePath(plugin.getBundle(), filePathParameter);
	}
	
	/**
	 * Gets the file system path to the specified file inside the bundle.
	 * If the bundle does not contain the file, the path is looked up directly
	 * on the file system.
	 * @param bundle  The bundle that containts the file we want the path for
	 * @param filePathParameter UNIX-style path to the file, may specify absolute or relative.
	 * @return the path, or null if the file cannot be found or read
	 */
	public static String getFilePath(Bundle bundle, String filePathParameter) {
		String filePath = null;
		
		URL url = FileLocator.find(bundle, new Path(filePathParameter), null);
		
		// uses File api only if the file is not found from the Bundle.
		if (url != null) {
									
					URL originalUrl = url;
					try {
						// Only bundleentry URLs are converted; on failure the original URL is
						// kept, and then a non-file protocol gives a null result.
						if (url.getProtocol().equals("bundleentry")) {
							url = FileLocator.toFileURL(url);
						}
					} catch (Throwable e){ 
						url = originalUrl;
					}
					
					if (url.getProtocol().equals("file")) {
						filePath = url.getFile();
						
						// Same "/d:" leading-slash removal as in getFilePathFromURL, but a
						// trailing separator is kept here.
						if (OSUtils.isWin32() && filePath.length() > 3) {
							char separatorCheck = filePath.charAt(0);
							if ( (separatorCheck=='\\' || separatorCheck=='/') && (filePath.charAt(2)==':') ) {
								// Remove leading '/' in '/d:'
								filePath = filePath.substring(1);
							}
						}
				}
			}
			else {
				// A relative name is resolved against the process working directory.
				File file = new File(filePathParameter);
				if (file.exists() && file.canRead()) {
					filePath = file.getAbsolutePath();
				}
			}
		return filePath;
	}

	/** 
	 * Get the path to the xslt file that was installed with the platform,
	 * looking in the "xslt" directory of the configuration directory and then
	 * of the installation directory.
	 * See the explanation of the getInstallPath method
	 * for more information.
	 */
	public static String getXsltPath(String xsltFileName) {
		String path = null;
		
		// Check in config directory
		String configPath = OSUtils.getConfigPath();
		File xsltFile = new File(configPath + File.separator + "xslt" + File.separator + xsltFileName);
		// A file in the config directory takes priority over the install directory. A missing
		// config file with a non-null install path leaves either the install file or null.
		if (!xsltFile.exists() || !xsltFile.canRead()) {
			// Check in install directory
			String installPath = OSUtils.getInstallPath();
			if (installPath != null) {
				xsltFile = new File(installPath + File.separator + "xslt" + File.separator + xsltFileName);
				if (!xsltFile.exists() || !xsltFile.canRead()) {
					xsltFile = null;
				}
			}
		}		
		if (xsltFile != null) {
			path = xsltFile.getAbsolutePath();
		}
		
		return path;
	}

	/**
	 *  Get the path to the executable that was installed with the platform, looking in the
	 *  "native" directory of the configuration directory and then of the installation directory.
	 */
	public static String getExecutablePath(String exeFileName) 
	{		
		String path = null;
		File exeFile = null;
		
		try {
			// Check in config directory
			String configPath = OSUtils.getConfigPath();
			exeFile = new File(configPath + File.separator + "native" + File.separator + exeFileName);
			if (!exeFile.exists() || !exeFile.canRead()) {
				// Check in install directory
				String installPath = OSUtils.getInstallPath();
				if (installPath != null) {
					exeFile = new File(installPath + File.separator + "native"+
	                        File.separator + exeFileName);
					if (!exeFile.exists() || !exeFile.canRead()) {
						exeFile = null;
					}
				}
			}
		} catch (Exception e) {
			// if the platform locations cannot be used, look at the file name itself
			exeFile = new File(exeFileName);
			if (exeFile==null || !exeFile.exists() || !exeFile.canRead()) {
				exeFile = null;
			}
		}
		
		if (exeFile != null) {
			path = exeFile.getAbsolutePath();
		}
		
		return path;
	}

	/**
	 *  Gets the path to the executable that was installed with the platform, specified
	 * by the plug-in ID.
	 * <p>
	 * See the explanation of the getExecutablePath(Bundle, String) method for more information.
	 */
	public static String getExecutablePath(String pluginID, String execNameNoExt) {
		String path=null;
		Bundle bundle = Platform.getBundle(pluginID);
		if (bundle!=null) path = getExecutablePath(bundle, execNameNoExt);
		return path;
	}

	/**
	 *  Gets the path to the executable that was installed with the platform, specified
	 * by the plug-in.
	 * <p>
	 * See the explanation of the getExecutablePath(Bundle, String) method for more information.
	 * @param plugin The plugin that containts the file we want the path for
	 */
	public static String getExecutablePath(Plugin plugin, String execNameNoExt) {
		String path=null;
		if (plugin!=null) path = getExecutablePath(plugin.getBundle(), execNameNoExt);
		return path;
	}


	/**
	 *  Gets the path to the executable that was installed with the platform.  Looks in the
	 * "native" directory of the configuration directory, then in the bundle, then in the
	 * "native" directory of the installation directory.
	 * <p>
	 * See the explanation of the getInstallPath method for more information.
	 */
	public static String getExecutablePath(Bundle bundle, String execNameNoExt) {
		String path=null;
		
		// Check in config directory
		String configPath = OSUtils.getConfigPath();
		// Unlike the lookups in the other methods, no exists() check is made; canRead() is false
		// for a missing file.
		File execFile = new File(configPath + File.separator + "native" + File.separator +execNameNoExt);
			
		// if the executable is available in the config directory....
		if(execFile!=null && execFile.canRead()){
			path = execFile.getAbsolutePath();
		}
		
		if (path == null){
			// The bundle is searched second, between the config and install "native" directories,
			// so a config copy takes priority over the bundled one.
			URL url = FileLocator.find(bundle, new Path(execNameNoExt), null);

			if (url!=null) {
				path = OSUtils.getFilePathFromURL(url);
			}
		}
		if (path == null){
			// Check in install directory
			String installPath = OSUtils.getInstallPath();
			if (installPath != null) {
				execFile = new File(installPath + File.separator + "native"+
                        File.separator + execNameNoExt);
				if(execFile!=null && execFile.canRead()){
					path = execFile.getAbsolutePath();
				}
			}
		}
		
		return path;
	}

	/** 
	 * Translates a URL to an OS file path
	 */
	public static String getFilePathFromURL(URL ref) {
		String path = null;
		if (ref!=null) {
			String pathProtocol = ref.getProtocol();
			if (pathProtocol.equals("file")) {
				path = ref.getPath();
				
				// Trims a single trailing separator only; "C:/dir//" keeps one slash.
				if (path.endsWith(File.separator) || path.endsWith("/"))
					path = path.substring(0, path.length() - 1);
				
				// A file URL on Windows yields paths like "/d:/dir"; the length guard of more than
				// 3 keeps charAt(2) in range, and stripping the slash gives "d:/dir".
				if (OSUtils.isWin32() && path.length() > 3) {
					char separatorCheck = path.charAt(0);
					if ( (separatorCheck=='\\' || separatorCheck=='/') && (path.charAt(2)==':') ) {
						// Remove leading '/' in '/d:'
						path = path.substring(1);
					}
				}
			} else if (pathProtocol.equals("bundleentry")) {
				try {
					// Bundle-internal URLs are unpacked to a file URL and the result is converted
					// recursively; any failure gives null instead of an exception.
					URL pathURL = FileLocator.toFileURL(ref);
					
					if (pathURL != null && pathURL.getProtocol().equals("file")) {
						path = OSUtils.getFilePathFromURL(pathURL);
					}
				} catch (Throwable e) {
					path = null;
				}
			}
		}
		return path;
	}

	/**
	 * Checks if a file path is relative or absolute.  This does not
	 * actuall check to see if the file exists.
	 */
	public static boolean isRelativePath(String filePath) {
		boolean isRelative = true;
		if (filePath != null && filePath.length() > 0)
		{
			char separatorCheck = filePath.charAt(0);
			// A leading '/' counts as absolute on every platform, so on Windows "/dir" is treated
			// as absolute even without a drive.
			if (separatorCheck == '/' || separatorCheck == File.separatorChar)
			{
				isRelative = false;
			}
			else if (OSUtils.isWin32() && filePath.length() > 2)
			{
				// A drive form needs a separator after the colon: "c:/x" is absolute, but "c:x"
				// stays relative.
				if (filePath.charAt(1) == ':')
				{
					separatorCheck = filePath.charAt(2);
					if (separatorCheck == '/' || separatorCheck == File.separatorChar)
						isRelative = false;
				}
			}
		}
		return isRelative;
	}

	public static String getTotalSystemMemory() {
		String value = null;
		if (OSUtils.isLinux()) {
			// Run the command.
			try {
				// On Linux the total is read from the MemTotal line, e.g. "MemTotal: 16326428 kB"
				// gives "16326428KB"; the unit is upper-cased before it is appended.
				Process process = Runtime.getRuntime().exec("cat /proc/meminfo");
				StringWriter outputWriter = new StringWriter();
				StringWriter errorWriter = new StringWriter();

				ProcessOutputWatcher watcher = new ProcessOutputWatcher(process, new PrintWriter(outputWriter), new PrintWriter(errorWriter));

				watcher.watch();

				// If it returned a zero exit value, the commnad worked.
				if (watcher.exitValue() == 0) {

					String out = outputWriter.toString();
					StringTokenizer tokenizer = new StringTokenizer(out);
					boolean foundKey = false;
					while (!foundKey && tokenizer.hasMoreTokens()) {
						String tok = tokenizer.nextToken();
						if (tok.equals("MemTotal:")) {
							foundKey = true;
							if (tokenizer.hasMoreTokens()) {
								tok = tokenizer.nextToken().trim().toUpperCase();
								// A value that does not start with a digit leaves the result null.
								if (tok.length() > 0 && Character.isDigit(tok.charAt(0))) {
									// Adde remainder of stuff up to units (MB, GB, KB)
									value = tok;
									if (tokenizer.hasMoreTokens()) {
										tok = tokenizer.nextToken().trim().toUpperCase();
										if (tok.equals("KB") || tok.equals("MB") || tok.equals("GB")) {
											value += tok;
										}
									}
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				value = null;
			}
		} else if (OSUtils.isWin32() && WindowsServices.loaded()) {
			int result = WindowsServices.getMemSize();
			// A negative size from the native call leaves the result null.
			if (result >= 0) {
				value = Integer.toString(result) + "KB";
			}
		}

		return value;
	}

	public static boolean isAdvancedGraphicsSupported() {
		boolean retval = true;
		if (OSUtils.isLinux()) {
			retval = false;
		}
		return retval;
	}	
	
	public static Collator getCollator() {
		// The shared collator is made lazily without synchronization, so two threads may each
		// create one; each caller gets a clone so that changing its strength or decomposition does
		// not affect other callers.
		if (collator == null) {
			collator = Collator.getInstance();
		}
		Collator newc = null;
		try {
			newc = (Collator)collator.clone();
		} catch (CloneNotSupportedException e) {
			// Falls back to sharing the cached instance, which callers must then not change.
			newc = collator;
		}
		return newc;
	}
	
	// True for Hebrew or Arabic default locales, or when the eclipse orientation is right-to-left
	public static boolean isLocaleBidi() {
		// Only the language code is compared, so "he_IL" and "ar_EG" also match.
		Locale heLocale = new Locale("he", "", "");
        Locale curLocale =  Locale.getDefault();
        
        if (curLocale.getLanguage().equals(heLocale.getLanguage()) == true) {
                return (true);
        }
        else
        {
                Locale arLocale = new Locale("ar", "", "");
                if (curLocale.getLanguage().equals(arLocale.getLanguage()) == true) {
                        return (true);
                }
                else    {
                        String prop = System.getProperty( "eclipse.orientation" );

                        // Written this way round so that a missing property gives false instead of
                        // throwing.
                        if( "rtl".equals( prop )) {
                                return (true);
                        }
                }
         }
         return (false);
	}	

	/** 
	 * Get the rcp directory
	 */
	public final static File getRcpDir() {
		// Cached on first use and never reset, so a later change of install location is not seen.
		if(rcpDir == null) {
			rcpDir = new File(getInstallPath(), "rcp");
		}
		
		return rcpDir;
	}
	
	
	public final static File getRcpDeployDir() {
		if(rcpDeployDir == null) {
			// If the rcp directory does not exist the field stays null, so the existence check
			// repeats on each call until it appears.
			File rcpDirTmp = getRcpDir();
			
			if(rcpDirTmp != null && rcpDirTmp.exists()) {
				rcpDeployDir = new File(rcpDirTmp, "deploy");
			}
		}
		
		return rcpDeployDir;
	}
	
	/**
	 * Gets the name of the launcher file name
	 */
	static public String getLauncherName() {
		return  "rcplauncher.exe";
	}
	
	/**
	 * Get the path to the launcher executable: the rcp directory if it exists,
	 * otherwise the install path.
	 */
	public static String getLauncherPath() {
		String retPath = null;
		File rcpDir = getRcpDir();
		if(rcpDir != null && rcpDir.exists()) {
			retPath = rcpDir.toString();
		} else {
			retPath = getInstallPath();
		}
		return retPath;
	}
	
	/**
	 * Get the launcher executable file.
	 */
	public static File getLauncher() {
		String laucherName = getLauncherName();
		File rcpDir = getRcpDir();
		// Always placed under the rcp directory, whereas getLauncherPath falls back to the install
		// path.
		File launcher = new File(rcpDir, laucherName);
		return launcher;
	}
	
	/**
	 * Get the process name (without extension, e.g. no ".exe")
	 * @return         Name of the process
	 * @throws IOException
	 */
	public static String getProcessName() throws IOException {
		String retName = null;
		Properties launcherProps = getRcpLauncherProps();
		if(launcherProps != null) { 
			retName = launcherProps.getProperty(PROP_ECLIPSE_NAME);
		}
		return retName;
	}
	
	/**
	 * Get the process name (without extension, e.g. no ".exe") from the ".rcplauncher.properties" file.
	 * @param flag     if the platform is not running and the flag is set, no value is read
	 * @return         Name of the process
	 */
	public static String getProcessName(boolean flag) {
		String retName = null;
		
		// When the platform is running the flag is ignored; otherwise the properties are read only
		// when the flag is false.
		if(Platform.isRunning()) {
			Properties launcherProps = getRcpLauncherProps();
			if(launcherProps != null) { 
				retName = launcherProps.getProperty(PROP_ECLIPSE_NAME);
			}
			
		} else if(!flag) {
			Properties launcherProps = getRcpLauncherProps();
			if(launcherProps != null) {
				retName = launcherProps.getProperty(PROP_ECLIPSE_NAME);
			}
		} 
		
		return retName; 
	}

	/**
	 * Get the process path (launcher)
	 */
	public static String getProcessPath() {
		return System.getProperty(PROP_ECLIPSE_LAUNCHER);
	}
	
	/**
	 * Get the static java executable name, based on the current platform
	 * @return The name of the java executable, or null if it cannot be determined.
	 */
	public static String getStaticJavaExeName() {
		String retName = null;
		Properties launcherProps = getRcpLauncherProps();
		// The properties are never null here, so a missing file gives a null name instead of an
		// exception.
		if(OSUtils.isLinux()) {
			retName = launcherProps.getProperty("java.exe.name.linux");
		} else if(OSUtils.isWin32()) {
			retName = launcherProps.getProperty("java.exe.name.win32");
		}
		return retName;
	}
	
	/**
	 * Get the static javaw executable name, based on the current platform
	 * @return The name of the javaw executable, or null if it cannot be determined.
	 */
	public static String getStaticJavawExeName() {
		String retName = null;
		Properties launcherProps = getRcpLauncherProps();
		if(OSUtils.isLinux()) {
			retName = launcherProps.getProperty("javaw.exe.name.linux");
		} else if(OSUtils.isWin32()) {
			retName = launcherProps.getProperty("javaw.exe.name.win32");
		}
		return retName;
	}
	
	/**
	 * Get the path to the JVM executable
	 * @return The path to the executable, or null if it cannot be obtained.
	 */
	final public static String getActualVmExePath() {
		return System.getProperty("com.ibm.oti.vm.exe");
	}
	
	/**
	 * Gets the filename of the JVM executable.
	 * @return The filename of the JVM exe.
	 * @see #getActualVmExePath()
	 */
	final public static String getActualVmExeName() {
		String name = null;
		
		String path = getActualVmExePath();
		// Gives a null name if the JVM does not set the path property. A path with no separator
		// gives a null name rather than the whole string.
		int slash = (path == null) ? -1 : path.lastIndexOf(File.separator);
		if(slash > -1) {				
			name = path.substring(slash+1);
		}
		
		return name;
	}
	
	/**
	 * Get the rcp launcher properties file
	 * @return File handle to the rcp launcher properties file
	 */
	final public static File getRcpLauncherPropsFile() {
		if(launcherPropsFile == null) {
			launcherPropsFile = new File(getRcpDir(), RCP_LAUNCHER_PROPERTIES);
		}
		return launcherPropsFile;
	}
	
	public static final File getRCPInstallPropsFile() {
		if(installPropsFile == null) {
			File configDir = new File(getConfigPath(), ".config");
			installPropsFile = new File(configDir, RCP_INSTALL_PROPERTIES);
		}
		return installPropsFile;
	}
	
	/**
	 * Get the set of properties related to the rcp launcher
	 * @return A set of launcher properties; empty if the launcher properties file does
	 *          not exist or a read error occurs. 
	 */
	public static Properties getRcpLauncherProps() {
		Properties launcherProps = new Properties();
		try {
			File propsFile = getRcpLauncherPropsFile();
			// If the props file exists, read the value
			if(propsFile.exists()) {
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(propsFile));
				// The stream is closed only after a successful load; an IOException during the
				// load leaves it open.
				launcherProps.load(bis);
				bis.close();
			} else {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.rcpLauncherPropsNotFound);
				}
			}
		} catch(IOException e) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.exLoadingRcpLauncherProps, e);
			}
		}
		return launcherProps;
	}
	
	/**
	 * Retrieves the windowing system name.
	 * @return name of windowing system 
	 */
	public static String getWindowingSystem() {
		String retWs = System.getProperty(PROP_OSGI_WINDOWING_SYSTEM);
		// Returns an empty string instead of null, so callers can call equals on the result
		// directly.
		if(retWs == null) {
			retWs = "";
		}
		return retWs;
	}
	
	/**
	 * Tests if the platform supports audio.
	 * @return true if the platform supports audio
	 */
	public static boolean platformSupportsAudio() {
		boolean supported = true;
		
		// Check the Java property for overrides 
		String value = System.getProperty(JAVA_PROPERTY_AUDIO_SUPPORTED);
		
		// An override is used only when it is non-blank; a value other than true or false keeps
		// the default true without applying the platform checks.
		if (value != null && value.trim().length() > 0) { 
			if (value.trim().equalsIgnoreCase("true")) {
				supported = true;
			}
			else if (value.trim().equalsIgnoreCase("false")) {
				supported = false;
			}
		}
		else {
			// The property has not been specified
			
			// disable on Mac OS X Tiger and Leopard
			if (OSUtils.isMacTiger() || OSUtils.isMacLeopard()) {
				supported = false;
			}
			
			// on Mac, only Cocoa is supported
			else if (OSUtils.isMac() && !(OSUtils.getWindowingSystem().equals("cocoa"))) {
				supported = false;
			}
			
			// run only on certain versions of Linux distributions
			else if (OSUtils.isLinux()) {
				LinuxInfo linuxInfo = LinuxInfo.getInstance();
				LinuxInfo.Distribution distribution = linuxInfo.getDistribution();
				// disable Audio and video for SUSE before 11.0
				if (distribution == LinuxInfo.Distribution.SUSE && linuxInfo.getVersion() < 11.0) {
					supported = false;
				}
				
				// allow Audio and Video for SUSE 11.1 and above
				else if (distribution == LinuxInfo.Distribution.SUSE && linuxInfo.getVersion() == 11.0 && linuxInfo.getPatchLevel() < 1) {
					supported = false;
				}
				
				else if (distribution == LinuxInfo.Distribution.REDHAT && linuxInfo.getVersion() < 6.0) {
					supported = false;
				}
				
				else if (distribution == LinuxInfo.Distribution.UBUNTU && linuxInfo.getVersion() < 8.04) {
					supported = false;
				}
			}
		}
		return supported; 
	}

	/**
	 * Tests if the platform supports video.
	 * @return true if the platform supports video
	 */
	public static boolean platformSupportsVideo() {
		boolean supported = true;
		
		// Check the Java property for overrides 
		String value = System.getProperty(JAVA_PROPERTY_VIDEO_SUPPORTED);
		
		if (value != null && value.trim().length() > 0) { 
			if (value.trim().equalsIgnoreCase("true")) {
				supported = true;
			}
			else if (value.trim().equalsIgnoreCase("false")) {
				supported = false;
			}
		}
		else {
			// The property has not been specified
			
			// disable on Mac OS X Tiger and Leopard
			if (OSUtils.isMacTiger() || OSUtils.isMacLeopard()) {
				supported = false;
			}

			// on Mac, only Cocoa is supported
			else if (OSUtils.isMac() && !(OSUtils.getWindowingSystem().equals("cocoa"))) {
				supported = false;
			}
			
			// run only on certain versions of Linux distributions
			else if (OSUtils.isLinux()) {
				LinuxInfo linuxInfo = LinuxInfo.getInstance();
				LinuxInfo.Distribution distribution = linuxInfo.getDistribution();
				
				// disable Audio and video for SUSE before 11.0
				if (distribution == LinuxInfo.Distribution.SUSE && linuxInfo.getVersion() < 11.0) {
					supported = false;
				}

				else if (distribution == LinuxInfo.Distribution.REDHAT && linuxInfo.getVersion() < 6.0) {
					supported = false;
				}
				
				else if (distribution == LinuxInfo.Distribution.UBUNTU && linuxInfo.getVersion() < 8.04) {
					supported = false;
				}
			}
		}
		
		return supported; 
	}
	
	/**
	 * Tests if the platform supports Pulseaudio.
	 * @return true if the platform supports Pulseaudio
	 */
	public static boolean platformSupportsPulseAudio() {
		boolean supported = false;
				
		// Check the Java property for overrides 
		String value = System.getProperty(JAVA_PROPERTY_PULSEAUDIO_SUPPORTED);
				
		// Only "true" has an effect; any other non-blank value keeps the default of false, which
		// is the same result as "false".
		if (value != null && value.trim().length() > 0) { 
			if (value.trim().equalsIgnoreCase("true")) {
				supported = true;
			}
		}
		else {
			// The property has not been specified
			if (OSUtils.isLinux()) {
				supported = true;
				
				LinuxInfo linuxInfo = LinuxInfo.getInstance();
				LinuxInfo.Distribution distribution = linuxInfo.getDistribution();
				// disable for Ubuntu 8.04 and earlier
				if (distribution == LinuxInfo.Distribution.UBUNTU && linuxInfo.getVersion() <= 8.04) {
					supported = false;
				}
			}
		}
				
		return supported; 
	}
	
	/**
	 *  Return the Mac OS X version or "0.0" if not running on a Mac.
	 */
	public static String getMacVersion() {
		String macVersion = "0.0";
		if (OSUtils.isMac()) {
			String value = System.getProperty(JAVA_PROPERTY_MAC_VERSION);
			// The override property is used only on a Mac and only when non-blank; otherwise
			// os.version is used.
			if (value != null && value.trim().length() > 0) {
				macVersion = value.trim();
			}
			else {
				macVersion = System.getProperty("os.version");
			}
		}
		return macVersion;
	}

	
	/**
	 * Returns true if MacOS X Tiger (10.4).
	 */
	public static boolean isMacTiger() {
		boolean retval = false;
		if (OSUtils.isMac()) {
			String version = OSUtils.getMacVersion();
			// Prefix match, so "10.4.11" counts as Tiger; "10.40" would also match.
			if (version.startsWith("10.4")) {
				// found a Tiger
				retval = true;
			}
		}
		return retval;
	}

	/**
	 * Return true if Mac Leopard (10.5).
	 */
	public static boolean isMacLeopard() {
		boolean retval = false;
		if (OSUtils.isMac()) {
			String version = OSUtils.getMacVersion();
			if (version.startsWith("10.5")) {
				// found a Leopard
				retval = true;
			}
		}
		return retval;
	}

	/**
	 * Return true if Mac Snow Leopard (10.6) .
	 */
	public static boolean isMacSnowLeopard() {
		boolean retval = false;
		if (OSUtils.isMac()) {
			String version = OSUtils.getMacVersion();
			if (version.startsWith("10.6")) {
				// found a Snow Leopard
				retval = true;
			}
		}
		return retval;
	}

	
	public static boolean isMacYosemite() {
		boolean retval = false;
		if (OSUtils.isMac()) {
			String version = OSUtils.getMacVersion();
			// Checked as a prefix, so "10.10.5" matches, but so would a later "10.100".
			if (version.startsWith("10.10")) {
				// found a Yosemite
				retval = true;
			}
		}
		return retval;
	}
	
	public static boolean isMacYosemiteOrAbove() {
		boolean retval = false;
		if (OSUtils.isMac()) {
			String version = OSUtils.getMacVersion();
			// Assumes a dotted version with at least two numeric parts, "10.10" giving major 10
			// and minor 10; a version with one part or a non-numeric part throws from the indexing
			// or the parse.
			String[] data=version.split("\\.");
			int major=Integer.parseInt(data[0]);
			int minor=Integer.parseInt(data[1]);
			// Compares numbers rather than text, so "10.9" (minor 9) is below and "11.0" is above,
			// which a plain string comparison would get wrong.
			retval=(major>10) || (major==10 && minor>=10);
		}
		return retval;
	}
	
	
	
	public static boolean isSUSELinux() {
		boolean result = false;
		if (OSUtils.isLinux()) {
			LinuxInfo info = LinuxInfo.getInstance();		
			if (info.getDistribution() == LinuxInfo.Distribution.SUSE) {
				result = true;
			}
		}		
		return result;
	}
	
	public static boolean isUBUNTULinux() {
		boolean result = false;
		if (OSUtils.isLinux()) {
			LinuxInfo info = LinuxInfo.getInstance();		
			if (info.getDistribution() == LinuxInfo.Distribution.UBUNTU) {
				result = true;
			}
		}		
		return result;
	}
	
	
	/**
	 * Return true if the Windows Classic UI is running, false otherwise.	  
	 * @return true if the Windows Classic UI is running, false otherwise.
	 */
	public static boolean isWinClassicUI() {
		boolean result = false;
		
		// The AWT toolkit is queried only when AWT use is enabled, so a disabled AWT always
		// reports false here.
		if (OSUtils.isWin32() && PlatformUtil.isAwtApiEnabled()) {
			try {
				// Invokes AWT API here; a missing or false theme property means the classic UI.
				result = !((Boolean)Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive")).booleanValue();
				
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Exception happened when calling java.awt.Toolkit API: " + e.toString());
					logger.fine("Catched the exception and returned true.");		
				}
				result = true;
				
			} catch (AWTError e) {
				// Unlike the handler above, these log calls are not guarded by a level check.
				logger.fine("AWTError happened when calling java.awt.Toolkit API: " + e.toString());
                logger.fine("Catched the AWTError and returned true.");					
				result = true;
			}
		}
		return result;
	}

	public static String getInputLanguage() {
		
		String inputLanguage= "";
		if (PlatformUtil.isAwtApiEnabled()){
			// The input language is read from AWT only when AWT is enabled; otherwise an empty
			// string is returned.
			inputLanguage = java.awt.im.InputContext.getInstance().getLocale().toString();
		}
		return inputLanguage;
	}
	
	public static boolean isJVM8()
	{
		boolean result=false;
		String javaVersion;
        try{
        	javaVersion = System.getProperty(JAVA_PROPERTY_VERSION);
        	if(logger.isLoggable(Level.INFO)){
        		logger.info("JVM version is "+javaVersion);
        	}
        }catch(RuntimeException e){
          	javaVersion = "";
        }
		// The property may be absent, and then the result stays false.
		if (javaVersion!=null)
		{
			// A substring test, so any version text holding "1.8" anywhere counts, not only a
			// leading "1.8".
			result= ( javaVersion.indexOf("1.8")!=-1 ? true : false);
		}
		return result;
	}
}
