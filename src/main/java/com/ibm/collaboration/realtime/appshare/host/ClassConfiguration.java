/*
 * Abstract base for a hosting configuration: it bundles the capture, compression, change
 * detection, region selection and connection components for one platform, and holds static logic
 * that picks which configuration to use. getBestClassConfiguration walks the registered
 * configurations in order and asks each for its cached availability for the current os.name. It
 * calls init on the first fully supported one, or keeps a partially supported one, and records the
 * outcome in static level and reason fields that getHostAvailability reports. Subclasses fill the
 * component fields through init, setClassesFromProperties or the setters, and one per-instance
 * lock covers loading the native library and installing the native executable.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.connection.Connection;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.collaboration.realtime.appshare.spi.Capturer;
import com.ibm.collaboration.realtime.appshare.spi.ChangeDetector;
import com.ibm.collaboration.realtime.appshare.spi.Compressor;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.Logger;

abstract public class ClassConfiguration {
	protected final static Logger logger = Logger.getLogger(ClassConfiguration.class.getName());
	
	private static final String PROPERTY_REGION_SELECTOR = "regionSelector"; //$NON-NLS-1$
	private static final String PROPERTY_GRABBER = "grabber"; //$NON-NLS-1$
	private static final String PROPERTY_CAPTURER = "capturer"; //$NON-NLS-1$
	private static final String PROPERTY_COMPRESSOR = "compressor"; //$NON-NLS-1$
	private static final String PROPERTY_CHANGE_DETECTOR = "changeDetector"; //$NON-NLS-1$
	private static final String PROPERTY_MOUSE_CAPTURER = "mouseCapturer"; //$NON-NLS-1$
	public static final String PROPERTY_STRING_TABLE = "localizedStringTable"; //$NON-NLS-1$

	
	protected SelectionServices selectionService = null;
	protected RegionSelector regionSelector = null;
	protected RegionFactory regionFactory = null;
	protected Grabber grabber = null;
	protected Capturer capturer = null;
	protected Compressor compressor = null;
	protected ChangeDetector changeDetector = null;
	protected MouseCapturer mouseCapturer = null;
	
	protected ASToolbar toolbar = null;
	protected Connection connection = null;
	protected AppTracker appTracker = null;

	protected NativeLibLoader libLoader = null;
	protected EffectiveNetworkBandwidth bandwidthTracker = null;
	
	/**
	 * Shared by all instances. -1 means selection has not run yet, and getHostAvailability uses
	 * that to trigger getBestClassConfiguration. After a run it is 0 when no config was taken, 1
	 * for a partially supported config, or 2 for a fully supported one.
	 */
	protected static int levelOfHostingSupported = -1;
	/**
	 * Reason code paired with the level. It is 0 after a fully supported init succeeds. It is 2
	 * when a partial config is chosen with an empty OS name, and 3 when one is chosen before any
	 * fully supported or preferred-OS entry was seen. Otherwise it holds the availability reason
	 * of the last config whose init failed or that matched by preferred OS.
	 */
	protected static int levelOfHostingReason = -1;

	/**
	 * Candidates in priority order. getBestClassConfiguration stops at the first fully supported
	 * entry whose init succeeds, so earlier entries win. setAvailableConfigurations replaces the
	 * whole array.
	 */
	protected static ClassConfiguration[] classConfigurationArray = { new com.ibm.sametime.appshare.host.windows.WindowsClassConfiguration(), new DefaultClassConfiguration() };
	/**
	 * Result of the last getBestClassConfiguration(Properties) run, returned by the no-argument
	 * overload. It stays null until a run, and also when no candidate initialised.
	 */
	protected static ClassConfiguration bestFitConfiguration = null;
	
	/**
	 * Null until determineAvailability runs. The boxed type lets null mean not yet determined, so
	 * availability is computed once per instance and then cached.
	 */
	protected Integer availability = null;
	protected int availabilityReason;
	/**
	 * Guards libraryLoaded and the executable install so the native library is loaded at most once
	 * per instance.
	 */
	private final Object MUTEX = new Object();
	protected boolean libraryLoaded = false;	
	protected String executableFileName = null; //keep state once executable is installed

	public abstract void init(Properties props) throws IOException, PrivilegedActionException, 
	ClassNotFoundException, IllegalAccessException, InstantiationException;
	public abstract void destroy();
	/**
	 * Consulted only when availability is neither 1 nor 2. It separates a platform this config
	 * targets but cannot serve from one it ignores.
	 */
	protected abstract boolean isPreferredOS(String osName);
	/**
	 * Implementations must call setAvailability, and normally setAvailabilityReason, because
	 * getAvailability unboxes the field right after this call.
	 */
	protected abstract void determineAvailability(String osInfo);
	public abstract void createConnections(Properties props) throws IOException;
	public static void setAvailableConfigurations(ClassConfiguration[] configs){
		classConfigurationArray = configs;
	}

	public static ClassConfiguration[] getAvailableConfigurations(){
		return classConfigurationArray;
	}

	/**
	 * Check if the necessary components of this configuration is supported on this OS
	 * @param osInfo - string to check if this configuration is supported on
	 * @param string - Name of the determining OS
	 * @return true if string contains osInfo, ignoring case
	 */
	public boolean osIsSupported(String osInfo,String string) {
		boolean returnVal = true;
		
		// Case-insensitive substring test: osInfo "mac" against string "Mac OS X" gives true. An
		// empty osInfo matches any string because indexOf("") is 0.
		if(string.toLowerCase().indexOf(osInfo.toLowerCase()) == -1){
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Determines whether or not this ClassConfiguration should be used on this OS
	 * @param osInfo - The underlying OS
	 * @return availability
	 */
	public int getAvailability(String osInfo) {
		
		// Computed on the first call and cached in the instance, so later calls with a different
		// osInfo get the first answer.
		if(availability == null){
			determineAvailability(osInfo);
		}
		return availability.intValue();
	}
	
	/**
	 * Set whether or not the underlying classes of this ClassConfiguration can be used in this OS
	 * @param availability
	 */
	protected void setAvailability(int availability) {
		this.availability = availability;
	}
	
	/**
	 * Get the reason why the underlying components may or may not be used on this OS
	 * @param osInfo
	 * @return the availability reason
	 */
	public int getAvailabilityReason(String osInfo) {
		// Triggers the same lazy determination, so the reason is filled in even when asked before
		// getAvailability.
		if(availability == null){
			determineAvailability(osInfo);
		}
		return availabilityReason;
	}
	
	/**
	 * Set the reason why the underlying libraries may not be used in this OS
	 * @param availabilityReason
	 */
	protected void setAvailabilityReason(int availabilityReason) {
		this.availabilityReason = availabilityReason;
	}
	
	public RegionFactory getRegionFactory() {
		return regionFactory;
	}
	
	public Capturer getCapturer() {
		return capturer;
	}
	
	public ChangeDetector getChangeDetector() {
		return changeDetector;
	}
	
	public Compressor getCompressor() {
		return compressor;
	}
	
	public Grabber getGrabber() {
		return grabber;
	}
	
	public MouseCapturer getMouseCapturer() {
		return mouseCapturer;
	}
	
	public RegionSelector getRegionSelector() {
		return regionSelector;
	}
	
	/**
	 * Set the Connection to be used by this AS Session
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * Get the Connection used by this Session
	 * @return the connection
	 */
	public Connection getConnection(){
		return connection;
	}
	
	public ASToolbar getToolbar() {
		return toolbar;
	}
	
	public AppTracker getAppTracker() {
		return appTracker;
	}
	
	public void setRegionFactory(RegionFactory factory){
		this.regionFactory = factory;
	}
	
	public void setCapturer(Capturer capturer){
		this.capturer = capturer;
	}
	
	public void setChangeDetector(ChangeDetector detector){
		this.changeDetector = detector;
	}
	
	public void setCompressor(Compressor compressor){
		this.compressor = compressor;
	}
	
	public void setGrabber(Grabber grabber){
		this.grabber = grabber;
	}
	
	public void setMouseCapturer(MouseCapturer mouseCapturer){
		this.mouseCapturer = mouseCapturer;
	}
	
	public void setRegionSelector(RegionSelector regionSelector){
		this.regionSelector = regionSelector;
	}
	
	public void setToolbar(ASToolbar toolbar){
		this.toolbar = toolbar;
	}
	
	public void setAppTracker(AppTracker tracker){
		this.appTracker = tracker;
	}

	public static ClassConfiguration getBestClassConfiguration(Properties props) {
		ClassConfiguration candidateConfiguration = null;
		ClassConfiguration[] configs = getAvailableConfigurations();
		boolean supportedFound = false; 
		// Empty when reading os.name fails; see getOSName.
		String osInfo = getOSName();
		
		// Reset before scanning so a rerun does not keep results from an earlier call; this also
		// clears the -1 marker.
		levelOfHostingSupported = 0;
		levelOfHostingReason = 0;

		for(int i =0; i < configs.length; i++){
			// Level 2: try init, and on success take this config and stop scanning. With the
			// default array, if the Windows configuration reports 2 and its init succeeds, the
			// loop ends with level 2 and reason 0 and DefaultClassConfiguration is never
			// initialised.
			if(configs[i].getAvailability(osInfo) == 2){
				supportedFound = true;
				logger.fine("found Fully Supported Configuration: " + configs[i].getClass().getName()); //$NON-NLS-1$
				try {
					configs[i].init(props);
					candidateConfiguration = configs[i];
					levelOfHostingSupported = 2;
					levelOfHostingReason = 0;
					break;
					
				} catch (IOException e) {
					// A failed init doesn't stop the scan. The config's own reason is recorded,
					// the level is left unchanged, and the next candidate is tried.
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (PrivilegedActionException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (ClassNotFoundException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (IllegalAccessException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (InstantiationException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				}
			} else if(configs[i].getAvailability(osInfo) == 1){
				try {
					logger.fine("found Partially Supported Configuration: " + configs[i].getClass().getName()); //$NON-NLS-1$
					configs[i].init(props);
					candidateConfiguration = configs[i];
					levelOfHostingSupported = 1;
					// Reason 2 flags an OS name that could not be read. Reason 3 flags a partial
					// fallback chosen before any fully supported or preferred-OS entry. Otherwise
					// the reason left by earlier entries stays.
					if(osInfo.equals("")){ //$NON-NLS-1$
						levelOfHostingReason = 2;
					}else if(supportedFound == false){
						levelOfHostingReason = 3;
					}
				} catch (IOException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (PrivilegedActionException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (ClassNotFoundException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (IllegalAccessException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				} catch (InstantiationException e) {
					levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
					continue;
				}
					
			} else if(configs[i].isPreferredOS(osInfo)){
				supportedFound = true;
				logger.fine("found Preferred OS Configuration: " + configs[i].getClass().getName()); //$NON-NLS-1$
				levelOfHostingReason = configs[i].getAvailabilityReason(osInfo);
			} else{
				logger.fine("no match for Configuration: " + configs[i].getClass().getName()); //$NON-NLS-1$
			}
		}
		
		// Null when no candidate's init succeeded, in which case getBestClassConfiguration() also
		// returns null.
		bestFitConfiguration = candidateConfiguration;
		return candidateConfiguration;
	}
	
	public static ClassConfiguration getBestClassConfiguration(){
		return bestFitConfiguration;
	}
	
	private static String getOSName() {
		String osInfo = ""; //$NON-NLS-1$
		//Get the underlying OS information
		try{
			// Reads os.name inside doPrivileged so the lookup runs with this code's own
			// permissions. Any failure yields an empty string, which becomes reason 2 if a partial
			// config is then chosen.
			osInfo = (String) AccessController.doPrivileged(new PrivilegedExceptionAction(){
				public Object run() throws SecurityException{
					return System.getProperty("os.name"); //$NON-NLS-1$
				}
			});
		}catch(Exception e){
			osInfo = ""; //$NON-NLS-1$
			logger.fine("Permissions not granted.  Unable to determine OS"); //$NON-NLS-1$
		}

		return osInfo;
	}

	public static Object[] getHostAvailability(Properties props) 
	{
		// Element 0 is the hosting level and element 1 the reason, both boxed Integers.
		Object[] retVal = new Object[2];
		
		// Selection runs only while the level is still -1, so props is used on the first call only
		// and later calls return the stored result.
		if(levelOfHostingSupported == -1)
		{
			getBestClassConfiguration(props);
		}
		retVal[0] = new Integer(levelOfHostingSupported);
		retVal[1] = new Integer(levelOfHostingReason);
		
		return retVal;
	}

	public static boolean isValidVM()
	{
		boolean retVal = true;
		
		//AS will not be supported the for following reasons:
		// 1. VM running is MIDP 1.0 without Reg Exp support
		try
		{
			// Loading the regex Matcher class is the probe: any exception means the VM lacks
			// java.util.regex, and the VM is reported as invalid.
			Class.forName("java.util.regex.Matcher"); //$NON-NLS-1$
		} catch (Exception e)
		{
			retVal =  false;
		}
		return retVal;
	}
	
	/**
	 * Replaces components with ready-made objects stored in props under the fixed keys. Absent
	 * keys or null props leave the current fields untouched, and an object of the wrong type
	 * throws ClassCastException at the cast. It uses get rather than getProperty because the
	 * values are objects, not strings.
	 */
	protected void setClassesFromProperties(Properties props) {
		Object objectFromProperties = null;
		if (props != null)
		{
			objectFromProperties = props.get(PROPERTY_REGION_SELECTOR);
			if(objectFromProperties != null)
			{
				regionSelector = (RegionSelector) objectFromProperties;
			}
			objectFromProperties = props.get(PROPERTY_GRABBER);
			if(objectFromProperties != null)
			{
				grabber = (Grabber) objectFromProperties;
			}
			objectFromProperties = props.get(PROPERTY_CAPTURER);
			if(objectFromProperties != null)
			{
				capturer = (Capturer) objectFromProperties;
			}
			objectFromProperties = props.get(PROPERTY_COMPRESSOR);
			if(objectFromProperties != null)
			{
				compressor = (Compressor) objectFromProperties;
			}
			objectFromProperties = props.get(PROPERTY_CHANGE_DETECTOR);
			if(objectFromProperties != null)
			{
				changeDetector = (ChangeDetector) objectFromProperties;
			}
			objectFromProperties = props.get(PROPERTY_MOUSE_CAPTURER);
			if(objectFromProperties != null)
			{
				mouseCapturer = (MouseCapturer) objectFromProperties;
			}
		}
	}

	public SelectionServices getSelectionService() {
		return selectionService;
	}

	public void setSelectionService(SelectionServices selectionService) {
		this.selectionService = selectionService;
	}
	public NativeLibLoader getLibLoader() {
		return libLoader;
	}

	public void setLibLoader(NativeLibLoader libLoader) {
		this.libLoader = libLoader;
	}

	public EffectiveNetworkBandwidth getBandwidthTracker() {
		return bandwidthTracker;
	}
	
	public void setBandwidthTracker(EffectiveNetworkBandwidth bandwidthTracker) {
		this.bandwidthTracker = bandwidthTracker;
	}

	public void loadNativeLibrary() 
		throws MissingResourceException, UnsatisfiedLinkError 
	{
	    // The flag, checked under MUTEX, prevents a second load. With no loader set the call does
	    // nothing and the flag stays false, so a later call after setLibLoader still loads. If
	    // loadNativeLib throws, the flag stays unset and the next call retries.
	    synchronized(MUTEX){
	    	if(!libraryLoaded && (libLoader != null)) {
	    		libLoader.loadNativeLib("AppShareLibrary");
	    		libraryLoaded = true;
	    	}
	    }
	}
	
	public String installNativeExecutable(){
		String retVal = null;
		// A cached file name is returned without locking. Otherwise the install runs under MUTEX,
		// but only while the library is not loaded and a loader exists. In any other case it
		// returns null and caches nothing.
		if (executableFileName == null) {
			synchronized (MUTEX) {
				if(!libraryLoaded && (libLoader != null)) {
					retVal = libLoader.installNativeExecutable(null, "AppShareExecutable");
					executableFileName = retVal;
				}
			}
		}else {
			retVal = executableFileName;
		}
		return retVal;
	}
}
