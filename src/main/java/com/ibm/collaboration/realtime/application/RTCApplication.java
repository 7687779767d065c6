package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.rcp.lifecycle.application.BundleControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;

/**
 * RTCApplication is the entry point for the Sametime standalone application. 
 *
 * <p>RTCApplication is a <code>IPlatformRunnable</code>
 * that bootstraps the application. The bootstrap
 * code creates the GUI, and runs the GUI event loop.</p>
 */
@SuppressWarnings("nls")
public class RTCApplication implements IApplication {
    
	private static final String LEFT_TO_RIGHT = "ltr"; //$NON-NLS-1$
	private static final String RIGHT_TO_LEFT = "rtl"; //$NON-NLS-1$
	private static final String ORIENTATION_COMMAND_LINE = "-dir"; //$NON-NLS-1$
	private static final String ORIENTATION_PROPERTY = "eclipse.orientation"; //$NON-NLS-1$
	

	public static  final int DEFAULT_SERVER_PORT = 59449;
	
	private static final Logger logger = Logger.getLogger(RTCApplication.class.getName());
	
	/**
	 * Class to provide single instance of application for binding single instance of workspace
	 *
	 */
	private static class ApplicationFileLock {
		
		private static final String LOCK_FILE_NAME = "Sametime.lck"; //$NON-NLS-1$
		
		private FileOutputStream m_stream;
		private FileChannel m_fileChannel;
		private FileLock m_fileLock;
		private boolean m_lockObtained;
		
		
		class LockThread extends Thread {
			
			String filePath;
			
			public LockThread(String filePath) {
				this.filePath = filePath;
			}
			
