/*
 * Builds an SWT panel where the user picks the screen corner for alert windows by clicking one of
 * four images in a two-by-two grid, and types the alert window's width, height and edge padding.
 * Both clicks and arrow keys go through setCorner, which swaps the lit and plain images and stores
 * the chosen code in corner. getCorner and setReportedCorner translate between that stored code
 * and the reported one, mirroring east and west when a bidi UI is running. Keyboard and
 * screen-reader support is opt-in: addAccessibleListener routes paint, focus and key events on the
 * grid to handleEvent, which moves the selection with the arrow keys and has paintFocus draw a
 * focus rectangle on the highlighted image. The numeric getters parse the text fields and fall
 * back to fixed defaults when the text is not an integer.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as its own Listener, so this one handleEvent object can be added to and removed from
 * cornersComposite for several event types.
 */
public class ICTAlertManagerCornerPicker extends Composite implements Listener
{
    ICTAlertManager owner;

    /**
     * Lit and plain ("off") images for each corner. The selected corner's label shows its lit
     * image and the other three show their off images.
     */
    Image iqNE,
        iqNEoff,
        iqNW,
        iqNWoff,
        iqSW,
        iqSWoff,
        iqSE,
        iqSEoff;
    Composite cornersComposite;
    /**
     * current points at whichever of the four corner labels is highlighted, and stays null until
     * setCorner first matches a code.
     */
    Label qNE,
        qNW,
        qSW,
        qSE,
        current,
        quadInstructions,
        paddingLabel;
    /**
     * Location of current within cornersComposite, captured at the end of each setCorner call.
     */
    Point currentPoint;
    Text widthText,
        heightText,
        paddingText;

    /**
     * Corner code of the highlighted label, e.g. "NE". getCorner may report it mirrored under a
     * bidi UI.
     */
    String corner;

    /**
     * Inset in pixels taken off two sides of the focus rectangle; getFocusPoint and paintFocus
     * both use it.
     */
    private static int Border = 15;
    /**
     * True while the grid should show a focus rectangle. setCorner and FocusIn set it, FocusOut
     * clears it, and paintFocus checks it.
     */
    private boolean inFocus = false;
    /**
     * Static, so it holds the code last passed to setCorner by any instance. The accessible name
     * and value listeners read it so a screen reader speaks that code.
     */
    private static String CORNER = "";

