/*
 * Moves the alert shell horizontally, 20 pixels every 10 ms, between a start point just off the
 * primary monitor's edge and the target bounds from the alert window. initialize picks the side
 * from alertOnLeft, computes the target and parks the shell off screen; show steps slide it inward
 * and hide steps slide it back out until it passes the screen edge.
 */
package com.ibm.collaboration.realtime.alert.effects;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * This effect slides into and out of the alert window either from the left or
 * right side of the screen, depending on alert location.
 * 
 */
public class SlideEffect extends TransitionEffect {
	public static final int SLIDE_FROM_RIGHT = -1;
	public static final int SLIDE_FROM_LEFT = 1;
	static final int SLIDE_STEP = 20;
	static final int SLIDE_TIMER_TICK = 10;

	private int direction;
	private Rectangle finalBounds;
	private Rectangle displayArea;
	private Rectangle clientArea;

	public SlideEffect(int secondsToStayOpen) {
		super(secondsToStayOpen);
		// Start and end positions use the whole primary monitor, while the target is computed
		// inside its client area.
		displayArea = Display.getDefault().getPrimaryMonitor().getBounds();
		clientArea = Display.getDefault().getPrimaryMonitor().getClientArea();
	}

	protected void initialize() {

		if (ictAlertWindow.alertOnLeft())
			direction = SLIDE_FROM_LEFT;
		else
			direction = SLIDE_FROM_RIGHT;

		finalBounds = ictAlertWindow.calcluateAlertBounds(clientArea);
		if (direction == SLIDE_FROM_RIGHT)
			alertShell.setLocation(displayArea.width, finalBounds.y);
		else
			alertShell.setLocation(displayArea.x - finalBounds.width,
					finalBounds.y);
	}

	public boolean showAlertSatisfied() {

		if (direction == SLIDE_FROM_RIGHT) {
			if (alertShell.getLocation().x <= finalBounds.x)
				return true;
			else
				return false;
		} else {
			if (alertShell.getLocation().x >= clientArea.x)
				return true;
			else
				return false;
		}
	}

	public boolean hideAlertSatisfied() {

		if (direction == SLIDE_FROM_RIGHT) {
			if (alertShell.getLocation().x > displayArea.width)
				return true;
			else
				return false;
		} else {
			if (alertShell.getLocation().x < -finalBounds.width)
				return true;
			else
				return false;
		}
	}

	public int showAlertStep() {

		int y = alertShell.getLocation().y;
		int x = alertShell.getLocation().x;

		// Example from the right: screen width 1920 and target x 1625 give 1900, 1880, ... 1640,
		// then 1620, which passes the target and is snapped to 1625.
		x += direction * SLIDE_STEP;

		if (showAlertSatisfied(x)) {
			x = finalBounds.x;
		}
		alertShell.setLocation(x, y);

		return SLIDE_TIMER_TICK;
	}

	public int hideAlertStep() {

		int y = alertShell.getLocation().y;
		int x = alertShell.getLocation().x;

		x += -direction * SLIDE_STEP;

		alertShell.setLocation(x, y);

		return SLIDE_TIMER_TICK;
	}

	/**
	 * Tests a position before it is applied, so showAlertStep can snap to the target instead of
	 * stepping past it.
	 */
	public boolean showAlertSatisfied(int x) {

		if (direction == SLIDE_FROM_RIGHT) {
			if (x <= finalBounds.x)
				return true;
			else
				return false;
		} else {
			if (x >= clientArea.x)
				return true;
			else
				return false;
		}
	}
}
