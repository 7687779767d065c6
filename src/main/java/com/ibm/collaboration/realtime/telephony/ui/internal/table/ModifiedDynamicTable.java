/*
 * Wraps a JFace TableViewer whose input is an ArrayList, adding images in cells, a TableCursor for
 * moving between cells, rubber-band mouse selection, keyboard column resizing while ALT is held,
 * and click listeners bound to column indexes. createControl builds the viewer and attaches every
 * listener, then creates any extensions registered earlier; extensions added later are created at
 * once by addExtension. Each extension appends its columns after the existing ones and registers
 * cell listeners whose column indexes are shifted by that base. Table mouse-up, and space, default
 * selection or mouse-down on the cursor, all look up listeners with getCellListeners and hand them
 * an Event carrying the row, column and display location. Cell images are read from TableItem data
 * under the key "image" followed by the column index, and disposing the table calls dispose.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * createControl must run before most public methods, since getTable, add, select, setEnabled and
 * the listeners all dereference the viewer it creates.
 */
@Deprecated
public class ModifiedDynamicTable
{
  // -- private data

  private TableViewer       stableViewer;
  /**
   * Order matters: getColumn and getColumnIndex find an extension's first column by summing
   * getColumnCount of the extensions before it. Null until the first addExtension.
   */
  private ArrayList         extensions;                    // array of ModifiedDynamicTableExtension objects
  /**
   * Stays null until the first listener is added, so getCellListeners and
   * getCellSelectionListeners return null rather than empty arrays before then.
   */
  private ArrayList         cellListeners;                 // array of TableCellSelectionListener
  /**
   * Hidden by default; shown when a right or left arrow key is released on the table with a row
   * selected, and hidden again by a table mouse-up or an arrow press at the outer column.
   */
  private TableCursor       cursor;

  /** paint listener for drawing cell images */
  private Listener          paintListener           = null;
  /** paint listeners for handling selection box */
  private Listener          selectionPaintListener  = null;
  /**
   * Column being resized in keyboard resize mode; ALT plus left or right moves it within 0 to
   * column count minus one, and it keeps its value between resize sessions.
   */
  private int               selectedColumn          = 0;

  /**
   * Screen point of the last MouseMove posted by postEventAtColumn.
   */
  private int               originalX               = 0;
  /**
   * Start and end of the border rectangles last drawn by drawColumnLine in high contrast mode.
   */
  private int               originalStartX          = 0;
  private int               originalStartY          = 0;
  private int               originalEndX            = 0;
  private int               originalEndY            = 0;
  private int               originalY               = 0;
  /**
   * Pixels removed or added to the selected column's width per arrow key, and also the width of
   * the border rectangles drawn in high contrast mode and how far left they are shifted.
   */
  final static int          MOVEOFFSET              = 3;
  /**
   * Re-posted as a MouseMove when ALT is released outside high contrast mode; postEventAtColumn
   * sets it to its posted point moved down by the header height.
   */
  private final Point       lastEventPoint          = new Point( 0, 0 );

  /**
   * True from an ALT key-down until an up or down arrow key-up; while true, left and right arrows
   * resize columns or change the selected column instead of showing the cell cursor.
   */
  private boolean           resizing                = false;

  /**
   * Key under which a column's id is stored with setData by both addColumn(DynamicTableColumn) and
   * createExtension.
   */
  static public final String ID_DATA                 = "id";
  /**
   * Cursor column at the previous key release on the cursor, or -1 just after the table shows the
   * cursor; lets the key listener tell when an arrow press did not move the cursor.
   */
  private int                preCursor               = -1;


