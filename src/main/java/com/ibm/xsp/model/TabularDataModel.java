package com.ibm.xsp.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesDataIterator;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.faces.FacesException;
import javax.faces.model.DataModel;
import javax.faces.model.DataModelEvent;
import javax.faces.model.DataModelListener;

/**
 * Keeps its own row index and wrapped data instead of relying on DataModel's; subclasses supply
 * getRowCount and getRowData. Most tabular and selection features are no-op defaults to be
 * overridden.
 */
public abstract class TabularDataModel extends DataModel implements DataModelEx {
	
	// Value assigned to the rowType variable @see getRowType
	public static final int TYPE_UNKNOWN = -1;      
	public static final int TYPE_ENTRY = 0;         
	public static final int TYPE_CATEGORY = 1;      
	public static final int TYPE_TOTAL = 2;         
	
	// Bitset describing if a column is sorted or not
	public static final int RESORT_UNKNOWN = -1;    // Unknown value
	/**
	 * RESORT_BOTH is the bitwise OR of ascending and descending, 0x01 | 0x02 = 0x03.
	 */
	public static final int RESORT_NONE = 0x00;     // The column is not sorted
	public static final int RESORT_ASCENDING = 0x01; // The column is sorted in ascending order
	public static final int RESORT_DESCENDING = 0x02; // The column is sorted in descending order
	public static final int RESORT_BOTH = 0x03;   // The column is sorted in ascending and descending order
	
	// Possible sorting orders. These values are specific to a particular datamodel implementations.
	// Therefore the data model gives an API for converting a code to a value of that parameter
	public static final String SORT_ASCENDING = "ascending";
	public static final String SORT_DESCENDING = "descending";
	public static final String SORT_TOGGLE = "toggle";
	
	protected FacesDataIterator dataControl;

	/**
	 * -1 means no current row; setRowIndex accepts -1 but nothing lower.
	 */
	protected int _rowIndex = -1;
	protected Object _wrappedData;
	
	// # => >=0 lookahead, < 0 lookbefore
	public int hasMoreRows(int num) {
		// Default implementation says no
		return 0; // 0 => no other lines
	}

	// Are we sure that we will always return TABULAR datamodels?
	public boolean canHaveMoreRows() {
		// No..
		return false;
	}
	
	/**
	 * True only for 0 <= _rowIndex < getRowCount(); for example, with 3 rows, indices 0 to 2.
	 */
	public boolean isRowAvailable(){
		// Check that we are in a valid range
        if ((_rowIndex < 0) || (_rowIndex >= getRowCount())) {
            return false;
        } else {
            return true;
        }
	}
	
	// Required by the data view. Returns a boolean telling whether the current row is a leaf.
	// returns false if the datamodel is not hierarchical
	public boolean isRowLeaf() {
		return false;
	}
	
	// Returns the type of the current row. Returns one of the following values TYPE_UNKNOWN
	// TYPE_ENTRY TYPE_CATEGORY TYPE_TOTAL
	public int getRowType() {
		return TYPE_UNKNOWN;
	}
	
	// Returns the position of the entry. 
	// Returns either null, or a position like 3.1.2 where each value represents the 
	// index at a particular hierarchy level.
	public String getRowPosition() {
		return null;
	}

	// Returns an internal identifier for the current entry.
	// Returns null if there is no id. This id is used in the FacesRow objects to save the state of
	// row instances
	public String getRowId() {
		return null; // No id
	}
	
	// Commonly performed action on tabular data models. 
	// Set the parameter of the sort order. The number and type of parameters depends on the type of
	// the datamodel. 
	public void setResortOrder(String columnName, String order) {
		// Has no effect...
	}
	
	
	// Indicates if this column as a resort order.
	public int getResortType(String columnName) {
		return RESORT_NONE;
	}

	// Indicates the resort order of this column from the data model
	public int getResortState(String columnName) {
		return RESORT_NONE;
	}

	// Returns the currently sorted column in a view, or null if there is no resort order
	public String getResortColumn() {
		return null;
	}

