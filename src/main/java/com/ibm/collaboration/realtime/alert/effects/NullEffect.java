package com.ibm.collaboration.realtime.alert.effects;

/**
 * This effect performs no transitions during alert displays. That is, alerts
 * appear and disappear immediately.
 * 
 */
public class NullEffect extends TransitionEffect {
	/**
	 * Fixed delay returned by every step; both transitions finish on their first check.
	 */
	static final int NULL_TIMER_TICK = 100;

	public NullEffect(int secondsToStayOpen) {
		super(secondsToStayOpen);
	}

	public boolean showAlertSatisfied() {
		return true;
	}

	public boolean hideAlertSatisfied() {
		return true;
	}

	public int showAlertStep() {
		return NULL_TIMER_TICK;
	}

	public int hideAlertStep() {
		return NULL_TIMER_TICK;
	}
}
