/*
 * Drives native window operations for one SWT shell through a native library loaded when the class
 * initialises. setShell stores the shell's native handle in hwnd, and the topmost, restore and
 * flash wrappers pass that handle to native methods, so setShell has to run first; until then hwnd
 * is 0. If the library fails to load, dllLoaded stays false and setShell, notifyUser and those
 * wrappers do nothing.
 */
package com.ibm.collaboration.realtime.ui.win32.win32.x86;

import com.ibm.collaboration.realtime.ui.util.window.AbstractWindowUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

public class Win32WindowUtils2 extends AbstractWindowUtils {
	private static final Logger logger = Logger.getLogger(Win32WindowUtils2.class.getPackage().getName());
	/**
	 * Set once in the static initialiser and checked by each gated method.
	 */
	static boolean dllLoaded = false;
	private int hwnd;

	static {
		try {
			System.loadLibrary("Win32WindowUtils2");
			dllLoaded = true;
		} catch (Throwable t) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Failed to load Win32WindowUtils2, Exception follows");
			}
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, t.getMessage(), t);
			}
			dllLoaded = false;
		}
	}

	public synchronized native int getHWND(String windowName);

	public native void flashWindow(int hwnd, boolean invert);

	public native void topMostWOActivating(int hwnd, boolean topMost);

	public native void restoreWOActivating(int hwnd);

	@Override
	protected void setShell(Shell widget) {
		if (dllLoaded && widget != null) {
			Shell shell = (Shell) widget;
			// Give the shell a unique temporary title to look up its native handle
			String shellText = shell.getText();
			// getHWND finds the window by title, so a random temporary title makes the match point
			// at this shell; the original title is restored afterwards.
			shell.setText(" " + Math.random());
			hwnd = getHWND(shell.getText());
			shell.setText(shellText);
		}
	}

	@Override
	public void setOnTopWOActivating(boolean onTop) {
		if (dllLoaded) {
			// setOnTop makes the same native call, so the two methods behave alike.
			topMostWOActivating(hwnd, onTop);
		}
	}

	@Override
	public void restoreWhenMinimizedWOActivating() {
		if (dllLoaded) {
			restoreWOActivating(hwnd);
		}
	}

	@Override
	public void notifyUser(boolean force) {
		if (dllLoaded && force) {
			// Flashing happens only when force is true, so invert passed here is always true; a
			// new thread keeps the native call off the caller's thread.
			runFlashThread(force);
		}
	}
	
	@Override
	public void flashWindow(boolean invert) {
		if (dllLoaded) {
			flashWindow(hwnd, invert);
		}
	}
	
	@Override
	public void setOnTop(boolean onTop) {
		if (dllLoaded) {
			topMostWOActivating(hwnd, onTop);
		}
	}

	private synchronized void runFlashThread(final boolean invert) {
		Thread flashThread = new Thread(new StringBuilder().append("FlashThread: [Invert=").append(invert).append("]").toString()) {
			@Override
			public void run() {
				flashWindow(hwnd, invert);
			}
		};
		flashThread.start();
	}
	
	/**
	 * Returns the names of the installed mail clients.
	 */
	public native String getMailClientNames();

	/**
	 * Opens a mail composition with the given recipient, subject, body and
	 * attachment.
	 */
	public native int invokeMailComposition(String to, String subject, String bodyHtml, String fileToAttach);
}
