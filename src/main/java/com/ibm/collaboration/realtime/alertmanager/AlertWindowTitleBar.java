package com.ibm.collaboration.realtime.alertmanager;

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
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * Very basic implementation of a toolbar for use with
 * alert windows. Displays an optional icon, title, and
 * lets the user drag the alert window around. Also displays
 * a close button which detects mouseOver, armed, and activated
 * states.
 */

public class AlertWindowTitleBar extends Canvas {
    
    // Variables for title bar details
    Image icon=null;
    String title=null;
    
    private static final int GAP = 5;
    private static final int PAD = 6;
    private static final int CLOSE_RECT_EDGE = 16;
    
    // Quick state info
    private static final int BUTTON_NONE = 0;
    private static final int BUTTON_HOVER = 1;
    private static final int BUTTON_ARMED = 2;
    
    boolean buttonArmed = false;
    int buttonState = BUTTON_NONE;
    
    // Rectangles for remembering screen layout 
    Rectangle closeRect = new Rectangle(0,0,0,0); // Current screen location
    Rectangle lastCloseRect = new Rectangle(0,0,0,0); // Last screen location
    
    Rectangle iconRect = new Rectangle(0,0,0,0);
    Rectangle lastIconRect = new Rectangle(0,0,0,0);
    
    Rectangle textRect = new Rectangle(0,0,0,0); 
    Rectangle lastTextRect = new Rectangle(0,0,0,0);
    
    Rectangle clientRect = new Rectangle(0,0,0,0);
    Rectangle lastClientRect = new Rectangle(0,0,0,0);
    
    ICTAlertWindow parent;
    
    // Mouse recording for dragging
    boolean movingWindow = false;
    Point startShellLocation = new Point(0,0);
    Point startMousePoint = new Point(0,0);
    
