/*
 * Holds the host's sharing settings: the reclaim-control hot key, control mode, the
 * maximum-resolution cap, bandwidth thresholds, region size, grabber sleep times, and per-quality
 * delay and compression values. Each setting has a public field with a built-in default, and a
 * TypedProperties map that the constructor seeds with those same defaults. refresh first overlays
 * properties supplied by the Connection, then those read from a properties file under the user's
 * home directory. Each overlay merges its raw strings into the map and parses the known keys back
 * into the fields. getInstance hands out one shared, lazily built object.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.connection.Connection;
import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class AppshareHostingParameters {
	
	/**
	 * File name only; getParametersFile joins it to the user directory and MEETINGS_DIRECTORY to
	 * build the full path.
	 */
	private String parameterFileName = "appshareParameters.properties";
	/**
	 * Subdirectory under the user directory that holds the parameters file.
	 */
	private String MEETINGS_DIRECTORY = "SametimeMeetings";
	
	/**
	 * Defaults for the reclaim-control hot key. They are stored under KEY_RECLAIM_CONTROL_KEY_CODE
	 * and KEY_RECLAIM_CONTROL_KEY_MODIFIER and can be replaced by server or file values.
	 */
	public int reclaimControlHotKeyKeyCode = 69;
	public int reclaimControlHotKeyModifier = 6;
	
	public boolean allowControlModeEnabled = false;
	
	/**
	 * Resolution cap is on by default at 1440 by 900; each of the three values can be overridden
	 * separately.
	 */
	public boolean maxResolutionModeEnabled = true;
	public int maxResolutionModeWidth = 1440;
	public int maxResolutionModeHeight = 900;

	/**
	 * Sample size, packet threshold and the low and high thresholds are all read and written
	 * through the KEY_BANDWIDTH_* keys.
	 */
	public int effectiveNetworkBandwidthSampleSize = 16;
	public int effectiveNetworkBandwidthPacketThreshold = 1024;
	public int effectiveNetworkBandwidthLowThreshold = 25000;
	public int effectiveNetworkBandwidthHighThreshold = 150000;
	
	public int idealRegionSize = 98000;
	
	/**
	 * Two grabber sleep values: 50 after a pass that found changes, 200 after one that found none.
	 */
	public int grabberSleepTimeAfterChanges = 50;
	public int grabberSleepTimeAfterNoChanges = 200;
	
	/**
	 * Delay counts grow as quality falls: 2, 5, 10, 20 and 40 from very high to very low.
	 */
	public int stabilizationDelayCountVeryHighQuality = 2;
	public int stabilizationDelayCountHighQuality = 5;
	public int stabilizationDelayCountNormalQuality = 10;
	public int stabilizationDelayCountLowQuality = 20;
	public int stabilizationDelayCountVeryLowQuality = 40;
	 
	/**
	 * Each quality tier has a JPEG level, a PNG level and a PNG preference ratio. Going from very
	 * low to very high, JPEG levels rise (25 to 90) while PNG levels fall (9 to 1).
	 */
	public int jpegCompressionLevelVeryLowQuality = 25;
	public int pngCompressionLevelVeryLowQuality = 9;
	public float pngPreferenceRatioVeryLowQuality = 1.0f;
	
	public int jpegCompressionLevelLowQuality = 25;
	public int pngCompressionLevelLowQuality = 9;
	public float pngPreferenceRatioLowQuality = 1.25f;

	public int jpegCompressionLevelNormalQuality = 60;
	public int pngCompressionLevelNormalQuality = 6;
	public float pngPreferenceRatioNormalQuality = 1.25f;

	public int jpegCompressionLevelHighQuality = 90;
	public int pngCompressionLevelHighQuality = 1;
	public float pngPreferenceRatioHighQuality = 1.25f;

	public int jpegCompressionLevelVeryHighQuality = 90;
	public int pngCompressionLevelVeryHighQuality = 1;
	public float pngPreferenceRatioVeryHighQuality = 1.5f;

	
	/**
	 * These strings are the property names used in the seeded map, in server properties and in the
	 * file. Renaming one means a value stored under the old name is no longer parsed into its
	 * field.
	 */
	public static final String KEY_RECLAIM_CONTROL_KEY_CODE = "ReclaimControlKeyCode";
	public static final String KEY_RECLAIM_CONTROL_KEY_MODIFIER = "ReclaimControlModifier";
	public static final String KEY_ALLOW_CONTROL_MODE_ENABLED = "AllowControlModeEnabled";
	
	public static final String KEY_MAX_RESOLUTION_MODE_ENABLED = "MaxResolutionModeEnabled";
	public static final String KEY_MAX_RESOLUTION_MODE_WIDTH = "MaxResolutionModeWidth";
	public static final String KEY_MAX_RESOLUTION_MODE_HEIGHT = "MaxResolutionModeHeight";

	public static final String KEY_BANDWIDTH_SAMPLE_SIZE = "BandwidthSampleSize";
	public static final String KEY_BANDWIDTH_PACKET_THRESHOLD = "BandwidthPacketThreshold";
	public static final String KEY_BANDWIDTH_LOW_THRESHOLD = "BandwidthLowThreshold";
	public static final String KEY_BANDWIDTH_HIGH_THRESHOLD = "BandwidthHighThreshold";

	public static final String KEY_IDEAL_REGION_SIZE = "IdealRegionSize";

	public static final String KEY_GRABBER_SLEEP_CHANGES = "GrabberSleepChanges";
	public static final String KEY_GRABBER_SLEEP_NO_CHANGES = "GrabberSleepNoChanges";

	public static final String KEY_DELAY_VERY_HIGH_QUALITY = "DelayVeryHighQuality";
	public static final String KEY_DELAY_HIGH_QUALITY = "DelayHighQuality";
	public static final String KEY_DELAY_NORMAL_QUALITY = "DelayNormalQuality";
	public static final String KEY_DELAY_LOW_QUALITY = "DelayLowQuality";
	public static final String KEY_DELAY_VERY_LOW_QUALITY = "DelayVeryLowQuality";
	
	public static final String KEY_JPEG_LEVEL_VERY_LOW_QUALITY = "JpegCompressionLevelVeryLowQuality";
	public static final String KEY_PNG_LEVEL_VERY_LOW_QUALITY = "PngCompressionLevelVeryLowQuality";
	public static final String KEY_PNG_RATIO_VERY_LOW_QUALITY = "PngPreferenceRatioVeryLowQuality";
	
	public static final String KEY_JPEG_LEVEL_LOW_QUALITY = "JpegCompressionLevelLowQuality";
	public static final String KEY_PNG_LEVEL_LOW_QUALITY = "PngCompressionLevelLowQuality";
	public static final String KEY_PNG_RATIO_LOW_QUALITY = "PngPreferenceRatioLowQuality";
	
	public static final String KEY_JPEG_LEVEL_NORMAL_QUALITY = "JpegCompressionLevelNormalQuality";
	public static final String KEY_PNG_LEVEL_NORMAL_QUALITY = "PngCompressionLevelNormalQuality";
	public static final String KEY_PNG_RATIO_NORMAL_QUALITY = "PngPreferenceRatioNormalQuality";

	public static final String KEY_JPEG_LEVEL_HIGH_QUALITY = "JpegCompressionLevelHighQuality";
	public static final String KEY_PNG_LEVEL_HIGH_QUALITY = "PngCompressionLevelHighQuality";
	public static final String KEY_PNG_RATIO_HIGH_QUALITY = "PngPreferenceRatioHighQuality";

	public static final String KEY_JPEG_LEVEL_VERY_HIGH_QUALITY = "JpegCompressionLevelVeryHighQuality";
	public static final String KEY_PNG_LEVEL_VERY_HIGH_QUALITY = "PngCompressionLevelVeryHighQuality";
	public static final String KEY_PNG_RATIO_VERY_HIGH_QUALITY = "PngPreferenceRatioVeryHighQuality";

	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static AppshareHostingParameters singletonInstance = null;
	
	/**
	 * Accumulates every property seen, stored as strings. It starts with the defaults, and each
	 * setParameters call adds or overwrites entries, including keys this class never parses.
	 */
	private TypedProperties appshareParameters = null;
		

	/**
	 * Synchronized so that threads racing on the first call all get the same instance.
	 */
	public static synchronized AppshareHostingParameters getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new AppshareHostingParameters();
		}
		return singletonInstance;

	}
	
	/**
	 * Package-private, so code outside the package goes through getInstance. Seeding the map here
	 * means getAppshareParameters returns the full set of keys even if refresh is never called.
	 * Fields assigned directly later are not written back to the map.
	 */
	AppshareHostingParameters() {
		appshareParameters = new TypedProperties();
		// properties used into property file
		appshareParameters.setIntProperty(
				KEY_RECLAIM_CONTROL_KEY_CODE, reclaimControlHotKeyKeyCode);
		appshareParameters.setIntProperty(
				KEY_RECLAIM_CONTROL_KEY_MODIFIER, reclaimControlHotKeyModifier);
		appshareParameters.setBooleanProperty(
				KEY_ALLOW_CONTROL_MODE_ENABLED, allowControlModeEnabled);		
		appshareParameters.setBooleanProperty(
				KEY_MAX_RESOLUTION_MODE_ENABLED, maxResolutionModeEnabled);
		appshareParameters.setIntProperty(
				KEY_MAX_RESOLUTION_MODE_WIDTH, maxResolutionModeWidth);
		appshareParameters.setIntProperty(
				KEY_MAX_RESOLUTION_MODE_HEIGHT, maxResolutionModeHeight);
		appshareParameters.setIntProperty(
				KEY_BANDWIDTH_SAMPLE_SIZE, effectiveNetworkBandwidthSampleSize);
		appshareParameters.setIntProperty(
				KEY_BANDWIDTH_PACKET_THRESHOLD, effectiveNetworkBandwidthPacketThreshold);
		appshareParameters.setIntProperty(
				KEY_BANDWIDTH_LOW_THRESHOLD, effectiveNetworkBandwidthLowThreshold);
		appshareParameters.setIntProperty(
				KEY_BANDWIDTH_HIGH_THRESHOLD, effectiveNetworkBandwidthHighThreshold);
		appshareParameters.setIntProperty(
				KEY_IDEAL_REGION_SIZE, idealRegionSize);
		appshareParameters.setIntProperty(
				KEY_GRABBER_SLEEP_CHANGES, grabberSleepTimeAfterChanges);
		appshareParameters.setIntProperty(
				KEY_GRABBER_SLEEP_NO_CHANGES, grabberSleepTimeAfterNoChanges);
		appshareParameters.setIntProperty(
				KEY_DELAY_VERY_HIGH_QUALITY, stabilizationDelayCountVeryHighQuality);
		appshareParameters.setIntProperty(
				KEY_DELAY_HIGH_QUALITY, stabilizationDelayCountHighQuality);
		appshareParameters.setIntProperty(
				KEY_DELAY_NORMAL_QUALITY, stabilizationDelayCountNormalQuality);
		appshareParameters.setIntProperty(
				KEY_DELAY_LOW_QUALITY, stabilizationDelayCountLowQuality);
		appshareParameters.setIntProperty(
				KEY_DELAY_VERY_LOW_QUALITY, stabilizationDelayCountVeryLowQuality);
		appshareParameters.setIntProperty(
				KEY_JPEG_LEVEL_VERY_HIGH_QUALITY, jpegCompressionLevelVeryHighQuality);
		appshareParameters.setIntProperty(
				KEY_PNG_LEVEL_VERY_HIGH_QUALITY, pngCompressionLevelVeryHighQuality);
		// Preference ratios are floats, so they use setFloatProperty; the other numeric settings
		// use setIntProperty.
		appshareParameters.setFloatProperty(
				KEY_PNG_RATIO_VERY_HIGH_QUALITY, pngPreferenceRatioVeryHighQuality);
		appshareParameters.setIntProperty(
				KEY_JPEG_LEVEL_HIGH_QUALITY, jpegCompressionLevelHighQuality);
		appshareParameters.setIntProperty(
				KEY_PNG_LEVEL_HIGH_QUALITY, pngCompressionLevelHighQuality);
		appshareParameters.setFloatProperty(
				KEY_PNG_RATIO_HIGH_QUALITY, pngPreferenceRatioHighQuality);
		appshareParameters.setIntProperty(
				KEY_JPEG_LEVEL_NORMAL_QUALITY, jpegCompressionLevelNormalQuality);
		appshareParameters.setIntProperty(
				KEY_PNG_LEVEL_NORMAL_QUALITY, pngCompressionLevelNormalQuality);
		appshareParameters.setFloatProperty(
				KEY_PNG_RATIO_NORMAL_QUALITY, pngPreferenceRatioNormalQuality);
		appshareParameters.setIntProperty(
				KEY_JPEG_LEVEL_LOW_QUALITY, jpegCompressionLevelLowQuality);
		appshareParameters.setIntProperty(
				KEY_PNG_LEVEL_LOW_QUALITY, pngCompressionLevelLowQuality);
		appshareParameters.setFloatProperty(
				KEY_PNG_RATIO_LOW_QUALITY, pngPreferenceRatioLowQuality);
		appshareParameters.setIntProperty(
				KEY_JPEG_LEVEL_VERY_LOW_QUALITY, jpegCompressionLevelVeryLowQuality);
		appshareParameters.setIntProperty(
				KEY_PNG_LEVEL_VERY_LOW_QUALITY, pngCompressionLevelVeryLowQuality);
		appshareParameters.setFloatProperty(
				KEY_PNG_RATIO_VERY_LOW_QUALITY, pngPreferenceRatioVeryLowQuality);		
	}
	
	/**
	 * The order matters: the file is applied after the server. For a key set in both, the file's
	 * value ends up in the field and the map. For example, if the server sends
	 * IdealRegionSize=50000 and the file has 60000, idealRegionSize ends at 60000.
	 */
	public void refresh(Connection connection) {
		refreshFromServer(connection);
		refreshFromFile();
	}
	
	/**
	 * connection must be non-null, because it is dereferenced before the try body can catch
	 * anything.
	 */
	public void refreshFromServer(Connection connection) {
		try {
			Properties properties = connection
					.getAppshareParameters();
			// If the connection returns null properties, or the call throws IOException, all
			// fields and the map keep their current values.
			if( properties != null )
				setParameters(new TypedProperties(properties));
		} catch (IOException e) {
		}
	}
    
    /**
     * The file is optional. If it is missing, FileNotFoundException (an IOException) is caught
     * before setParameters runs, so current values stay. A read failure during load is also
     * caught, and nothing from that file is applied.
     */
    public void refreshFromFile() {
        
        InputStream is = null;
        File parametersFile = getParametersFile();
        
        try {
            is = new FileInputStream(parametersFile);
            // Values are loaded into a separate object, so setParameters only sees this file's
            // keys; a failed load touches nothing.
            TypedProperties parameters = new TypedProperties();
            parameters.load(is);
            setParameters(parameters);

        } catch (IOException e) {
        } finally {
            // is stays null when opening the file failed, so there is nothing to close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {  }
            }
        }
    }
  
	/**
	 * The path is the user directory, then MEETINGS_DIRECTORY, then parameterFileName, joined with
	 * the platform separator. For example, with home H on a non-Vista system this gives
	 * H/SametimeMeetings/appshareParameters.properties.
	 */
	private File getParametersFile() {

		// Meetings directory
		String userDirectory = getUserDirectory() + File.separator
				+ MEETINGS_DIRECTORY + File.separator; 

		// Parameters file in the meetings directory
		String filePath = userDirectory + parameterFileName;
		return new File(filePath);
	}
	
	/**
	 * Starts from the user.home system property. Only when os.name equals "Windows Vista",
	 * ignoring case, are AppData and locallow appended; every other system name, including other
	 * Windows releases, uses the plain home directory.
	 */
	private String getUserDirectory() {
		StringBuffer userDirectory = new StringBuffer(System
				.getProperty("user.home"));
		if (System.getProperty("os.name").equalsIgnoreCase("Windows Vista")) {
			userDirectory.append(File.separator).append("AppData").append(
					File.separator).append("locallow");
		}
		return userDirectory.toString();
	}
	
	/**
	 * Works in two passes. First, every incoming key is copied as a raw string into
	 * appshareParameters, so unknown keys are kept and later sources overwrite earlier ones.
	 * Second, each known key is parsed into its field.
	 */
	private void setParameters(TypedProperties parameters) {

		// copy all properties into full list
		Enumeration<?> enumeration = parameters.propertyNames();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			String value = parameters.getProperty(key);
			// Strings are copied unchanged, so the map may hold a value that the typed getters
			// below would not accept.
			appshareParameters.setProperty(key, value);
		}
		
		// retrieve required properties	if they exist
		reclaimControlHotKeyKeyCode = parameters.getIntProperty(
				KEY_RECLAIM_CONTROL_KEY_CODE, reclaimControlHotKeyKeyCode);
		reclaimControlHotKeyModifier = parameters.getIntProperty(
				KEY_RECLAIM_CONTROL_KEY_MODIFIER, reclaimControlHotKeyModifier);
		allowControlModeEnabled = parameters.getBooleanProperty(
				KEY_ALLOW_CONTROL_MODE_ENABLED, allowControlModeEnabled);		
		maxResolutionModeEnabled = parameters.getBooleanProperty(
				KEY_MAX_RESOLUTION_MODE_ENABLED, maxResolutionModeEnabled);
		maxResolutionModeWidth = parameters.getIntProperty(
				KEY_MAX_RESOLUTION_MODE_WIDTH, maxResolutionModeWidth);
		maxResolutionModeHeight = parameters.getIntProperty(
				KEY_MAX_RESOLUTION_MODE_HEIGHT, maxResolutionModeHeight);
		effectiveNetworkBandwidthSampleSize = parameters.getIntProperty(
				KEY_BANDWIDTH_SAMPLE_SIZE, effectiveNetworkBandwidthSampleSize);
		effectiveNetworkBandwidthPacketThreshold = parameters.getIntProperty(
				KEY_BANDWIDTH_PACKET_THRESHOLD, effectiveNetworkBandwidthPacketThreshold);
		effectiveNetworkBandwidthLowThreshold = parameters.getIntProperty(
				KEY_BANDWIDTH_LOW_THRESHOLD, effectiveNetworkBandwidthLowThreshold);
		effectiveNetworkBandwidthHighThreshold = parameters.getIntProperty(
				KEY_BANDWIDTH_HIGH_THRESHOLD, effectiveNetworkBandwidthHighThreshold);
		idealRegionSize = parameters.getIntProperty(KEY_IDEAL_REGION_SIZE, idealRegionSize);
		grabberSleepTimeAfterChanges = parameters.getIntProperty(
				KEY_GRABBER_SLEEP_CHANGES, grabberSleepTimeAfterChanges);
		grabberSleepTimeAfterNoChanges = parameters.getIntProperty(
				KEY_GRABBER_SLEEP_NO_CHANGES, grabberSleepTimeAfterNoChanges);
		stabilizationDelayCountVeryHighQuality = parameters.getIntProperty(
				KEY_DELAY_VERY_HIGH_QUALITY, stabilizationDelayCountVeryHighQuality);
		stabilizationDelayCountHighQuality = parameters.getIntProperty(
				KEY_DELAY_HIGH_QUALITY, stabilizationDelayCountHighQuality);
		stabilizationDelayCountNormalQuality = parameters.getIntProperty(
				KEY_DELAY_NORMAL_QUALITY, stabilizationDelayCountNormalQuality);
		stabilizationDelayCountLowQuality = parameters.getIntProperty(
				KEY_DELAY_LOW_QUALITY, stabilizationDelayCountLowQuality);
		stabilizationDelayCountVeryLowQuality = parameters.getIntProperty(
				KEY_DELAY_VERY_LOW_QUALITY, stabilizationDelayCountVeryLowQuality);
		jpegCompressionLevelVeryHighQuality = parameters.getIntProperty(
				KEY_JPEG_LEVEL_VERY_HIGH_QUALITY, jpegCompressionLevelVeryHighQuality);
		jpegCompressionLevelHighQuality = parameters.getIntProperty(
				KEY_JPEG_LEVEL_HIGH_QUALITY, jpegCompressionLevelHighQuality);
		jpegCompressionLevelNormalQuality = parameters.getIntProperty(
				KEY_JPEG_LEVEL_NORMAL_QUALITY, jpegCompressionLevelNormalQuality);
		jpegCompressionLevelLowQuality = parameters.getIntProperty(
				KEY_JPEG_LEVEL_LOW_QUALITY, jpegCompressionLevelLowQuality);
		jpegCompressionLevelVeryLowQuality = parameters.getIntProperty(
				KEY_JPEG_LEVEL_VERY_LOW_QUALITY, jpegCompressionLevelVeryLowQuality);
		pngCompressionLevelVeryHighQuality = parameters.getIntProperty(
				KEY_PNG_LEVEL_VERY_HIGH_QUALITY, pngCompressionLevelVeryHighQuality);
		pngCompressionLevelHighQuality = parameters.getIntProperty(
				KEY_PNG_LEVEL_HIGH_QUALITY, pngCompressionLevelHighQuality);
		pngCompressionLevelNormalQuality = parameters.getIntProperty(
				KEY_PNG_LEVEL_NORMAL_QUALITY, pngCompressionLevelNormalQuality);
		pngCompressionLevelLowQuality = parameters.getIntProperty(
				KEY_PNG_LEVEL_LOW_QUALITY, pngCompressionLevelLowQuality);
		pngCompressionLevelVeryLowQuality = parameters.getIntProperty(
				KEY_PNG_LEVEL_VERY_LOW_QUALITY, pngCompressionLevelVeryLowQuality);
		// Ratios are read with getFloatProperty to match how the constructor stored them with
		// setFloatProperty.
		pngPreferenceRatioVeryHighQuality = parameters.getFloatProperty(
				KEY_PNG_RATIO_VERY_HIGH_QUALITY, pngPreferenceRatioVeryHighQuality);
		pngPreferenceRatioHighQuality = parameters.getFloatProperty(
				KEY_PNG_RATIO_HIGH_QUALITY, pngPreferenceRatioHighQuality);
		pngPreferenceRatioNormalQuality = parameters.getFloatProperty(
				KEY_PNG_RATIO_NORMAL_QUALITY, pngPreferenceRatioNormalQuality);
		pngPreferenceRatioLowQuality = parameters.getFloatProperty(
				KEY_PNG_RATIO_LOW_QUALITY, pngPreferenceRatioLowQuality);
		pngPreferenceRatioVeryLowQuality = parameters.getFloatProperty(
				KEY_PNG_RATIO_VERY_LOW_QUALITY, pngPreferenceRatioVeryLowQuality);
	}
	
	/**
	 * Callers receive a clone rather than the internal map, so changes they make to the returned
	 * object do not reach appshareParameters or the fields.
	 */
	public TypedProperties getAppshareParameters() {
		TypedProperties props = null;
		if (appshareParameters != null)
			props = (TypedProperties) appshareParameters.clone();
		else {
			props = new TypedProperties();
		}
		return props;
	}
}
