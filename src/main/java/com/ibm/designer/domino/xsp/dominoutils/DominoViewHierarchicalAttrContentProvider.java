/*
 * A deferred content provider that reports whether a Domino view is hierarchical. Its input is a
 * String[] of server, database, view, connection, user name and password. getElements and doWork
 * reject any other input type. getElements also returns an empty array unless all six slots are
 * non-empty. doWork passes the six values to DominoUtil.isViewHierarchical and stores the answer
 * as a single Boolean element, or returns an ERROR status that names the view, database and
 * server.
 */
package com.ibm.designer.domino.xsp.dominoutils;

import com.ibm.commons.swt.viewers.AbstractDeferredContentProvider;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DominoViewHierarchicalAttrContentProvider extends AbstractDeferredContentProvider {


    public static final int SERVER_INDEX = 0;
    public static final int DB_INDEX = 1;
    public static final int VIEW_INDEX = 2;
    /**
     * Here MAX_INDEX is the last slot checked, inclusive, so dataExists requires all six entries 0
     * through 5. In the design-element provider it is an exclusive count.
     */
    public static final int MAX_INDEX = 5; //needs to updated when new elements are added
    public static final int CONN_INDEX = 3;
    public static final int USERNAME_INDEX = 4;
    public static final int PASSWORD_INDEX = 5;


    @Override
    public Object[] getElements(Object input) {
        if (!(input instanceof String[]))
            throw new IllegalArgumentException();
        
        if (!dataExists(input))
            return new Object[] {};
        
        return super.getElements(input);
    }

    public IStatus doWork(Object input, DeferredElements elements) {
        if (!(input instanceof String[]))
            throw new IllegalArgumentException();
        
        return isViewHierarchical((String[])input, elements);

    }

    /**
     * Falls back to an empty label for incomplete input, so the format call never reads a null
     * slot.
     */
    public String getJobDisplayName(Object input) {
        if (dataExists(input)) {
            String[] a = (String[]) input;
            return StringUtil.format(
                    ResourceHandler.getString("DominoViewHierarchicalAttrContentProvider.Queryingattributesofview0indataba"), //$NON-NLS-1$
                    new Object[] { a[VIEW_INDEX], a[DB_INDEX], a[SERVER_INDEX] });
            }
        else
            return "";
    }

    //It is crucial that we check this method in order to avoid NPE
    private boolean dataExists(Object input) {
        // Non-array input returns true; both public callers check the type first.
        if (input instanceof String[]) {
            String[] _e = (String[]) input;
            for (int i = 0; i <= MAX_INDEX; i++) {
                String _s = _e[i];
                if (StringUtil.isEmpty(_s))
                    return false;
            }
        }
        return true;
    }
    
    private IStatus isViewHierarchical(String[] a, DeferredElements elements) {
        boolean result = false;
        try {
            result = DominoUtil.isViewHierarchical(a[SERVER_INDEX], a[DB_INDEX], a[VIEW_INDEX], a[CONN_INDEX], a[USERNAME_INDEX], a[PASSWORD_INDEX]);
            
        } catch (DominoImportException e) {
            String msg = StringUtil.format(
                            ResourceHandler.getString("DominoViewHierarchicalAttrContentProvider.Errorgetting0fromdatabase1onserve"),    //$NON-NLS-1$
                            new Object[] { a[VIEW_INDEX], a[DB_INDEX], a[SERVER_INDEX] });
            return new Status(IStatus.ERROR, ResourceHandler.getString("DominoViewHierarchicalAttrContentProvider.DominoPlugin"), 0, msg, e); //$NON-NLS-1$
        }

        // The viewer receives the flag wrapped as its one element.
        elements.setElements(new Boolean(result));
        return Status.OK_STATUS;
    }
}
