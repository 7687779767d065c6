package com.ibm.collaboration.realtime.ui.util;

import java.util.TimerTask;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Animates a GIF file on a control: run by an AnimatedGifTimer every few milliseconds, it draws
 * the next frame at (x, y) once the current frame's delay has passed, while isVisible is set.
 */
public class GifAnimatingRunnable extends TimerTask {

	public boolean isVisible;
	private final Display display;
	private final Control control;
	private final int x;
	private final int y;
	private final ImageData[] frames;
	private int frame;
	private long nextFrameAt;

	public GifAnimatingRunnable(String gifPath, Display display, Control control, int x, int y) {
		this.display = display;
		this.control = control;
		this.x = x;
		this.y = y;
		ImageData[] loaded;
		try {
			loaded = new ImageLoader().load(gifPath);
		} catch (SWTException e) {
			// A file that can't be read leaves no frames, so run never draws anything.
			loaded = new ImageData[0];
		}
		frames = loaded;
	}

	public void run() {
		long now = System.currentTimeMillis();
		// The empty-frames check also keeps the modulo below from dividing by zero.
		if (!isVisible || frames.length == 0 || now < nextFrameAt || display.isDisposed()) {
			return;
		}
		final ImageData data = frames[frame];
		frame = (frame + 1) % frames.length;
		// the delay is in hundredths of a second
		nextFrameAt = now + Math.max(data.delayTime, 1) * 10L;
		// run is called on the timer thread; drawing must happen on the display thread.
		display.asyncExec(new Runnable() {
			public void run() {
				// The control may be disposed between scheduling and running.
				if (control.isDisposed()) {
					return;
				}
				Image image = new Image(display, data);
				GC gc = new GC(control);
				// data.x and data.y place the frame within the GIF's logical screen.
				gc.drawImage(image, x + data.x, y + data.y);
				gc.dispose();
				// The per-frame image and GC are released right after drawing, so nothing
				// accumulates across frames.
				image.dispose();
			}
		});
	}
}
