/*
 * Copies one row of the data model and places the copy at an insertion index. Both the source row
 * and the insertion point fall back to the model's current row when not given. Out-of-range values
 * are then clamped rather than rejected. The class adds its own insertIndex to the inherited
 * state, using the same set-flag pattern as rowIndex.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.model.DataModelEx;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.model.DataModel;

public class DuplicateAction extends AbstractIndexAction {

    // Insertion index
    private int _insertIndex;
    /**
     * The flag lets an explicit insert index, even NO_INDEX, override the "insertIndex" binding.
     */
    private boolean _insertIndex_set;

    
    // Constructor
    public DuplicateAction() {
        this._insertIndex = NO_INDEX;
    }
    

    public int getInsertIndex() {
        if(_insertIndex_set) {
            return _insertIndex;
        }
        return getPropertyInt("insertIndex");
    }
    public void setInsertIndex(int insertIndex) {
        this._insertIndex = insertIndex;
        this._insertIndex_set = true;
    }


    //////////////////////////////////////////////////////////////////////
    // ActionListener Interface
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        // Get the data model
        DataModelEx dm = getDataModel(context);
        if(dm==null) {
            String msg = StringUtil.format(ResourceHandler.getString("DuplicateAction.Unabletoexecutetheduplicatesimple"), getValue());
            throw new EvaluationExceptionEx(msg,this);
        }
        // If no row index has been specified, then used the one from the data source
        int rowIndex = getRowIndex();
        if(rowIndex==NO_INDEX) {
            rowIndex = ((DataModel)dm).getRowIndex();
        }
        // If no insert index has been defined, then use the current row index
        int insertIndex = getInsertIndex();
        if(insertIndex==NO_INDEX) {
            insertIndex = ((DataModel)dm).getRowIndex();
        }

        // Check the row is valid
        if(rowIndex<0) {
            // Negative values become 0, including INVALID_INDEX and a current row of -1.
            rowIndex = 0;
        }
        if(insertIndex<0) {
            insertIndex = 0;
        }
        int rowCount = ((DataModel)dm).getRowCount();
        // With 3 rows, a source index of 5 becomes 2, the last existing row.
        if(rowIndex>=rowCount) {
            // LESS than, as we want to duplicate one of the row
            rowIndex = rowCount-1;
        }
        // The insertion point may equal rowCount: with 3 rows, 5 becomes 3, which places the copy
        // after the last row.
        if(insertIndex>rowCount) {
            insertIndex = rowCount;
        }
        
        // Duplicate the row
        try {
            ((DataModel)dm).setRowIndex(rowIndex);
            // The model is positioned so that duplicateRowData copies the current row; the target
            // index is passed separately. Any exception is wrapped with its message.
            dm.duplicateRowData(insertIndex);
        }catch(Exception ex) {
            String msg = StringUtil.format(ResourceHandler.getString("DuplicateAction.Unabletoexecutetheduplicatesimple.1"), ex.getLocalizedMessage());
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
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = _insertIndex_set;
        state[2] = _insertIndex;
        return state;
    }
    public void restoreState(FacesContext context, Object obj) {
        Object[] state = (Object[])obj;
        super.restoreState(context,state[0]);
        _insertIndex_set = (Boolean)state[1];
        // The flag and the index are read in the order saveState wrote them.
        _insertIndex = (Integer)state[2];
    }
}
