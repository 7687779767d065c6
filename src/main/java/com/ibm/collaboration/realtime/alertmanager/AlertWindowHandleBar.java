/*
 * Provides a narrow canvas inside an alert shell that paints an edge line and a centred column of
 * grip dots, and lets the user drag the shell by pressing within that grip. moveRect is recomputed
 * on each repaint, so hit tests use the geometry of the last paint. A press inside it records the
 * shell and cursor start points and notifies the alert window. Each move then offsets the shell by
 * the cursor delta, and release converts the window to a standard shell. An optional colour paints
 * bars above and below the grip and is disposed with the control.
 */
package com.ibm.collaboration.realtime.alertmanager;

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

/*
	AlertWindowHandleBar.java
	-----------------------
	A vertical handle bar at the side of an alert window.  Dragging its middle
	section moves the alert window.
*/
public class AlertWindowHandleBar extends Canvas 
{
	/**
	 * Set only by a press inside moveRect, and cleared on every release.
	 */
	boolean  movingWindow = false;
 	Point 		startMousePoint = null;
 	Point 		startShellSize = null;
 	Point 		startShellLocation = null;

 	Composite shellParent;
 	/**
 	 * Stays empty until the first repaint, so a press before any paint cannot start a drag.
 	 */
 	Rectangle moveRect = new Rectangle(0,0,0,0);
 	
 	Color highlightRectangleColor;
 	 	
 	// Since 1 pixel wide is a bit small for most displays, we will calculate a diameter
 	// of our dots here:
 	int dotDiameter = 2;

 	/**
 	 * Height of the grip area, centred vertically.
 	 */
 	int moveBoxHeight = 50;

 	int resizeBoxEdge = 16;
 	
 	ICTAlertWindow parent;
 	
	public AlertWindowHandleBar( final ICTAlertWindow parentIn, int style )
	{
		// The canvas is a child of the alert shell, and that shell is what gets moved.
		super( parentIn.getAlertShell(), style);
		shellParent = parentIn.getAlertShell();
		this.parent = parentIn;
		
		// We will want to paint ourselves...
		this.addPaintListener
		(
			new PaintListener() 
			{
				public void paintControl( PaintEvent event ) 
				{
					onPaint( event );
				}
			} 
		);
	
		// if we enter, leave, deal with highlight.
		this.addMouseTrackListener
		(
			new MouseTrackAdapter() 
			{
				// Highlights only when the cursor enters within the grip area.
				public void mouseEnter( MouseEvent event )
				{
					Point cp = new Point(event.x, event.y);
					if ( moveRect.contains(cp) )
						repaint(true);
					else
						repaint(false);
				}
			
				public void mouseExit( MouseEvent event )
				{
					super.mouseExit(event);
					repaint(false);
				}
			} 
		);
		
		// we need to deal with mouse down to set us into drag mode, mouse up to exit.
		this.addMouseListener( new MouseAdapter()
		{
			public void mouseDown( MouseEvent event )
			{
				handleMouseDown( event );
			}
			
			public void mouseUp( MouseEvent event )
			{
				handleMouseUp( event );
			}
		} );
		
		// And the little mouse move...
		this.addMouseMoveListener
		(
			new MouseMoveListener() 
			{
				public void mouseMove( MouseEvent e) 
				{
					handleMouseMove( e );
				}	
			}
		);	
		
		// The highlight colour is created by this control and released with it.
		this.addDisposeListener
		(
			new DisposeListener
			(
			)
			{
				public void widgetDisposed(DisposeEvent e) 
				{
					if ( highlightRectangleColor != null )
						highlightRectangleColor.dispose();
				}

			}
		);
	}
	
	/**
	 * Each non-null call allocates a new Color for the display. Null removes the bars above and
	 * below the grip.
	 */
	public void setHighlightRectangleColor(RGB color )
	{
		if ( color != null )
			highlightRectangleColor = new Color(this.getDisplay(), color);
		else
			this.highlightRectangleColor = null;
	}

