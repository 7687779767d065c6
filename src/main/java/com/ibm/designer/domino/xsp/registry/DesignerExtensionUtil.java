/*
 * Reads the designer metadata stored on registry nodes under the "designer-extension" key and
 * answers palette and properties questions from it. The typed getters cast that stored object to
 * the interface that matches the kind of node. The query methods call these getters and fall back
 * to fixed defaults when no extension is present; composite components get the "custom" category
 * and a place in the palette. Category ids map to labels that are fetched once, when the class
 * loads. dump appends a bracketed text form of one extension to a buffer.
 */
package com.ibm.designer.domino.xsp.registry;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesExtensibleNode;
import com.ibm.xsp.registry.FacesProperty;

public class DesignerExtensionUtil {
    /**
     * All category labels are read from the resource bundle once, during class initialization, and
     * every later call reuses them.
     */
    private static final String CATEGORY_CUSTOM     = ResourceHandler.getString("DesignerExtensionUtil.custom");
    private static final String CATEGORY_BASICS     = ResourceHandler.getString("DesignerExtensionUtil.basics");
    private static final String CATEGORY_DATA       = ResourceHandler.getString("DesignerExtensionUtil.data");
    private static final String CATEGORY_EVENTS     = ResourceHandler.getString("DesignerExtensionUtil.events");
    private static final String CATEGORY_FORMAT     = ResourceHandler.getString("DesignerExtensionUtil.format");
    private static final String CATEGORY_STYLING    = ResourceHandler.getString("DesignerExtensionUtil.styling");
    private static final String CATEGORY_DOJO       = ResourceHandler.getString("DesignerExtensionUtil.dojo");
    private static final String CATEGORY_ACCESSIBILITY = ResourceHandler.getString("DesignerExtensionUtil.accessibility");
    
    /**
     * Unlike the other typed getters, this one accepts a null property and returns null for it.
     * The cast throws ClassCastException if the object stored on the property is not a
     * PropertyDesignerExtension.
     */
    public static PropertyDesignerExtension getPropertyExtension(FacesProperty prop) {    
    	if (prop == null) {    
    		return null;    
    	}	    
    	return (PropertyDesignerExtension)prop.getExtension("designer-extension");
    }
    
    /**
     * def must be non-null. If the stored extension does not implement the requested interface,
     * the cast throws ClassCastException. The same holds for the typed getters below.
     */
    public static DefinitionDesignerExtension getDefinitionExtension(FacesDefinition def) {
        return (DefinitionDesignerExtension)def.getExtension("designer-extension");
    }
    
    public static ComponentDesignerExtension getComponentExtension(FacesComponentDefinition def) {
        return (ComponentDesignerExtension)def.getExtension("designer-extension");
    }
    
    public static CompositeComponentDesignerExtension getCompositeComponentExtension(FacesCompositeComponentDefinition def) {
        return (CompositeComponentDesignerExtension)def.getExtension("designer-extension");
    }
    
    public static ComplexDesignerExtension getComplexExtension(FacesComplexDefinition def) {
    	return (ComplexDesignerExtension)def.getExtension("designer-extension");
    }
    
    public static DesignerExtension getExtension(FacesExtensibleNode node) {
    	return (DesignerExtension)node.getExtension("designer-extension");
    }

    /**
     * Appends display-name, then large-icon and small-icon, each only when it is non-null, then
     * description starting on a new line. For display name "Button" with only a small icon
     * "b.gif", the text begins [designer-extension display-name="Button" small-icon="b.gif"
     * description=" followed by a newline. ext must be non-null.
     */
    public static void dump(DesignerExtension ext, StringBuffer buf, int level) {
        buf.append("[designer-extension display-name=\"");
        buf.append(ext.getDisplayName());
        buf.append("\" ");
        
        Icon icon = ext.getIcon();
        if(icon!=null) {
            String largeIcon = icon.getLargeIcon();
            if(largeIcon!=null) {
                buf.append("large-icon=\"");
                buf.append(largeIcon);
                buf.append("\" ");
            }
            String smallIcon = icon.getSmallIcon();
            if(smallIcon!=null) {
                buf.append("small-icon=\"");
                buf.append(smallIcon);
                buf.append("\" ");
            }
        }
        
        buf.append("description=\"\n");
        buf.append(ext.getDescription());
        buf.append("\" ");
        
        buf.append("]\n");
    }
    
