package com.ibm.xsp.model;

import java.io.IOException;
import java.util.Iterator;

/**
 * This interface defines the added features that a view data model provides.
 */
public interface ViewDataModel {

    // List of sort order code
	public static final int SORT_NONE = 0;
	/**
	 * These sort codes are separate from the RESORT_* and SORT_* constants in TabularDataModel,
	 * though they share names; SORT_ASCENDING here is an int, not a string.
	 */
	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;
	
    /////////////////////////////////////////////////////////////////////////////
    // Access to computed data in view data model
    /////////////////////////////////////////////////////////////////////////////
	
	/**
     * Reload the view model with the current cache data.
     * As the current view model could already have scrolled, it will always 
	 *  reload the model from its starting position
     */
    public abstract void reload();
    
    // Is this a numeric column
	public abstract boolean isNumeric(String columnName);
	
	// Should the view compute and display total rows.
	// This is set based on custom properties from the view component
	public abstract void setComputeTotals(boolean computeTotals);
	
	// Set the sort order of a column.
	// SORT_NONE
	// SORT_ASCENDING
	// SORT_DESCENDING
	public abstract void setSortOrder(String column, int sortOrder);
	
    /**
     * Returns one of SORT_NONE, SORT_ASCENDING or SORT_DESCENDING for the column.
     */
    public abstract int getSortOrder(String column);
	
	/////////////////////////////////////////////////////////////////////////////
    // Support for selected items ids
    /////////////////////////////////////////////////////////////////////////////
	
	// Return an iterator of the selected items ids
	public abstract Iterator getSelectedIds(); 
	
	// Unselect all the items
	public abstract void clearSelectedIds();  
	
	// Test if an item id is selected
	public abstract boolean isSelectedId(String id);  
	
	// Select a specific item id
	public abstract void addSelectedId(String id);
	
	// Unselect a specific item id
	public abstract void removeSelectedId(String id);
	
	// Delete the items currently in the selected set
	public abstract void deleteSelectedItems() throws IOException;
}
