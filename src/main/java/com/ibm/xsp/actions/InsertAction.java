/*
 * Inserts a new row, given by rowData, into the data model at a row index. The index falls back to
 * the model's current row and is clamped into 0..rowCount rather than rejected. rowData is set
 * directly or evaluated from its binding, and the stored field is kept in the saved state.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.model.DataModelEx;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

public class InsertAction extends AbstractIndexAction {


    // The next row data
    private Object _rowData;

    // Constructor
    public InsertAction() {
    }
    
    // Row data
    public Object getRowData() {
        // As with getValue, null counts as unset. Setting null therefore switches back to the
        // "rowData" binding, which is evaluated on each call.
        if(_rowData==null) {
            ValueBinding vb = getValueBinding("rowData");
            if(vb!=null) {
                return vb.getValue(getFacesContext());
            }
        }
        return _rowData;
    }
    public void setRowData(Object rowData) {
        this._rowData = rowData;
    }
    
    
    //////////////////////////////////////////////////////////////////////
    // ActionListener Interface
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        // Get the data model
        DataModelEx dm = getDataModel(context);
        if(dm==null) {
            String msg = StringUtil.format(ResourceHandler.getString("InsertAction.Unabletoexecuteinsertsimpleaction"), getValue());
            throw new EvaluationExceptionEx(msg,this);
        }
        // If no row index has been specified, then used the one from the data source
        int rowIndex = getRowIndex();
        if(rowIndex==NO_INDEX) {
            rowIndex = ((DataModel)dm).getRowIndex();
        }
        // Check the row is valid
        if(rowIndex<0) {
            // Traces with 4 rows: an index of -1 (no current row) or INVALID_INDEX becomes 0; an
            // index of 9 becomes 4, meaning after the last row; an index of 2 stays 2.
            rowIndex = 0;
        }
        int rowCount = ((DataModel)dm).getRowCount();
        if(rowIndex>rowCount) {
            rowIndex = rowCount;
        }
        
        // Insert the new row
        try {
            ((DataModel)dm).setRowIndex(rowIndex);
            // The model is positioned first, then rowData is read, so a bound value is evaluated
            // at this moment. Any exception from either call is wrapped with its message.
            dm.insertRowData(getRowData());
        }catch(Exception ex) {
            String msg = StringUtil.format(ResourceHandler.getString("InsertAction.Unabletoexecutetheinsertsimpleact"), ex.getLocalizedMessage());
            throw new EvaluationExceptionEx(msg,ex,this);
        }
        return null;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Void.class;
    }
    
    
    //
    // State Management
    //
    public Object saveState(FacesContext context) {
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        state[1] = this._rowData;
        return state;
    }
    public void restoreState(FacesContext context, Object obj) {
        Object[] state = (Object[])obj;
        super.restoreState(context,state[0]);
        this._rowData = state[1];
    }
}
