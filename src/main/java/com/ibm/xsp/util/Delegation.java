/*
 * Maps delegation keys to implementation class names and creates delegate instances, either
 * reflectively from those names or directly for a fixed set of HTML renderers. The static
 * initializer fills the shared name table once, when the class loads. getString reads the table,
 * and the String form of getImplementation loads and constructs the named class. The enum form
 * bypasses the table and builds the renderer with new.
 */
package com.ibm.xsp.util;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.sun.faces.renderkit.html_basic.FormRenderer;
import com.sun.faces.renderkit.html_basic.ListboxRenderer;
import com.sun.faces.renderkit.html_basic.MenuRenderer;
import com.sun.faces.renderkit.html_basic.RadioRenderer;
import com.sun.faces.renderkit.html_basic.SelectManyCheckboxListRenderer;

import java.util.HashMap;
import java.util.Map;

import javax.faces.FacesException;

/**
 * The Delegation provides the names of classes for all the delegations, and
 * creates instances of the delegate implementations.
 */
public class Delegation {
    
    //
    //  Keys
    //
    public static final String CONTEXT_LISTENER         = "context-listener";
    public static final String APPLICATION_FACTORY      = "application-factory";
    public static final String FACES_CONTEXT_FACTORY    = "faces-context-factory";
    public static final String RENDER_KIT_FACTORY       = "render-kit-factory";
    public static final String STATE_MANAGER            = "state-manager";
    public static final String VARIABLE_RESOLVER        = "variable-resolver";
    public static final String PROPERTY_RESOLVER        = "property-resolver";    
    
    /**
     * Written only by the static initializer, so every lookup sees the same fixed entries.
     */
    private static Map<String, String> s_bundle;

    public static enum ImplementationClass {
        HTML_FORM_RENDERER,
        HTML_SELECTMANYCHECKBOXLIST_RENDERER,
        HTML_LISTBOX_RENDERER, 
        HTML_MENU_RENDERER, 
        HTML_RADIO_RENDERER
    }

    static {
        s_bundle = new HashMap<String, String>();
        s_bundle.put(CONTEXT_LISTENER, 
                      "com.sun.faces.config.ConfigureListener");
        s_bundle.put(APPLICATION_FACTORY, 
                      "com.sun.faces.application.ApplicationFactoryImpl");
        // An alternative faces-context factory is stored under FACES_CONTEXT_FACTORY plus
        // "-multi". No constant holds that key, so callers pass the joined string
        // "faces-context-factory-multi".
        s_bundle.put(FACES_CONTEXT_FACTORY + "-multi", 
                      "com.ibm.faces.context.MultipartFacesContextFactoryImpl");
        s_bundle.put(FACES_CONTEXT_FACTORY, 
                      "com.sun.faces.context.FacesContextFactoryImpl");
        s_bundle.put(RENDER_KIT_FACTORY, 
                      "com.sun.faces.renderkit.RenderKitFactoryImpl");
        s_bundle.put(STATE_MANAGER, 
                      "com.sun.faces.application.StateManagerImpl");
        s_bundle.put(VARIABLE_RESOLVER, 
                      "com.sun.faces.el.VariableResolverImpl");
        s_bundle.put(PROPERTY_RESOLVER, 
                      "com.sun.faces.el.PropertyResolverImpl");
    }


    /** Gets the String associated with the identifier */
    public static String getString(String key) {
        // An unknown key returns null instead of throwing.
        String result = s_bundle.get(key);
        return (result);
    }
    
    /** 
     * Get a new instance of the implementation class associated with the identifier. 
     */
    public static Object getImplementation(String key) 
            throws FacesException, ClassNotFoundException, InstantiationException, IllegalAccessException {

        return newInstance(key);
    }

    /**
     * Declares only FacesException, because it uses the enum switch instead of reflection on the
     * table.
     */
    public static Object getImplementation(ImplementationClass implementationClass)
            throws FacesException {

        return newInstance(implementationClass);
    }

    private static Object newInstance(String key) 
            throws FacesException, ClassNotFoundException, InstantiationException, IllegalAccessException {

        String implClassName = s_bundle.get(key);
        // Loads the class with Class.forName and calls its public no-argument constructor.
        // Loading, access and construction failures surface as the checked exceptions declared
        // here.
        return Class.forName(implClassName).newInstance();
    }    

    private static Object newInstance(ImplementationClass implementationClass)
            throws FacesException {

        // Each call returns a fresh renderer instance, so callers never share renderer objects.
        switch (implementationClass) {
        case HTML_FORM_RENDERER:
            return new FormRenderer();
        case HTML_SELECTMANYCHECKBOXLIST_RENDERER:
            return new SelectManyCheckboxListRenderer();
        case HTML_LISTBOX_RENDERER:
            return new ListboxRenderer();
        case HTML_MENU_RENDERER:
            return new MenuRenderer();
        case HTML_RADIO_RENDERER:
            return new RadioRenderer();
        // Every current constant has a case, so this runs only for a constant without one. It logs
        // the constant's name when error logging is enabled and always returns null.
        default:
            if (CoreLogger.get().isErrorEnabled()) {
                String msg = ResourceHandler.getLoggingString("err.Delegation.ProblemCreatingTheDelegate");
                CoreLogger.get().errorp(Delegation.class, "static", null, msg, new Object[]{implementationClass.toString()});
            }
            return null;
        }
    }
}
