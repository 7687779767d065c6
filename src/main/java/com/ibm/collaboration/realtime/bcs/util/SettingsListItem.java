/*
 * Draws one settings row: an optional check box beside a canvas that paints the listable's icon,
 * bold title and description, shortening text with an ellipsis to fit. Values are copied from a
 * SettingsListable in setListable, while fonts and the show-description flag come from the owning
 * SettingsList. Mouse hover draws a blue border, a press then release asks the list to choose this
 * row, which sets the highlight through setChosen, and keys and double clicks go to the list.
 */
package com.ibm.collaboration.realtime.bcs.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * <code>SettingsListItem</code> is a class to represent each item
 * in the settings list.
 *
 */
public class SettingsListItem extends Composite {
	/**
	 * LEADING is the left offset, GAP the space after the check box or icon, MARGIN the padding
	 * around the drawn text.
	 */
	private static final int LEADING = 0;
	private static final int GAP = 5;
	private static final String ellipsis = "..."; //$NON-NLS-1$
	private static final int MARGIN = 3;
	boolean mouseIn = false;
	/**
	 * The chosen highlight, set by setChosen; it is separate from the check-box state that
	 * isSelected reports.
	 */
	boolean selected = false;
	/**
	 * Set on a press on the canvas; a release chooses the row only after such a press.
	 */
	boolean mouseDown = false;
	Image image;
	String title, description;
	Canvas canvas;
	Button check;
	SettingsListable listable;
	SettingsList settingsList;
	Font titleFont = null;
	Font descFont = null;

