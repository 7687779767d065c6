/*
 * Edits the wrapped List in place at the current row index of the inherited model, and the editing
 * methods quietly return when no list is wrapped.
 */
package com.ibm.xsp.model;

import java.util.List;

import javax.faces.FacesException;
import javax.faces.model.ListDataModel;

/**
 * List data model.
 */
public class ListDataModelEx extends ListDataModel implements DataModelEx {

	public ListDataModelEx() {
	}

	public ListDataModelEx(List list) {
		super(list);
	}

	public void setRowData(Object row) {
        if (row == null){
            throw new IllegalArgumentException();
        }
        List data = (List) getWrappedData();
        if (data == null) {
            return;
        }
        if (!isRowAvailable()) {
            throw new IllegalArgumentException();
        }
        int index = getRowIndex();
        data.set(index, row);
	}

	public void insertRowData(Object row) {
        if (row == null) {
            throw new IllegalArgumentException();
        }
        List data = (List) getWrappedData();
        if (data == null) {
            return;
        }

        // With a row selected, the new row goes in at that index and pushes the old row down one;
        // otherwise it is appended and made current, so three rows give index 3.
        if (isRowAvailable()) {
            data.add(getRowIndex(), row);
        } else {
            data.add(row);
            setRowIndex(getRowCount() - 1);
        }
	}

	public void duplicateRowData(int index) throws FacesException  {
        // old indices i.. n-1
        // new indices i.. n
        if (index > getRowCount()){
            throw new IllegalArgumentException();
        }
        List data = (List) getWrappedData();
        if (data == null) {
            return;
        }
        if (!isRowAvailable()) {
            throw new IllegalArgumentException();
        }
        // An index equal to the row count is allowed and appends; the current row's object itself
        // is added a second time, so index 0 puts it first.
        data.add(index, data.get(getRowIndex()));
	}

	public void removeRowData() throws FacesException  {
        List data = (List) getWrappedData();
        if (data == null) {
            return;
        }
        if (!isRowAvailable()) {
            throw new IllegalArgumentException();
        }
        
        int index = getRowIndex();
        data.remove(index);
	}

}
