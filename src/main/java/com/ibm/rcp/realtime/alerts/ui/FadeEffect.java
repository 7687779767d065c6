/*
 * Fades a shell in or out by covering its bounds with a borderless, always-on-top proxy shell and
 * repainting that proxy at a changing alpha. The step methods move alphaValue by 5 per call and
 * test for completion through the matching satisfied method. Painting is double-buffered through a
 * 32-bit offscreen image and GC that are rebuilt whenever the proxy's client area changes size.
 * Before a screenshot of the real shell exists the proxy paints black; once a show completes, the
 * real shell is captured and the fade-out paints that capture. Disposing the proxy releases the
 * image, GC and screenshot, and also disposes the real shell.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.rcp.jface.window.effects.TransitionEffect;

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

/**
 * This class is used to create a fading in or out effect on a shell when it
 * is opened or closed.
 *
 */
public class FadeEffect extends TransitionEffect {
	
	private Shell trueShell;
	
	private Image offscreenImage;
	private GC offscreenGc;

	/**
	 * Size of the current offscreen image; the initial (0,0) forces it to be created on the first
	 * paint.
	 */
	private final Point offscreenImageSize = new Point(0, 0);

	/**
	 * Captured once, when a show finishes, and painted by later hide steps.
	 */
	private Image screenShot = null;
	

	/**
	 * Creates a fading effect on shell "show".
	 * 
	 * @param trueShell 	Shell on which to create a fading effect
	 * @param effectType	Effect Type
	 */
	public FadeEffect(Shell trueShell, int effectType) {
		super(trueShell, effectType);
		this.trueShell = trueShell;

		// Proxy shell that is painted during the animation
		animatedShell = new Shell(Display.getDefault(), SWT.NO_BACKGROUND
				| SWT.ON_TOP | SWT.NO_TRIM);
		animatedShell.setBounds(this.trueShell.getBounds());

		animatedShell.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				Point parentSize;
				Rectangle ca = animatedShell.getClientArea();
				parentSize = new Point(ca.width, ca.height);

				GC gc = event.gc;
				try {
					// The buffer is rebuilt only when the client area size differs from the
					// buffered size.
					if (offscreenImageSize.x != parentSize.x
							|| offscreenImageSize.y != parentSize.y) {
						//Init offscreen image and gc
						
                        if (offscreenImage != null) {
                        	offscreenImage.dispose();	
							offscreenImage = null;
						}
						// release the previous GC before creating a new one
						if (offscreenGc != null) {
							offscreenGc.dispose();
							offscreenGc = null;
						}
                        PaletteData palette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);

                        ImageData imageData32 = new ImageData(parentSize.x,parentSize.y,32,palette);
                        imageData32.type = 0;
                        //Create the resource using the alpha channel
                        offscreenImage = new Image(null, imageData32);     

                        offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation());
						offscreenImageSize.x = parentSize.x;
						offscreenImageSize.y = parentSize.y;
					}
				} finally {
					// The buffer is cleared at full opacity and drawing is redirected to it; if no
					// offscreen GC exists, drawing stays on the event GC.
					if (offscreenGc != null) {
						offscreenGc.setAlpha(255);
						offscreenGc.setForeground(gc.getForeground());
						offscreenGc.setBackground(gc.getBackground());
						offscreenGc.fillRectangle(0, 0, parentSize.x,
								parentSize.y);

						gc = offscreenGc;
					}
				}

				// apply the current transparency

				gc.setAlpha(alphaValue);

				// No capture exists during the first fade-in, so a black rectangle fades in
				// instead.
				if (screenShot != null) {
					gc.drawImage(screenShot, 0, 0);
				} else {
					// Draw an opaque square
					gc.setBackground(Display.getDefault().getSystemColor(
							SWT.COLOR_BLACK));
					gc.fillRectangle(event.x, event.y, event.width, event.height);
				}
				
				// Copying the finished buffer in one draw means partial frames are never shown on
				// screen.
				if (gc == offscreenGc) {
					event.gc.drawImage(offscreenImage, 0, 0);
				}
			}
		});

		animatedShell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
                //Dispose the offscreen image.
                if (offscreenImage != null && !offscreenImage.isDisposed()) {
                	offscreenImage.dispose();
                	offscreenImage = null;
                }
				// 	Dispose the offscreen gc.
				if (offscreenGc != null && !offscreenGc.isDisposed()) {
					offscreenGc.dispose();	
					offscreenGc = null;	
				}
				// Dispose the screenshot image.
				if (screenShot != null && !screenShot.isDisposed()) {
					screenShot.dispose();
					screenShot = null;
				}
				
				// Disposing the proxy also disposes the real shell, which is how a completed hide
				// removes both.
				if (FadeEffect.this.trueShell != null && !FadeEffect.this.trueShell.isDisposed()) {
					FadeEffect.this.trueShell.dispose();
					FadeEffect.this.trueShell = null;
				}
			}
		});
	}

	/**
	 * Ranges from 0 (transparent) to 255 (opaque), starting transparent for a fade-in.
	 */
	private int alphaValue = 0;

	@Override
	public boolean hideShellSatisfied() {
		if (alphaValue <= 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hideShellStep() {
		// From 255, 51 steps of 5 reach 0, at which point both shells are disposed.
		if (alphaValue >= 0) {
			alphaValue -= 5;
		}
		
		if(hideShellSatisfied()) {
			trueShell.dispose();
			animatedShell.dispose();
		} else {
			// The real shell stays hidden during the fade so only the proxy is seen.
			trueShell.setVisible(false);
			animatedShell.setVisible(true);
			animatedShell.redraw();
		}

		return 10;
	}

	@Override
	public boolean showShellSatisfied() {
		if (alphaValue >= 255) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int showShellStep() {
		// From 0, 51 steps of 5 reach exactly 255, the opaque end point.
		if (alphaValue < 255) {
			alphaValue += 5;
		}
		if (showShellSatisfied()) {
			trueShell.setVisible(true);
			trueShell.moveAbove(animatedShell);
			// The capture copies the real shell's on-screen pixels after it is shown above the
			// proxy, and is taken only once.
			if (screenShot == null) {
				screenShot = new Image(null, trueShell.getBounds().width,
						trueShell.getBounds().height);

				GC gc = new GC(trueShell);

				gc.copyArea(screenShot, 0, 0);

				gc.dispose();
			}
			animatedShell.setVisible(false);

		} else {
			if (!animatedShell.getVisible()) {
				animatedShell.setVisible(true);
			}
			
			animatedShell.redraw();
		}
		return 10;
	}
}
