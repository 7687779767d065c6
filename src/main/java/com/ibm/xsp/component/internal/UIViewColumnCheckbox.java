/*
 * A row-selection checkbox placed directly in a view column. Its checked state is read from and
 * written to the selection ids of the column's TabularDataModel for the current row. setParent
 * records the column, getValue lazily installs an inner value binding that redirects to the model,
 * and isRendered limits output to rows holding data. saveState strips that binding before saving,
 * so getValue rebuilds it later, and the inner binding's own state keeps only the column's restore
 * id.
 */
package com.ibm.xsp.component.internal;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewColumn;
import com.ibm.xsp.component.xp.XspInputCheckbox;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

@SuppressWarnings("unchecked")
public class UIViewColumnCheckbox extends XspInputCheckbox {
    // This component may live in the context of a dataModel (not encoding), or
    // in the context of a view (encoding). The regular value binding is
    // hijacked to a redirection to the dataModel.
    
    private UIViewColumn _col;
    
    public UIViewColumnCheckbox() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "CheckBox.ViewColumn";
    }

    @Override
    public boolean useCustomHtmlValue() {
        // Dereferences _col without a null check, so this needs the column parent to be set. A
        // TabularDataModel makes the row id the submitted HTML value.
        DataModel dataModel = _col.getDataModel();
        if (dataModel instanceof TabularDataModel) {
            return true;
        }
        return false;
    }
    
    @Override
    public String getCustomHtmlValue() {
        // The cast holds only when useCustomHtmlValue returned true, that is, when the model is a
        // TabularDataModel.
        TabularDataModel model = (TabularDataModel)_col.getDataModel();
        return model.getRowId();
    }

    /**
     * Only a UIViewColumn or null is accepted. Any other parent throws IllegalArgumentException
     * before the superclass sees it.
     */
    public void setParent(UIComponent parent) {
        if (parent instanceof UIViewColumn) {
            _col = (UIViewColumn)parent;
            
        } else if (parent != null) {
            // The parent must be a column...
            throw new IllegalArgumentException();
            
        } else {
            _col = null;
        }
        super.setParent(parent);
    }
    
    @Override
    public String getStyle() {
        if (_col != null) {
            // The column attribute viewCheckboxStyle wins over the column style. The column's own
            // style is used when that attribute is absent.
            String style = (String)_col.getAttributes().get("viewCheckboxStyle");
            if (style != null) {
                return style;
            }
            return _col.getStyle();
        }
        return super.getStyle();
    }

    /**
     * The value is set to a customValueBinding that redirects into the internal DataModel.
     * It owns an id that is the rowId used on the internal DataModel.
     */
    public Object getValue() {
        if (_col == null) {
            return super.getValue();
        }
        // The binding is created once and stored under value, so later calls reuse it until
        // saveState removes it.
        ValueBinding vb = getValueBinding("value");
        if (vb == null) {
            vb = new InternalValueBinding(_col);
            setValueBinding("value",vb);
        }
        return vb.getValue(getFacesContext());
    }

    /** We only want to render the current row in the model */
    public boolean isRendered() {
        UIViewColumn col = _col;
        if (col == null) {
            return super.isRendered();
        }
        // Under a column, a null or non-tabular model means the checkbox is not rendered. A
        // tabular model renders it only on rows that hold data.
        DataModel model = col.getDataModel();
        TabularDataModel dm = (model!=null && (model instanceof TabularDataModel)) ? (TabularDataModel)model : null;
        if (dm != null) {
            return dm.isRowData();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object saveState(FacesContext context) {
        ValueBinding vb = getValueBinding("value");
        //do not save this value binding since it is internal
        if (vb instanceof InternalValueBinding) {
            setValueBinding("value", null);
        }
        return super.saveState(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void restoreState(FacesContext context, Object state) {
        super.restoreState(context, state);
    }

    private class InternalValueBinding extends ValueBinding implements StateHolder {
        private UIViewColumn _column;
        private boolean _isTransient;
        
        public InternalValueBinding(UIViewColumn column) {
            _column = column;
        }

        //
        // ValueBinding implementation
        //
        
        public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException {
            return Boolean.class;
        }
        /**
         * Returns the model's selection answer for the current row id. With no tabular model, or
         * with an empty row id, it returns null.
         */
        public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
            DataModel dataModel = _column.getDataModel();
            if (dataModel != null && (dataModel instanceof TabularDataModel)) {
                TabularDataModel dm = (TabularDataModel)dataModel;
                // GET ROW-ID
                String rowId = dm.getRowId();
                if (StringUtil.isNotEmpty(rowId)) {
                    return dm.isSelectedId(rowId);
                }
            }
            // GET NULL
            return null;
        }
        public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException {
            // We make this read-write
            return false;
        }
        /**
         * This only adds ids to the selection. A false or unrecognised value leaves any earlier
         * selection of the row in place.
         */
        public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException {
            DataModel dataModel = _column.getDataModel();
            if (dataModel != null && (dataModel instanceof TabularDataModel)) {
                TabularDataModel dm = (TabularDataModel)dataModel;
                // Boolean true adds the current row id, and Boolean false adds nothing.
                if (value instanceof Boolean) {
                    boolean b = (value == null) ? false : ((Boolean)value).booleanValue();
                    // SET ROW-ID
                    if (b) {
                        dm.addSelectedId(dm.getRowId());
                    }
                } else {
                    // When the column's model is tabular, the submitted text must be a true value
                    // to select the current row. Otherwise the submitted text itself, unless it is
                    // empty or a false value, is taken as the id to select.
                    if (useCustomHtmlValue()) {
                        if (value != null && StringUtil.isNotEmpty(value.toString()) && StringUtil.isTrueValue(value.toString())) {
                            dm.addSelectedId(dm.getRowId());
                        }
                    } else {
                        if (value != null && StringUtil.isNotEmpty(value.toString()) && !StringUtil.isFalseValue(value.toString())) {
                            dm.addSelectedId((String) value);
                        }

                    }
                }
            }
        }


        //
        // StateHolder impl
        //
        public boolean isTransient() {
            return _isTransient;
        }
        public void setTransient(boolean newTransientValue) {
            _isTransient = newTransientValue;
        }
        /**
         * Saves only the column's restore id, so restoreState can look up the same column
         * component instead of keeping a reference to it.
         */
        public Object saveState(FacesContext context) {
            Object values[] = new Object[1];
            values[0] = FacesUtil.getRestoreId(context, _column);
            return values;
        }
        public void restoreState(FacesContext context, Object state) {
            Object values[] = (Object[])state;
            _column = (UIViewColumn)FacesUtil.findRestoreComponent(context, (String)values[0]);
        }
    }

}
