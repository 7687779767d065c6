/*
 * Declares the document operations that actions call through an adapter, with every document
 * passed as a plain Object so each implementation chooses the concrete type. They cover resolving
 * a document id and page, saving, replacing, deleting, edit and encryption state, field changes,
 * parent lookup, attachments and open-page URL parameters.
 */
package com.ibm.xsp.actions.document;

import com.ibm.xsp.binding.ActionOutcomeUrl;
import com.ibm.xsp.model.FileRowData;

import java.io.InputStream;
import java.util.List;

import javax.faces.context.FacesContext;

public interface DocumentAdapter {

    public String getDocumentId(FacesContext context, String documentId);
    public String getDocumentPage(FacesContext context, String documentId);
    
    public void save(FacesContext context, Object document);
    public void setDocument(FacesContext context, Object document, Object newDocument);
    public boolean isEditable(FacesContext context, Object document);
    public boolean isEncrypted(FacesContext context, Object document);
    public void setUserReadOnly(FacesContext context, Object document, boolean readOnly);
    public void modifyField(FacesContext context, Object document, String fieldName, Object newValue);
    
    public void delete(FacesContext context, Object document);
    
    public String getParentId(FacesContext context, Object document);

    public void addAttachment(FacesContext context, Object document, String fileUrl, InputStream fileContentStream, int mode, String fileName, String richtextFieldName);
    public void deleteAttachments(FacesContext context, Object document, String richtextFieldName, boolean removeFile);
    public void addOpenPageParameters(FacesContext context, String expressionPage, ActionOutcomeUrl url);
    
    /**
     * Unlike the other methods this one takes no FacesContext, and it receives a store object
     * rather than a document.
     */
    public List<FileRowData> getEmbeddedImageList(Object store, String field) ;
    
}
