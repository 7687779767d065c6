/*
 * Reads and writes the fields of one property element of an xsp-config document, each getter and
 * setter pair mapped to a child path relative to that element. Plain values pass straight through
 * DOMUtil or XspConfigUtil. Two settings span several nodes: the pseudo class LocalizableString is
 * stored as class "string" plus a localizable flag, and allow-multiple-values rewrites
 * property-class, property-item-class and container-class together, differently for groups and
 * plain properties. Every call reads or writes the wrapped node directly.
 */
package com.ibm.designer.domino.xsp.internal.cc.panels;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.utils.XspConfigUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Convenience layer on top of XspConfig property nodes. Basically this class
 * offers getXyz() and setXyz() methods to read and write XML values
 */
@SuppressWarnings("nls")
public class XspConfigPropertyBean {
    // Logical names of properties (used for the model)
    public static final String PROPERTY_NAME_ATTR = "propertyName";
    /**
     * Model-side keys, not XML paths; the paths follow below.
     */
    public static final String PROPERTY_CLASS_ATTR = "propertyClass";
    public static final String PROPERTY_ITEM_CLASS_ATTR = "propertyItemClass";
    public static final String DEFAULT_VALUE_ATTR = "defaultValue";
    public static final String EDITOR_ATTR = "editor";
    public static final String EDITOR_PARAMETER_ATTR = "editorParameter";
    public static final String ALLOW_MULTIPLE_VALUES_ATTR = "allowMultipleValues";
    public static final String REQUIRED_ATTR = "required";
    public static final String DESCRIPTION = "description";
    public static final String DISPLAY_NAME_ATTR = "displayName";
    
    
    // Pseudo class name shown for string properties marked as localizable
    public static final String LOCALIZABLE_STRING_CODE = "LocalizableString"; //$NON-NLS-1$

  
    // Maps to property-name
    private static final String PROPERTY_NAME_XPATH = 
    	"property-name";
    
    // Maps to display-name
    private static final String DISPLAY_NAME_XPATH = 
    	"display-name";
    
    // Maps to property-class
    private static final String PROPERTY_CLASS_XPATH = 
        "property-class";

    // Maps to /designer-extension/default-value
    private static final String DEFAULT_VALUE_XPATH = 
        "property-extension/designer-extension/default-value";
    
    // Maps to /designer-extension/editor
    private static final String EDITOR_XPATH = 
        "property-extension/designer-extension/editor";
    
    // Maps to /designer-extension/editor-parameter
    private static final String EDITOR_PARAMETER_XPATH = 
        "property-extension/designer-extension/editor-parameter";
    
    // Maps to collection-property
    private static final String ALLOW_MULTIPLE_VALUES_XPATH = 
        "property-extension/collection-property";
    
    // Maps to required
    private static final String REQUIRED_XPATH = 
        "property-extension/required";
    
    /**
     * A text of exactly "true" here makes getPropertyClass and getPropertyItemClass report
     * LocalizableString.
     */
    private static final String LOCALIZABLE_XPATH = 
        "property-extension/localizable";

    // Maps to container-class
    private static final String CONTAINER_CLASS_XPATH = 
        "property-extension/container-class";
    
    /**
     * Written into container-class when a group allows multiple values.
     */
    private static final String JAVA_UTIL_COLLECTION = 
        "java.util.Collection";

    // Maps to property-item-class
    private static final String PROPERTY_ITEM_CLASS_XPATH = 
        "property-extension/property-item-class";
    
    /**
     * The description is a direct child of the property element, not under property-extension.
     */
    private static final String PROPERTY_DESCRIPTION_XPATH = 
        "description";

    /**
     * The wrapped property element; the getters that use DOMUtil cast it to Element, so it must be
     * an Element for them.
     */
    private Node _node;

    /**
     * Construct a property bean wrapping the given XspConfig property node.
     * @param classNode the property node, must not be null
     */
    public XspConfigPropertyBean(Node classNode) {
        
        if( classNode == null) {
        	throw new NullPointerException();
        }
        _node = classNode;
    }

    
    public String getPropertyName() {
        // DOMUtil.getChildText reads a direct child only, while the nested property-extension
        // paths go through XspConfigUtil.
        String val = DOMUtil.getChildText((Element)_node,PROPERTY_NAME_XPATH);
        return val;
    }

    public void setPropertyName(String propertyName) {
        XspConfigUtil.setTextValue(_node, PROPERTY_NAME_XPATH, propertyName);
    }

    public String getDisplayName() {
        String val = DOMUtil.getChildText((Element)_node,DISPLAY_NAME_XPATH);
        return val;
    }

    public void setDisplayName(String displayName) {
        XspConfigUtil.setTextValue(_node, DISPLAY_NAME_XPATH, displayName);
    }
    
    
    
    public String getDescription() {
        String val = DOMUtil.getChildText((Element)_node,PROPERTY_DESCRIPTION_XPATH);
        
        return val;
    }

    public void setDescription(String description) {
        XspConfigUtil.setTextValue(_node, PROPERTY_DESCRIPTION_XPATH, description);
    }
    
    
    
    public String getPropertyClass() {
        String val = DOMUtil.getChildText((Element)_node,PROPERTY_CLASS_XPATH);
        // The flag comparison is case-sensitive, so "TRUE" is not recognized: property-class
        // "string" with localizable "true" reads back as "LocalizableString".
        String isLocalizable = XspConfigUtil.getTextValue(_node, LOCALIZABLE_XPATH);
        if (isLocalizable != null && 
        		Boolean.TRUE.toString().equals(isLocalizable)) {
            val = LOCALIZABLE_STRING_CODE;
        }
        return val;
    }

