/*
 * Creates complex panels by loading a class by name through the editor plugin's bundle and calling
 * its constructor that takes one parent Composite. Failures while loading or constructing are
 * printed and turn into null. So createPanel returns null when className is null, when the class
 * cannot be loaded, or when it cannot be built with that constructor.
 */
package com.ibm.designer.domino.xsp.editors.complex.panels;

import com.ibm.designer.domino.xsp.api.panels.complex.IComplexPanel;
import com.ibm.designer.domino.xsp.api.panels.complex.IComplexPanelFactory;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;

import org.eclipse.swt.widgets.Composite;

/**
 * The purpose of this class is to create instances of the <code>IComplexPanel</code> classes.
 */
public class ComplexPanelFactory implements IComplexPanelFactory {

    /**
     * Signature of the required constructor, whose single argument receives the parent Composite.
     */
    private static final Class[] PARAM_TYPES = { Composite.class };

    public IComplexPanel createPanel(String uri, XPagesKey key, String className, Composite parent) {
        IComplexPanel cp = null;
        if (className != null) {
            Class<? extends IComplexPanel> clazz = loadClass(className);
            if (clazz != null) {
                cp = loadPanel(clazz, parent);
            }
        }
        return cp;
    }

    protected IComplexPanel loadPanel(Class<? extends IComplexPanel> clazz, Composite parent) {
        IComplexPanel cp = null;
        try {
            // Any exception here, such as a missing constructor or one thrown inside it, leaves cp
            // null.
            cp = clazz.getConstructor(PARAM_TYPES).newInstance(parent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cp;
    }

    protected Class<? extends IComplexPanel> loadClass(String className) {
        Class<? extends IComplexPanel> cp = null;
        try {
            // The class is resolved through the plugin bundle's class loader.
            cp = (Class<? extends IComplexPanel>) XFacesEditorPlugin.getDefault().getBundle().loadClass(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cp;
    }

}
