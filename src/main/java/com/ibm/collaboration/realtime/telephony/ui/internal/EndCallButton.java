package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CListener;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Button used to end the call with text, image, and drop-down menu.
 *
 */
public class EndCallButton extends Composite {

	Menu _menu;
	Image _image;
	Image _hoverImage;
	String _textLn1;
	String _textLn2;
	String _toolTipText;
	Rectangle _menuRect;
	Font _font;

	Font font;
	Composite _parent;
	Action _action;
	EndCallButton _instance;
	boolean _useParentWidth;
	
	boolean _isMenuEnabled = false;
	
	int _mode;
	
	//For end call color
	Color bgColor;
	Color fgColor;
	Color borderColor;
	//for focus
	Color focusColor;
	
	/** End call button without action, image, or menu */
	public static final int NO_MODE = 0;
	/** End call button with text and menu for Phone window */
	public static final int PHONE_MODE = 1;
	/** End call button with Image for Meeting window */
	public static final int IMAGE_MODE = 2;
	
	static final Logger logger = Logger.getLogger(CListener.class.getPackage().getName());

    int _width;
    int _height;
    /**
     * Added to the computed size when setSize is called, but not to the Point that is returned.
     */
    private static final int HEIGHT_OFFSET = 2;
    private static final int WIDTH_OFFSET = 2;
	
	/**
	 * Create new End Call Button with the following parameters
	 * @param parent widget parent
	 * @param img end call image
	 * @param textLn1 display text on end call button
	 * @param textLn2 display text on bottom of end call button
	 * @param menu menu to add to end call button
	 * @param action action to be called when click
	 * @param mode button mode	  
	 * @param bgColor end call button color
	 * @param fgColor end call foreground color
	 * @param borderColor end call border color
	 */

		public EndCallButton(Composite parent, Image img, String textLn1, String textLn2, Menu menu, Action action, int mode, final Color bgColor, final Color fgColor, final Color borderColor)
		{
		super(parent, SWT.NONE);
		
		_parent = parent;
		_image = img;
		_textLn1 = textLn1;
		_textLn2 = textLn2;
		_menu=menu;
		_action = action;
		_instance = this;
		_mode = mode;
		
		this.bgColor = bgColor;
		this.fgColor = fgColor;
		this.borderColor = borderColor;
		
        // Log constructor
        if (logger.isLoggable(Level.FINE)) {
            StringBuffer msg = new StringBuffer();
            msg.append(this.getClass().getSimpleName());
            msg.append("(parent=" + parent); //$NON-NLS-1$
            msg.append(",img=" + img); //$NON-NLS-1$
            msg.append(",textLn1=" + textLn1); //$NON-NLS-1$
            msg.append(",textLn2=" + textLn2); //$NON-NLS-1$
            msg.append(",menu=" + menu); //$NON-NLS-1$
            msg.append(",action=" + (action == null ? "null" : action.getId())); //$NON-NLS-1$ //$NON-NLS-2$
            msg.append(",mode=" + mode); //$NON-NLS-1$

            msg.append(")"); //$NON-NLS-1$
            logger.fine(msg.toString());
        }
        
		font = FontCache.getCachedFont("PARTICIPANT_FONT");//$NON-NLS-1$
		
		createContents(this);
		
		// The button paints itself once right away, using a GC that it disposes afterwards.
		GC gc = new GC(this);
		
		paint(gc);
		gc.dispose();
	}
	
	/**
	 * Create new End Call Button with the following parameters
	 * @param parent widget parent
	 * @param img end call image
	 * @param textLn1 display text on end call button
	 * @param textLn2 display text on bottom of end call button
	 * @param menu menu to add to end call button
	 * @param action action to be called when click
	 * @param mode button mode	 
	 * @param bgColor end call button color
	 * @param fgColor end call foreground color
	 * @param borderColor end call border color
	 * @param focusColor end call focus color
	 */

		public EndCallButton(Composite parent, Image img, String textLn1, String textLn2, Menu menu, Action action, int mode, final Color bgColor, final Color fgColor, final Color borderColor, final Color focusColor)
		{
		this(parent, img, textLn1, textLn2, menu, action, mode, bgColor,fgColor,borderColor);
		
		// This is set after the main constructor runs, so a focus event that arrives during
		// construction sees no focus colour and draws no focus.
		this.focusColor = focusColor;		
	}
	
	/**
	 * Set tool tip text for end call button. If image mode, getText() will return the tip text.
	 *  @param text tip text
	 */
	public void setToolTipText(String text)
	{
		_toolTipText = text;
		super.setToolTipText(text);
	}
	
	/**
	 * @return end call button action
	 */
	public Action getAction()
	{
		return _action;
	}
	
