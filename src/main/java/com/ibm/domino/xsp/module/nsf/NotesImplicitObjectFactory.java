package com.ibm.domino.xsp.module.nsf;

import javax.faces.context.FacesContext;

import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.el.ImplicitObjectFactory;

/**
 * The page's back-end globals in a database application: "session" (the user's session) and "database" (the
 * application's database) of the request's {@link NotesContext}. Outside such a request they do not resolve.
 */
public class NotesImplicitObjectFactory implements ImplicitObjectFactory {

    private static final String[][] OBJECTS = { { "session", "The user's session" }, { "database", "The application's database" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public void createImplicitObjects(FacesContextEx context) {
    }

    public Object getDynamicImplicitObject(FacesContextEx context, String name) {
        // Only "session" and "database" are answered; any other name gives null before the context
        // is looked up.
        if (!OBJECTS[0][0].equals(name) && !OBJECTS[1][0].equals(name)) {
            return null;
        }
        // The unchecked lookup gives null outside a database request instead of failing.
        NotesContext notes = NotesContext.getCurrentUnchecked();
        if (notes == null) {
            return null;
        }
        return OBJECTS[0][0].equals(name) ? notes.getCurrentSession() : notes.getCurrentDatabase();
    }

    public void destroyImplicitObjects(FacesContext context) {
    }

    public String[][] getImplicitObjectList() {
        // Returns the shared array itself, so a caller that changes it also changes which names
        // getDynamicImplicitObject answers.
        return OBJECTS;
    }
}
