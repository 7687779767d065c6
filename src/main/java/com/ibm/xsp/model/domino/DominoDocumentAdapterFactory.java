package com.ibm.xsp.model.domino;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.actions.document.DocumentAdapter;
import com.ibm.xsp.actions.document.DocumentAdapterFactory;
import com.ibm.xsp.binding.ActionOutcomeUrl;
import com.ibm.xsp.component.UIFileuploadEx;
import com.ibm.xsp.http.UploadedFile;
import com.ibm.xsp.model.DataModelFactory;
import com.ibm.xsp.model.FileDownloadValue;
import com.ibm.xsp.model.FileRowData;
import com.ibm.xsp.model.domino.wrapped.DominoDocument;

/**
 * The document simple actions' adapter of the back end's documents (the document data source's
 * {@link DominoDocument}): mode, save, delete, fields, files and the parent of a response; and the file download control's
 * rows, the files attached in a document's rich-text item.
 */
public class DominoDocumentAdapterFactory implements DocumentAdapterFactory, DataModelFactory {

    /** The control's value holds the back-end document and the item's name (UIFileDownload.resolveValue). */
    public DataModel createDataModel(Object data) {
        // Anything other than a FileDownloadValue wrapping a Map gives no model.
        Object value = data instanceof FileDownloadValue ? ((FileDownloadValue) data).getValue() : null;
        if (!(value instanceof Map)) {
            return null;
        }
        List<FileRowData> rows = new ArrayList<FileRowData>();
        try {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Each key must be a back-end Document and each value an item name. Any other key
                // adds no rows.
                Item item = e.getKey() instanceof Document ? ((Document) e.getKey()).getFirstItem((String) e.getValue()) : null;
                // A missing item or one that is not rich text adds no rows.
                for (Object o : item instanceof RichTextItem ? ((RichTextItem) item).getEmbeddedObjects() : new ArrayList<Object>()) {
                    final String name = ((EmbeddedObject) o).getName();
                    // Values are read now, so the rows do not touch the back end later. The
                    // created time also serves as the last-modified time.
                    final long length = ((EmbeddedObject) o).getFileSize(), created = ((EmbeddedObject) o).getFileCreated();
                    rows.add(new FileRowData() {
                        public String getName() {
                            return name;
                        }

                        public String getHref() {
                            return null;
                        }

                        public long getLength() {
                            return length;
                        }

                        public long getLastModified() {
                            return created;
                        }

                        public long getCreated() {
                            return created;
                        }

                        public String getType() {
                            return null;
                        }
                    });
                }
            }
        } catch (NotesException ex) {
            throw new FacesExceptionEx(ex);
        }
        // Rows follow the map's order, then the order of the item's embedded objects.
        return new ListDataModel(rows);
    }

    public DocumentAdapter createDocumentAdapter(FacesContext context, Object store) {
        // Null for any store that is not a DominoDocument.
        return store instanceof DominoDocument ? ADAPTER : null;
    }

    /**
     * One stateless instance shared by all calls. Every method casts the document to
     * DominoDocument, so any other type fails with ClassCastException.
     */
    private static final DocumentAdapter ADAPTER = new DocumentAdapter() {

        public String getDocumentId(FacesContext context, String documentId) {
            // The document id is returned unchanged.
            return documentId;
        }

        public String getDocumentPage(FacesContext context, String documentId) {
            return null;
        }

        public void save(FacesContext context, Object document) {
            try {
                ((DominoDocument) document).save();
            } catch (NotesException e) {
                // Notes exceptions are rethrown unchecked, wrapped in FacesExceptionEx.
                throw new FacesExceptionEx(e);
            }
        }

        public void setDocument(FacesContext context, Object document, Object newDocument) {
        }

        public boolean isEditable(FacesContext context, Object document) {
            return !((DominoDocument) document).isReadOnly();
        }

        public boolean isEncrypted(FacesContext context, Object document) {
            return false;
        }

        public void setUserReadOnly(FacesContext context, Object document, boolean readOnly) {
            ((DominoDocument) document).setReadOnly(readOnly);
        }

        public void modifyField(FacesContext context, Object document, String fieldName, Object newValue) {
            ((DominoDocument) document).setValue(fieldName, newValue);
        }

        public void delete(FacesContext context, Object document) {
            try {
                ((DominoDocument) document).getDocument().remove(true);
            } catch (NotesException e) {
                throw new FacesExceptionEx(e);
            }
        }

        /** A response is made to the document itself. */
        public String getParentId(FacesContext context, Object document) {
            // Null when there is no document.
            return document != null ? ((DominoDocument) document).getDocumentId() : null;
        }

        /** The create-attachment action: the file named fileUrl, its content the stream's, is attached in the rich-text item as an uploaded file is. */
        public void addAttachment(FacesContext context, Object document, String fileUrl, InputStream fileContentStream, int mode, String fileName,
                String richtextFieldName) {
            try {
                // Made in the system temp directory.
                File file = File.createTempFile("xspattach", ".tmp");
                try {
                    // REPLACE_EXISTING is needed because createTempFile has already made the empty
                    // file; without it Files.copy fails. The stream is not closed here, so the
                    // caller keeps ownership of it.
                    Files.copy(fileContentStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ((DominoDocument) document).setValue(richtextFieldName, new UIFileuploadEx.UploadedFile(new UploadedFile(null, new String[] { fileUrl },
                            new File[] { file }, new String[1], new long[] { file.length() }), fileUrl, null));
                } finally {
                    // Deleted as soon as setValue returns, so setValue must take the content
                    // before this point.
                    file.delete();
                }
            } catch (IOException e) {
                // I/O failures are rethrown unchecked, wrapped in FacesExceptionEx.
                throw new FacesExceptionEx(e);
            }
        }

        /** The delete-attachments action (and the file download's delete icon) names a file of the document: it leaves its rich-text item, as DominoDocument.removeAttachment removes it. */
        public void deleteAttachments(FacesContext context, Object document, String richtextFieldName, boolean removeFile) {
            try {
                // Here richtextFieldName is used as the attachment's file name. A missing
                // attachment is not an error.
                EmbeddedObject file = ((DominoDocument) document).getDocument().getAttachment(richtextFieldName);
                if (file != null) {
                    file.remove();
                }
            } catch (NotesException e) {
                throw new FacesExceptionEx(e);
            }
        }

        public void addOpenPageParameters(FacesContext context, String expressionPage, ActionOutcomeUrl url) {
        }

        public List<FileRowData> getEmbeddedImageList(Object store, String field) {
            return null;
        }
    };
}
