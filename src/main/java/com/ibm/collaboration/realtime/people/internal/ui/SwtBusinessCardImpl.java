/*
 * Draws a live name: the status image at the left, then the name, and the status message one line
 * below the name at the same x. Each Paint event draws over the client area. Each setter stores
 * its value and asks for a redraw, and the bold font is made on the first bold paint and released
 * on dispose.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.ui.SwtBusinessCard;
import com.ibm.rcp.realtime.livenames.LiveName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Business card widget: the live name's status icon, its name and, below, its status message.
 */
public class SwtBusinessCardImpl extends Canvas implements SwtBusinessCard {

	private static final int GAP = 4;

	private LiveName liveName;
	private Color selectedForeground;
	private boolean boldName;
	private Font boldFont;
	private int messageX;

	public SwtBusinessCardImpl(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				paintNoBackground(e.gc, getClientArea());
			}
		});
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				if (boldFont != null) {
					boldFont.dispose();
				}
			}
		});
	}

	public void setLiveNameMenuPartContext(String partId) {
		// Stored as widget data under partId for whoever builds the name menu; the card's own code
		// does not read it.
		setData("partId", partId); //$NON-NLS-1$
	}

	public void setLiveName(LiveName liveName) {
		this.liveName = liveName;
		redraw();
	}

	public void setSelectedForeground(Color color) {
		selectedForeground = color;
		redraw();
	}

	public void setBoldName(boolean bold) {
		boldName = bold;
		redraw();
	}

	/** The card's text (name and status message), e.g. for screen readers. */
	public String getAllText() {
		if (liveName == null) {
			return ""; //$NON-NLS-1$
		}
		// The display name is used first and the name second; when both are null, the name part
		// reads null.
		String name = liveName.getDisplayName() != null ? liveName.getDisplayName() : liveName.getName();
		return liveName.getStatusMessage() == null ? String.valueOf(name) : name + "\n" + liveName.getStatusMessage(); //$NON-NLS-1$
	}

	public Point getMessageLocation() {
		return new Point(messageX, 0);
	}

	public void paintNoBackground(GC gc, Rectangle bounds) {
		if (liveName == null) {
			return;
		}
		int x = bounds.x;
		Image status = liveName.getStatusImage();
		if (status != null && !status.isDisposed()) {
			gc.drawImage(status, x, bounds.y);
			// The text starts at the image width plus GAP, so a 16 pixel image puts it 20 pixels
			// in; with no usable image it starts at the left edge.
			x += status.getBounds().width + GAP;
		}
		// Stored for getMessageLocation, which reports this x with y 0; the value is current only
		// after a paint.
		messageX = x;
		Font old = gc.getFont();
		if (boldName) {
			if (boldFont == null) {
				FontData fd = old.getFontData()[0];
				// Made once from the first font data of the GC's current font; later font changes
				// do not rebuild it.
				boldFont = new Font(getDisplay(), fd.getName(), fd.getHeight(), SWT.BOLD);
			}
			gc.setFont(boldFont);
		}
		if (selectedForeground != null) {
			gc.setForeground(selectedForeground);
		}
		String name = liveName.getDisplayName() != null ? liveName.getDisplayName() : liveName.getName();
		gc.drawText(name == null ? "" : name, x, bounds.y, true); //$NON-NLS-1$
		// Measured while the name font is still set, so the message sits one name line lower; the
		// message is then drawn in the GC's original font.
		int line = gc.getFontMetrics().getHeight();
		gc.setFont(old);
		if (liveName.getStatusMessage() != null) {
			gc.drawText(liveName.getStatusMessage(), x, bounds.y + line, true);
		}
	}
}
