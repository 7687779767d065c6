package com.ibm.xsp.model;

import javax.faces.model.DataModel;

/**
 * Models a count as rows: wrapping 3 gives rows 0, 1 and 2, and each row's data is its own index.
 */
public class ConstantDataModel extends DataModel {

    private int    _rowIndex  = -1;
    private int    _rowCount  = 0;
    private Object _wrappedData = null;

    public ConstantDataModel(Number l) {
        _wrappedData = l;
        // A fractional count is truncated by intValue, so 2.9 gives 2 rows.
        _rowCount = l.intValue();
    }

    public ConstantDataModel(String s) {
        _wrappedData = s;
        int l = 0;
        try {
            // A non-numeric string such as "abc" yields 0 rows rather than an error.
            l = Integer.parseInt(s);
        } catch (NumberFormatException e) {}
        _rowCount = l;
    }

    /**
     * Does the underlying collection of data contain any rows in it?
     * 
     * @return true if the currently specified rowIndex is valid.
     */
    public boolean isRowAvailable() {
        if (_rowIndex >= 0 && _rowIndex < _rowCount) {
            return true;
        } else {
            return false;
        }
    }

    /** 
     * Return the number of rows in this data model.
     */
    public int getRowCount() {
        return _rowCount;
    }

    /** 
     * Return an object representing the data for the currently specified row index.
     */
    public Object getRowData() {
        return _rowIndex;
    }

    /**
     * Return the zero-relative index of the currently selected row within the data model.
     */
    public int getRowIndex() {
        return _rowIndex;
    }

    /**
     * Set the zero-relative index of the currently selected row within the data model.
     */
    public void setRowIndex(int rowIndex) {
        _rowIndex = rowIndex;
    }

    /**
     * Return the object representing the original source of data for this data model.
     */
    public Object getWrappedData() {
        return _wrappedData;
    }

    public void setWrappedData(Object data) {
        _wrappedData = data;
        // Data that is neither a Number nor a String keeps the previous row count.
        if (data instanceof Number) {
            _rowCount = ((Number) data).intValue();
        } else if (data instanceof String) {
            int l = 0;
            try {
                l = Integer.parseInt((String) data);
            } catch (NumberFormatException e) {}
            _rowCount = l;
        }
    }
    
}
