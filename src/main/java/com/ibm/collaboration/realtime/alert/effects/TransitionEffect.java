/*
 * Drives an alert through three timer phases on the display thread. showAlert runs showAlertStep
 * repeatedly, waiting the delay each step returns, until showAlertSatisfied. stayOpen then polls
 * every 100 ms until the open time runs out or the window asks to close. hideAlert runs
 * hideAlertStep until hideAlertSatisfied, then disposes the shell and calls cleanUp. Subclasses
 * supply the steps and checks and may override initialize, which runs once before the first step;
 * showAlert must come first, since it sets the shell and window the later phases use.
 */
package com.ibm.collaboration.realtime.alert.effects;

import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.rcp.realtime.alerts.ui.DefaultAlertWindow;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for common functionality across all transition effects.
 * 
 */
public abstract class TransitionEffect {

	protected Display display;
	protected Shell alertShell;
	protected int timeToStayOpen;
	protected DefaultAlertWindow ictAlertWindow;
	protected int secondsOpen = 0;

	static final int OPEN_TIMER_TICK = 100;
	static final int TRANSITION_TIMER_TICK = 10;

	public abstract boolean showAlertSatisfied();

	public abstract int showAlertStep();

	public abstract boolean hideAlertSatisfied();

	public abstract int hideAlertStep();

	public TransitionEffect(int secondsToStayOpen) {
		// Stored in milliseconds, so -1 second becomes -1000, the value stayOpen treats as never
		// hide.
		timeToStayOpen = secondsToStayOpen * 1000;
	}

	protected void initialize() {
	}

	public void showAlert(DefaultAlertWindow ictAlertWindow) {
		this.ictAlertWindow = ictAlertWindow;
		this.display = ictAlertWindow.getAlertShell().getDisplay();

		alertShell = ictAlertWindow.getAlertShell();

		if (alertShell.isDisposed())
			return;

		initialize();

		alertShell.setVisible(true);
		Runnable showAnimater = new Runnable() {
			public void run() {
				int sleepTime = showAlertStep();
				if (showAlertSatisfied()) {
					stayOpen();
				} else {
					display.timerExec(sleepTime, this);
				}
			}
		};

		display.timerExec(TRANSITION_TIMER_TICK, showAnimater);

	}

	public void hideAlert() {
		if (alertShell.isDisposed())
			return;

		Runnable hideAnimater = new Runnable() {
			public void run() {
				int sleepTime = hideAlertStep();
				if (hideAlertSatisfied()) {
					cleanUpResources();
				} else {
					display.timerExec(sleepTime, this);
				}
			}
		};
		display.timerExec(TRANSITION_TIMER_TICK, hideAnimater);
	}

	public void stayOpen() {
		if (alertShell.isDisposed())
			return;

		// secondsOpen counts milliseconds: with 5 seconds, hiding starts after 50 ticks of 100 ms,
		// and ticks while maintainAlert is true are not counted.
		secondsOpen = 0;
		Runnable showDelayer = new Runnable() {
			public void run() {

				if (ictAlertWindow.alertWindowModified) {
					MagicCarpet.debugTrace("alertwindow modified, killing effects");
					return;
				}

				// Parsed as (time up and not maintained) or closeAlertNow, so closeAlertNow hides
				// even a maintained alert.
				if (secondsOpen >= timeToStayOpen
						&& !ictAlertWindow.maintainAlert()
						|| ictAlertWindow.closeAlertNow) {
					// An open time of -1 seconds keeps the alert from being hidden
					if (timeToStayOpen == -1000)
						return;

					hideAlert();
				} else {
					display.timerExec(OPEN_TIMER_TICK, this);
					if (!ictAlertWindow.maintainAlert())
						secondsOpen += OPEN_TIMER_TICK;
				}
			}
		};
		display.timerExec(OPEN_TIMER_TICK, showDelayer);

	}

	protected void cleanUpResources() {
		ictAlertWindow.getAlertShell().dispose();
		ictAlertWindow.cleanUp();
	}
}
