package com.ibm.xsp.model;

import javax.faces.FacesException;

/**
 * Optional editing operations that a data model can offer on its current row.
 */
public interface DataModelEx {
    
    /**
     * Replace the current row data.
     * @param rowData
     */
    public void setRowData(Object rowData);

    /**
     * Insert a row data at the current location.
     * @param rowData the row data to insert
     */
    public void insertRowData(Object rowData);

    /**
     * Duplicate the current row data.
     * @param rowCount the number of rows to duplicate
     */
    public void duplicateRowData(int rowCount) throws FacesException;

    /**
     * Remove the current row data.
     */
    public void removeRowData() throws FacesException;
}
