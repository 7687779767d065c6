/*
 * Implements the document lifecycle of a data source around optional method bindings. load picks
 * newDocument or openDocument, and each runs a query binding that can cancel, then the subclass's
 * do* hook, then a post binding, then computeDocument. save wraps doSaveDocument the same way with
 * the save bindings and recomputes afterwards. While a binding runs with a document, invoke
 * publishes that document and a read-only flag under each configured variable and pops them
 * afterwards. saveState and restoreState carry the seven bindings across requests in a fixed
 * eight-slot array.
 */
package com.ibm.xsp.model;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * Abstract {@link DocumentDataSource} implementation class.
 */
public abstract class AbstractDocumentDataSource extends AbstractDataSource implements DocumentDataSource {

    /**
     * Bindings run before an action; a cancelling result from any of these stops the action before
     * the subclass hook is called.
     */
    private MethodBinding _queryNewDocument;
    private MethodBinding _queryOpenDocument;
    private MethodBinding _querySaveDocument;

    /**
     * Bindings run only after the subclass hook has returned; their return values are ignored.
     */
    private MethodBinding _postNewDocument;
    private MethodBinding _postOpenDocument;
    private MethodBinding _postSaveDocument;

    /**
     * Run by computeDocument before doComputeDocument; a cancelling result skips doComputeDocument
     * for that call.
     */
    private MethodBinding _computeDocument;

    public AbstractDocumentDataSource() {
    }

    // ==============================================================
    // DataSource Implementation
    // ==============================================================

    public boolean save(FacesContext context, DataContainer dataObject) throws FacesExceptionEx {
        // The cast requires a DocumentDataContainer; any other container type throws
        // ClassCastException here, before any binding runs.
        DocumentDataContainer doc = (DocumentDataContainer)dataObject;
        // Read once before saving and reused for the post binding, so both bindings are given the
        // same document object.
        Object document = doc.getDocument();
        if(_querySaveDocument!=null) {
            // The data container is passed as the argument
            Object[] args = { dataObject };
            // invoke the user trigger, which may cancel the save
            Object o = invoke(context, _querySaveDocument, args, document);
            // A cancelled query returns false without calling doSaveDocument, the post binding or
            // computeDocument.
            if(FacesUtil.isCancelled(o)) {
                return false;
            }
        }
        // save the document
        if(!doSaveDocument(context, dataObject)) {
            // A failed subclass save also skips the post binding and the recompute, so
            // postSaveDocument runs only after doSaveDocument returned true.
            return false;
        }
        if(_postSaveDocument!=null) {
            // The data container is passed as the argument
            Object[] args = { dataObject };
            
            // invoke the user trigger
            invoke(context, _postSaveDocument, args, document);
        }
        // recompute the document
        computeDocument(context);

        return true;
    }

    /**
     * Chooses creation or opening from the subclass's isNewDocument; either path returns null when
     * its query binding cancels, and that null is returned from here too.
     */
    public DataContainer load(FacesContext context) throws IOException {
        if(isNewDocument(context)) {
            return newDocument(context);
        }
        return openDocument(context);
    }

    // ==============================================================
    // DocumentDataSource Implementation
    // ==============================================================

    public DataContainer newDocument(FacesContext context) throws IOException {
        // Invoking the query method before doing anything
        MethodBinding qm = getQueryNewDocument();
        if(qm!=null) {
            // The query binding runs with no arguments and no document, so invoke publishes no
            // variables for it.
            Object o = invoke(context, qm, null, null);
            if(FacesUtil.isCancelled(o)) {
                return null;
            }
        }

        // Do the actual load
        DocumentDataContainer doc = doNewDocument(context);
        
        // Invoking the post method
        MethodBinding pm = getPostNewDocument();
        if(pm!=null) {
            // Unlike the query binding, the post binding receives the fresh document, which is
            // published under the data source's variables while it runs.
            invoke(context, pm, null, doc.getDocument());
        }

        // Walk the document if needed
        computeDocument(context);

        return doc;
    }

