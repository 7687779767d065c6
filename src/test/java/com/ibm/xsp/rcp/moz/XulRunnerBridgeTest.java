/*
 * Drives the page view's dirty flag through a real browser widget, and checks the mirrored toolbar
 * image. A proxy view records each setDirty argument in an atomic reference, where null means no
 * call since the last reset. The test pumps the display until the bridge reports the loaded page
 * clean, then fires synthetic DOM events and reads the flag after each one.
 */
package com.ibm.xsp.rcp.moz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;

import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.xsp.rcp.util.RcpUtil;

/**
 * The page view's dirty state follows the page: a loaded page is clean, a key typed in a field
 * or a click on a button input makes it dirty, and the next page load cleans it again.
 */
public class XulRunnerBridgeTest {

	/**
	 * Builds a generic "Events" event that bubbles and can be cancelled, and dispatches it on the
	 * element with the given id.
	 */
	private static void fire(HTMLDocument doc, String id, String type) {
		Event e = ((DocumentEvent) doc).createEvent("Events");
		e.initEvent(type, true, true);
		((EventTarget) doc.getElementById(id)).dispatchEvent(e);
	}

	@Test
	public void inputsMarkTheViewDirtyUntilTheNextLoad() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			AtomicReference<Boolean> dirty = new AtomicReference<Boolean>();
			// The proxy answers every call with null; setDirty is the only call it records, and it
			// keeps the call's one argument.
			IViewPart view = (IViewPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewPart.class, ISetDirty.class },
					(proxy, m, a) -> {
						if ("setDirty".equals(m.getName())) {
							dirty.set((Boolean) a[0]);
						}
						return null;
					});
			DOMBrowser browser = new DOMBrowser(shell, 0);
			// The handlers are installed before the first page is set, so that page's load is
			// reported.
			new XulRunnerBridge(view).installHandlers(browser);
			browser.setText("<html><body><p id=\"p\">Order</p><input id=\"city\" type=\"text\"/>"
					+ "<input id=\"ok\" type=\"button\" value=\"OK\"/></body></html>");
			// The page loads asynchronously, so the SWT loop runs until the first setDirty
			// arrives.
			while (dirty.get() == null) {
				if (!display.readAndDispatch()) display.sleep();
			}
			assertEquals(false, dirty.get());
			HTMLDocument doc = browser.getDocument();
			// A keypress on a paragraph, which is not a field, leaves the view clean.
			fire(doc, "p", "keypress");
			assertEquals(false, dirty.get());
			fire(doc, "ok", "keypress"); // a button input watches clicks only
			assertEquals(false, dirty.get());
			// A click on the button input is what marks the view dirty.
			fire(doc, "ok", "click");
			assertTrue(dirty.get());
			// The flag goes back to null so the next loop waits for the second page's own load
			// report, rather than seeing the old dirty value.
			dirty.set(null);
			browser.setText("<html><body><input id=\"city\"/></body></html>");
			while (dirty.get() == null) {
				if (!display.readAndDispatch()) display.sleep();
			}
			assertEquals(false, dirty.get());
			// Handlers installed once still watch the fields of a later page.
			fire(browser.getDocument(), "city", "keypress");
			assertTrue(dirty.get());
		} finally {
			Display d = shell.getDisplay();
			shell.dispose();
			d.dispose(); // the platform tests of this run make their own display
		}
	}

	/** A toolbar image mirrored for a right-to-left window has each row's pixels in reverse order. */
	@Test
	public void toolbarImageIsMirrored() {
		// A 3×2 image at 24 bits with red, green and blue masks; row 0 holds pixels 1, 2, 3 and
		// row 1 holds 4, 5, 6.
		ImageData data = new ImageData(3, 2, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 3; x++) {
			data.setPixel(x, 0, x + 1);
			data.setPixel(x, 1, x + 4);
		}
		// flip takes an ImageDescriptor and returns one; getImageData reads its mirrored pixels.
		ImageData flipped = RcpUtil.flip(ImageDescriptor.createFromImageData(data)).getImageData();
		for (int x = 0; x < 3; x++) {
			// The reversed rows read 3, 2, 1 and 6, 5, 4, so position x holds 3 - x and 6 - x.
			assertEquals(3 - x, flipped.getPixel(x, 0));
			assertEquals(6 - x, flipped.getPixel(x, 1));
		}
	}
}