    public ICTAlertManagerCornerPicker( ICTAlertManager o,
                                 Composite comp,
                                 int style )
    {
        super( comp, style );
        owner = o;
        GridData gridData = new GridData();

        // Eight images are loaded from the plugin bundle; loadImage yields null for any it cannot
        // read.
        iqNE = loadImage( "qNE.gif" );
        iqNEoff = loadImage( "qNE_off.gif" );
        iqNW = loadImage( "qNW.gif" );
        iqNWoff = loadImage( "qNW_off.gif" );
        iqSW = loadImage( "qSW.gif" );
        iqSWoff = loadImage( "qSW_off.gif" );
        iqSE = loadImage( "qSE.gif" );
        iqSEoff = loadImage( "qSE_off.gif" );

        // Under a bidi UI each image is replaced by a flipped copy made from a freshly loaded
        // image. Those copies are what the labels show and what cleanUpResources disposes.
        if( SwtUtils.isRunningBidiUI() )
          {
            ImageData iqNEData = SwtUtils.flip( loadImage("qNE.gif").getImageData(), false);
            iqNE = new Image(Display.getDefault(), iqNEData);
            ImageData iqNEoffData = SwtUtils.flip( loadImage("qNE_off.gif").getImageData(), false);
            iqNEoff = new Image(Display.getDefault(), iqNEoffData);
            ImageData iqNWData = SwtUtils.flip( loadImage("qNW.gif").getImageData(), false);
            iqNW = new Image(Display.getDefault(), iqNWData);
            ImageData iqNWoffData = SwtUtils.flip( loadImage("qNW_off.gif").getImageData(), false);
            iqNWoff = new Image(Display.getDefault(), iqNWoffData);
            ImageData iqSEData = SwtUtils.flip( loadImage("qSE.gif").getImageData(), false);
            iqSE = new Image(Display.getDefault(), iqSEData);
            ImageData iqSEoffData = SwtUtils.flip( loadImage("qSE_off.gif").getImageData(), false);
            iqSEoff = new Image(Display.getDefault(), iqSEoffData);
            ImageData iqSWData = SwtUtils.flip( loadImage("qSW.gif").getImageData(), false);
            iqSW = new Image(Display.getDefault(), iqSWData);
            ImageData iqSWoffData = SwtUtils.flip( loadImage("qSW_off.gif").getImageData(), false);
            iqSWoff = new Image(Display.getDefault(), iqSWoffData);
          }

        // Dispose the resources when widget is disposed
        this.addDisposeListener( new DisposeListener() 
        {
            public void widgetDisposed( DisposeEvent e )
            {
                cleanUpResources();
            }
        } );

        // Set the layout for this composite
        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = 1;
        this.setLayout( mainLayout );

        // Build the select an alert location tab
        quadInstructions = new Label( this, SWT.WRAP );
        quadInstructions.setText( Messages.alertmanager_select_corner );
        GridData quadInstructionsGridData = new GridData();
        quadInstructionsGridData.grabExcessHorizontalSpace = false;
        quadInstructionsGridData.grabExcessVerticalSpace = false;
        quadInstructions.setLayoutData( quadInstructionsGridData );

        // The grid has two columns and zero spacing, so the four labels added next fill it row by
        // row in creation order: NW and NE on top, SW and SE below, with their images edge to
        // edge.
        cornersComposite = new Composite( this, SWT.NONE );
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.CENTER;
        cornersComposite.setLayoutData( gridData );
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        gl.marginHeight = 5;
        gl.marginWidth = 0;
        cornersComposite.setLayout( gl );

        // Each label starts with its off image, so nothing is lit until a caller or a click runs
        // setCorner. A click passes the label's code in stored orientation.
        qNW = new Label( cornersComposite, SWT.FLAT );
        qNW.setImage( iqNWoff );
        GridData effectCompositeGridData = new GridData();
        effectCompositeGridData.grabExcessHorizontalSpace = false;
        effectCompositeGridData.grabExcessVerticalSpace = false;
        effectCompositeGridData.horizontalAlignment = GridData.FILL;
        effectCompositeGridData.verticalAlignment = GridData.FILL;
        qNW.setLayoutData( effectCompositeGridData );
        qNW.addMouseListener( new MouseAdapter()
        {
            public void mouseDown( MouseEvent e )
            {
                setCorner( "NW" );
            }
        } );

        qNE = new Label( cornersComposite, SWT.NONE );
        qNE.setImage( iqNEoff );
        effectCompositeGridData = new GridData();
        effectCompositeGridData.grabExcessHorizontalSpace = false;
        effectCompositeGridData.grabExcessVerticalSpace = false;
        effectCompositeGridData.horizontalAlignment = GridData.FILL;
        effectCompositeGridData.verticalAlignment = GridData.FILL;
        qNE.setLayoutData( effectCompositeGridData );
        qNE.addMouseListener( new MouseAdapter()
        {
            public void mouseDown( MouseEvent e )
            {
                setCorner( "NE" );
            }
        } );

        qSW = new Label( cornersComposite, SWT.NONE );
        qSW.setImage( iqSWoff );
        effectCompositeGridData = new GridData();
        effectCompositeGridData.grabExcessHorizontalSpace = false;
        effectCompositeGridData.grabExcessVerticalSpace = false;
        effectCompositeGridData.horizontalAlignment = GridData.FILL;
        effectCompositeGridData.verticalAlignment = GridData.FILL;
        qSW.setLayoutData( effectCompositeGridData );
        qSW.addMouseListener( new MouseAdapter()
        {
            public void mouseDown( MouseEvent e )
            {
                setCorner( "SW" );
            }
        } );

        qSE = new Label( cornersComposite, SWT.NONE );
        qSE.setImage( iqSEoff );
        effectCompositeGridData = new GridData();
        effectCompositeGridData.grabExcessHorizontalSpace = false;
        effectCompositeGridData.grabExcessVerticalSpace = false;
        effectCompositeGridData.horizontalAlignment = GridData.FILL;
        effectCompositeGridData.verticalAlignment = GridData.FILL;
        qSE.setLayoutData( effectCompositeGridData );
        qSE.addMouseListener( new MouseAdapter()
        {
            public void mouseDown( MouseEvent e )
            {
                setCorner( "SE" );
            }
        } );

        // Build the pop up window size info
        Composite widthHeightComposite = new Composite( this, SWT.NONE );
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        widthHeightComposite.setLayoutData( gridData );
        GridLayout whLayout = new GridLayout();
        whLayout.numColumns = 2;
        whLayout.marginHeight = 0;
        whLayout.marginWidth = 0;
        widthHeightComposite.setLayout( whLayout );

        Label widthLabel = new Label( widthHeightComposite, SWT.NONE );
        widthLabel.setText( Messages.alertmanager_alert_window_width );
        GridData widthLabelGridData = new GridData();
        widthLabelGridData.grabExcessHorizontalSpace = true;
        widthLabelGridData.horizontalAlignment = GridData.BEGINNING;
        widthLabel.setLayoutData( widthLabelGridData );
        widthText = new Text( widthHeightComposite, SWT.BORDER );
        // Each field starts at "100". The getters below use their own defaults only when the text
        // does not parse.
        widthText.setText( "100" );
        GridData widthTextGridData = new GridData();
        widthTextGridData.grabExcessHorizontalSpace = true;
        widthTextGridData.horizontalAlignment = GridData.END;
        widthText.setLayoutData( widthTextGridData );

        Label heightLabel = new Label( widthHeightComposite, SWT.NONE );
        heightLabel.setText( Messages.alertmanager_alert_window_height );
        GridData heightLabelGridData = new GridData();
        heightLabelGridData.grabExcessHorizontalSpace = true;
        heightLabelGridData.horizontalAlignment = GridData.FILL;
        heightLabel.setLayoutData( heightLabelGridData );
        heightText = new Text( widthHeightComposite, SWT.BORDER );
        heightText.setText( "100" );
        GridData heightTextGridData = new GridData();
        heightTextGridData.grabExcessHorizontalSpace = true;
        heightTextGridData.horizontalAlignment = GridData.END;
        heightText.setLayoutData( heightTextGridData );

        paddingLabel = new Label( widthHeightComposite, SWT.NONE );
        paddingLabel.setText( Messages.alertmanager_bottom_top_edge_padding);
        GridData paddingLabelGridData = new GridData();
        paddingLabelGridData.grabExcessHorizontalSpace = true;
        paddingLabelGridData.horizontalAlignment = GridData.FILL;
        paddingLabel.setLayoutData( paddingLabelGridData );
        paddingText = new Text( widthHeightComposite, SWT.BORDER );
        paddingText.setText( "100" );
        GridData paddingTextGridData = new GridData();
        paddingTextGridData.grabExcessHorizontalSpace = true;
        paddingTextGridData.horizontalAlignment = GridData.END;
        paddingText.setLayoutData( paddingTextGridData );

        // Sizes the composite to the preferred size of everything built above.
        this.pack();
    }

