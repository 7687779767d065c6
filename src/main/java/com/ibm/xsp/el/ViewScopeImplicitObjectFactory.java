package com.ibm.xsp.el;

import javax.faces.context.FacesContext;

import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;

/**
 * The page's "viewScope": the map its view root keeps with its state ({@link UIViewRootEx#getViewScope()}), for
 * expressions and server-side script alike. Without such a view root it does not resolve.
 */
public class ViewScopeImplicitObjectFactory implements ImplicitObjectFactory {

    /**
     * One entry: the object's name and its type.
     */
    private static final String[][] OBJECTS = { { "viewScope", "java.util.Map" } }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Nothing is created up front; viewScope is looked up on each request for it.
     */
    public void createImplicitObjects(FacesContextEx context) {
    }

    public Object getDynamicImplicitObject(FacesContextEx context, String name) {
        // Any other name, or a view root that is not a UIViewRootEx, gives null.
        if (OBJECTS[0][0].equals(name) && context.getViewRoot() instanceof UIViewRootEx) {
            return ((UIViewRootEx) context.getViewRoot()).getViewScope();
        }
        return null;
    }

    public void destroyImplicitObjects(FacesContext context) {
    }

    public String[][] getImplicitObjectList() {
        // Returns the shared array itself, so a caller that changes it changes the list for every
        // later caller.
        return OBJECTS;
    }
}
