/*
 * Draws a 16-pixel-wide grip strip for a DefaultAlertWindow's shell and lets the user drag that
 * shell by it. Painting and mouse handling share moveRect, a 50-pixel band centred vertically that
 * repaint recomputes. Only a press inside that band starts a drag. A press inside the band records
 * the shell and cursor positions in display coordinates and tells the parent the window was
 * modified; each mouse move then shifts the shell by the cursor delta. Releasing ends the drag and
 * asks the parent to convert to a standard shell. Hovering over the band swaps the grip dots' two
 * colours.
 */
package com.ibm.rcp.realtime.alerts.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class AlertWindowHandleBar extends Canvas {
    /**
     * Set only by a press inside moveRect and cleared on every release; while it is set, mouse
     * moves relocate the shell instead of updating the hover highlight.
     */
    private boolean movingWindow;
    /**
     * Held in display coordinates rather than bar-local ones, so the drag delta stays correct even
     * though the bar moves along with the shell.
     */
    private Point startMousePoint;
    private Point startShellLocation;
    private Composite shellParent;
    /**
     * Starts empty and is recomputed on every repaint, so no press can start a drag before the bar
     * has been drawn once.
     */
    private Rectangle moveRect;
    /**
     * Null means no highlight bars are drawn; a non-null colour belongs to this bar and is
     * disposed by the dispose listener.
     */
    private Color highlightRectangleColor;
    
    private final int dotDiameter=2;
    /**
     * Height of the central grip band; the dots and the drag hit area both span this many pixels
     * around the vertical centre.
     */
    private final int moveBoxHeight=50;;
    private DefaultAlertWindow parent;
    
    
    public AlertWindowHandleBar(DefaultAlertWindow parent, int parms) {
        super(parent.getAlertShell(),parms);
        movingWindow=false;        
        startMousePoint=null;
        startShellLocation=null;
        shellParent=parent.getAlertShell();
        moveRect=new Rectangle(0,0,0,0);
        this.parent=parent;
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                onPaint(e);
            }
        });

        addMouseTrackListener(new MouseTrackAdapter()
        {
            @Override
            public void mouseEnter(org.eclipse.swt.events.MouseEvent e) {
                // The event coordinates are bar-local, the same space as moveRect, so entering
                // over the band draws the highlighted dots at once.
                Point pt=new Point(e.x, e.y);
                if (moveRect.contains(pt))
                    repaint(true);
                else
                    repaint(false);
            }
            @Override
            public void mouseExit(MouseEvent e) {
                super.mouseExit(e);
                repaint(false);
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
        addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                handleMouseMove(e);
            }
        });
        // Frees the Color created in setHighlightRectangleColor; it has no other owner.
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent arg0) {
                if (highlightRectangleColor!=null)
                    highlightRectangleColor.dispose();
            }
            
        });
    }
    
    /**
     * Builds a new Color on this bar's display from the RGB; passing null turns the highlight bars
     * off. Either change shows on the next repaint.
     */
    public void setHighlightRectangleColor(RGB clrB)
    {
        if (clrB!=null)
            this.highlightRectangleColor=new Color(getDisplay(), clrB);
        else
            this.highlightRectangleColor=null;
    }
    
    /**
     * Draws the handle bar with its grip dots.
     *
     * @param hilight whether the grip dots are drawn highlighted
     */
    private void repaint(boolean hilight)
    {
        // With a bar 200 pixels high, the band starts at 200/2-50/2 = 75 and spans y 75 to 125
        // across the full client width.
        moveRect=new Rectangle(0,getBounds().height/2-moveBoxHeight/2,
                getClientArea().width,moveBoxHeight);
        // A separate GC is needed because repaint also runs from mouse handlers, outside any paint
        // event; it is disposed at the end.
        GC gc=new GC(this);
        if (highlightRectangleColor!=null)
        {
            gc.setBackground(this.highlightRectangleColor);
            // Two bars are drawn, one above and one below the band. For a 16-wide, 200-high bar
            // with a client origin of 0: x=(14*4)/10=5 and width=(14*5)/10=7, each 75-20=55 high.
            // The top bar covers 10..65 and the bottom bar 135..190.
            gc.fillRectangle((this.getClientArea().width-2)*4/10, getClientArea().y+10,
                    (this.getClientArea().width-2)*5/10, moveRect.y-20);
            gc.fillRectangle((this.getClientArea().width-2)*4/10, moveRect.height+moveRect.y+10,
                    (this.getClientArea().width-2)*5/10, moveRect.y-20);
        }
        // The two shadow lines go on the edge that faces the alert content: the right edge when
        // the alert sits on the left, otherwise the left edge.
        if (parent.alertOnLeft())
        {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
            gc.drawLine(getBounds().width-2,0,getBounds().width-2, getBounds().height);
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            gc.drawLine(getBounds().width-1,0,getBounds().width-1, getBounds().height);
        }
        else
        {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            gc.drawLine(0,0,0, getBounds().height);
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
            gc.drawLine(1,0,1, getBounds().height);
        }
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));

        // Rows step by 2*(2+2)=8 pixels. For a height of 200 the rows fall at 75, 83, ..., 123,
        // which makes 7 rows of outer dots at x=5 and x=11.
        for (int cnt=getBounds().height/2-moveBoxHeight/2;
            cnt<getBounds().height/2+moveBoxHeight/2;
            cnt=cnt+2*(2+dotDiameter))
        {
            if (!hilight)
                gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            else
                gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
            gc.fillRectangle(5,cnt,dotDiameter,dotDiameter);
            // The middle-column dot sits half a step lower, at cnt+4, and is drawn only when a
            // further row would still fit. In the 200-high case the row at 123 gets no middle dot
            // (131 >= 125), leaving 6.
            if (cnt+2*(2+dotDiameter)<getBounds().height/2+moveBoxHeight/2)
                gc.fillRectangle(8,cnt+dotDiameter+2,dotDiameter,dotDiameter);
            gc.fillRectangle(11,cnt,dotDiameter,dotDiameter);
            if (!hilight)
                gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
            else
                gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            // A single pixel in the opposite colour at each dot's top-left corner gives the
            // embossed look; hilight swaps the two colours.
            gc.fillRectangle(5,cnt,1,1);
            if (cnt+2*(2+dotDiameter)<getBounds().height/2+moveBoxHeight/2)
                gc.fillRectangle(8,cnt+dotDiameter+2,1,1);
            gc.fillRectangle(11,cnt,1,1);
        }
        
        gc.dispose();
    }

    private void onPaint(PaintEvent e) {
        // The paint path picks the highlight state by testing the cursor's display location
        // against getBounds.
        Point cursorPoint = this.getDisplay().getCursorLocation(); 
        if (getBounds().contains(cursorPoint))
            repaint(true);
        else
            repaint(false);
    }

    /**
     * Hints are ignored: the width is always 16 and the height stays whatever the bar already has.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(16, getBounds().height);
    }

    private void handleMouseDown(MouseEvent e) {
        Point pt=new Point(e.x, e.y);
        if (moveRect.contains(pt))
        {
            movingWindow=true;
            startShellLocation=shellParent.getLocation();
            // The parent is told of the change as soon as the drag starts, before any movement.
            parent.handleAlertWindowModified();
        }
        // This is recorded on every press, but only a press inside the band sets movingWindow, so
        // elsewhere it goes unused.
        startMousePoint=this.getDisplay().getCursorLocation();
    }

    private void handleMouseUp(MouseEvent e) {
        if (movingWindow)
        {
            // Only a press that actually started a drag leads to the conversion; a plain click
            // outside the band does not.
            parent.convertToStandardShell();
        }
        movingWindow=false;
        startMousePoint=null;
    }
 
    private void handleMouseMove(MouseEvent e) {
        if (movingWindow)
        {
            Point pt=this.getDisplay().getCursorLocation();
            Point destPoint=new Point(0,0);
            // The shell moves by the cursor's total travel since the press. For a shell at
            // (800,600), a press at (810,650) and the cursor now at (790,640), the shell goes to
            // (780,590).
            destPoint.x=startShellLocation.x+pt.x-startMousePoint.x;
            destPoint.y=startShellLocation.y+pt.y-startMousePoint.y;
            shellParent.setLocation(destPoint);
        }
        else
        {
            Point pt=new Point(e.x, e.y);
            if (moveRect.contains(pt))
            {
                repaint(true);
            }
            else
            {
                repaint(false);
                // Leaving the band resets the bar to its default cursor.
                this.setCursor(null);
            }
        }
    }
}
