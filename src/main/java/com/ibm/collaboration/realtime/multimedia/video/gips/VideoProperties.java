/*
 * Keeps the video settings as one shared Properties map that is loaded from a file, filled with
 * defaults where values are missing or not positive, and written back to the same file.
 * loadProperties must run before getVideoProperties returns anything but null. Each set method
 * stores the whole map to disk at once. During loading, the chosen settings are also pushed onto
 * every codec from GIPSVideoCodec.getAvailableCodecs. The list of known cameras is held as a
 * single string with "::" between names.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Responsible for managing the video properties and defaults
 * 
 */
public class VideoProperties extends Properties {

	/**
	 * Used when no codec is stored. The codec then decides the default resolution and frame rate
	 * in populateDefaults.
	 */
	private static final String DEFAULT_CODEC = GIPSVideoCodec.H263.getRtpPayloadMime();

	/**
	 * H264 initial encoding level
	 */
	private static final int DEFAULT_LEVEL = 13;
	/**
	 * H264 initial encoding quality
	 */
	private static final int DEFAULT_QUALITY = 4;
	/**
	 * H264 profile
	 */
	private static final int DEFAULT_PROFILE = 0;

	/**
	 * populateDefaults resets a value that is missing, zero or negative. Because this default is
	 * 0, the key is written as 0 on every load unless a positive value is stored.
	 */
	private static final int DEFAULT_MAXMIMUM_CPU = 0;
	/**
	 * Video Bit rate default
	 */
	private static final int DEFAULT_START_BIT_RATE = 384;
	/**
	 * Maximum bit rate default. It is applied only when the stored value is missing or not
	 * positive.
	 */
	private static final int DEFAULT_MAX_BIT_RATE = 1024;

	/**
	 * This value and the packetization, profile IDC and profile IOP defaults below are written
	 * into the map. Only packetization mode is also copied onto a codec, and only onto H264.
	 */
	private static final int DEFAULT_MAX_MBPS = 10000;
	private static final int DEFAULT_PACKETIZATION_MODE = 1;
	private static final int DEFAULT_PROFILE_IDC = 0x42;
	private static final int DEFAULT_PROFILE_IOP = 0xa0;
	/**
	 * Video frame rate default
	 */
	private static final int DEFAULT_FRAME_RATE = 30;
	private static final boolean DEFAULT_CPU_MONITORING_ENABLED = true;
	/**
	 * Default for the CPUMonitoringFrequency key. It is applied when the stored value is missing
	 * or not positive.
	 */
	private static final int DEFAULT_MONITORING_FREQUENCY = 3000;
	private static final long serialVersionUID = 1;
	/**
	 * Keys as they appear in the properties file. Note that the maximum CPU setting is stored
	 * under "codecSpecificParameter".
	 */
	private static final String SELECTED_LEVEL = "level";
	private static final String SELECTED_QUALITY = "quality";
	private static final String SELECTED_PROFILE = "profile";
	private static final String SELECTED_VIDEO_CAMERA = "videoCamera";
	private static final String SELECTED_CODEC = "codec";
	private static final String SELECTED_RESOLUTION_HEIGHT = "height";
	private static final String SELECTED_RESOLUTION_WIDTH = "width";
	private static final String SELECTED_START_BIT_RATE = "startbitRate";
	private static final String SELECTED_MAX_BIT_RATE = "maxbitRate";
	private static final String SELECTED_MAX_MBPS = "maxMBPS";
	private static final String SELECTED_PROFILE_IDC = "profileIDC";
	private static final String SELECTED_PROFILE_IOP = "profileIOP";
	private static final String SELECTED_PACKETIZATION_MODE = "packetizationMode";
	private static final String SELECTED_FRAME_RATE = "frameRate";
	private static final String MAXIMUM_CPU = "codecSpecificParameter";
	private static final String CPU_MONITORING_ENABLED = "monitorCPU";
	private static final String CPU_MONITORING_FREQUENCY = "CPUMonitoringFrequency";
	public static final String VIDEO_PROPERTIES = "SametimeVideoProperties.properties";
	public static final String CAMERA_IS_CONNECTED = "cameraIsConnected";
	public static final String PREFERRED_VIDEO_CAMERA = "PreferredVideoCamera";
	public static final String LIST_VIDEO_CAMERA = "ListOfCameraConnected";
	/**
	 * volatile so that the unsynchronized first check in loadProperties sees a fully built
	 * instance.
	 */
	private volatile static VideoProperties videoProperties = null;
	/**
	 * Set once in the constructor. It is used both for the initial load and for every later store.
	 */
	private String propertyFilePath = null;
	private static final Logger logger = Logger.getLogger(VideoProperties.class.getPackage().getName());

