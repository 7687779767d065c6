/*
 * Turns a thin canvas inside a collapsible pane into a sash: dragging off the gripper resizes the
 * pane, releasing on the gripper or pressing space toggles collapse, and arrow keys resize by 2
 * pixels while the bar has focus. The pane constructors register one listener that routes paint,
 * mouse, key, traverse and focus events to private handlers; the shell constructor routes only
 * paint, traverse and focus. Mouse down decides between toggling and resizing and stores the press
 * point, mouse move applies the resize, and mouse up toggles or ends it. Focus flags kept per half
 * of a double-direction bar decide how painting highlights it, and the geometry constants are
 * static and shared by every instance.
 */
package com.ibm.rcp.swt.custom;

import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Establish a sash by embedding a GrabbyBar into a Collapseable... Any class
 * that extends Collapseable can be used.
 * 
 */
public class GrabbyBar extends Canvas {
    /**
     * Reported as the accessible role by the control listeners of all three constructors.
     */
    private final static int ROLE_DETAIL = 21;
    /**
     * These gripper sizes are static and non-final, so every instance shares them, and each
     * constructor overwrites them with 0 for all existing bars.
     */
    private static int GRIPPER_WIDTH = 6;
    private static int GRIPPER_HEIGHT = 74;
    /**
     * Starts at the gripper width but is set to 2 by the first constructor.
     */
    public static int SIZE = GRIPPER_WIDTH;

    /**
     * Cached so painting can query the high-contrast setting.
     */
    private final Display display;
    /**
     * The pane this bar resizes and collapses; it is null for a bar built on a shell, and every
     * mouse and key handler dereferences it.
     */
    private final CollapseComposite collapseable;
    /**
     * Stays LEFT unless the style bits pick RIGHT or DOWN; painting, hit testing, cursor choice
     * and computeSize all branch on it.
     */
    private int direction = SWT.LEFT;
    private boolean isFocus = false;
    /**
     * isFocus marks the first half of a double-direction bar (or the whole bar) as focused, and
     * isFocus2 marks the second half; onFocus keeps at most one of them true for a
     * double-direction bar.
     */
    private boolean isFocus2 = false; // focus on the second half of a double-direction bar
    private boolean isDoubleDir = false;
    /**
     * -1 means the bar has collapsed nothing; otherwise SWT.RIGHT or SWT.LEFT records which side
     * was collapsed through a click or the space bar.
     */
    private int collapsedDir = -1;
    
    /**
     * Geometry for the four squares in onPaint2: four 4-pixel squares with three 2-pixel gaps span
     * 22 pixels.
     */
    private static int SQUARE_WIDTH=4;
    private static int SQUARE_SPAN=2;

    /**
     * Only onPaint reads this, and only for bars whose direction is UP or DOWN; nothing is redrawn
     * here, so the color shows on the next paint.
     */
    public void setBackGroundColor(Color bkg) {
        this.bkgColor = bkg;
    }

    /**
     * Null means onPaint uses the cached SASH_BACKGROUND_VERTICAL color.
     */
    private Color bkgColor = null;