	// Resets the resort order on the $EMP view. In addition, returns the new resort column
	// which will be sorted descending, ascending, or both... 
	// Not supported by default.
	public int resetResortState(String columnName) {
		return RESORT_UNKNOWN;
	}

	// getCategoryIndentLevel 	Returns the category's indent level for view. 
	public int getCategoryIndentLevel() {
		return -1;  
	}

	// getIndentLevel 	Returns the current entry's indent level in view. 
	public int getIndentLevel() {
		return -1;
	}

	// getColumnIndentLevel 	Returns the current column's indent level. 
	public int getColumnIndentLevel() {
		return -1;
	}
	
	// getColumnValues 	Returns the values in columns for unread marks. 
	public Vector getColumnValues() {
		return null;
	}
    
    // getCategoryName 	Returns the current row's category name. 
	public String getCategoryName() {
		return null;
	}
	
	// isRowCollapsed 	Returns a boolean indicating if the row is collapsed. 
	public boolean isRowCollapsed() {
		return false;
	}

	// isRowExpanded 	Returns a boolean indicating if the current row is expanded. 
	public boolean isRowExpanded() {
		return false;
	}

	// isRowCategory 	Returns a boolean indicating if the current row is a category. 
	public boolean isRowCategory() {
		return false;
	}

	// isRowTotal 	Returns a boolean indicating if the current row is a total line. 
	public boolean isRowTotal() {
		return false;
	}

	// isRowUnread 	Returns a boolean indicating if the current row is unread. 
	public boolean isRowUnread() {
		return false;
	}

	// isRowUnread 	Returns a boolean indicating if the current row is unread for the current user
	// based on the value of a column in Domino view. 
	public boolean isRowUnread(String columnName) {
		return false;
	}

	// isRowNonData 	Returns a boolean indicating if the current row is a non-data row. 
	public boolean isRowNonData() {
		return false;
	}

	// isRowData 	Returns a boolean indicating if the current row is data row. 
	public boolean isRowData() {
		return true;
	}

	// Returns a boolean indicating response is categorized by column
	public boolean isCategorized() {
		return false;
	}

	// Returns a boolean indicating response is categorized on this column
	public boolean isColumnCategorized(String column) {
		return false;
	}
	
	// Returns a boolean indicating column is sortable in datasource
	public boolean isColumnSortable(String column) {
		return false;
	}

	// Returns the column index on which the response is categorized
	public int getCategoryColumnIndex(String column) {
		// Integer.MIN_VALUE marks that no category column is known.
		return Integer.MIN_VALUE;
	}

	// Category count
	public int getCategoryCount() {
		return -1;
	}
	
	// Returns the current filter for a category
	public String getCategoryFilter() {
		return null;
	}
	
	// Indicate if the datamodel has a category filter
	public boolean hasCategoryFilter() {
		return false;
	}
	
	// Indicate if the datamodel has a keys filter
	public boolean hasKeysFilter() {
		return false;
	}

	// Indicate if the datamodel has a FT filter
	public boolean hasFTFilter() {
		return false;
	}
	
	// Toggles the expand/collapse status of a row. This method should be available only if the
	// datamodel is hierarchical. The details of how a particular row is identified depends on 
	// the implementation 
	public void toggleRow(String rowId) {
	}
	
	// Expands a particular row. This method should be available only if the datamodel is hierarchical. 
	// The details of how a particular row is identified depends on the implementation
	public void expandRow(String rowId) {
	}

	// Collapse a particular row. This method should be available only if the datamodel is hierarchical. 
	// The details of how a particular row is identified depends on the implementation 
	public void collapseRow(String rowId) {
	}
	
	// ----------------------------------------------------------------------------------------------
	// The following functions are normally provided by the DataModel class, but we are not trying
	// to provide generic data models so all the code relative to row has been copied here.
	// ----------------------------------------------------------------------------------------------
	
	// DataModel Generic interface
	
    public int getRowIndex() {
        return _rowIndex;
    }

