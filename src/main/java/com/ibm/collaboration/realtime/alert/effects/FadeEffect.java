/*
 * Fades the alert in and out by covering it with a borderless, on-top shell of the same bounds
 * whose paint listener draws at the current alpha. While showing, alphaValue climbs by 5 per tick
 * and the cover paints black, since no screenshot exists yet; at 255 the real alert is shown and
 * its pixels are copied into screenShot. Hiding reverses this: the alert is hidden and the
 * screenshot is painted at a falling alpha until 0, when both shells are disposed. initialize must
 * run before any step because it creates the cover shell and its listeners.
 */
package com.ibm.collaboration.realtime.alert.effects;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FadeEffect extends TransitionEffect {
	private Shell animatedShell;
	private Image offscreenImage;
	private GC offscreenGc;
	/**
	 * Size of the current offscreenImage; the buffer is rebuilt whenever the client area no longer
	 * matches it, and starting at 0x0 makes the first paint of a non-empty shell build it.
	 */
	private final Point offscreenImageSize = new Point(0, 0);
	/**
	 * Pixels of the fully shown alert, captured once in showAlertStep and faded out while hiding;
	 * null until then.
	 */
	private Image screenShot = null;

	public FadeEffect(int secondsToStayOpen) {
		super(secondsToStayOpen);
	}

	protected void initialize() {

		// NO_BACKGROUND leaves all painting to the listener below, and copying the alert's bounds
		// makes the cover overlay it exactly.
		animatedShell = new Shell(Display.getDefault(), SWT.NO_TRIM | SWT.ON_TOP
				| SWT.NO_BACKGROUND);
		animatedShell.setBounds(alertShell.getBounds());

		animatedShell.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent event) {

				Rectangle clientRect = animatedShell.getClientArea();
				Point shellSize = new Point(clientRect.width, clientRect.height);

				GC gc = event.gc;

				try {
					if (offscreenImageSize.x != shellSize.x
							|| offscreenImageSize.y != shellSize.y) {

						if (null != offscreenImage) {
							offscreenImage.dispose();
							offscreenImage = null;
						}
						if (null != offscreenGc) {
							offscreenGc.dispose();
							offscreenGc = null;
						}

						PaletteData palette = new PaletteData(0xFF00, 0xFF0000,
								0xFF000000);
						ImageData imgData = new ImageData(shellSize.x,
								shellSize.y, 32, palette);
						imgData.type = SWT.IMAGE_COPY;

						offscreenImage = new Image(null, imgData);
						offscreenGc = new GC(offscreenImage,
								Window.getDefaultOrientation());
						offscreenImageSize.x = shellSize.x;
						offscreenImageSize.y = shellSize.y;
					}
				} finally {
					// Runs even if building the buffer fails, so any existing buffer is cleared to
					// the paint GC's background at full opacity before the translucent drawing
					// goes on top of it.
					if (null != offscreenGc) {
						// Now that the offscreenGc exists, use that to draw
						// on.
						offscreenGc.setAlpha(255);
						offscreenGc.setForeground(gc.getForeground());
						offscreenGc.setBackground(gc.getBackground());
						offscreenGc.fillRectangle(0, 0, shellSize.x,
								shellSize.y);
						gc = offscreenGc;
					}
				}
				// Paints at the current alpha: the captured alert while hiding, or a black area
				// during the first fade-in when no screenshot exists yet.
				gc.setAlpha(alphaValue);
				if (screenShot != null) {
					gc.drawImage(screenShot, 0, 0);
				} else {
					gc.setBackground(Display.getDefault().getSystemColor(
							SWT.COLOR_BLACK));
					gc.fillRectangle(event.x, event.y, event.width, event.height);
				}

				// Only when drawing went to the buffer is it copied to the screen in one step.
				if (gc == offscreenGc) {
					event.gc.drawImage(offscreenImage, 0, 0);
				}
			}
		});

		animatedShell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {

				if ((null != offscreenImage) && (!offscreenImage.isDisposed())) {
					offscreenImage.dispose();
					offscreenImage = null;
				}

				if ((null != offscreenGc) && (!offscreenGc.isDisposed())) {
					offscreenGc.dispose();
					offscreenGc = null;
				}

				if ((null != screenShot) && (!screenShot.isDisposed())) {
					screenShot.dispose();
					screenShot = null;
				}
				// Disposing the cover also disposes the alert shell, so the last hide step frees
				// both.
				if ((alertShell != null) && (!alertShell.isDisposed())) {
					alertShell.dispose();
					alertShell = null;
				}
			}
		});
	}

	/**
	 * Opacity shared by the steps and the paint listener, 0 invisible and 255 opaque; in steps of
	 * 5 it goes from 0 to 255 in 51 show ticks and back in 51 hide ticks.
	 */
	private int alphaValue = 0;

	public boolean hideAlertSatisfied() {
		if (alphaValue <= 0)
			return true;
		else
			return false;
	}

	public int hideAlertStep() {

		// From 255 this gives 250, 245, ... 0, and reaching 0 ends the hide.
		if (alphaValue >= 0)
			alphaValue -= 5;

		if (hideAlertSatisfied()) {
			alertShell.dispose();
			animatedShell.dispose();
		} else {
			alertShell.setVisible(false);
			animatedShell.setVisible(true);
			animatedShell.redraw();
		}
		return TRANSITION_TIMER_TICK;
	}

	public boolean showAlertSatisfied() {
		if (alphaValue >= 255)
			return true;
		else
			return false;
	}

	public int showAlertStep() {
		if (alphaValue < 255)
			alphaValue += 5;

		if (showAlertSatisfied()) {
			alertShell.setVisible(true);
			// Once opaque, the real alert takes over above the cover; its image is copied only the
			// first time, for the later fade-out.
			alertShell.moveAbove(animatedShell);
			if (screenShot == null) {
				screenShot = new Image(null, alertShell.getBounds().width,
						alertShell.getBounds().height);
				GC gc = new GC(alertShell);
				gc.copyArea(screenShot, 0, 0);
				gc.dispose();
			}
			animatedShell.setVisible(false);
		} else {
			if (!animatedShell.getVisible())
				animatedShell.setVisible(true);
			animatedShell.redraw();
			if (alertShell.isVisible())
				alertShell.setVisible(false);
		}
		return TRANSITION_TIMER_TICK;
	}

}