	/**
	 * A missing file leaves the map empty. A failed load is logged, and whatever was read stays in
	 * the map. populateDefaults always runs afterwards, so the file is written even if it did not
	 * exist.
	 */
	private VideoProperties(String filePath) {
		setPropertyFilePath(filePath);
		File file = new File(this.getPropertyFilePath());
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				load(in);
			}
			catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING,e.getMessage(),e);
			}
		}
		populateDefaults();
	}

	/**
	 * The codec must be settled first, because the resolution and frame-rate defaults depend on
	 * it. Each setter below already saves the file; the explicit storeProperties call saves once
	 * more even when nothing was missing. A stored integer that is not numeric throws
	 * NumberFormatException out of the constructor.
	 */
	private void populateDefaults() {
		if (getSelectedCodec() == null) setSelectedCodec(DEFAULT_CODEC);
		// Only width is checked, but updateResolution writes both width and height. A codec other
		// than H263, H264 or VP71 yields {0,0}, so the width stays 0 and is filled again on the
		// next load.
		if (getSelectedWidth() <= 0) {
			int[] wh = getDefaultResolution(getSelectedCodec());
			updateResolution(wh[0], wh[1]);
		}
		if (getSelectedFrameRate() <= 0) setSelectedFrameRate(getDefaultFrameRate(getSelectedCodec()));
		if (getSelectedBitRate() <= 0) setSelectedBitRate(getDefaultBitRate(getSelectedCodec()));
		if (getSelectedCPU() <= 0) setSelectedCPU(DEFAULT_MAXMIMUM_CPU);
		if (getSelectedMaxBitRate() <= 0) setSelectedMaxRate(getDefaultMaxBitRate(getSelectedCodec()));
		if (getSelectedMaxMBPS() <= 0) setSelectedMaxMPBS(getDefaultMaxMBPS(getSelectedCodec()));
		// Compared with -1 rather than <= 0 because a missing key reads as -1 while 0 may be
		// stored on purpose. Example: a stored "0" is kept, and a missing key becomes 1.
		if (getSelectedPacketizationMode() == -1) setSelectedPacketizationMode(getDefaultPackeitzationMode(getSelectedCodec()));
		if (getSelectedProfileIOP() <= 0) setSelectedProfileIOP(getDefaultProfileIOP(getSelectedCodec()));
		if (getSelectedProfileIDC() <= 0) setSelectedProfileIDC(getDefaultProfileIDC(getSelectedCodec()));
		if (getSelectedLevel() <= 0) setSelectedLevel(getDefaultLevel());
		if (getSelectedQuality() <= 0) setSelectedQuality(getDefaultQuality());
		if (getSelectedProfile() <= 0) setSelectedProfile(getDefaultProfile());
		if (getCPUMonitoringFrequency() <= 0) setCPUMonitoringFrequency(getDefaultCPUMonitoringFrequency());
		// A null check is used here because false is a valid stored value, and reading the boolean
		// could not tell it apart from a missing key.
		if (getProperty(CPU_MONITORING_ENABLED) == null) setCpuMonitoringEnabled(getDefaultIsCPUMonitoringEnabled());
		storeProperties();
		// Update each of the codecs to the selected values
		GIPSVideoCodec[] codecs = GIPSVideoCodec.getAvailableCodecs();
		for (int i = 0; i < codecs.length; i++) {
			GIPSVideoCodec codec = codecs[i];
			codec.setWidth(getSelectedWidth());
			codec.setHeight(getSelectedHeight());
			codec.setBitRate(getSelectedBitRate());
			codec.setFrameRate(getSelectedFrameRate());
			codec.setCodecSpecificParameter(getSelectedCPU());
			codec.setMaxBitRate(getSelectedMaxBitRate());
			codec.setLevel(getSelectedLevel());
			codec.setQuality(getSelectedQuality());
			codec.setProfile(getSelectedProfile());
			// Unlike the default lookups, this comparison is case-sensitive.
			if (codec.getRtpPayloadMime().equals("H264")) codec.setPacketizationMode(this.getSelectedPacketizationMode());
		}
	}

	/**
	 * Matches names ignoring case. An unrecognized codec returns {0,0}, which leaves the width
	 * unset.
	 */
	private int[] getDefaultResolution(String codec) {
		int[] retVal = new int[2];
		if (codec.compareToIgnoreCase("H263") == 0) {
			retVal[0] = getDefaultH263Width();
			retVal[1] = getDefaultH263Height();
		}
		else
			if (codec.compareToIgnoreCase("H264") == 0) {
				retVal[0] = getDefaultH264Width();
				retVal[1] = getDefaultH264Height();
			}
			else
				if (codec.compareToIgnoreCase("VP71") == 0) {
					retVal[0] = getDefaultVP71Width();
					retVal[1] = getDefaultVP71Height();
				}
		return retVal;
	}

	/**
	 * The codec argument is ignored. This and the following default getters return the same
	 * constant for every codec.
	 */
	private int getDefaultBitRate(String codec) {
		return DEFAULT_START_BIT_RATE;
	}

	private int getDefaultMaxBitRate(String codec) {
		return DEFAULT_MAX_BIT_RATE;
	}

	private int getDefaultMaxMBPS(String codec) {
		return DEFAULT_MAX_MBPS;
	}

	private int getDefaultPackeitzationMode(String codec) {
		return DEFAULT_PACKETIZATION_MODE;
	}

	private int getDefaultProfileIOP(String codec) {
		return DEFAULT_PROFILE_IOP;
	}

	private int getDefaultProfileIDC(String codec) {
		return DEFAULT_PROFILE_IDC;
	}

	private boolean getDefaultIsCPUMonitoringEnabled() {
		return DEFAULT_CPU_MONITORING_ENABLED;
	}

	/**
	 * Reads the current frame rate of the matching codec constant. If the name is unrecognized, it
	 * falls back to 30.
	 */
	private int getDefaultFrameRate(String codec) {
		int retVal = DEFAULT_FRAME_RATE;
		if (codec.compareToIgnoreCase("H263") == 0) retVal = GIPSVideoCodec.H263.getFrameRate();
		else
			if (codec.compareToIgnoreCase("H264") == 0) retVal = GIPSVideoCodec.H264.getFrameRate();
			else
				if (codec.compareToIgnoreCase("VP71") == 0) retVal = GIPSVideoCodec.VP71.getFrameRate();
		return retVal;
	}

	private int getDefaultCPUMonitoringFrequency() {
		return DEFAULT_MONITORING_FREQUENCY;
	}

	private int getDefaultLevel() {
		return DEFAULT_LEVEL;
	}

	private int getDefaultQuality() {
		return DEFAULT_QUALITY;
	}

	private int getDefaultProfile() {
		return DEFAULT_PROFILE;
	}

	/**
	 * The stream handed to store is closed once writing ends. Write failures are logged and not reported
	 * to callers.
	 */
	public void storeProperties() {
		// FileOutputStream truncates the file, so the whole map is rewritten each time. Passing
		// null to store omits only the header comment; Properties.store still writes a timestamp
		// line.
		File file = new File(this.getPropertyFilePath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			store(out, null);
		}
		catch (FileNotFoundException e) {
			if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING,e.getMessage(),e);
		}
		catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING,e.getMessage(),e);
		}
	}

	/**
	 * Returns null until loadProperties has run.
	 */
	public static VideoProperties getVideoProperties() {
		return videoProperties;
	}

	/**
	 * Only the first call's path is used. Later calls with another path are ignored and return
	 * without reading anything.
	 */
	public static void loadProperties(String file) {
		if (videoProperties == null) // double-checked locking ensures the instance is unique
			synchronized (VideoProperties.class) {
				if (videoProperties == null) videoProperties = new VideoProperties(file);
			}
	}

	public int getSelectedLevel() {
		return getPropertyIntValue(SELECTED_LEVEL);
	}

	public int getSelectedQuality() {
		return getPropertyIntValue(SELECTED_QUALITY);
	}

	public int getSelectedProfile() {
		return getPropertyIntValue(SELECTED_PROFILE);
	}

	public int getSelectedBitRate() {
		return getPropertyIntValue(SELECTED_START_BIT_RATE);
	}

	public int getSelectedMaxBitRate() {
		return getPropertyIntValue(SELECTED_MAX_BIT_RATE);
	}

	public void setSelectedBitRate(final int bitRate) {
		setPropertyValue(SELECTED_START_BIT_RATE, bitRate);
	}

	public void setSelectedMaxRate(final int maxBitRate) {
		setPropertyValue(SELECTED_MAX_BIT_RATE, maxBitRate);
	}

	public int getSelectedMaxMBPS() {
		return getPropertyIntValue(SELECTED_MAX_MBPS);
	}

	public void setSelectedMaxMPBS(final int maxMBPS) {
		setPropertyValue(SELECTED_MAX_MBPS, maxMBPS);
	}

	public int getSelectedPacketizationMode() {
		return getPropertyIntValue(SELECTED_PACKETIZATION_MODE);
	}

	public void setSelectedPacketizationMode(final int packetizationMode) {
		setPropertyValue(SELECTED_PACKETIZATION_MODE, packetizationMode);
	}

	public int getSelectedProfileIDC() {
		return getPropertyIntValue(SELECTED_PROFILE_IDC);
	}

	public void setSelectedProfileIDC(final int profileIDC) {
		setPropertyValue(SELECTED_PROFILE_IDC, profileIDC);
	}

	public int getSelectedProfileIOP() {
		return getPropertyIntValue(SELECTED_PROFILE_IOP);
	}

	public void setSelectedProfileIOP(final int profileIOP) {
		setPropertyValue(SELECTED_PROFILE_IOP, profileIOP);
	}

	public void setSelectedLevel(final int level) {
		setPropertyValue(SELECTED_LEVEL, level);
	}

	public void setSelectedQuality(final int quality) {
		setPropertyValue(SELECTED_QUALITY, quality);
	}

	public void setSelectedProfile(final int profile) {
		setPropertyValue(SELECTED_PROFILE, profile);
	}

	public String getSelectedCamera() {
		return getPropertyValue(SELECTED_VIDEO_CAMERA);
	}

	public void setSelectedCamera(final String selectedCamera) {
		setPropertyValue(SELECTED_VIDEO_CAMERA, selectedCamera);
	}

	public String getSelectedCodec() {
		return getPropertyValue(SELECTED_CODEC);
	}

	public void setSelectedCodec(final String selectedCodec) {
		setPropertyValue(SELECTED_CODEC, selectedCodec);
	}

	public int getCPUMonitoringFrequency() {
		return getPropertyIntValue(CPU_MONITORING_FREQUENCY);
	}

	public void setCPUMonitoringFrequency(final int cpuMonitoringFrequency) {
		setPropertyValue(CPU_MONITORING_FREQUENCY, cpuMonitoringFrequency);
	}

	public int getSelectedCPU() {
		return getPropertyIntValue(MAXIMUM_CPU);
	}

	public void setSelectedCPU(final int cpu) {
		setPropertyValue(MAXIMUM_CPU, cpu);
	}

	public int getSelectedFrameRate() {
		return getPropertyIntValue(SELECTED_FRAME_RATE);
	}

	public void setSelectedFrameRate(final int frameRate) {
		setPropertyValue(SELECTED_FRAME_RATE, frameRate);
	}

	public int getSelectedHeight() {
		return getPropertyIntValue(SELECTED_RESOLUTION_HEIGHT);
	}

	public void setSelectedHeight(final int height) {
		setPropertyValue(SELECTED_RESOLUTION_HEIGHT, height);
	}

	public int getSelectedWidth() {
		return getPropertyIntValue(SELECTED_RESOLUTION_WIDTH);
	}

	public void setSelectedWidth(final int width) {
		setPropertyValue(SELECTED_RESOLUTION_WIDTH, width);
	}

	public void removeSelectedCamera() {
		removeProperty(SELECTED_VIDEO_CAMERA);
	}

	public boolean isCpuMonitoringEnabled() {
		return getPropertyBooleanValue(CPU_MONITORING_ENABLED);
	}

	public void setCpuMonitoringEnabled(final boolean cpuMonitoringEnabled) {
		setPropertyValue(CPU_MONITORING_ENABLED, cpuMonitoringEnabled);
	}

	/**
	 * A missing key gives false. Boolean.valueOf returns true only for "true" in any case, so a
	 * value such as "yes" also reads as false.
	 */
	private boolean getPropertyBooleanValue(final String key) {
		String propertyValue = getPropertyValue(key);
		boolean value = false;
		if (propertyValue != null) value = Boolean.valueOf(propertyValue);
		return value;
	}

	/**
	 * A missing key returns -1, which the default checks treat as unset. A non-numeric value such
	 * as "abc" throws NumberFormatException.
	 */
	private int getPropertyIntValue(final String key) {
		String propertyValue = getPropertyValue(key);
		int value = -1;
		if (propertyValue != null) value = Integer.parseInt(propertyValue);
		return value;
	}

	private String getPropertyValue(final String key) {
		return getProperty(key);
	}

	private void setPropertyValue(final String key, final int value) {
		setPropertyValue(key, String.valueOf(value));
	}

	/**
	 * Every write through this overload saves the entire map to the file immediately.
	 */
	private void setPropertyValue(final String key, final String value) {
		put(key, value);
		storeProperties();
	}

	private void setPropertyValue(final String key, final boolean value) {
		setPropertyValue(key, String.valueOf(value));
	}

	/**
	 * Does not call storeProperties, so the removal reaches the file only with the next write.
	 */
	private void removeProperty(final String key) {
		remove(key);
	}

	/**
	 * Each setter stores separately, so one resolution change writes the file twice.
	 */
	public void updateResolution(final int width, final int height) {
		setSelectedWidth(width);
		setSelectedHeight(height);
	}

	private int getDefaultH264Width() {
		return GIPSVideoCodec.H264.getWidth();
	}

	private int getDefaultH263Width() {
		return GIPSVideoCodec.H263.getWidth();
	}

	private int getDefaultH263Height() {
		return GIPSVideoCodec.H263.getHeight();
	}

	private int getDefaultVP71Width() {
		return GIPSVideoCodec.VP71.getWidth();
	}

	private int getDefaultVP71Height() {
		return GIPSVideoCodec.VP71.getHeight();
	}

	private int getDefaultH264Height() {
		return GIPSVideoCodec.H264.getHeight();
	}

	/**
	 * Compares codec names with case sensitivity, unlike getDefaultResolution. A stored "h264"
	 * therefore makes this return null. Packetization mode is not copied here, unlike in
	 * populateDefaults.
	 */
	public GIPSVideoCodec getSelectedGIPSCodec() {
		GIPSVideoCodec codec = null;
		if (getSelectedCodec().compareTo("H263") == 0) codec = GIPSVideoCodec.getClone(GIPSVideoCodec.H263);
		else
			if (getSelectedCodec().compareTo("VP71") == 0) codec = GIPSVideoCodec.getClone(GIPSVideoCodec.VP71);
			else
				if (getSelectedCodec().compareTo("H264") == 0) codec = GIPSVideoCodec.getClone(GIPSVideoCodec.H264);
		if (codec != null) {
			codec.setWidth(getSelectedWidth());
			codec.setHeight(getSelectedHeight());
			codec.setBitRate(getSelectedBitRate());
			codec.setFrameRate(getSelectedFrameRate());
			codec.setCodecSpecificParameter(getSelectedCPU());
			codec.setMaxBitRate(getSelectedMaxBitRate());
			codec.setLevel(getSelectedLevel());
			codec.setQuality(getSelectedQuality());
			codec.setProfile(getSelectedProfile());
		}
		return codec;
	}

	/**
	 * Delegates to the inherited Hashtable comparison, which compares map contents.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	private String getPropertyFilePath() {
		return propertyFilePath;
	}

	private void setPropertyFilePath(String propertyFilePath) {
		this.propertyFilePath = propertyFilePath;
	}

	/**
	 * Matches equals by using the inherited content-based hash.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@SuppressWarnings("hiding")
	public void setCameraIsConnected(boolean cameraIsConnected) {
		setPropertyValue(CAMERA_IS_CONNECTED, cameraIsConnected);
	}

	public boolean isCameraIsConnected() {
		return getPropertyBooleanValue(CAMERA_IS_CONNECTED);
	}

	public String getPreferredCamera() {
		return getPropertyValue(PREFERRED_VIDEO_CAMERA);
	}

	public void setPreferredCamera(String preferredCamera) {
		setPropertyValue(PREFERRED_VIDEO_CAMERA, preferredCamera);
	}

	public String getListofCameraDevices() {
		return getPropertyValue(LIST_VIDEO_CAMERA);
	}

	/**
	 * Appends the name followed by "::" only if no existing entry matches it ignoring case.
	 * Example: a list "A::" with "B" becomes "A::B::", and adding "a" leaves the list unchanged. A
	 * first entry is written only when the name is non-null.
	 */
	public void updateListOfCamera(String updatedString) {
		boolean exist = false;
		String listofCameraDevices = getListofCameraDevices();
		if (listofCameraDevices == null && updatedString != null) setPropertyValue(LIST_VIDEO_CAMERA, updatedString + "::");
		else
			if (listofCameraDevices != null) {
				// StringTokenizer treats each character of "::" as a delimiter, so a single ':'
				// inside a camera name also splits it into separate tokens.
				StringTokenizer tokenizer = new StringTokenizer(listofCameraDevices, "::");
				while (tokenizer.hasMoreTokens()) {
					if (tokenizer.nextToken().equalsIgnoreCase(updatedString)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					setPropertyValue(LIST_VIDEO_CAMERA, listofCameraDevices + updatedString + "::");
					return;
				}
			}
	}

	/**
	 * Returns a new list of the tokens in stored order. The list is empty when the key is missing.
	 * Adding at the running index is the same as appending.
	 */
	public List<String> getListCameraDevices() {
		ArrayList<String> arraylist = new ArrayList<String>();
		int index = -1;
		String listofCameraDevices = getListofCameraDevices();
		if (listofCameraDevices != null) {
			// Empty tokens are skipped, so the trailing "::" adds no blank entry.
			StringTokenizer tokenizer = new StringTokenizer(listofCameraDevices, "::");
			while (tokenizer.hasMoreTokens()) {
				index++;
				arraylist.add(index, tokenizer.nextToken());
			}
		}
		else return arraylist;
		return arraylist;
	}
}