			public void run() {

				PrintStream errorStream;
				
				try {
					
		     		// m_lockObtained is written by this thread and read by the constructing thread
		     		// after it polls isAlive. It only reads true when lock() returned normally.
		     		m_lockObtained = false;
		    		
		    		// Only '/' is searched, so a path that still holds backslashes gets no
		    		// parent-directory creation. The constructor turns backslashes into '/' before
		    		// building filePath.
		    		int i = filePath.lastIndexOf("/"); //$NON-NLS-1$
		    		if (i > 0) {
		    			String tempPath = filePath.substring(0, i);
		    			File tempFile = new File(tempPath);
		    			if (! tempFile.exists()) {
		    				tempFile.mkdirs();
		    			}
		    		}
		    		
		    		// FileOutputStream truncates or creates the file. The exclusive channel lock,
		    		// held until close(), is what keeps a second instance out.
		    		m_stream = new FileOutputStream(filePath);
		    		m_fileChannel = m_stream.getChannel();
					m_fileLock = m_fileChannel.lock();
	        		m_lockObtained = true;
	        		
				}
				catch (Throwable t) {
					
		    		// Write the stack trace to a file st.err:
		    		errorStream = null;
		    		try {
		    			// Failures go to st.err in the temp directory as well as to the logger,
		    			// because the launch log is not configured yet when the lock is taken.
		    			String tempPath = System.getProperty(SYSTEM_PROPERTY_TEMP_DIR).replace('\\', '/');
		    			if (tempPath.endsWith("/")) { //$NON-NLS-1$
		    				tempPath = tempPath.substring(0, tempPath.length() - 1);
		    			}
		        		errorStream = new PrintStream(new FileOutputStream(tempPath + "/st.err")); //$NON-NLS-1$
		    		}
		    		catch (Throwable tt) {
		    		}
		    		if (errorStream != null) {
		    			t.printStackTrace(errorStream);
		    			errorStream.close();
		    		}	    		
					
		        	m_lockObtained = false;
		        	if (m_stream != null) {
		        		try {
		        			m_stream.close();
		        			m_stream = null;
		        		}
		        		catch (Throwable tt) {
		        		}
		        	}
		        	
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, t.getMessage(), t);
					}
		
				}
			}
		}
		
		ApplicationFileLock() {
			
    		// Default the OSGi instance area to the working directory
    		String instanceLocation = System.getProperty(SYSTEM_PROPERTY_INSTANCE_LOCATION, ".");  //$NON-NLS-1$
    		// "file:" URLs are turned into a plain path. If URL parsing fails, the five-character
    		// prefix is simply cut off.
    		if (instanceLocation.startsWith("file:")) { //$NON-NLS-1$
    			try {
    				instanceLocation = new URL(instanceLocation).getPath();
    			}
    			catch (Throwable t) {
    				instanceLocation = instanceLocation.substring(5);
    			}
    		}
        	if (System.getProperty(SYSTEM_PROPERTY_OS_NAME).toLowerCase().startsWith("win")) { //$NON-NLS-1$
        		if (instanceLocation.length() > 3) {
    				char c = instanceLocation.charAt(0);
    				// On Windows a URL path such as "/C:/ws" loses its leading slash and becomes
    				// "C:/ws", so it can be used as a file path.
    				if ((c == '\\' || c == '/') && instanceLocation.charAt(2) == ':') {
    					instanceLocation = instanceLocation.substring(1);
    				}
        		}
        	}
    		instanceLocation = instanceLocation.replace('\\', '/');
    		String filePath;
    		if (instanceLocation.endsWith("/")) { //$NON-NLS-1$
    			filePath = instanceLocation + LOCK_FILE_NAME;
    		}
    		else {
    			filePath = instanceLocation + "/" + LOCK_FILE_NAME; //$NON-NLS-1$
    		}
    		
    		LockThread lockThread = new LockThread(filePath);
    		lockThread.start();
    		
    		int retries = 30;
    		// The lock call can block while another instance holds the file, so the wait is capped
    		// at 30 sleeps of 100 ms, about 3 seconds. After that the thread is interrupted and
    		// given up to 1 more second. If it is still blocked, m_lockObtained stays false and
    		// this instance reports that it has no lock.
    		while (lockThread.isAlive() && retries > 0) {
    			retries--;
    			try {
    				Thread.sleep(100);
    			}
				catch (Throwable tt) {
				}
    		}
    		
    		if (lockThread.isAlive()) {
    			lockThread.interrupt();
    			retries = 10;
    			while (lockThread.isAlive() && retries > 0) {
        			retries--;
        			try {
        				Thread.sleep(100);
        			}
    				catch (Throwable tt) {
    				}
    			}
    		}
   					
		}
		
		/**
		 * Does this application instance have the lock?
		 * @return <code>true</code> if the lock was obtained by this instance
		 */
		public boolean hasLock() {
			return m_lockObtained;
		}

		/**
		 * Close the lock.
		 */
    	void close() {
    		
    		// Nothing is released when the lock was never obtained. The stream was already closed
    		// on failure, or is left as it is if the thread is still blocked.
    		if (m_lockObtained) {
        		if (m_fileLock != null) {
        			try {
        				m_fileLock.release();
        			}
        			catch (Throwable t) {}
        		}
        		if (m_fileChannel != null) {
        			try {
        				m_fileChannel.close();
        			}
        			catch (Throwable t) {}
        		}
    		}
    	}
		
	}
    
    private static class NameValuePair {
        String name;
        String value;
        public NameValuePair(String n, String v) {
            name = n;
            value = v;
        }
    }
	
    /** String containing the system's proper line separator. */
    public static final String s_nl = System.getProperty("line.separator"); //$NON-NLS-1$

    /** Specify whether Sleak is to be invoked to check for leaks. */
    public static final String SYSTEM_PROPERTY_SLEAK = "ICT.sleak"; //$NON-NLS-1$

    /** Specify if the application is being re-launched, so we don't try to loop. */
    public static final String SYSTEM_PROPERTY_RELAUNCHED = "ICT.relaunched"; //$NON-NLS-1$
    
    /** Debug logging. */
    public static final String SYSTEM_PROPERTY_LAUNCH_DEBUG = "ICT.launchDebug"; //$NON-NLS-1$
    
    /** Log file directory. */
    public static final String SYSTEM_PROPERTY_LAUNCH_LOG_DIR = "ICT.launchLogDir"; //$NON-NLS-1$
    
    /** Capture message statistics. */
    public static final String SYSTEM_PROPERTY_CAPTURE_MESSAGE_STATS = "ICT.msgStats"; //$NON-NLS-1$

    /** Search for Notes installation. */
    public static final String SYSTEM_PROPERTY_SEARCH_NOTES = "ICT.searchNotes"; //$NON-NLS-1$

    /** Watch for uninstall on Linux. */
    public static final String SYSTEM_PROPERTY_LINUX_WATCH_UNINSTALL = "ICT.linuxWatchUninstall"; //$NON-NLS-1$

    /** The install location. */
    public static final String SYSTEM_PROPERTY_INSTALL_LOCATION = "osgi.install.area"; //$NON-NLS-1$

    /** The instance location. */
    public static final String SYSTEM_PROPERTY_INSTANCE_LOCATION = "osgi.instance.area"; //$NON-NLS-1$
    
    /** The java.exe executable name and install path. */
    public static final String SYSTEM_PROPERTY_VM = "eclipse.vm"; //$NON-NLS-1$

    /** Original VM arguments. */
    public static final String SYSTEM_PROPERTY_VM_ARGS = "eclipse.vmargs"; //$NON-NLS-1$

    /** Original command arguments. */
    public static final String SYSTEM_PROPERTY_COMMANDS = "eclipse.commands"; //$NON-NLS-1$

    /** Eclipse exit information. */
    public static final String SYSTEM_PROPERTY_EXIT_CODE = "eclipse.exitcode"; //$NON-NLS-1$

    /** Eclipse exit information. */
    public static final String SYSTEM_PROPERTY_EXIT_DATA = "eclipse.exitdata"; //$NON-NLS-1$

    /** Get Java library path. */
    public static final String SYSTEM_PROPERTY_JAVA_LIBRARY_PATH = "java.library.path"; //$NON-NLS-1$

    /** Get operating system name. */
    public static final String SYSTEM_PROPERTY_OS_NAME = "os.name"; //$NON-NLS-1$

    /** Get user home directory. */
    public static final String SYSTEM_PROPERTY_USER_HOME = "user.home"; //$NON-NLS-1$

    /** Get java temporary directory. */
    public static final String SYSTEM_PROPERTY_TEMP_DIR = "java.io.tmpdir"; //$NON-NLS-1$

    /** Append to boot class path. */
    public static final String OPTION_BOOTCLASSPATH_APPEND = "-Xbootclasspath/a:"; //$NON-NLS-1$

    /** Option launcher. */
    public static final String OPTION_LAUNCHER = "-launcher"; //$NON-NLS-1$
    
    /** Plugins directory. */
    public static final String DIR_PLUGINS = "plugins"; //$NON-NLS-1$
    
    /** Notes library (Windows). */
    public static final String DLL_NOTES = "nlsxbe.dll"; //$NON-NLS-1$

    /** Value form. */
    public static final String VALUE_TRUE = "true"; //$NON-NLS-1$

    /** Value form. */
    public static final String VALUE_FALSE = "false"; //$NON-NLS-1$

    /** Value start (for IBM JDK). */
    public static final String VENDOR_IBM_START = "IBM"; //$NON-NLS-1$

    /** Value start (for Apple JDK). */
    public static final String VENDOR_APPLE_START = "\"Apple Computer, Inc.\""; //$NON-NLS-1$

	/** Boolean system variable which indicates if application's console output is redirected to a file. */
	public static final String PROP_IS_REDIRECTING_OUTPUT = "com.ibm.collaboration.realtime.redirectingOutput"; //$NON-NLS-1$
    
    /** List of VM arguments to update or add. */
    private static ArrayList<NameValuePair> s_vmArgs = new ArrayList<NameValuePair>();

    /** List of command arguments to update or add. */
    private static ArrayList<NameValuePair> s_cmdArgs = new ArrayList<NameValuePair>();
    
    /** Logger. */
    private Logger m_logger = null;

    /** Loggger handler. */
    private FileHandler m_loggerHandler = null;
    
    /** Restart flag. */
    private boolean m_needRestart = false;
    
    /** active os based on operating system name. */
	private boolean m_isWindows = false;
	private boolean m_isLinux = false;
	private boolean m_isMac = false;
	
	private boolean m_NeedRelaunch = false; 
    
    // Holds the RTCApplication instance 
    private static RTCApplication rtcApp; 
    
    // Acquire the application instance lock
    private final ApplicationFileLock m_fileLock = new ApplicationFileLock();
    
	/** Used for log file redirection */
    private StdOutErrRedirector stdouterrRedirector = null;
	
    /**
     * Constructor.
     */
	public RTCApplication() {
		
		// Keep a reference to the RTCApplication instance
		rtcApp =  this;

	}
	
	/**
	 * Get RTCApplication instance
	 * 
	 * @return RTCApplication instance
	 */
	public static RTCApplication getInstance()	{
		
		return rtcApp;
	}


    public Object start(IApplicationContext context) throws Exception {
        return run(context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
    }

    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
     */
    @SuppressWarnings("nls")
	public Object run(Object args) throws Exception {

    	// Assume no re-start required
    	m_needRestart = false;
    	
        // Check for valid Java version, and retrieve OS that we are on
		boolean validVersion = false;
		
    	String javaVendor = System.getProperty("java.vm.vendor", "unknown");
    	// The platform has to be decided before the vendor check, because Mac expects a different
    	// vendor prefix.
    	int[] version = parseJavaVmVersion();
    	determinePlatform();
    	if (validJavaVendor(javaVendor)) {
    		// The minimum accepted version is 1.4.2, and any major version above 1 passes. Setting
    		// skip.vm.check to "true" bypasses a failed check.
    		if (version[0] > 1) {
    			validVersion = true;
    		}
    		else if (version[0] == 1) {
    			if (version[1] > 4) {
    				validVersion = true;
    			}
    			else if (version[1] == 4 && version[2] >= 2) {
    				validVersion = true;
    			}
    		}
    	}
    	if (!validVersion) {
    		if (!"true".equals(System.getProperty("skip.vm.check"))) {
    			String logText = MessageFormat.format(
    					Messages.bad_java,
    					System.getProperty("java.vm.vendor", "(null)"),
    					System.getProperty("java.vm.version", "(null)"));
    	    	// m_logger is still null at this point on a first run, so this warning is never
    	    	// written.
    	    	if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
    	    		m_logger.log(Level.WARNING, logText);
    	    	}
    			return new java.lang.Integer(-1);
    		}
    	}

    	// If we are on Linux, see if the user has accepted the license
    	if (m_isLinux && System.getProperty(SYSTEM_PROPERTY_VM) != null) {
    		// The license files are expected under "<install>/lap". The check runs only when
    		// launched with "eclipse.vm" on Linux.
    		String installLocation = System.getProperty(SYSTEM_PROPERTY_INSTALL_LOCATION, ".");
    		if (installLocation.startsWith("file:")) {
    			installLocation = installLocation.substring(5);
    		}
    		if (!installLocation.endsWith("/")) {
    			installLocation += "/";
    		}
    		installLocation += "lap";
    		String instanceLocation = System.getProperty(SYSTEM_PROPERTY_INSTANCE_LOCATION, ".");
    		if (instanceLocation.startsWith("file:")) {
    			instanceLocation = instanceLocation.substring(5);
    		}
    		if (instanceLocation.endsWith("/")) {
    			instanceLocation = instanceLocation.substring(0, instanceLocation.length() - 1);
    		}
    		LapInvoker lapInvoker = new LapInvoker(installLocation, instanceLocation);
    		// 9 is the exit code that counts as accepted. 1000 stays in place when invoke throws,
    		// so a failure exits the application.
    		int exitCode = 1000;
    		if (lapInvoker.alreadyAccepted()) {
    			exitCode = 9;
    		}
    		else {
    			try {
    				exitCode = lapInvoker.invoke();
    			}
    			catch (Throwable t) {
    				if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
    					m_logger.log(Level.WARNING, t.getMessage(), t);
    				}
    			}
    		}    		
    		if (exitCode != 9) {
    			if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
    				m_logger.log(
    						Level.WARNING,
    						"Failed to validate license acceptance; exiting"); //$NON-NLS-1$
    			}
    			return IApplication.EXIT_OK;
    		}
    	}
    	
	    // Do the re-launch preparation stuff if we haven't already been relaunched:
    	if (!System.getProperty(SYSTEM_PROPERTY_RELAUNCHED, VALUE_FALSE).equals(VALUE_TRUE)) {

    		// Determine location for log file (needed for re-launch)
    		String logDirectory = null;
    		String logDirectoryParameter = System.getProperty(SYSTEM_PROPERTY_LAUNCH_LOG_DIR);
			// The log directory falls back in order: the explicit property, the instance location,
			// user.home, java.io.tmpdir, and finally ".". Each candidate must exist and be
			// writable, except the instance directory, which is created.
			if (logDirectoryParameter != null) {
				File dir = new File(logDirectoryParameter);
				if (dir.exists() && dir.canWrite()) {
					logDirectory = logDirectoryParameter;
				}
				else {
					String logText = MessageFormat.format(
							Messages.log_directory_not_valid,
							logDirectoryParameter);
			    	if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
			    		m_logger.log(Level.WARNING, logText);
			    	}
				}
			}
			if (logDirectory == null) {
				URL instanceUrl = Platform.getInstanceLocation().getURL();
				if (instanceUrl.getProtocol().equals("file")) {
					logDirectory = instanceUrl.getPath();
					if (logDirectory.endsWith(File.separator)) {
						logDirectory = logDirectory.substring(0, logDirectory.length() - 1);
					}
					if (m_isWindows && logDirectory.length() > 3) {
						if (logDirectory.charAt(2) == ':') {
							char c = logDirectory.charAt(0);
							if (c == '/' || c == '\\') {
								logDirectory = logDirectory.substring(1);
							}
						}
					}
					File instanceDirectory = new File(logDirectory);
					if (! instanceDirectory.exists()) {
						instanceDirectory.mkdirs();
					}
				}
			}
			if (logDirectory == null) {
				logDirectory = System.getProperty(SYSTEM_PROPERTY_USER_HOME);
				if (logDirectory != null) {
					File dir = new File(logDirectory);
					if (!dir.exists() || !dir.canWrite()) {
						logDirectory = null;
					}
				}
			}
			if (logDirectory == null) {
				logDirectory = System.getProperty(SYSTEM_PROPERTY_TEMP_DIR);
				if (logDirectory != null) {
					File dir = new File(logDirectory);
					if (!dir.exists() || !dir.canWrite()) {
						logDirectory = null;
					}
				}
			}
			if (logDirectory == null) {
				logDirectory = ".";
				File dir = new File(logDirectory);
				if (!dir.exists() || !dir.canWrite()) {
					logDirectory = null;
				}
			}
			
			if (logDirectory != null) {
				m_logger = Logger.getLogger(this.getClass().getPackage().getName());
				m_loggerHandler = new FileHandler(
						logDirectory + File.separator + "sametimeLaunch.log", 5000, 3);
				m_loggerHandler.setFormatter(new SimpleFormatter());
				m_logger.addHandler(m_loggerHandler);
		    	if (System.getProperty(SYSTEM_PROPERTY_LAUNCH_DEBUG, VALUE_FALSE).equalsIgnoreCase(VALUE_TRUE)) {
		    		m_logger.setLevel(Level.FINE);
		    	}
		    	else {
		    		m_logger.setLevel(Level.INFO);
		    	}
			}
			else {
				if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
					m_logger.log(Level.WARNING, Messages.no_log_directory);
				}
			}
			
			// Only one application instance allowed
			if (!m_fileLock.hasLock()) {
				if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
					m_logger.log(
							Level.WARNING,
							LogMessages.RTCApplication_55);
				}
				return IApplication.EXIT_OK;
			}
    		
			// Check if any required migration is necessary
			boolean canMigrate = true;
			if (canMigrate) {
				MigrationManager migration = new MigrationManager();
				if (migration.shouldInvokeMigrators()) {
					migration.invokeMigrators();
					if (System.getProperty(SYSTEM_PROPERTY_VM) != null) {
						m_needRestart = true;				
					}
				}
			}

    		// Only do argument processing if we have the VM path.
    		String vmExePath = System.getProperty(SYSTEM_PROPERTY_VM);
    		if (vmExePath == null) {
    	    	if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
    	    		m_logger.log(Level.WARNING, Messages.no_vm_executable);
    	    	}
    		}
    		else {
    			checkLibraryPath();
    			checkBootClasspath();
    			if (m_needRestart) {
    				// This marker is added only when a restart is already planned, so the
    				// relaunched process skips this preparation block.
    				s_vmArgs.add(new NameValuePair("-DICT.relaunched=", VALUE_TRUE));
    			}
    		}
    		
    	}

        // If re-launch required, prepare the restart:
    	if (m_needRestart) {
    		
    		// Log the re-launch
	    	if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
	    		m_logger.log(Level.INFO, Messages.will_restart);
	    	}
    		
    		// Build the command line.
    		String cmdData = rebuildCommandLine();
    		// Exit code 24, together with the command data in "eclipse.exitdata", is used with
    		// EXIT_RELAUNCH so the process is started again with the rebuilt command line.
    		System.setProperty(SYSTEM_PROPERTY_EXIT_CODE, Integer.toString(24));
    		System.setProperty(SYSTEM_PROPERTY_EXIT_DATA, cmdData);
    		
    		// Log the new command line
	    	if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
	    		m_logger.log(Level.INFO, Messages.restarting_with_command,
	    				new Object[] {s_nl, s_nl, commandDisplayForm(cmdData), s_nl});
	    		// The handler is closed before returning so the relaunched process can reuse the
	    		// same log files.
	    		m_loggerHandler.flush();
	    		m_loggerHandler.close();
	    	}

    		// Restart needed
    		return IApplication.EXIT_RELAUNCH;
    		
    	}
	
    	// Load all properties
    	RTCPropertyManager rtcPropertyMgr = new RTCPropertyManager();
    	rtcPropertyMgr.loadProperties();

    	// Initialize logging
		initializeLogging();
		
    	// Log the build information
		RTCMainPlugin.getDefault().logBuildInfo();
		
		// Remap JVM timezones
		remapJvmTimezones();
		
		// Check if request to capture message statistics
		boolean captureMessageStatistics = false;
		if (System.getProperty(SYSTEM_PROPERTY_CAPTURE_MESSAGE_STATS, VALUE_FALSE).equalsIgnoreCase(VALUE_TRUE)) {
			captureMessageStatistics = true;
			MessageEvent.setCaptureStatistics(true);
		}
		
		// Set the web container port to the application's assigned port.
		String port = String.valueOf(DEFAULT_SERVER_PORT);
		System.setProperty("com.ibm.osg.webcontainer.port", port); //$NON-NLS-1$
		System.setProperty("com.ibm.pvc.webcontainer.port", port); //$NON-NLS-1$

    	// If Sleak resource leak detection is enabled, start it now.
    	boolean runStruts = false;
    	Display display;
		if (System.getProperty(SYSTEM_PROPERTY_SLEAK, VALUE_FALSE).equalsIgnoreCase(VALUE_TRUE)) {
			final DeviceData data = new DeviceData ();
			data.tracking = true;
			display = new Display(data);
            Sleak sleak = new Sleak();
            sleak.open();
            runStruts = true;
		} else {
			display = PlatformUI.createDisplay();
		}

		// The launch log handler is closed before the workbench runs. Later logging through
		// m_logger reaches only its other handlers.
		if (m_loggerHandler != null) {
			m_loggerHandler.flush();
			m_loggerHandler.close();
		}

		// Initialize the window default orientation
		Window.setDefaultOrientation(getDefaultOrientation());

		// Initialize bootstrap bundle and services
		BundleControl bootstrapBundle = null;
    	try {
    			
    			// Listen for Linux uninstall events
			    if (m_isLinux && System.getProperty(SYSTEM_PROPERTY_LINUX_WATCH_UNINSTALL, VALUE_TRUE).equals(VALUE_TRUE)) {
			    	LinuxUninstallListener.getInstance();
			    }

    	        ServiceHub.init(); 
    	        
        		// Start the bootstrap bundle
    			bootstrapBundle = new BundleControl("com.ibm.collaboration.realtime.application.RTCApplication");
    	        bootstrapBundle.start();
    	                
    	    	// Declare and initialize the workbench advisor
    	    	WorkbenchAdvisor workbenchAdvisor = loadWorkbenchAdvisor();

    	    	// Run the workbench and map its return code to an exit code
    	    	int returnCode = WorkbenchAdapter.getInstance().run(display, workbenchAdvisor);
    	    	// A restart is turned into a full relaunch through the "-launcher" command only
    	    	// when setNeedRelaunch(true) was called. Without a launcher argument it falls back
    	    	// to EXIT_RESTART.
    	    	if (returnCode == PlatformUI.RETURN_RESTART) {
    	    		
    	    		// Restart needed
    	    		if (m_NeedRelaunch) {

    	    			String commandLine = getSametimeLaunchCommand();
    	    			if (commandLine != null) {
    	    				if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
    	    					m_logger.log(
    	    							Level.INFO,
    	    							LogMessages.RTCApplication_60 + commandLine);
    	    				}
    	    				String exitCode = Integer.toString(24);
    	    				System.setProperty(SYSTEM_PROPERTY_EXIT_CODE, exitCode);
    	    				System.setProperty(SYSTEM_PROPERTY_EXIT_DATA, commandLine);
    	    				return IApplication.EXIT_RELAUNCH;
    	    			}
    	    			else {
    	    				return IApplication.EXIT_RESTART;
    	    			}
    	    		}
    	    		else {
    	    			return IApplication.EXIT_RESTART;
    	    		}
    	    		
    	    	}
    	    	else {
    	    		return IApplication.EXIT_OK;
    	    	}

    	} finally {
    		// Cleanup runs on every exit path from the workbench. The instance lock is released
    		// last.
    		if (bootstrapBundle != null) bootstrapBundle.stop();
    		if (captureMessageStatistics) {
    			// gc is called twice before the statistics dump, presumably so that collectable
    			// objects are gone before it runs.
    			System.gc();
    			System.gc();
    			MessageEvent.dumpStatistics();
    		}
    	    if (runStruts) {
    	        dumpObjects(display.getDeviceData());
    	        display.dispose();
    	    }
    	    if (stdouterrRedirector != null) {
    	    	stdouterrRedirector.terminate();
    	    }
    	    if (m_isLinux) {
    	    	LinuxUninstallListener.terminate();
    	    }
    	    m_fileLock.close();
    	}

    }
    
	/**
	 * Get orientation reqested on command line.
	 * 
	 * @param commandLineArgs the command line arguments
	 * @return the requested SWT orientation, or 0 if none
	 */
	private int getCommandLineOrientation(String[] commandLineArgs) {
		// The loop stops one before the end because "-dir" needs a following value. A trailing
		// "-dir" is ignored.
		for (int i = 0; i < (commandLineArgs.length - 1); i++) {
			String arg = commandLineArgs[i];
			if (arg.equalsIgnoreCase(ORIENTATION_COMMAND_LINE)) {
				String direction = commandLineArgs[i + 1];
				// A recognised value is also stored in "eclipse.orientation". Any other value
				// keeps the loop scanning.
				if (direction.equals(RIGHT_TO_LEFT)) {
					System.setProperty(ORIENTATION_PROPERTY, RIGHT_TO_LEFT);
					return SWT.RIGHT_TO_LEFT;
				}
				if (direction.equals(LEFT_TO_RIGHT)) {
					System.setProperty(ORIENTATION_PROPERTY, LEFT_TO_RIGHT);
					return SWT.LEFT_TO_RIGHT;
				}
			}
		}
		return 0;
	}

	/**
	 * Get orienation specified via property.
	 * 
	 * @return the SWT orientation from the property, or 0 if none
	 */
	private int getSystemPropertyOrientation() {
		String property = System.getProperty(ORIENTATION_PROPERTY);
		if (RIGHT_TO_LEFT.equals(property))
			return SWT.RIGHT_TO_LEFT;
		if (LEFT_TO_RIGHT.equals(property))
			return SWT.LEFT_TO_RIGHT;
		return 0;
	}

	private int getDefaultOrientation() {
		
		// Precedence is the command line first, then the system property, then the default
		// locale's language. 0 means no orientation was requested.
		int result = getCommandLineOrientation(Platform.getCommandLineArgs());
		if (result != 0)
			return result;
		result = getSystemPropertyOrientation();
		if (result != 0)
			return result;
		return checkCommandLineLocale();
	}

	/**
	 * Check if specified command line locale implies right to left orientation.
	 * 
	 * @return int Direction.
	 */
	private int checkCommandLineLocale() {
		String language = Locale.getDefault().getLanguage();
		// "iw" and "he" are both checked because Java can report Hebrew under either code.
		if ("iw".equals(language) || "he".equals(language) || "ar".equals(language) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| "fa".equals(language) || "ur".equals(language)) //$NON-NLS-1$ //$NON-NLS-2$
			return SWT.RIGHT_TO_LEFT;
		return 0;
	}    
    
	private WorkbenchAdvisor loadWorkbenchAdvisor() {
		WorkbenchAdvisor result = null;
		String workbenchAdvisor = "unknown";
		String workbenchAdvisorPlugin = "unknown";
		
		try {
			
			workbenchAdvisor = RTCPropertyManager.getProperty("workbenchAdvisor");
			workbenchAdvisorPlugin = RTCPropertyManager.getProperty("workbenchAdvisorPlugin");
			String error = null;
			if (workbenchAdvisor == null) 
					error = "workbenchAdvisor";
			else if (workbenchAdvisorPlugin == null)
				error = "workbenchAdvisorPlugin";
			
			if (error != null)
				throw new IllegalStateException(
					"Property " + error + " must be specified in sametime.properties.");	
													
			if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
				m_logger.log(Level.INFO, NLS.bind(LogMessages.RTCApplication_65,workbenchAdvisor));
				m_logger.log(Level.INFO, NLS.bind(LogMessages.RTCApplication_67,workbenchAdvisorPlugin));				
			}
			
			// A missing bundle or class, or a failing constructor, ends up in the catch block, and
			// the method then returns null.
			Bundle bundle = Platform.getBundle(workbenchAdvisorPlugin);
			Class<?> advisorClass = bundle.loadClass(workbenchAdvisor);
			result = (WorkbenchAdvisor)advisorClass.newInstance();
			
			if (m_logger != null && m_logger.isLoggable(Level.INFO)) 
				m_logger.log(Level.INFO, NLS.bind(LogMessages.RTCApplication_69, result));

	    }
		catch (Throwable t)
		{
			// When SEVERE is loggable, WARNING is too, so the else branch runs only when neither
			// level is enabled, and then it logs nothing.
			if (m_logger != null && m_logger.isLoggable(Level.SEVERE)) {
				m_logger.log(Level.SEVERE,
				  LogMessages.RTCApplication_56 +
				  workbenchAdvisor, t);
			} else if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
				m_logger.log(Level.WARNING,"Failed to load workbench advisor");
				m_logger.log(Level.WARNING, t.getMessage(), t);
			}
						
		}
		return result;
	}
            
	/**
	 * Perform JDK Logger set-up. 
	 */
	private void initializeLogging() {
		
		boolean redirect = false;
		// If configured in the properties file, create a stdout/stderr redirector
		if (RTCPropertyManager.getPropertyAsBoolean("redirectSystemOutput", true))
		{
			try {
				String logger = RTCPropertyManager.getProperty("logger.filename",
							       "sametime.log");
				File workspaceDir = RTCAppUtils.getWorkspaceDir();
				String dirPath = workspaceDir.getAbsolutePath();
				// Console output is redirected to the workspace log file unless
				// redirectSystemOutput is false. A failure here leaves output on the console, and
				// redirect stays false.
				stdouterrRedirector = new StdOutErrRedirector(dirPath,logger);
				stdouterrRedirector.start();
				redirect = true;
			}
			catch (Exception e)
			{
				if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
					m_logger.log(Level.INFO,
							LogMessages.RTCApplication_73,e);
				}
			}
		}
			
		try {
			// These properties must be set before readConfiguration so that the JDK LogManager
			// builds its configuration through RTCLogManager.
			System.setProperty("java.util.logging.config.class", 
					RTCLogManager.class.getName());
			System.setProperty("java.util.logging.manager.altclassloader",
					"true");
			System.setProperty(PROP_IS_REDIRECTING_OUTPUT,
					String.valueOf(redirect));
			
	        java.util.logging.LogManager javaLogManager = LogManager.getLogManager();
			javaLogManager.readConfiguration();
			RTCLogManager rtcLogManager = RTCLogManager.getInstance();
			if (rtcLogManager == null)
			{
				if (m_logger != null && m_logger.isLoggable(Level.SEVERE))
					m_logger.severe(
							LogMessages.RTCApplication_77);
			
			}
		} catch (Exception e) {
			if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
				m_logger.log(Level.INFO,
				  LogMessages.RTCApplication_78,e);
				}
		}
	}
   	
	/**
	 * Check and save which platform (Windows, Linux or Mac OS X) we are on.
	 */
	private void determinePlatform() {
    	String osName = System.getProperty(SYSTEM_PROPERTY_OS_NAME).toLowerCase();
    	if (osName.startsWith("win")) {
    		m_isWindows = true;
    	}
    	else if (osName.startsWith("linux")) {
    		m_isLinux = true;
    	}
    	else if (osName.startsWith("mac")) {
    		m_isMac = true;
    	}
	}

	/**
	 * Check whether the native files are within the Java library path.  
	 * If not, request initilization and re-launch.
	 */
	private void checkLibraryPath() {
		
		boolean needRestart = false;
		
		String libraryPath = null;
		if (m_isWindows) {
			
			String installPath = System.getProperty(SYSTEM_PROPERTY_INSTALL_LOCATION);
			// This assumes "osgi.install.area" is set. It is read here only when "eclipse.vm" is
			// present and the platform is Windows.
			if (installPath.startsWith("file:")) {
				installPath = installPath.substring(5);
			}
			if (installPath.length() >= 3) {
				if (installPath.charAt(2) == ':') {
					char c = installPath.charAt(0);
					if (c == '/' || c == '\\') {
						installPath = installPath.substring(1);
					}
				}
			}
			if (installPath.endsWith(File.separator) || installPath.endsWith("/")) {
				installPath = installPath.substring(0, installPath.length() - 1);
			}
			if (installPath != null) {
				libraryPath = System.getProperty(SYSTEM_PROPERTY_JAVA_LIBRARY_PATH);
				if (libraryPath != null) {
					libraryPath = libraryPath.toLowerCase();
					String baseLocation = installPath.toLowerCase();
					String path = libraryPath.replace('\\', '/');
					// The library path is compared in lowercase with '/' separators. A match on
					// "<install>/native" or "./native" counts as already configured.
					int k = path.indexOf(baseLocation + "/native");
					if (k < 0) {
						k = path.indexOf("./native");
					}
					if (k < 0) {
						needRestart = true;
						// The native directory is placed first, so its libraries take precedence
						// over the existing path entries.
						libraryPath = installPath + "/native" + File.pathSeparator + libraryPath;
					}
					else {
				    	if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
				    		m_logger.log(Level.INFO, Messages.starting_parameters_ok);
				    	}
					}
				}
				else {
					needRestart = true;
					libraryPath = installPath + "/native";
				}
				
				// Check if Notes installation is to be searched
				if (System.getProperty(SYSTEM_PROPERTY_SEARCH_NOTES, VALUE_FALSE).equalsIgnoreCase(VALUE_TRUE)) {
					String path = findNotesPath();
					if (path != null) {
						libraryPath = path + File.pathSeparator + libraryPath;
						if (m_logger != null && m_logger.isLoggable(Level.INFO)) {
							m_logger.log(Level.INFO, LogMessages.RTCApplication_59 + path);
						}
					}
					else {
				    	if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
				    		m_logger.log(Level.WARNING, Messages.no_notes_directory);
				    	}
					}
				}

				if (needRestart) {
					libraryPath = libraryPath.replace('\\',  '/');
				}
			}
		}
		
		if (needRestart) {
			
			// Remove any quotation marks
			int k = libraryPath.indexOf('"');
			if (k >= 0) {
				StringBuffer newLibraryPath = new StringBuffer(libraryPath);
				while (k >= 0) {
					newLibraryPath.deleteCharAt(k);
					k = newLibraryPath.indexOf("\"", k);
				}
				libraryPath = newLibraryPath.toString();
			}
			
			m_needRestart = true;
			s_vmArgs.add(new NameValuePair("-Djava.library.path=", libraryPath));
    		
		}
    	
	}
	
	/**
	 * Boot class path check; currently does nothing.
	 */
	private void checkBootClasspath() {
		
	}

	/**
	 * Take the original command line (retrieved from "eclipse.vmargs" and "eclipse.commands") 
	 * and add the VM and command arguments which we need.
	 */
	private String rebuildCommandLine() {

		// This stays null when "eclipse.vm" is unset, and then the relaunch exit data is null.
		String allArgs = null;
		
		String vmPath = System.getProperty(SYSTEM_PROPERTY_VM);
		if (vmPath != null) {
			StringBuffer buffer = new StringBuffer(500);
			buffer.append(vmPath);
			// The relaunch data is newline-separated: the VM path first, then the VM arguments,
			// then the command arguments.
			buffer.append('\n');
	    	
			String vmArgs = System.getProperty(SYSTEM_PROPERTY_VM_ARGS);
	    	if (vmArgs != null) {
	    		// The leading newline lets the first VM argument match like the others; it is
	    		// dropped again after the update because the VM path line already ends with one.
	    		String newVmArgs = updateArgs("\n" + vmArgs, s_vmArgs);
	    		newVmArgs = newVmArgs.startsWith("\n") ? newVmArgs.substring(1) : newVmArgs.replaceFirst("\n\n", "\n");
	    		buffer.append(newVmArgs);
	    	}
	    	
	    	String commands = System.getProperty(SYSTEM_PROPERTY_COMMANDS);
	    	if (commands != null) {
	    		// Both the search and the replacement look for "\n" + name. The leading newline
	    		// lets the first command argument match the same way as the others.
	    		String newCommands = updateArgs("\n" + commands, s_cmdArgs);  // each arg begins with a new line which we must add
	    		buffer.append(newCommands);
	    	}
	    	allArgs = buffer.toString();
	    	
		}
    	
    	return allArgs;
		
	}
	
	/**
	 * Walk through the list of arguments to add or update, and update the string
	 * in argString which originally contained the JVM or command args.
	 * @param argString original JVM or command args
	 * @param argArray arrayList with arguments to add or update
	 * @return updated arguments with inserted and updated entries
	 */
	@SuppressWarnings("nls")
	private String updateArgs(String argString, ArrayList<NameValuePair> argArray) {
		
		for (NameValuePair entry : argArray) {
			
			String name = entry.name;
			String replacement = entry.value;

			int k;
			// "-D" and "-X" options carry their value on the same line as the name. Any other name
			// is a separate token and its value is on the following line, so the search has to
			// match the whole line to avoid hitting a longer name with the same prefix.
			if (name.startsWith("-D") || name.startsWith("-X")) {
				k = argString.indexOf("\n" + name);
			}
			else {
				k = argString.indexOf("\n" + name + "\n");
			}

			if (k == -1) {
				
				// Entry was not already specified in the command line, add it now:
				if (name.startsWith("-D") || name.startsWith("-X")) {
					// New entries go in front of the existing arguments. Each one ends with a
					// newline so the original text still starts on a fresh line.
					argString = name + replacement + "\n" + argString;
				}
				else {
					argString = name + "\n" + replacement + "\n" + argString;
				}
				
			}
			else {

				// Entry was already specified in the command line, replace it with the new value:
				if (name.startsWith("-D") || name.startsWith("-X")) {
					// The slice keeps the leading newline and the name, then swaps only the text
					// up to the next newline. For "\n-Dx=old\n..." with name "-Dx=" the cut starts
					// at k + 5, so "old" becomes the new value. indexOf returns -1 when the entry
					// is the last one with no trailing newline, and substring then throws.
					int q = k + name.length() + 1;
					String before = argString.substring(0, q);
					String after = argString.substring(argString.indexOf('\n', q));
					argString = before + replacement + after;
				}
				else {
					// The offset adds two to skip the newline before the name and the one after
					// it, so the cut starts at the value line, which is replaced up to its closing
					// newline.
					int q = k + name.length() + 2;
					String before = argString.substring(0, q);
					String after = argString.substring(argString.indexOf('\n', q));
					argString = before + replacement + after;
				}
				
			}
			
		}
		
		return argString;
		
	}
	
	/**
	 * Search for a Notes directory.
	 * @return the Lotus Notes directory if found, or null if one is not found
	 */
	private String findNotesPath() {
		
		String notesPath = null;
		if (m_isWindows) {
			
			File[] drives = File.listRoots();
			// The search stops at the first drive with a match. On each drive it checks
			// "\Lotus\Notes" before "\Program Files\Lotus\Notes", and a directory only counts if
			// it contains the Notes DLL.
			for (int i = 0; notesPath == null && i < drives.length; i++) {
				File drive = drives[i];
				if (drive.canRead()) {
					File dir = new File(
							drive.toString() +
							"Lotus" +
							"\\" +
							"Notes");
					if (dir != null) {
						if (dir.exists() && dir.isDirectory()) {
							File file = new File(dir.getPath() +  File.separator + DLL_NOTES);
							if (file != null) {
								if (file.exists()) {
									notesPath = dir.getPath();
								}
							}
						}
						if (notesPath == null) {
							dir = new File(
									drive.toString() +
									"Program Files" +
									"\\" +
									"Lotus" +
									"\\" +
									"Notes");
							if (dir != null) {
								if (dir.exists() && dir.isDirectory()) {
									File file = new File(dir.getPath() +  File.separator + DLL_NOTES);
									if (file != null) {
										if (file.exists()) {
											notesPath = dir.getPath();
										}
									}
								}
							}
						}
					}
				}
			}
			
		}
		return notesPath;
	}
    
    /**
    * This searches the workbench objects for leaks and dumps them.
    *
    * @param data The DeviceData
    */
    private void dumpObjects(DeviceData data) {
    	Object[] objects = data.objects;
    	if (objects == null) return;
    	Error[] errors = data.errors;
    	if (objects.length <= 0) return;
       	
    	if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
    		m_logger.log(Level.WARNING, "--- Begin dump of remaining SWT objects ---"); //$NON-NLS-1$
    	}
    	for (int i = 0; i < objects.length; i++) {
    		if (objects[i] instanceof Image) {
        		if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
        			m_logger.log(Level.WARNING, objects[i].toString());
        		}
        		// errors is indexed in parallel with objects, so both arrays must have the same
        		// length.
        		errors[i].printStackTrace(System.out);
    		}
    	}
    	if (m_logger != null && m_logger.isLoggable(Level.WARNING)) {
    		m_logger.log(Level.WARNING, "--- End dump of remaining SWT objects ---"); //$NON-NLS-1$
    	}
    }
	
	/**
	 * Convert command string into proper display form by replacing
	 * each newline character ('\n') with the system line separator.
	 * @param command command string with "\n"
	 * @return command string with OS newlines
	 */
	private String commandDisplayForm(String command) {
		String newCommand = command;
		if (!s_nl.equals("\n")) {
			int increment = s_nl.length();
			int k = newCommand.indexOf("\n", 0);
			while (k >= 0) {
				newCommand = newCommand.substring(0, k) + s_nl + newCommand.substring(k + 1);
				// The next search resumes after the separator just inserted, so a "\r\n" separator
				// is not matched again.
				k = newCommand.indexOf("\n", k + increment);
			}
		}
		return newCommand;
	}
	
	/**
	 * Parse the Java VM version into its major ([0]), minor ([1])
	 * and sub version ([2]).  If there is an error in parsing and
	 * the minor version is 0, the major version is reset to 0.
	 * @return array with the major, minor and sub version information
	 */
	@SuppressWarnings("nls")
	private int[] parseJavaVmVersion() {
		
		int[] version = new int[3];
		boolean error = false;
		
    	String javaVmVersionString = System.getProperty("java.vm.version", "0.0.0");
    	StringTokenizer tokens = new StringTokenizer(javaVmVersionString, ".");
    	int i = 0;
    	while (!error && tokens.hasMoreTokens() && i < 3) {
    		try {
    		    // Each component is read up to its first '-' or '+', so "1.4.2-b28" parses as 1, 4
    		    // and 2. Missing components stay 0.
    		    version[i] = Integer.parseInt((tokens.nextToken().split("[-+]"))[0]);
    	    }
    		catch (NumberFormatException e) {
    			error = true;
    			version[i] = 0;
    		}
    		i++;
    	}
    	
    	// A parse error with minor 0 also clears the major number, which makes the version check
    	// fail.
    	if (error && version[1] == 0) {
    		version[0] = 0;
    	}
    	
    	return version;
		
	}
	
	/**
	 * Check whether the Java vendor string matches the expected
	 * vendor for the platform on which we are running
	 * @param vendorString
	 * @return whether vendorString matches what we expect
	 */
	@SuppressWarnings("nls")
	private boolean validJavaVendor(String vendorString) {
		if (m_isMac) {
			// The Apple prefix includes literal quote characters, so the vendor string has to
			// begin with a quote to match.
			return vendorString.startsWith(VENDOR_APPLE_START);
		}
		else {
			return vendorString.startsWith(VENDOR_IBM_START);
		}
	}
	
	public void setNeedRelaunch(boolean value) {
		m_NeedRelaunch = value;
	}
	
	/**
	 * Find the argument following "-launcher" in the original command arguments.
	 * @return the launcher command, or null if none is given
	 */
	private String getSametimeLaunchCommand() {
		
		String launchCommand = null;
    	String originalCommand = System.getProperty(SYSTEM_PROPERTY_COMMANDS);
    	if (originalCommand != null) {
	    	boolean nextIsLauncherArg = false;
	    	// Command arguments are separated by newlines. The first non-empty token after
	    	// "-launcher" is returned, and a trailing "-launcher" gives null.
	    	StringTokenizer tokens = new StringTokenizer(originalCommand, "\n\r");
			while (launchCommand == null && tokens.hasMoreTokens()) {
				String token = tokens.nextToken().trim();
				if (token.length() > 0) {
					if (nextIsLauncherArg) {
						launchCommand = token;
					}
					else if (token.equals(OPTION_LAUNCHER)) {
						nextIsLauncherArg = true;
					}
				}
			}
    	}
    	
    	return launchCommand;

	}
	

    /*
     * Remap JVM timezones to better matching timezones
     */
    private void remapJvmTimezones() {
		RTCAppUtils.remapJvmTimezones();
    }

}
