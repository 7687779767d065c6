package com.ibm.xsp.application;

import com.ibm.xsp.FacesExceptionEx;

import java.io.IOException;

import javax.faces.application.StateManager;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * Base of the runtime's state managers: the views are kept on the server, under the view id
 * (which holds the page's unique view id), so nothing is written into the page; subclasses say
 * where a view is stored and how it is read back.
 */
public abstract class AbstractStateManager extends StateManagerEx {

    /**
     * This stays null when the no-argument constructor is used.
     */
    private StateManager _defaultStateManager;

    public AbstractStateManager() {
    }

    public AbstractStateManager(StateManager defaultStateManager) {
        _defaultStateManager = defaultStateManager;
    }

    public StateManager getDefaultStateManager() {
        return _defaultStateManager;
    }

    @Override
    public void initStateManager(ApplicationEx application) {
    }

    @Override
    public void destroy(ApplicationEx application) {
    }

    public abstract UIViewRoot doRestoreView(FacesContext context, String viewId, String renderKitId) throws IOException;

    public abstract SerializedView doSaveSerializedView(FacesContext context) throws IOException;

    public abstract void doResetState(FacesContext context);

    @Override
    public UIViewRoot restoreView(FacesContext context, String viewId, String renderKitId) {
        // restoreView cannot throw IOException, so it is wrapped unchecked; saveSerializedView
        // does the same.
        try {
            return doRestoreView(context, viewId, renderKitId);
        } catch (IOException e) {
            throw new FacesExceptionEx(e);
        }
    }

    @Override
    public SerializedView saveSerializedView(FacesContext context) {
        try {
            return doSaveSerializedView(context);
        } catch (IOException e) {
            throw new FacesExceptionEx(e);
        }
    }

    /** The state stays on the server: the page only carries its view id. */
    @Override
    public void writeState(FacesContext context, SerializedView state) throws IOException {
    }

    @Override
    public boolean isSavingStateInClient(FacesContext context) {
        // False tells JSF that the state is kept on the server.
        return false;
    }

    public void resetState(FacesContext context) {
        doResetState(context);
    }

    /** The view whose state is saved. */
    protected UIViewRoot getViewRoot(FacesContext context) {
        return context.getViewRoot();
    }

    /** The object that the saves of one user are synchronized on: the session, else the context. */
    protected Object getSynchronizationObject(FacesContext context) {
        // getSession(false) never creates a session. Without one, the lock is the per-request
        // context, so saves of concurrent requests are not serialized.
        Object session = context.getExternalContext().getSession(false);
        return session instanceof HttpSession ? session : context;
    }
}
