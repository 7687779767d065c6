/*
 * An SWT canvas that paints one participant's name, with a moderator icon before it in conference
 * labels and an optional arrow after it that opens the label's context menu. Subclasses supply the
 * text, font, colors, accessibility strings and menu, and must call init() to install them along
 * with the listeners. computeSize measures the text and records the font height that painting uses
 * to center it. Painting truncates the name with an ellipsis once and caches the result, and
 * records the arrow's hit rectangle, which the key, click and mouse-move handlers then test
 * against. Two-party labels paint nothing until they are marked connected.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * (Internal Use Only) Base class for <code>CallParticipantLabel</code>, representing a single
 * participant. A basic layout consists of the name of the participant and an arrow
 * that presents options when selected.
 */
public abstract class AbstractCallParticipantLabel extends Canvas {

    private final ParticipantInternal _participant;
    private final boolean             _conference;
    /**
     * The only mutable flag among these; changed through setConnected, which also reapplies
     * colors.
     */
    private boolean                   _connected;
    private final boolean             _moderator;
    private final boolean             _showModeratorIcon;
    private final boolean             _showArrow;

    // Used for drawing the "the arrow" sign which presents the options.
    private int                       _fontHeight;
    /**
     * Displayed, possibly truncated text; it is filled on the first paint and only while null, so
     * later width or name changes do not re-truncate it.
     */
    private String                    _text;
    /**
     * Null until a paint with the arrow shown; key and mouse handlers ignore input while it is
     * null.
     */
    private Rectangle                 _arrowRect;
    /**
     * Tracks hovering so the focus rectangle is drawn once on entering the arrow and cleared once
     * on leaving.
     */
    private boolean                   _mouseInArrowRect;

    // Moderator icon
    static final String               IMAGE_MODERATOR   = "images/Moderator_Controls.png";                     //$NON-NLS-1$

    // Suffix for truncated text
    static final String               ELLIPSIS          = "...";
    /**
     * Static fields initialize in declaration order, so each image is loaded before its width and
     * height are read from it.
     */
    static Image                      s_moderatorIcon   = ImageUtils.getImage(IMAGE_MODERATOR);
    static int                        s_wModeratorIcon  = s_moderatorIcon.getBounds().width;
    static int                        s_hModeratorIcon  = s_moderatorIcon.getBounds().height;
    static Image                      s_arrowIcon       = ImageUtils.getImage("images/arrow.png");              //$NON-NLS-1$
    static int                        s_wArrowIcon      = s_arrowIcon.getBounds().width;
    static int                        s_hArrowIcon      = s_arrowIcon.getBounds().height;

    static {
        // Runs after the static field initializers and before any label is constructed, so font
        // and color caches are filled before computeFont or the color hooks are called.
        FontColorUtils.populateAllCaches();
    }

