/*
 * Gives a read-only view row whose column values and id come from subclass hooks, while its
 * selection state is stored in the owning data model under the row id. getOpenPageURL builds a
 * link that opens or edits the row's document, and the remaining row properties return fixed
 * defaults.
 */
package com.ibm.xsp.model;

import com.ibm.commons.util.StringUtil;

import javax.faces.context.FacesContext;

public abstract class AbstractViewRowData implements ViewRowData {
    private ViewDataModel _dataModel;
    
    // strings for the open URL
    public static final String ID = "id";
    public static final String ACTION = "action";
    
    public static final String ACTION_NEW = "newDocument";
    public static final String ACTION_OPEN = "openDocument";
    public static final String ACTION_EDIT = "editDocument";

    protected AbstractViewRowData(ViewDataModel dataModel) {
        this._dataModel = dataModel;
    }

    // ==============================================================
    // ViewRowData Implementation
    // ==============================================================

    public ViewRowData.ColumnInfo getColumnInfo(String columnName) {
        // Always return a new ValueColumnInfo wrapping the column value.
        return new ViewRowData.ValueColumnInfo(getColumnValue(columnName));
    }

    public Object getColumnValue(String columnName) {
        return doGetColumnValue(columnName);
    }
    
    /**
     * Writes are dropped without error, matching isReadOnly reporting true for every column.
     */
    public void setColumnValue(String columnName, Object value) {
        // Do nothing
    }
    
    public String getId() {
        return doGetId();
    }
    
    public long getNumber() {
        return 0;
    }
    
    /**
     * Example: viewName "/doc.xsp", id "A1" and openMode true give the action URL for /doc.xsp
     * followed by ?id=A1&action=openDocument; openMode false uses editDocument.
     */
    public String getOpenPageURL(String viewName, boolean openMode) {
        StringBuilder s = new StringBuilder();
        if(StringUtil.isEmpty(viewName)) {
            // An empty or null name falls back to the subclass's virtual page name.
            viewName = doGetVirtualPageName();
        }
        if(viewName.startsWith("/")) { // $NON-NLS-1$
            // Only names starting with / go through the view handler to become action URLs; other
            // names are used as given.
            FacesContext fc = FacesContext.getCurrentInstance();
            viewName = fc.getApplication().getViewHandler().getActionURL(fc, viewName);   
        }
        s.append(viewName).append('?');
        // The id is appended as returned, without URL encoding.
        s.append(ID).append('=').append(getId()).append('&');
        s.append(ACTION).append('=').append(openMode ? ACTION_OPEN : ACTION_EDIT);

        return s.toString();
    }

    public int getResponseCount() {
        return 0;
    }

    public int getResponseLevel() {
        return 0;
    }

    public String getRowNumber() {
        return null;
    }

    public boolean isReadOnly(String column){
        return true;
    }

    public boolean isSelected() {
        // Selection lives in the data model keyed by getId(), so rows with equal ids share their
        // selected state.
        return _dataModel.isSelectedId(getId());
    }

    public void setSelected(boolean selected) {
        if(selected){
            _dataModel.addSelectedId(getId());
        }else{
            _dataModel.removeSelectedId(getId());
        }
    }
    
    protected abstract Object doGetColumnValue(String columnSelection);
    protected abstract String doGetId();
    protected abstract String doGetVirtualPageName();
}
