package com.ibm.xsp.model;

import java.io.IOException;
import java.util.Iterator;

/**
 * Selection is tracked by string id; how ids map to rows is up to the implementation.
 */
public interface SelectItemDataModel {
	
	// Extended interface for DataModel for dealing with selected items
	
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
