package com.ibm.xsp.model.domino;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.model.AbstractViewRowData;
import com.ibm.xsp.model.TabularDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.faces.context.FacesContext;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

/**
 * The entries of a back-end view as rows: each row gives its column values by column name (the
 * item or title of the view column) and opens its document by id, which is also the row's id for
 * the ticked rows of a check box column, whose documents deleteSelectedItems removes.
 */
public class DominoViewDataModel extends TabularDataModel {

    private final String viewName;
    private final View view;
    private List<Vector> entries;
    private List<String> columnNames;
    /** The universal id of each entry's document. */
    private List<String> ids;
    /** The ids of the ticked rows. */
    private final Set<String> selectedIds;

    public DominoViewDataModel(String viewName, View view, Set<String> selectedIds) {
        this.viewName = viewName;
        this.view = view;
        this.selectedIds = selectedIds;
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

    @Override
    public String getRowId() {
        return isRowAvailable() ? ids.get(getRowIndex()) : null;
    }

    @Override
    public Iterator getSelectedIds() {
        return selectedIds.iterator();
    }

    @Override
    public boolean isSelectedId(String id) {
        return selectedIds.contains(id);
    }

    @Override
    public void addSelectedId(String id) {
        selectedIds.add(id);
    }

    /** Removes the documents of the ticked rows from the view's database. */
    @Override
    public void deleteSelectedItems() throws IOException {
        try {
            Database db = view.getParent();
            for (String id : selectedIds) {
                db.getDocumentByUNID(id).remove(true);
            }
        } catch (NotesException ex) {
            throw new IOException(ex);
        }
        selectedIds.clear();
    }

    /** One entry of the view; its link opens its document. */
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