    // Return the display name of the category of a given property
    public static String getPropertyCategoryLabel(FacesDefinition def, FacesProperty prop) {
        // An explicit label on the property's extension wins. The composite fallback below returns
        // the localized custom label, while getPropertyCategoryId returns the bare id "custom".
        PropertyDesignerExtension pdx = getPropertyExtension(prop);
        if(pdx!=null) {
            String cat = pdx.getCategoryLabel();
            if(cat!=null) {
                return cat;
            }
        }
        // No custom declaration, so fall back to custom category for composites
        if(def instanceof FacesCompositeComponentDefinition) {
            return DesignerExtensionUtil.CATEGORY_CUSTOM;
        }
        return null;
    }

    // Return the id of the category of a given property
    public static String getPropertyCategoryId(FacesDefinition def, FacesProperty prop) {
        // Mirrors getPropertyCategoryLabel but yields ids. A composite whose property declares no
        // category id gives "custom"; any other definition gives null.
        PropertyDesignerExtension pdx = getPropertyExtension(prop);
        if(pdx!=null) {
            String cat = pdx.getCategoryId();
            if(cat!=null) {
                return cat;
            }
        }
        // No custom declaration, so fall back to custom category for composites
        if(def instanceof FacesCompositeComponentDefinition) {
            return "custom";
        }
        return null;
    }

    /**
     * Maps a category id to its localized label. The first character picks the branch and a full
     * equals check confirms it. For example, "dojo" goes to 'd', fails the "data" test and matches
     * "dojo". Near misses such as "dat", ids with no case such as "custom", null and the empty
     * string all fall through to null.
     */
    public static String findPropertyCategoryLabelFromId(String id) {
        if(id!=null && id.length()>0) {
            switch(id.charAt(0)) {
                case 'a':
                    if("accessibility".equals(id)) {
                        return DesignerExtensionUtil.CATEGORY_ACCESSIBILITY;
                    }
                break;
                case 'b':
                    if("basics".equals(id)) {
                        return DesignerExtensionUtil.CATEGORY_BASICS;
                    }
                break;
                case 'd':
                    if("data".equals(id)) {
                        return DesignerExtensionUtil.CATEGORY_DATA;
                    }
                    if("dojo".equals(id)) {
                        return DesignerExtensionUtil.CATEGORY_DOJO;
                    }
                break;
                case 'e':
                    if("events".equals(id)) {
                        return DesignerExtensionUtil.CATEGORY_EVENTS;
                    }
                break;
                case 'f':
                    if("format".equals(id)) {
                        return DesignerExtensionUtil.CATEGORY_FORMAT;
                    }
                break;
                case 's':
                    if("styling".equals(id)) {
                        return DesignerExtensionUtil.CATEGORY_STYLING;
                    }
                break;
            }
        }
        return null;
    }
    
    /**
     * Only component definitions can be visible. Anything else, including null, gives false, and a
     * component with no extension defaults to true.
     */
    public static boolean isVisible(FacesDefinition def) {
        if(def instanceof FacesComponentDefinition) {
            ComponentDesignerExtension cdx = getComponentExtension((FacesComponentDefinition)def);
            if(cdx!=null) {
                return cdx.isVisible();
            }
            // Default to visible
            return true;
        }
        return false;
    }
    
    /**
     * The extension decides when one is present; without one, only composite components are placed
     * in the palette.
     */
    public static boolean isInPalette(FacesComponentDefinition def) {
        ComponentDesignerExtension cdx = getComponentExtension(def);
        if(cdx!=null) {
            return cdx.isInPalette();
        }
        // default to true for composite components
        if(def instanceof FacesCompositeComponentDefinition) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the category id of a complex definition that carries an extension, and null for
     * every other definition.
     */
    public String getComplexCategory(FacesDefinition def) {
        if(def instanceof FacesComplexDefinition) {
            ComplexDesignerExtension cdx = getComplexExtension((FacesComplexDefinition)def);
            if(cdx!=null) {
                return cdx.getCategoryId();
            }
        }
        return null;
    }

    /**
     * Returns null when def is not a component or has no extension; otherwise it returns whatever
     * event the extension names.
     */
    public static String getSelectedEvent(FacesDefinition def) {
        if(def instanceof FacesComponentDefinition) {
            ComponentDesignerExtension cdx = getComponentExtension((FacesComponentDefinition)def);
            if(cdx!=null) {
                return cdx.getSelectedEvent();
            }
        }
        return null;
    }
    
    /**
     * The property's since value takes precedence. def supplies the value when prop is null or has
     * no since, so def must be non-null in those cases.
     */
    public static String getSinceVersion(FacesDefinition def, FacesProperty prop) {
    	String since = null;
		if (prop != null) {
			since = prop.getSince();
		}
		if (since == null) {
			since = def.getSince();
		}
		
		return since;
    }

}
