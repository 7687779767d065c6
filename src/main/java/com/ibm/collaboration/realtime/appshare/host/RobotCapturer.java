package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.Capturer;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;

/**
 * Captures screen areas through the AWT robot (the platforms without the native capture library).
 */
public class RobotCapturer implements Capturer {
	private final Robot robot;

	public RobotCapturer() throws AWTException {
		// Throws AWTException where the platform allows no low-level input control, and
		// HeadlessException when headless.
		robot = new Robot();
	}

	public ASImage getScreenCapture(int x, int y, int width, int height) {
		// Each call takes a fresh capture at screen coordinates.
		return new RasterImage(robot.createScreenCapture(new Rectangle(x, y, width, height)));
	}

	public void cleanupScreenCaptures() {
		// each capture is flushed by its region once it is replaced
	}
}
