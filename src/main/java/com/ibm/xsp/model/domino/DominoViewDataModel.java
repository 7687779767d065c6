package com.ibm.xsp.model.domino;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.model.AbstractViewRowData;
import com.ibm.xsp.model.TabularDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.faces.context.FacesContext;

import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

/**
 * The entries of a back-end view as rows: each row gives its column values by column name (the
 * item or title of the view column) and opens its document by id.
 */
public class DominoViewDataModel extends TabularDataModel {

    private final String viewName;
    private final View view;
    private List<Vector> entries;
    private List<String> columnNames;
    /** The universal id of each entry's document. */
    private List<String> ids;

    public DominoViewDataModel(String viewName, View view) {
        this.viewName = viewName;
        this.view = view;
        setWrappedData(view);
    }

    public View getView() {
        return view;
    }

    public String getViewName() {
        return viewName;
    }

    /** The entries are not restricted to a category. */
    public String getCategoryFilter() {
        return null;
    }

    private List<Vector> entries() {
        if (entries == null) {
            try {
                columnNames = new ArrayList<String>();
                for (int i = 1; i <= view.getColumnCount(); i++) {
                    ViewColumn c = view.getColumn(i);
                    columnNames.add(c.getItemName() != null && c.getItemName().length() > 0 ? c.getItemName() : c.getTitle());
                }
                List<Vector> list = new ArrayList<Vector>();
                ids = new ArrayList<String>();
                ViewNavigator nav = view.createViewNav();
                for (ViewEntry e = nav.getFirst(); e != null; e = nav.getNext()) {
                    list.add(e.getColumnValues());
                    ids.add(e.getUniversalID());
                }
                entries = list;
            } catch (NotesException ex) {
                throw new FacesExceptionEx(ex);
            }
        }
        return entries;
    }

    @Override
    public int getRowCount() {
        return entries().size();
    }

    @Override
    public Object getRowData() {
        return isRowAvailable() ? new Row(entries().get(getRowIndex()), ids.get(getRowIndex())) : null;
    }

    /** One entry of the view; its link opens its document (the model keeps no selection). */
    public class Row extends AbstractViewRowData {

        private final Vector values;
        private final String id;

        Row(Vector values, String id) {
            super(null);
            this.values = values;
            this.id = id;
        }

        protected Object doGetColumnValue(String column) {
            int i = columnNames.indexOf(column);
            if (i < 0) {
                for (int j = 0; j < columnNames.size() && i < 0; j++) {
                    i = columnNames.get(j).equalsIgnoreCase(column) ? j : -1;
                }
            }
            return i >= 0 && i < values.size() ? values.get(i) : null;
        }

        /** A view's entries are read only: a value set here is refused. */
        public void setColumnValue(String column, Object value) {
            throw new UnsupportedOperationException("The entries of a view are read only");
        }

        protected String doGetId() {
            return id;
        }

        /** Without a page name on the panel, the document opens in the page that shows the view. */
        protected String doGetVirtualPageName() {
            return FacesContext.getCurrentInstance().getViewRoot().getViewId();
        }

        public Object getValue(String var) {
            return getColumnValue(var);
        }
    }
}
