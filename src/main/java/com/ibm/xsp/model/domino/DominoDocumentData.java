package com.ibm.xsp.model.domino;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.actions.AbstractDocumentAction;
import com.ibm.xsp.model.AbstractDocumentDataSource;
import com.ibm.xsp.model.AbstractViewRowData;
import com.ibm.xsp.model.DocumentDataContainer;
import com.ibm.xsp.model.domino.wrapped.DominoDocument;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;

/**
 * The document data source of a page: a new document of a form, or an existing one by its
 * universal id, in a database of the back end; opened for editing or reading (action
 * newDocument, editDocument or openDocument), its id (documentId, or a view row link's id) and action also taken from the request.
 */
public class DominoDocumentData extends AbstractDocumentDataSource {

    public static final String ACTION_NEW = "newDocument";
    public static final String ACTION_EDIT = "editDocument";
    public static final String ACTION_OPEN = "openDocument";

    private String _databaseName;
    private String _formName;
    private String _documentId;
    private String _action;
    /** The document a new document answers (createResponse's request parameter parentId). */
    private String _parentId;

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

    public String getFormName() {
        return value(_formName, "formName");
    }

    public void setFormName(String formName) {
        _formName = formName;
    }

    public String getDocumentId() {
        return value(_documentId, "documentId");
    }

    public void setDocumentId(String documentId) {
        _documentId = documentId;
    }

    public String getAction() {
        return value(_action, "action");
    }

    public void setAction(String action) {
        _action = action;
    }

    @Override
    protected String composeUniqueId() {
        return getDatabaseName() + ":" + (isNewDocument(getFacesContext()) ? ACTION_NEW : getDocumentId()) + ":" + getVar();
    }

    /** The document is also published as the page's current document, which simple actions without a var work on. */
    @Override
    public String[] getVars() {
        String var = getVar();
        String current = AbstractDocumentAction.CURRENT_DOCUMENT;
        return StringUtil.isEmpty(var) || var.equals(current) ? new String[] { current } : new String[] { var, current };
    }

    @Override
    public void readRequestParams(FacesContext context, Map<String, Object> params) {
        String id = (String) params.get(prefixRequestParam("documentId"));
        // a view row's link names the document "id" (AbstractViewRowData.getOpenPageURL)
        id = StringUtil.isNotEmpty(id) ? id : (String) params.get(prefixRequestParam(AbstractViewRowData.ID));
        if (StringUtil.isNotEmpty(id)) {
            _documentId = id;
        }
        String action = (String) params.get(prefixRequestParam("action"));
        if (StringUtil.isNotEmpty(action)) {
            _action = action;
        }
        String parentId = (String) params.get(prefixRequestParam("parentId"));
        if (StringUtil.isNotEmpty(parentId)) {
            _parentId = parentId;
        }
    }

    @Override
    public Object getDataObject() {
        return getDataContainer();
    }

    /** The mode of the document once opened (changeDocumentMode switches it), else that of the action. */
    @Override
    public boolean isReadonly() {
        Object doc = getFacesContext() != null ? getDataContainer(getFacesContext()) : null;
        return doc instanceof DominoDocument ? ((DominoDocument) doc).isReadOnly() : ACTION_OPEN.equals(getAction());
    }

    public boolean isNewDocument(FacesContext context) {
        return ACTION_NEW.equals(getAction()) || StringUtil.isEmpty(getDocumentId());
    }

    public boolean isDocument(Object document) {
        return document instanceof DominoDocument;
    }

    @Override
    public boolean isReadOnly(Object document) {
        return ((DominoDocument) document).isReadOnly();
    }

    private Database openDatabase() throws NotesException {
        return DominoViewData.openDatabase(getDatabaseName());
    }

    @Override
    public DocumentDataContainer doNewDocument(FacesContext context) throws FacesExceptionEx {
        try {
            Database db = openDatabase();
            Document doc = db.createDocument();
            if (StringUtil.isNotEmpty(getFormName())) {
                doc.replaceItemValue("Form", getFormName());
            }
            if (StringUtil.isNotEmpty(_parentId)) {
                doc.makeResponse(db.getDocumentByUNID(_parentId));
            }
            return new DominoDocument(getBeanId(), getUniqueId(), db, doc, false);
        } catch (NotesException ex) {
            throw new FacesExceptionEx(ex);
        }
    }

    @Override
    public DocumentDataContainer doOpenDocument(FacesContext context) throws FacesExceptionEx {
        try {
            Database db = openDatabase();
            return new DominoDocument(getBeanId(), getUniqueId(), db, db.getDocumentByUNID(getDocumentId()), isReadonly());
        } catch (NotesException ex) {
            throw new FacesExceptionEx(ex);
        }
    }

    private DominoDocument restore(Object o) throws NotesException {
        DominoDocument doc = (DominoDocument) o;
        if (doc.getDocument() == null) {
            doc.restoreWrappedDocument(openDatabase());
        }
        return doc;
    }

    @Override
    public void doDeleteDocument(FacesContext context, Object o) throws FacesExceptionEx {
        try {
            restore(o).getDocument().remove(true);
        } catch (NotesException ex) {
            throw new FacesExceptionEx(ex);
        }
    }

    @Override
    public boolean doSaveDocument(FacesContext context, Object o) throws FacesExceptionEx {
        try {
            DominoDocument doc = restore(o);
            boolean saved = doc.save();
            if (saved && isNewDocument(context)) {
                // the page goes on with the saved document
                _documentId = doc.getDocumentId();
                _action = ACTION_EDIT;
            }
            return saved;
        } catch (NotesException ex) {
            throw new FacesExceptionEx(ex);
        }
    }

    /** The back end's computed items (form formulas) are not evaluated here: a document has what the page sets. */
    @Override
    public void doComputeDocument(FacesContext context, Object doc) throws FacesExceptionEx {
    }

    @Override
    public Object saveState(FacesContext context) {
        return new Object[] { super.saveState(context), _databaseName, _formName, _documentId, _action, _parentId };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _databaseName = (String) values[1];
        _formName = (String) values[2];
        _documentId = (String) values[3];
        _action = (String) values[4];
        _parentId = (String) values[5];
    }
}