  /**
   * Builds the viewer with the given style, attaches all table, cursor, focus, key and dispose
   * listeners, and finally creates extensions registered before this call so their columns follow
   * any already present.
   */
  public void createControl( Composite comp, int style )
  {
    stableViewer = new TableViewer( comp, style );

    stableViewer.setContentProvider( new IStructuredContentProvider()
    {
      public void dispose()
      {
      }

      // Only an ArrayList input is supported, its elements returned in list order; any other input
      // yields null.
      public Object[] getElements( Object inputElement )
      {
        if( ( inputElement instanceof ArrayList ) )
        {
          return ( (ArrayList)inputElement ).toArray();
        }
        else
        {
          return null;
        }
      }

      public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
      {
      }
    } );

    // The two hover handlers cast the label provider back to this type to fetch tool tips, so a
    // label provider of another type turns cell tool tips off.
    stableViewer.setLabelProvider( new ModifiedDynamicTableProvider( this ) );

    stableViewer.getTable().addMouseListener( new MouseAdapter() {

      public void mouseUp( MouseEvent e )
      {
        // Any click on the table itself hides the cell cursor, returning to whole-row selection.
        cursor.setVisible( false );

        Table tab = stableViewer.getTable();
        // Only the first selected row is considered, and only the column whose cell bounds contain
        // the click point.
        if( tab.getSelection() != null && tab.getSelection().length > 0 )
        {
          TableItem item = tab.getSelection()[0];
          if( item != null )
          {
            for( int i = 0; i < tab.getColumnCount(); i++ )
            {
              if( item.getBounds( i ).contains( e.x, e.y ) )
              {
                // compute location of selected cell (relative to display)
                Point loc = tab.toDisplay( item.getBounds( i ).x, item.getBounds( i ).y );

                // The break after notifying means at most one column's listeners fire per click; a
                // column with no listeners lets the loop try later columns.
                TableCellSelectionListener[] listeners = getCellListeners( i );
                if( listeners != null )
                {
                  // detail carries the column index, x and y the cell's top-left corner in display
                  // coordinates, data the row's model element, and button which mouse button was
                  // released.
                  Event clickEvent = new Event();
                  clickEvent.button = e.button;
                  clickEvent.item = item;
                  clickEvent.widget = tab;
                  clickEvent.detail = i;
                  clickEvent.x = loc.x;
                  clickEvent.y = loc.y;
                  clickEvent.height = item.getBounds( i ).height;
                  clickEvent.data = item.getData();

                  for( int j = 0; j < listeners.length; j++ )
                  {
                    TableCellSelectionListener listener = listeners[j];
                    listener.handleEvent( clickEvent );
                  }
                  break;
                }
              }
            }
          }
        }
      }
    } );

    paintListener = new Listener() {
      /**
       * Should doing any paint handling on the table based on the type of event.
       * 
       * @param event
       *          the event being handled
       */
      public void handleEvent(Event event)
      {
        switch (event.type)
        {
          case SWT.MeasureItem:
            {

              // add to the width of the cell, to accomodate for the image
              TableItem item = (TableItem) event.item;
              // Widens the cell by the image width and raises the height to the image height plus
              // 2; e.g. a 16x16 image in a measured 20x18 cell gives width 36 and height max(18,
              // 18) = 18.
              int modifiedIndex = event.index;
              Image image = (Image) item.getData("image" + modifiedIndex);

              if (image != null)
              {
                Rectangle rect = image.getBounds();
                event.width += rect.width;
                event.height = Math.max(event.height, rect.height + 2);
              }

              break;
            }

          case SWT.PaintItem:
            {
              int x = event.x;

              // draw the image on the cell, according to the alignment of the
              // column
              TableItem item = (TableItem) event.item;

              int modifiedIndex = event.index;

              Image image = (Image) item.getData("image" + modifiedIndex);

              TableColumn column = stableViewer.getTable().getColumn(modifiedIndex);

              if (image != null)
              {
                Rectangle rect = image.getBounds();
                // Example: row height 20 and image height 16 give offsetY 2; in a column that is
                // not left-aligned, width 100 and image width 16 give offsetX 42, centring the
                // image across the whole column.
                int offsetY = Math.max(0, (event.height - rect.height) / 2);
                int offsetX = 0;

                // determine the buffer to draw image at; depends on alignment
                // setting of column's header
                if (column.getAlignment() == SWT.LEFT)
                {
                  offsetX = 0;
                }
                else
                {
                  offsetX = Math.max(0, (column.getWidth() - rect.width) / 2);
                }

                event.gc.drawImage(image, x + offsetX, event.y + offsetY);
              }

              break;
            }

          case SWT.EraseItem:

            // Only for a selected row while the table has focus is the selection background
            // painted here, across the full client width starting at x 0.
            if( ( event.detail & SWT.SELECTED ) != 0 && stableViewer.getTable().isFocusControl() )
            {
              GC gc = event.gc;
              Rectangle clip = stableViewer.getTable().getClientArea();

              int totalColCount = stableViewer.getTable().getColumnCount();

              // For the last column, or a table without columns, the clip is widened to the client
              // area's right edge so the fill also covers space past the final column; e.g. client
              // x 0, width 500 and event.x 380 give width 120.
              if (event.index == totalColCount - 1 || totalColCount == 0)
              {
                int right = clip.x + clip.width;
                int width = right - event.x;
                if (width > 0)
                {
                  Region region = new Region();
                  gc.getClipping(region);
                  region.add(event.x, event.y, width, event.height);
                  gc.setClipping(region);
                  region.dispose();
                }
              }

              Rectangle rect2 = event.getBounds();

              // The GC's colours are saved and put back so drawing after this handler uses the
              // colours it had before.
              Color oldForegroundColor = gc.getForeground();
              Color oldBackgroundColor = gc.getBackground();

              if( stableViewer.getTable().isFocusControl() )
              {
                gc.setForeground( stableViewer.getTable().getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION_TEXT ) );
                gc.setBackground( stableViewer.getTable().getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION ) );
              }

              // Fills the whole row band from x 0 to the client width, whichever cell's erase
              // event triggered it.
              gc.fillRectangle( 0, rect2.y, clip.width, rect2.height );

              gc.setForeground( oldForegroundColor );
              gc.setBackground( oldBackgroundColor );

            }

            break;
        }
      }
    };



    // Registering MeasureItem and PaintItem makes the table call paintListener to size and draw
    // each cell.
    stableViewer.getTable().addListener( SWT.MeasureItem, paintListener );
    stableViewer.getTable().addListener( SWT.PaintItem, paintListener );

    // only need to worry about the Eraser when the OS is windows

    if( OSUtils.isWin32() )
    {
      stableViewer.getTable().addListener( SWT.EraseItem, paintListener );
    }

    stableViewer.getTable().addMouseTrackListener( new MouseTrackAdapter()
    {
      public void mouseHover( MouseEvent e )
      {
        // The tool tip is set on the whole Table, so it changes as the pointer moves between
        // cells; if no cell matches or the provider is of another type, the previous tool tip
        // stays.
        TableItem item = stableViewer.getTable().getItem( new Point( e.x, e.y ) );

        if( item != null )
        {
          for( int i = 0; i < stableViewer.getTable().getColumnCount(); i++ )
          {
            if( item.getBounds( i ).contains( e.x, e.y ) )
            {
              IBaseLabelProvider labelProvider = ModifiedDynamicTable.this.getTableViewer().getLabelProvider();

              if( labelProvider instanceof ModifiedDynamicTableProvider )
              {
                ModifiedDynamicTableProvider tableProvider = (ModifiedDynamicTableProvider)labelProvider;

                stableViewer.getTable().setToolTipText( tableProvider.getColumnToolTipText( item.getData(), i ) );
                return;
              }
            }
          }
        }
      }
    } );

    // add a listeners to do painting of selection box; add listener prior to
    // listener for handling tool tip painting, so that tool tip paintings are
    // draw "over" indicator box
    selectionPaintListener = new Listener() {
      // mouseDown and mouseButtonDown record the press that began a drag, mouseSelectionRect is
      // the rubber band in table coordinates anchored at the press point with width and height
      // that may be negative, and currSelectionItems is the selection at press time.
      private boolean mouseDown;
      private Rectangle mouseSelectionRect;
      private int mouseButtonDown = 0;
      private TableItem[] currSelectionItems;

      {
        // init
        mouseDown = false;
      }

      public void handleEvent( Event event )
      {
        switch( event.type )
        {
          case SWT.MouseDown:
            // Starts a 1x1 rectangle at the press point and keeps the selection from before the
            // drag, which a drag hitting no rows restores and a CONTROL drag toggles against.
            mouseSelectionRect = new Rectangle( event.x, event.y, 1, 1 );
            mouseDown = true;
            mouseButtonDown = event.button;

            currSelectionItems = stableViewer.getTable().getSelection();
            break;
          // Mouse-up on the table or its parent, or leaving the table, ends the drag and redraws
          // to erase the rubber band.
          case SWT.MouseUp:
          case SWT.MouseExit:

            // clear state fields
            mouseSelectionRect = null;
            mouseDown = false;

            // clear the current selection items
            currSelectionItems = null;

            // repaint table, clearing
            stableViewer.getTable().redraw();

            break;
          case SWT.MouseMove:
            // only track drags with the first mouse button
            if( !mouseDown || mouseButtonDown != 1 )
            {
              return;
            }

            // safety check to constrain selection rectangle to stay within the
            // boundaries of the table's client area
            if( event.x > 0 && event.x < stableViewer.getTable().getClientArea().width )
            {
              // update drawn key rectangle
              mouseSelectionRect.width = event.x - mouseSelectionRect.x;
            }

            // Height only tracks the pointer when y is above 20 and below the client height, so
            // near the top the rectangle keeps its previous height.
            if( event.y > ( 10 + 10 ) && event.y < stableViewer.getTable().getClientArea().height )
            {
              // update drawn key rectangle
              mouseSelectionRect.height = event.y - mouseSelectionRect.y;
            }

            // determine if the current selection rectangle intersects any
            // existing table items; note this method internally evaluates the
            // "normalized" rectangle
            ArrayList list = hitTest( mouseSelectionRect );

            // collect the data of the items to select
            ArrayList tmpList = new ArrayList();

            // restore the original selection if there are no intersecting elements
            if( list.size() <= 0 )
            {
              // With no rows hit, the selection from mouse-down is reapplied, so dragging back off
              // all rows restores the starting selection.
              List currSelectionItemsList = Arrays.asList( currSelectionItems );
              for( Iterator iter = currSelectionItemsList.iterator(); iter.hasNext(); )
              {
                TableItem oldItemData = (TableItem)iter.next();
                tmpList.add( oldItemData.getData() );
              }
              IStructuredSelection selection = new StructuredSelection( tmpList );
              stableViewer.setSelection( selection, true );
            }
            else
            {
              // With CONTROL held the new selection is the symmetric difference of hit rows and
              // the starting selection: starting {A, B} and hit {B, C} gives {A, C}. The HashSet
              // gives no defined order.
              boolean control = ( event.stateMask & SWT.CONTROL ) > 0;
              if( control )
              {
                // convert to list for contains testing
                List currSelectionItemsList = Arrays.asList( currSelectionItems );

                // get list of unique items by adding items in the original
                // selection and the current selection to a set
                HashSet setOfItems = new HashSet();

                setOfItems.addAll( list );
                setOfItems.addAll( currSelectionItemsList );

                // items both hit and originally selected get toggled off
                for( Iterator iter = list.iterator(); iter.hasNext(); )
                {
                  TableItem item = (TableItem)iter.next();
                  if( currSelectionItemsList.contains( item ) )
                  {
                    setOfItems.remove( item );
                  }
                }

                for( Iterator iter = setOfItems.iterator(); iter.hasNext(); )
                {
                  TableItem item = (TableItem)iter.next();
                  tmpList.add( item.getData() );
                }
              }
              else
              {
                // Without CONTROL the hit rows replace the selection entirely.
                for( Iterator iter = list.iterator(); iter.hasNext(); )
                {
                  TableItem item = (TableItem)iter.next();

                  tmpList.add( item.getData() );
                }
              }
              // The true argument asks the viewer to reveal the selection, which can scroll the
              // table while dragging.
              IStructuredSelection selection = new StructuredSelection( tmpList );
              stableViewer.setSelection( selection, true );
            }

            // The redraw raises SWT.Paint, where the rubber band is drawn over the rows.
            stableViewer.getTable().redraw();

            break;
          case SWT.Paint:
            // Drawn only during a drag, in table coordinates, with width and height possibly
            // negative.
            if( mouseDown && mouseSelectionRect != null )
            {
              event.gc.setForeground( stableViewer.getTable().getDisplay().getSystemColor( SWT.COLOR_BLACK ) );
              event.gc.drawRectangle( mouseSelectionRect );
            }
            break;
        }
      }
    };

    // dispose removes this same set of registrations, so an event type added here should also be
    // removed there.
    stableViewer.getTable().addListener( SWT.MouseDown, selectionPaintListener );
    stableViewer.getTable().addListener( SWT.MouseUp, selectionPaintListener );
    stableViewer.getTable().addListener( SWT.MouseMove, selectionPaintListener );
    stableViewer.getTable().addListener( SWT.Paint, selectionPaintListener );
    stableViewer.getTable().addListener( SWT.MouseDown, selectionPaintListener );
    stableViewer.getTable().addListener( SWT.MouseExit, selectionPaintListener );

    // a mouse up on the parent also needs to clear the state of the
    // mouse
    stableViewer.getTable().getParent().addListener( SWT.MouseUp, selectionPaintListener );

    // ---------------------------
    // setup table cursor (necessary for cell based listeners).

    // NOTE: table cursor has no parent, and will get disposed when
    // table is disposed

    cursor = new TableCursor( stableViewer.getTable(), SWT.NONE );

    // The cursor uses the list selection colours so the focused cell looks like part of a selected
    // row.
    cursor.setBackground( stableViewer.getTable().getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION ) );
    cursor.setForeground( stableViewer.getTable().getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION_TEXT ) );

    // add paint listener to handle image painting -- taken from
    // handling performed in paint listener;

    cursor.addPaintListener( new PaintListener() {

      public void paintControl( PaintEvent e )
      {
            // Draws the cell image centred in both directions within the area being repainted,
            // unlike the table's PaintItem which keeps images at the left edge of left-aligned
            // columns.
            Image image = (Image) cursor.getRow().getData("image" + cursor.getColumn());


        if (image != null)
        {
          Rectangle rect = image.getBounds();
          int offsetY = Math.max(0, (e.height - rect.height) / 2);
          int offsetX = Math.max(0, (e.width - rect.width) / 2);

          e.gc.drawImage(image, e.x + offsetX, e.y + offsetY);
        }


      }
    } );

    cursor.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected( SelectionEvent e )
      {
        // set selection to the TableItem specified by
        // the TableCursor

        IStructuredSelection selection = new StructuredSelection( cursor.getRow().getData() );

        stableViewer.setSelection( selection, true );
      }

      public void widgetDefaultSelected( SelectionEvent e )
      {
        handleCellSelection( e );
      }
    } );

    cursor.addMouseListener( new MouseAdapter() {

      public void mouseDoubleClick( MouseEvent e )
      {
        // Passes the viewer's current selection to handleDoubleClick, which does nothing unless
        // overridden.
        IStructuredSelection sel = (IStructuredSelection)stableViewer.getSelection();

        handleDoubleClick( sel );
      }

      // A press on the cursor fires the cell listeners for the cursor's current column.
      public void mouseDown( MouseEvent e )
      {
        handleCellSelection( e );
      }
    } );

    // handle cursor selection
    cursor.addKeyListener( new KeyListener() {

      public void keyPressed( KeyEvent e )
      {
      }

      public void keyReleased( KeyEvent e )
      {
        // Space acts like a click on the cursor's cell and skips the edge check below.
        if( e.character == ' ' )
        {
          handleCellSelection( e );
          return;
        }

        // If the column has not changed since the last release, the arrow hit an edge: left in
        // column 0 or right in the last column hides the cursor. preCursor is -1 right after the
        // table shows the cursor, so the first release never hides it.
        if( preCursor == cursor.getColumn() ) // the cursor can only be
          // changed once for one
          // time
          if( ( cursor.getColumn() == 0 && e.keyCode == SWT.ARROW_LEFT ) ) // don't
            // show
            // first
            // cursor
            cursor.setVisible( false );
          else if( cursor.getColumn() == stableViewer.getTable().getColumnCount() - 1 && e.keyCode == SWT.ARROW_RIGHT )
          {
            cursor.setVisible( false );
          }
        preCursor = cursor.getColumn();
      }
    } );

    cursor.addMouseTrackListener( new MouseTrackAdapter() {

      public void mouseHover( MouseEvent e )
      {

        TableItem item = cursor.getRow();
        if( item != null )
        {
          for( int i = 0; i < stableViewer.getTable().getColumnCount(); i++ )
          {
            if( item.getBounds( i ).contains( e.x, e.y ) )
            {
              IBaseLabelProvider labelProvider = ModifiedDynamicTable.this.getTableViewer().getLabelProvider();

              if( labelProvider instanceof ModifiedDynamicTableProvider )
              {
                ModifiedDynamicTableProvider tableProvider = (ModifiedDynamicTableProvider)labelProvider;

                stableViewer.getTable().setToolTipText( tableProvider.getColumnToolTipText( item.getData(), i ) );
                return;
              }
            }
          }
        }
      }
    } );

    cursor.setVisible( false ); // display hidden by default (false)
    // -----------------------------------

    // add a focus listener
    stableViewer.getTable().addFocusListener( new FocusListener() {
      /**
       * Sent when an control gets focus.
       */
      public void focusGained( FocusEvent e )
      {
        // set the selection to some element, if one is not currently selected
        if( stableViewer.getTable().getSelectionCount() <= 0 && stableViewer.getTable().getItemCount() > 0 )
        {
          // With rows present but none selected, gaining focus selects the first row, which the
          // arrow-key handling below needs before it will show the cursor.
          IStructuredSelection sel = new StructuredSelection( stableViewer.getTable().getItem( 0 ).getData() );
          stableViewer.setSelection( sel );
        }
      }

      /**
       * Sent when an control loses focus.
       */
      public void focusLost( FocusEvent e )
      {
        // redraw, to clear table cursor rendering
        stableViewer.getTable().redraw();
      }
    } );

    stableViewer.getTable().addDisposeListener( new DisposeListener() {
      public void widgetDisposed( DisposeEvent de )
      {
        // Cleanup is tied to the table's lifetime, so callers need not call dispose themselves.
        ModifiedDynamicTable.this.dispose();
      }
    } );

    stableViewer.getTable().addListener( SWT.KeyUp, new Listener() {
      @SuppressWarnings( "deprecation" )
      public void handleEvent( Event e )
      {
        // Releasing ALT only clears the column highlight: high contrast redraws to erase drawn
        // lines, otherwise a MouseMove goes to lastEventPoint. resizing stays true until an up or
        // down arrow is released.
        if( e.keyCode == SWT.ALT )
        {
          if( SwtUtils.usingHighContrast() )
          {
            // clear the drawn column lines
            stableViewer.getTable().redraw();
          }
          else
          {
            // post a mouse move to the last resize position
            Event evt = new Event();
            evt.type = SWT.MouseMove;
            evt.x = lastEventPoint.x;
            evt.y = lastEventPoint.y;
            // Display.post injects an operating-system event, so the real mouse pointer moves on
            // screen.
            Display.getCurrent().post( evt );
          }
        }
        else
        {
          if( !resizing )
          {
            // Right arrow places the cursor on the first column of the first selected row and left
            // arrow on the last column; the cursor then takes focus so further arrows move between
            // cells.
            if( e.keyCode == SWT.ARROW_RIGHT && stableViewer.getTable().getSelectionCount() > 0 )
            {

              TableItem item = stableViewer.getTable().getSelection()[0];

              cursor.setSelection( item, 0 );

              cursor.setVisible( true );

              cursor.setFocus();
              preCursor = -1;
            }
            else if( e.keyCode == SWT.ARROW_LEFT && stableViewer.getTable().getSelectionCount() > 0 )
            {
              TableItem item = stableViewer.getTable().getSelection()[0];

              int c = stableViewer.getTable().getColumnCount() - 1;

              cursor.setSelection( item, c );

              cursor.setVisible( true );

              cursor.setFocus();
              preCursor = -1;
            }
          }
          else
          {
            // up or down arrow leaves resizing mode
            if( e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN )
            {
              resizing = false;
            }
          }
        }
      }
    } );

    stableViewer.getTable().addListener( SWT.KeyDown, new Listener() {
      @SuppressWarnings( "deprecation" )
      public void handleEvent( Event e )
      {
        // hSelection is the horizontal scroll offset, 0 when the scroll bar is hidden.
        int hSelection = 0;

        if( stableViewer.getTable().getHorizontalBar().getVisible() )
        {
          hSelection = stableViewer.getTable().getHorizontalBar().getSelection();
        }

        int colCount = stableViewer.getTable().getColumnCount();

        // The first ALT key-down enters resize mode and highlights the selected column; more ALT
        // key-downs while resizing do nothing extra.
        if( e.keyCode == SWT.ALT )
        {
          if( !resizing )
          {
            resizing = true;
            // in high contrast mode, draw the column line directly
            if( SwtUtils.usingHighContrast() )
            {
              drawColumnLine( selectedColumn );
            }
            else
            {
              postEventAtColumn( selectedColumn );
            }
          }
        }

        // only respond to keys when in resizing state
        if( resizing )
        {
          if( e.keyCode == SWT.ARROW_LEFT )
          {
            // ALT plus left moves to the previous column; plain left, or ALT plus left at column
            // 0, narrows the selected column instead.
            if( ( e.stateMask & SWT.ALT ) != 0 && selectedColumn > 0 )
            {
              selectedColumn--;
              // in high contrast mode, draw the column line directly
              if( SwtUtils.usingHighContrast() )
              {
                // clear borders
                stableViewer.getTable().redraw();
                // Deferred with asyncExec so the line is drawn after this key event has been
                // handled rather than inside it.
                Display.getCurrent().asyncExec( new Runnable() {
                  public void run()
                  {
                    drawColumnLine( selectedColumn );
                  }
                } );
              }
              else
              {
                postEventAtColumn( selectedColumn );
              }
            }
            else
            {
              // Clearing doit stops the table's own horizontal scrolling when column 0 is selected
              // and the view is already scrolled fully left, or the last column is selected while
              // the bar shows.
              if( ( selectedColumn == 0 && stableViewer.getTable().getHorizontalBar().isVisible() && hSelection == 0 )
                  || selectedColumn == colCount - 1 && stableViewer.getTable().getHorizontalBar().isVisible() )
              {
                // disable default scroll behavior.
                e.doit = false;
              }
              // use arrow keys to control width
              int w = stableViewer.getTable().getColumn( selectedColumn ).getWidth();
              // Each press narrows by MOVEOFFSET; a width of 100 becomes 97.
              stableViewer.getTable().getColumn( selectedColumn ).setWidth( w - MOVEOFFSET );
            }
          }
          if( e.keyCode == SWT.ARROW_RIGHT )
          {
            // ALT plus right moves to the next column; plain right, or ALT plus right at the last
            // column, widens the selected column by MOVEOFFSET, e.g. 100 becomes 103.
            if( ( e.stateMask & SWT.ALT ) != 0 && selectedColumn < colCount - 1 )
            {
              selectedColumn++;

              // in high contrast mode, draw the column line directly
              if( SwtUtils.usingHighContrast() )
              {
                stableViewer.getTable().redraw();
                // clear borders
                Display.getCurrent().asyncExec( new Runnable() {
                  public void run()
                  {
                    drawColumnLine( selectedColumn );
                  }
                } );
              }
              else
              {
                postEventAtColumn( selectedColumn );
              }
            }
            else
            {
              if( selectedColumn == 0 && stableViewer.getTable().getHorizontalBar().isVisible() )
              {
                // at the far left of the screen; disable default scroll
                // behavior.
                e.doit = false;
              }

              int w = stableViewer.getTable().getColumn( selectedColumn ).getWidth();
              stableViewer.getTable().getColumn( selectedColumn ).setWidth( w + MOVEOFFSET );
            }
          }
        }
      }
    } );

    // create extensions, if any
    //
    if( extensions != null )
    {
      // create extensions
      for( int i = 0; i < extensions.size(); i++ )
      {
        // Extensions are created in registration order, each appending its columns after those
        // already in the table.
        ModifiedDynamicTableExtension extension = (ModifiedDynamicTableExtension)extensions.get( i );

        createExtension( extension );
      }
    }
  }

  /**
   * Returns, in row order, the items from the top visible row onward whose full-row bounds touch
   * both the client area and the given rectangle. The rectangle is copied first, so the caller's
   * rectangle with possibly negative size is left as it was.
   */
  protected ArrayList hitTest( Rectangle tmpSelectionRect )
  {
    Rectangle r = new Rectangle( tmpSelectionRect.x, tmpSelectionRect.y, tmpSelectionRect.width, tmpSelectionRect.height );

    ArrayList list = new ArrayList();

    // normalize rect -- make equivalence between vertical and height
    // checking, and negative values and greater than zero values
    if( r.width < 0 )
    {
      // Normalises a negative size by moving the origin; e.g. x 50 with width -30 becomes x 20
      // with width 30.
      r.x += r.width;
      r.width = Math.abs( r.width );
    }
    if( r.height < 0 )
    {
      r.y += r.height;
      r.height = Math.abs( r.height );
    }

    Rectangle client = stableViewer.getTable().getClientArea();
    int start = stableViewer.getTable().getTopIndex();
    int end = stableViewer.getTable().getItemCount();
    TableItem[] tableItems = stableViewer.getTable().getItems();
    int columns = stableViewer.getTable().getColumnCount();

    for( int i = start; i < end; i++ )
    {
      // Row bounds are the union of every cell's bounds, so a rectangle touching any cell hits the
      // row.
      Rectangle itemRect = tableItems[i].getBounds( 0 );

      for( int j = 1; j < columns; j++ )
      {
        itemRect = itemRect.union( tableItems[i].getBounds( j ) );
      }

      // add hit tested item
      if( itemRect.intersects( client ) )
      {
        if( itemRect.intersects( r ) )
        {
          list.add( tableItems[i] );
        }
      }
    }

    return list;
  }

  /**
   * Draws two MOVEOFFSET-wide rectangles, each as tall as the table, at the left and right edges
   * of the column. Position comes from the table border plus the widths of earlier columns,
   * minus the horizontal scroll. The start and end points are kept in the original fields.
   */
  public void drawColumnLine( int selectedColumn )
  {
    // draw the left and right borders of the selected column

    Point p = stableViewer.getTable().getLocation();

    int borderWidth = stableViewer.getTable().getBorderWidth();
    int hSelection = 0;

    if( stableViewer.getTable().getHorizontalBar().getVisible() )
    {
      hSelection = stableViewer.getTable().getHorizontalBar().getSelection();
    }

    int columnWidth = 0;

    if( selectedColumn > 0 )
    {
      for( int i = 0; i < selectedColumn; i++ )
      {
        columnWidth += stableViewer.getTable().getColumn( i ).getWidth();
      }
    }

    int currentWidth = stableViewer.getTable().getColumn( selectedColumn ).getWidth();

    // Example: a border of 1, earlier columns totalling 200 and no scroll give
    // startX = 1+200-0-3 = 198.
    int startX = borderWidth + columnWidth - hSelection - MOVEOFFSET;
    originalStartX = startX;
    int startY = borderWidth;
    originalStartY = startY;
    // Continuing the example above, a current width of 80 gives endX = 1+200+80-0-3 = 278.
    int endX = borderWidth + columnWidth + currentWidth - hSelection - MOVEOFFSET;
    originalEndX = endX;
    int endY = borderWidth;
    originalEndY = endY;

    // A GC made on the table draws directly outside a paint event, so the rectangles vanish at the
    // next repaint; the GC is disposed at once since it holds an operating-system resource.
    GC gc = new GC( stableViewer.getTable(), SWT.NONE );
    gc.drawRectangle( startX, startY, MOVEOFFSET, stableViewer.getTable().getBounds().height );
    gc.drawRectangle( endX, endY, MOVEOFFSET, stableViewer.getTable().getBounds().height );
    gc.dispose();
  }

  /**
   * Utility method that walks the widget hierarchy to determine absolute point of given control.
   * 
   * @param control
   *          the control to determine absolute location of
   * @param parentPoint
   *          the location of the parent of specified control
   * @return the accumulated absolute point for the specified control
   */
  public Point getAbsolutePoint( Control control, Point parentPoint )
  {
    // walk up the widget hierarchy until a shell is reached
    if( ! ( control.getParent() instanceof Shell ) )
    {
      // parentPoint is changed in place and returned; the climb stops at the first control whose
      // parent is a Shell, so the shell's own location is not added here.
      parentPoint.x += control.getParent().getLocation().x;
      parentPoint.y += control.getParent().getLocation().y;
    
      return getAbsolutePoint( control.getParent(), parentPoint );
    }

    return parentPoint;
  }

  /**
   * Moves the pointer to the selected column's middle: x is shell location plus shell and table
   * borders, table location, earlier column widths and half the current width, less the scroll.
   * Example: shell x 100, borders 0 and 1, table x 10, earlier 200, width 80, no scroll give 351.
   */
  public void postEventAtColumn( int selectedColumn )
  {
    // retrieve location of shell where dialog lives
    //
    Shell shell = stableViewer.getTable().getParent().getShell();
    Point shellLocation = shell.getLocation();
    Point minimumSize = shell.getMinimumSize();
    Point tableLocation = getAbsolutePoint( stableViewer.getTable(), stableViewer.getTable().getLocation() );
    int borderWidth = shell.getBorderWidth();

    int borderWidth2 = stableViewer.getTable().getBorderWidth();

    int columnWidth = 0;
    int hSelection = 0;
    if( stableViewer.getTable().getHorizontalBar().getVisible() )
    {
      hSelection = stableViewer.getTable().getHorizontalBar().getSelection();
    }

    if( selectedColumn > 0 )
    {
      for( int i = 0; i < selectedColumn; i++ )
      {
        columnWidth += stableViewer.getTable().getColumn( i ).getWidth();
      }
    }

    int currentWidth = stableViewer.getTable().getColumn( selectedColumn ).getWidth();

    originalX = shellLocation.x + borderWidth + borderWidth2 + tableLocation.x + columnWidth + currentWidth / 2 - hSelection;
    // The vertical position also adds the shell's minimum height.
    originalY = shellLocation.y + borderWidth + borderWidth2 + minimumSize.y + tableLocation.y;

    lastEventPoint.x = originalX;
    // The point kept for ALT release lies one header height lower than the point posted now.
    lastEventPoint.y = originalY + stableViewer.getTable().getHeaderHeight();

    Event evt = new Event();

    evt.type = SWT.MouseMove;
    evt.x = originalX;
    evt.y = originalY;

    Display.getCurrent().post( evt );
  }

  /**
   * Appends the column at the end of the table; returns null only when the viewer has no table.
   */
  public TableColumn addColumn( String label, int type, int alignment, int width )
  {
    Table table = stableViewer.getTable();
    if( table != null )
    {
      TableColumn column = new TableColumn( table, alignment );

      column.setText( label );

      column.setWidth( width );

      return column;
    }

    return null;
  }

  /**
   * add a column to the table, identifying its id.
   * 
   * @param column
   *          the description of the column (label, image, tooltip, id, alignment and width)
   * 
   * @return the column object that was added (does not preserve any extensions structure).
   */
  public TableColumn addColumn( DynamicTableColumn column )
  {
    Table table = stableViewer.getTable();
    if( table == null ) return null;

    TableColumn tableColumn = new TableColumn( table, column.alignment );
    if( column.label != null ) tableColumn.setText( column.label );
    if( column.image != null ) tableColumn.setImage( column.image );
    if( column.tooltip != null ) tableColumn.setToolTipText( column.tooltip );
    // The id lets callers find the column again through getData(ID_DATA).
    if( column.id != null ) tableColumn.setData( ID_DATA, column.id );

    tableColumn.setWidth( column.width );

    return tableColumn;
  }

  /**
   * Extensions are kept in the order added; getColumn and getColumnIndex assume each extension's
   * columns follow those of the extensions before it.
   */
  public void addExtension( ModifiedDynamicTableExtension extension )
  {
    if( extensions == null )
    {
      extensions = new ArrayList( 5 );
    }

    extensions.add( extension );

    // if the control exists, create the extension now;
    // otherwise createControl will create it
    if( stableViewer != null )
    {
      createExtension( extension );
    }
  }

  private void createExtension( ModifiedDynamicTableExtension extension )
  {
    // identify current number of columns in the table, create
    // base offset for reindexing extension columns
    int columnCount = 0;

    // The column count before this extension's columns are added is its base index for listener
    // columns.
    if( stableViewer != null )
    {
      columnCount = stableViewer.getTable().getColumnCount();
    }
    // bind label provider to table and extension
    //
    if( extension.getLabelProvider() != null )
    {
      // Binds the extension's label provider to this table and extension before any of its columns
      // exist.
      extension.getLabelProvider().setTable( this, extension );
    }

    if( extension.getExtraColumns() != null )
    {
      for( int j = 0; j < extension.getExtraColumns().length; j++ )
      {
        // Each extra column is appended at the table's end with its alignment, optional id, label,
        // image and tooltip, and its width.
        TableColumn column = new TableColumn( stableViewer.getTable(), extension.getExtraColumns()[j].alignment );

        String id = extension.getExtraColumns()[j].id;
        if( id != null )
        {
          column.setData( ID_DATA, id );
        }

        String label = extension.getExtraColumns()[j].label;
        if( label != null ) column.setText( label );

        Image image = extension.getExtraColumns()[j].image;
        if( image != null ) column.setImage( image );

        column.setWidth( extension.getExtraColumns()[j].width );

        String tooltip = extension.getExtraColumns()[j].tooltip;
        if( tooltip != null ) column.setToolTipText( tooltip );
      }
    }

    // handle extension cell listeners
    //
    if( extension.getTableCellListeners() != null )
    {
      for( int j = 0; j < extension.getTableCellListeners().length; j++ )
      {
        TableCellSelectionListener listener = extension.getTableCellListeners()[j];

        // if the listener merely identifies the first index
        // of its own range, then reset it to offset by the base
        // column index, for the base table model
        if( !listener.isReindexed() )
        {
          // Shifts a listener's extension-local column to a table column, e.g. base 3 and local 1
          // give 4; the reindexed flag stops a second shift if the same listener is processed
          // again.
          listener.setColumnIndex( columnCount + listener.getColumnIndex() );
          listener.setReindexed( true );
        }

        addTableCellListener( listener );
      }
    }
  }

  /**
   * Duplicates are not checked, so a listener added twice is notified twice per click.
   */
  public void addTableCellListener( TableCellSelectionListener listener )
  {
    if( cellListeners == null )
    {
      cellListeners = new ArrayList( 5 );
    }

    cellListeners.add( listener );
  }

  public void removeTableCellListener( TableCellSelectionListener listener )
  {
    if( cellListeners == null )
    {
      return;
    }

    // ArrayList.remove drops only the first matching entry.
    cellListeners.remove( listener );
  }

  public void add( Object element )
  {
    stableViewer.add( element );
  }

  public TableCellSelectionListener[] getCellSelectionListeners()
  {
    if( cellListeners == null )
    {
      return null;
    }

    return (TableCellSelectionListener[])cellListeners.toArray( new TableCellSelectionListener[cellListeners.size()] );
  }

  /**
   * Sum of all column widths: 0 with no columns, -1 when the viewer has no table.
   */
  public int getWidth()
  {
    Table table = stableViewer.getTable();

    if( table != null )
    {
      int width = 0;

      for( int i = 0; i < table.getColumnCount(); i++ )
      {
        width += table.getColumn( i ).getWidth();
      }

      return width;
    }

    return -1;
  }

  public TableViewer getTableViewer()
  {
    return stableViewer;
  }

  public Table getTable()
  {
    return stableViewer.getTable();
  }

  /**
   * Finds the extension by identity and adds its local index to the column counts of the
   * extensions before it; e.g. E1 with 2 columns then E2 with 3, (E2, 1) gives table column 3.
   * Returns null if no match fits within the table.
   */
  public TableColumn getColumn( ModifiedDynamicTableExtension tableExtension, int columnIndex )
  {
    // retrieve extensions
    //
    ModifiedDynamicTableExtension[] extensions = getExtensions();
    int extensionColumnBaseIndex = 0;

    for( int i = 0; i < extensions.length; i++ )
    {
      ModifiedDynamicTableExtension extension = extensions[i];

      if( tableExtension == extension )
      {
        int actualIndex = extensionColumnBaseIndex + columnIndex;
        if( actualIndex < getTable().getColumnCount() )
        {
          return getTable().getColumn( actualIndex );
        }
      }

      extensionColumnBaseIndex += extension.getColumnCount();
    }

    return null;
  }

  /**
   * Same mapping as getColumn but returns the index; when nothing matches it returns columnIndex
   * unchanged, so a failed lookup cannot be told apart from an identity mapping.
   */
  public int getColumnIndex( ModifiedDynamicTableExtension tableExtension, int columnIndex )
  {
    // retrieve extensions
    //
    ModifiedDynamicTableExtension[] extensions = getExtensions();
    int extensionColumnBaseIndex = 0;

    for( int i = 0; i < extensions.length; i++ )
    {
      ModifiedDynamicTableExtension extension = extensions[i];

      if( tableExtension == extension )
      {
        int actualIndex = extensionColumnBaseIndex + columnIndex;
        if( actualIndex < getTable().getColumnCount() )
        {
          return actualIndex;
        }
      }

      extensionColumnBaseIndex += extension.getColumnCount();
    }

    return columnIndex;
  }

  /**
   * Returns the listeners whose column index equals columnIndex, in registration order, or null
   * when none are registered or none match; callers test for null rather than an empty array.
   */
  public TableCellSelectionListener[] getCellListeners( int columnIndex )
  {
    if( cellListeners == null )
    {
      return null;
    }

    ArrayList list = new ArrayList( 5 );

    for( Iterator iterator = cellListeners.iterator(); iterator.hasNext(); )
    {
      TableCellSelectionListener listener = (TableCellSelectionListener)iterator.next();

      if( columnIndex == listener.getColumnIndex() )
      {
        list.add( listener );
      }
    }

    if( list.size() > 0 )
    {
      return (TableCellSelectionListener[])list.toArray( new TableCellSelectionListener[list.size()] );
    }

    return null;
  }

  public ModifiedDynamicTableExtension[] getExtensions()
  {
    if( extensions == null )
    {
      return null;
    }

    return (ModifiedDynamicTableExtension[])extensions.toArray( new ModifiedDynamicTableExtension[extensions.size()] );
  }

  /**
   * Runs from the table's dispose listener. The parent's mouse-up registration is removed too,
   * since the parent can outlive the table; every extension label provider is then disposed.
   */
  public void dispose()
  {
    // remove listeners
    stableViewer.getTable().removeListener( SWT.MouseDown, selectionPaintListener );
    stableViewer.getTable().removeListener( SWT.MouseUp, selectionPaintListener );
    stableViewer.getTable().removeListener( SWT.MouseMove, selectionPaintListener );
    stableViewer.getTable().removeListener( SWT.Paint, selectionPaintListener );
    stableViewer.getTable().removeListener( SWT.MouseDown, selectionPaintListener );
    stableViewer.getTable().removeListener( SWT.MouseExit, selectionPaintListener );

    stableViewer.getTable().getParent().removeListener( SWT.MouseUp, selectionPaintListener );

    if( extensions != null )
    {
      for( int i = 0; i < extensions.size(); i++ )
      {
        ModifiedDynamicTableExtension extension = (ModifiedDynamicTableExtension)extensions.get( i );

        if( extension.getLabelProvider() != null )
        {
          extension.getLabelProvider().dispose();
        }
      }
    }
  }

  // override in sub class for double click for the row. If the
  // MouseMove of the TableCursor is being used, then the MouseDown and
  // the MouseDoubleClick can be supported
  protected void handleDoubleClick( IStructuredSelection selection )
  {

  }

  // override in sub class for single click for specific cell. If the
  // MouseMove of the TableCursor is being used, then the MouseDown and
  // the MouseDoubleClick can be supported
  protected void handleCellSelection( TypedEvent e )
  {
    // Requires at least one selected row; uses the first one with the cursor's column and fills
    // the same Event fields as a table mouse-up, except the mouse button.
    TableItem item = stableViewer.getTable().getSelection()[0];
    int column = cursor.getColumn();
    // compute location of selected cell (relative to display)
    Point loc = stableViewer.getTable().toDisplay( item.getBounds( column ).x, item.getBounds( column ).y );
    TableCellSelectionListener[] listeners = getCellListeners( column );

    if( listeners != null )
    {
      Event clickEvent = new Event();
      clickEvent.item = item;
      clickEvent.widget = stableViewer.getTable();
      clickEvent.detail = column;
      clickEvent.x = loc.x;
      clickEvent.y = loc.y;
      clickEvent.height = item.getBounds( column ).height;
      clickEvent.data = item.getData();

      for( int j = 0; j < listeners.length; j++ )
      {
        TableCellSelectionListener listener = listeners[j];
        listener.handleEvent( clickEvent );
      }
    }
  }

  public TableCursor getTableCursor()
  {
    return cursor;
  }

  /**
   * Enabling registers EraseItem on every platform, whereas createControl registers it only on
   * Windows.
   */
  private void setEnablePaintListeners( boolean enabled )
  {
    if( enabled )
    {
      stableViewer.getTable().addListener( SWT.MeasureItem, paintListener );
      stableViewer.getTable().addListener( SWT.PaintItem, paintListener );
      stableViewer.getTable().addListener( SWT.EraseItem, paintListener );
    }
    else
    {
      stableViewer.getTable().removeListener( SWT.MeasureItem, paintListener );
      stableViewer.getTable().removeListener( SWT.PaintItem, paintListener );
      stableViewer.getTable().removeListener( SWT.EraseItem, paintListener );
    }
  }
  /**
   * Background saved by setEnabled(false) and put back by setEnabled(true); null before the first
   * disable, and a null background gives the system default.
   */
  private org.eclipse.swt.graphics.Color previousColor = null;
  /**
   * Disabling detaches the image paint listeners, so cell images are not drawn, and gives the
   * table the widget background colour before disabling it.
   */
  public void setEnabled( boolean enabled )
  {
    if( !enabled ) // disabled
    {
      setEnablePaintListeners( false );
      previousColor = stableViewer.getTable().getBackground();
      stableViewer.getTable().setBackground( stableViewer.getTable().getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
    }
    else
    {
      // revert color
      stableViewer.getTable().setBackground(previousColor);
      setEnablePaintListeners(true);
    }
    
    stableViewer.getTable().setEnabled( enabled );
  }
  /**
   * Selects by model element through the viewer; an index at or beyond the item count is ignored.
   */
  public void select( int index )
  {

    if( stableViewer.getTable().getItemCount() > index )
    {
      TableItem item = stableViewer.getTable().getItem( index );
      IStructuredSelection sel = new StructuredSelection( item.getData() );
      stableViewer.setSelection( sel );
    }

  }
  public void setComparator( ViewerComparator comp )
  {
    // The comparator orders the viewer's elements, so row positions used by select and hitTest
    // follow its order.
    stableViewer.setComparator( comp );
  }

}
