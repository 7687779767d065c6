/*
 * Draws a custom SWT button by hand in one of three looks chosen by the mode: a flat filled box, a
 * two-line phone box with an arrow image, or a gradient image button. Every paint first calls
 * computeWidthHeight. It measures the image and text, resizes the widget and records _menuRect,
 * the area that opens the drop-down menu. Clicks, mnemonics and keyboard actions rely on that
 * rectangle having been set by an earlier paint. These inputs either show _menu at a point worked
 * out from _parent's display coordinates or run _action. Hover and focus drawing go straight onto
 * the widget through a short-lived GC, and a dispose listener detaches the listeners and clears
 * most fields.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CListener;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class CallButton extends Composite implements TraverseListener {

	Menu _menu;

	Image _image;

	Image _hoverImage;

	String _textLn1 = null;

	String _textLn2 = null;

	String _toolTipText = null;

	/**
	 * Area in the button's own coordinates that opens _menu; null until a paint runs with a menu
	 * set. In PHONE_MODE it covers the whole measured button; in the other modes it covers the
	 * rightmost 20 pixels of the measured width.
	 */
	Rectangle _menuRect;

	Font font;

	Composite _parent;

	Action _action;

	/**
	 * Self reference used by the dispose listener to remove the listeners; it is cleared there.
	 */
	CallButton _instance;

	/**
	 * When true, computeWidthHeight replaces the measured width with _width, and text shown
	 * without an image is centred.
	 */
	boolean _useParentWidth;

	int _mode;

	int _width;

	public static final int NO_MODE = 0;

	public static final int PHONE_MODE = 1;

	public static final int IMAGE_MODE = 2;

	final static Logger logger = Logger.getLogger(CListener.class.getPackage()
			.getName());

	public CallButton(Composite parent, Image img, String text, String subtext,
			Menu m, Action a, int mode) {
		super(parent, SWT.NULL);
		_parent = parent;
		_image = img;
		_textLn1 = text;
		_textLn2 = subtext;
		_menu = m;
		_action = a;
		_instance = this;
		_mode = mode;
		// The description is built only when FINE logging is on, so the string work is skipped
		// otherwise; the action is logged by its id.
		if (logger.isLoggable(Level.FINE)) {
			StringBuffer buff = new StringBuffer();
			buff.append(this.getClass().getSimpleName());
			buff.append("(parent=" + parent);
			buff.append(",img=" + img);
			buff.append(",textLn1=" + text);
			buff.append(",textLn2=" + subtext);
			buff.append(",menu=" + m);
			buff.append(",action=" + (a == null ? "null" : a.getId()));
			buff.append(",mode=" + mode);
			buff.append(")");
			logger.fine(buff.toString());
		}
		// Registers itself so that mnemonic, Tab and arrow traversal reach keyTraversed.
		this.addTraverseListener(this);
		font = FontCache.getCachedFont("PARTICIPANT_FONT");
		createContents(this);

		// Painting once through a temporary GC runs computeWidthHeight, which sizes the widget and
		// sets _menuRect before any input event arrives; the GC must then be disposed.
		GC gc = new GC(this);
		paint(gc);
		gc.dispose();
	}

	public void setHoverImage(Image image) {
		this._hoverImage = image;
	}

	public void setToolTipText(String text) {
		this._toolTipText = text;
		super.setToolTipText(text);
	}

	/**
	 * A mnemonic counts only when the character after the first undoubled '&' in getText() equals
	 * event.character, ignoring case. Example: "&Call" with 'c' pressed. It then shows the menu if
	 * a menu area exists, else runs the action, and sets doit to false so the key goes no further.
	 * Tab and arrow traversal are let through.
	 */
	@Override
	public void keyTraversed(TraverseEvent event) {
		if (event.detail == SWT.TRAVERSE_MNEMONIC) {
			int mnemonicCharIndex = localFindMnemonic(getText());
			boolean mnemonicFound = false;
			if (mnemonicCharIndex != -1) {
				if (String.valueOf(getText().charAt(mnemonicCharIndex))
						.equalsIgnoreCase(String.valueOf(event.character))) {
					mnemonicFound = true;
				}
			
			if (mnemonicFound) {
				if (_menuRect != null) {
					Point p = _parent.toDisplay(new Point(_menuRect.x, _menuRect.y));
					if (_mode == NO_MODE) {
						// In NO_MODE the menu opens at the menu area's display point, shifted by
						// half the parent's width and by half its height plus 8.
						_menu.setLocation(p.x + _parent.getBounds().width / 2 , p.y + 8
								+ _parent.getBounds().height/2);
					} else {
						// Otherwise the menu opens just below the button: its location in the
						// parent plus its height.
						CallButton c = (CallButton) event.getSource();
						Point location = c.getLocation();
						p.x = p.x + location.x;
						p.y = p.y + location.y + c.getBounds().height;
						_menu.setLocation(p);
					}
					_menu.setVisible(true);
				} else if (_action != null) {
					_action.run();
				}
				event.doit = false;
			}
			}
		} else if (event.detail == SWT.TRAVERSE_TAB_NEXT
				|| event.detail ==SWT.TRAVERSE_TAB_PREVIOUS
				|| event.detail == SWT.TRAVERSE_ARROW_NEXT
				|| event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
			event.doit = true;
		}
}

	/**
	 * Returns the index of the character after the first '&' that is not doubled, or -1. Example:
	 * "A&&B&c" treats "&&" as a literal and returns 5 ('c'); "Call&" returns -1 because nothing
	 * follows the '&'.
	 */
	private int localFindMnemonic (String string) {
		if (string == null) return -1;
		int index = 0, length = string.length (); 
		do {
			while (index < length && string.charAt (index) != '&') index++;
			if (++index >= length) return -1;
			if (string.charAt (index) != '&') return index;
			if (++index >= length) return -1;
		} while (true);
	}	
	
	
	protected void createContents(Composite parent) {

		// Listeners are kept in final locals so the dispose listener can remove the same
		// instances.
		final PaintListener paintListener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		};
		this.addPaintListener(paintListener);

		final MouseListener mouseListener = new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			// Only the left button acts: a press inside _menuRect shows the menu, anywhere else
			// runs the action if there is one.
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					Point p = new Point(e.x, e.y);
					if (_menuRect != null && _menuRect.contains(p)) {
						p = _parent.toDisplay(new Point(_menuRect.x, _menuRect.y));

						if (_mode == NO_MODE) {
							_menu.setLocation(p.x + _parent.getBounds().width / 2 , p.y + 8
									+ _parent.getBounds().height/2);
						} else {
							CallButton c = (CallButton) e.getSource();
							Point location = c.getLocation();
							p.x += location.x;
							p.y += location.y + c.getBounds().height;
							_menu.setLocation(p);
						}

						_menu.setVisible(true);
					} else if (_action != null) {
						_action.run();
					}
				}
			}

			public void mouseUp(MouseEvent e) {
			}
		};
		this.addMouseListener(mouseListener);

		final MouseTrackListener mouseTrackListener = new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {
				// Hover drawing goes straight onto the widget, so a redraw on exit restores the
				// normal look.
				redraw();
			}

			public void mouseHover(MouseEvent e) {
				if (_menu == null) {
					paintHover();
				} else {
					Point point = new Point(e.x, e.y);

					// The arrow hover is used only over the menu area and never in PHONE_MODE,
					// where the menu area is the whole button.
					if (_mode != PHONE_MODE
							&& _menuRect != null
							&& _menuRect.contains(point)) {
						paintHoverArrow();
					} else {
						paintHover();
					}
				}
			}

		};
		this.addMouseTrackListener(mouseTrackListener);

		// Both gaining and losing focus call paintFocus, which also registers the accessibility
		// listeners.
		final FocusListener focusListener = new FocusListener() {
			public void focusGained(FocusEvent e) {
				paintFocus();
			}
			public void focusLost(FocusEvent e) {
				paintFocus();
			}
		};
		this.addFocusListener(focusListener);

		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_instance.removePaintListener(paintListener);
				_instance.removeMouseListener(mouseListener);
				_instance.removeMouseTrackListener(mouseTrackListener);
				_instance.removeFocusListener(focusListener);

				_instance = null;
				_textLn1 = null;
				_action = null;
				_image = null;
				_menu = null;
				_parent = null;
				_menuRect = null;
				font = null;
			}
		});
	}

	/**
	 * Returns the button size without the 2-pixel offsets and resizes the widget to that size plus
	 * the offsets. Padding starts at 24x8, or 80x35 in high contrast. Example in NO_MODE, normal
	 * contrast, 16-pixel image, 50x15 text and a menu: width 24+16+50+20=110, height 8+15=23,
	 * _menuRect (90,0,20,23), widget set to 112x25.
	 */
	private Point computeWidthHeight(GC gc) {
		int totalWidth = 0;
		if(SwtUtils.usingHighContrast()){
			totalWidth = 80;
		}
		else{
			totalWidth = 24; // initialize to start padding
		}
		int totalHeight = 0;
		if(SwtUtils.usingHighContrast()){
			totalHeight = 35;
		}
		else{
			totalHeight = 8; 
		}
		Point text = new Point(0, 0);

		if (_mode == NO_MODE) {

			if (_image != null) {
				totalWidth += _image.getBounds().width;
			}

			if (_textLn1 != null) {
				gc.setFont(font);
				text = gc.stringExtent(_textLn1);
				totalWidth += text.x;
				// Vista with Arabic text adds 15 more pixels of width.
				if(TelephonyCoreUtil.isVista() && TelephonyUtil.isArabic()){
					totalWidth= totalWidth + 15;
				}
				totalHeight += text.y;
			}

			if (_menu != null) {
				totalWidth += 20;
				_menuRect = new Rectangle(totalWidth - 20, 0, 20, totalHeight);
			}

		} else {
			if (_image != null) {
				totalHeight += 16;
				totalWidth += _image.getBounds().width;
			}

			if (_textLn1 != null) {
				gc.setFont(font);
				text = gc.stringExtent(_textLn1);
				// Line one adds a 5-pixel gap, its own width and 20 more pixels.
				totalWidth += 5 + text.x + 20;
				totalHeight += text.y;
			}

			if (_textLn2 != null) {
				gc.setFont(font);
				text = gc.stringExtent(_textLn2);
				// Line two widens the button to its width plus 30 when that is wider. Example:
				// totalWidth 80 and line width 100 give 80+(100-80)+30=130.
				if(text.x + 30 > totalWidth) {
					totalWidth = totalWidth + (text.x  - totalWidth) + 30;
				}
				// Spacing around line two depends on the platform: 8 pixels in all on Linux or
				// Windows 7, 13 on Mac, 12 elsewhere.
				if(TelephonyCoreUtil.isLinux() || TelephonyCoreUtil.isWin7()) {
					totalHeight += 3 + text.y + 5;
				} else if(TelephonyCoreUtil.isMac()) {
					totalHeight += 8 + text.y + 5;
				} else {
					totalHeight += 7 + text.y + 5;
				}
			}
				if (_menu != null) {
					if (_mode == IMAGE_MODE) {
						_menuRect = new Rectangle(totalWidth - 20, 0, 20, totalHeight);
					} else {
						_menuRect = new Rectangle(0, 0, totalWidth, totalHeight);
					}
				} else if (_mode == IMAGE_MODE) {
					totalWidth -= 20;
				}
			
		}

		// The override comes after _menuRect is set, so the menu area keeps the measured position.
		if (_useParentWidth) {
			totalWidth = _width;
		}

		this.setSize(totalWidth + WIDTH_OFFSET, totalHeight + HEIGHT_OFFSET);
		return new Point(totalWidth, totalHeight);
	}

	/**
	 * Fills the background for the mode, then draws the contents in their normal state. Because
	 * the size is recomputed here, every repaint may also resize the widget.
	 */
	private void paint(GC gc) {
		Point s = computeWidthHeight(gc);

		if (_mode == NO_MODE) {
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			if(SwtUtils.usingHighContrast()){
				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			}
			else{
				gc.setBackground(ColorCache.getCachedColor("INCOMING_CALL_WINDOW_BUTTON_COLOR"));
			}
			gc.fillRectangle(0, 0, s.x, s.y);
			gc.setForeground(ColorCache.getCachedColor("BORDER2_PARTICIPANT_LIST"));
			// SWT's drawRectangle covers width+1 by height+1 pixels; the 2-pixel size offsets
			// leave room for that edge.
			gc.drawRectangle(0,0, s.x, s.y);
		} else if (_mode == PHONE_MODE){
			gc.setBackground(ColorCache.getCachedColor("BUTTON_PHONE_FILL"));
			gc.fillRectangle(0, 0, s.x, s.y);
			gc.setForeground(ColorCache.getCachedColor("BUTTON_PHONE_BORDER"));
			gc.drawRectangle(0, 0, s.x, s.y);		
			
		} else {
			gc.setForeground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_TOP")); 
			gc.setBackground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_BOTTOM")); 
		    gc.fillGradientRectangle(0, 0, s.x, s.y, true);
		}
		paintButtonContents(gc, s.x, s.y, false);
	}

	/**
	 * Hover drawing repaints the background and the contents in hover colours; it goes straight onto
	 * the widget and lasts until the next redraw.
	 */
	private void paintHover() {
		GC gc = new GC(this);
		Point s = computeWidthHeight(gc);

		if (_menu != null) {
		}

		// buttons without a mode keep their normal look on hover
		if (_mode != NO_MODE) {
			if (_mode == PHONE_MODE) {
				gc.setBackground(ColorCache.getCachedColor("BUTTON_PHONE_HOVER_FILL"));
				gc.fillRectangle(0, 0, s.x, s.y);
				gc.setForeground(ColorCache.getCachedColor("BUTTON_PHONE_HOVER_BORDER"));
				gc.drawRectangle(0, 0, s.x, s.y);
			} else {
				gc.setForeground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_TOP")); 
				gc.setBackground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_BOTTOM")); 
			    gc.fillGradientRectangle(0, 0, s.x, s.y, true);
			}
			paintButtonContents(gc, s.x, s.y, true);
		}

		gc.dispose();
	}

	/**
	 * Repaints the normal look, then overlays a hover gradient and border on the rightmost 20
	 * pixels outside IMAGE_MODE, and finally draws the hover arrow.
	 */
	private void paintHoverArrow() {
		GC gc = new GC(this);
		paint(gc);

		Point s = computeWidthHeight(gc);
		if (_mode != IMAGE_MODE) {
			gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_GRADIANT_TOP"));
			gc.setBackground(ColorCache.getCachedColor("BUTTON_HOVER_GRADIANT_BOTTOM"));
			gc.fillGradientRectangle(s.x - 20, 0, 20, s.y, true);
			gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_BORDER"));
			gc.drawRectangle(s.x - 20, 0, 20, s.y);
		}
		paintArrow(gc, s.x, s.y, true);

		gc.dispose();
	}

	/**
	 * NO_MODE and IMAGE_MODE place image, text and arrow from left to right, centred vertically.
	 * The phone layout puts line one at the top and line two with an arrow image at the bottom.
	 */
	private void paintButtonContents(GC gc, int buttonWidth, int buttonHeight,
			boolean hover) {
		if (_mode == NO_MODE || _mode == IMAGE_MODE) {
			if (_image != null) {
				Image image = _image;
				// Example: a 23-pixel button with a 16-pixel image gives y=3.
				int y = (buttonHeight - _image.getBounds().height) / 2;

				if (_mode == IMAGE_MODE) {
					if (hover) {
						if (_hoverImage != null) {
							image = _hoverImage;
						}
					} 
					gc.drawImage(image, 0, y);
				}
				else{
				gc.drawImage(image, 5, y);
				}
			}

			if (_textLn1 != null) {
				gc.setFont(font);
				Point s = gc.stringExtent(_textLn1);
				int y = (buttonHeight - s.y) / 2;
				int x;

				// Text x is 15 on Mac or 11 elsewhere. With an image it becomes the image width
				// plus 7 on Mac or plus 10 elsewhere, and text without an image is centred when
				// the parent width is used. Drawing then adds 4, so a 16-pixel image on Windows
				// puts the text at x=30.
				if (TelephonyCoreUtil.isMac()) {
					x = 15;
				} else {
					x = 11;
				}
				if (_image != null) {
					if (TelephonyCoreUtil.isMac()) {
						x = _image.getBounds().width + 7;
					} else {
						x = _image.getBounds().width + 10;
					}
				} else if (_useParentWidth) {
					x = (buttonWidth - s.x) / 2;
				}

				if (hover) {					
					gc.setForeground(ColorCache.getCachedColor("BUTTON_FONT_HOVER_COLOR"));
				} else {
					if(SwtUtils.usingHighContrast()){
						gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					}
					else{
						gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					}
				}
				// DRAW_MNEMONIC hides the '&' and underlines the following character, the same one
				// localFindMnemonic selects.
				gc.drawText(_textLn1, x+4, y, SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT);
			}

			if (_menu != null) {
				if (hover) {
					gc.setForeground(ColorCache.getCachedColor("BUTTON_HOVER_BORDER"));
				} else {
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
				// The arrow is drawn here only outside IMAGE_MODE.
				if (_mode != IMAGE_MODE) {
					paintArrow(gc, buttonWidth, buttonHeight, false);
				}
			}
		} else {

			if (_textLn1 != null) {
				if (hover) {
					gc.setForeground(ColorCache.getCachedColor("BUTTON_PHONE_HOVER_FONT_COLOR"));
				} else {
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
				gc.setFont(font);

				Point s2 = gc.stringExtent(_textLn1);
				int x = 10;
				int y = 5;
				if (_image != null) {
					x = 5 + (_image.getBounds().width) + 5;
				}
				gc.drawText(_textLn1, x, y, SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT);

				x = 10;
				gc.setFont(FontCache.getCachedFont("PARTICIPANT_STATUS_FONT"));
				// Line two is measured in the status font and its top is set 5 pixels above the
				// bottom edge. The arrow image sits 15 pixels to the right of the text's width,
				// lowered by 3 on Mac or 8 elsewhere.
				s2 = gc.textExtent(_textLn2);
				y = buttonHeight - s2.y - 5;
				x = s2.x + 15;

				if ( TelephonyCoreUtil.isMac() ) {
					gc.drawImage(ImageUtils.getImage("images/arrow.png"), x, y + 3);
				} else {
					gc.drawImage(ImageUtils.getImage("images/arrow.png"), x, y + 8);
				}

				gc.drawString(_textLn2, 10, y, true);
			}

		}
	}

	/**
	 * Places the arrow image 13 pixels in from the right edge, or 15 for the hover image, centred
	 * vertically and lowered by 2.
	 */
	private void paintArrow(GC gc, int buttonWidth, int buttonHeight,
			boolean hover) {
		Image arrow = ImageUtils.getImage("images/arrow.png");
		if (hover) {
			arrow = ImageUtils.getImage("images/HoverArrow.png");
		}

		int y = (buttonHeight - arrow.getBounds().height) / 2;
		int x = buttonWidth - 13;
		if (hover) {
			x = buttonWidth - 15;
		}
		gc.drawImage(arrow, x, y + 2);
	}

	/**
	 * Draws the focus rectangle over the measured size, then registers listeners that report the
	 * button to assistive tools. They report line one as the name and value, or "More actions"
	 * when it is empty, the role as a push button, and the shortcut.
	 */
	private void paintFocus() {

		GC gc = new GC(this);
		Point s = computeWidthHeight(gc);
		gc.drawFocus(0, 0, s.x, s.y);

		AccessibleAdapter accessibleAdapter = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (_textLn1 == null || _textLn1.length() == 0) {
					e.result = "More actions";
				} else {
					e.result = _textLn1;
				}
			}

			public void getKeyboardShortcut(AccessibleEvent e) {
				// When the returned index is not -1, the character at that index is reported as
				// the shortcut, e.g. "ALT+C".
				int mnemonicCharIndextVal = TelephonyUtil.getMnemonicCharacter(_textLn1);
				if(mnemonicCharIndextVal != -1) {
					String mnemonicCharacter = String.valueOf(_textLn1.charAt(mnemonicCharIndextVal));
					e.result = "ALT+" + mnemonicCharacter;
				}
			}
		};

		AccessibleControlAdapter accessibleControlAdapter = new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				if (_textLn1 == null || _textLn1.length() == 0) {
					e.result = "More actions";
				} else {
					e.result = _textLn1;
				}
			}

			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
		};
		getAccessible().addAccessibleControlListener(accessibleControlAdapter);
		getAccessible().addAccessibleListener(accessibleAdapter);
		getAccessible().setFocus(ACC.CHILDID_SELF);

		gc.dispose();
	}

	/**
	 * The setters only store values; the look and size change at the next paint.
	 */
	public void setImage(Image image) {
		_image = image;
	}

	public void setMenu(Menu menu) {
		_menu = menu;
	}

	public void setText(String text) {
		_textLn1 = text;
	}

	/**
	 * In IMAGE_MODE the tooltip text, when set, stands in for the label, so mnemonic matching in
	 * keyTraversed uses it.
	 */
	public String getText() {
		if (_mode == IMAGE_MODE && _toolTipText != null) {
			return _toolTipText;
		}
		return _textLn1;
	}

	public void useParentWidth(boolean useParentWidth) {
		_useParentWidth = useParentWidth;
	}

	public void setWidth(int width) {
		_width = width;
	}	

	/**
	 * Opens the menu for SWT.PAGE_DOWN, or for Enter when there is no action; otherwise Enter
	 * runs the action. Nothing happens before _menuRect is set by a paint.
	 */
	public void performKeyboardAction(int keyCode) {
		if ((_menuRect != null) && ((keyCode == SWT.PAGE_DOWN) || ((keyCode == SWT.CR) && (_action == null) && (_menuRect != null)))) {
			Point p = _parent.toDisplay(new Point(_menuRect.x, _menuRect.y));
			if (_mode == NO_MODE) {
				_menu.setLocation(p.x + _parent.getBounds().width / 2, p.y + 8
						+ _parent.getBounds().height / 2);
			} else if (_mode == IMAGE_MODE) {
				// In IMAGE_MODE the menu drops below the parent's height, with x shifted by 20
				// plus half the parent width minus the menu-area width. Example: a 200-pixel
				// parent with a 20-pixel area gives p.x+20+(100-20)=p.x+100.
				_menu.setLocation(p.x + 20
						+ (_parent.getBounds().width / 2 - _menuRect.width), p.y
						+ _parent.getBounds().height);
			} else {
				_menu.setLocation(p.x + _menuRect.width, p.y + _menuRect.height +10);
			}
			_menu.setVisible(true);
		} else if ((keyCode == SWT.CR) && (_action != null)) {
			_action.run();
		}
	}

	/**
	 * Returns the measured size without the 2-pixel offsets rather than the widget's actual size;
	 * measuring also resizes the widget and may reset _menuRect.
	 */
	public Point getSize() {
		GC gc = new GC(this);
		Point s = computeWidthHeight(gc);
		gc.dispose();

		return s;
	}

	private static final int HEIGHT_OFFSET = 2;
	private static final int WIDTH_OFFSET = 2;
}