    public DataContainer openDocument(FacesContext context) throws IOException {
        // Invoking the query method before doing anything
        MethodBinding qm = getQueryOpenDocument();
        if(qm!=null) {
            Object o = invoke(context, qm, null, null);
            if(FacesUtil.isCancelled(o)) {
                // Returning null here means doOpenDocument, the post binding and the compute step
                // never run.
                return null;
            }
        }

        // Do the actual load
        DocumentDataContainer doc = doOpenDocument(context);
        
        // Invoking the post method
        MethodBinding pm = getPostOpenDocument();
        if(pm!=null) {
            invoke(context, pm, null, doc.getDocument());
        }

        // Walk the document if needed
        computeDocument(context);

        return doc;
    }

    public boolean saveDocument(FacesContext context) throws FacesExceptionEx {
        // Saves whatever container getDataContainer currently returns, through the same binding
        // sequence as save.
        DocumentDataContainer doc = (DocumentDataContainer)getDataContainer(context);
        return save(context,doc);
    }

    public void computeDocument(FacesContext context) throws FacesExceptionEx {
        DocumentDataContainer doc = (DocumentDataContainer)getDataContainer(context);
        // first, call the user event
        MethodBinding computeDocument = getComputeDocument();
        boolean cancel = false;
        if(computeDocument!=null) {
            // With no container the binding still runs, but with no document published.
            Object o = invoke(context, computeDocument, null, doc!=null?doc.getDocument():null);
            if(FacesUtil.isCancelled(o)) {
                cancel = true;
            }
        }
        // then if not cancelled, walk the document and populate it
        if(!cancel && doc!=null) {
            // Runs only when the binding did not cancel and a container exists; with no binding
            // configured, the walk runs whenever the container is non-null.
            doComputeDocument(context, doc);
        }
    }

    // ==============================================================
    // Properties
    // ==============================================================

    public void setQueryNewDocument(MethodBinding queryNewDocument) {
        _queryNewDocument = queryNewDocument;
    }

    public void setQueryOpenDocument(MethodBinding queryOpenDocument) {
        _queryOpenDocument = queryOpenDocument;
    }

    public void setQuerySaveDocument(MethodBinding querySaveDocument) {
        _querySaveDocument = querySaveDocument;
    }

    public void setPostNewDocument(MethodBinding postNewDocument) {
        _postNewDocument = postNewDocument;
    }

    public void setPostOpenDocument(MethodBinding postOpenDocument) {
        _postOpenDocument = postOpenDocument;
    }

    public void setPostSaveDocument(MethodBinding postSaveDocument) {
        _postSaveDocument = postSaveDocument;
    }

    public void setComputeDocument(MethodBinding computeDocument) {
        _computeDocument = computeDocument;
    }

    public MethodBinding getQueryNewDocument() {
        return _queryNewDocument;
    }

    public MethodBinding getQueryOpenDocument() {
        return _queryOpenDocument;
    }

    public MethodBinding getQuerySaveDocument() {
        return _querySaveDocument;
    }

    public MethodBinding getPostNewDocument() {
        return _postNewDocument;
    }

    public MethodBinding getPostOpenDocument() {
        return _postOpenDocument;
    }

    public MethodBinding getPostSaveDocument() {
        return _postSaveDocument;
    }

    public MethodBinding getComputeDocument() {
        return _computeDocument;
    }

    



    // ==============================================================
    // Internal methods
    // ==============================================================
    
    protected Object invoke(FacesContext context, MethodBinding mb, Object[] args, Object document) {
        // Without a document there is nothing to publish, so the binding is invoked directly and
        // the data publisher is not touched.
        if(document==null) {
            return mb.invoke(context, args);
        }
        // Variables are popped whether the binding returns normally or throws.
        List<DataPublisher.ShadowedObject> shadowing = pushData(context, document, isReadOnly(document));
        try {
            return mb.invoke(context, args);
        } finally {
            ((FacesContextEx)context).getDataPublisher().popObjects(shadowing);
        }
    }

