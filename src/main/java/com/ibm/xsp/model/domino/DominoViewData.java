/*
 * Data source that exposes a back-end view as a read-only data model for iterating controls. The
 * database and view names come from local values or value bindings. doOpenView opens the database
 * and view and wraps the view in a container that is kept between requests. Each call to
 * getDataModel builds a new model over the container's view, and all calls in one request share a
 * request-scoped set of selected ids keyed by the source's unique id.
 */
package com.ibm.xsp.model.domino;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.model.AbstractDataContainer;
import com.ibm.xsp.model.AbstractViewDataSource;
import com.ibm.xsp.model.ViewDataContainer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * The view data source of a page: a view of a database of the back end, read-only, whose entries
 * are the rows of the controls that iterate over it (view panel, repeat, data table).
 */
public class DominoViewData extends AbstractViewDataSource {

    private String _databaseName;
    private String _viewName;

    /** The opened view, kept by database and view name between requests. */
    public static class DominoViewDataContainer extends AbstractDataContainer implements ViewDataContainer {

        private static final long serialVersionUID = 1L;

        /**
         * Transient, so it is null after deserialization. getView then reopens it from the two
         * names.
         */
        private transient View view;
        private String databaseName;
        private String viewName;

        public DominoViewDataContainer(String beanId, String id, String databaseName, String viewName, View view) {
            super(beanId, id);
            this.databaseName = databaseName;
            this.viewName = viewName;
            this.view = view;
        }

        public Object getView() {
            if (view == null) {
                try {
                    view = openDatabase(databaseName).getView(viewName);
                } catch (NotesException ex) {
                    throw new FacesExceptionEx(ex);
                }
            }
            return view;
        }

        public String getViewName() {
            return viewName;
        }

        public void serialize(ObjectOutput out) throws IOException {
            // A null database name is written as "". When read back, openDatabase treats the empty
            // name as the page application's own database, so the same database is reached again.
            out.writeUTF(databaseName != null ? databaseName : "");
            out.writeUTF(viewName);
        }

        public void deserialize(ObjectInput in) throws IOException {
            databaseName = in.readUTF();
            viewName = in.readUTF();
        }
    }

    /** The named database of the back end, or without a name the page application's own. */
    static Database openDatabase(String databaseName) throws NotesException {
        // A null or empty name returns the current database as it is, without the open step below.
        if (StringUtil.isEmpty(databaseName)) {
            return DominoUtils.getCurrentDatabase(FacesContext.getCurrentInstance());
        }
        // The page application's session when there is one; outside a database application a session is made
        Database current = DominoUtils.getCurrentDatabase(FacesContext.getCurrentInstance());
        Session session = current != null ? current.getParent() : NotesFactory.createSession();
        Database db = session.getDatabase("", databaseName);
        // The database object returned may not be open yet. Opening it here lets callers call
        // getView on it at once.
        if (!db.isOpen()) {
            db.open();
        }
        return db;
    }

    /**
     * The local value wins. Otherwise the binding of the property name is evaluated, and with no
     * binding the result is null.
     */
    private String value(String local, String name) {
        if (local != null) {
            return local;
        }
        ValueBinding vb = getValueBinding(name);
        return vb != null ? (String) vb.getValue(getFacesContext()) : null;
    }

    public String getDatabaseName() {
        return value(_databaseName, "databaseName");
    }

    public void setDatabaseName(String databaseName) {
        _databaseName = databaseName;
    }

    public String getViewName() {
        return value(_viewName, "viewName");
    }

    public void setViewName(String viewName) {
        _viewName = viewName;
    }

    @Override
    protected String composeUniqueId() {
        // Example: database "apps/a.nsf", view "byDate" and var "row" compose
        // "apps/a.nsf:byDate:row". An unset database name concatenates as "null:byDate:row". Two
        // sources with the same database, view and variable compose the same id.
        return getDatabaseName() + ":" + getViewName() + ":" + getVar();
    }

    /** A view takes nothing from the request. */
    @Override
    public void readRequestParams(FacesContext context, Map<String, Object> params) {
    }

    /** The entries of the view, as the rows of the control whose value is the data source's variable. */
    @Override
    public Object getDataObject() {
        return getDataModel();
    }

    @Override
    protected ViewDataContainer doOpenView(FacesContext context) {
        try {
            View view = openDatabase(getDatabaseName()).getView(getViewName());
            // getView gives null for an unknown view name. Failing here produces a message naming
            // both the view and the database.
            if (view == null) {
                throw new FacesExceptionEx(StringUtil.format("No view {0} in {1}", getViewName(), getDatabaseName()));
            }
            return new DominoViewDataContainer(getBeanId(), getUniqueId(), getDatabaseName(), getViewName(), view);
        } catch (NotesException ex) {
            throw new FacesExceptionEx(ex);
        }
    }

    @Override
    protected boolean isReadOnly(Object o) {
        // Every row is read-only, whatever object is passed.
        return true;
    }

    public boolean isView(Object view) {
        return view instanceof View;
    }

    /** A new model of the entries; the ids ticked in the request are kept for all the models that the table makes in it (at each row reset). */
    @SuppressWarnings("unchecked")
    public DataModel getDataModel() {
        DominoViewDataContainer c = (DominoViewDataContainer) getDataContainer();
        // No container has been opened yet, so there is no model.
        if (c == null) {
            return null;
        }
        Map<String, Object> request = getFacesContext().getExternalContext().getRequestMap();
        // There is one set per source per request, for example
        // "apps/a.nsf:byDate:row.selectedIds". Each new model receives the same set, so ticks
        // survive the repeated calls. LinkedHashSet keeps the ticked ids in the order they were
        // added.
        String key = getUniqueId() + ".selectedIds";
        if (!request.containsKey(key)) {
            request.put(key, new LinkedHashSet<String>());
        }
        return new DominoViewDataModel(c.getViewName(), (View) c.getView(), (Set<String>) request.get(key));
    }

    @Override
    public Object saveState(FacesContext context) {
        // Only the local names are saved. Bound names are evaluated anew after restore.
        return new Object[] { super.saveState(context), _databaseName, _viewName };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _databaseName = (String) values[1];
        _viewName = (String) values[2];
    }
}