	/**
	 * Set end call button action
	 * @param action action to be set
	 */
	public void setAction(Action action)
	{
		_action = action;
	}
	/**
	 * Set enable or disable state
	 * @param isEnable true if enable, false if disable
	 */
	public void setEnabled(boolean isEnable) 
	{
		super.setEnabled(isEnable);
		this.redraw();
	}
	/**
	 * Add the paint, mouse, focus, dispose, traverse and key listeners
	 * @param parent widget parent
     */
	protected void createContents(final Composite parent) 
	{		
		final PaintListener paintListener = new PaintListener() {
			
			public void paintControl(PaintEvent pe) 
			{
				paint(pe.gc);
			}
		};
		
		final MouseListener mouseListener = new MouseListener()
		{			
			public void mouseDoubleClick(MouseEvent event) {
				// Do nothing
				
			}
			
			public void mouseDown(MouseEvent event) 
			{
				// A right click or a click on the menu area opens the menu. Otherwise the action
				// runs on the first mouse down of a click, so a double click runs it once.
				if(_menu != null && (event.button == 3 || (_menuRect != null && _menuRect.contains(event.x, event.y))))
				{
					_menu.setLocation(toDisplay(event.x, event.y));
					_menu.setVisible(true);
				}
				else if(_action != null && event.count == 1)
				{
					_action.run();
				}
				
			}
			
			public void mouseUp(MouseEvent event) 
			{
				
			}
		};
		
		
		addPaintListener(paintListener);
		addMouseListener(mouseListener);
		addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				paintFocus();
			}
			public void focusLost(FocusEvent e)
			{
				redraw();
			}
		});
		
		addDisposeListener(new DisposeListener() {			
			public void widgetDisposed(DisposeEvent event) {
				// The dispose listener detaches the listeners and drops references. _textLn2 and
				// the colours are kept.
				_instance.removePaintListener(paintListener);
				_instance.removeMouseListener(mouseListener);
				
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
		
		this.addListener(SWT.Traverse, new TraverseHandler());
		
		this.addListener(SWT.KeyDown, new Listener()
		{
			public void handleEvent(Event e) 
			{

			}
		});
	}
	
	/** Key event handler */
	private class TraverseHandler implements Listener 
	{
		public void handleEvent(Event evt) {
	
			switch (evt.detail) {
			case SWT.TRAVERSE_ESCAPE:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
			case SWT.TRAVERSE_PAGE_NEXT:
				evt.doit = true;
				break;
				
			case SWT.TRAVERSE_RETURN:
			{
				if (_action != null) {
					_action.run();
				}
				evt.doit = true;
				break;
			}
			
			case SWT.TRAVERSE_TAB_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
			{
				evt.doit = true;
				break;
			}
			
			// A mnemonic runs the action but leaves doit unchanged, unlike the other cases.
			case SWT.TRAVERSE_MNEMONIC:
			{
				if(_action != null)
				{
					_action.run();
				}
				break;
			}			
			}
		}
	}
	
	/*
	 * Get the width, height of the widget
	 */
	private Point computeWidthHeight(GC gc)
	{
		// Defaults
		int width = (SwtUtils.usingHighContrast()) ? 60+20 : 10+10;
		// The padding is larger under high contrast. It is 20x8 normally and 80x35 in high
		// contrast.
		int height = (SwtUtils.usingHighContrast()) ? 13+22 : 3+5;
	
		// Figure out if text, image, etc.
		Point widthHeight = new Point(0,0);
		
		if(_mode == NO_MODE)
		{
			if (_image != null) 
			{
				width += _image.getBounds().width;
			}
			
			if (_textLn1 != null) 
			{
				gc.setFont(font);
				widthHeight = gc.stringExtent(_textLn1);
				width += widthHeight.x;

				// Adds 15px for Arabic text on Vista.
				if(TelephonyCoreUtil.isVista() && TelephonyUtil.isArabic())
					width+=15;

				height += widthHeight.y;
			}
			
			if (_menu != null)
			{
				width += 20;
				// The menu area is the rightmost 20px of the width that already includes it.
				_menuRect = new Rectangle(width-20, 0, 20, height);
			}
		}
		else
		{
			if (_image != null)
			{
				height += 16;
				width += _image.getBounds().width;
			}
			
			if (_textLn1 != null) 
			{
				gc.setFont(font);
				widthHeight = gc.stringExtent(_textLn1);
				width += widthHeight.x + 10 + 15;
				height += widthHeight.y;
			}
			
			if (_textLn2 != null) 
			{
				gc.setFont(font);				
				widthHeight = gc.stringExtent(_textLn2);
				if ((widthHeight.x + 30) > width)
				{
					// This sets the width to the second line's width plus 30 when that is wider,
					// for example a 120px line gives 150.
					width += widthHeight.x  - width + 30;
				}
				
				if(TelephonyCoreUtil.isLinux() || TelephonyCoreUtil.isWin7())
				{
					height += widthHeight.y + 5 + 5;
				}
				else if(TelephonyCoreUtil.isMac())
				{
					height += widthHeight.y + 8 + 5;
				}
				else {
					height += widthHeight.y + 5 + 7;
				}
			}
			
			if (_menu != null) 
			{
				if(_mode == IMAGE_MODE)
					_menuRect = new Rectangle(width-20, 0, 20, height);
				else
					_menuRect = new Rectangle(0, 0, width, height);
			} 
			else 
			{
				// An image-mode button with no menu removes 20px of space meant for the menu.
				if(_mode == IMAGE_MODE)
					width -= 20;
			}
		}
		
		// Use the set width instead of the computed one
		if (_useParentWidth) {
			width = _width;
		}
		// Computing the size also resizes the widget.
		this.setSize(width + WIDTH_OFFSET, height + HEIGHT_OFFSET);
		return new Point(width, height);
	}	
	
	/*
	 * Draw end call button
	 */
	private void paint(GC gc) 
	{
		// getSize may recompute the size and call setSize while painting.
		Point canvasSize = this.getSize();
		
		if(_mode == NO_MODE) {
			if (isEnabled()) {
				gc.setBackground(bgColor);//for Normal Mode
			} else {
				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			}
			
			if (isEnabled()) {
				// It indicates normal mode
				gc.fillRoundRectangle(0, 0, canvasSize.x, canvasSize.y, 6, 6);//bgColor				
				if (borderColor != null) {
					gc.setForeground(borderColor);//Color for Border					
					gc.drawRoundRectangle(0, 0, canvasSize.x-1, canvasSize.y-1, 6, 6);
				}
			} else {
				// it indicates disabled mode
				gc.fillRoundRectangle(0, 0, canvasSize.x, canvasSize.y, 6, 6);
				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
				gc.drawRoundRectangle(0, 0, canvasSize.x-1, canvasSize.y-1, 6, 6);
			}
		}
		// The GC stays with the caller, which disposes it only where it created it.
		paintButtonContents(gc, canvasSize.x, canvasSize.y, false);		
		
	}
	
	/*
	 * Drawing of the contents of end call button
	 */
	private void paintButtonContents(GC gc, int width, int height, boolean showHoverImage) 
	{
		// In phone mode the first line is drawn at the top. The second line and an arrow image are
		// drawn along the bottom edge.
		if ((_mode != NO_MODE) && (_mode != IMAGE_MODE))
		{
			// Phone Window Mode.
			// Draw text on end call button on top
			if (_textLn1 != null) 
			{
				if (showHoverImage) {
					gc.setForeground(fgColor);
				} else {
				
					gc.setForeground(fgColor);
				}
				
				gc.setFont(font);
				
				Point widthHeight = gc.stringExtent(_textLn1);
				int textYPosition = 5;
				int textXPosition = 10;
				
				if (_image != null) {
					textXPosition = 5+ _image.getBounds().width + 5;
				}
				gc.drawText(_textLn1, textXPosition, textYPosition, SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC);
				
				
	
				// Draw text on end call toolbar at bottom, when there is a second line
				if (_textLn2 != null)
				{
					textXPosition = 10;
					gc.setFont(FontCache.getCachedFont("PARTICIPANT_STATUS_FONT")); //$NON-NLS-1$
					widthHeight = gc.textExtent(_textLn2);
					textYPosition = height - widthHeight.y - 5;
					int imageX = widthHeight.x + 15;
					if(TelephonyCoreUtil.isMac()) {
						gc.drawImage(ImageUtils.getImage("images/arrow.png"), imageX, textYPosition + 3); //$NON-NLS-1$
					} else {
						gc.drawImage(ImageUtils.getImage("images/arrow.png"), imageX, textYPosition + 8); //$NON-NLS-1$
					}
                
					gc.drawString(_textLn2, textXPosition, textYPosition , true);				
				}
				
			}
		}
		else if (_mode == NO_MODE || _mode == IMAGE_MODE)
		{
			// Meeting mode or No mode
			// image
			if (_image != null) 
			{								
				Image img = _image;
				int yPosition = (height-_image.getBounds().height)/2;
				
				if(_mode == IMAGE_MODE)
				{
					if (showHoverImage && _hoverImage != null) {
						// Mouse is hovering, draw alternate up hover image
						img = _hoverImage;
					}
					gc.drawImage(img, 0, yPosition);
				}
				else
					gc.drawImage(img, 5, yPosition);
			}
			
			if (_textLn1 != null) 
			{
				gc.setFont(font);
				
				Point widthHeight = gc.stringExtent(_textLn1);
				int textYPosition=(height-widthHeight.y)/2;
				
				int textXPosition;
				if(TelephonyCoreUtil.isMac()) {
					if (_image != null) {
						textXPosition = 7+_image.getBounds().width;
					} else {
						textXPosition = 6;
					}
				} else {
				
					if (_image != null) {
						textXPosition = 10+_image.getBounds().width;
					} else {
						textXPosition = 5;
					}
				}
				if (isEnabled()) {
					gc.setForeground(fgColor);
				} else {
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
				
				// The text is centred, and this replaces the platform-specific x chosen above.
				// When there is a menu, the 13px arrow strip is left out of the centring.
				if (_menu!=null || _isMenuEnabled)
					textXPosition = (width-13-widthHeight.x)/2;
				else {
					textXPosition = (width-widthHeight.x)/2;
				}

				// getFont returns _font, which only setFont sets. When it is set, it replaces the
				// font used for measuring, so the centring is based on the other font.
				if(this.getFont()!=null)
					gc.setFont(this.getFont());
				
				gc.drawText(_textLn1, textXPosition, textYPosition, SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC);
			}
			
            // Draw arrow (and border)
			if (_menu!=null || _isMenuEnabled)
			{
				if (borderColor != null) {
					gc.setForeground(borderColor);
					gc.drawLine(width-12, 2, width-12, height-1);
				}
				
				paintArrow(gc, width, height, false);
			}
		}
	}
	
	/*
	 * Draw the end call buttons arrow.  Used when end call as drop down menu 
	 */
	private void paintArrow(GC gc, int width, int height, boolean hover)
	{
		Image _arrowImg = ImageUtils.getImage("images/oneUI/ST9_end_call_arrow.png"); //$NON-NLS-1$
		
		int yPosition = (height-_arrowImg.getBounds().height)/2;
		// The arrow sits 9px from the right edge, inside the strip to the right of the divider at
		// width-12.
		int xPosition = width - 9;		
		if (hover) {
			xPosition = width - 15;
		}
		
		gc.drawImage(_arrowImg, xPosition, yPosition+2);
	}
	
	/**
	 * Paint focus on end call button
	 */
	private void paintFocus()
	{
		if (focusColor != null) {
			GC gc = new GC(this);
			Point size = this.getSize();
			
			gc.setBackground(focusColor);
			
			// Draws the focus rectangle, then draws the contents over it.
			gc.drawFocus(0, 0, size.x, size.y);
			paintButtonContents(gc, size.x, size.y, false);
			
			gc.dispose();
			
		}
	}
	

	/**
	 * Set button image
	 * @param img image to be set
	 */
	public void setImage(Image img)
	{
		_image = img;
	}
	
	/**
	 * Set menu on button
	 * @param menu menu to be set
	 */
	public void setMenu(Menu menu)
	{
		_menu = menu;
	}
	
	/**
	 * Set text on end call button
	 * @param text text to be set
	 */	
	public void setText(String text)
	{
		_textLn1 = text;
		// Paints at once on a new GC, then disposes that GC.
		GC gc = new GC(this);
		paint(gc);
		gc.dispose();
	}
	/**
	 * Get text in end call button
	 * @return text
	 */
	public String getText()
	{
		// In image mode prefer the tool tip text that was set
		if (_mode==IMAGE_MODE && _toolTipText != null) {
			return _toolTipText;
		}
		return _textLn1;
	}
	
	/**
	 * Determine if using parent width or not
	 * @param value indicate whether using parent width or not
	 */
	public void useParentWidth(boolean value) {
		_useParentWidth = value;
		
	}
	
	/**
	 * Set a fixed width for the widget
	 * @param width is the width of the widget
	 */	
	public void setWidth(int width) {
		_width = width;
	}
	
	/**
	 * Set a fixed height for the widget
	 * @param height is the height of the widget
	 */	
	public void setHeight(int height) {
		_height = height;
	}
	
	/**
	 * Get the size of the end call button.  Will calcuate the size if not set
	 * @return Point size
	 */
	public Point getSize() {
		// If height and width set use these values.
		if (_width > 0 && _height > 0) {
			return new Point(_width, _height);
		}
		
		GC gc = new GC(this);
		Point widthAndHeight = computeWidthHeight(gc);
		gc.dispose();
		return widthAndHeight;
	}
	
	/*
	 * Mark whether the drop-down menu part of the button is shown
	 * @param isEnabled true means enable and false means disable 
	 */
	public void setMenuEnabledButton(boolean isEnabled){
		_isMenuEnabled = isEnabled;
	}
	
	public Font getFont()
	{
		return _font;
	}
	public void setFont(Font font)
	{
		_font = font;
	}
	
}
