package com.ibm.designer.domino.xsp.event.handlers;

import com.ibm.designer.domino.xsp.tools.AdditionalInfo;
import com.ibm.designer.domino.xsp.tools.TableMatrix;
import com.ibm.designer.domino.xsp.tools.XSPCaretSearch;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.EditPartRange;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.CaretSearch;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.etools.xve.tools.KeyNavigationHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;

/**
 * Default implementation for handling key navigation inside a caret selection.
 * @see #navigate(int, boolean, boolean)
 */
public class XSPKeyNavigationHandler extends KeyNavigationHandler
{
	/**
	 * KeyHandler constructor
	 * 
	 * @param viewer
	 *            the graphical viewer
	 */
	public XSPKeyNavigationHandler(XVEGraphicalViewerImpl viewer)
	{
		super(viewer);
	}

	/**
	 * Perform a navigation if possible
	 * 
	 * @param eventNum
	 *            int number for the event type
	 * @param reverse
	 *            boolean specifies direction
	 * @param selection
	 *            boolean specifies if we are selecting or not
	 * @return boolean - whether key has been processed or not
	 */
    protected boolean navigate(int eventNum, boolean reverse, boolean selection)
	{
		// Always returns true, so the key counts as processed even when no move happens.
		EditPartRange existing = null;

		EditPart fromSearchPart = null;				// where we do the search
		int fromSearchOffset = -1;					// where we do the search
		EditPartLocation end = null;				// needed in all cases
		
		Point startPoint = null;
		
		AdditionalInfo additionalInfo = null;
	    XMLSelectionMediator mediator = getSelectionMediator();
		
    	// grab the last location and continue the search from there
		startPoint = this.getViewer().getCaretLocation();
	    
		existing = mediator.getEditPartRange();
		
		// An existing caret range continues from its start and end. Otherwise the last selected
		// part anchors a new search.
		if (existing != null)
		{
			end = existing.getEnd(); 
	        fromSearchPart = existing.getStartEditPart();
	        fromSearchOffset = existing.getStartOffset();
		}
		else
		{
			List editParts = mediator.getEditPartList();
			
			if (editParts != null && !editParts.isEmpty())
			{
				// the last selected part anchors the search
	    	    int cellAnchor = editParts.size() - 1;
                end = new EditPartLocation((EditPart)editParts.get(cellAnchor), -1);
                additionalInfo = new AdditionalInfo(editParts);

                // When extending a selection inside a table, no start location is computed so that
                // cell rectangles can be built.
                if (!selection || additionalInfo.table == null)
                {
                    EditPartLocation startLocation = 
                        findStartLocation(end.editPart, reverse);
                    if (startLocation == null)
                    {
                        // Without a start location, the move becomes a plain caret move instead of
                        // a selection.
                        selection = false;
                    }
                    else
                    {
                        fromSearchPart = startLocation.editPart;
                        fromSearchOffset = startLocation.offset;
                    }
                }
			}
		}

		// No anchor or caret point means there is nothing to navigate from.
		if (end == null) return true;

		if (startPoint == null) return true;		

        CaretSearch search = createCaretSearch(eventNum, reverse, selection);
        search.setLocation(end);
        search.setCaretLocation(startPoint);
        
        // A negative offset marks a whole part rather than a caret position, so the search has to
        // step into it.
        if (end.offset < 0)
        {
        	search.setInto(true);
        }

        // Let XSP use some objects during it's search process.
        
        XSPCaretSearch xspSearch = 
            (XSPCaretSearch)search.getAdapter(XSPCaretSearch.class);

        if (xspSearch != null)
        {
            // The XSP search always gets non-null extra info, using an empty one when no parts
            // were selected.
            xspSearch.setAdditionalInfo(additionalInfo != null ? additionalInfo : new AdditionalInfo(null));
        }
        
		SelectionHandler handler = getSelectionHandler(end.editPart);
		if (handler != null)
		{
			EditPartLocation pos = handler.getNextLocation(search);
			
 		 	if (pos != null)
		 	{
 		 		Point savePoint = null;
    	            
 		 		// Event 2 keeps the caret point from before the move and restores it afterward, so
 		 		// the search does not shift it.
 		 		if (eventNum == 2)
 		 		{
 		 			// Save over to temp until we are finished with the new location.
 		 			savePoint = startPoint.getCopy();
 		 		}
 		 		
				if (pos.offset < 0)
				{
					// If we are inside a table then we may have settled on a table cell.
					// So, select all cells between the start cell and this one
					// to form a rectangle.
                    List list = null;
                    
                    // A part-level result inside the same table as the start cell selects every
                    // cell in the rectangle between them.
                    if (selection && 
                        TableMatrix.isCell(pos.editPart) && 
        		        additionalInfo != null && 
        		        additionalInfo.table != null &&
        		        additionalInfo.table == TableMatrix.getTable(pos.editPart))
                    {
        		        TableMatrix matrix = new TableMatrix(additionalInfo.table);
        		        list = matrix.getRectangle(
	        		        additionalInfo.getStartCell(), 
	        		        pos.editPart);
        		        if (list != null)
        		        {
        		            setEditPartList(list);
        		        }
                    }
        		    
        		    if (list == null)
        		    {
            			setEditPartList(pos.editPart);
        		    }
		            getViewer().exposeCaret(true, true);
				}
				else
				{
                    // When selecting from one cell to another cell of the same table,
                    // select the matrix of cells between them.
                    List list = null;
                    // Without selection, the range collapses to the new position.
                    if (!selection)
                    {
    					fromSearchPart = pos.editPart;	// what we use if there is no range
    					fromSearchOffset = pos.offset;	// what we use if there is no range
                    }
                    else
                    {
                        EditPart startCell = TableMatrix.getCell(fromSearchPart);
                        EditPart endCell = TableMatrix.getCell(pos.editPart);
                        EditPart prevTable = startCell != null ? TableMatrix.getTable(startCell) : null;
                        EditPart newTable = endCell != null ? TableMatrix.getTable(endCell) : null;
                        
                        // A caret selection that crosses from one cell into another cell of the
                        // same table is turned into a cell rectangle.
                        if (startCell != null && endCell != null &&
                            startCell != endCell &&
                            prevTable != null && prevTable == newTable)
                        {
                            TableMatrix matrix = new TableMatrix(prevTable);
                            list = matrix.getRectangle(startCell, endCell);
        		            setEditPartList(list);
                        }
                    }
                    
                    if (list == null)
                    {
                        // Now this is using a range -- the begin and end parts are determined
                        // as the parts in the tree, which can be a 'between places'.
                        setEditPartRange(
                            fromSearchPart, 
                            fromSearchOffset, 
                            pos.editPart, 
                            pos.offset);
                        
                        getViewer().exposeCaret(true, true);
                    }
				}
 		 		
 		 		if (eventNum == 2)
 		 		{
 		 			getViewer().setCaretLocation(savePoint);
 		 		}
		 	}
		}
		
		return true;
	}
    
    private void setEditPartList(List list)
    {
        XMLSelectionMediator mediator = getSelectionMediator();
        mediator.setEditPartList(list);
    }
    
    protected CaretSearch createCaretSearch(int eventNum, boolean reverse, boolean selection)
    {
        return new XSPCaretSearch(eventNum, reverse, selection);
    }
	
}
