/*
 * Wraps the native GIPS video engine behind a Java API for capture devices, camera capabilities,
 * rendering, tracing and recording, turning negative native return codes into GIPSVideoException
 * through evalResult and throwVideoException. The constructor runs initialize, which loads the
 * engine and reads the blacklist and Unicode preferences that getCaptureDevices later uses. Most
 * engine calls first run checkAndInitThread, which registers the calling thread with the engine
 * once. That step is skipped on Windows once enableDirectDraw has succeeded, because the shared
 * static ddrawEnabled flag changes the guard. setCaptureDevice resolves a device through
 * getCurrentCaptureDevice and VideoProperties, and on Linux fills the capability list that
 * getCodecPosition searches.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.telephony.internal.util.TeleLogger;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Bundle;

/**
 * This class represents the entry point to using GIPSVideo.dll video engine.
 * 
 */

public abstract class GIPSVideoGeneral implements GIPSVideo
{    
	/**
	 * Package name, used as the name of both loggers and as the source class name in
	 * TLOGGER.throwing.
	 */
	private static final String CNAME = GIPSVideoGeneral.class.getPackage().getName();
    private static final String CLNAME = GIPSVideoGeneral.class.getName();

    private final static Logger logger =  Logger.getLogger(CNAME);
	private static final TeleLogger TLOGGER = TeleLogger.getLogger(CNAME);

    
    /**
     * Holds the fully qualified name of this class as a service type string.
     */
    public static final String VIDEO_GENERAL_SERVICE_TYPE = "com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoGeneral";    //$NON-NLS-1$

    /**
     * Plugin preference keys read by enableOpenGL and enableDirectDraw; each feature is attempted
     * only when its boolean preference is true.
     */
    public static final String OPENGLENABLED = "opengl_rendering";
    public static final String DIRECTDRAW = "ddraw_enabled";
    public static final String PREF_UNICODE_SUPPORT_DEVICE_NAME = "isUnicodeSupport";
    /**
     * Stored as a string and later compared case-insensitively against "true", so only a value of
     * "true" in some case selects the Unicode device-name call.
     */
    private static final String DEFAULT_UNICODE_SUPPORT = "false";

    
    /**
     * Filled only by getCurrentCameraCapabilities, which runs on Linux after a successful
     * setCaptureDevice; while it stays null, getCodecPosition returns 0.
     */
    ArrayList<GIPSCameraCapability> currentCameraCapabilities = null;
    
    /**
     * Makes getVideoProperties load the properties file only once per instance.
     */
    private boolean _videoPropertiesLoaded = false;
    /**
     * Records the first trace file name the engine accepted; setTraceFile ignores later names
     * while this is set.
     */
    private String traceFilename = null;

    // Tracks the threads that have already been initialized in GIPS.
    // resetAllThreadsInits clears this table.
    private final Hashtable gipsThreads = new Hashtable();
    
    
    /**
     * Static, so one successful enableDirectDraw on any instance changes the thread-initialization
     * guard for every instance.
     */
    private static boolean ddrawEnabled=false;
    
	/**
	 * Static and shared by all instances; run and stop start and stop it alongside the engine.
	 */
	private static final VideoPerformanceAutoTuner _tuner = new VideoPerformanceAutoTuner();

    /**
     * The adapter black list so that some capture devices are excluded from 
     * the list returned by getCaptureDevices()
     * 
     */
    private String adapter_blacklist;

	/**
	 * Set once in initialize and read by getCaptureDevices on Windows.
	 */
	private String isUnicodeSupported;
    

    /**
     * A GIPSVideoException from initialize is only logged at WARNING, so construction completes
     * even when the engine failed to load.
     */
    public GIPSVideoGeneral()
    {
       try
       {
    	   initialize();
       }
       catch (GIPSVideoException e)
       {
    	   if(logger.isLoggable(Level.WARNING))
    		   logger.log(Level.WARNING, e.getMessage(), e);
       }
	}

