package com.ibm.xsp.application;

import com.ibm.xsp.FacesExceptionEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.faces.application.StateManager;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * A state manager that serializes each view (its component tree, then the state of the
 * components) to a stream named after the view id, and keeps at most maxViews views per user.
 */
public abstract class AbstractSerializingStateManager extends AbstractStateManager {

    /** Reads the serialized views with the class loader of the application's pages. */
    public static class FastObjectInputStream extends ObjectInputStream {

        private final ClassLoader classLoader;

        public FastObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
            super(in);
            this.classLoader = classLoader;
        }

        public ClassLoader getClassLoader() {
            return classLoader;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // The class loader of the pages is tried first. Class.forName cannot load primitive
            // names such as "int", so those, and classes that loader cannot see, fall back to the
            // default resolution.
            try {
                return Class.forName(desc.getName(), false, classLoader);
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }

    /**
     * This is 0 when the no-argument constructor is used.
     */
    private int maxViews;

    public AbstractSerializingStateManager() {
    }

    public AbstractSerializingStateManager(StateManager defaultStateManager, int maxViews) {
        super(defaultStateManager);
        this.maxViews = maxViews;
    }

    public int getMaxViews() {
        return maxViews;
    }

    protected abstract OutputStream getOutputStream(FacesContext context, String viewId, String fileName) throws IOException;

    /** The stream of a saved view, or null when none is kept under that name. */
    protected abstract InputStream getInputStream(FacesContext context, String viewId, String fileName) throws IOException;

    /** Drops the views kept beyond maxViews, after the view viewId was saved. */
    protected abstract void cleanUpViews(FacesContext context, String viewId) throws IOException;

    protected IComponentNode createComponentNode(FacesContext context, UIViewRoot root) {
        return new ComponentNode(root);
    }

    /** The name a view is stored under: its view id, made safe for a file name. */
    protected String getPersistedContentName(String viewId) {
        try {
            // For example, "/home.xsp" is encoded as "%2Fhome.xsp" and stored as "_2Fhome.xsp".
            // URLEncoder leaves '*' as it is, so it is replaced too.
            return URLEncoder.encode(viewId, "UTF-8").replace('*', '_').replace('%', '_'); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new FacesExceptionEx(e);
        }
    }

    @Override
    public UIViewRoot doRestoreView(FacesContext context, String viewId, String renderKitId) throws IOException {
        InputStream is = getInputStream(context, viewId, getPersistedContentName(viewId));
        if (is == null) {
            return null;
        }
        // The thread's context class loader is preferred, and this class's own loader is used when
        // the thread has none.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        FastObjectInputStream in = new FastObjectInputStream(is, cl != null ? cl : getClass().getClassLoader());
        try {
            // The reads must follow the order of doSaveSerializedView: the component tree first,
            // then its state.
            IComponentNode node = (IComponentNode) in.readObject();
            UIViewRoot root = (UIViewRoot) node.restore(context);
            root.processRestoreState(context, in.readObject());
            return root;
        } catch (ClassNotFoundException e) {
            throw new FacesExceptionEx(e);
        } catch (IllegalAccessException e) {
            throw new FacesExceptionEx(e);
        } catch (InstantiationException e) {
            throw new FacesExceptionEx(e);
        } finally {
            // The stream is closed even when the restore fails.
            in.close();
        }
    }

    @Override
    public SerializedView doSaveSerializedView(FacesContext context) throws IOException {
        return doSaveSerializedView(context, getViewRoot(context));
    }

    public SerializedView doSaveSerializedView(FacesContext context, UIViewRoot root) throws IOException {
        String viewId = root.getViewId();
        // The write and the clean-up run under one lock per session, so two requests of one user
        // do not write and prune at the same time.
        synchronized (getSynchronizationObject(context)) {
            ObjectOutputStream out = new ObjectOutputStream(getOutputStream(context, viewId, getPersistedContentName(viewId)));
            try {
                out.writeObject(createComponentNode(context, root));
                out.writeObject(root.processSaveState(context));
            } finally {
                out.close();
            }
            // The clean-up runs after the stream is closed, so the view just saved is already
            // counted.
            cleanUpViews(context, viewId);
        }
        // Null is returned because the state is not carried in the page; writeState writes
        // nothing.
        return null;
    }

    @Override
    public void doResetState(FacesContext context) {
    }
}