    public void setPropertyClass(String propClass) {
    	// Example: "LocalizableString" writes property-class "string" and localizable "true"; any
    	// other class, such as "int", writes the class as given and null for the localizable flag.
    	String locStrVal = null;
        if (LOCALIZABLE_STRING_CODE.equals(propClass)) {
            propClass = "string";
            locStrVal = Boolean.TRUE.toString();
        }
        XspConfigUtil.setTextValue(_node, PROPERTY_CLASS_XPATH, propClass);
        XspConfigUtil.setTextValue(_node, LOCALIZABLE_XPATH, locStrVal);
    }

    public String getPropertyItemClass() {
        // Same localizable check as getPropertyClass; when the flag is "true" the stored item
        // class is ignored.
        String itemClass = XspConfigUtil.getTextValue(_node, PROPERTY_ITEM_CLASS_XPATH);
        String isLocalizable = XspConfigUtil.getTextValue(_node, LOCALIZABLE_XPATH);
        if (isLocalizable != null && 
        		Boolean.TRUE.toString().equals(isLocalizable)) {
            itemClass = LOCALIZABLE_STRING_CODE;
        }
        return itemClass;
    }

    public void setPropertyItemClass(String itemClass) {
        // Mirrors setPropertyClass for the item class, and writes the same shared localizable
        // flag.
        String locStrVal = null;
        if (LOCALIZABLE_STRING_CODE.equals(itemClass)) {
            itemClass = "string";
            locStrVal = Boolean.TRUE.toString();
        }
        XspConfigUtil.setTextValue(_node, PROPERTY_ITEM_CLASS_XPATH, itemClass);
        XspConfigUtil.setTextValue(_node, LOCALIZABLE_XPATH, locStrVal);
    }

    public String getDefaultValue() {
        String value = XspConfigUtil.getTextValue(_node, DEFAULT_VALUE_XPATH);
        return value;
    }

    public void setDefaultValue(String value) {
        XspConfigUtil.setTextValue(_node, DEFAULT_VALUE_XPATH, value);
    }

    public String getEditor() {
        String value = XspConfigUtil.getTextValue(_node, EDITOR_XPATH);
        return value;
    }

    public void setEditor(String value) {
        XspConfigUtil.setTextValue(_node, EDITOR_XPATH, value);
    }
    
    public String getEditorParameter() {
        String value = XspConfigUtil.getTextValue(_node, EDITOR_PARAMETER_XPATH);
        return value;
    }

    public void setEditorParameter(String value) {
        XspConfigUtil.setTextValue(_node, EDITOR_PARAMETER_XPATH, value);
    }
    
    /**
     * Returns the collection-property setting, or "false" when it is not set.
     * @return the allow multiple values setting
     */
    public String getAllowMultipleValues() {
    	// An unset flag reads as "false" so callers always get a boolean string.
    	String val = XspConfigUtil.getTextValue(_node, ALLOW_MULTIPLE_VALUES_XPATH);
    	if(val!=null) {
    		return val;
    	}
        return "false";
    }

    public void setAllowMultipleValues(String newValue) {
    	// Boolean.valueOf is true only for "true" in any case; null or other text counts as false.
    	boolean newState = Boolean.valueOf(newValue);

        // Groups mark a collection through container-class only; their property-class is left
        // alone.
        if( XspConfigUtil.isGroup(_node)) {
            if( newState ) {
                XspConfigUtil.setTextValue(_node, CONTAINER_CLASS_XPATH, 
                        JAVA_UTIL_COLLECTION);
            } else {
                XspConfigUtil.removeNode(_node, CONTAINER_CLASS_XPATH);
            }
        } else {
            // For a plain property the collection type goes into property-class
            // and the original class is kept as property-item-class
            String value = XspConfigUtil.getTextValue(_node, PROPERTY_CLASS_XPATH);
            // Tracks whether the property is already a collection, so repeated calls with the same
            // state change nothing and the saved item class is not overwritten.
            boolean state = "java.util.Collection".equals(value);
            if (newState) {
                if (!state) {
                    // Example: property-class "string" switched on becomes property-class
                    // java.util.Collection with property-item-class "string".
                    XspConfigUtil.setTextValue(_node, PROPERTY_CLASS_XPATH, 
                    		"java.util.Collection");
                    XspConfigUtil.setTextValue(_node, PROPERTY_ITEM_CLASS_XPATH, value);
                }
            } else {
                if (state) {
                    // Switching off moves the saved item class back into property-class and
                    // removes property-item-class, reversing the step above.
                    String itemClass = XspConfigUtil.getTextValue(_node, PROPERTY_ITEM_CLASS_XPATH);
                    XspConfigUtil.setTextValue(_node, PROPERTY_CLASS_XPATH, itemClass);
                    XspConfigUtil.removeNode(_node, PROPERTY_ITEM_CLASS_XPATH);
                }
            }
            // A plain property never keeps a container-class, whichever way the flag went.
            XspConfigUtil.removeNode(_node, CONTAINER_CLASS_XPATH);
            
    		
        }
        // The raw string is written last in both branches, so getAllowMultipleValues returns
        // exactly what was passed in.
        XspConfigUtil.setTextValue(_node, ALLOW_MULTIPLE_VALUES_XPATH, newValue);
    }

    public String getRequired() {
        String value = XspConfigUtil.getTextValue(_node, REQUIRED_XPATH);
        return value;
    }

    public void setRequired(String newState) {
        XspConfigUtil.setTextValue(_node, REQUIRED_XPATH, newState);
    }
}