	/**
	 * Order matters: GIPSGeneral.loadAndInit must load the native library before any
	 * GIPSVideoGeneralNative call, and GIPSVideo_Init must run before the scaling and callback
	 * calls.
	 */
	public void initialize() throws GIPSVideoException
   {
		try
		{
	      GIPSGeneral.loadAndInit();
	      GIPSVideoGeneralNative.GIPSVideo_Init();
	   
		  	if(OSUtils.isLinux()) {
		        GIPSVideoGeneralNative.GIPSVideo_EnableFrameUpScale(true);
		  	}
        
        if (OSUtils.isWin32()) {
            GIPSVideoGeneralNative.GIPSVideo_EnableInterpolateScaling(true); 
        }
        
        // The default callback is only set on Windows and only if
        // the video performance alarm preference is true
        if( OSUtils.isWin32() && 
        		PhonegridPlugin.getDefault().getPluginPreferences().getBoolean("enable_perf_alarm")) 
        {
            GIPSCallback defaultCallback = new DefaultGIPSCallbackImpl();
            setGipsCallback(defaultCallback);
        }
		
		// Black listed devices are excluded from the capture device list
		Preferences phoneGridprefs = PhonegridPlugin.getDefault().getPluginPreferences();
 		// Reads the default value of the preference, not a user-set one, so a value given in the
 		// preference store overrides nothing here.
 		adapter_blacklist = phoneGridprefs.getDefaultString("adapter_blacklist");
 		
 		// Whether capture device names are read with the Unicode method
		final Preferences prefNode = PhonegridPlugin.getDefault().getPluginPreferences();

		// When the preference is absent, it is registered with default "false" so later reads of
		// the store see the same value used here.
		if (prefNode.contains(PREF_UNICODE_SUPPORT_DEVICE_NAME))
			isUnicodeSupported = prefNode.getString(PREF_UNICODE_SUPPORT_DEVICE_NAME);
		else {
			prefNode.setDefault(PREF_UNICODE_SUPPORT_DEVICE_NAME, DEFAULT_UNICODE_SUPPORT);
			isUnicodeSupported = DEFAULT_UNICODE_SUPPORT;
		}
		
		
		}
		catch (Throwable e)
		{
			
			// Any Throwable, including a missing native library or a preference lookup failure, is
			// logged and turned into a GIPSVideoException built from the engine's last error code.
			logger.throwing("GIPSVideoGeneral", "initialize", e);            

			throwVideoException();
		}
      
   }
   
   
   /**
    * The key is the current thread's hashCode as a decimal string, so each thread is looked up by
    * that number in gipsThreads.
    */
   private String getHashCode()
   {
      return Integer.toString(Thread.currentThread().hashCode());
   }

   
   
   /**
    * Calls the engine's thread setup only the first time a given thread key is seen.
    */
   public void checkAndInitThread() throws GIPSVideoException
   {
      String hashCode = getHashCode();
      
      if (gipsThreads.containsKey(hashCode) == false)
      {
         initializeThreadContext();
      }
   }
   
   
   
   /**
    * After a clear, the next guarded call on every thread runs initializeThreadContext again.
    */
   public void resetAllThreadsInits()
   {
      gipsThreads.clear();
   }
   
   
   
    /**
     *  Enable/Disable mixing renderer
     */
    public void enableMixingRender(boolean enable) throws GIPSVideoException
    {
    	// The same guard appears in most engine calls: thread context is set up everywhere except
    	// on Windows once DirectDraw has been enabled.
    	if(!Tools.isWindows() || !isDirectDrawEnabled())
    	{
    		this.checkAndInitThread();
    	}
    	evalResult(GIPSVideoGeneralNative.GIPSVideo_EnableMixingRender(enable));
    }

    /**
     * Returns the capabilities of the named device, not of the selected one, asking the engine for
     * index 0, 1, 2 and so on into a fresh object each time.
     */
    public Collection getCaptureCapabilities(String strDevice) throws GIPSVideoException
    {
      ArrayList capabilities = new ArrayList();
      int count = 0;

       if(!Tools.isWindows() || !isDirectDrawEnabled())
	   	{
	   		this.checkAndInitThread();
	   	}
    	while (true)
	    {
	      GIPSCameraCapability camCap = new GIPSCameraCapability();
	
	      // Only -1 ends the loop; for a device with three capabilities, indices 0 to 2 are added,
	      // index 3 returns -1, and the result holds three entries, or none if index 0 returns -1.
	      if (GIPSVideoGeneralNative.GIPSVideo_GetCaptureCapabilities(strDevice, count, camCap) == -1){
	    	  break;
	      }
	      capabilities.add(camCap);
	      count++;
	    }
      
        return capabilities;
    }

    /**
     * Asks about the currently selected device by index; returns null rather than throwing when
     * the engine reports -1, which lets getCurrentCameraCapabilities stop its loop.
     */
    public GIPSCameraCapability getCaptureCapability(int codecIndex) throws GIPSVideoException
    {
       GIPSCameraCapability cameraCapability = new GIPSCameraCapability(); 
         if(!Tools.isWindows() || !isDirectDrawEnabled())
	   	{
	   		this.checkAndInitThread();
	   	}
       if( GIPSVideoGeneralNative.GIPSVideo_GetCaptureCapabilities(codecIndex, cameraCapability)== -1)
       {
    	   cameraCapability = null;
       }

        return cameraCapability; 
    }
    