    /**
     * Resolves the name under the bundle's /images/ folder. Any exception is swallowed and null is
     * returned, so the label using that image gets none.
     */
    private Image loadImage( String name )
    {
        try
          {
            URL url = AlertManagerPlugin.getDefault().getBundle().getEntry( "/images/" + name );
            return ImageDescriptor.createFromURL( url ).createImage();
          }
        catch( Exception e )
          {
            return null;
          }
    }

    /**
     * Runs from the dispose listener and disposes the eight images currently held in the fields.
     */
    private void cleanUpResources()
    {
        iqNE.dispose();
        iqNEoff.dispose();
        iqNW.dispose();
        iqNWoff.dispose();
        iqSW.dispose();
        iqSWoff.dispose();
        iqSE.dispose();
        iqSEoff.dispose();
    }

    /**
     * Selects a corner given in stored orientation: it turns the previous label's image off,
     * lights the new one, and makes it current. A code other than NE, NW, SW or SE matches no
     * branch, so the images and current stay as they were, though corner still takes the new
     * value.
     */
    public void setCorner( String newCorner )
    {
        corner = newCorner;
        if( this.corner.equals( "NE" ) )
          {
            if( current == qNW )
              {
                qNW.setImage( iqNWoff );
              }
            else if( current == qSW )
              {
                qSW.setImage( iqSWoff );
              }
            else if( current == qSE )
              {
                qSE.setImage( iqSEoff );
              }
            current = qNE;
            qNE.setImage( iqNE );
          }
        else if( this.corner.equals( "NW" ) )
          {
            if( current == qNE )
              {
                qNE.setImage( iqNEoff );
              }
            else if( current == qSW )
              {
                qSW.setImage( iqSWoff );
              }
            else if( current == qSE )
              {
                qSE.setImage( iqSEoff );
              }
            qNW.setImage( iqNW );
            current = qNW;
          }
        else if( this.corner.equals( "SW" ) )
          {
            if( current == qNW )
              {
                qNW.setImage( iqNWoff );
              }
            else if( current == qNE )
              {
                qNE.setImage( iqNEoff );
              }
            else if( current == qSE )
              {
                qSE.setImage( iqSEoff );
              }
            current = qSW;
            qSW.setImage( iqSW );
          }
        else if( this.corner.equals( "SE" ) )
          {
            if( current == qNW )
              {
                qNW.setImage( iqNWoff );
              }
            else if( current == qNE )
              {
                qNE.setImage( iqNEoff );
              }
            else if( current == qSW )
              {
                qSW.setImage( iqSWoff );
              }
            current = qSE;
            qSE.setImage( iqSE );
          }

        currentPoint = current.getLocation();
        
        // Moving focus to the grid lets keys reach handleEvent. The redraw raises a Paint event,
        // which draws the focus rectangle through paintFocus when the accessible listeners are
        // attached.
        inFocus = true;
        cornersComposite.setFocus();
        // CORNER is updated before the accessible focus notice, so the name and value read back
        // afterwards are the new code.
        CORNER = newCorner;
        cornersComposite.getAccessible().setFocus( ACC.CHILDID_SELF );    
        cornersComposite.redraw();
    }

