/*
 * Serves dialog text customizers by namespace and tag name, read from the extension point named by
 * POINT. The first getInstance call builds the one instance, and its constructor reads the plugin
 * registry. readElement handles each configuration element, and each "dialog" element becomes one
 * customizer stored under an XPagesKey. ComplexPropertyDialogBuilder fetches its customizer here.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.commons.swt.util.registry.PluginRegistryReader;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Singleton that reads dialog customizers from the plugin registry, keyed by namespace uri and tag name.
 *
 */
public class ComplexPropertyDialogRegistry extends PluginRegistryReader {

    private static ComplexPropertyDialogRegistry _registry = null;
    
    private static final String POINT = "com.ibm.designer.domino.xsp.editor.complex";
    public static final String ELT_COMPLEX_DIALOG = "dialog";
    public static final String ATTR_DIALOG_TITLE = "title";
    public static final String ATTR_DIALOG_EDIT_TITLE = "editTitle";
    public static final String ATTR_CATEGORY_LABEL = "categoryLabel";
    public static final String ATTR_PROPERTY_TYPE_LABEL = "propertyTypeLabel";
    public static final String ATTR_GROUP_LABEL = "groupLabel";
    
    public static final String ATTR_NAMESPACE = "namespace";
    public static final String ATTR_TAGNAME = "tagname";
    public static final String ATTR_NO_PROPERTIES = "noPropertiesMessage";
    public static final String ATTR_MESSAGE = "message";
    
    /**
     * Maps XPagesKey to customizer. Because this is a HashMap, lookups depend on XPagesKey's
     * equals and hashCode.
     */
    private Map _dialogCustomizers = new HashMap();
    
    private ComplexPropertyDialogRegistry() {
        readPluginRegistry(POINT);
    }

    /**
     * Creates the instance lazily on the first call. Later calls reuse it without reading the
     * extension point again.
     */
    public static ComplexPropertyDialogRegistry getInstance() {
        if (_registry == null) {
            _registry = new ComplexPropertyDialogRegistry();
        }
        return _registry;
    }

    /**
     * Returns null when no dialog element declared this namespace and tag name.
     */
    public IComplexPropertyDialogCustomizer getDialogCustomizer(XPagesKey key) {
        return (IComplexPropertyDialogCustomizer)_dialogCustomizers.get(key);
    }
   
    @Override
    protected void readElement(IConfigurationElement elt) {
        // Element names match case-insensitively, and other elements are ignored. Attributes
        // missing from the element arrive as null.
        if (ELT_COMPLEX_DIALOG.equalsIgnoreCase(elt.getName())) {
            
            String title = elt.getAttribute(ATTR_DIALOG_TITLE);
            String editTitle = elt.getAttribute(ATTR_DIALOG_EDIT_TITLE);
            String categoryText = elt.getAttribute(ATTR_CATEGORY_LABEL);
            String propText = elt.getAttribute(ATTR_PROPERTY_TYPE_LABEL);
            String groupText = elt.getAttribute(ATTR_GROUP_LABEL);
            String noPropsText = elt.getAttribute(ATTR_NO_PROPERTIES);
            String tagName = elt.getAttribute(ATTR_TAGNAME);
            String nsUri = elt.getAttribute(ATTR_NAMESPACE);
            String message = elt.getAttribute(ATTR_MESSAGE);
            
            ComplexPropertyDialogCustomizer customizer = new ComplexPropertyDialogCustomizer(title, editTitle, categoryText, propText, groupText, noPropsText, message);
            XPagesKey key = new XPagesKey(nsUri, tagName);
            // A later element with an equal key replaces the earlier customizer, because put
            // overwrites.
            _dialogCustomizers.put(key, customizer);
        }
    }
}