	public SettingsListItem(SettingsList settingsList, int style) {
		super(settingsList.getDataComposite(), style);
		this.settingsList = settingsList;
		// Rows are striped: the highlight-shadow color is used when the list's child count is
		// even.
		if (settingsList.getChildren().length%2 == 0) {
			this.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		}

		this.setLayout(new FormLayout());
		FormData fd = new FormData();

		// The check box exists only when the list was built with SWT.CHECK, because that style is
		// passed to the inner composite.
		if ((settingsList.getDataComposite().getStyle() & SWT.CHECK) != 0) {
			//display check boxes
			check = new Button(this,SWT.CHECK | SWT.FLAT);
			check.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setSelected(check.getSelection());
				}
			});
			fd.left = new FormAttachment(0,LEADING);
			fd.top = new FormAttachment(20,0);
			check.setLayoutData(fd);
		}

		canvas = new Canvas(this,SWT.NONE);
		canvas.setBackground(getBackground());

		fd = new FormData();
		if (check != null) {
			// The canvas fills the rest of the row, starting GAP pixels right of the check box
			// when there is one.
			fd.left = new FormAttachment(check, GAP);
		} else {
			fd.left = new FormAttachment(0, LEADING);
		}
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		canvas.setLayoutData(fd);

		// This dark blue is the fill of the chosen highlight, whose text is then drawn in the
		// background color.
		this.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));

		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle bounds = canvas.getClientArea();
				// The event rectangle is widened to the whole client area so the highlight and
				// border cover the full canvas, not only the damaged part.
				e.x = bounds.x;
				e.y = bounds.y;
				e.width = bounds.width;
				e.height = bounds.height;
				paint(e);
			}
		});

		canvas.addMouseTrackListener(new MouseTrackAdapter() {

			public void mouseEnter(MouseEvent e) {
				handleMouseEnter(e);
			}

			public void mouseExit(MouseEvent e) {
				handleMouseExit(e);
			}
		});

		canvas.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				// Only notify the list if this item still belongs to one.
				if(SettingsListItem.this.settingsList!=null){

					settingsList.handled = true;

					settingsList.handleListItemDoubleClick(getListable());
				}
			}

			public void mouseDown(MouseEvent e) {
				handleMouseDown(e);
			}

			public void mouseUp(MouseEvent e) {
				handleMouseUp(e);
			}
		});

		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				//send the key pressed event to the setting list

				settingsList.handleKeyPressed(SettingsListItem.this,e);
			}
		});
	}

	private void handleMouseUp(MouseEvent e) {
		if (mouseDown && settingsList != null) {
			settingsList.setChosenItem(this);
		}
	}

	private void handleMouseDown(MouseEvent e) {
		mouseDown = true;
	}

	private void handleMouseExit(MouseEvent e) {
		mouseIn = false;
		redrawCanvas();
	}

	private void handleMouseEnter(MouseEvent e) {
		mouseIn = true;
		redrawCanvas();
	}

	protected void setChosen(boolean b) {
		selected = b;
		redrawCanvas();
	}

	/**
	 * update after redraw paints at once instead of waiting for the event loop.
	 */
	protected void redrawCanvas() {
		canvas.redraw();
		canvas.update();
	}

	void paint(PaintEvent e) {
		GC gc = e.gc;

		//start the draw point at the top left
		Point drawPoint = new Point(MARGIN, MARGIN);

		if (mouseIn) {
			drawBorder(e);
		}

		if (selected) {
			//draw a highlight behind the item
			gc.setBackground(getForeground());
			gc.fillRectangle(e.x,e.y,e.width,e.height);
			gc.setForeground(getBackground());
		}

		if (image != null) {
			gc.drawImage(image, drawPoint.x, drawPoint.y);
			drawPoint.x += image.getBounds().width + GAP;
		}

		// Width left for text after the icon; for a 200-pixel canvas and a 16-pixel icon, x is 3 +
		// 16 + 5 = 24, so 176 remain.
		int imageLeadWidth = e.width - drawPoint.x;

		if (title != null) {
			gc.setFont(getTitleFont());
			// The icon width is counted again here, so text is shortened once icon plus text
			// exceed the remaining width.
			if (getTotalWidth(gc, image, title) > imageLeadWidth) {
				gc.drawText(shortenText(gc, title, imageLeadWidth),
						drawPoint.x, drawPoint.y, true);
			} else {
				gc.drawText(title, drawPoint.x, drawPoint.y, true);
			}
			drawPoint.y += gc.textExtent(title).y + 0;
		}

		if (settingsList.shouldShowDescription() && description != null) {
			gc.setFont(getDescFont());
			if (getTotalWidth(gc, image, description) > imageLeadWidth) {
				gc.drawText(shortenText(gc, description, imageLeadWidth),
						drawPoint.x, drawPoint.y, true);
			} else {
				gc.drawText(description, drawPoint.x, drawPoint.y, true);
			}
		}
	}

	void drawBorder(PaintEvent e) {
		try {
			Color color = getDisplay().getSystemColor(SWT.COLOR_BLUE);
			e.gc.setBackground(color);
			e.gc.setLineWidth(1);
			e.gc.drawRectangle(e.x,e.y,e.width-1,e.height-1);
			e.gc.setBackground(getBackground());
		} catch (Error e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Tries prefixes from the full text down to empty and returns the first whose width plus the
	 * ellipsis is below width, with "..." appended; if even the empty prefix does not fit, the
	 * text comes back unchanged. With width 50 and an ellipsis 10 wide, the longest prefix under
	 * 40 pixels is kept.
	 */
	private String shortenText(GC gc, String text, int width) {
		if (text == null)
			return null;

		String result = text;
		int ellipsisWidth = gc.textExtent(
				ellipsis).x;
		for (int c = text.length(); c >= 0; c--) {
			String shortenedtext = text.substring(0, c);
			int textWidth = gc.textExtent(shortenedtext).x;
			if (textWidth + ellipsisWidth < width) {
				result = shortenedtext + ellipsis;
				break;
			}
		}
		return result;
	}

	/**
	 * Icon width plus GAP when there is an icon, plus the text's pixel width when the text is
	 * non-empty.
	 */
	private int getTotalWidth(GC gc, Image image, String text) {
		int w = 0;
		if (image != null)
			w += image.getBounds().width + GAP;
		if (text != null && text.length() > 0)
			w += gc.textExtent(text).x;
		return w;
	}

	public String getDescription() {
		return description;
	}

	public Image getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public SettingsListable getListable() {
		return listable;
	}

	/**
	 * Values are copied when called, so later changes to the listable show only after calling this
	 * again; the description also becomes the tooltip and the check box mirrors isActive.
	 */
	public void setListable(SettingsListable stl) {
		listable = stl;
		description = listable.getDescription();
		canvas.setToolTipText(description);
		image = listable.getIcon();
		title = listable.getDisplayName();
		if (check != null) {
			check.setSelection(listable.isActive());
		}
	}

	/**
	 * Ignores the hints: height is MARGIN, the title height (or one line of the font when empty),
	 * the description height when shown, and MARGIN again; width is the narrower of icon+title and
	 * icon+description, plus MARGIN. A GC is made and disposed on each call.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = new Point(-1,MARGIN);
		GC gc = new GC(canvas);
		gc.setFont(getTitleFont());
		if (title != null && title.length() > 0) {
			size.y += gc.textExtent(title).y;
		} else {
			size.y += gc.getFontMetrics().getHeight();
		}
		gc.setFont(getDescFont());
		if (settingsList.shouldShowDescription()) {
			if (description != null && description.length() > 0) {
				size.y += gc.textExtent(description).y;
			} else {
				size.y += gc.getFontMetrics().getHeight();
			}
		}
		size.y += MARGIN;
		size.x = Math.min(getTotalWidth(gc,image,title),getTotalWidth(gc,image,description));
		size.x += MARGIN;
		gc.dispose();
		return size;
	}

	public String toString() {
		return "SettingsListItem{" + title + "}"; //$NON-NLS-1$
	}

	/**
	 * Reports the check box, or false without one.
	 */
	public boolean isSelected() {
		if (check != null) {
			return check.getSelection();
		} else {
			return false;
		}
	}

	/**
	 * The listable's active flag is updated even without a check box, so a listable must be set
	 * first.
	 */
	public void setSelected(boolean b) {
		if (check != null) {
			check.setSelection(b);
		}
		listable.setActive(b);
	}

	/**
	 * Updates the tooltip too; none of these setters repaint.
	 */
	public void setDescription(String description) {
		this.canvas.setToolTipText(description);
		this.description = description;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * May return null when the list has no description font; GC.setFont(null) then uses the
	 * default font.
	 */
	public Font getDescFont() {
		if (settingsList != null) {
			return settingsList.getDescFont();
		}

		return null;
	}

	/**
	 * Without a list, the item creates and caches its own bold system font.
	 */
	public Font getTitleFont() {
		if (settingsList != null) {
			return settingsList.getTitleFont();
		} else if (titleFont != null){
			return titleFont;
		}
		FontData fontData = getDisplay().getSystemFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		titleFont = new Font(getDisplay(),fontData);
		return titleFont;
	}

}