    /**
     * Returns the stored code, or under a bidi UI its mirror with the second letter swapped. For
     * example, stored "NE" is reported as "NW" and "SW" as "SE"; the north/south letter never
     * changes.
     */
    public String getCorner()
    {
        if( SwtUtils.isRunningBidiUI() )
          {
            String theCorner = corner;

            if( theCorner.substring(1).equals( "E" ) )
              {
                theCorner = theCorner.replace('E', 'W');
              }
            else if( theCorner.substring(1).equals( "W" ) )
              {
                theCorner = theCorner.replace('W', 'E');
              }

        
            return theCorner;
          }
        else
          {
            return corner;
          }
    }

    public Text getWidthText()
    {
        return widthText;
    }

    /**
     * Parses widthText as a base-10 int. Text such as "" or "12px" throws NumberFormatException
     * and yields 250, while "-5" parses and is returned as -5.
     */
    public int getWidth()
    {
        int width = 250;
        try
          {
            width = Integer.valueOf( widthText.getText() ).intValue();
          }
        catch( NumberFormatException e )
          {
          }
        return width;
    }

    /**
     * Writes the value as decimal text, so getWidth reads the same number back.
     */
    public void setWidth( int width )
    {
        widthText.setText( "" + width );
    }

    public Text getHeightText()
    {
        return heightText;
    }

