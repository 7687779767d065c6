package com.ibm.xsp.component;

import javax.faces.model.DataModel;

/**
 * A component that iterates over the rows of a data model.
 */
public interface FacesDataIterator {

    DataModel getDataModel();
    /**
     * The index of the first row shown. setFirst changes which rows are displayed.
     */
    int getFirst();
    int getRowIndex();
    int getRows();
    void setFirst(int first);
}
