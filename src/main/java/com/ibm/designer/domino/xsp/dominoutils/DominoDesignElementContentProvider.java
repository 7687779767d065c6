/*
 * A deferred content provider that lists the names of the forms or views in a Domino database. Its
 * input is a String[] holding server, database and design-element type ("form" or "view").
 * getElements returns an empty array until the first MAX_INDEX slots are filled, and otherwise
 * defers to the superclass. This class supplies that deferred fetch with doWork, which fills the
 * DeferredElements with a StringLookup from DominoUtil, and with getJobDisplayName as its label.
 * DominoUtil failures are returned as an ERROR status, not thrown.
 */
package com.ibm.designer.domino.xsp.dominoutils;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.viewers.AbstractDeferredContentProvider;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DominoDesignElementContentProvider extends AbstractDeferredContentProvider {

    /**
     * fetchDesignElements matches the type slot against these DESIGN_ELEMENT_* values, while
     * getNameForType matches the equal DE_TYPE_* values.
     */
    public static final String DESIGN_ELEMENT_FORM = "form";  //$NON-NLS-1$
    public static final String DESIGN_ELEMENT_VIEW = "view";    //$NON-NLS-1$

    /**
     * Slot positions in the input String[]; MAX_INDEX is the number of leading slots (server,
     * database, type) that dataExists requires.
     */
    public static final int SERVER_INDEX = 0;
    public static final int DB_INDEX = 1;
    public static final int DE_TYPE_INDEX = 2;
    public static final int MAX_INDEX = 3; //needs to updated when new elements are added
    public static final int CONN_INDEX = 3;
    public static final int USERNAME_INDEX = 4;
    public static final int PASSWORD_INDEX = 5;

    public static final String DE_TYPE_FORM = "form";
    public static final String DE_TYPE_VIEW = "view";

    //It is crucial that we check this method in order to avoid NPE
    private boolean dataExists(Object input) {
        // Non-array input passes this check; doWork rejects it later. For {"srv", null, "form"}
        // the loop stops at i = 1 and returns false.
        if (input instanceof String[]) {
            String[] _e = (String[]) input;
            for (int i = 0; i < MAX_INDEX; i++) {
                String _s = _e[i];
                if (_s == null || _s == "")
                    return false;
            }
        }
        return true;
    }
    
    private IStatus fetchDesignElements(Object input, DeferredElements elements) {
        String[] a = (String[]) input;
        // Starts from a one-entry lookup so that a type other than form or view still hands the
        // viewer a lookup.
        StringLookup stringLookup = new StringLookup(new String[] {""});
        try {
        	if (DESIGN_ELEMENT_FORM.equals(a[DE_TYPE_INDEX])) {
        		stringLookup = DominoUtil.getDatabaseFormsLookup(a[SERVER_INDEX], a[DB_INDEX]);
        	} else if (DESIGN_ELEMENT_VIEW.equals(a[DE_TYPE_INDEX])) {
        		stringLookup = DominoUtil.getDatabaseViews(a[SERVER_INDEX], a[DB_INDEX]);
        	}
            
        } catch (DominoImportException e) {
            e.printStackTrace();

            // The localized DominoUtil message is appended to the resource pattern before
            // formatting, so its placeholders are filled from {element kind, database, server}.
            String msg = ResourceHandler.getString("DominoDesignElementContentProvider.Errorgetting0fromdatabase1onserve") + e.getLocalizedMessage(); //$NON-NLS-1$

            String status = null;

            String elemType = getNameForType(a[DE_TYPE_INDEX]);
            
            status = StringUtil.format(msg, new Object[] { elemType , a[DB_INDEX], a[SERVER_INDEX]});

            // On error, elements is never set, and the status carries the exception as its cause.
            return new Status(IStatus.ERROR, ResourceHandler.getString("DominoDesignElementContentProvider.dominoPlugin"), 0, status, e); //$NON-NLS-1$
        }

        elements.setElements(stringLookup);
        return Status.OK_STATUS;
    }

    
    /**
     * Maps "form" to "forms" and "view" to "views" for messages and job labels; any other type
     * gives null.
     */
    protected String getNameForType( String deType) {
    	String elemType = null;
        if (deType.equals(DE_TYPE_FORM)) {
        	elemType = "forms";
        } else if (deType.equals(DE_TYPE_VIEW)) {
        	elemType = "views";
        }
    	return elemType;
    }

    @Override
    public Object[] getElements(Object input) {
        // Returns an empty result for incomplete input, so no fetch is started without a server,
        // database and type.
        if (!dataExists(input))
            return new String[]{};
        else
            return super.getElements(input);
    }


    public IStatus doWork(Object input, DeferredElements elements) {
        if (input instanceof String[])
            return fetchDesignElements(input, elements);
        else
            throw new IllegalArgumentException();
    }


    /**
     * The label arguments are ordered {database, server, kind}, which differs from the error
     * message's {kind, database, server}.
     */
    public String getJobDisplayName(Object input) {
    	String[] a = (String[]) input;
        String elemType = getNameForType(a[DE_TYPE_INDEX]);
        
        return StringUtil.format(ResourceHandler.getString("DominoDesignElementContentProvider.FetchingDomino2from0onserver1"), //$NON-NLS-1$
                    new Object[] { a[DB_INDEX], a[SERVER_INDEX], elemType });      
    }

}
