/*
 * Stores each serialized view as persisted content of the persistence service, keyed by the
 * current session id, the folder from getFolder and the file name the caller passes. Reading
 * returns null when no content exists under that key. After each save, cleanUpViews trims the
 * folder to the maxViews most recently modified entries. Resetting the state deletes the session's
 * whole folder.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.persistence.PersistedContent;
import com.ibm.xsp.persistence.PersistenceService;
import com.ibm.xsp.util.SessionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import javax.faces.application.StateManager;
import javax.faces.context.FacesContext;

/**
 * A serializing state manager whose views go to a persistence service, in a folder of the
 * user's session; the oldest views beyond maxViews are removed.
 */
public abstract class AbstractPersistenceStateManager extends AbstractSerializingStateManager {

    public AbstractPersistenceStateManager() {
    }

    public AbstractPersistenceStateManager(StateManager defaultStateManager, int maxViews) {
        super(defaultStateManager, maxViews);
    }

    /** The folder of the session that holds the views. */
    protected abstract String getFolder();

    protected abstract PersistenceService getPersistenceService(FacesContext context);

    @Override
    protected OutputStream getOutputStream(FacesContext context, String viewId, String fileName) throws IOException {
        return getPersistenceService(context).createPersistedContent(SessionUtil.getSessionId(context), getFolder(), fileName).getOutputStream();
    }

    @Override
    protected InputStream getInputStream(FacesContext context, String viewId, String fileName) throws IOException {
        PersistenceService service = getPersistenceService(context);
        String sessionId = SessionUtil.getSessionId(context);
        // A missing view gives null, which the restoring caller treats as no saved view.
        if (!service.hasPersistedContent(sessionId, getFolder(), fileName)) {
            return null;
        }
        return service.getPersistedContent(sessionId, getFolder(), fileName).getInputStream();
    }

    @Override
    protected void cleanUpViews(FacesContext context, String viewId) throws IOException {
        PersistedContent[] contents = getPersistenceService(context).getPersistedContents(SessionUtil.getSessionId(context), getFolder());
        // With maxViews at 3, a folder of 3 or fewer entries is left as it is; a null listing also
        // counts as nothing to remove.
        if (contents == null || contents.length <= getMaxViews()) {
            return;
        }
        // The times are read once into an array, so the sort compares stored values. order holds
        // the indexes sorted oldest first. Example: times [30, 10, 20] with maxViews 1 give order
        // [1, 2, 0], and the loop deletes entries 1 and 2 and keeps entry 0.
        final long[] times = new long[contents.length];
        Integer[] order = new Integer[contents.length];
        for (int i = 0; i < contents.length; i++) {
            times[i] = contents[i].getLastModified();
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return Long.compare(times[a], times[b]);
            }
        });
        for (int i = 0; i < contents.length - getMaxViews(); i++) {
            contents[order[i]].delete();
        }
    }

    @Override
    public void doResetState(FacesContext context) {
        try {
            // An IOException is rethrown unchecked, since doResetState declares no checked
            // exception.
            getPersistenceService(context).deleteFolder(SessionUtil.getSessionId(context), getFolder());
        } catch (IOException e) {
            throw new com.ibm.xsp.FacesExceptionEx(e);
        }
    }
}
