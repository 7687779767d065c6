package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * SWT helpers of the client: display thread, bidi text, high-contrast scaling, images and mnemonics.
 */
public class SwtUtils {

	/** left-to-right embedding and pop directional formatting marks */
	private static final char LRE = '\u202A', PDF = '\u202C';

	/** left-to-right mark */
	private static final String LRM = "\u200E"; //$NON-NLS-1$

	/** point size of the system font that images are drawn for */
	private static final double BASE_FONT_HEIGHT = 9.0;

	private SwtUtils() {
	}

	public static Display getDisplay() {
		return DisplayLoop.getDisplay();
	}

	public static boolean isCurrentThreadDisplayThread() {
		// Display.getCurrent is non-null only on a thread that owns a display.
		return Display.getCurrent() != null;
	}

	/**
	 * @return true when the display is in high-contrast mode
	 */
	public static boolean usingHighContrast() {
		return getDisplay().getHighContrast();
	}

	/**
	 * @return true when the platform lays out right-to-left text
	 */
	public static boolean isBidiCapable() {
		return true;
	}

	/**
	 * @return true when the user interface runs right to left
	 */
	public static boolean isRunningBidiUI() {
		return org.eclipse.jface.window.Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;
	}

	/**
	 * @return the directional mark that keeps mixed-direction parts of a message apart in a bidi UI
	 */
	public static String getControlChar() {
		// Empty outside a bidi UI, so callers can append the result unconditionally.
		return isRunningBidiUI() ? LRM : ""; //$NON-NLS-1$
	}

	/**
	 * @return the text embedded left to right, so that numbers and names keep their order in a bidi UI
	 */
	public static String wrapLeftToRightEmbedding(String text) {
		// Null stays null; otherwise the text grows by the two marks, one before and one after.
		return text == null ? null : LRE + text + PDF;
	}

