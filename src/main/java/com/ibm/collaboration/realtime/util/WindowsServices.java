package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/** windows specific operations */
public class WindowsServices {
	protected static boolean dll_loaded = false;

	static final Logger logger = Logger.getLogger(WindowsServices.class.getPackage().getName());

	static {
		// The library is loaded only when OSUtils finds the DLL file. Any Throwable, including
		// UnsatisfiedLinkError, leaves dll_loaded false.
		try {
			// load windows services lib so we can get the memory size
			String path = com.ibm.collaboration.realtime.util.OSUtils.getExecutablePath("windows_services.dll");
			if (path != null) {
				File pfile = new File(path);
				if (pfile.exists()) {
					System.loadLibrary("windows_services");
					dll_loaded = true;
				}
			}
		} catch (Throwable e) {
			dll_loaded = false;
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.WindowsServices_1, e);
			}
		}
	}

	public static boolean loaded() {
		return dll_loaded;
	}

	/** get memory size */
	public static int getMemSize() {
		// Returns 0 when the library is not loaded, instead of calling the native method.
		int memSize = 0;
		if (dll_loaded) {
			memSize = getMemSizeNative();
		}

		return memSize;
	}

	/**
	 * get disk size
	 * 
	 * @throws Exception - get from JNI layer
	 */
	public native static int getDiskSizeNative(String driveLetter) throws Exception;

	/**
	 * get disk utilization
	 * 
	 * @throws Exception - get from JNI layer
	 */
	public native static int getDiskUtilizationNative(String driveLetter) throws Exception;

	/** get memory size */
	public native static int getMemSizeNative();
}
