package com.ibm.xsp.model.domino.wrapped;

import com.ibm.xsp.component.UIFileuploadEx;
import com.ibm.xsp.model.AbstractDataContainer;
import com.ibm.xsp.model.DataObject;
import com.ibm.xsp.model.DocumentDataContainer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;

/**
 * A back-end document as the page sees it: its items by name, the values the page sets kept here
 * until the document is saved. Between requests it keeps the database and the universal id, and
 * finds the back-end document again when it is next needed.
 */
public class DominoDocument extends AbstractDataContainer implements DocumentDataContainer, DataObject {

    private static final long serialVersionUID = 1L;

    private transient Database database;
    private transient Document document;
    private String databaseName;
    private String unid;
    private boolean readOnly;
    private HashMap<String, Object> changes = new HashMap<String, Object>();

    public DominoDocument(String beanId, String id, Database database, Document document, boolean readOnly) throws NotesException {
        super(beanId, id);
        this.database = database;
        this.databaseName = database.getFilePath();
        this.document = document;
        this.unid = document.getUniversalID();
        this.readOnly = readOnly;
    }

    public Document getDocument() {
        return document;
    }

    /** Sets the back-end document again after a request (the database of the page opens it by id). */
    public void restoreWrappedDocument(Database db) throws NotesException {
        if (document == null) {
            database = db;
            document = db.getDocumentByUNID(unid);
        }
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getDocumentId() {
        return unid;
    }

    public boolean isNewNote() throws NotesException {
        return document != null && document.isNewNote();
    }

    /** The item's first value ("" when an existing document lacks it); a rich-text item as a {@link DominoRichTextItem}. */
    public Object getValue(Object name) {
        String key = name.toString();
        if (changes.containsKey(key)) {
            return changes.get(key);
        }
        try {
            Vector<?> values = document != null ? document.getItemValue(key) : null;
            if (values == null || values.isEmpty() && document.isNewNote()) {
                return null; // an item a new document does not hold yet
            }
            return document.getFirstItem(key) instanceof RichTextItem ? new DominoRichTextItem(this, key) : values.isEmpty() ? "" : values.get(0);
        } catch (NotesException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void setValue(Object name, Object value) {
        changes.put(name.toString(), value);
    }

    public Class<?> getType(Object name) {
        return Object.class;
    }

    public boolean isReadOnly(Object name) {
        return readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** The mode the page shows the document in (the change-document-mode action). */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Writes the values set by the page to the back-end document (a file uploaded to an item is attached in it) and saves it. */
    public boolean save() throws NotesException {
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            if (e.getValue() instanceof UIFileuploadEx.UploadedFile) {
                UIFileuploadEx.UploadedFile file = (UIFileuploadEx.UploadedFile) e.getValue();
                document.createRichTextItem(e.getKey()).embedObject(EmbeddedObject.EMBED_ATTACHMENT, "", file.getUploadedFile().getServerFileName(), file.getFilename());
            } else {
                document.replaceItemValue(e.getKey(), e.getValue());
            }
        }
        boolean saved = document.save();
        if (saved) {
            changes.clear();
        }
        return saved;
    }

    public void serialize(ObjectOutput out) throws IOException {
        out.writeUTF(databaseName);
        out.writeUTF(unid);
        out.writeBoolean(readOnly);
        out.writeObject(changes);
    }

    @SuppressWarnings("unchecked")
    public void deserialize(ObjectInput in) throws IOException {
        databaseName = in.readUTF();
        unid = in.readUTF();
        readOnly = in.readBoolean();
        try {
            changes = (HashMap<String, Object>) in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }
}