	/**
	 * Lists connected device names in engine index order, leaving out names that exactly match a
	 * trimmed blacklist entry; for a blacklist of " Cam A ,Cam B" the entries compared are "Cam A"
	 * and "Cam B".
	 */
	public List<String> getCaptureDevices() throws GIPSVideoException {

		// Black list the devices that have no video capture
		StringTokenizer tokens = new StringTokenizer(adapter_blacklist, ",");

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "Number of blacklisted capture devices: " + tokens.countTokens());

		List<String> blacklistedCamera = new ArrayList<String>();

		while (tokens.hasMoreTokens()) {
			// trim tokens before adding for comparison with captured device name
			blacklistedCamera.add(tokens.nextToken().trim());
		}

		if(!Tools.isWindows() || !isDirectDrawEnabled())
	   	{
			this.checkAndInitThread();
	   	}
		
		// count is the engine device index; it advances past blacklisted devices too, so the next
		// index is always asked for.
		int count = 0;
		List<String> captureDevices = new ArrayList<String>();
		String strCapture = null;
		while (true) {
			// Unicode support on Windows
			try {
				// The default code is not changed for Mac and Linux
				if (Tools.isWindows()) {
					// Only the Windows path can use the Unicode call, chosen when the stored
					// preference equals "true" in any case.
					if (isUnicodeSupported.equalsIgnoreCase("true")) {
						strCapture = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDeviceUnicode(count);
					} else {
						strCapture = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDevice(count);
					}
				}else{
					strCapture = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDevice(count);
				}
			} catch (Exception e) {
				// count is not incremented before continue, so the same index is queried again on
				// the next pass.
				System.out.println("Exception caught while getting capture device from Unicode method as " + e);
				// retry the same device index
				continue;
			}

			// A null or empty name ends the list, so no device index after the first gap is read.
			if ((strCapture == null) || (strCapture.length() <= 0)) {
				break;
			}

			//only add camera to list if it is not blacklisted
			if (!blacklistedCamera.contains(strCapture)) {
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "GetCapturedevice name is: " + " " + strCapture);
				captureDevices.add(strCapture);
			}
			count++;
		}
		return captureDevices;
	}

	/**
	 * Always returns a new empty list; no device is reported as unsupported.
	 */
	public List getUnsupportedCaptureDevices() throws GIPSVideoException {
		return new ArrayList<String>();
	}

    
    /**
     * The engine fills the given codec object; a negative result throws before it is returned.
     */
    public GIPSVideoCodec getCodec(int codecIndex) throws GIPSVideoException
    {
        GIPSVideoCodec codec = new GIPSVideoCodec();              
        evalResult(GIPSVideoGeneralNative.GIPSVideo_GetCodec(codecIndex, codec));

        return codec;
    }
        
	public VideoPerformanceAutoTuner getPerformanceTuner() {
		return _tuner;
	}

    /**
     * Retrieve the codec resolution from the list that most closely matches the specified width and height.
     * If no exact match is found, the first capability at least as large as the requested size is used;
     * otherwise the last position of the list is returned.
     * @param width  
     * @param height
     * @return the position in the current camera capabilities
     */
    public int getCodecPosition(int width, int height) throws GIPSVideoException
    {
    	// Results: 0 when no capability list exists, the exact match index, the first index large
    	// enough in both dimensions, or else the last index. For entries 320x240, 640x480 and
    	// 1280x720, a request for 800x600 gives 2, 640x480 gives 1, and 1920x1080 gives 2.
    	int pos = 0;
    	int approximatePos = -1;
    	boolean found = false;
    	GIPSCameraCapability matchCapability = null;
    	GIPSCameraCapability approximateMatchCapability = null;
    	GIPSCameraCapability lastCapability = null;


    	if( currentCameraCapabilities != null )
    	{

    		// The loop stops as soon as an exact match is found; null entries are skipped without
    		// being counted as candidates.
    		for(int i=0; !found && i < currentCameraCapabilities.size(); i++)
    		{
    			GIPSCameraCapability nextCapability = currentCameraCapabilities.get(i);
    			if( nextCapability == null )
    			{
    				continue;
    			}

    			if( nextCapability.getWidth() == width && nextCapability.getHeight() == height )
    			{
    				found = true;
    				pos = i;
    				matchCapability = nextCapability;
    			}
    			else if(approximatePos < 0 && nextCapability.getWidth() >= width && nextCapability.getHeight() >= height)
    			{
    				approximatePos = i;
    				approximateMatchCapability = nextCapability;
    			}
    			if( !found )
    			{
    				// lastCapability ends as the last non-null entry seen before a match, and is
    				// used only for logging the fallback.
    				lastCapability = nextCapability;
    				// Asks the engine for capability i+1 and discards the result. The loop
    				// counter is not changed, so every list entry is compared.
    				GIPSVideoFactory.getGipsVideo().getCaptureCapability(i + 1); 
    			}
    		}

    		if( found )
    		{
    			if (logger.isLoggable(Level.FINE))
    			{
    				logger.logp(Level.FINE, CLNAME, "getCodecPosition", "Found matching camera capability at position " + pos +
    						": width=" + matchCapability.getWidth() + ", height=" + matchCapability.getHeight());
    			}
    		}
    		else if( approximatePos >= 0 )
    		{
    			pos = approximatePos;
    			if (logger.isLoggable(Level.FINE))
    			{
    				logger.logp(Level.FINE, CLNAME, "getCodecPosition", "Found best fit camera capability at position " + approximatePos +
    						": width=" + approximateMatchCapability.getWidth() + ", height=" + approximateMatchCapability.getHeight());
    			}
    		}
    		else
    		{
    			// Uses the last list index, which may not be the entry held in lastCapability if
    			// the list ends with null.
    			pos = currentCameraCapabilities.size() - 1;
    			if (logger.isLoggable(Level.FINE))
    			{
    				logger.logp(Level.FINE, CLNAME, "getCodecPosition", "Found no matching camera capability. Using last position " + pos +
    						": width=" + lastCapability.getWidth() + ", height=" + lastCapability.getHeight());
    			}
    		}
    	}

    	return pos;
    }
    

    /**
     * Returns the engine value as is; unlike getNumberOfCodecs, a negative value is not turned
     * into an exception.
     */
    public int getNumberOfChannels() throws GIPSVideoException
    {
        return GIPSVideoGeneralNative.GIPSVideo_GetNoOfChannels();
    }

    public int getNumberOfCodecs() throws GIPSVideoException
    {
        // A negative count throws; zero and positive counts are returned.
        int numberOfCodecs = GIPSVideoGeneralNative.GIPSVideo_GetNofCodecs();
        evalResult(numberOfCodecs);
        return numberOfCodecs;
    }
    
    
    public String getVersion() throws GIPSVideoException
    {
        // A null version is treated as failure and reported with the engine's last error code.
        String version = GIPSVideoGeneralNative.GIPSVideo_GetVersion();
        if (null == version)
        {
            throwVideoException();
        }
        
        return version;
    }
    
    
    /**
     * Initializes the GIPS thread context for the current thread. If a thread has not been 
     * initialized in GIPS, then subsequent calls for that thread to other GIPS functions will fail.
     *
     */
    private void initializeThreadContext() throws GIPSVideoException
    {
       // The thread is recorded before the native call, so even if that call throws, later
       // checkAndInitThread calls on this thread skip setup.
       String threadKey = this.getHashCode();
       
       logFine("hash Code = " + threadKey );
       
       gipsThreads.put(threadKey, threadKey);
       
       if(logger.isLoggable(Level.FINE))
          logger.fine("GIPSVideo_AttachCurrentThread: " +Thread.currentThread().getName() );
       
       // Windows checks the InitThreadContext result; Mac and Linux attach the thread and ignore
       // the result; on any other system only the key is recorded.
       if(Tools.isWindows())
    	   evalResult(GIPSVideoGeneralNative.GIPSVideo_InitThreadContext());
       else if(Tools.isMac() || Tools.isLinux())
    	   GIPSVideoGeneralNative.GIPSVideo_AttachCurrentThread();
    }


    public boolean isPlayingFileAsCamera() throws GIPSVideoException
    {
        return GIPSVideoGeneralNative.GIPSVideo_IsPlayingFileAsCamera();
    }

    
    /**
     * Returns normally for zero or positive results; a negative result throws with the engine's
     * last error.
     */
    public void playFileAsCamera(String fileName,boolean loopFile, int aviDrop) throws GIPSVideoException
    {
        evalResult(GIPSVideoGeneralNative.GIPSVideo_StartPlayFileAsCamera(fileName,loopFile, aviDrop));
    }

    public void registerCaptureFilter(GIPSEffectFilter handle) throws GIPSVideoException
    {
        evalResult(GIPSVideoGeneralNative.GIPSVideo_RegisterCaptureCallback(handle));
    }

    
    /**
     * The tuner is started regardless of the native result, and the error is thrown only after
     * that.
     */
    public void run() throws GIPSVideoException
    {
        if(!Tools.isWindows() || !isDirectDrawEnabled())
        {
        	this.checkAndInitThread();
        }

		int retVal = GIPSVideoGeneralNative.GIPSVideo_Run();
		_tuner.run();
        evalResult(retVal);
    }

    
    /**
     * As in run, the tuner is stopped before the native result is checked.
     */
    public void stop() throws GIPSVideoException
    {
        if(!Tools.isWindows() || !isDirectDrawEnabled())
	   	{
	   		this.checkAndInitThread();
	   	}
        int retVal = GIPSVideoGeneralNative.GIPSVideo_Stop();
		_tuner.stop();
        evalResult(retVal);
    }


	/**
	 * getCurrentCaptureDevice never returns null; it returns an empty string when no camera is
	 * available and also records the choice in VideoProperties.
	 */
	public void setCaptureDevice(String captureDevice) throws GIPSVideoException
	{
		String device = getCurrentCaptureDevice(captureDevice);
		if (!Tools.isWindows() || !isDirectDrawEnabled())
		{
			this.checkAndInitThread();
		}
		int retval = GIPSVideoGeneralNative.GIPSVideo_SetCaptureDevice(device);

		// Only get current camera capabilities on success of setting capture device
		if (OSUtils.isLinux() && (retval != -1))
		{
			if (device != null)
			{
				getCurrentCameraCapabilities();
			}
			else
			{
				currentCameraCapabilities = null;
			}
		}

		// An empty device name means no capture devices were found
		if (!device.equals("")) {
			evalResult(retval);
		}
	}


	/**
	 * Picks a device in this order: the requested device if it is connected, otherwise the most
	 * recently listed known camera that is connected, otherwise the first connected device,
	 * otherwise an empty string.
	 */
	public String getCurrentCaptureDevice(String selectedDevice) throws GIPSVideoException {

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Entered into getCurrentCaptureDevice");
		// The device list comes through GIPSVideoFactory.getGipsVideo(), not this object.
		List<String> captureDevices = GIPSVideoFactory.getGipsVideo().getCaptureDevices();
		boolean cameraIsConnected = false;
		String device = null;

		if (captureDevices != null && captureDevices.size() > 0) {
			for (int i = 0, size = captureDevices.size(); i < size; i++) {
				String currentPossibleDevice = captureDevices.get(i);
				if (currentPossibleDevice != null && selectedDevice != null) {
					// Matching is exact and case-sensitive; a null selectedDevice never matches.
					if (currentPossibleDevice.compareTo(selectedDevice) == 0) {
						device = selectedDevice;
						cameraIsConnected = true;
						break;
					}
				}
			}
		}

		if (!cameraIsConnected) {
			// get the last connected camera if it is available
			VideoProperties properties = getVideoProperties();
			List<String> listCameraDevices = properties.getListCameraDevices();
			List<String> frequentCaptureDevices = listCameraDevices;
			int size = frequentCaptureDevices.size();
			// Walks the stored camera list from its last entry backward; with connected devices A
			// and B, selection C and stored list [B, A], A is chosen.
			for (int i = size - 1; i >= 0; i--) {
				String currentDevice = frequentCaptureDevices.get(i);
				if (captureDevices.contains(currentDevice)) {
					device = currentDevice;
					cameraIsConnected = true;
					break;
				}
			}
		}

		// Pick a connected camera to use only if no camera connected to session was found
		if (!cameraIsConnected || device == null || device.equals("")) {
			// When no capture devices were found, device stays null and the black screen is used.
			if (captureDevices != null && !captureDevices.isEmpty()) {
				device = captureDevices.get(0);
				cameraIsConnected = true;
			}
		}

		if (logger.isLoggable(Level.FINER))
			logger.finer("Capturing camera=" + device + " isConnected=" + cameraIsConnected);

		// In the case of device == "", we have to open a black screen
		if (device == null) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Setting GIPS capture device to null");
			// Empty string replaces null so callers and VideoProperties always get a non-null
			// name.
			device = "";
		}
		// The chosen name and connection flag are saved for later runs to use as the last selected
		// camera.
		getVideoProperties().setSelectedCamera(device);
		getVideoProperties().setCameraIsConnected(cameraIsConnected);
		return device;
	}

    /**
     * Replaces currentCameraCapabilities with a new list read from index 0 upward until
     * getCaptureCapability returns null; the old list is dropped first.
     */
    private void getCurrentCameraCapabilities() throws GIPSVideoException
    {
        int pos = 0;
        GIPSCameraCapability cameraCapability = null;
        
        currentCameraCapabilities = new ArrayList<GIPSCameraCapability>();

        cameraCapability = this.getCaptureCapability(pos++);

        while( cameraCapability != null )
        {
            currentCameraCapabilities.add(cameraCapability);
            cameraCapability = this.getCaptureCapability(pos++);
        }
        
        if (logger.isLoggable(Level.FINE))
        {
            for( int i=0; i< currentCameraCapabilities.size(); i++ ){
                cameraCapability = currentCameraCapabilities.get(i);
                logger.logp(Level.FINE, CLNAME, "getCurrentCameraCapabilities", "For camera capability at position " + i +
                                                                                ": width=" + cameraCapability.getWidth() + ", height=" + cameraCapability.getHeight());
            }
        }
    }
    
    
    public void setGipsCallback(GIPSCallback gipsCallback) throws GIPSVideoException
    {
        // The callback is only accepted on Windows
    	if ( Tools.isWindows()){
             // A negative result throws; on other systems the callback is not passed to the engine
             // and nothing is thrown.
             evalResult(GIPSVideoGeneralNative.GIPSVideo_SetCallback(gipsCallback));
         }
    	else {
    		logger.fine("Ignoring request to set GIPSCallback, not supported on this OS"); 
    	}
    }

    public void setTrace(boolean setTrace) throws GIPSVideoException
    {
        // Maps the flag to TRACE_MODULE_CALL (2) when on or TRACE_NONE (0) when off.
        int traceConst = GIPSTraceLevel.TRACE_NONE;
        if (setTrace) {
            traceConst = GIPSTraceLevel.TRACE_MODULE_CALL;
        }

        int retVal = GIPSVideoGeneralNative.GIPSVideo_SetTrace(traceConst);
        // Only -1 is reported as an error; other negative values return normally.
        if (retVal == -1)
        {
            evalResult(retVal);
        }
    }
    
    
    /**
     * Sets the GIPS trace file name. Only the first non-null file name is used.
     */
    public void setTraceFile(String strTraceFileName) throws GIPSVideoException {
        // The name is stored only after evalResult succeeds, so a rejected name leaves
        // traceFilename null and a later call can try again.
        if( this.traceFilename == null && strTraceFileName != null )
        {
            evalResult(GIPSVideoGeneralNative.GIPSVideo_SetTraceFileName(strTraceFileName));
            this.traceFilename = strTraceFileName;
        }
        else
        {
        	logger.log(Level.FINE,"trace file already set traceFilename=" + traceFilename + " unable to use traceFilename=" + strTraceFileName);
        }
    }


    
    /**
     * Sets the same engine trace level as setTrace for the same flag value.
     */
    public void setDebug(boolean setDebug) throws GIPSVideoException
    {
        int traceConst = GIPSTraceLevel.TRACE_NONE;
        if (setDebug)
        {
            traceConst = GIPSTraceLevel.TRACE_MODULE_CALL;
          
        }
        int retVal = GIPSVideoGeneralNative.GIPSVideo_SetTrace(traceConst);
        if (retVal == -1){
            evalResult(retVal);
        }
    }

    
    
    /**
     * A null or rejected name is reported only through the engine's negative return code.
     */
    public void setDebugFile(String strDBGFileName) throws GIPSVideoException {
        evalResult(GIPSVideoGeneralNative.GIPSVideo_SetDebugTraceFileName(strDBGFileName));
    }

    
    public void startRecordingCamera(String fileName, GIPSVideoCodec video_codec) throws GIPSVideoException
    {
        evalResult(GIPSVideoGeneralNative.GIPSVideo_StartRecordingCamera(fileName, video_codec));
    }

    
    public void stopPlayingFileAsCamera() throws GIPSVideoException
    {
        evalResult(GIPSVideoGeneralNative.GIPSVideo_StopPlayingFileAsCamera());
    }

    
    
    public void stopRecordingCamera() throws GIPSVideoException
    {
        evalResult(GIPSVideoGeneralNative.GIPSVideo_StopRecordingCamera());
    }

    
    /**
     * Thread context is set up first because the engine call must come from a registered thread.
     */
    public void terminate() throws GIPSVideoException
    {
        if(!Tools.isWindows() || !isDirectDrawEnabled())
	   	{
	   		this.checkAndInitThread();
	   	}
		int retval = GIPSVideoGeneralNative.GIPSVideo_Terminate();
		evalResult(retval);

    }

	public void onDisplayMode() throws GIPSVideoException {
		if (!Tools.isWindows() || !isDirectDrawEnabled()) {
			this.checkAndInitThread();
		}
		evalResult(GIPSVideoGeneralNative.GIPSVideo_OnDisplayMode());
	}

	public void onPaint(int paintId) throws GIPSVideoException {

		if (!Tools.isWindows() || !isDirectDrawEnabled()) {
			this.checkAndInitThread();
		}
		evalResult(GIPSVideoGeneralNative.GIPSVideo_OnPaint(paintId));
	}

	/**
	 * Unlike the other paint calls, this does nothing outside Windows or when DirectDraw is
	 * enabled.
	 */
	public void onSize(int width) throws GIPSVideoException {
		// Only handled on Windows when DirectDraw is not enabled
		if (Tools.isWindows() && !isDirectDrawEnabled()) {
			this.checkAndInitThread();
			evalResult(GIPSVideoGeneralNative.GIPSVideo_OnSize(width));
		}
	}


    /**
     * Opens the engine's dialog for the named device; a negative result throws.
     */
    public void viewCaptureDialogBox(String captureDeviceName, int flags) throws GIPSVideoException
    {
    	if(!Tools.isWindows() || !isDirectDrawEnabled())
	   	{
	   		this.checkAndInitThread();
	   	}
       evalResult(GIPSVideoGeneralNative.GIPSVideo_ViewCaptureDialogBox(captureDeviceName, flags));
    }

    
    /**
     * If stop throws, run is not reached and the graph stays stopped.
     */
    public void restartVideoGraph() throws GIPSVideoException
    {
        stop();
        run();
    }

	/**
	 * Any negative value throws; zero and positive values are treated as success.
	 */
	protected void evalResult(int retval) throws GIPSVideoException
    {
    	if (retval < 0)
    	{
    		throwVideoException();
    	}
    }
    
    
    /**
     * Always throws; the exception carries the engine's last error code and its message from
     * GIPSVideoErrors.
     */
    public void throwVideoException() throws GIPSVideoException
    {
      int retval;

      // get the last GIPS error
      retval = GIPSVideoGeneralNative.GIPSVideo_GetLastError();
      
      // transform the error code into a string
    
      GIPSVideoException gipsE = new com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException(retval, GIPSVideoErrors.getGIPSErrorMsg(retval));
      TLOGGER.throwing(CNAME,"throwException",gipsE);
      throw gipsE;
}
    
    
    
    /**
     * Sets the local renderer handle to NULL.
     */
    public void releaseCurrentLocalRenderer() throws GIPSVideoException
    {
    	// Passes zero values to AddLocalRenderer, and a negative result throws.
    	if(!Tools.isWindows() || !isDirectDrawEnabled())
	   	{
	   		this.checkAndInitThread();
	   	}
        logger.fine("setting local renderer handle to NULL");
        
        int retval = GIPSVideoGeneralNative.GIPSVideo_AddLocalRenderer(0, 0, (float) 0.0, (float) 0.0, (float) 1.0, (float) 1.0);
        evalResult(retval);
    }

    
    /**
     * Static so the nested callback class can use it; the message is built by callers even when
     * FINE is off.
     */
    protected static void logFine(String number)
    {
       if(logger.isLoggable(Level.FINE))
       {
          logger.fine(number);
       }
    }

    /**
     * Does not run checkAndInitThread, so the calling thread must already be registered with the
     * engine.
     */
    public void releaseCurrentCaptureDevice() throws GIPSVideoException
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Releasing the current Capture device");
        }
        evalResult(GIPSVideoGeneralNative.GIPSVideo_ReleaseCaptureDevice());
    }
    
    
    // ============================================ INNER CLASS ============================================= //
    
    static class DefaultGIPSCallbackImpl implements GIPSCallback
    {
        /**
         * Logs the GIPS video brightness alarm.
         * @param brightness the brightness alarm value
         */
        public void brightnessAlarm( int brightness )
        {
            if( logger.isLoggable(Level.FINER) )
            {
                logger.finer("GIPS video brightness alarm = " + brightness);
            }
        }

        /**
         * Logs the GIPS video performance alarm.
         * @param performance the performance alarm value
         */
        public void performanceAlarm( int performance )
        {
            if( logger.isLoggable(Level.FINER) )
            {
                // Emitted through logFine at FINE, and only when FINER is loggable.
                logFine("GIPS video performance alarm = " + performance);
            }
        }
    }

    //==================================================================================================================

    public void enableOpenGL()
    {
    	
    	// The preference is read on every call; when false, the engine is not asked at all.
    	if (Boolean.valueOf(PhonegridPlugin.getDefault().getPluginPreferences().getBoolean(OPENGLENABLED)))
    	{
    		// The result is only logged; no state records whether OpenGL rendering is on.
    		boolean openGLEnabled = GIPSVideoGeneralNative.GIPSVideo_EnableOpenGLRendering(true) >= 0;
    		
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine( "openGLEnabled = " + openGLEnabled);
			}
    	}
    }
    
    /**
     * The native result is ignored, so a failure here is not reported.
     */
    public void enableFrameUpScale(boolean enable) {
    	GIPSVideoGeneralNative.GIPSVideo_EnableFrameUpScale(enable);
    }

    
    public void enableInterpolateScaling(boolean enable) {
    	GIPSVideoGeneralNative.GIPSVideo_EnableInterpolateScaling(enable);
    }

    
    public boolean isDirectDrawEnabled()
    {
    	return ddrawEnabled;
    }
    
    /**
     * Tried only when the preference is true and DirectDraw is not yet on; a failed try leaves
     * ddrawEnabled false, so a later call tries again.
     */
    public synchronized void enableDirectDraw()
    {
    	if (Boolean.valueOf(PhonegridPlugin.getDefault().getPluginPreferences().getBoolean(DIRECTDRAW)) && !isDirectDrawEnabled())
    	{
    		int result = GIPSVideoGeneralNative.GIPSVideo_EnableDirectDraw(true);

    		// Any non-negative result counts as success and sets the shared flag that turns off
    		// thread setup on Windows.
    		ddrawEnabled = result >= 0;
    		
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine( "ddrawEnabled = " + ddrawEnabled);
				
			}
			if (!ddrawEnabled && logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, "Windows DirectDraw not able to initialize.  Video will be disabled.");
			}
    	}
    }

   /**
    * Loads the properties file on the first call of each instance, then returns the object
    * VideoProperties holds.
    */
   public VideoProperties getVideoProperties() {
		if (!_videoPropertiesLoaded) {
			String filePath;
			// Under a running platform the file lives in the phonegrid bundle's state location;
			// otherwise the bare name is resolved against the working directory.
			if (Platform.isRunning()) // RCP
			{
				Bundle bundle = Platform.getBundle("com.ibm.collaboration.realtime.multimedia.phonegrid");
				IPath stateLocationPath = Platform.getStateLocation(bundle);
				File stateFiles = stateLocationPath.toFile();
				filePath = stateFiles + File.separator
						+ "SametimeVideoProperties.properties";
			} else
				filePath = "SametimeVideoProperties.properties";
			
			VideoProperties.loadProperties(filePath);
			_videoPropertiesLoaded = true;
		}

		return VideoProperties.getVideoProperties();
	}


}


