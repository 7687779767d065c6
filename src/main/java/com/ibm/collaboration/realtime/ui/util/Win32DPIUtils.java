package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.swt.widgets.Control;

/**
 * The Windows display-scaling helper (implemented by the Windows fragment, loaded by name).
 */
public interface Win32DPIUtils {

	/** Whether the process is DPI aware. */
	boolean isDPIAware();

	/** The scale factor, in percent, of the screen that shows the control; 0 when disposed. */
	int getScaleFactor(Control control);
}