    public AbstractCallParticipantLabel(Composite parent, ParticipantInternal participant,
            boolean conference, boolean isModerator, boolean showModeratorIcon,
            boolean showArrow) {
        // Double buffering avoids flicker on repaint; NO_REDRAW_RESIZE repaints only newly exposed
        // areas on resize. The constructor does not call init(); subclasses must.
        super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE);
        _participant = participant;
        _conference = conference;
        _moderator = isModerator;
        _showModeratorIcon = showModeratorIcon;
        _showArrow = showArrow;
    }

    public void setConnected(boolean isConnected) {
        // Colors come from the subclass hooks and are reapplied on every state change.
        _connected = isConnected;
        setForeground(computeForeground());
        setBackground(computeBackground());
    }

    public ParticipantInternal getParticipant() {
        return _participant;
    }

    public boolean isModerator() {
        return _moderator;
    }

    public boolean isConnected() {
        return _connected;
    }

    public boolean isConference() {
        return _conference;
    }

    public boolean isShowArrow() {
        return _showArrow;
    }

    @Override
    public void dispose() {
        // A control's pop-up menu is owned by its shell, not by the control, so it is disposed
        // here together with the label.
        Menu menu = getMenu();
        if (menu!=null && !menu.isDisposed()) {
            menu.dispose();
            setMenu(null);
        }
        super.dispose();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Width and height hints are ignored. The measured text height is stored in _fontHeight as
        // a side effect, which doPaintControl uses to center the text vertically.
        String text = getText();
        GC gc = new GC(this);
        gc.setFont(getFont());
        Point area = gc.textExtent(text);
        gc.dispose();
        _fontHeight = area.y;
        if (_conference) {
            if (_showModeratorIcon) {
                // With a 16 px moderator icon, a conference label is 126 px wide whatever the
                // name's length; taller icons also raise the height.
                area = new Point(110 + s_wModeratorIcon, Math.max(area.y, s_hModeratorIcon));
            } else {
                // 8 + 80 + 8 + 10
                area.x = 106;
            }
        } else {
            // 10 + 2 margins, matching the width doPaintControl keeps free for two-party labels
            area.x += 12;
            // Example: text 60 px wide and an 8 px arrow give 60 + 12 + 4 + 8 = 84 px.
            if (_showArrow) {
                area.x += 4 + s_wArrowIcon;
            }
        }
        return area;
    }

    protected void addListeners() {
        // Each listener only forwards to a private handler, keeping the event logic in named
        // methods.
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                doPaintControl(event.gc);
            }
        });

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                doKeyPressed(event);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent event) {
                doMouseUp(event);
            }
        });

        addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent event) {
                doMouseMove(event);
            }
        });
    }

    /**
     * Calls the abstract hooks, so subclasses call it once their own fields are set. Listeners and
     * the context menu are installed here, not in the constructor.
     */
    protected void init() {
        initAccessible();

        setFont(computeFont());
        setToolTipText(getText());
        addListeners();
        setContextMenu();
    }

    protected abstract String getText();
    protected abstract String getAccessibleDescription();
    protected abstract String getAccessibleHelp();
    protected abstract String getAccessibleName();
    protected abstract void setContextMenu();
    protected abstract Font computeFont();
    protected abstract Color computeForeground();
    protected abstract Color computeBackground();
    protected abstract void notifyAccessibleLabelChangeEvent();

    /**
     * Draws the <code>Canvas</code> Widget.
     *
     * @param gc the <code>GC</code> of the <code>Canvas</code>.
     */
    private void doPaintControl(GC gc) {
        // A two-party label that is not connected shows only its background.
        if (!_connected && !_conference) {
            return;
        }

        Rectangle bounds = getBounds();
        gc.setForeground(getForeground());
        gc.setBackground(getBackground());

        // text offset to leave room for moderator images
        int xStart = 0;

        // draw moderator image if appropriate
        if (isModerator() && _conference) {
            if (_showModeratorIcon) {
                gc.drawImage(s_moderatorIcon, xStart, 0);
            }
            // The offset applies to every moderator in a conference, even when the icon is hidden,
            // leaving a blank slot of the same width.
            xStart += 4 + s_wModeratorIcon;
        }

        // construct string, truncating it if space limitations are violated
        int availableWidth = bounds.width - xStart - (_showArrow ? (4 + s_wArrowIcon) : 0);
        // Mirrors the 12 px that computeSize adds for two-party labels, so measured and painted
        // widths agree.
        if (!_conference) {
            // 10 + 2 margins
            availableWidth -= 12;
        }
        // Example: a 100 px conference label for a moderator with a 16 px icon and an 8 px arrow
        // leaves 100 - 20 - 12 = 68 px for the name.
        String s = computeText(gc, availableWidth);
        // Centering relies on _fontHeight, which stays 0 until computeSize has run.
        gc.drawString(s, xStart, (bounds.height - _fontHeight) / 2, true);

        if (_showArrow) {
            // The arrow sits 4 px after the drawn text; its hit rectangle extends 2 px beyond the
            // icon on each side, for clicks and the focus outline.
            int arrowX = xStart + (2 + gc.textExtent(s).x + 2);
            int arrowY = (bounds.height - s_hArrowIcon) / 2;
            gc.drawImage(s_arrowIcon, arrowX, arrowY);
            _arrowRect = new Rectangle(arrowX - 2, arrowY - 2, s_wArrowIcon + 4, s_hArrowIcon + 4);
            // The focus outline is drawn only while this label holds keyboard focus.
            if (getDisplay().getFocusControl()==AbstractCallParticipantLabel.this) {
                drawFocusRect(gc, _arrowRect);
            }
        }
    }

    /**
     * Calculates the label of a participant, computed once and cached.
     *
     * @param gc the <code>GC</code> of the <code>Canvas</code>.
     * @param availableWidth the width available to display the participant name
     * @return the truncated label
     */
    private String computeText(GC gc, int availableWidth) {
        // check if we need to truncate
        if (_text==null) {
            // Example: a 90 px name, 15 px ellipsis and 60 px available drop one character at a
            // time until name plus ellipsis measures 55 px. The loop also stops at an empty
            // prefix, leaving only the ellipsis.
            _text = getText();
            if (gc.textExtent(_text).x > availableWidth) {
                // Truncate text (with ellipsis): drop one trailing character at a time
                // until the shortened text plus ellipsis fits the available width
                int currWidth = 0;
                int stringLen = _text.length();
                do {
                    String substring = _text.substring(0, --stringLen);
                    substring = substring + ELLIPSIS;
                    currWidth = gc.textExtent(substring).x;
                }
                while ((currWidth > 0) && (currWidth > availableWidth) && (stringLen > 0));
                // stringLen is the last length tried, so the kept prefix is the one whose width
                // was measured last.
                _text = _text.substring(0, stringLen);
                _text = _text + ELLIPSIS;
            }
        }

        return _text;
    }

    private void showMenu() {
        Menu menu = getMenu();
        // Opens the menu just below the arrow, converting its corner from control to display
        // coordinates.
        Point pt = new Point(_arrowRect.x, _arrowRect.y + _arrowRect.height);
        pt = toDisplay(pt);
        menu.setLocation(pt.x, pt.y);
        menu.setVisible(true);
    }

    private void drawFocusRect(GC gc, Rectangle r) {
        // The foreground is saved and restored around the solid rectangle and platform focus
        // outline.
        Color c = gc.getForeground();
        gc.drawRectangle(r.x, r.y, r.width, r.height);
        gc.drawFocus(r.x, r.y, r.width, r.height);
        gc.setForeground(c);

    }

    private void initAccessible() {
        getAccessible().addAccessibleListener(new AccessibleListener() {
            @Override
            public void getDescription(AccessibleEvent e) {
                // Only the control itself gets answers; child IDs and keyboard shortcut queries
                // are left unset.
                if (e.childID==ACC.CHILDID_SELF) {
                    e.result = getAccessibleDescription();
                }
            }

            @Override
            public void getHelp(AccessibleEvent e) {
                if (e.childID==ACC.CHILDID_SELF) {
                    e.result = getAccessibleHelp();
                }
            }

            @Override
            public void getKeyboardShortcut(AccessibleEvent e) {
            }

            @Override
            public void getName(AccessibleEvent e) {
                if (e.childID==ACC.CHILDID_SELF) {
                    e.result = getAccessibleName();
                }
            }
        });
    }

    private void doKeyPressed(KeyEvent event) {
        if (_arrowRect==null) {
            return;
        }

        // Enter, keypad Enter or space opens the menu, and only while this label holds focus.
        if ((event.keyCode != SWT.CR && event.keyCode != SWT.KEYPAD_CR && event.character != ' ') || getDisplay().getFocusControl() != this || _arrowRect == null) {
            return;
        }

        showMenu();
    }

    private void doMouseUp(MouseEvent event) {
        // Only the first mouse button opens the menu.
        if (event.button != 1 || _arrowRect == null) {
            return;
        }

        if (_arrowRect.contains(event.x,event.y)) {
            GC gc = new GC(this);
            // Repainting before showing the menu also recomputes _arrowRect, so the menu opens at
            // the arrow's current position.
            doPaintControl(gc);
            gc.dispose();
            showMenu();
        }
    }

    private void doMouseMove(MouseEvent event) {
        // The focus rectangle is drawn directly on entering the arrow; leaving triggers a full
        // redraw, which paints it away.
        if ((_arrowRect != null) && (_arrowRect.contains(event.x, event.y)) && !_mouseInArrowRect) {
            _mouseInArrowRect = true;
            GC gc = new GC(this);
            drawFocusRect(gc, _arrowRect);
            gc.dispose();
        } else if ((_arrowRect != null) && !_arrowRect.contains(event.x, event.y) && _mouseInArrowRect) {
            _mouseInArrowRect = false;
            redraw();
        }
    }
}
