/*
 * Moves the data model's current row to a given index. Unlike insert and duplicate, it does not
 * clamp. A bad bound index, a missing model or an out-of-range index each raise an
 * EvaluationExceptionEx instead.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.model.DataModel;

public class SetIndexAction extends AbstractIndexAction {

    // Constructor
    public SetIndexAction() {
    }

    
    //////////////////////////////////////////////////////////////////////
    // ActionListener Interface
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        
        // Get the row index
        int rowIndex = getRowIndex();
        // Only INVALID_INDEX is rejected here. NO_INDEX (-1) passes on and is then rejected by the
        // range check because it is negative.
        if(rowIndex==SetIndexAction.INVALID_INDEX) {
            String msg = StringUtil.format(ResourceHandler.getString("SetIndexAction.Unabletoexecutesetindexsimpleacti"),rowIndex);
            throw new EvaluationExceptionEx(msg,this);
        }
        // Get the data model
        DataModel dm = (DataModel)getDataModel(context);
        if(dm==null) {
            String msg = StringUtil.format(ResourceHandler.getString("SetIndexAction.Unabletoexecutesetindexsimpleacti.1"), getValue());
            throw new EvaluationExceptionEx(msg,this);
        }
        // Check the row is valid
        int rowCount = dm.getRowCount();
        if(rowIndex<0 || rowIndex>rowCount) {
            String msg = StringUtil.format(ResourceHandler.getString("SetIndexAction.Unabletoexecutesetindexsimpleacti.2"), rowIndex);
            throw new EvaluationExceptionEx(msg,this);
        }
        
        // Set the index
        try {
            dm.setRowIndex(rowIndex);
        }catch(Exception ex) {
            // Any exception from setting the index is wrapped with its localized message.
            String msg = StringUtil.format(ResourceHandler.getLoggingString("err.Delete.Illegalrowindexspecified0"), ex.getLocalizedMessage());
            throw new EvaluationExceptionEx(msg,ex,this);
        }
        return null;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Void.class;
    }
}