	/**
	 * @return what a screen reader reads for the tool bar: its items' names (text, else tool tip)
	 *         without mnemonics, separated by commas
	 */
	public static String getAccessibleTextFromSToolBar(SToolBar bar) {
		StringBuilder b = new StringBuilder();
		for (SToolItem item : bar.getItems()) {
			// An empty text falls back to the tool tip. Items with neither are skipped, so no
			// empty entries appear between commas.
			String name = item.getText() != null && item.getText().length() > 0 ? item.getText() : item.getToolTipText();
			if (name != null && name.length() > 0) {
				// The separator goes only between names, e.g. "Send, Call".
				b.append(b.length() == 0 ? "" : ", ").append(removeMnemonic(name)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return b.toString();
	}

	/**
	 * @return the text without its mnemonic ampersands ("&&" stands for one ampersand)
	 */
	public static String removeMnemonic(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A lone '&' is dropped, including a trailing one, and "&&" becomes "&": "Save &&
			// &Quit" gives "Save & Quit".
			if (c == '&') {
				if (i + 1 < text.length() && text.charAt(i + 1) == '&') {
					b.append('&');
					i++;
				}
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * @return the ratio of the system font's height to the height the user interface was drawn for
	 */
	public static double getFontScaleOffset() {
		// Only the first font data's point height is used.
		double height = getDisplay().getSystemFont().getFontData()[0].getHeight();
		// A 12 pt system font gives 12 / 9 = 1.333. Fonts of 9 pt or less give exactly 1.0, so
		// images are never shrunk.
		return Math.max(1.0, height / BASE_FONT_HEIGHT);
	}

	/**
	 * @return the image scaled by the font scale offset, or the image itself when no scaling is needed
	 */
	public static Image getScaledImage(Image image) {
		double scale = getFontScaleOffset();
		// The exact 1.0 test holds because Math.max returns 1.0 itself. In that case the same
		// image comes back, and a caller disposing the result disposes the original.
		if (image == null || scale == 1.0) {
			return image;
		}
		Rectangle b = image.getBounds();
		// Sizes are truncated: 16 px at 1.333 gives 21 px. The new image belongs to the caller.
		return resizeImageInHighQuality(image, (int) (b.width * scale), (int) (b.height * scale));
	}

	public static ImageDescriptor getScaledImageDescriptor(ImageDescriptor descriptor) {
		double scale = getFontScaleOffset();
		if (descriptor == null || scale == 1.0) {
			return descriptor;
		}
		// Zoom 100 takes the unscaled image data before scaling by the font ratio.
		ImageData data = descriptor.getImageData(100);
		return ImageDescriptor.createFromImageData(data.scaledTo((int) (data.width * scale),
				(int) (data.height * scale)));
	}

	/**
	 * @return a new image of the given size, drawn from the image with interpolation
	 */
	public static Image resizeImageInHighQuality(Image image, int width, int height) {
		// The returned image is new, and the caller disposes it.
		Image result = new Image(image.getDevice(), width, height);
		GC gc = new GC(result);
		try {
			gc.setAntialias(SWT.ON);
			gc.setInterpolation(SWT.HIGH);
			Rectangle b = image.getBounds();
			gc.drawImage(image, 0, 0, b.width, b.height, 0, 0, width, height);
		} finally {
			// The GC is released even when drawing throws.
			gc.dispose();
		}
		return result;
	}

	/**
	 * Give the shell the image in its small and large window-icon sizes.
	 */
	public static void resizeAndSetImages(Image image, Shell shell) {
		if (image == null) {
			return;
		}
		// 16 and 32 pixels are the small and large window-icon sizes.
		final Image small = resizeImageInHighQuality(image, 16, 16);
		final Image large = resizeImageInHighQuality(image, 32, 32);
		shell.setImages(new Image[] { small, large });
		// The shell doesn't dispose images given to it, so these two go with the shell.
		shell.addDisposeListener(e -> {
			small.dispose();
			large.dispose();
		});
	}

	/**
	 * @return the image data mirrored left to right, or top to bottom when vertical
	 */
	public static ImageData flip(ImageData src, boolean vertical) {
		// The clone keeps size, depth and palette; every pixel is then overwritten.
		ImageData dest = (ImageData) src.clone();
		for (int y = 0; y < src.height; y++) {
			for (int x = 0; x < src.width; x++) {
				// For width 4, x = 0 reads source column 3.
				int sx = vertical ? x : src.width - 1 - x;
				int sy = vertical ? src.height - 1 - y : y;
				dest.setPixel(x, y, src.getPixel(sx, sy));
				// Alpha is copied only when the image has per-pixel alpha.
				if (src.alphaData != null) {
					dest.setAlpha(x, y, src.getAlpha(sx, sy));
				}
			}
		}
		return dest;
	}

	/**
	 * @return true when the mouse event is a context-menu click (right button, or control-click on Mac)
	 */
	public static boolean rightClick(MouseEvent e) {
		// Button 3 is the right button. Control-click with button 1 counts only on the cocoa
		// platform.
		return e.button == 3 || (e.button == 1 && (e.stateMask & SWT.CTRL) != 0
				&& "cocoa".equals(SWT.getPlatform())); //$NON-NLS-1$
	}

	/**
	 * @return true when the control is, or lies in, a sibling of the given control placed before it
	 */
	public static boolean isPreviousChild(Control control, Control sibling) {
		if (control == null || sibling.getParent() == null) {
			return false;
		}
		// Siblings are scanned in getChildren order until the sibling itself is reached.
		for (Control c : sibling.getParent().getChildren()) {
			if (c == sibling) {
				// Reaching the sibling first gives false, also when the control lies inside the
				// sibling.
				return false;
			}
			// Matches the control or any of its ancestors against each earlier sibling.
			for (Control p = control; p != null; p = p.getParent()) {
				if (p == c) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the active shell, else the first visible shell of the display
	 */
	public static Shell getTopmostShell() {
		Shell shell = getDisplay().getActiveShell();
		if (shell == null) {
			for (Shell s : getDisplay().getShells()) {
				// First visible shell in getShells order; null when none is visible.
				if (s.isVisible()) {
					return s;
				}
			}
		}
		return shell;
	}

	/**
	 * Place the shell in the middle of its parent, or of the primary monitor.
	 */
	public static void centerShell(Shell shell) {
		Rectangle area = shell.getParent() != null ? shell.getParent().getBounds()
				: shell.getDisplay().getPrimaryMonitor().getClientArea();
		Rectangle b = shell.getBounds();
		// An area of 0,0,1000x800 and a 400x300 shell give location 300,250.
		shell.setLocation(area.x + (area.width - b.width) / 2, area.y + (area.height - b.height) / 2);
	}

	/**
	 * Let the user choose the table's visible columns: a hidden column has width 0.
	 */
	public static void showConfigureColumnsDialog(final Table table, IShellProvider shellProvider) {
		final TableColumn[] columns = table.getColumns();
		// Filled in createDialogArea and read in okPressed; index i matches columns[i].
		final Button[] checks = new Button[columns.length];
		Dialog dialog = new Dialog(shellProvider) {
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				area.setLayout(new GridLayout());
				for (int i = 0; i < columns.length; i++) {
					checks[i] = new Button(area, SWT.CHECK);
					checks[i].setText(columns[i].getText());
					// A column counts as shown when its width is above 0.
					checks[i].setSelection(columns[i].getWidth() > 0);
				}
				return area;
			}

			protected void okPressed() {
				for (int i = 0; i < columns.length; i++) {
					if (!checks[i].getSelection()) {
						columns[i].setWidth(0);
					} else if (columns[i].getWidth() == 0) {
						// A column shown again is packed, since width 0 would keep it hidden.
						// Cancel leaves all widths unchanged.
						columns[i].pack();
					}
				}
				super.okPressed();
			}
		};
		dialog.open();
	}
}
