/*
 * Removes one row from the data model that the inherited value resolves to. The row comes from the
 * explicit or bound index, or from the model's current row when none is given. An unusable index,
 * a missing model or a failing removal each end in an EvaluationExceptionEx with a localized
 * message.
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

public class DeleteAction extends AbstractIndexAction {

    
    //////////////////////////////////////////////////////////////////////
    // ActionListener Interface
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        // Get the row index
        int rowIndex = getRowIndex();
        // This check runs before the model is built, so a bad binding fails without touching the
        // data.
        if(rowIndex==DeleteAction.INVALID_INDEX) {
            String msg = StringUtil.format(ResourceHandler.getString("DeleteAction.Unabletoexecutethedeletesimpleact"), rowIndex);
            throw new EvaluationExceptionEx(msg,this);
        }
        // Get the data model
        DataModelEx dm = getDataModel(context);
        if(dm==null) {
            String msg = StringUtil.format(ResourceHandler.getString("DeleteAction.Unabletoexecutethedeletesimpleact.1"), getValue());
            throw new EvaluationExceptionEx(msg,this);
        }
        // If no row index has been specified, then used the one from the data source
        if(rowIndex==NO_INDEX) {
            rowIndex = ((DataModel)dm).getRowIndex();
        }
        // Check the row is valid
        int rowCount = ((DataModel)dm).getRowCount();
        // The fallback current row may itself be -1 when no row is selected, and this test rejects
        // it.
        if(rowIndex<0 || rowIndex>rowCount) {
            String msg = StringUtil.format(ResourceHandler.getString("DeleteAction.Unabletoexecutethedeletesimpleact.2"), rowIndex);
            throw new EvaluationExceptionEx(msg,this);
        }
        // Delete the row
        try {
            ((DataModel)dm).setRowIndex(rowIndex);
            // The model is positioned first because removeRowData acts on the current row. An
            // exception from either call is wrapped with its message.
            dm.removeRowData();
        }catch(Exception ex) {
            String msg = StringUtil.format(ResourceHandler.getString("DeleteAction.Unabletoexecutethedeletesimpleact.3"), ex.getLocalizedMessage());
            throw new EvaluationExceptionEx(msg,ex,this);
        }
        return null;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Void.class;
    }
    
}
