package com.ibm.xsp.model;

import javax.faces.FacesException;
import javax.faces.model.DataModel;
import javax.faces.model.DataModelEvent;
import javax.faces.model.DataModelListener;

/**
 * Base of the data models: keeps the wrapped data and the current row index, and tells the
 * listeners when the row changes. Models that can edit their rows override the DataModelEx methods.
 */
public abstract class AbstractDataModel extends DataModel implements DataModelEx {

    private Object _data;
    /**
     * -1 means no current row.
     */
    private int _rowIndex = -1;

    public Object getWrappedData() {
        return _data;
    }

    public void setWrappedData(Object data) {
        _data = data;
        // New data moves to the first row, null data to no row.
        setRowIndex(data != null ? 0 : -1);
    }

    public int getRowIndex() {
        return _rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        // -1 is allowed and anything lower is rejected. There is no upper bound here;
        // isRowAvailable checks it.
        if (rowIndex < -1) {
            throw new IllegalArgumentException();
        }
        int old = _rowIndex;
        _rowIndex = rowIndex;
        // Listeners are told only when there is data and the index changes. Setting new data while
        // already on row 0 fires nothing.
        if (_data != null && old != rowIndex) {
            DataModelListener[] listeners = getDataModelListeners();
            if (listeners != null && listeners.length > 0) {
                // Row data is null when the index is past the end.
                DataModelEvent e = new DataModelEvent(this, rowIndex, isRowAvailable() ? getRowData() : null);
                for (DataModelListener l : listeners) {
                    l.rowSelected(e);
                }
            }
        }
    }

    public boolean isRowAvailable() {
        // A negative row count means the count is unknown; then any index of 0 or more counts as
        // available.
        return _data != null && _rowIndex >= 0 && (getRowCount() < 0 || _rowIndex < getRowCount());
    }

    /**
     * Rows are read-only unless a subclass overrides these methods.
     */
    public void setRowData(Object rowData) {
        throw new UnsupportedOperationException();
    }

    public void insertRowData(Object rowData) {
        throw new UnsupportedOperationException();
    }

    public void duplicateRowData(int rowCount) throws FacesException {
        throw new UnsupportedOperationException();
    }

    public void removeRowData() throws FacesException {
        throw new UnsupportedOperationException();
    }
}