/**
 * Defines Trace levels
 * 
 * 
 */
class GIPSTraceLevel
{

	/**
	 * Levels 0 to 4 are plain values; only TRACE_NONE and TRACE_MODULE_CALL are used by setTrace
	 * and setDebug.
	 */
	public static final int TRACE_NONE						= 0;
    public static final int TRACE_MODULE_PROCCALL			= 1;
    public static final int TRACE_MODULE_CALL				= 2;
    public static final int TRACE_MODULE_API				= 3;
    public static final int TRACE_MODULE_INFO				= 4;

    /**
     * The values from here on have single bits set, so they can be combined with bitwise OR.
     */
    public static final int TRACE_STATE_INFO				= 0x00000100;
    public static final int TRACE_STATE_INFO_API			= 0x00000400;

    public static final int TRACE_STATE_DEBUG				= 0x00001000;
    public static final int TRACE_STATE_WARNING				= 0x00002000; // Warning
    public static final int TRACE_STATE_ERROR				= 0x00004000; // Error
    /**
     * 0x5000 is the error and debug bits together (0x4000 | 0x1000), not a separate bit.
     */
    public static final int TRACE_STATE_CRITICAL			= 0x00005000; // Critical

    public static final int TRACE_BUFFER_PACKET				= 0x00100000;
    public static final int TRACE_BUFFER_ALLOC_DEALLOC		= 0x00200000;
    public static final int TRACE_VIDEO_CODING_CALL			= 0x00400000;
    public static final int TRACE_VIDEO_CODING_STREAM		= 0x00800000;
    public static final int TRACE_VIDEO_CODING_STATISTICS	= 0x01000000;
    public static final int TRACE_VIDEO_RENDER_CALL			= 0x02000000;
}