    /**
     * Same parse as getWidth, with a fallback of 175.
     */
    public int getHeight()
    {
        int height = 175;
        try
          {
            height = Integer.valueOf( heightText.getText() ).intValue();
          }
        catch( NumberFormatException e )
          {
          }
        return height;
    }

    public void setHeight( int height )
    {
        heightText.setText( "" + height );
    }

    public Text getPaddingText()
    {
        return paddingText;
    }

    /**
     * Same parse as getWidth, with a fallback of 10.
     */
    public int getEdgePadding()
    {
        int padding = 10;
        try
          {
            padding = Integer.valueOf( paddingText.getText() ).intValue();
          }
        catch( NumberFormatException e )
          {
          }
        return padding;
    }

    public void setEdgePadding( int padding )
    {
        paddingText.setText( "" + padding );
    }

    /**
     * Toggles only the instruction label and the four corner labels. The width, height and padding
     * fields keep their state; setEnabledWithPadding also toggles the padding pair.
     */
    public void setEnabled(boolean enabled)
    {
        quadInstructions.setEnabled(enabled);
        qNE.setEnabled(enabled);
        qNW.setEnabled(enabled);
        qSW.setEnabled(enabled);
        qSE.setEnabled(enabled);
    }

    public void setEnabledWithPadding(boolean enabled)
    {
        setEnabled(enabled);
        paddingLabel.setEnabled(enabled);
        paddingText.setEnabled(enabled);
    }

    /**
     * Receives the events that addAccessibleListener registers on cornersComposite.
     */
    public void handleEvent(Event event) 
    {
        int eventType = event.type;

        switch(eventType)
          {

          // Redraws the grid so that the Paint case draws the focus rectangle.
          case SWT.FocusIn:
              inFocus = true;
              cornersComposite.redraw();
              break;

          case SWT.Paint:
              paintFocus();
              break;

          // redraw with the last argument true repaints the child labels too, wiping the focus
          // rectangle that paintFocus drew on the current label.
          case SWT.FocusOut:
              inFocus = false;
              Rectangle size = cornersComposite.getBounds();
              cornersComposite.redraw(0, 0, size.width, size.height, true);
              break;

          // Arrows compare the reported code and pass the target through setReportedCorner, so
          // under a bidi UI the mirror is undone before setCorner stores it. For example, stored
          // "NW" reports "NE"; Left maps that to "NW", which is stored as "NE". Both checks in a
          // branch run, but the first move lands on a code the second does not test, so at most
          // one move happens. An arrow pointing off the grid, such as Up from NW, changes nothing.
          case SWT.KeyDown:
              { 
                if( event.keyCode == SWT.ARROW_UP) 
                {
                    if(getCorner().equals("SW"))
                        setReportedCorner("NW");
                    if(getCorner().equals("SE"))
                        setReportedCorner("NE");
                    break;
                }
                if( event.keyCode == SWT.ARROW_DOWN) 
                {
                    if(getCorner().equals("NW"))
                        setReportedCorner("SW");
                    if(getCorner().equals("NE"))
                        setReportedCorner("SE");
                    break;
                }
                if( event.keyCode == SWT.ARROW_LEFT) 
                {
                    if(getCorner().equals("NE"))
                        setReportedCorner("NW");
                    if(getCorner().equals("SE"))
                        setReportedCorner("SW");
                    break;
                }

                if( event.keyCode == SWT.ARROW_RIGHT) 
                {
                    if(getCorner().equals("NW"))
                        setReportedCorner("NE");
                    if(getCorner().equals("SW"))
                        setReportedCorner("SE");
                    break;
                }

                break;
              }
          }

    }