    public AlertWindowTitleBar(ICTAlertWindow alertWindow, int style) {
        super(alertWindow.getAlertShell(), style);
        
        parent=alertWindow;
        
        // Add paint listener
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                onPaint(e);
            }
        });
        
        addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent event) {
                Point p = new Point(event.x, event.y);
                
                // closeRect is only updated when drawCloseButton runs, so hit testing uses the
                // layout from the last paint.
                if (closeRect.contains(p)) {
                    handleMouseMove(BUTTON_HOVER);
                } else {
                    handleMouseMove(BUTTON_NONE);
                }
            }
        });
        
        addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseExit(MouseEvent event) {
                handleMouseMove(BUTTON_NONE);
            }
        });
        
        addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                handleMouseDown(event);
            }
            
            public void mouseUp(MouseEvent event) {
                handleMouseUp(event);
            }
        });
    }
    
    // ==================================================
    // ---------------- Helper Functions ----------------
    // ==================================================
    
    private void handleMouseMove(int newState) {
        // If the window is being dragged
        if (movingWindow) {
            // Get the current mouse location
            Point currentPoint = getDisplay().getCursorLocation();
            
            Point newLocation = new Point(0, 0);
            
            // The new location is the shell start location moved by the
            // distance the mouse has travelled since the drag began.
            newLocation.x = startShellLocation.x + currentPoint.x - startMousePoint.x;
            newLocation.y = startShellLocation.y + currentPoint.y - startMousePoint.y;
            
            parent.getAlertShell().setLocation(newLocation);
        } else if (newState != buttonState) {
            buttonState = newState;
        
            // Draw immediately with a short-lived GC instead of waiting for a paint event. The GC
            // must be disposed after use.
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
        }
    }
    
    private void handleMouseDown(MouseEvent event) {
        Point p = new Point(event.x, event.y);
        
        if (closeRect.contains(p)) {
            buttonArmed = true;
            buttonState = BUTTON_ARMED;
            
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
        }
        else {
            movingWindow = true;
            // The shell position is captured only when a drag starts; pressing on the close button
            // never moves the window.
            startShellLocation = parent.getAlertShell().getLocation();
            
            // Mark the alert window as modified by the user.
            parent.handleAlertWindowModified();
        }
        
        // Remember the location of the mouse; we need the difference to
        //   move the shell around with the events we get in handleMouseMove.
        startMousePoint = getDisplay().getCursorLocation();
    }
    
    private void handleMouseUp(MouseEvent event) {

        Point p = new Point(event.x, event.y);
        
        // The close action fires only if the release happens inside the close button. Pressing
        // there and releasing elsewhere does not close the alert.
        if (closeRect.contains(p)) {
            buttonState = BUTTON_HOVER;
            
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
            
            parent.closeAlert(true);
            
            // cleanUp runs after closeAlert, and only for windows the user has dragged.
            if (parent.alertWindowModified) {
                parent.cleanUp();
            }
        }
        else if (!movingWindow) {
            buttonState = BUTTON_NONE;
            
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
        }
        
        // If we were in a drag event and let go, convert to standard shell.
        if (movingWindow) {
            parent.convertToStandardShell();
        }
        
        // Both flags are reset on every release, so the next press starts fresh.
        movingWindow = false;
        buttonArmed = false;
    }
    
    // ===============================================
    // ---------------- API Functions ----------------
    // ===============================================
    
    public void setIcon(Image theIcon) {
        // A null icon is ignored and the previous icon stays, so setIcon cannot remove an icon.
        if (theIcon==null) {
            return;
        }
        
        icon=theIcon;
        redraw();
    }

    public void setTitle(String theTitle) {
        title=theTitle;
        // The tooltip is cleared here and set again only when redrawElements has to truncate the
        // title.
        super.setToolTipText(""); // clear the tooltip
        redraw();
    }
    
    /**
     * Preferred size. With a 16x16 icon and a title of 80x15 pixels: width = 16+5+80+5+16+12 =
     * 134, and height = max(16,15,16)+12 = 28. An empty or null title still reserves one line of
     * font height.
     */
    private Point getTotalSize(GC gc, String theTitle) {
        Point size = new Point(0, 0);
        
        // Add the icon if not null
        if (icon!=null) {
            size.x+=icon.getBounds().width;
            size.x+=GAP;
            size.y+=icon.getBounds().height;
        }
        
        // Add the text if not null
        if (theTitle!=null && theTitle.length()>0) {
            Point textExtent = gc.textExtent(theTitle);
            size.x+=textExtent.x;
            size.y = Math.max(size.y, textExtent.y);
            size.x+=GAP;
        }
        else {
            FontMetrics metrics = gc.getFontMetrics();
            size.y = Math.max(size.y, metrics.getHeight());
        }
        
        // Add the close buttons width and find a height for it
        size.x+=CLOSE_RECT_EDGE;
        size.y = Math.max(size.y, CLOSE_RECT_EDGE);
     
        // Add some padding
        size.x+=12;
        size.y+=12;
        
        return size;
    }
    
    // ============================================
    // ---------------- Rendering -----------------
    // ============================================
    
    private void onPaint(PaintEvent event) {
        redrawElements(event.gc);
    }
    
    private void redrawElements(GC gc) {
        clientRect = getClientArea();

        // No drawing possible while client area is zero
        if (clientRect.width==0 || clientRect.height==0) {
            return;
        }
                
        // We may end up adjusting the title text to display within the
        //   bounds of the area provided
        boolean displayTextTruncated = false;
        String displayText = title;
        int xLeft = PAD;
        int yTop = 6;
        
        // Used to decide whether the title must be truncated
        int availableWidth = clientRect.width;
        
        //Paint the background
        if (!SwtUtils.usingHighContrast()) {
            gc.setForeground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM"));
            
            gc.setBackground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO"));
            
            gc.fillGradientRectangle(clientRect.x, clientRect.y, clientRect.width, clientRect.height, true);
        }

        //bottom border
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        // Two one-pixel lines across the bottom two rows give the etched border.
        gc.drawLine(0, clientRect.height - 2, clientRect.width, clientRect.height - 2);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        gc.drawLine(0, clientRect.height - 1, clientRect.width, clientRect.height - 1);
        
        if (icon!=null) {
            Rectangle iconBounds = icon.getBounds();
            
            // Vertically center the image
            int tempY = Math.max(0, (clientRect.height-iconBounds.height)/2);
            gc.drawImage(icon, xLeft, clientRect.y+tempY);
            
            xLeft+=iconBounds.width;
            xLeft+=GAP;
         }
        
        // Use the bold system font for the title
        gc.setFont(parent.getBoldSystemFont());
        
        // Verify we can draw the text in the space provided; if we can't,
        //   trim it down
        Point size = getTotalSize(gc, title);

        if (size.x > availableWidth) {
            displayTextTruncated = true;
        }
          
        if (displayTextTruncated) {
            // The space left for text is the width minus both paddings, the icon offset already in
            // xLeft, the gap, and the close button.
            displayText = shortenText(gc, title, availableWidth - PAD - xLeft - GAP - CLOSE_RECT_EDGE - PAD);
            Point newsize = getTotalSize(gc, displayText);
            
            // Set the tooltip to the original text
            super.setToolTipText(title);
        }
        
        // Display text if not null
        if (displayText!=null) {
            gc.setForeground(getForeground());
            gc.setFont(parent.getBoldSystemFont());
            
            gc.drawText(displayText, xLeft, yTop + 1, true);
            
            xLeft+=GAP;
        }
        
        // Draw a close button
        drawCloseButton(gc, clientRect);
        
        //outline
        gc.setForeground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO"));
        // Twice the height pushes the lower rounded corners below the visible area, so only the
        // top corners appear rounded.
        gc.drawRoundRectangle(clientRect.x, clientRect.y, clientRect.width, clientRect.height*2, 16, 16);
        
    }
    
    private void drawCloseButton(GC gc, Rectangle view) {
        // The close button is right-aligned. In a 200-pixel-wide bar, x = 200-6-16-1 = 177, 5
        // pixels from the top.
        closeRect = new Rectangle(view.width - PAD - CLOSE_RECT_EDGE - 1, 5, CLOSE_RECT_EDGE, CLOSE_RECT_EDGE);
        
        gc.drawImage(ImageCache.getImage("images/ST_Close_x_h2.png"), closeRect.x, closeRect.y);
        // The hover image is drawn over the base image; pressed and hover look the same.
        if (buttonState == BUTTON_HOVER || buttonState == BUTTON_ARMED) {
            gc.drawImage(ImageCache.getImage("images/ST_Close_x_h1.png"), closeRect.x, closeRect.y);
        }
    }
    
    private String shortenText(GC gc, String input, int allowedWidth) {
        String output=input;
        
        if (input==null) {
            return null;
        }
        
        Point ellipsisExtent = gc.textExtent("...");
        
        // The loop tries the longest prefix first and takes the first one that fits with "..."
        // appended. At i = 0 the result is just "...". If not even that fits, the untruncated
        // input is returned.
        for (int i=input.length(); i>=0; i--) {
            String partial=input.substring(0, i);
            Point partialExtent = gc.textExtent(partial);
            
            // A strict comparison, so text exactly filling the width is still shortened further.
            if (partialExtent.x+ellipsisExtent.x < allowedWidth) {
                output=partial+"...";
                break;
            }
        }
        
        return output;
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Width and height hints are ignored; the size always comes from the current title and
        // icon.
        GC gc = new GC(this);
        Point p = getTotalSize(gc, title);
        gc.dispose();
        
        return p;
    }
}
