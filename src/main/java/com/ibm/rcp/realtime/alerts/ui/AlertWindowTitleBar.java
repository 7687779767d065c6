/*
 * Custom-paints the title bar of a DefaultAlertWindow's shell: a gradient background, an optional
 * icon, the bold title (cut short with an ellipsis when it does not fit) and a close button at the
 * right. Painting and mouse handling share two things. The first is closeRect, which
 * drawCloseButton places on every paint and the mouse handlers hit-test. The second is
 * buttonState, which the handlers change and then repaint through their own GC. A press outside
 * the close button starts a drag that moves the shell by the cursor delta until release, when the
 * parent converts to a standard shell. A release inside the button closes the alert.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class AlertWindowTitleBar extends Canvas {
    private Image icon = null;

    private String title = null;

    private static final int GAP = 5; // gap between icon and text

    private static final int PAD = 6; // padding

    /**
     * Edge of the square close button, used both to size the bar in getTotalSize and to place
     * closeRect.
     */
    private static final int CLOSE_RECT_EDGE = 16;

    /**
     * Hover state of the close button. In the non-OneUI theme ARMED is drawn the same as HOVER;
     * the OneUI theme draws one image for every state.
     */
    public static final int BUTTON_NONE = 0;

    public static final int BUTTON_HOVER = 1;

    public static final int BUTTON_ARMED = 2;
    
    private static final String CLOSE_IMAGE_KEY_1="images/ST_Close_x_h1.png"; //$NON-NLS-1$
    private static final String CLOSE_IMAGE_KEY_2="images/ST_Close_x_h2.png"; //$NON-NLS-1$
    private static final String CLOSE_IMAGE_KEY_3="images/ST_Close_x_oneui.png"; //$NON-NLS-1$
    /**
     * These images are filled lazily by getCloseImage from ImageCache and kept for reuse.
     */
    private Image closeImage_3;
    private Image closeImage_1;
    private Image closeImage_2;
    private int buttonState = BUTTON_NONE;
    /**
     * Stores the state without redrawing, so the change shows only on the next paint.
     */
    public void setButtonState(int buttonState) {
        this.buttonState = buttonState;
    }

    /**
     * Rebuilt by drawCloseButton on each paint, so hit tests use the last painted position; it
     * stays empty until the first paint.
     */
    private Rectangle closeRect = new Rectangle(0, 0, 0, 0);

    private Rectangle clientRect = new Rectangle(0, 0, 0, 0);
    private DefaultAlertWindow parent;
    
    /**
     * The drag state set on a press outside the close button; the start points are in display
     * coordinates so the bar's own motion does not skew the delta.
     */
    boolean movingWindow = false;
    Point startShellLocation = new Point(0,0);
    Point startMousePoint = new Point(0,0);
    

    public AlertWindowTitleBar(final DefaultAlertWindow parent, int parms) {

        super(parent.getAlertShell(), parms);
        this.parent = parent;
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                redrawElements(event.gc);
            }
        });
        addMouseMoveListener(new MouseMoveListener()
        {

            @Override
            public void mouseMove(MouseEvent e) {
                // While dragging, this reported state is ignored by handleMouseMove; otherwise it
                // decides whether the close button looks hovered.
                Point pt=new Point(e.x, e.y);
                if (closeRect.contains(pt)) {
                    handleMouseMove(BUTTON_HOVER);
                }
                else
                {
                    handleMouseMove(BUTTON_NONE);
                }
            }
            
        });
        addMouseTrackListener(new MouseTrackAdapter()
        {
            @Override
            public void mouseExit(MouseEvent e) {
                // Leaving the bar drops any hover highlight on the close button.
                handleMouseMove(BUTTON_NONE);
            }
            
        });
        addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                handleMouseDown(e);
            }

            public void mouseUp(MouseEvent e) {
                handleMouseUp(e);
            }
        });

    }

    /**
     * A mouse move does one of two things. During a drag it moves the shell by the cursor's travel
     * since the press. Otherwise it redraws only when the hover state changes, so plain motion
     * over the bar causes no repaint.
     */
    private void handleMouseMove(int pushedState) {
         if (movingWindow)
        {
            Point pt=this.getDisplay().getCursorLocation();
            Point destPoint=new Point(0,0);
            destPoint.x=startShellLocation.x+pt.x-startMousePoint.x;
            destPoint.y=startShellLocation.y+pt.y-startMousePoint.y;
            parent.getAlertShell().setLocation(destPoint);
        }
        else if (pushedState!=this.buttonState)
        {
            this.buttonState = pushedState;
            //check to see if the close button should be highlighted
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
        }
    }

    private void handleMouseDown(MouseEvent e)
    {
        Point pt=new Point(e.x,e.y);
        if (closeRect.contains(pt)) {
            // A press on the close button only arms it; the alert closes on release.
            buttonState = BUTTON_ARMED;
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
        }
        else
        {
            // Any press outside the close button starts a drag and marks the window as modified at
            // once.
            movingWindow=true;
            startShellLocation=parent.getAlertShell().getLocation();
            parent.handleAlertWindowModified();
        }
        // Read only during a drag, though it is recorded for both kinds of press.
        startMousePoint=this.getDisplay().getCursorLocation();

    }
    
    private void handleMouseUp(MouseEvent e) {
        Point pt=new Point(e.x,e.y);
        // A release inside closeRect closes the alert no matter where the press began. The button
        // is first redrawn in its hover state.
        if (closeRect.contains(pt)) {
            buttonState = BUTTON_HOVER;
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
            parent.closeAlert(true);
            // The parent is cleaned up right after closing only when it has been flagged as
            // modified, for example by an earlier drag.
            if (parent.alertWindowModified)
                parent.cleanUp();
        }
        else if (!movingWindow)
        {
            // A release elsewhere, with no drag under way, clears a button that was armed but
            // released outside it.
            buttonState = BUTTON_NONE; 
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
        }
        // Runs whenever a drag is ending, even if the release lands inside the close button.
        if (movingWindow)
            parent.convertToStandardShell();
        movingWindow=false;
    }

    public void setIcon(Image icon) {
        // A null icon is ignored, so an icon once set cannot be cleared through this method.
        if (icon == null)
            return;

        this.icon = icon;
        redraw();
    }

    public void setTitle(String title) {
        this.title = title;
        // clear out the tool-tip since the text has changed
        super.setToolTipText(""); //$NON-NLS-1$
        redraw();
    }

    /**
     * Adds up the preferred size from the icon, the text, the close button and the padding. With a
     * 16x16 icon and text measuring 100x15: width=16+5+100+5+16+12=154,
     * height=max(16,15,16)+12=28.
     */
    private Point getTotalSize(GC gc, String title) {
        Point totalSize = new Point(0, 0);

        // icon
        if (icon != null && !icon.isDisposed()) {
            totalSize.x += icon.getBounds().width;
            totalSize.x += GAP;
            totalSize.y += icon.getBounds().height;
        }

        // text
        if (title != null && title.length() > 0) {
            Point textSize = gc.textExtent(title);
            totalSize.x += textSize.x;
            totalSize.y = Math.max(totalSize.y, textSize.y);

            // spacing
            totalSize.x += GAP;
        } else {
            // With no title the height still allows for one line of the GC's current font.
            totalSize.y = Math.max(totalSize.y, gc.getFontMetrics().getHeight());
        }

        // close button
        totalSize.x += CLOSE_RECT_EDGE;
        totalSize.y = Math.max(totalSize.y, CLOSE_RECT_EDGE);

        // surrounding padding
        totalSize.x += (2 * PAD);
        totalSize.y += (2 * PAD);

        return totalSize;
    }

    private void redrawElements(GC gc) {
        // Kept in a field so drawCloseButton can place the close button against the current width.
        clientRect = getClientArea();

        // early return if there is not enough area to draw to
        if (clientRect.width == 0 || clientRect.height == 0)
            return;

        boolean truncateStringToFit = false;
        String shortenedString = title;
        
        int freeSpaceX = clientRect.width;
        int currentX = PAD;
        int currentY = PAD;
        
        // The gradient runs top to bottom and is skipped in high contrast, which leaves the system
        // background.
        if (!SwtUtils.usingHighContrast()) {
            gc.setForeground(ColorCache.getColor("ALERT_TITLEBAR_GRADIENT_FROM")); //$NON-NLS-1$
            gc.setBackground(ColorCache.getColor("ALERT_TITLEBAR_GRADIENT_TO")); //$NON-NLS-1$
            gc.fillGradientRectangle(clientRect.x, clientRect.y, clientRect.width,
                    clientRect.height, true);
        }
        
        boolean isOneUI=ColorCache.isOneUITheme();
        // The non-OneUI theme gets a two-tone bottom edge; the OneUI theme gets a one-pixel border
        // around the whole bar.
        if (!isOneUI)
        {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            gc.drawLine(0, clientRect.height-2, clientRect.width, clientRect.height-2);
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
            gc.drawLine(0, clientRect.height-1, clientRect.width, clientRect.height-1);
        }
        else
        {
            gc.setForeground(ColorCache.getColor("ALERT_EDGE_COLOR")); //$NON-NLS-1$
            gc.drawRectangle(0, 0, clientRect.width-1, clientRect.height-1 );            
        }
        if (icon != null && !icon.isDisposed()) {
            // currently, only have room for a single-line icon
            Rectangle iconBounds = icon.getBounds();
            // Centres the icon vertically, clamped to 0 so an icon taller than the bar is drawn
            // from the top.
            int verticalPosition = Math.max(0, (clientRect.height - iconBounds.height) / 2);

            gc.drawImage(icon, currentX, clientRect.y + verticalPosition);

            // let the title coordinates know that the icon takes up space
            currentX += iconBounds.width;

            // add some spacing between icon and title
            currentX += GAP;
        }

        // text
        gc.setFont(parent.getBoldSystemFont());
        // The bold font is set just before this call because gc.textExtent measures with the GC's
        // current font.
        Point totalSize = getTotalSize(gc, title);
        if (totalSize.x > freeSpaceX) {
            // we need to shorten the text

            truncateStringToFit = true;
        }

        // if required, shorten the string to fit in the remaining space
        if (truncateStringToFit) {
            // Text may use what remains after the icon, gaps, close button and padding. With a
            // width of 150 and a 16-pixel icon, currentX=27 and maxWidth=150-6-(27+5+16+6)=90.
            shortenedString = shortenText(gc, title, freeSpaceX - PAD
                    - (currentX + GAP + CLOSE_RECT_EDGE + PAD));

            totalSize = getTotalSize(gc, shortenedString);
            // set the tool-tip
            super.setToolTipText(title);
        }

        if (shortenedString != null) {
            if (!isOneUI)
                gc.setForeground(getForeground());
            else
                gc.setForeground(ColorCache.getColor("ALERT_TITLEBAR_FONT_COLOR")); //$NON-NLS-1$
            // On a white background the title uses the system's inactive title colour instead.
            if (gc.getBackground().equals(Display.getDefault().getSystemColor(SWT.COLOR_WHITE)))
                gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
            gc.setFont(parent.getBoldSystemFont());
            // Drawn transparently so the gradient shows behind the text.
            gc.drawText(shortenedString, currentX, currentY + 1, true);
            currentX += GAP;
        }

        // close button
        drawCloseButton(gc, clientRect);
        if (!isOneUI)
        {
            gc.setForeground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO")); //$NON-NLS-1$
            // The rectangle is twice the bar's height, so its lower edge and corners fall outside
            // the control and only the rounded top corners and the sides show.
            gc.drawRoundRectangle(clientRect.x, clientRect.y, clientRect.width, clientRect.height*2, 16, 16);
        }
    }

    private void drawCloseButton(GC gc, Rectangle clientRect) {

        // Right-aligned inside the padding. For a width of 150: x=150-6-16-1=127, y=5, size 16x16.
        closeRect = new Rectangle((clientRect.width - PAD - CLOSE_RECT_EDGE-1), PAD-1,
                CLOSE_RECT_EDGE, CLOSE_RECT_EDGE);
        boolean isOneUI=ColorCache.isOneUITheme();
        if (!isOneUI)
        {
            // In the non-OneUI theme the hover image is laid over the base image for both HOVER
            // and ARMED.
            gc.drawImage(getCloseImage(CLOSE_IMAGE_KEY_2), closeRect.x,closeRect.y);
            if ((buttonState == BUTTON_HOVER)||(buttonState == BUTTON_ARMED))
                gc.drawImage(getCloseImage(CLOSE_IMAGE_KEY_1),closeRect.x,closeRect.y);
        }
        else
            gc.drawImage(getCloseImage(CLOSE_IMAGE_KEY_3),closeRect.x,closeRect.y);
    }


    /**
     * Returns the cached image for one of the three close keys, loading it on first use; any other
     * key gives null.
     */
    private Image getCloseImage(String key)
    {
        if (CLOSE_IMAGE_KEY_1.equals(key))
        {
            if (this.closeImage_1==null)
                closeImage_1=ImageCache.getImage(key);
            return closeImage_1;
        }
        else if (CLOSE_IMAGE_KEY_2.equals(key))
        {
            if (this.closeImage_2==null)
                closeImage_2=ImageCache.getImage(key);
            return closeImage_2;
            
        }
        else if (CLOSE_IMAGE_KEY_3.equals(key))
        {
            if (this.closeImage_3==null)
                closeImage_3=ImageCache.getImage(key);
            return closeImage_3;
        }
        else
            return null;
    }

    /**
     * Tries prefixes from the full text downward and returns the first one whose width plus the
     * ellipsis width is strictly less than maxWidth, with "..." added. Even text that fits whole
     * gets the ellipsis. Null text gives null.
     */
    private String shortenText(GC gc, String text, int maxWidth) {
        if (text == null) {
            return null;
        }

        final String ELLIPSIS = "..."; //$NON-NLS-1$

        int ellipsisWidth = gc.textExtent(ELLIPSIS).x;
        int maxStringLength = text.length();
        for (; maxStringLength >= 0; --maxStringLength) {
            String shortenedString = text.substring(0, maxStringLength);
            Point size = gc.textExtent(shortenedString);
            if (size.x + ellipsisWidth < maxWidth) {
                text = shortenedString + ELLIPSIS;
                break;
            }
        }
        // If not even the ellipsis alone fits, the loop ends without a match and the original text
        // comes back unchanged.
        return text;
    }

    /**
     * Hints are ignored. The size is measured with a temporary GC on this control, which is
     * disposed before returning.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        Point totalSize = getTotalSize(gc, title);
        gc.dispose();

        return totalSize;
    }

}
