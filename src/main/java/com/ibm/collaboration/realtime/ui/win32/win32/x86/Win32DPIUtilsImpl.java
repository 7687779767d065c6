package com.ibm.collaboration.realtime.ui.win32.win32.x86;

import com.ibm.collaboration.realtime.ui.util.Win32DPIUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Control;

public class Win32DPIUtilsImpl implements Win32DPIUtils {
	private static final Logger logger = Logger.getLogger(Win32DPIUtilsImpl.class.getPackage().getName());
	static {
		try {
			// A load failure is only logged, and calling the native methods afterwards throws
			// UnsatisfiedLinkError.
			System.loadLibrary("Win32DPIUtils");
		} catch (Throwable t) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Failed to load Win32DPIUtils.dll, Exception follows");
			}
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, t.getMessage(), t);
			}
		}
	}

	/**
	 * Returns the scale factor of the screen device on which the window
	 * identified by the given handle is shown.
	 *
	 * @param hWnd the window handle
	 * @return the scale factor
	 */
	public native int getScaleFactor(int hWnd);

	/**
	 * Returns whether the process is DPI aware.
	 */
	public native boolean isDPIAware();

	/**
	 * Returns the scale factor for the given control, or 0 if it is disposed.
	 */
	public int getScaleFactor(Control control) {
		// A disposed control's handle can't be queried, so 0 is returned instead.
		if (control.isDisposed()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "The window is disposed and scale factor can't be identified.");
			}
			return 0;
		}
		return getScaleFactor(control.handle); 
	}
};