	private void repaint( boolean highlight )
	{
		// Example: a bounds height of 175 gives a grip at y = 87 - 25 = 62, 50 high and as wide as
		// the client area.
		moveRect = new Rectangle( 0, (this.getBounds().height / 2) - (moveBoxHeight / 2), this.getClientArea().width, moveBoxHeight );

	    // A GC is created for every repaint and disposed at the end.
	    GC gc = new GC ( this );
	    
	    if ( highlightRectangleColor != null )
	    {
	    	// highlight rectangles above and below the move area
			gc.setBackground( highlightRectangleColor );
	    
	    	// The bars start at 40% of (width - 2) and are 50% of it wide. Example: width 16 gives
	    	// x = 5 and width 7. Each bar is moveRect.y - 20 high, leaving a 10-pixel gap at each
	    	// end.
	    	gc.fillRectangle( (((this.getClientArea().width - 2) * 4) /10), this.getClientArea().y + 10, (((this.getClientArea().width - 2) * 5)/10), moveRect.y - 20 );

			gc.fillRectangle( (((this.getClientArea().width - 2) * 4) /10), moveRect.y + moveRect.height + 10, (((this.getClientArea().width - 2) * 5)/10), moveRect.y - 20 );
	    }
	    
	    // vertical line
	    if ( this.parent.alertOnLeft() )
	    {
	    	gc.setForeground( this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
	    	
	        gc.drawLine(this.getBounds().width - 2, 0, this.getBounds().width - 2, this.getBounds().height);
	        
	    	gc.setForeground( this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW ));
	        gc.drawLine(this.getBounds().width - 1, 0, this.getBounds().width - 1, this.getBounds().height);
	    }
	    else
	    {
	    	gc.setForeground( this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW) );
	    	
	        gc.drawLine(0, 0, 0, this.getBounds().height);
	        
	    	gc.setForeground( this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW ));
	        gc.drawLine(1, 0, 1, this.getBounds().height);
	    }
	    
	    gc.setBackground( this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW ));
	    
	    // draw the grip dots in the move area; the colours swap when highlighted
	    for ( int i = (getBounds().height / 2) - (moveBoxHeight / 2); i < (getBounds().height / 2) + (moveBoxHeight / 2); i=i+8 )
	    {
	    	// the shadow dot
	    	if ( !highlight )
		    	gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
	    	else
		    	gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));

		    // Each 8-pixel row puts dots at x 5 and 11, with a middle dot at x 8 placed 4 pixels
		    // lower. For a 50-pixel grip, rows fall at offsets 0 to 48, giving 7 rows. The middle
		    // dot is skipped on the last row, giving 6 middle dots.
		    gc.fillRectangle(5, i, dotDiameter, dotDiameter);

		    if ( i + 8 < (getBounds().height / 2) + (moveBoxHeight / 2) )
			    gc.fillRectangle(8, i + 4, dotDiameter, dotDiameter);

		    gc.fillRectangle(11, i, dotDiameter, dotDiameter);

		    // the highlight dot
	    	if ( !highlight )
		    	gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
	    	else
		    	gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		    
		    // A smaller dot in the opposite colour overlays the top-left pixel of each larger dot.
		    // The two colours swap when highlighted.
		    gc.fillRectangle(5, i, dotDiameter - 1, dotDiameter - 1);

		    if ( i + 8 < (getBounds().height / 2) + (moveBoxHeight / 2) )
			    gc.fillRectangle(8, i + 4, dotDiameter - 1, dotDiameter - 1);

		    gc.fillRectangle(11, i, dotDiameter - 1, dotDiameter - 1);

	    }
	    
	    gc.dispose();
	}

	
	
	/**
	 * The highlight on paint depends on whether the cursor's display location falls within
	 * getBounds.
	 */
	private void onPaint(PaintEvent event){
		Point cp = this.getDisplay().getCursorLocation();
		if ( getBounds().contains(cp) )
			repaint(true);
		else
			repaint(false);
	}

	/**
	 * Hints are ignored; the width is always 16 and the height is the current one.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(16, getBounds().height);
	}


	/**
	 * The start cursor point is taken in display coordinates, matching handleMouseMove. It is
	 * recorded even for presses outside the grip.
	 */
	private void handleMouseDown( MouseEvent  e )
    {
    	Point cp  = new Point(e.x, e.y);
    	
    	if ( moveRect.contains(cp) )
    	{
    		movingWindow = true;
			startShellLocation = shellParent.getLocation();
			
			// The alert window is notified when the drag begins, before any move happens.
			parent.handleAlertWindowModified();
    	}
    	
		startMousePoint = this.getDisplay().getCursorLocation();
    }
    
    private void handleMouseUp( MouseEvent  e )
    {
		// Converting happens only after a real drag, not after a plain click.
		if ( movingWindow )
			this.parent.convertToStandardShell();

		movingWindow = false;
    	startMousePoint = null;
    }
    
    private void handleMouseMove( MouseEvent  e )
    {
    	if ( movingWindow )
    	{
    		// get cursor location.
    		Point cp = this.getDisplay().getCursorLocation();
    		Point location = new Point(0,0);
    		
    		// calculate a new shell location by adding diff between start point and this point.
    		location.x = startShellLocation.x + cp.x - startMousePoint.x;
    		location.y = startShellLocation.y + cp.y - startMousePoint.y;
    		
    		// move the shell to the new location.
    		shellParent.setLocation(location);
    	}
    	else
    	{
    		Point cp = new Point(e.x, e.y);
    		if ( moveRect.contains(cp) )
    			this.repaint(true);
    		else
    		{
    			this.repaint(false);
    			// Outside the grip the cursor is reset to the default.
    			this.setCursor(null);
    		}
    	}		
    }
}
