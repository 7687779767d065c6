package com.ibm.collaboration.realtime.bcs.recentbroadcast;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 
 * Custom SWT item which shows one recent broadcast entry.
 * handles drawing, layout and interactions with the entry
 * 
 */

public class RecentBroadcastListItem extends org.eclipse.swt.widgets.Composite {
	// margin, gap between items, and line spacing
	final static int MARGIN = 3;

	final static int GAP = 5;

	final static int LEADING = 3;
	
	// state for mouse-over border effect

	boolean mouseIn = false;

	boolean _for_concierge = false;
	
	String ellipsis = "...";
	
	String application;
	String sender;
	String community;
	String message; 
	String time;
	
	// images and menu maps for the drop-down menu of the list item
	//
	Image appIcon, commIcon;
	Vector menuMapVector;
	
	// entry shown by this item
	//
	RecentBroadcastListEntry entry;
	
	// container
	
	RecentBroadcastList list;

	// mouse

	boolean mouseDown = false;

	boolean onSender = false;

	boolean senderOn = false;

	boolean onArrow = false;

	boolean arrowsOn = false;

	String displayMessage = "";

	Rectangle senderRectangle = new Rectangle(0, 0, 0, 0);

	Rectangle arrowRectangle = new Rectangle(0, 0, 0, 0);
	
	MessageEvent defaultMessageEvent = null;
	
	Menu dropDownMenu;

