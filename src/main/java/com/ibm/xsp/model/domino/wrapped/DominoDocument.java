/*
 * Reads fall through a map of pending changes to the back-end document. Writes go into that map,
 * or, for uploaded files, into a per-item upload list, until save writes them all and saves the
 * document. Between requests only the database path, universal id, read-only flag and the two
 * pending maps are serialized. The database and document handles are transient, so
 * restoreWrappedDocument must run with the database before any method that touches the document.
 */
package com.ibm.xsp.model.domino.wrapped;

import com.ibm.xsp.component.UIFileuploadEx;
import com.ibm.xsp.http.IUploadedFile;
import com.ibm.xsp.http.UploadedFile;
import com.ibm.xsp.model.AbstractDataContainer;
import com.ibm.xsp.model.DataObject;
import com.ibm.xsp.model.DocumentDataContainer;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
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
    /**
     * Pending values by item name. A key present with a null value still counts as set, because
     * lookups use containsKey.
     */
    private HashMap<String, Object> changes = new HashMap<String, Object>();
    /** Files uploaded to an item (or made by the create-attachment action), kept apart from its new value (a rich text's new text): the save writes both. */
    private HashMap<String, ArrayList<UIFileuploadEx.UploadedFile>> uploads = new HashMap<String, ArrayList<UIFileuploadEx.UploadedFile>>();

    public DominoDocument(String beanId, String id, Database database, Document document, boolean readOnly) throws NotesException {
        super(beanId, id);
        this.database = database;
        // The path and universal id are captured now because the handles themselves do not survive
        // serialization.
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
        // Fetches only when the handle was lost. An existing handle is kept even if a different
        // database is passed in.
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

    /** The item's value, a list when it holds more than one ("" when an existing document lacks it); a rich-text item as a {@link DominoRichTextItem}. */
    public Object getValue(Object name) {
        String key = name.toString();
        // A pending value wins over the stored one, even when that pending value is null.
        if (changes.containsKey(key)) {
            return changes.get(key);
        }
        try {
            Vector<?> values = document != null ? document.getItemValue(key) : null;
            // Read as values == null || (empty && new note). The result is null when there is no
            // document, or when a new document lacks the item. An existing document that lacks the
            // item gets "" on the next line.
            if (values == null || values.isEmpty() && document.isNewNote()) {
                return null; // an item a new document does not hold yet
            }
            // A rich-text item gives the wrapper. An empty result gives "". More than one value
            // returns the whole vector, and one value returns that value alone. For example,
            // ["a","b"] returns the vector and ["a"] returns "a".
            return document.getFirstItem(key) instanceof RichTextItem ? new DominoRichTextItem(this, key) : values.isEmpty() ? "" : values.size() > 1 ? values : values.get(0);
        } catch (NotesException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void setValue(Object name, Object value) {
        // Uploads to the same name accumulate, and all of them are attached at save. Any other
        // value replaces the previous pending value for that name.
        if (value instanceof UIFileuploadEx.UploadedFile) {
            if (!uploads.containsKey(name.toString())) {
                uploads.put(name.toString(), new ArrayList<UIFileuploadEx.UploadedFile>());
            }
            uploads.get(name.toString()).add(keep((UIFileuploadEx.UploadedFile) value));
        } else {
            changes.put(name.toString(), value);
        }
    }

    /** A copy of the uploaded file, for the save of a later request too (the end of the upload's request deletes its file). */
    private static UIFileuploadEx.UploadedFile keep(UIFileuploadEx.UploadedFile file) {
        IUploadedFile f = file.getUploadedFile();
        try {
            // Takes a temp file for the copy. deleteOnExit covers the case where no save removes
            // it.
            File copy = File.createTempFile("xspupload", ".tmp");
            copy.deleteOnExit();
            Files.copy(f.getServerFile().toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UIFileuploadEx.UploadedFile(new UploadedFile(f.getCGIParameterName(), f.getClientFileNames(), new File[] { copy }, f.getContentTypes(),
                    f.getContentLengths()), file.getFilename(), file.getMimeType());
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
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

    /** Writes the values set by the page to the back-end document (a file uploaded to an item is attached in it first, a rich text's new text then keeps its attached files) and saves it. */
    public boolean save() throws NotesException {
        for (Map.Entry<String, ArrayList<UIFileuploadEx.UploadedFile>> e : uploads.entrySet()) {
            for (UIFileuploadEx.UploadedFile file : e.getValue()) {
                // Embeds into the item's existing rich text when there is one, and otherwise
                // creates a rich-text item of that name.
                Item item = document.getFirstItem(e.getKey());
                (item instanceof RichTextItem ? (RichTextItem) item : document.createRichTextItem(e.getKey())).embedObject(EmbeddedObject.EMBED_ATTACHMENT, "", file.getUploadedFile().getServerFileName(), file.getFilename());
                // Deletes the copy made by keep once it has been embedded.
                file.getUploadedFile().getServerFile().delete();
            }
        }
        // Runs after the uploads, so a rich text's attachment list below already includes the
        // files just embedded.
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            if (document.getFirstItem(e.getKey()) instanceof RichTextItem) {
                Vector<Object> values = new Vector<Object>(Collections.singleton(e.getValue())); // the new text, the attached files' names after it
                for (Object o : getAttachmentList(e.getKey())) {
                    values.add(((EmbeddedObject) o).getName());
                }
                document.replaceItemValue(e.getKey(), values);
                document.createRichTextItem(e.getKey());
            } else {
                document.replaceItemValue(e.getKey(), e.getValue());
            }
        }
        boolean saved = document.save();
        // Clears the pending maps only on success. A failed save keeps the changes and upload
        // lists in memory.
        if (saved) {
            changes.clear();
            uploads.clear();
        }
        return saved;
    }

    public boolean isEditable() {
        return !readOnly;
    }

    public Database getParentDatabase() {
        return database;
    }

    public String getNoteID() throws NotesException {
        return document.getNoteID();
    }

    public String getForm() throws NotesException {
        Object form = first("Form");
        // Returns "" when the Form item is absent, never null.
        return form != null ? form.toString() : "";
    }

    /** The universal id of the document this one responds to ("" for a main document). */
    public String getParentId() throws NotesException {
        return document.getItemValueString("$REF");
    }

    public boolean isResponse() throws NotesException {
        return getParentId().length() > 0;
    }

    public boolean hasItem(String name) throws NotesException {
        // A pending value counts as an item even before the save.
        return changes.containsKey(name) || document.hasItem(name);
    }

    /** The item's values as the back-end document gives them (a date as a java.util.Date), those set here until the save. */
    public Vector<?> getItemValue(String name) throws NotesException {
        Object v = changes.get(name);
        // A pending collection becomes a vector of its elements, and any other pending value
        // becomes a one-element vector. For example, "x" gives ["x"] and a pending null gives
        // [null].
        return !changes.containsKey(name) ? document.getItemValue(name) : new Vector<Object>(v instanceof Collection ? (Collection<?>) v : Collections.singletonList(v));
    }

    private Object first(String name) throws NotesException {
        Vector<?> values = getItemValue(name);
        // Null for an empty item. The typed getters below test with instanceof, so a missing or
        // mismatched value gives 0, 0 or null rather than an exception.
        return values.isEmpty() ? null : values.get(0);
    }

    public int getItemValueInteger(String name) throws NotesException {
        return first(name) instanceof Number ? ((Number) first(name)).intValue() : 0;
    }

    public double getItemValueDouble(String name) throws NotesException {
        return first(name) instanceof Number ? ((Number) first(name)).doubleValue() : 0;
    }

    public Date getItemValueDate(String name) throws NotesException {
        return first(name) instanceof Date ? (Date) first(name) : null;
    }

    public Date getItemValueDateTime(String name) throws NotesException {
        return getItemValueDate(name);
    }

    /** Sets the item, as {@link #setValue} does: kept until the save. */
    public void replaceItemValue(String name, Object value) {
        setValue(name, value);
    }

    /** Removes the item from the back-end document (written by the save) and any value set here. */
    public void removeItem(String name) throws NotesException {
        // Drops the pending value and uploads so that the save does not write the item back.
        changes.remove(name);
        uploads.remove(name);
        document.removeItem(name);
    }

    /** The files attached in the rich-text item (the back end's embedded objects). */
    public List<?> getAttachmentList(String name) throws NotesException {
        Item item = document.getFirstItem(name);
        return item instanceof RichTextItem ? ((RichTextItem) item).getEmbeddedObjects() : new Vector<Object>();
    }

    /** Removes the file of the name from the rich-text item, on the back-end document until the save. */
    public void removeAttachment(String name, String attachmentName) throws NotesException {
        for (Object o : getAttachmentList(name)) {
            // Removes every attachment with that name, not only the first one.
            if (((EmbeddedObject) o).getName().equals(attachmentName)) {
                ((EmbeddedObject) o).remove();
            }
        }
    }

    public void removeAllAttachments(String name) throws NotesException {
        for (Object o : getAttachmentList(name)) {
            ((EmbeddedObject) o).remove();
        }
    }

    public void serialize(ObjectOutput out) throws IOException {
        // The write order must match deserialize. writeObject on the maps needs their pending
        // values and uploaded-file entries to be serializable.
        out.writeUTF(databaseName);
        out.writeUTF(unid);
        out.writeBoolean(readOnly);
        out.writeObject(changes);
        out.writeObject(uploads);
    }

    @SuppressWarnings("unchecked")
    public void deserialize(ObjectInput in) throws IOException {
        databaseName = in.readUTF();
        unid = in.readUTF();
        readOnly = in.readBoolean();
        try {
            // The handles stay null until restoreWrappedDocument supplies the database.
            changes = (HashMap<String, Object>) in.readObject();
            uploads = (HashMap<String, ArrayList<UIFileuploadEx.UploadedFile>>) in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }
}