    /**
     * Publishes doc under each name from getVars plus a companion name ending in .READONLY holding
     * the flag; the returned list records the pushes so invoke can pop them. Example: vars
     * {"doc1"} pushes doc1 and doc1.READONLY.
     */
    protected List<DataPublisher.ShadowedObject> pushData(FacesContext context, Object doc, boolean readOnly) {
        String[] vars = getVars();
        // No variables: an immutable empty list is returned and the data publisher is not used.
        if(vars.length==0) {
            return Collections.emptyList();
        }
        // Boxed once so every variable's .READONLY entry gets the same Boolean.
        Boolean ro = (readOnly?Boolean.TRUE:Boolean.FALSE);
        // The cast means any call that publishes a document needs a FacesContextEx context.
        DataPublisher dp = ((FacesContextEx)context).getDataPublisher();
        List<DataPublisher.ShadowedObject> s = dp.createShadowedList();
        for(int i=0; i<vars.length; i++) {
            // Both pushes go into the same list, two entries per variable, in the order getVars
            // lists them.
            dp.pushObject(s, vars[i], doc);
            dp.pushObject(s, vars[i]+".READONLY", ro);
        }
        return s;
    }

    // state saver helper
    public Object saveState(FacesContext context) {
        if(isTransient()) {
            return null;
        }
        // Slot 0 holds the superclass state and slots 1 to 7 the bindings; restoreState reads the
        // same indices, so both methods must change together.
        Object[] state = new Object[8];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveMethodBinding(context, _queryNewDocument);
        state[2] = StateHolderUtil.saveMethodBinding(context, _queryOpenDocument);
        state[3] = StateHolderUtil.saveMethodBinding(context, _querySaveDocument);
        state[4] = StateHolderUtil.saveMethodBinding(context, _postNewDocument);
        state[5] = StateHolderUtil.saveMethodBinding(context, _postOpenDocument);
        state[6] = StateHolderUtil.saveMethodBinding(context, _postSaveDocument);
        state[7] = StateHolderUtil.saveMethodBinding(context, _computeDocument);

        return state;
    }
    
    // state saver helper
    public void restoreState(FacesContext context, Object s){
        // Expects the array built by saveState and indexes slots 0 to 7 directly.
        Object[] state = (Object[])s;
        // The superclass restores first from slot 0, then each binding is rebuilt from its slot
        // together with getComponent().
        super.restoreState(context, state[0]);
        _queryNewDocument = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[1]);
        _queryOpenDocument = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[2]);
        _querySaveDocument = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[3]);
        _postNewDocument = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[4]);
        _postOpenDocument = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[5]);
        _postSaveDocument = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[6]);
        _computeDocument = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[7]);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Abstract interface
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create a new document.
     * @param context
     */
    public abstract DocumentDataContainer doNewDocument(FacesContext context) throws FacesExceptionEx;

    /**
     * Open the associated document.
     * @param context
     */
    public abstract DocumentDataContainer doOpenDocument(FacesContext context) throws FacesExceptionEx;

    /**
     * Delete the document data.
     * @param context
     * @param o the data object
     */
    public abstract void doDeleteDocument(FacesContext context, Object o) throws FacesExceptionEx;

    /**
     * Save the associated document.
     * @param context
     * @param o the data object
     */
    public abstract boolean doSaveDocument(FacesContext context, Object o) throws FacesExceptionEx;

    /**
     * Compute the associated document.
     * @param context
     * @param doc the data object
     */
    public abstract void doComputeDocument(FacesContext context, Object doc) throws FacesExceptionEx;

    /**
     * Returns true if the document is read-only.
     * @param o the data object
     */
    public abstract boolean isReadOnly(Object o);
}
