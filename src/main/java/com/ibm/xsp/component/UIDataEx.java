package com.ibm.xsp.component;

import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.event.ToggleRowEvent;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.model.DataModel;

/**
 * Data table of the runtime: its rows come from the value turned into a data model by the
 * application (a view, a list, an array ...); a click on a category row expands or collapses it;
 * an event handler inside may refresh or execute only part of the page.
 */
public class UIDataEx extends UIData implements FacesDataIterator, FacesRefreshableComponent, ThemeControl {

    private Boolean _partialExecute;
    private Boolean _partialRefresh;
    private String _refreshId;
    /**
     * Rebuilt from the value on demand. setValue, setDataModel and restoreState reset it.
     */
    private transient DataModel _dataModel;
    /**
     * Created on the first addData. Null when the table has no data source.
     */
    private List<DataSource> _data;

    /**
     * The theme family used to style this table.
     */
    public String getStyleKitFamily() {
        return "DataTable";
    }

    /** The client id of the table itself, without the row index of an enclosing repeat. */
    public String getNonChildClientId(FacesContext context) {
        // With a current row, the id is taken at row index -1. The row is put back in finally, so
        // a failure leaves the row as it was.
        int row = getRowIndex();
        if (row < 0) {
            return getClientId(context);
        }
        setRowIndex(-1);
        try {
            return getClientId(context);
        } finally {
            setRowIndex(row);
        }
    }

    /** The client id of the table that wraps the data table, when the renderer writes one. */
    public String getOuterTableClientId(FacesContext context) {
        return getNonChildClientId(context);
    }

    @Override
    public DataModel getDataModel() {
        // Built once from resolveValue and kept until something resets it.
        if (_dataModel == null) {
            ApplicationEx app = (ApplicationEx) getFacesContext().getApplication();
            _dataModel = app.createDataModel(resolveValue());
            // A tabular model is given this table as its data control.
            if (_dataModel instanceof TabularDataModel) {
                ((TabularDataModel) _dataModel).setDataControl(this);
            }
        }
        return _dataModel;
    }

    /** The base resets the model before the rows are rendered: they are read again, with what the request saved. */
    @Override
    protected void setDataModel(DataModel dataModel) {
        _dataModel = dataModel;
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        // Drops the model so the next getDataModel builds it from the new value.
        _dataModel = null;
    }

    /** The value the rows come from: with no value, the table's own data source (as the designer writes a view panel). */
    protected Object resolveValue() {
        Object value = getValue();
        // Only the first data source is used, and only when no value is set.
        return value == null && _data != null ? _data.get(0) : value;
    }

    public List<DataSource> getData() {
        return _data;
    }

    public void addData(DataSource data) {
        if (_data == null) {
            _data = new ArrayList<DataSource>();
        }
        _data.add(data);
    }

    /** The rows shown from a row index when no row count is set: all the rest. */
    protected int getZeroRows(int rowIndex) {
        // Integer.MAX_VALUE stands for no limit. Subclasses may return a count that depends on the
        // row index.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRows() {
        // Zero or a negative count means no row count was set. For example, rows 0 with first 20
        // returns getZeroRows(20).
        int rows = super.getRows();
        return rows > 0 ? rows : getZeroRows(getFirst());
    }

    @Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        // Toggle events stop here and never reach the base broadcast. The row is expanded or
        // collapsed, and the response is rendered at once.
        if (event instanceof ToggleRowEvent) {
            ToggleRowEvent e = (ToggleRowEvent) event;
            DataModel model = getDataModel();
            // Models that are not tabular ignore the toggle, but the focus parameter and the
            // render still happen.
            if (model instanceof TabularDataModel) {
                if (e.isExpand()) {
                    ((TabularDataModel) model).expandRow(e.getPosition());
                } else {
                    ((TabularDataModel) model).collapseRow(e.getPosition());
                }
            }
            // the renderer gives the focus back to the row's button (XSP.setFocus)
            HtmlUtil.storeEncodeParameter(getFacesContext(), this, "__toggleActionClientId__", e.getClientID());
            // Skips the remaining phases so the page is rendered with the new row state.
            getFacesContext().renderResponse();
            return;
        }
        super.broadcast(event);
    }

    public boolean isPartialExecute() {
        return getBoolean(_partialExecute, "partialExecute"); //$NON-NLS-1$
    }

    public void setPartialExecute(boolean partialExecute) {
        // Once set, the local flag wins over the "partialExecute" binding, including after a state
        // restore.
        _partialExecute = Boolean.valueOf(partialExecute);
    }

    public boolean isPartialRefresh() {
        return getBoolean(_partialRefresh, "partialRefresh"); //$NON-NLS-1$
    }

    public void setPartialRefresh(boolean partialRefresh) {
        _partialRefresh = Boolean.valueOf(partialRefresh);
    }

    /**
     * An id set directly wins over the "refreshId" binding. With neither, the result is null.
     */
    public String getRefreshId() {
        if (_refreshId != null) {
            return _refreshId;
        }
        ValueBinding vb = getValueBinding("refreshId"); //$NON-NLS-1$
        return vb != null ? (String) vb.getValue(getFacesContext()) : null;
    }

    public void setRefreshId(String refreshId) {
        _refreshId = refreshId;
    }

    /**
     * The local value comes first, then the binding. A missing binding or a null result gives
     * false. A non-Boolean bound value fails the cast.
     */
    private boolean getBoolean(Boolean local, String name) {
        if (local != null) {
            return local.booleanValue();
        }
        ValueBinding vb = getValueBinding(name);
        if (vb != null) {
            Boolean b = (Boolean) vb.getValue(getFacesContext());
            return b != null && b.booleanValue();
        }
        return false;
    }

    @Override
    public Object saveState(FacesContext context) {
        // The state layout is base state, partialExecute, partialRefresh, refreshId, then data.
        // restoreState reads back the same indexes.
        return new Object[] { super.saveState(context), _partialExecute, _partialRefresh, _refreshId, StateHolderUtil.saveList(context, _data) };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        // The flags stay null when they were never set, so their bindings still apply after a
        // restore.
        _partialExecute = (Boolean) values[1];
        _partialRefresh = (Boolean) values[2];
        _refreshId = (String) values[3];
        _data = StateHolderUtil.restoreList(context, this, values[4]);
        // The model was built from the previous state. Clearing it makes the next read use the
        // restored value and data.
        _dataModel = null;
    }
}
