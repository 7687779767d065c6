/*
 * Base for actions that work on one row of a data model. It holds a row index and a value that
 * names the data, and each can be set directly or read from a value binding. Subclasses call
 * getRowIndex and getDataModel in invoke. They then compare the index with NO_INDEX and
 * INVALID_INDEX to decide whether to use the model's current row or to fail. The explicit index,
 * its set flag and the value are kept in the saved state.
 */
package com.ibm.xsp.actions;

import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.model.DataModelEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

public abstract class AbstractIndexAction extends MethodBindingEx {

    // Tricks to specify no index
    static final int NO_INDEX = -1;
    /**
     * Negative sentinels. NO_INDEX means no index was given, so callers fall back to the model's
     * current row. INVALID_INDEX means a binding gave null or a negative number.
     */
    static final int INVALID_INDEX = -2;
    
    private int _rowIndex;
    /**
     * A separate flag lets an explicitly set index, even NO_INDEX, win over the "rowIndex"
     * binding.
     */
    private boolean _rowIndex_set;
    
    // The value
    private Object _value;

    // Constructor
    public AbstractIndexAction() {
        _rowIndex = NO_INDEX;
    }

    public int getRowIndex() {
        if(_rowIndex_set) {
            return _rowIndex;
        }
        return getPropertyInt("rowIndex");
    }
    public void setRowIndex(int rowIndex) {
        this._rowIndex = rowIndex;
        this._rowIndex_set = true;
    }

    // We may have to recompute the ValueBinding here (non-dynamic type with an EL binding)
    public Object getValue() {
        // A null field counts as unset. The binding is then evaluated on every call and its result
        // is not stored.
        if(_value==null) {
            ValueBinding vb = getValueBinding("value");
            if(vb!=null) {
                return vb.getValue(getFacesContext());
            }
        }
        return _value;
    }
    public void setValue(Object value) {
        this._value = value;
    }

    protected final DataModelEx getDataModel(FacesContext context) {
        Object obj = getValue();
        // If we have a data model, then use it
        if(obj instanceof DataModelEx) {
            return (DataModelEx)obj;
        }
        // Create the data model if necessary
        ApplicationEx application = (ApplicationEx)context.getApplication();
        // Any other value, null included, is handed to the application to wrap. A result that is
        // not a DataModelEx makes this return null, which callers turn into an error.
        DataModel dm = application.createDataModel(obj);
        if(dm instanceof DataModelEx) {
            return (DataModelEx)dm;
        }
        return null;
    }


    // Helpers to compute index from property
    protected final int getPropertyInt(String propertyName) {
        // Traces: no binding gives NO_INDEX; Number 3 gives 3; Number -5 gives INVALID_INDEX; "7"
        // gives 7; "-2" gives INVALID_INDEX; "abc" gives NO_INDEX.
        ValueBinding vb = getValueBinding(propertyName);
        if(vb!=null) {
            Object v = vb.getValue(getFacesContext());
            if(v==null) {
                return INVALID_INDEX;
            }
            if(v instanceof Number) {
                int index = ((Number)v).intValue();
                if(index>-1) {
                    return index;
                }
                return INVALID_INDEX;
            }else {
                try {
                    int index = Integer.parseInt(v.toString());
                    if(index>-1) {
                        return index;
                    }
                }catch(NumberFormatException ex) {
                    return NO_INDEX;
                }
            }
            return INVALID_INDEX;
        }
        return NO_INDEX;
    }


    //
    // State Management
    //
    public Object saveState(FacesContext context) {
        Object[] state = new Object[4];
        state[0] = super.saveState(context);
        state[1] = _rowIndex;
        state[2] = _rowIndex_set;
        state[3] = _value;
        return state;
    }
    public void restoreState(FacesContext context, Object obj) {
        Object[] state = (Object[])obj;
        super.restoreState(context,state[0]);
        // Slots are read in the same order saveState wrote them.
        _rowIndex = (Integer)state[1];
        _rowIndex_set = (Boolean)state[2];
        _value = state[3];
    }
}
