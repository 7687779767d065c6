/*
 * Declares the contract for a document data source: creating, opening, saving and computing a
 * document, deciding whether a new document is wanted, and the setters and getters for the query,
 * post and compute bindings run around those steps.
 */
package com.ibm.xsp.model;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * Object representation of a document
 */
public interface DocumentDataSource extends DataSource {

    public boolean isDocument(Object document);
    
    /**
     * Creates the document
     */
    public DataContainer newDocument(FacesContext context) throws IOException;
    /**
     * In AbstractDocumentDataSource both newDocument and openDocument return null when their query
     * binding cancels.
     */
    public DataContainer openDocument(FacesContext context) throws IOException;
    public boolean saveDocument(FacesContext context) throws IOException;
    
    public void computeDocument(FacesContext context) throws IOException;
    
    /**
     * load in AbstractDocumentDataSource uses this to choose between newDocument and openDocument.
     */
    public boolean isNewDocument(FacesContext context);
    
    // Events
    public void setQueryNewDocument(MethodBinding queryNewDocument);
    public void setQueryOpenDocument(MethodBinding queryOpenDocument);
    public void setQuerySaveDocument(MethodBinding querySaveDocument);
    public void setPostNewDocument(MethodBinding postNewDocument);
    public void setPostOpenDocument(MethodBinding postOpenDocument);
    public void setPostSaveDocument(MethodBinding postSaveDocument);
    public void setComputeDocument(MethodBinding computeDocument);

    public MethodBinding getQueryNewDocument();
    public MethodBinding getQueryOpenDocument();
    public MethodBinding getQuerySaveDocument();
    public MethodBinding getPostNewDocument();
    public MethodBinding getPostOpenDocument();
    public MethodBinding getPostSaveDocument();
    public MethodBinding getComputeDocument();
}