	public RecentBroadcastListItem(RecentBroadcastList list, int style,
			boolean for_concierge) {
		super(list.getDataComposite(), style);

		this._for_concierge = for_concierge;
		
		// stripe alternate entries
		if (list.getChildren().length % 2 == 0) {
			// Alternate rows are striped by counting the siblings that exist before this item is
			// added: an even count gives the stripe colour, an odd count keeps the default
			// background.
			if (for_concierge) {
				setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
			else {
				setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
			}
		}	

		// save composite container
		this.list = list;

		// layout details
		//
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// paint listener : paints the actual info-item
		//
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// replace event clip bounds with clientArea bounds
				Rectangle clientArea = getClientArea();

				// The clip bounds of the event are replaced so that paint and drawBorder always
				// lay out against the whole client area, not only the damaged region.
				event.x = clientArea.x;
				event.y = clientArea.y;
				event.width = clientArea.width;
				event.height = clientArea.height;

				// pass the updated event to paint method
				paint(event);
			}
		});

		// mouse track listener : deals with hover state on enter / exit
		//
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent event) {
				handleMouseEnter(event);
			}

			public void mouseExit(MouseEvent event) {
				// clear hover state
				handleMouseExit(event);
			}
		});

		// mouse listener : deals with sender link and action arrow clicks
		//
		addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				handleMouseDown(event);
			}

			public void mouseUp(MouseEvent event) {
				handleMouseUp(event);
			}
		});

		// update hover highlighting as the mouse moves
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent event) {
				handleMouseMove(event);
			}
		});
		
		// The popup menu is owned by this item but created on the shell, so it has to be disposed
		// together with the item.
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent event) {
				disposeMenu();
			}});
	}
	
	protected void disposeMenu() {
		// Assumes buildMenu has already run through setEntry; before that, dropDownMenu is null
		// and disposal fails.
		dropDownMenu.dispose();
	}



	private void handleMouseMove(MouseEvent event) {
		redrawMouse(event);
	}

	// updates cursor and hover highlighting of sender link and arrow
	void redrawMouse(MouseEvent event) {
		// The sender rectangle is tested first, so where it overlaps the arrow rectangle the
		// sender link takes priority.
		if (senderRectangle.contains(event.x, event.y)) {
			// senderOn and arrowsOn are set by the last paint, so redraws are only asked for when
			// the hover state differs from what was last drawn.
			if (senderOn == false) {
				if (list.canDoDirectoryLookup()) {
					setCursor(list.getHyperlinkCursor());
				}

				onSender = true;
				redraw();
				// update() forces the paint to run now, so the hover flags match the screen before
				// the next mouse move arrives.
				update();
			}
		} else {
			if (arrowRectangle.contains(event.x, event.y)) {
				if (arrowsOn == false) {
					onArrow = true;
					redraw();
					update();
				}
			} else {
				setCursor(null);

				if (arrowsOn) {
					onArrow = false;
					redraw();
					update();
				}

				if (senderOn) {
					setCursor(null);

					onSender = false;
					redraw();
					update();
				}
			}
		}
	}

	private void handleMouseUp(MouseEvent event) {
		// mouseDown is set on press and never cleared, so after the first press every release
		// counts as a click.
		if (mouseDown) {
			if (senderRectangle.contains(event.x, event.y)) {
				if (event.button == 1) {
					list.doDirectoryLookup(sender);
				} else if (event.button != 2) {
				// try right click move
				SwtUtils.rightClick(event);
				}
			} else if (arrowRectangle.contains(event.x, event.y)) {
				if (event.button == 1) {
					// A left click on the arrow only acts when setEntry found a menu map to supply
					// a default event.
					if (defaultMessageEvent != null) {
						postMessageEvent(defaultMessageEvent);
					}
				} else if (event.button != 2) {
				if (SwtUtils.rightClick(event)) {
					showActionMenu();
				}
				}

				}
			}
		}

	void showActionMenu() {
		// The menu opens just below the arrow rectangle, converted to display coordinates.
		Point here = toDisplay(new Point(arrowRectangle.x, arrowRectangle.y + arrowRectangle.height));
		dropDownMenu.setLocation(here.x, here.y);
		dropDownMenu.setVisible(true);
	}
	
	private void handleMouseDown(MouseEvent event) {
		mouseDown = true;
	}

	private void handleMouseExit(MouseEvent event) {
		if (arrowsOn || senderOn) {
			onArrow = false;
			onSender = false;
			redraw();
			update();
		}
	}

	private void handleMouseEnter(MouseEvent event) {
	}

	/*
	 * paint event
	 */
	void paint(PaintEvent event) {
		GC gc = event.gc;
		
		// white background for concierge
		if (_for_concierge) setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// pt.y is the tallest element in the header row so far and feeds the arrow hit box and the
		// message offset.
		Point pt = new Point(MARGIN, 0);
		
		// border
		if (mouseIn) drawBorder(event);
		
		// -------------------------------------
		
		// draw icon + use arrow, set point to current
		//
		if (appIcon != null) {
			gc.drawImage(appIcon, pt.x, MARGIN);
			pt.x += appIcon.getBounds().width;
			
			// capture size max label
			pt.y = Math.max(appIcon.getBounds().height, pt.y);
			
			// draw arrow
			drawArrow(gc, pt);
		}
			
		// draw application label
		//
		if (application != null) {
	
			// space for label 
			if (appIcon != null) pt.x += GAP;

			gc.setFont(list.getHighlightFont());
			gc.drawText(application, pt.x, MARGIN, true);
			
			pt.x += gc.textExtent(application).x + GAP;
			pt.y = Math.max(gc.textExtent(application).y, pt.y);
			
		}
		else {	
			// Without an application label the current font height still keeps a minimum row
			// height, matching computeSize.
			pt.y = Math.max(gc.getFontMetrics().getHeight(), pt.y);
		}

		// -------------------------------------
		
		// draw sender label
		//
		if (sender != null) {
			
			if (list.canDoDirectoryLookup()) {
				gc.setFont(list.getHyperlinkFont());	
			}
			else { // reset font
				gc.setFont(null);
			}
			if (list.getHyperlinkColor() != null && list.canDoDirectoryLookup()) {
				gc.setForeground(list.getHyperlinkColor());
			}
			gc.drawText(sender, pt.x, MARGIN, true);

			// mouse sensitive rectangle
			senderRectangle = new Rectangle(pt.x, MARGIN, gc.textExtent(sender).x, gc.textExtent(sender).y);

			// show sender link underline
			if (onSender && list.canDoDirectoryLookup()) {		
				gc.drawLine(senderRectangle.x, senderRectangle.y + senderRectangle.height, senderRectangle.x + senderRectangle.width, senderRectangle.y + senderRectangle.height);
				// senderOn records whether the underline was actually drawn this paint;
				// redrawMouse reads it.
				senderOn = true;
			} else {
				senderOn = false;
			}
			
			// move right
			pt.x += gc.textExtent(sender).x;		
			
			// reset colours	
			gc.setForeground(getForeground());
			
			pt.y = Math.max(gc.textExtent(sender).y, pt.y);
		}
		else {
			pt.y = Math.max(gc.getFontMetrics().getHeight(), pt.y);
		}
	
		// -------------------------------------

		if (! _for_concierge) {
		
			// repeat process for community/icon from RHS - maintaining margins
			//
			pt = new Point(event.width - MARGIN, MARGIN);
			
			// draw community label
			
			if (community != null) {
				gc.setFont(list.getHighlightFont());
				pt.x -= gc.textExtent(community).x;
				gc.drawText(community, pt.x, MARGIN, true);
			
				pt.y = Math.max(gc.textExtent(community).y, pt.y);
				
			}
			else {	
				pt.y = Math.max(gc.getFontMetrics().getHeight(), pt.y);
			}
			
			// draw icon before label
			
			if (commIcon != null) {
				pt.x = pt.x - commIcon.getBounds().width;
				// GAP is only added between the icon and a community label that is present.
				if (community != null) pt.x -= GAP;
				gc.drawImage(commIcon, pt.x, MARGIN);
			
				pt.y = Math.max(commIcon.getBounds().height, pt.y);
				
			}
		
		}
		
		// -------------------------------------
		
		pt.y += MARGIN;
		
		// -------------------------------------
		
		// draw message (prefixed with the time)
		
		if (message != null) {
			
			drawMessage(gc, message, pt, event.width);
			
		}
		
	}
	
	final static int arrowWidth = 5;
	
	void drawArrow(GC gc, Point pt) {
		gc.setForeground(getForeground());
		
		// The arrow lines narrow by one pixel on each side per row: for arrowWidth 5 the rows are
		// 5, 3 and 1 pixels wide, forming a down-pointing triangle.
		int left = pt.x + 2;
		
		gc.drawLine(left, MARGIN + 2, left + arrowWidth, MARGIN + 2);
		gc.drawLine(left + 1, MARGIN + 3, left + arrowWidth - 1, MARGIN + 3);
		gc.drawLine(left + 2, MARGIN + 4, left + arrowWidth - 2, MARGIN + 4);
		
		// hovering: draw two more arrows below
		if (onArrow) {
								
			gc.drawLine(left, MARGIN + 2 + 4, left + arrowWidth, MARGIN + 2 + 4);
			gc.drawLine(left + 1, MARGIN + 3 + 4, left + arrowWidth - 1, MARGIN + 3 + 4);
			gc.drawLine(left + 2, MARGIN + 4 + 4, left + arrowWidth - 2, MARGIN + 4 + 4);	
			
			gc.drawLine(left, MARGIN + 2 + 4 + 4, left + arrowWidth, MARGIN + 2 + 4 + 4);
			gc.drawLine(left + 1, MARGIN + 3 + 4 + 4, left + arrowWidth - 1, MARGIN + 3 + 4 + 4);
			gc.drawLine(left + 2, MARGIN + 4 + 4 + 4, left + arrowWidth - 2, MARGIN + 4 + 4 + 4);	
			
			arrowsOn = true;	
		}
		else {
			arrowsOn = false;	
		}
		
		//define rectangular region for mouseclick
		arrowRectangle = new Rectangle(MARGIN, MARGIN, left + arrowWidth, pt.y);
		
		// This makes room for the arrow, so the application label starts after it.
		pt.x += 2 + arrowWidth;

	}
	
	void drawMessage(GC gc, String message, Point pt, int width) {
		
		pt.y += MARGIN;
		
		//---
		
		gc.setFont(null);
		
		//---
			
		// show the message prepared in computeSize (wrapped or shortened)
		gc.drawText(displayMessage, MARGIN, pt.y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
		
	}
	
	// border
	void drawBorder(PaintEvent event) {

		Color c = getDisplay().getSystemColor(SWT.COLOR_BLUE);
		event.gc.setBackground(c);
		
		event.gc.setLineWidth(1);
		event.gc.drawRectangle(event.x, event.y, event.width
				- event.gc.getLineWidth(), event.height - event.gc.getLineWidth());

		event.gc.setBackground(getBackground());
		
	}

	// data set event
	
	public void setEntry(RecentBroadcastListEntry entry) {	
		this.entry = entry;
		
		appIcon = entry.getApplicationIcon();
		application = entry.getApplication();
		
		commIcon = entry.getCommunityIcon();
		community = entry.getCommunity();
		
		sender = entry.getSender();
		
		time = entry.getTimeString();
		
		menuMapVector = entry.getMenuMapVector();
		
		if (menuMapVector != null && menuMapVector.size() > 0) {
			// Only the first menu map provides the default event that a left click on the arrow
			// posts.
			defaultMessageEvent = ((MessageEventMenuMap) menuMapVector.get(0)).getDefaultOptionMessageEvent();
		}
		
		// Each call creates a new menu without disposing the previous one.
		buildMenu();
		
		// The time prefix is part of message, so it is wrapped or shortened along with the message
		// text.
		message = "[" + time + "] " + entry.getMessage();
		
	}
	
	// text shorten routine that returns the longest prefix of the text
	// which, followed by an ellipsis, fits in the given width.
	//
	private String shortenText(GC graphicContext, String text, int width) {
		
		// null check
		//
		if (text == null) return null;
		
		// for efficiency
		//
		int ellipsisWidth = graphicContext.textExtent(ellipsis).x; 

		// loop over text, returning first result that
		// will fit in specified width
		//
		
		for (int k=text.length(); k >= 0; k--) {
			String prefix = text.substring(0,k);
			
			if (graphicContext.textExtent(prefix).x + ellipsisWidth < width) {
				return prefix + ellipsis;
			}
		}
		
		// default to returning unmodified text
		//
		return text;

	}
	
	/*
	 * computes the item height and prepares the message text to display.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The returned width is the hint as given, which may be SWT.DEFAULT; only the height is
		// computed.
		Point pt = new Point(wHint, 0);

		GC gc = new GC(this);

		// baseline to make all icons equal height
		// as well as space for sender label
		if (appIcon != null) {			
			pt.y = Math.max(appIcon.getBounds().height, pt.y);		
		}

		if (application != null) {
			gc.setFont(list.getHighlightFont());
			pt.y = Math.max(gc.textExtent(application).y, pt.y);
		} else {
			pt.y = Math.max(gc.getFontMetrics().getHeight(), pt.y);
		}

		if (sender != null) {
			gc.setFont(list.getHyperlinkFont());		
			// This hit box uses the hyperlink font whether or not lookup is possible; paint
			// rebuilds it with the real font.
			senderRectangle = new Rectangle(pt.x, MARGIN, gc.textExtent(sender).x, gc.textExtent(sender).y);
					
			pt.y = Math.max(gc.textExtent(sender).y, pt.y);
		} else {
			pt.y = Math.max(gc.getFontMetrics().getHeight(), pt.y);
		}

		if (community != null) {
			gc.setFont(list.getHighlightFont());
			pt.y = Math.max(gc.textExtent(community).y, pt.y);
		} else {
			pt.y = Math.max(gc.getFontMetrics().getHeight(), pt.y);
		}
		
		if (commIcon != null) {
			pt.y = Math.max(commIcon.getBounds().height, pt.y);
		}
		
		pt.y += MARGIN;
		
		// EVENT MESSAGE
		//
		if (message != null) {
			// Matches the extra MARGIN that drawMessage adds before the message.
			pt.y += MARGIN;
			// measure using normal font
			//
			if (gc != null) gc.setFont(null);
			
			// extract text and measure size
			
			int lineHeight = gc.getFontMetrics().getHeight();
			
			if (! list.isCompact()) {
				// wrap the message on word boundaries
				//
				StringTokenizer tokens = new StringTokenizer(message); // split on white space
			
				StringBuffer totalMessage = new StringBuffer();
				StringBuffer currentMessage = new StringBuffer(); // dump here until over line
					
				while (tokens.hasMoreTokens()) {
					String token = tokens.nextToken();
					// A line breaks before a token that would reach the list's client width. The
					// first line can be empty, which counts a line and emits a leading newline. A
					// single token wider than the list is never split.
					if (gc.textExtent(currentMessage.toString() + token).x >= list.getClientArea().width) {
						totalMessage.append(currentMessage.toString());
						totalMessage.append("\n");
						currentMessage = new StringBuffer(); // contents over line, move to total
						// Each line break adds one line height; the last line is added after the
						// if/else.
						pt.y += lineHeight;
					}
					currentMessage.append(token);
					currentMessage.append(" ");
				}
			
				totalMessage.append(currentMessage.toString()); // the last line..
			
				displayMessage = totalMessage.toString();
				
			}		
			else {
				
				// compact view: shorten to a single line
				//
				if (gc.textExtent(message).x > list.getClientArea().width) {
					// Compact mode always uses one line, so the height is the same whether or not
					// the text is shortened.
					displayMessage = shortenText(gc, message, list.getClientArea().width);
				}
				else {
					// default to entire message
					//
					displayMessage = message;
				}
				
			}
					
			pt.y += lineHeight;
		}
		
		// -------------------------------------
		
		// bottom margin
		pt.y += MARGIN;
		
		// -------------------------------------
		
		gc.dispose();

		return pt;

	}

	/**
	 * helper method to build menu which corresponds to conveyed MessageEvent
	 * actions
	 */
	void buildMenu() {
		// create menu
		dropDownMenu = new Menu (getShell(), SWT.POP_UP );
		
		// no menu map, no actions
		if (menuMapVector == null) {
			return;
		}
		
		for (int j = 0; j < menuMapVector.size(); j++) {

			if (menuMapVector.get(j) != null) {

				final MessageEventMenuMap menuMap = (MessageEventMenuMap) menuMapVector.get(j);

				// default selection
				String defaultOptionText = menuMap.getDefaultOptionText();
				
				MenuItem displayItem = new MenuItem(dropDownMenu, SWT.PUSH);
				displayItem.setText(defaultOptionText);
				displayItem.addSelectionListener(new SelectionAdapter () {
					public void widgetSelected (SelectionEvent e) {
						postMessageEvent(menuMap.getDefaultOptionMessageEvent());
					}
				});

				// remaining menu items, in sorted order
				Set keys = new TreeSet(menuMap.keySet());
		        Iterator keyIter = keys.iterator();
				 
				while (keyIter.hasNext()) {
					final String itemName = (String) keyIter.next();
					MenuItem item = new MenuItem(dropDownMenu, SWT.PUSH);
					item.setText(itemName);
					item.addSelectionListener(new SelectionAdapter () {
						public void widgetSelected (SelectionEvent e) {
							postMessageEvent(menuMap.getMessageEvent(itemName));
						}
					});
				}
								
				// separator if required
				if (j + 1 < menuMapVector.size()) {
					new MenuItem(dropDownMenu, SWT.SEPARATOR);
				}
			}
			
		}
		
	}

	void postMessageEvent(MessageEvent event) {
		
		// map -> action -> post
		BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(event);
	}
	
}
