/*
 * Provides a read-only view data source. load opens the view by running an optional query binding
 * that can cancel, then the subclass's doOpenView, then an optional post binding that sees the
 * view. save always returns false and isReadonly always reports true. While a binding runs with a
 * view object, invoke publishes it and a read-only flag under each configured variable and pops
 * them afterwards. The two bindings are carried across requests in a three-slot state array.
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

public abstract class AbstractViewDataSource extends AbstractDataSource implements ViewDataSource {
    /**
     * Optional bindings around openView; only a cancelling result from the query stops the open.
     */
    private MethodBinding   _queryOpenView;
    private MethodBinding   _postOpenView;
    
    public AbstractViewDataSource(){
        super();
    }

    // ==============================================================
    // ViewDataSource Implementation
    // ==============================================================

    public boolean isReadonly() {
        // Fixed answer for the data source as a whole, separate from the per-object isReadOnly
        // used for the published .READONLY flag.
        return true;
    }

    public DataContainer openView(FacesContext context) throws IOException {
        // Invoking the query method before doing anything
        MethodBinding qm = getQueryOpenView();
        if(qm!=null) {
            // The query binding gets no arguments and no view, so nothing is published for it.
            Object o = invoke(context, qm, null, null);
            if(FacesUtil.isCancelled(o)) {
                // load returns this null as well, so callers must handle a cancelled open.
                return null;
            }
        }

        // Do the actual load
        ViewDataContainer view = doOpenView(context);
        
        // Invoking the post method
        MethodBinding pm = getPostOpenView();
        // The post binding's return value is ignored; the view is published under the configured
        // variables while it runs.
        if(pm!=null) {
            invoke(context, pm, null, view.getView());
        }
        return view;
    }
    
    public void setQueryOpenView(MethodBinding queryOpenView) {
        this._queryOpenView = queryOpenView;
    }
    
    public MethodBinding getQueryOpenView() {
        return _queryOpenView;
    }
    
    public void setPostOpenView(MethodBinding postOpenView) {
        this._postOpenView = postOpenView;
    }
    
    public MethodBinding getPostOpenView() {
        return _postOpenView;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // Abstract interface
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Open the associated view.
     * @param context
     */
    protected abstract ViewDataContainer doOpenView(FacesContext context);

    /**
     * Returns true if the view is read-only.
     * @param o 
     */
    protected abstract boolean isReadOnly(Object o);




    // ==============================================================
    // DataSource Implementation
    // ==============================================================

    public DataContainer load(FacesContext context) throws IOException {
        return openView(context);
    }

    public boolean save(FacesContext context, DataContainer dataObject) throws FacesExceptionEx {
        // Views are never written back; the container is ignored and false reports that nothing
        // was saved.
        return false;
    }

    
    // ==============================================================
    // Internal methods
    // ==============================================================
    
    protected Object invoke(FacesContext context, MethodBinding mb, Object[] args, Object document) {
        // Without a view object there is nothing to publish, so the binding runs directly.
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
     * Example: with variables {"view1","v"} four entries are pushed, view1, view1.READONLY, v and
     * v.READONLY, all recorded in one list for popping.
     */
    protected List<DataPublisher.ShadowedObject> pushData(FacesContext context, Object doc, boolean readOnly) {
        String[] vars = getVars();
        // No variables: an immutable empty list is returned without touching the data publisher.
        if(vars.length==0) {
            return Collections.emptyList();
        }
        Boolean ro = (readOnly?Boolean.TRUE:Boolean.FALSE);
        DataPublisher dp = ((FacesContextEx)context).getDataPublisher();
        List<DataPublisher.ShadowedObject> s = dp.createShadowedList();
        for(int i=0; i<vars.length; i++) {
            dp.pushObject(s, vars[i], doc);
            dp.pushObject(s, vars[i]+".READONLY", ro);
        }
        return s;
    }

    // ==============================================================
    // Component state
    // ==============================================================
    public Object saveState(FacesContext context) {
        if(isTransient()) {
            return null;
        }
        // Slot order must match restoreState: 0 superclass, 1 query binding, 2 post binding.
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveMethodBinding(context, _queryOpenView);
        state[2] = StateHolderUtil.saveMethodBinding(context, _postOpenView);
        return state;
    }

    public void restoreState(FacesContext context,Object s){
        // Expects the array from saveState and indexes slots 0 to 2 directly.
        Object[] state = (Object[]) s;
        super.restoreState(context, state[0]);
        _queryOpenView = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[1]);
        _postOpenView = StateHolderUtil.restoreMethodBinding(context, getComponent(), state[2]);
    }

}