    /**
     * Setting the same index again returns early, so listeners are not notified twice. The index
     * is stored before the checks below, so it changes even when no event is sent.
     */
    public void setRowIndex(int rowIndex) {
        if (rowIndex < -1) {
            throw new IllegalArgumentException();
        }
        if (_rowIndex == rowIndex) {
            return;
        }

        _rowIndex = rowIndex;

        // If the dataModel data has not been set yet, then just return.
        // The event will be delivered when the data is set.
        //
        if (getWrappedData() == null) {
            return;
        }

        // If no listener associated with the listener list, just return.
        //
        DataModelListener listeners[] = getDataModelListeners();
        if (listeners == null || listeners.length == 0){
            return;
        }

        // Broadcast data model selection event to all the listeners
        Object rowData = null;
        // Row data is fetched only for a valid row; moving to -1 or past the end sends an event
        // with null data.
        if(isRowAvailable())
            rowData = getRowData();
        DataModelEvent event = new DataModelEvent(this, _rowIndex, rowData);
        // Null entries in the listener array are skipped.
        for (int i = 0; i < listeners.length; i++) {
            // Avoid NPE's
            if(listeners[i] != null)
                listeners[i].rowSelected(event);
        }
    }

    /**
     * Returns the wrapped data, or null when none has been set.
     */
    public Object getWrappedData() {
    	if( _wrappedData!=null ) return _wrappedData;
    	return null;
    }

    /**
     * Also resets the row index, and selects row 0 when the data is not null.
     */
    public void setWrappedData(Object data) {
    	_wrappedData = data;
        wrappedDataChanged(data);
    }

    private void wrappedDataChanged(Object data) {
        // Assigned directly instead of through setRowIndex, so setRowIndex(0) below differs from
        // the stored value and fires the event. Null data leaves the row at -1.
        _rowIndex = -1;

        // Broadcast data model selection event to all the listeners.
        // By default, they will only be notified of row #0 selection,
        // keeping in line with the zero-default for _rowIndex
        //
        if (data != null) {
            setRowIndex(0);
        }
    }

	// DataModelEx 
	
	public void setRowData(Object value)  {
	}

	public void insertRowData(Object value)  {
	}

	public void duplicateRowData(int index)  throws FacesException {
	}

	public void removeRowData()  throws FacesException  {
	}

	// ----------------------------------------------------------------------------------------------
	// The following methods are specific to the tabular datamodel interface
	// ----------------------------------------------------------------------------------------------

	public FacesDataIterator getDataControl() {
		return dataControl;
	}

	public void setDataControl(FacesDataIterator control) {
		dataControl = control;
	}
	
	/**
	 * Returns null for RESORT_NONE, RESORT_UNKNOWN and any other code.
	 */
	public static String codeToParameter(int code) {
		if(code==RESORT_ASCENDING) {
			return SORT_ASCENDING;
		}
		if(code==RESORT_DESCENDING) {
			return SORT_DESCENDING;
		}
		if(code==RESORT_BOTH) {
			return SORT_TOGGLE;
		}
		return null;
	}
	
	/**
	 * Inverse of codeToParameter, ignoring case; empty or unrecognised text maps to RESORT_NONE
	 * rather than RESORT_UNKNOWN.
	 */
	public static int parameterToCode(String value) {
		if(StringUtil.isEmpty(value)) {
			return RESORT_NONE;
		}
		if(value.equalsIgnoreCase(SORT_ASCENDING)) {
			return RESORT_ASCENDING;
		}
		if(value.equalsIgnoreCase(SORT_DESCENDING)) {
			return RESORT_DESCENDING;
		}
		if(value.equalsIgnoreCase(SORT_TOGGLE)) { 
			return RESORT_BOTH;
		}
		return RESORT_NONE;
	}
	
	// @see SelectItemDataModel
	public Iterator getSelectedIds() {
		return null;
	}
	
	public void clearSelectedIds() {
	}

	public boolean isSelectedId(String id) {
		return false;
	}
	
	public void addSelectedId(String id) {
	}
	
	public void removeSelectedId(String id) {
	}
	
	public void deleteSelectedItems() throws IOException {
	}
}