    /**
     * Default -- painted as a plain bar, using the background color set by
     * setBackGroundColor for vertical resizing
     * 
     * @param paneWidget
     * @param style
     */
    public GrabbyBar(CollapseComposite paneWidget, int style) {
        // Builds a plain bar painted by onPaint; height stays 0.
        super(paneWidget, style);
        this.display = getDisplay();
        this.collapseable = paneWidget;

        // With width and height both 0, getGripperBounds returns an empty rectangle that contains
        // no point, so every press counts as the start of a resize, and computeSize makes the bar
        // 1 pixel thick.
        GRIPPER_WIDTH = 0;
        GRIPPER_HEIGHT = 0;
        SIZE = 2;

        // Later tests win: DOWN overrides RIGHT's direction but not its isDoubleDir, and
        // HORIZONTAL overrides DOWN, so SWT.DOWN | SWT.HORIZONTAL ends up as RIGHT with two
        // halves.
        if ((style & SWT.RIGHT) != 0) {
            direction = SWT.RIGHT;
            isDoubleDir = true;
        }
        if ((style & SWT.DOWN) != 0) {
            direction = SWT.DOWN; // only height
        }
        if ((style & SWT.HORIZONTAL) != 0) {
            direction = SWT.RIGHT;
            isDoubleDir = true;
        }

        // One listener handles every event type; a release goes to onSelection, where the
        // toggle-or-end-resize decision is made.
        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                switch (e.type) {
                case SWT.Paint:
                    onPaint(e);
                    break;
                case SWT.MouseDown:
                    onMouseDown(e);
                    break;
                case SWT.MouseUp:
                    onSelection(e);
                    break;
                case SWT.MouseMove:
                    onMouseMove(e);
                    break;
                case SWT.MouseEnter:
                    onHover(e);
                    break;
                case SWT.MouseExit:
                    onExit(e);
                    break;
                case SWT.Traverse:
                    onTraverse(e);
                    break;
                case SWT.KeyDown:
                    onKeyDown(e);
                    break;
                case SWT.FocusIn:
                    onFocus(e, true);
                    break;
                case SWT.FocusOut:
                    onFocus(e, false);
                    break;
                }
            }
        };
        // A case in the switch receives events only if its type is in this list.
        int[] events = new int[] { SWT.Paint, SWT.MouseUp, SWT.MouseDown,
                SWT.MouseMove, SWT.MouseEnter, SWT.Traverse, SWT.KeyDown,
                SWT.FocusIn, SWT.FocusOut, SWT.MouseExit };
        for (int i = 0; i < events.length; i++)
            addListener(events[i], listener);

        // accessible object itself
        getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {

                // Ids 0 and 1 are the child ids onPaint gives to the two halves through setFocus;
                // any other id keeps whatever name it already had.
                switch (e.childID) {
                case 0:
                case 1:
                    e.result = Messages.use_arrows_to_resize;
                    break;
                default:
                    break;
                }
            }
        });

        // current state
        getAccessible().addAccessibleControlListener(
                new AccessibleControlAdapter() {
                    public void getRole(AccessibleControlEvent e) {
                        e.detail = ROLE_DETAIL;
                    }

                    // The state constant is returned for every query, whatever the focus or
                    // collapse state.
                    public void getState(AccessibleControlEvent e) {
                        e.detail = 0x200000;
                    }
                });

    }
    
    /**
     * Read only by onPaint2, which skips the lines and squares when it is below 8; the first
     * constructor leaves it at 0.
     */
    private int height=0;
    /**
     * Same as Constructor -- with height information so size can be calculated
     * 
     * @param paneWidget
     * @param style
     */
    public GrabbyBar(CollapseComposite paneWidget, int style, int height) {
        // Unlike the first constructor, this one leaves SIZE unchanged, stores the height, paints
        // with onPaint2, names the bar for every child id and also answers value queries.
        super(paneWidget, style);
        this.display = getDisplay();
        this.collapseable = paneWidget;
        GRIPPER_WIDTH = 0;
        GRIPPER_HEIGHT = 0;
        this.height =height;
        
        if ((style & SWT.RIGHT) != 0) {
            direction = SWT.RIGHT;
            isDoubleDir = true;
        }
        if ((style & SWT.DOWN) != 0) {
            direction = SWT.DOWN; // only height
        }
        if ((style & SWT.HORIZONTAL) != 0) {
            direction = SWT.RIGHT;
            isDoubleDir = true;
        }

        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                switch (e.type) {
                case SWT.Paint:
                    onPaint2(e);
                    break;
                case SWT.MouseDown:
                    onMouseDown(e);
                    break;
                case SWT.MouseUp:
                    onSelection(e);
                    break;
                case SWT.MouseMove:
                    onMouseMove(e);
                    break;
                case SWT.MouseEnter:
                    onHover(e);
                    break;
                case SWT.MouseExit:
                    onExit(e);
                    break;
                case SWT.Traverse:
                    onTraverse(e);
                    break;
                case SWT.KeyDown:
                    onKeyDown(e);
                    break;
                case SWT.FocusIn:
                    onFocus(e, true);
                    break;
                case SWT.FocusOut:
                    onFocus(e, false);
                    break;
                }
            }
        };
        int[] events = new int[] { SWT.Paint, SWT.MouseUp, SWT.MouseDown,
                SWT.MouseMove, SWT.MouseEnter, SWT.Traverse, SWT.KeyDown,
                SWT.FocusIn, SWT.FocusOut, SWT.MouseExit };
        for (int i = 0; i < events.length; i++)
            addListener(events[i], listener);

        // accessible object itself
        getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                // Answers every child id, including the halves 0 and 1 that onPaint passes to
                // setFocus.
                e.result = Messages.use_arrows_to_resize;
            }
        });

        // state
        getAccessible().addAccessibleControlListener(
                new AccessibleControlAdapter() {
                    public void getRole(AccessibleControlEvent e) {
                        e.detail = ROLE_DETAIL;
                    }

                    public void getState(AccessibleControlEvent e) {
                        e.detail = 0x200000;
                    }

                    public void getValue(AccessibleControlEvent e) {
                        e.result = Messages.use_arrows_to_resize;
                    }
                });

    }
    
    /**
     * For grab bar in the bottom of shell
     * 
     * @param paneWidget
     * @param style
     */
    public GrabbyBar(Shell paneWidget, int style, int height) {
        // A bar placed directly on a shell: with no pane, it registers no mouse or key events, so
        // it can paint, take focus and traverse, but it cannot resize or collapse anything.
        super(paneWidget, style);
        this.display = getDisplay();
        this.collapseable = null;
        GRIPPER_WIDTH = 0;
        GRIPPER_HEIGHT = 0;
        this.height =height;

        if ((style & SWT.RIGHT) != 0) {
            direction = SWT.RIGHT;
            isDoubleDir = true;
        }
        if ((style & SWT.DOWN) != 0) {
            direction = SWT.DOWN; // only height
        }
        if ((style & SWT.HORIZONTAL) != 0) {
            direction = SWT.RIGHT;
            isDoubleDir = true;
        }

        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                switch (e.type) {
                case SWT.Paint:
                    onPaint(e);
                    break;
                case SWT.Traverse:
                    onTraverse(e);
                    break;
                case SWT.FocusIn:
                    onFocus(e, true);
                    break;
                case SWT.FocusOut:
                    onFocus(e, false);
                    break;
                }
            }
        };
        // Mouse and key events are left out, so the handlers that use the collapseable field never
        // run for this instance.
        int[] events = new int[] { SWT.Paint, SWT.Traverse, SWT.FocusIn,
                SWT.FocusOut };
        for (int i = 0; i < events.length; i++)
            addListener(events[i], listener);

        // accessible object itself
        getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = Messages.use_arrows_to_resize;
            }

        });

        // state
        getAccessible().addAccessibleControlListener(
                new AccessibleControlAdapter() {
                    public void getRole(AccessibleControlEvent e) {
                        e.detail = ROLE_DETAIL;
                    }

                    public void getState(AccessibleControlEvent e) {
                        e.detail = 0x200000;
                    }

                    public void getValue(AccessibleControlEvent e) {
                        e.result = Messages.use_arrows_to_resize;
                    }

                });

    }
    
    /**
     * Returns the height passed to the constructor, or 0 for a bar built by the first constructor.
     */
    public int getHeight(){
    	return height;
    }

    /**
     * Fills the whole client area with one color chosen in order: the high-contrast border color,
     * or for vertical bars the color from setBackGroundColor or the cached sash color; focus then
     * overrides any of these with the list selection color.
     */
    private void onPaint(Event event) {
        boolean highContrastEnabled = display.getHighContrast();
        GC gc = event.gc;
        Rectangle area = getClientArea();
        // A zero-sized area is skipped before any GC state changes.
        if (area.width == 0 || area.height == 0) {
            return;
        }
        if (!highContrastEnabled) {
            if (direction == SWT.DOWN || direction == SWT.UP) {
                if (bkgColor != null) {
                    gc.setBackground(bkgColor);
                } else
                    gc.setBackground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));

            } else {
                gc.setBackground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));
            }
        } else {
            gc.setBackground(Display.getDefault().getSystemColor(
                    SWT.COLOR_WIDGET_BORDER));
        }
        // bkg will be the list selection color if has focus
        if (isFocus || isFocus2) {
            if (isFocus) {
                getAccessible().setFocus(0);
            } else {
                getAccessible().setFocus(1);
            }
            gc.setBackground(Display.getDefault().getSystemColor(
                    SWT.COLOR_LIST_SELECTION));
        }
        // Uses client-area coordinates, so the fill covers the whole bar even though the gripper
        // rectangle is empty.
        gc.fillRectangle(area.x, area.y, area.width, area.height);

    }
    
    /**
     * Paints bars from the height-aware constructors: a background fill, then (when height is at
     * least 8) a top line, four centered squares, a bottom line and a focus rectangle while
     * focused.
     */
    private void onPaint2(Event event) {
        boolean highContrastEnabled = display.getHighContrast();
        GC gc = event.gc;
        Rectangle area = getClientArea();
        if (area.width == 0 || area.height == 0) {
            return;
        }
        if (!highContrastEnabled) {
            // Both branches pick the same cached color, so direction makes no difference outside
            // high contrast.
            if (direction == SWT.DOWN || direction == SWT.UP) {
                    
                    gc.setBackground(ColorCache.getColor("GRABBYBAR_BACKGROUND"));

            } else {
                gc.setBackground(ColorCache.getColor("GRABBYBAR_BACKGROUND"));
            }
        } else {
            gc.setBackground(Display.getDefault().getSystemColor(
                    SWT.COLOR_WIDGET_BACKGROUND));
        }
        
        gc.fillRectangle(area.x, area.y, area.width, area.height);

        // too small for the lines and blocks
        if(height<8)
        	return;
        
        // draw a line at the top
        gc.setForeground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));
        gc.drawLine(area.x, area.y, area.x+area.width, area.y);
        
        // draw 4 blocks at the center
        int w = area.width;
        // Centers the 22-pixel group: for a width of 100, (100 - 22) / 2 = 39, so the squares
        // start 39, 45, 51 and 57 pixels from area.x, 3 pixels below the top line.
        int staX = area.x + (w - (4 * SQUARE_WIDTH + 3 * SQUARE_SPAN)) / 2;
        int staY = area.y + 3;

        // The squares use the same color as the foreground of the lines.
        gc.setBackground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));
        gc.fillRectangle(staX, staY, SQUARE_WIDTH, SQUARE_WIDTH);
        gc.fillRectangle(staX + SQUARE_WIDTH + SQUARE_SPAN, staY, SQUARE_WIDTH,
                SQUARE_WIDTH);
        gc.fillRectangle(staX + 2 * (SQUARE_WIDTH + SQUARE_SPAN), staY,
                SQUARE_WIDTH, SQUARE_WIDTH);
        gc.fillRectangle(staX + 3 * (SQUARE_WIDTH + SQUARE_SPAN), staY,
                SQUARE_WIDTH, SQUARE_WIDTH);
        
        // draw a line at the bottom
        gc.drawLine(area.x, area.y+area.height-1,
        		area.x + area.width, area.y + area.height-1);

        // draw focus rect for the square block
        if (isFocus || isFocus2) {
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            
            // The rectangle starts 2 pixels left of the first square and is 24 pixels wide, ending
            // at staX + 22, the right edge of the last square; it is 6 pixels tall from 1 pixel
            // above the squares.
            gc.drawFocus(staX - 2, staY - 1, SQUARE_WIDTH + (SQUARE_WIDTH+SQUARE_SPAN)*3+2, SQUARE_WIDTH + 2);
        }
        
        

    }

    /**
     * isGripper is set on every press; isResizing is true only after a press outside the gripper
     * and is cleared by release, exit or setCollapsedDir, and onMouseMove resizes only while it is
     * true.
     */
    boolean isGripper = false;
    boolean isResizing = false;

    public boolean isGripper() {
        return isGripper;
    }

    /**
     * Mouse button released on the gripper, then toggle show/hide the
     * composite before the GrabbyBar.
     * 
     * @param e
     */
    private void onSelection(Event e) {
        // Only the primary button toggles; other buttons just end any resize begun by the press.
        if (e.button != 1) {
            // Only the primary button toggles; other buttons just end any resize begun by the
            // press.
            isResizing = false;
            return;
        }

        Rectangle area = getClientArea();
        if (area.width == 0 || area.height == 0) {
            return;
        }
        // Every primary release clears the pending drag delta on a sash form before anything else,
        // even when no toggle follows.
        if (collapseable instanceof CollapseableSashForm) {
            ((CollapseableSashForm) collapseable).setDelta(0);
        }

        Rectangle r = getGripperBounds(area);
        // A toggle needs both the release inside the gripper and a press that began there, so a
        // drag that ends on the gripper does not toggle.
        if (r.contains(e.x, e.y) && isGripper) {
            // the grab area
            if (isDoubleDir) {
                // Tells onFocus that this focus change came from the bar itself, so it does not
                // reassign the focused half.
                selfFocused = true;

                // determine the dir to collapse
                if (!this.collapseable.getCollapsed()) {
                    // should collapse

                    // determine which part we click to expand
                    if (e.y <= r.y + r.height / 2)
                        // toggle the first part -- use direction of RIGHT
                        collapsedDir = SWT.RIGHT;
                    else
                        collapsedDir = SWT.LEFT;
                } else {
                    // An already collapsed pane is expanded whichever half was clicked.
                    collapsedDir = -1;
                }
                // tell sashform so it can reshow the collapsed side
                if (collapseable instanceof CollapseableSashForm) {
                    ((CollapseableSashForm) collapseable).resizedByClicking = true;
                }
                // Returning here skips the isResizing reset below, which is harmless because
                // setCollapsedDir clears it too.
                setCollapsedDir(collapsedDir);
                return;
            }
            // A single-direction bar just flips the pane's collapsed state.
            collapseable.setCollapsed(!collapseable.getCollapsed()); // toggle
			redraw();
        }
        isResizing = false;

    }

    /**
     * Any value other than -1 collapses the pane and resets the sash form's delta; -1 expands it.
     * Used by onSelection and callable from outside to restore a recorded state.
     */
    public void setCollapsedDir(int cDir) {
        collapsedDir = cDir;
        collapseable.setCollapsed(cDir != -1);
        // tell sashform so it can reshow the collapsed side
        if (cDir != -1 && collapseable instanceof CollapseableSashForm) {
            ((CollapseableSashForm) collapseable).setDelta(0);
        }
        isResizing = false;
        redraw();
    }

    /**
     * Returns the value kept by onSelection, onKeyDown and setCollapsedDir.
     */
    public int getCollapsedDir() {
        // track which part has collapsed
        return collapsedDir;
    }

    /**
     * isHover covers a single-direction gripper, while isHover1 and isHover2 mark the upper and
     * lower halves of a double-direction gripper; the handlers set them and redraw, but neither
     * paint method reads them.
     */
    private boolean isHover = false;
    private boolean isHover1 = false;
    private boolean isHover2 = false;

    /**
     * Runs on mouse enter and on every mouse move through onMouseMove; it redraws only when a
     * hover flag turns on or off and picks the default cursor over the gripper or a resize cursor
     * elsewhere.
     */
    private void onHover(Event event) {
        Rectangle area = getClientArea();
        if (area.width == 0 || area.height == 0) {
            return;
        }
        Rectangle r = getGripperBounds(area);
        if (r.contains(event.x, event.y)) {
            // The bar is split in halves only while nothing is collapsed; once a side is collapsed
            // the whole gripper counts as one.
            if (isDoubleDir && collapsedDir == -1) {
                // track which half of the gripper is hovered
                isHover = false;
                // The upper half uses integer division, so a 74-pixel gripper gives 37 pixels to
                // each half and an odd height gives the extra pixel to the lower half.
                Rectangle rHalf = new Rectangle(r.x, r.y, r.width, r.height / 2);
                if (rHalf.contains(event.x, event.y)) {
                    boolean oldHover = isHover1;
                    isHover1 = true;
                    isHover2 = false;
                    if (!oldHover)
                        redraw();

                    // restore default cursor
                    setCursor(null);
                } else {
                    boolean oldHover = isHover2;
                    isHover2 = true;
                    isHover1 = false;
                    if (!oldHover)
                        redraw();

                    // restore default cursor
                    setCursor(null);
                }
            } else {
                boolean oldHover = isHover;
                isHover = true;
                if (!oldHover)
                    redraw();
                setCursor(null);

            }
        } else {
            boolean oldHover = isHover;
            isHover = false;
            if (oldHover)
                redraw();
            // Outside the gripper the cursor shows the axis of resizing: north-south for UP and
            // DOWN bars, east-west otherwise.
            if (direction == SWT.DOWN || direction == SWT.UP) {
                setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZENS));
            } else {
                setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
            }
        }

    }

    /**
     * Leaving the bar ends any drag, so a pointer that moves off the bar stops resizing even while
     * the button is still held.
     */
    private void onExit(Event event) {
        isResizing = false;
        isHover = false;
        isHover1 = false;
        isHover2 = false;
        redraw();
    }

    /**
     * Press point in bar coordinates; the double-direction drag updates it on every move so each
     * step uses only the latest movement.
     */
    Point originalPos = new Point(0, 0);

    /**
     * Records where a press began so the release and the moves that follow know whether to toggle
     * or resize; it runs even on a zero-sized area.
     */
    private void onMouseDown(Event event) {
        // if the object is resizing, prevent the collapse and show of
        // Collapseable
        Rectangle area = getClientArea();
        Rectangle r = getGripperBounds(area);
        // Over the gripper a press is a possible toggle and never a resize; anywhere else it
        // starts a resize from this point.
        if (r.contains(event.x, event.y)) {
            isGripper = true;
            isResizing = false;
        } else {
            isGripper = false;
            isResizing = true;
            originalPos.x = event.x;
            originalPos.y = event.y;
        }
    }

    int previousHeight = 0;

    /**
     * Resizes the collapseable while dragging outside the gripper; the
     * collapseable is shown when it gets resized.
     * 
     * @param event
     */
    private void onMouseMove(Event event) {
        // Applies a drag only after a press outside the gripper, and any resize also expands the
        // pane.
        Rectangle area = getClientArea();
        if (area.width == 0 || area.height == 0) {
            return;
        }
        // Keeps the hover flags and cursor current during the drag.
        onHover(event);
        if (direction == SWT.DOWN) {
            if (isGripper == false && isResizing == true) {
                // event.y is measured from the top of the bar, so dragging up by 30 gives a
                // negative y and a pane 30 pixels taller, e.g. from 200 to 230.
                Rectangle newSize = new Rectangle(this.collapseable.getBounds().x,
                        this.collapseable.getBounds().y,
                        this.collapseable.getBounds().width,
                        this.collapseable.getBounds().height - event.y);
                // The new height must stay between the bar's height and the parent's height minus
                // the bar's height; with a 500-pixel parent and a 1-pixel bar, it must be from 2
                // to 498.
                if (newSize.height < this.collapseable.getParent().getBounds().height
                        - area.height && newSize.height > area.height) {
                    // need to adjust the size of the next collapseable
                    if (this.collapseable instanceof CollapseableArea) {
                        CollapseableArea dt = (CollapseableArea) this.collapseable;
                        // A CollapseableArea also refuses to grow so far that its siblings would
                        // fall below their minimum size; such a move is skipped, not clamped.
                        if (newSize.height > dt.getParent().getBounds().height
                                - area.height - dt.getSiblingMinimumSize()) {
                            // the siblings would get smaller than required.. don't
                            // resize now
                            return;
                        }
                    }
                    // Sash forms get the new bounds through setNewBounds; other panes are resized
                    // directly.
                    if (this.collapseable instanceof CollapseableSashForm)
                        ((CollapseableSashForm) this.collapseable)
                                .setNewBounds(newSize);
                    else
                        this.collapseable.setBounds(newSize);

                    this.collapseable.setCollapsed(false); // assume show the
                    // collapseable when resizing
                    redraw();
                }
            }
        } else if (direction == SWT.RIGHT) {
            if (isGripper == false && isResizing == true) {
                if (isDoubleDir) {
                    // delta is the leftward movement since the last event, e.g. from x 10 to x 4
                    // gives +6, and widens a plain pane by that amount.
                    int delta = originalPos.x - event.x;

                    // let the sashform do this...
                    Rectangle newSize = new Rectangle(this.collapseable.getBounds().x,
                            this.collapseable.getBounds().y,
                            this.collapseable.getBounds().width + delta,
                            this.collapseable.getBounds().height);

                    // A sash form receives the raw pointer x relative to the bar instead of the
                    // computed delta.
                    if (this.collapseable instanceof CollapseableSashForm)
                        ((CollapseableSashForm) this.collapseable)
                                .setDelta(event.x);

                    else {
                        this.collapseable.setBounds(newSize);
                    }
                    this.collapseable.setCollapsed(false); // autoshow
                    // Moving the reference point makes the next delta incremental rather than
                    // measured from the original press.
                    originalPos.x = event.x;
                    originalPos.y = event.y;
                    redraw();

                } else {
                    // A single-direction bar narrows the pane by the pointer x, under the same
                    // between-bar-and-parent limits as the vertical case.
                    Rectangle newSize = new Rectangle(this.collapseable.getBounds().x,
                            this.collapseable.getBounds().y,
                            this.collapseable.getBounds().width - event.x,
                            this.collapseable.getBounds().height);
                    if (newSize.width < this.collapseable.getParent()
                            .getBounds().width - area.width
                            && newSize.width > area.width) {
                        if (this.collapseable instanceof CollapseableSashForm)
                            ((CollapseableSashForm) this.collapseable)
                                    .setNewBounds(newSize);

                        else {
                            this.collapseable.setBounds(newSize);
                        }
                        this.collapseable.setCollapsed(false); // autoshow
                        redraw();
                    }
                }
            }

        }

    }

    /**
     * Computes the toggle area in bar coordinates: for UP or DOWN bars it is a strip at the top,
     * centered horizontally; for LEFT or RIGHT it is a strip at the left edge, centered
     * vertically. With sizes 6 and 74 and a 200-pixel-tall bar, the vertical strip starts at y 63.
     */
    private Rectangle getGripperBounds(Rectangle bounds) {
        Rectangle area = new Rectangle(0, 0, 0, 0);
        if (direction != SWT.LEFT && direction != SWT.RIGHT) {
            area.x = bounds.x + (bounds.width - GRIPPER_HEIGHT) / 2;
            area.y = 0;
            area.width = GRIPPER_HEIGHT;
            area.height = GRIPPER_WIDTH;
        } else {
            area.x = 0;
            area.y = bounds.y + (bounds.height - GRIPPER_HEIGHT) / 2;
            area.width = GRIPPER_WIDTH;
            area.height = GRIPPER_HEIGHT;
        }
        return area;
    }

    /**
     * Controls how a grab handle resizes according to the layout direction;
     * the thickness of the grab bar is GRIPPER_WIDTH + 1 pixels.
     * 
     * @param wHint
     * @param hHint
     * @param changed
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Only the thickness is forced: GRIPPER_WIDTH + 1, which is 1 once any constructor has
        // run; the other dimension follows the caller's hint.
        if (direction == SWT.UP || direction == SWT.DOWN) {
            return super.computeSize(wHint, GRIPPER_WIDTH + 1, changed);
        } else {
            return super.computeSize(GRIPPER_WIDTH + 1, hHint, changed);
        }
    }

    /**
	 * @deprecated
     * @param c
     */
    @Deprecated
    public void setGradientBeginColor(Color c) {
    };

    /**
	 * @deprecated
     * @param c
     */
    @Deprecated
    public void setGradientEndColor(Color c) {
    };

    /**
     * Lets escape, tab and page traversals move focus off the bar and redraws so the focus
     * highlight is cleared; other traversal details are left as delivered.
     */
    private void onTraverse(Event event) {
        switch (event.detail) {
        case SWT.TRAVERSE_ESCAPE:
        case SWT.TRAVERSE_TAB_PREVIOUS:
        case SWT.TRAVERSE_TAB_NEXT:
        case SWT.TRAVERSE_PAGE_PREVIOUS:
        case SWT.TRAVERSE_PAGE_NEXT:
            event.doit = true;
            redraw();
            break;
        }
    }

    /**
     * Acts only while the bar or one of its halves has focus; under right-to-left orientation the
     * meanings of the left and right arrows are swapped.
     */
    private void onKeyDown(Event event) {
        int dir = Window.getDefaultOrientation();
        if (isFocus || isFocus2) {

            // arrow keys resize by 2 pixels
            if ((getStyle() & SWT.DOWN) != 0) {
                // Up (or left, or right under right-to-left) grows the pane by 2 pixels through
                // resizeTo, which applies the same limits as dragging.
                if (event.keyCode == SWT.ARROW_UP
                        || (dir == SWT.RIGHT_TO_LEFT ? event.keyCode == SWT.ARROW_RIGHT
                                : event.keyCode == SWT.ARROW_LEFT)) {
                    // grow by 2 pixels
                    Rectangle newSize = new Rectangle(
                            this.collapseable.getBounds().x,
                            this.collapseable.getBounds().y,
                            this.collapseable.getBounds().width,
                            this.collapseable.getBounds().height + 2);
                    resizeTo(newSize);
                } else if (event.keyCode == SWT.ARROW_DOWN
                        || (dir == SWT.RIGHT_TO_LEFT ? event.keyCode == SWT.ARROW_LEFT
                                : event.keyCode == SWT.ARROW_RIGHT)) {
                    // Shrinking is ignored while the pane is collapsed.
                    if (!this.collapseable.getCollapsed()) {
                        Rectangle newSize = new Rectangle(
                                this.collapseable.getBounds().x,
                                this.collapseable.getBounds().y,
                                this.collapseable.getBounds().width,
                                this.collapseable.getBounds().height - 2);
                        resizeTo(newSize);
                    }
                }

            }
            if ((getStyle() & SWT.RIGHT) != 0) {
                // Keyboard resizing of a two-half bar is ignored while a side is collapsed.
                if (isDoubleDir && !this.collapseable.getCollapsed()) {
                    // grab delta-x
                    int deltaX = 0;
                    if ((dir == SWT.RIGHT_TO_LEFT ? event.keyCode == SWT.ARROW_RIGHT
                                    : event.keyCode == SWT.ARROW_LEFT)
                            || event.keyCode == SWT.ARROW_UP) {
                        // With left-to-right orientation, left or up gives -2 and right or down
                        // gives +2; right-to-left mirrors both.
                        deltaX = dir == SWT.RIGHT_TO_LEFT ? 2 : -2;
                    } else if ((dir == SWT.RIGHT_TO_LEFT ? event.keyCode == SWT.ARROW_LEFT
                                    : event.keyCode == SWT.ARROW_RIGHT)
                            || event.keyCode == SWT.ARROW_DOWN) {
                        deltaX = dir == SWT.RIGHT_TO_LEFT ? -2 : 2;
                    }
                    // A sash form gets the delta and then has it cleared after expanding, so the
                    // step is applied once; other panes change their width directly.
                    if (collapseable instanceof CollapseableSashForm) {
                        ((CollapseableSashForm) collapseable).setDelta(deltaX);
                    } else {
                        Rectangle newSize = new Rectangle(
                                this.collapseable.getBounds().x,
                                this.collapseable.getBounds().y,
                                this.collapseable.getBounds().width + deltaX,
                                this.collapseable.getBounds().height);
                        this.collapseable.setBounds(newSize);
                    }
                    this.collapseable.setCollapsed(false); // autoshow
                    if (collapseable instanceof CollapseableSashForm) {
                        ((CollapseableSashForm) collapseable).setDelta(0);
                    }
                    redraw();
                }
            }
            // hit spacebar toggles show/hide
            if (event.character == ' ') {
                if (isDoubleDir) {
                    selfFocused = true;

                    // the focused half determines which side collapses
                    if (isFocus) {
                        // hide/show right-half
                        if (!this.collapseable.getCollapsed()) {
                            collapsedDir = SWT.RIGHT;
                        } else {
                            collapsedDir = -1;
                        }
                    } else if (isFocus2) {
                        // hide/show left-half
                        if (!this.collapseable.getCollapsed()) {
                            collapsedDir = SWT.LEFT;
                        } else {
                            collapsedDir = -1;
                        }
                    }
                    // tell sashform so it can reshow the collapsed side
                    if (collapseable instanceof CollapseableSashForm) {
                        ((CollapseableSashForm) collapseable).resizedByClicking = true;
                    }
                }
                // The flip happens for both bar types, and the tooltip is then updated to describe
                // the next action.
                this.collapseable
                        .setCollapsed(!this.collapseable.getCollapsed());
                if (this.collapseable.getCollapsed()) {
                    setToolTipText(Messages.press_spacebar_to_expand);
                } else {
                    setToolTipText(Messages.press_spacebar_to_collapse
                            + " " + Messages.use_arrows_to_resize); 
                }

                redraw();
                // Moves accessible focus back to the bar itself after the toggle.
                getAccessible().setFocus(ACC.CHILDID_SELF);
            }
        }
    }

    private boolean prevControlFocused = false;
    private boolean selfFocused = false;

    /**
     * Before taking focus, records whether SwtUtils.isPreviousChild holds for the control that had
     * focus; onFocus uses the result to choose the half that gets focus.
     */
    @Override
    public boolean forceFocus() {
        // get previous focused control
        Control cFocus = getDisplay().getFocusControl();
        if (SwtUtils.isPreviousChild(cFocus, this)) {
            prevControlFocused = true;
        } else
            prevControlFocused = false;

        return super.forceFocus();
    }

    /**
     * Tracks focus and, for a two-half bar, picks the focused half on gain: when nothing is
     * collapsed and the gain was not caused by the bar's own click or key, a previous-child focus
     * owner selects the first half and any other owner selects the second.
     */
    private void onFocus(Event event, boolean hasFocus) {
        isFocus = hasFocus;

        // figure out what is focused
        if (isDoubleDir) {
            if (isFocus) {
                if (collapsedDir == -1 && !selfFocused) {
                    if (prevControlFocused) {
                        isFocus = true;
                        isFocus2 = false;

                    } else {
                        isFocus = false;
                        isFocus2 = true;
                    }

                }
                // selfFocused covers only one focus event and is cleared here whichever branch
                // ran.
                if (selfFocused) {
                    // reset focus to false
                    selfFocused = false;
                }
            } else {
                // On focus loss isFocus is already false from the assignment above, so clearing
                // isFocus2 removes any highlight.
                isFocus2 = false;
            }
        }

        redraw();
    }

    /**
     * Keyboard counterpart of the vertical drag: it applies the same parent and sibling limits,
     * silently skips a size outside them, and expands the pane when it resizes.
     */
    private void resizeTo(Rectangle newSize) {
        Rectangle area = getClientArea();
        if (newSize.height < this.collapseable.getParent().getBounds().height
                - area.height && newSize.height > area.height) {
            // need to adjust the size of the next collapseable
            if (this.collapseable instanceof CollapseableArea) {
                CollapseableArea dt = (CollapseableArea) this.collapseable;
                if (newSize.height > dt.getParent().getBounds().height
                        - area.height - dt.getSiblingMinimumSize()) {
                    // the siblings would get smaller than required.. don't
                    // resize now
                    return;
                }
            }
            if (this.collapseable instanceof CollapseableSashForm)
                ((CollapseableSashForm) this.collapseable)
                        .setNewBounds(newSize);
            else
                this.collapseable.setBounds(newSize);

            this.collapseable.setCollapsed(false); // assume show the collapseable when resizing
            redraw();
        }
    }

}
