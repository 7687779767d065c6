/*
 * Loads the native voice engine library through JNI and exposes its static native functions as one
 * lazily started, process-wide audio service. Most public methods first call loadAndInit. That
 * method loads the library once through loadGIPS. Then, if the platform supports audio, it runs
 * initInternal once: this picks the Linux sound system, initializes the engine, applies echo, gain
 * and noise settings from plugin preferences, and replays any device choices recorded before
 * loading. Devices are chosen by name: each per-device setter finds the name in the current device
 * list, turns its list position into an engine index, and passes all three indices to the int
 * setSoundDevices. That method pauses channel activity under GIPSChannel.channelLock while it
 * switches devices. All state is held in static fields shared by every caller.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class GIPSGeneral {

	/**
	 * On Linux, initInternal assigns only PulseAudio or ALSA here; OSS behaviour is entered
	 * through the OSS_MODE flag, which is set when the ALSA check path is missing.
	 */
	public enum SOUND_SYSTEM {
		OSS, ALSA, PulseAudio
	}

	/**
	 * Named after the package, so one level setting covers the whole package; its level also
	 * decides in loadGIPS whether native trace and debug trace files are created.
	 */
	public static final Logger logger = Logger.getLogger(GIPSGeneral.class
			.getPackage().getName());

	private static final String LIB_GIPS_NAME = "PhoneGridGIPS";

	/**
	 * Built as a child of the parent of the loading thread's group, which makes it a sibling of
	 * that group; loadGIPS hands it to NativeLogging for threads created by the native side.
	 */
	public static final ThreadGroup gipsThreadGroup = new ThreadGroup(
			Thread.currentThread().getThreadGroup().getParent(),
			"GIPSThreadGroup");

	/**
	 * Preference key for the PulseAudio device name; when the key is absent, setSoundDevices uses
	 * the name "pulse".
	 */
	public static final String PREF_PULSEAUDIO_DEVICE_NAME = "pulseDeviceName";

	/**
	 * Preference key read as a string on Windows; only a value equal to "true", ignoring case,
	 * selects the Unicode name getters, and when the key is absent the default "false" is
	 * registered.
	 */
	public static final String PREF_UNICODE_SUPPORT_DEVICE_NAME = "isUnicodeSupport";

	private static final String CNAME = GIPSGeneral.class.getName();

	/**
	 * Values of processPriority recording the last priority that was applied successfully, so a
	 * repeated request for the same level returns 0 without a native call.
	 */
	private static final int PRIORITY_NORMAL = 0;

	private static final int PRIORITY_HIGH = 2;

	/**
	 * Stays null until initInternal runs on Linux and is then kept for the life of the class, even
	 * across destroy; usingPulseAudio reads it.
	 */
	private static SOUND_SYSTEM s_soundSystem = null;

	/**
	 * When true, InitLinux is told to use OSS, the Linux device lists come from files named dsp*
	 * in the OSS device directory, and setSoundDevices forces the input index to equal the output
	 * index.
	 */
	private static boolean OSS_MODE = false;

	/**
	 * When true, setSoundDevices replaces all three requested device names with the PulseAudio
	 * device name; initInternal clears it again if the ALSA check path is missing.
	 */
	private static boolean usePulseAudio = false;

	/**
	 * Set once the platform-specific load step finishes without throwing; the device setters test
	 * it to decide between recording names for later and applying them now.
	 */
	private static boolean gipsLoaded = false;

	/**
	 * Makes the unsupported-platform warning in loadAndInit appear only once.
	 */
	private static boolean platformWarning = false;

	/**
	 * First trace file name the engine accepted; once set, later setTrace calls keep it and only
	 * log the rejected name.
	 */
	private static String traceFilename = null;

	private static final String DEFAULT_PULSE_DEVICE_NAME = "pulse";

	private static final String DEFAULT_UNICODE_SUPPORT = "false";

	private static int processPriority = PRIORITY_NORMAL;

	private static boolean enabledSounds = false;

	/**
	 * Each sound field holds either a file that passed checkSoundFileFormat or null; the matching
	 * getter returns it unchanged.
	 */
	private static File soundCalleeRing = null;

	private static File soundCallerRing = null;

	private static File soundHangUpCall = null;

	private static File soundBusyCall = null;

	private static File soundPauseCall = null;

	private static File soundResumeCall = null;

	private static File soundJoinCall = null;

	private static File soundLeaveCall = null;

	/**
	 * Becomes true only after native init succeeds, and destroy clears it first, so the next
	 * loadAndInit runs initInternal again; it is volatile because isInitialized reads it without
	 * the class lock.
	 */
	private static volatile boolean initialized = false;

	// GIPS Audio devices.
	protected static int deviceIn = -1;
	/**
	 * Engine indices last applied with temporary false, -1 meaning none yet. On Windows and Mac
	 * the engine index is the list position minus one, because position 0 holds the default label,
	 * while on Linux it equals the list position.
	 */
	protected static int deviceOut = -1;
	protected static int deviceRing = -1;
	/**
	 * On Windows this flag is passed as the third argument of the native SetSoundDevices, where
	 * the other platforms pass the ring index.
	 */
	public static boolean disableMicBoost = false;

	// Configure sound devices initialization.
	private static boolean configureSoundDevicesNeeded = false;
	/**
	 * Values received before the library was loaded; configureSoundDevices replays them during
	 * initInternal while configureSoundDevicesNeeded is true.
	 */
	private static String waveInDeviceTemp;
	private static String waveOutDeviceTemp;
	private static String ringDeviceTmp;
	private static boolean disableMicTemp;

	/**
	 * The matching list entries, with the list's own spelling, not the possibly differently cased
	 * name that was requested.
	 */
	private static String lastAudioInDeviceName;
	private static String lastAudioOutDeviceName;
	private static String lastRingDeviceName;

	/**
	 * Last requested names, stored before any lookup even when nothing matches; on Windows
	 * checkConfiguredDevices re-applies them.
	 */
	private static String preferredInDeviceName;
	private static String preferredOutDeviceName;
	private static String preferredRingDeviceName;

	private static boolean agcEnabled = false;

	/**
	 * Native entry points of the voice engine. The Java wrappers below treat a return of -1 as
	 * failure and then read GIPSVE_LastError for the error code.
	 */
	static native int GIPSVE_Authenticate(String strApiKey);

	static native int GIPSVE_Init();

	static native int GIPSVE_InitLinux(boolean ossMode);

	static native int GIPSVE_Terminate();

	static native String GIPSVE_GetVersion();

	static native int GIPSVE_GetCodec(int index, GIPSCodec codec);

	static native int GIPSVE_GetNofCodecs();

	static native int GIPSVE_LastError();

	static native int SetObserver(GIPSErrorObserver observer);

	static native int GIPSVE_InitRxVad(GIPSVadCallback callback);

	// Utils Functions.
	static native int GIPSVE_SetSpeakerVolume(int volume);

	static native int GIPSVE_GetSpeakerVolume();

	static native int GIPSVE_SetMicVolume(int volume);

	static native int GIPSVE_GetMicVolume();

	/**
	 * Used by the int setSoundDevices; on Windows the third argument carries the microphone boost
	 * flag instead of a ring index.
	 */
	static native int GIPSVE_SetSoundDevices(int nWaveInDeviceID,
			int nWaveOutDeviceID, int nSoundEffectWaveDeviceID);

	static native int GIPSVE_SetSoundDevices(String nWaveInDeviceID,
			String nWaveOutDeviceID);

	/**
	 * The callers pass (1, 0) to test playout and (0, 1) to test recording, and treat a return of
	 * 0 as available.
	 */
	static native int GIPSVE_CheckIfAudioIsAvailable(int isplayout,
			int isrecording);

	static native int GIPSVE_SetAGCStatus(int enabled);

	static native int GIPSVE_GetAGCStatus();

	/**
	 * Name getters take a position from 0 up to the matching count minus one; a null result is
	 * shown as "N/A" in the device lists.
	 */
	static native String GET_DEVICE_AUDIO_OUT(int deviceNumber);

	static native String GET_DEVICE_AUDIO_OUT_UNICODE(int deviceNumber);

	static native String GET_DEVICE_AUDIO_IN(int deviceNumber);

	static native String GET_DEVICE_AUDIO_IN_UNICODE(int deviceNumber);

	static native int GET_NUMBER_DEVICES_AUDIO_IN();

	static native int GET_NUMBER_DEVICES_AUDIO_OUT();

	static native int GIPSVE_SetNSStatus(int enabled, int mode);

	static native int GIPSVE_GetNSStatus();

	static native int GIPSVE_SetECStatus(int enabled);

	static native int GIPSVE_GetECStatus();

	// Process priority Functions.
	static native int SET_PRIORITY_NORMAL_WINDOWS();

	static native int SET_PRIORITY_ABOVE_NORMAL_WINDOWS();

	static native int SET_PRIORITY_HIGH_WINDOWS();

	static native int SET_PRIORITY_NORMAL_LINUX();

	static native int SET_PRIORITY_ABOVE_NORMAL_LINUX();

	static native int SET_PRIORITY_HIGH_LINUX();

	static native int GIPSVE_GetSpeechInputLevel();

	static native int GIPSVE_SetTraceFilter(int filter);

	static native int GIPSVE_SetTraceFileName(String traceFileName);

	static native int GIPSVE_SetDebugTraceFileName(String traceFileName);

	static native int GIPSVE_SetDTMFFeedbackStatus(int dtmf);

	static native int GIPSVE_GetCPULoad();

	static native int GIPSVE_GetSystemCPULoad();

	static native int GIPSVE_GetFileDuration(String fileNameUTF8, int format);

	/**
	 * Synchronized and returns at once after a successful load. Any Throwable is logged as SEVERE
	 * and swallowed, which leaves gipsLoaded false so that a later call tries the whole load
	 * again.
	 */
	private static synchronized void loadGIPS() {
		if (gipsLoaded)
			return;

		try {
			String os = null;
			// Platform.getOS throws when the Eclipse runtime is not running; a null os then makes
			// Linux fall back to System.loadLibrary.
			try {
				os = Platform.getOS();
			} catch (Exception e) {
				// Runtime plugin not available; fall back to System.loadLibrary.
				os = null;
			}

			// Linux looks inside the plugin bundle for os/<os>/<arch>/PhoneGridGIPS.so, for
			// example os/linux/x86_64/PhoneGridGIPS.so.
			if (Tools.isLinux()) {
				if (os != null) {
					StringBuffer gipsLibName = new StringBuffer();
					gipsLibName.append("os/");
					gipsLibName.append(Platform.getOS());
					gipsLibName.append("/");
					gipsLibName.append(Platform.getOSArch());
					gipsLibName.append("/");
					gipsLibName.append(getGIPSLibName());
					gipsLibName.append(".so");

					final String pathName = gipsLibName.toString();
					URL u = FileLocator.find(PhonegridPlugin.getDefault()
							.getBundle(), new Path(pathName), null);

					// When the bundle has no such file, nothing is loaded here, yet gipsLoaded is
					// still set below because nothing was thrown.
					if (u != null) {
						// FileLocator.resolve turns the bundle URL into a file URL, whose path is
						// the absolute path that System.load requires.
						URL fileURL = FileLocator.resolve(u);
						System.load(fileURL.getPath());
					}
				} else {
					System.loadLibrary(getGIPSLibName());
				}
			} else if (Tools.isMac()) {
				// Mac uses os/<os>/libPhoneGridGIPS.jnilib, which has no architecture segment and
				// adds a "lib" prefix.
				StringBuffer gipsLibName = new StringBuffer();
				gipsLibName.append("os/");
				gipsLibName.append(Platform.getOS());
				gipsLibName.append("/");
				gipsLibName.append("lib");
				gipsLibName.append(getGIPSLibName());
				gipsLibName.append(".jnilib");

				final String pathName = gipsLibName.toString();
				URL u = FileLocator.find(PhonegridPlugin.getDefault()
						.getBundle(), new Path(pathName), null);

				if (u != null) {
					URL fileURL = FileLocator.resolve(u);
					System.load(fileURL.getPath());
				}

			} else {
				// Other platforms load through java.library.path with the platform's naming, for
				// example PhoneGridGIPS.dll on Windows.
				System.loadLibrary(getGIPSLibName());
			}
			gipsLoaded = true;
			// gipsLoaded is already true, so getVersion here goes through loadAndInit and can run
			// initInternal during loading. The class lock is reentrant, and any failure, including
			// a PhoneGridException from init, is logged only at FINE.
			if (logger.isLoggable(Level.FINE)) {
				try {
					NativeLogging.setupLogging(logger);
					logger.log(Level.FINE,
							"AV native library BUILD_VERSION = " //$NON-NLS-1$
									+ NativeLogging.getLibraryVersion());
					logger.log(Level.FINE,
							new StringBuilder()
									.append("voice engine version=") //$NON-NLS-1$
									.append(getVersion()).toString());
					logger.log(Level.FINE, new StringBuilder()
							.append("video engine version=") //$NON-NLS-1$
							.append(GIPSVideoFactory.getGipsVideo().getVersion())
							.toString());

				} catch (Throwable t) {
					logger.log(Level.FINE,
							"Error enabling JNI library logging", t); //$NON-NLS-1$
				}
			}

			// A failure here is logged only at FINE and does not stop loading.
			try {
				NativeLogging.setDynamicThreadGroup(gipsThreadGroup);
			} catch (Throwable th) {
				logger.log(Level.FINE,
						"Could not set threadgroup for dynamic threads"); //$NON-NLS-1$
			}

			// The trace directory is the parent of the system.trace.file property. For example,
			// /tmp/logs/trace.log gives /tmp/logs/GIPSTrace<millis>.txt, while the default "." has
			// no parent, so the file name resolves against the working directory.
			if (logger.isLoggable(Level.FINER)) {
				File traceFileLocation = new File(System.getProperty(
						"system.trace.file", ".")); //$NON-NLS-1$ //$NON-NLS-2$
				long current = System.currentTimeMillis();

				File traceFile = new File(traceFileLocation.getParentFile(),
						new StringBuilder().append("GIPSTrace").append(current) //$NON-NLS-1$
								.append(".txt").toString()); //$NON-NLS-1$
				String traceFileStr = traceFile.getAbsoluteFile().toString();

				String debugTraceFileStr = null;
				// The debug trace file gets the same millisecond stamp as the trace file, so each
				// pair can be matched.
				if (logger.isLoggable(Level.FINEST)) {
					File debugTraceFile = new File(
							traceFileLocation.getParentFile(),
							new StringBuilder().append("GIPSDebug") //$NON-NLS-1$
									.append(current).append(".txt").toString()); //$NON-NLS-1$
					debugTraceFileStr = debugTraceFile.getAbsolutePath()
							.toString();
					logger.log(Level.FINEST,
							new StringBuilder().append("GIPS Debug trace file=") //$NON-NLS-1$
									.append(debugTraceFileStr)
									.toString());
				}
				// setTrace also calls loadAndInit, so at FINER level the engine may be initialized
				// before this method returns.
				setTrace(true, traceFileStr, debugTraceFileStr);
				logger.log(Level.FINE, new StringBuilder().append("GIPS trace file=") //$NON-NLS-1$
						.append(traceFileStr)
						.toString());
			}

			// Only Windows turns on DirectDraw in the video engine; the Mac branch does nothing.
			if (Tools.isWindows()) {
				GIPSVideoFactory.getGipsVideo().enableDirectDraw();
			} else if (Tools.isMac()) {
			}

			final String gipsVersion = GIPSVE_GetVersion();
			// At FINE level only the text before the first newline of the version string is
			// logged.
			if (logger.isLoggable(Level.FINE)) {
				logger.log(
						Level.FINE,
						new StringBuilder()
								.append(LogMessages.GIPSGeneral_9)
								.append(gipsVersion.substring(0,
										gipsVersion.indexOf("\n"))).toString());
			} else if (logger.isLoggable(Level.FINEST)) {
				logger.log(
						Level.FINE,
						new StringBuilder().append(LogMessages.GIPSGeneral_9)
								.append('\n').append(gipsVersion).toString());
			}
			NativeLogging.setupLogging();
		} catch (Throwable t) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, LogMessages.err_loading_gips, t);
		}
	}

	private static String getGIPSLibName() {
		return LIB_GIPS_NAME;
	}

	/**
	 * Loads and initializes the native library.
	 * 
	 * @throws PhoneGridException
	 */
	public static synchronized void loadAndInit() throws PhoneGridException {
		if (!gipsLoaded) {
			loadGIPS();
		}
		// On an unsupported platform the library stays loaded but initInternal never runs, and the
		// warning is logged once.
		if (OSUtils.platformSupportsAudio()) {
			if (!initialized) {
				// If initInternal throws before native init succeeds, initialized stays false and
				// the next loadAndInit tries again.
				initInternal();
			}
		} else {
			if (!platformWarning) {
				platformWarning = true;
				logger.logp(Level.WARNING, CNAME, "loadAndInit",
						LogMessages.GIPSNotInitBecausePlatform);
			}
		}
	}

	private static synchronized void initInternal() throws PhoneGridException {

		// The usePulseAudio preference is read only while s_soundSystem is null, so a later change
		// of the preference has no effect until the class is reloaded.
		if (Tools.isLinux()) {
			if (s_soundSystem == null) {
				if (PhonegridPlugin.getDefault().getPluginPreferences()
						.getBoolean("usePulseAudio")) { //$NON-NLS-1$
					s_soundSystem = SOUND_SYSTEM.PulseAudio;
				} else {
					s_soundSystem = SOUND_SYSTEM.ALSA;
				}
			}

			if (s_soundSystem != null) {
				if (s_soundSystem == SOUND_SYSTEM.OSS) {
					OSS_MODE = true;
				} else if (s_soundSystem == SOUND_SYSTEM.PulseAudio) {
					// The pending flag makes configureSoundDevices call setSoundDevices even when
					// no device was chosen beforehand; that call then replaces the null names with
					// the PulseAudio device name.
					usePulseAudio = true;

					// Configure sound devices.
					configureSoundDevicesNeeded = true;
				}
			}
		}

		// The check also runs on Mac. Under OSS the ALSA probe is skipped entirely.
		if (Tools.isLinux() || Tools.isMac()) {
			// don't check for ALSA if using OSS
			if (!OSS_MODE) {
				// A missing check path forces OSS and turns PulseAudio off even if the preference
				// asked for it; configureSoundDevicesNeeded stays as it was.
				if (!new File(Messages.linux_alsa_check).exists()) {
					if (logger.isLoggable(Level.FINER))
						logger.log(Level.FINER, NLS.bind(
								LogMessages.err_alsa_not_found,
								Messages.linux_alsa_check));
					OSS_MODE = true;
					usePulseAudio = false;
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				String audioSystem = "ALSA";
				if (usePulseAudio) {
					audioSystem = "PulseAudio";
				} else if (OSS_MODE) {
					audioSystem = "OSS";
				}
				logger.log(
						Level.FINE,
						new StringBuilder().append(LogMessages.GIPSGeneral_11)
								.append(audioSystem).toString());
			}
		}

		int status = -1;

		// Failing to register the error observer is only logged; init continues.
		status = SetObserver(GIPSErrorObserver.getObserver());
		if (status == -1) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, LogMessages.err_setting_observer,
						new Exception());
		}

		// Linux init receives the OSS flag decided above; other platforms use the plain init.
		if (Tools.isLinux()) {
			status = GIPSVE_InitLinux(OSS_MODE);
		} else {
			status = GIPSVE_Init();
		}
		if (status == -1) {
			int lastError = GIPSVE_LastError();
			// A last error of 0 is replaced with a fixed nonzero code so that throwPGException
			// still receives an error code to report.
			if (lastError == 0)
				lastError = 10999;

			GIPSErrorObserver.throwPGException(lastError);
		} else {
			initialized = true;
		}

		// A failure to register the voice activity callback is only a warning; initialized is
		// already true at this point.
		status = GIPSVE_InitRxVad(GIPSVadCallback.getInstance());
		if (status == -1) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, LogMessages.GIPSGeneral_15);
		}

		// AEC is enabled by default.
		setECStatus(true);

		// Enable or disable the AGC from the preferences.
		agcEnabled = PhonegridPlugin.getDefault().getPluginPreferences()
				.getBoolean("enable_agc");
		// Like setECStatus just above, this goes through loadAndInit again; because initialized
		// was set true earlier, that does not recurse into initInternal.
		setAGStatus(agcEnabled);

		// Noise suppression level from the preferences.
		Integer nsLevel = PhonegridPlugin.getDefault().getPluginPreferences()
				.getInt("noise_suppression");
		if (nsLevel == null) {
			nsLevel = 0;
		}

		// Noise suppression is always turned on; only its level comes from the noise_suppression
		// preference, which reads as 0 when unset.
		setNSStatus(true, nsLevel);

		// check if speaker and microphone are available
		status = GIPSVE_CheckIfAudioIsAvailable(1, 0);
		// Throwing here leaves initialized true, so later loadAndInit calls do not retry these
		// device checks.
		if (status != 0) {
			// No speaker device available.
			throw new PhoneGridException(28);
		}

		status = GIPSVE_CheckIfAudioIsAvailable(0, 1);
		if (status != 0) {
			// No microphone device available.
			throw new PhoneGridException(28);
		}

		// Sets audio devices if needed.
		configureSoundDevices();

		// Disable the DTMF feedback.
		status = GIPSVE_SetDTMFFeedbackStatus(0);

		// By this point configureSoundDevices has applied pending or preferred devices and DTMF
		// feedback is off. The listener notification is posted last, and an IllegalStateException
		// from the message processor is ignored so that init still completes.
		try {
			MessageEvent msg = new MessageEvent(
					MessageEventConstants.GipsAudioPlayerAvailable);
			msg.setProperty("gipsAudioPlayerAvailable", "true");
			MessageProcessor.getInstance().postMessageEvent(msg);
		} catch (IllegalStateException iex) {

		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSGeneral_16);
		}
	}

	/**
	 * Gets the version of the underlying GIPS library
	 * 
	 * @return {@link String} object containing the underlying GIPS library
	 *         version
	 * @throws PhoneGridException
	 */
	public static String getVersion() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetVersion();
	}

	/**
	 * Reports the chosen sound system, not the usePulseAudio flag that initInternal clears when
	 * the ALSA check path is missing.
	 */
	public static boolean usingPulseAudio() {
		boolean usePulseAudio = false;
		if (OSUtils.isLinux() && s_soundSystem != null) {
			if (s_soundSystem == SOUND_SYSTEM.PulseAudio) {
				usePulseAudio = true;
			}
		}
		return usePulseAudio;
	}

	/**
	 * Returns 0 without doing anything when not initialized. The flag is cleared before teardown,
	 * so it stays false even when termination fails.
	 */
	public static synchronized int destroy() throws PhoneGridException {
		int status = 0;

		// If GIPS is not initialized, do nothing
		if (!initialized)
			return status;
		initialized = false;
		try {
			// Channels are destroyed before the engine is terminated.
			GIPSChannel.destroyAllChannels();

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.GIPSGeneral_17);
			}

			status = GIPSVE_Terminate();
			if (status == -1) {
				GIPSErrorObserver.throwPGException(GIPSVE_LastError());
			}
		} catch (Throwable th) {
			// A PhoneGridException is passed to the caller; any other Throwable is logged as
			// SEVERE, and the last status is returned.
			if (th instanceof PhoneGridException) {
				throw (PhoneGridException) th;
			} else {
				logger.logp(Level.SEVERE, "GIPSGeneral", "destroy", //$NON-NLS-1$//$NON-NLS-2$
						th.getMessage(), th);
			}
		}
		return status;
	}

	public static String getLastAudioInDeviceName() {
		return lastAudioInDeviceName;
	}

	public static String getLastAudioOutDeviceName() {
		return lastAudioOutDeviceName;
	}

	public static String getLastRingDeviceName() {
		return lastRingDeviceName;
	}

	public static int getCPULoad() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetCPULoad();
	}

	public static int getSystemCPULoad() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetSystemCPULoad();
	}

	public static int getPlaybackFileDuration(String fileName, int format)
			throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetFileDuration(fileName, format);
	}

	public static int getNumberCodecs() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetNofCodecs();
	}

	/**
	 * The native call fills in the new codec object; its status is ignored, so an unknown id
	 * yields an object that holds only the id.
	 */
	public static GIPSCodec getCodec(int nCodecID) throws PhoneGridException {
		loadAndInit();
		GIPSCodec codec = new GIPSCodec(nCodecID);
		GIPSVE_GetCodec(nCodecID, codec);
		return codec;
	}

	/**
	 * This does not call loadAndInit, so using it before the library is loaded ends in
	 * UnsatisfiedLinkError, as any unbound JNI call does.
	 */
	public static int getLastError() {
		return GIPSVE_LastError();
	}

	public static int setSpeakerVolume(int volume) throws PhoneGridException {
		loadAndInit();
		int status = GIPSVE_SetSpeakerVolume(volume);

		// This wrapper treats any nonzero status as failure, while most others here check only for
		// -1.
		if (status != 0) {
			GIPSErrorObserver.throwPGException(GIPSVE_LastError());
		}
		return status;
	}

	public static int getSpeakerVolume() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetSpeakerVolume();
	}

	/**
	 * Returns the raw native status without turning failures into exceptions.
	 */
	public static int setMicVolume(int volume) throws PhoneGridException {
		loadAndInit();
		return GIPSVE_SetMicVolume(volume);
	}

	public static int getMicVolume() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetMicVolume();
	}

	public static boolean isRecordingAvailable() throws PhoneGridException {
		loadAndInit();

		if (GIPSVE_CheckIfAudioIsAvailable(0, 1) == 0) // is_play=0, is_rec=1
		{
			return true;
		}

		return false;
	}

	public static boolean isPlayoutAvailable() throws PhoneGridException {
		loadAndInit();

		if (GIPSVE_CheckIfAudioIsAvailable(1, 0) == 0) {
			return true;
		}

		return false;
	}
	
	
	/**
	 * The native status is ignored, and the agcEnabled field is not updated here.
	 */
	public static void setAGStatus(boolean b) throws PhoneGridException {
		loadAndInit();
		final int enabled = b ? 1 : 0;
		GIPSVE_SetAGCStatus(enabled);
	}

	public static boolean isAGEnabled() throws PhoneGridException {
		loadAndInit();
		if (GIPSVE_GetAGCStatus() == 1) {
			return true;
		}
		return false;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setNSStatus(boolean b, int level)
			throws PhoneGridException {
		loadAndInit();
		final int enabled = b ? 1 : 0;
		GIPSVE_SetNSStatus(enabled, level);
	}

	public static void setECStatus(boolean b) throws PhoneGridException {
		loadAndInit();
		final int enabled = b ? 1 : 0;
		GIPSVE_SetECStatus(enabled);
	}

	public static int getMicInputLevel() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetSpeechInputLevel();
	}

	public static synchronized String[] getDevicesAudioOut()
			throws PhoneGridException {
		loadAndInit();

		String[] audioDevicesOut = null;

		// On Windows and Mac, position 0 is the default-device label and positions 1 to count hold
		// native names. For example, count 2 gives [default, name0, name1], and a count of 0 or
		// less gives an empty array.
		if (Tools.isWindows() || Tools.isMac()) {
			int count = GET_NUMBER_DEVICES_AUDIO_OUT();

			logger.fine("Number of out devices = " + count);
			if (count > 0) {
				audioDevicesOut = new String[count + 1];

				audioDevicesOut[0] = Messages.windows_default_audio_device;

				for (int i = 0; i < count; i++) {
					if (Tools.isWindows()) {
						String isUnicodeSupportFlag = DEFAULT_UNICODE_SUPPORT;
						// The Unicode preference is read again for every device in the loop; when
						// it is absent, its default is registered and the plain getter is used.
						if (PhonegridPlugin
								.getDefault()
								.getPluginPreferences()
								.contains(
										PREF_UNICODE_SUPPORT_DEVICE_NAME)) {
							isUnicodeSupportFlag = PhonegridPlugin.getDefault()
									.getPluginPreferences()
									.getString(
											PREF_UNICODE_SUPPORT_DEVICE_NAME);
						} else {
							PhonegridPlugin
									.getDefault()
									.getPluginPreferences()
									.setDefault(
											PREF_UNICODE_SUPPORT_DEVICE_NAME,
											DEFAULT_UNICODE_SUPPORT);
						}
						if (isUnicodeSupportFlag.equalsIgnoreCase("true")) {
							audioDevicesOut[i + 1] = GET_DEVICE_AUDIO_OUT_UNICODE(i); 															
							if (audioDevicesOut[i + 1] == null) {								
							audioDevicesOut[i + 1] = "N/A"; }

						} else {
							audioDevicesOut[i + 1] = GET_DEVICE_AUDIO_OUT(i); 
							logger.fine("audio device = " + audioDevicesOut[i+1]);	
							if (audioDevicesOut[i + 1] == null) {								
								audioDevicesOut[i + 1] = "N/A"; }
						}
					}					
					// Mac always uses the plain getter and ignores the Unicode preference.
					if (Tools.isMac()) {						
						audioDevicesOut[i + 1] = GET_DEVICE_AUDIO_OUT(i); 
						logger.fine("Out Audio device = " + audioDevicesOut[i+1]);						
						if (audioDevicesOut[i + 1] == null) {								
							audioDevicesOut[i + 1] = "N/A"; }
					}				
				}

			} else {
				audioDevicesOut = new String[0];
			}
		} else if (Tools.isLinux()) {
			// Under OSS, the list is the sorted paths of files starting with "dsp" in the OSS
			// device directory, such as [/dev/dsp, /dev/dsp1], with no default label. The method
			// returns null when that directory cannot be listed.
			if (OSS_MODE) {
				// List the contents of the oss devices directory
				File f = new File(Messages.linux_oss_dev);
				FileFilter fileFilter = new FileFilter() {
					public boolean accept(File pathname) {
						if (pathname.getName().indexOf("dsp") == 0) {
							return true;
						} else {
							return false;
						}
					}
				};

				File[] ossOutFiles = f.listFiles(fileFilter);

				if (ossOutFiles != null && ossOutFiles.length >= 0) {
					audioDevicesOut = new String[ossOutFiles.length];
					logger.log(Level.FINEST,
							"Number of Devices in OSS_MODE "
									+ ossOutFiles.length);
				}
				ArrayList ossOutFilePaths = new ArrayList();
				if (audioDevicesOut != null && audioDevicesOut.length >= 0) {
					logger.log(Level.FINEST,
							"Number of audioDevicesOut in OSS_MODE "
									+ audioDevicesOut.length);

					for (int i = 0; i < audioDevicesOut.length; i++) {
						String deviceName = ossOutFiles[i].toString();
						ossOutFilePaths.add(deviceName);
					}
				} else {
					return audioDevicesOut;

				}
				// Sorting fixes the order, because the position in this sorted list is the index
				// the device setters pass to the engine.
				Collections.sort(ossOutFilePaths);
				String[] ossOutFilePathArray = (String[]) ossOutFilePaths
						.toArray(new String[ossOutFilePaths.size()]);

				return ossOutFilePathArray;
			} else {
				// ALSA
				int count = GET_NUMBER_DEVICES_AUDIO_OUT();
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,
							"Number of output devices = " + count); //$NON-NLS-1$	
				}

				// The ALSA list has no default label, so the position equals the engine index; a
				// negative count leaves the result null.
				if (count >= 0) {
					audioDevicesOut = new String[count];
				}
				if (audioDevicesOut != null && audioDevicesOut.length >= 0) {
					logger.log(Level.FINEST,
							"Number of output audioDevicesOut "
									+ audioDevicesOut.length);

					for (int i = 0; i < count; i++) {
						audioDevicesOut[i] = GET_DEVICE_AUDIO_OUT(i); 	

						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "Out Audio device " + i
									+ ": " + audioDevicesOut[i]);
						}
						if (audioDevicesOut[i] == null)
							audioDevicesOut[i] = "N/A";
					}
				} else {
					return audioDevicesOut;

				}
			}

		}
		return audioDevicesOut;
	}

	public static synchronized String[] getDevicesAudioIn()
			throws PhoneGridException {
		loadAndInit();

		String[] audioDevicesIn = null;
		if (Tools.isWindows() || Tools.isMac()) {
			int count = GET_NUMBER_DEVICES_AUDIO_IN();
			logger.fine("number of devices = " + count);

			// Same layout as getDevicesAudioOut: the default label is at position 0 and native
			// names follow.
			if (count > 0) {
				audioDevicesIn = new String[count + 1];

				audioDevicesIn[0] = Messages.windows_default_audio_device;

				for (int i = 0; i < count; i++) {				
					if (Tools.isWindows()) {
						String isUnicodeSupportFlag = DEFAULT_UNICODE_SUPPORT;
						if (PhonegridPlugin
								.getDefault()
								.getPluginPreferences()
								.contains(
										PREF_UNICODE_SUPPORT_DEVICE_NAME)) {
							isUnicodeSupportFlag = PhonegridPlugin.getDefault()
									.getPluginPreferences()
									.getString(
											PREF_UNICODE_SUPPORT_DEVICE_NAME);
						} else {
							PhonegridPlugin
									.getDefault()
									.getPluginPreferences()
									.setDefault(
											PREF_UNICODE_SUPPORT_DEVICE_NAME,
											DEFAULT_UNICODE_SUPPORT);
						}
						if (isUnicodeSupportFlag.equalsIgnoreCase("true")) {
							audioDevicesIn[i + 1] = GET_DEVICE_AUDIO_IN_UNICODE(i); 															
							if (audioDevicesIn[i + 1] == null) {								
								audioDevicesIn[i + 1] = "N/A"; }

						} else {
							audioDevicesIn[i + 1] = GET_DEVICE_AUDIO_IN(i); 
							logger.fine("audio device = " + audioDevicesIn[i+1]);	
							if (audioDevicesIn[i + 1] == null) {								
								audioDevicesIn[i + 1] = "N/A"; }

						}
					}
					else
						if (Tools.isMac()) {							
							audioDevicesIn[i + 1] = GET_DEVICE_AUDIO_IN(i); 
							logger.fine("audio device = " + audioDevicesIn[i+1]);	
							if (audioDevicesIn[i + 1] == null) {								
								audioDevicesIn[i + 1] = "N/A"; }
						}

				}
			} else {
				audioDevicesIn = new String[0];
			}
		} else if (Tools.isLinux()) {
			if (OSS_MODE) {
				// Under OSS the input list is the output file list, which matches setSoundDevices
				// forcing the input index to equal the output index.
				audioDevicesIn = getDevicesAudioOut();
			} else {
				int count = GET_NUMBER_DEVICES_AUDIO_IN();
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,
							"number of input devices = " + count); //$NON-NLS-1$
				}
				// The Linux input list has no default label, so the position is the engine index.
				audioDevicesIn = new String[count];

				for (int i = 0; i < count; i++) {
					audioDevicesIn[i] = GET_DEVICE_AUDIO_IN(i); 

					if (logger.isLoggable(Level.FINE)) {
						logger.log(
								Level.FINE,
								"In audio device " + i + ": "
										+ audioDevicesIn[i]);
					}
					if (audioDevicesIn[i] == null) audioDevicesIn[i] = "N/A";
				}
			}
		}
		return audioDevicesIn;
	}

	/**
	 * Configure sound devices.
	 */
	protected static void configureSoundDevices() {
		// Called from initInternal. Pending values are applied permanently, and the flag is
		// cleared even when that fails; otherwise, Windows re-applies the preferred names, and
		// errors are only logged.
		if (configureSoundDevicesNeeded) {
			try {
				setSoundDevices(waveInDeviceTemp, waveOutDeviceTemp,
						ringDeviceTmp, disableMicTemp, false);
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			configureSoundDevicesNeeded = false;
		} else if (Tools.isWindows()) {
			try {
				checkConfiguredDevices();
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Sets the in-coming out-going and ring devices and whether mic boost is
	 * enabled.
	 * 
	 * @param waveInDeviceTemp
	 *            Name of the in-coming sound device
	 * @param waveOutDeviceTemp
	 *            Name of the out-going sound device
	 * @param ringDeviceTmp
	 *            Name of the sound device to use when playing ring tones
	 * @param disableMicTemp
	 *            Disables mic boost.
	 * @param temporary
	 *            Whether the devices are only used temporarily and not stored
	 * @throws PhoneGridException
	 */
	public static void setSoundDevices(String waveInDeviceTemp,
			String waveOutDeviceTemp, String ringDeviceTmp,
			boolean disableMicTemp, boolean temporary) throws PhoneGridException {
		// Before the library is loaded, only the four values are recorded for
		// configureSoundDevices, and nothing is checked.
		if (!gipsLoaded) {
			GIPSGeneral.waveInDeviceTemp = waveInDeviceTemp;
			GIPSGeneral.waveOutDeviceTemp = waveOutDeviceTemp;
			GIPSGeneral.ringDeviceTmp = ringDeviceTmp;
			GIPSGeneral.disableMicTemp = disableMicTemp;
			configureSoundDevicesNeeded = true;
			return;
		}
		loadAndInit();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
					NLS.bind(LogMessages.GIPSGeneral_24, new Object[] {
							waveInDeviceTemp, waveOutDeviceTemp, ringDeviceTmp }));
		}
		// A null ring device falls back to the output device name.
		if (ringDeviceTmp == null) {
			ringDeviceTmp = waveOutDeviceTemp;
		}

		// Under PulseAudio all three names become the preferred pulse device, with "pulse" used
		// when the preference is unset.
		if (usePulseAudio) {
			String pulseDeviceName = DEFAULT_PULSE_DEVICE_NAME;
			if (PhonegridPlugin.getDefault().getPluginPreferences()
					.contains(PREF_PULSEAUDIO_DEVICE_NAME)) {
				pulseDeviceName = PhonegridPlugin.getDefault()
						.getPluginPreferences()
						.getString(PREF_PULSEAUDIO_DEVICE_NAME);
			}
			waveInDeviceTemp = pulseDeviceName;
			waveOutDeviceTemp = pulseDeviceName;
			ringDeviceTmp = pulseDeviceName;
		}

		// Setting the in-coming audio device.
		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, "GIPSGeneral", "setSoundDevices",
					"Looking for inDevice with name " + waveInDeviceTemp);
		}

		// Each of the three setters makes its own native call that combines its new index with the
		// stored indices of the other two; those stored values change only on a successful call
		// with temporary false.
		setSoundDeviceIn(waveInDeviceTemp, temporary);

		// Setting the out-going audio device.
		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, "GIPSGeneral", "setSoundDevices",
					"Looking for outDevice with name " + waveOutDeviceTemp);
		}

		setSoundDeviceOut(waveOutDeviceTemp, temporary);

		// Setting the ring device.
		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, "GIPSGeneral", "setSoundDevices",
					"Looking for ringDevice with name " + ringDeviceTmp);

		}
		setSoundDeviceRing(ringDeviceTmp, temporary);
	}

	public static void setSoundDeviceRing(String ringDeviceName,
			boolean temporary) throws PhoneGridException {
		// The preferred name is recorded before anything else, even while loading is still
		// pending.
		preferredRingDeviceName = ringDeviceName;
		if (!gipsLoaded) {
			ringDeviceTmp = ringDeviceName;
			configureSoundDevicesNeeded = true;
			return;
		}
		loadAndInit();

		boolean deviceFound = false;
		int soundDeviceID = -1;

		String[] audioOutDevices = getDevicesAudioOut();

		// Ring devices are chosen from the output list, and the first match ignoring case wins; a
		// null name never matches. On Windows, matching B in [default, A, B] at position 2 gives
		// engine index 1, and matching the default label gives -1.
		for (int i = 0; i < audioOutDevices.length; i++) {
			if (audioOutDevices[i].equalsIgnoreCase(ringDeviceName)) {
				soundDeviceID = i;

				// Store the last set ring device name.
				lastRingDeviceName = audioOutDevices[i];
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, "GIPSGeneral",
							"setSoundDeviceRing",
							"lastRingDeviceName set to "
									+ lastRingDeviceName);
				}

				deviceFound = true;
				break;
			}
		}

		if (deviceFound) {
			// Setting the ring device by indexInPanel.
			if (Tools.isLinux()) {
				// linux behaviour is different from windows
				setSoundDevices(deviceIn, deviceOut, soundDeviceID,
						disableMicBoost, temporary);
			} else {
				setSoundDevices(deviceIn, deviceOut, soundDeviceID - 1,
						disableMicBoost, temporary);
			}
		} else {
			// Sets the default one.
			if (Tools.isWindows()) {
				setSoundDevices(deviceIn, deviceOut, 0, disableMicBoost,
						temporary);
				try {
					lastRingDeviceName = audioOutDevices[1];
				} catch (Exception e) {
				}
			}
		}
	}

	public static void setSoundDeviceOut(String outDeviceName,
			boolean temporary) throws PhoneGridException {
		// Same lookup and index mapping as setSoundDeviceRing, but only the output index changes.
		preferredOutDeviceName = outDeviceName;
		if (!gipsLoaded) {
			waveOutDeviceTemp = outDeviceName;
			configureSoundDevicesNeeded = true;
			return;
		}
		loadAndInit();

		int soundDeviceID = -1;
		boolean deviceFound = false;

		String[] audioOutDevices = getDevicesAudioOut();

		for (int i = 0; i < audioOutDevices.length; i++) {
			if (audioOutDevices[i].equalsIgnoreCase(outDeviceName)) {
				soundDeviceID = i;

				// Store the last set out device name.
				lastAudioOutDeviceName = audioOutDevices[i];
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, "GIPSGeneral",
							"setSoundDeviceOut",
							"lastAudioOutDeviceName set to "
									+ lastAudioOutDeviceName);
				}

				deviceFound = true;
				break;
			}
		}

		if (deviceFound) {
			// Setting the out-going device by indexInPanel.
			if (Tools.isLinux()) {
				// linux behaviour is different from windows
				setSoundDevices(deviceIn, soundDeviceID, deviceRing,
						disableMicBoost, temporary);
			} else {
				setSoundDevices(deviceIn, soundDeviceID - 1, deviceRing,
						disableMicBoost, temporary);
			}
		} else {
			// Sets the default one.
			if (Tools.isWindows()) {
				setSoundDevices(deviceIn, 0, deviceRing, disableMicBoost,
						temporary);
				try {
					lastAudioOutDeviceName = audioOutDevices[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void setSoundDeviceIn(String inDeviceName, boolean temporary)
			throws PhoneGridException {
		// Same lookup and index mapping as setSoundDeviceRing, using the input list and changing
		// only the input index.
		preferredInDeviceName = inDeviceName;
		if (!gipsLoaded) {
			waveInDeviceTemp = inDeviceName;
			configureSoundDevicesNeeded = true;
			return;
		}
		loadAndInit();

		int soundDeviceID = -1;
		boolean deviceFound = false;
		String[] audioInDevices = getDevicesAudioIn();

		for (int i = 0; i < audioInDevices.length; i++) {
			if (audioInDevices[i].equalsIgnoreCase(inDeviceName)) {
				soundDeviceID = i;

				// Store the last set in device name.
				lastAudioInDeviceName = audioInDevices[i];
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, "GIPSGeneral", "setSoundDeviceIn",
							"lastAudioInDeviceName set to "
									+ lastAudioInDeviceName);
				}

				deviceFound = true;
				break;
			}
		}

		if (deviceFound) {
			// Setting the in-coming device by indexInPanel.
			if (Tools.isLinux()) {
				// linux behaviour is different from windows
				setSoundDevices(soundDeviceID, deviceOut, deviceRing,
						disableMicBoost, temporary);
			} else {
				setSoundDevices(soundDeviceID - 1, deviceOut, deviceRing,
						disableMicBoost, temporary);
			}
		} else {
			// Sets the default one.
			if (Tools.isWindows()) {
				setSoundDevices(0, deviceOut, deviceRing, disableMicBoost,
						temporary);
				try {
					lastAudioInDeviceName = audioInDevices[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes the class lock and then GIPSChannel.channelLock, so code that holds channelLock should
	 * not wait for this class's lock.
	 */
	protected static synchronized void setSoundDevices(int waveInDevice,
			int waveOutDevice, int ringDevice, boolean disableMic,
			boolean temporary) throws PhoneGridException {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
					"Entered into setSoundDevices for audio devices");
		}
		int status = -1;
		synchronized (GIPSChannel.channelLock) {
			// Channels are stopped before the switch and resumed after it, inside the same lock.
			// If the native call fails, channel activity is resumed before throwPGException.
			GIPSChannel.stopChannelsActivity();

			if (Tools.isWindows()) {
				status = GIPSVE_SetSoundDevices(waveInDevice, waveOutDevice,
						disableMic ? 1 : 0);
				if (logger.isLoggable(Level.FINE)) {
					logger.log(
							Level.FINE,
							NLS.bind(LogMessages.GIPSGeneral_27, new Object[] {
									waveInDevice, waveOutDevice, ringDevice,
									disableMic, temporary, status }));
				}
			} else if (Tools.isLinux()) {
				// Under OSS, output 0 becomes -1 and the input copies the output. For example, (2,
				// 0, 3) becomes (-1, -1, 3), and those mapped values are what get stored, which
				// the getters read back as position 0.
				if (OSS_MODE) {
					if (waveOutDevice == 0) {
						waveOutDevice = -1;
					}
					waveInDevice = waveOutDevice;
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "setSoundDevices",
							"Calling GIPSVE_SetSoundDevices(" + waveInDevice
									+ ", " + waveOutDevice + ", " + ringDevice
									+ ")");
				}

				// On a platform that is none of the three, status stays -1 and the call fails
				// through the error path.
				status = GIPSVE_SetSoundDevices(waveInDevice, waveOutDevice,
						ringDevice);
			} else if (Tools.isMac()) {
				status = GIPSVE_SetSoundDevices(waveInDevice, waveOutDevice,
						ringDevice);
			}
			// A status other than 0 or -1 neither throws nor updates the stored indices.
			if (status == -1) {
				GIPSChannel.resumeChannelsActivity();
				GIPSErrorObserver.throwPGException(GIPSVE_LastError());
			} else if (status == 0 && !temporary) {
				// if temporary, the current sound devices will be used.
				// if not and the set devices succeed, then we store the
				// current audio devices

				deviceIn = waveInDevice;
				deviceOut = waveOutDevice;
				deviceRing = ringDevice;
				disableMicBoost = disableMic;
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.GIPSGeneral_39,
							new Object[] { deviceIn, deviceOut, deviceRing }));
				}
			}

			GIPSChannel.resumeChannelsActivity();
		}
	}

	public static String getSoundDeviceRing() throws PhoneGridException {
		loadAndInit();
		// On Windows, checkConfiguredDevices first re-applies all three preferred names, so this
		// getter can itself switch devices before reading.
		checkConfiguredDevices();
		if (Tools.isLinux()) {
			// This undoes the index mapping from setSoundDeviceRing. On Linux, -1 (never
			// stored) reads list entry 0. On Windows and Mac, stored index n reads entry n + 1,
			// because entry 0 is the default label; -1 reads that default label.
			return getDevicesAudioOut()[(deviceRing == -1) ? 0 : deviceRing];
		}
		// for windows and mac the default device is at the beginning of the array
		return getDevicesAudioOut()[deviceRing + 1];
	}

	/**
	 * Same index mapping and Windows re-application as getSoundDeviceRing, using the output index.
	 */
	public static String getSoundDeviceOut() throws PhoneGridException {
		loadAndInit();
		checkConfiguredDevices();
		if (Tools.isLinux()) {
			return getDevicesAudioOut()[(deviceOut == -1) ? 0 : deviceOut];
		}
		return getDevicesAudioOut()[deviceOut + 1];
	}

	/**
	 * Same as getSoundDeviceOut, but it reads the input list and the input index.
	 */
	public static String getSoundDeviceIn() throws PhoneGridException {
		loadAndInit();
		checkConfiguredDevices();

		if (Tools.isLinux()) {
			return getDevicesAudioIn()[(deviceIn == -1) ? 0 : deviceIn];
		}
		return getDevicesAudioIn()[deviceIn + 1];
	}

	public static void setMicrophoneBoostEnabled(boolean disableMic)
			throws PhoneGridException {
		// Before loading, the argument is saved unchanged and the devices are only marked for
		// configuration.
		if (!gipsLoaded) {
			disableMicTemp = disableMic;
			configureSoundDevicesNeeded = true;
			return;
		}
		loadAndInit();

		// The stored flag is the negation of the argument, so passing true stores false; it is
		// then applied permanently with the current indices.
		disableMicBoost = !disableMic;
		setSoundDevices(deviceIn, deviceOut, deviceRing, disableMicBoost, false);
	}

	/**
	 * A -1 from the filter call is turned into a PhoneGridException using the last native error.
	 */
	private static int setDebugTrace(boolean enabled) throws PhoneGridException {
		int status = 0;

		if (enabled) {
			status = GIPSVE_SetTraceFilter(0x00000002); // debug
		} else {
			status = GIPSVE_SetTraceFilter(0x00000000); // off
		}
		if (status == -1) {
			GIPSErrorObserver.throwPGException(GIPSVE_LastError());
		}
		return status;
	}
	private static int setDebugTraceFileName(String traceFileName)
			throws PhoneGridException {
		int status = 0;
		status = GIPSVE_SetDebugTraceFileName(traceFileName);
		if (status == -1) {
			GIPSErrorObserver.throwPGException(GIPSVE_LastError());
		}
		return status;
	}
	
	
	
	private static int setTrace(boolean enabled) throws PhoneGridException {
		int status = 0;

		if (enabled) {
			status = GIPSVE_SetTraceFilter(0x00000002); // debug
		} else {
			status = GIPSVE_SetTraceFilter(0x00000000); // off
		}
		if (status == -1) {
			GIPSErrorObserver.throwPGException(GIPSVE_LastError());
		}
		return status;
	}
	public static void setTrace(boolean enabled, String traceFileName, String debugTraceFileName)
			throws PhoneGridException {
		loadAndInit();

		// The engine trace file is set only once per process. For example, setTrace(true, "a.txt",
		// null) followed by setTrace(true, "b.txt", null) keeps a.txt and only logs b.txt.
		if (traceFilename == null && traceFileName != null) {
			// Set the filename only once
			int status = GIPSVE_SetTraceFileName(traceFileName);
			if (status == -1) {
				GIPSErrorObserver.throwPGException(GIPSVE_LastError());
			}
			traceFilename = traceFileName;
		} else {
			logger.log(Level.FINE,new StringBuilder()
					.append("trace file already set traceFilename=") //$NON-NLS-1$
					.append(traceFilename)
					.append(" unable to use filename=") //$NON-NLS-1$
					.append(traceFileName)
					.toString());
		}
		// A non-null debug trace name is passed to the engine on every call, unlike the main trace
		// name.
		if (null != debugTraceFileName) {
			int status = GIPSVE_SetDebugTraceFileName(debugTraceFileName);
			if (status == -1) {
				GIPSErrorObserver.throwPGException(GIPSVE_LastError());
			}
		}
		// The filter is applied only after some trace file name has been accepted.
		if (traceFilename != null) {
			setTrace(enabled);
		}
	}
	
	/**
	 * The debug file name is applied first, when given, and then the filter.
	 */
	public static void setDebugTrace(boolean enabled, String traceFileName) throws PhoneGridException {
		loadAndInit();
		if (null != traceFileName) {
			setDebugTraceFileName(traceFileName);
		}
		setDebugTrace(enabled);

		
	}

	/**
	 * Enables or disables all the alarms sound played by this class.
	 * 
	 * @param enable
	 *            <code>true</code> to enable the sounds, <code>false</code> to
	 *            disable them
	 */
	public static void enableSoundAlerts(boolean enable) {
		GIPSGeneral.enabledSounds = enable;
	}

	/**
	 * Sets the sound of a busy tone.
	 * 
	 * @param soundBusyCall
	 *            Name of the busy tone. It must be an ".wav" file.
	 * @throws PhoneGridException
	 *             Exception thrown in case of some error.
	 */
	public static void setSoundBusyTone(File soundBusyCall)
			throws PhoneGridException {
		checkSoundFileFormat(soundBusyCall);
		GIPSGeneral.soundBusyCall = soundBusyCall;
	}

	/**
	 * Sets the callee ring sound of the phone grid.
	 * 
	 * @param soundCalleeRing
	 *            Name of the callee ring sound. It must be an ".wav" file.
	 * 
	 * @throws PhoneGridException
	 */
	public static void setSoundCalleeRing(File soundCalleeRing)
			throws PhoneGridException {
		checkSoundFileFormat(soundCalleeRing);
		GIPSGeneral.soundCalleeRing = soundCalleeRing;
	}

	/**
	 * Sets the caller ring sound of the phone grid.
	 * 
	 * @param soundCallerRing
	 *            Name of the caller ring sound. It must be an ".wav" file.
	 * @throws PhoneGridException
	 */
	public static void setSoundCallerRing(File soundCallerRing)
			throws PhoneGridException {
		checkSoundFileFormat(soundCallerRing);
		GIPSGeneral.soundCallerRing = soundCallerRing;
	}

	/**
	 * Sets the ring tone to play when the current call is being hang up.
	 * 
	 * @param soundHangUpCall
	 *            Name of the hang up call tone. It must be an ".wav" file.
	 * @throws PhoneGridException
	 *             Exception thrown in case of some error.
	 */
	public static void setSoundHangUpCall(File soundHangUpCall)
			throws PhoneGridException {
		checkSoundFileFormat(soundHangUpCall);
		GIPSGeneral.soundHangUpCall = soundHangUpCall;
	}

	/**
	 * Sets the ring tone to play when the current call is being paused.
	 * 
	 * @param soundPauseCall
	 *            Name of the pause call tone. It must be an ".wav" file.
	 * @throws PhoneGridException
	 *             Exception thrown in case of some error.
	 */
	public static void setSoundPauseCall(File soundPauseCall)
			throws PhoneGridException {
		checkSoundFileFormat(soundPauseCall);
		GIPSGeneral.soundPauseCall = soundPauseCall;
	}

	/**
	 * Sets the ring tone to play when the current call is being resumed.
	 * 
	 * @param soundResumeCall
	 *            Name of the resume call tone. It must be an ".wav" file.
	 * @throws PhoneGridException
	 *             Exception thrown in case of some error.
	 */
	public static void setSoundResumeCall(File soundResumeCall)
			throws PhoneGridException {
		checkSoundFileFormat(soundResumeCall);
		GIPSGeneral.soundResumeCall = soundResumeCall;
	}

	private static void checkSoundFileFormat(File file)
			throws PhoneGridException {
		// Null passes, so each sound setter called with null clears its stored file.
		if (file == null) {
			return;
		}
		// Only checks that the file exists and is readable.
		if (!file.exists() || !file.canRead()) {
			throw new PhoneGridException(file.getAbsolutePath(), PhoneGridException.INVALID_SOUND_FILE);
		}
	}

	/**
	 * Returns whether sound alerts mode has been enable or not.
	 * 
	 * @return <code>true</code> if the sound alerts has been enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isSoundAlertsEnabled() {
		return enabledSounds;
	}

	/**
	 * This method sets the jvm process priority to normal. This is the default
	 * priority for this class.
	 * 
	 * @return 0 on success and -1 on error
	 */
	protected static synchronized int setProcessPriorityNormal() {
		// A failed init is ignored here, and processPriority starts at normal, so the first call
		// returns 0 without any native call.
		try {
			loadAndInit();
		} catch (PhoneGridException e) {
		}

		if (processPriority == PRIORITY_NORMAL) {
			// Priority was previously set to this, no need to ask PhoneGrid for
			// it
			return 0;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSGeneral_42);
		}

		int status = -1;
		// Mac counts as success without a native call. Linux is checked separately, and any other
		// platform keeps -1, which is logged as SEVERE.
		if (Tools.isWindows()) {
			status = SET_PRIORITY_NORMAL_WINDOWS();
		} else if (Tools.isMac()) {
			status = 0;
		}

		if (Tools.isLinux()) {
			status = SET_PRIORITY_NORMAL_LINUX();
		}

		if (status == -1) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(LogMessages.err_setting_process_priority);
			}
		} else {
			// The level is recorded only on success, so a failed change is tried again on the next
			// call.
			processPriority = PRIORITY_NORMAL;
		}

		return status;

	}

	/**
	 * This method sets the jvm process priority to above normal for windows and
	 * high for LINUX.
	 * 
	 * @return 0 on success and -1 on error
	 * @throws PhoneGridException
	 */
	protected static synchronized int setProcessPriorityHigh()
			throws PhoneGridException {
		// Unlike setProcessPriorityNormal, an init failure is passed to the caller. Windows raises
		// the priority only to above normal, while Linux uses high.
		loadAndInit();
		if (processPriority == PRIORITY_HIGH) {
			return 0;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSGeneral_43);
		}

		int status = -1;
		if (Tools.isWindows()) {
			status = SET_PRIORITY_ABOVE_NORMAL_WINDOWS();
		} else if (Tools.isMac()) {
			status = 0;
		}

		if (Tools.isLinux()) {
			status = SET_PRIORITY_HIGH_LINUX();
		}

		if (status == -1) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(LogMessages.err_setting_process_priority);
			}
		} else {
			processPriority = PRIORITY_HIGH;
		}

		return status;

	}

	public static void switchFromRingDevices() throws PhoneGridException {
		// Re-applies the stored indices as a temporary change with the mic flag false, which
		// leaves the stored state untouched.
		setSoundDevices(deviceIn, deviceOut, deviceRing, false, true);
	}

	public static void switchToRingDevices() throws PhoneGridException {
		// Sends output to the ring device temporarily, so the stored indices still describe the
		// call devices for switchFromRingDevices; it is skipped when ring and output are already
		// the same.
		if (deviceRing != deviceOut) {
			setSoundDevices(deviceIn, deviceRing, deviceRing, false, true);
		}

	}

	public static File getSoundBusyCall() {
		return soundBusyCall;
	}

	public static File getSoundCalleeRing() {
		return soundCalleeRing;
	}

	public static File getSoundCallerRing() {
		return soundCallerRing;
	}

	public static File getSoundHangUpCall() {
		return soundHangUpCall;
	}

	public static File getSoundPauseCall() {
		return soundPauseCall;
	}

	public static File getSoundResumeCall() {
		return soundResumeCall;
	}

	public static File getSoundJoinCall() {
		return soundJoinCall;
	}

	public static File getSoundLeaveCall() {
		return soundLeaveCall;
	}

	/**
	 * Sets the join notification tone for the PhoneGrid.
	 * 
	 * @param soundJoinCall
	 *            Name of the join call tone. It must be an ".wav" file.
	 * @throws PhoneGridException
	 *             Exception thrown in case of some error.
	 */
	public static void setSoundJoinCall(File soundJoinCall)
			throws PhoneGridException {
		checkSoundFileFormat(soundJoinCall);
		GIPSGeneral.soundJoinCall = soundJoinCall;
	}

	/**
	 * Sets the leave notification tone for the PhoneGrid.
	 * 
	 * @param soundLeaveCall
	 *            Name of the leave call tone. It must be an ".wav" file.
	 * @throws PhoneGridException
	 *             Exception thrown in case of some error.
	 */
	public static void setSoundLeaveCall(File soundLeaveCall)
			throws PhoneGridException {
		checkSoundFileFormat(soundLeaveCall);
		GIPSGeneral.soundLeaveCall = soundLeaveCall;
	}

	/**
	 * On Windows, re-applies the preferred out-going, ring and in-coming
	 * audio devices.
	 */
	protected static void checkConfiguredDevices() throws PhoneGridException {
		// Order is output, ring, then input, each a separate lookup and native call. A preferred
		// name that was never set is null, matches nothing, and selects the default index 0.
		if (Tools.isWindows()) {
			setSoundDeviceOut(preferredOutDeviceName, false);
			setSoundDeviceRing(preferredRingDeviceName, false);
			setSoundDeviceIn(preferredInDeviceName, false);
		}

	}

}