    /**
     * Selects a corner given in the reported (getCorner) orientation, mirroring it back under a
     * bidi UI before storing it.
     */
    private void setReportedCorner( String reported )
    {
        if( SwtUtils.isRunningBidiUI() )
          {
            // Swaps by the second letter, e.g. "SE" becomes "SW" and "NW" becomes "NE", which is
            // the inverse of getCorner's mapping.
            reported = reported.substring(1).equals( "E" ) ? reported.replace('E', 'W') : reported.replace('W', 'E');
          }
        setCorner( reported );
    }

    /**
     * Picks the top-left of the focus rectangle from the reported code, and an unknown code keeps
     * (0, 0). paintFocus also cuts Border from the width and height. So a 60-pixel-square label
     * selected as NE gets a 45-by-45 rectangle at (0, 15), leaving 15-pixel strips on its right
     * and top.
     */
    private Point getFocusPoint()
    {
        int x=0;
        int y=0;
        if (getCorner().equals("NE"))
          {
            x=0;
            y=Border;
          }
        else if (getCorner().equals("NW"))
          {
            x=Border;
            y=Border;
          }
        else if (getCorner().equals("SE"))
          {
            x=0;
            y=0;
          }
        else if (getCorner().equals("SW"))
          {
            x=Border;
            y=0;
          }            
        return new Point(x,y);
   
    }

    /**
     * Does nothing unless inFocus. Otherwise asyncExec defers the drawing, so the rectangle goes
     * onto the current label after the pending paint event has been handled. Display.getCurrent is
     * non-null only on the UI thread, where the Paint listener calls this.
     */
    public void paintFocus()
    {
        if(inFocus)
        {
          Display.getCurrent().asyncExec( new Runnable() 
          {
             public void run() 
             {
               // The GC is created for each run and disposed at once, since every GC holds a
               // native resource.
               GC gc = new GC(current);
               Point p = getFocusPoint();
               int width = current.getBounds().width-Border;
               int height = current.getBounds().height-Border;
               gc.drawFocus(p.x, p.y, width, height);
               gc.dispose();
             } 
          });
        }
    }

    /**
     * Routes the grid's Paint, FocusIn, FocusOut and KeyDown events to handleEvent.
     */
    public void addAccessibleListener()
    {
      // setup listeners for painting the focus and keyboard handling
      cornersComposite.addListener(SWT.Paint, this);
      cornersComposite.addListener(SWT.FocusIn, this);
      cornersComposite.addListener(SWT.FocusOut, this);
      cornersComposite.addListener(SWT.KeyDown, this);

      // allow traversal out of the corner picker with these keys
      cornersComposite.addTraverseListener(new TraverseListener()
      {
           public void keyTraversed(TraverseEvent event)
           {
               switch (event.detail) {
                  case SWT.TRAVERSE_ESCAPE:
                  case SWT.TRAVERSE_RETURN:
                  case SWT.TRAVERSE_TAB_PREVIOUS:
                  case SWT.TRAVERSE_TAB_NEXT:
                  case SWT.TRAVERSE_PAGE_PREVIOUS:
                  case SWT.TRAVERSE_PAGE_NEXT:
                      event.doit=true;
                default:   
                      break;
               }
           } 
      });

      // setup accessible value and name so they get spoken
      cornersComposite.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter()
      {
         public void getValue(AccessibleControlEvent ev)
         {
            ev.result = CORNER;
         }
      });
      cornersComposite.getAccessible().addAccessibleListener(new AccessibleAdapter()
      {
         public void getName(AccessibleEvent ev)
         {
            ev.result = CORNER;
         }
      });
    }

    /**
     * Detaches the four event listeners that addAccessibleListener added; the traverse and
     * accessible listeners stay attached. The redraw then repaints the grid without the Paint
     * handler, so no new focus rectangle is drawn.
     */
    public void removeAccessibleListener()
    {
      cornersComposite.removeListener(SWT.Paint, this);
      cornersComposite.removeListener(SWT.FocusIn, this);
      cornersComposite.removeListener(SWT.FocusOut, this);
      cornersComposite.removeListener(SWT.KeyDown, this);
      cornersComposite.redraw();
    }

}
