/*
 * Names the elements and attributes of the components registration markup, with the indentation
 * showing how they nest. The components element carries the panel, style, schema, layout and
 * factory attributes. Under it, paletteInfo holds paletteItem and category entries, while
 * component elements carry a style class, a category and the alternateTags and panels children.
 */
package com.ibm.designer.domino.xsp.internal;

/**
 * This class contains all of the string constants for the components registration.
 */
public interface IComponentsConstants {
	
	/**
	 * Fields declared in an interface are implicitly public, static and final, so these are
	 * compile-time constants for every class that uses or implements the interface.
	 */
	static final String ELT_COMPONENTS = "components";//$NON-NLS-1$
	
		static final String ATTR_PANELS_FACTORY = "panelsFactory";//$NON-NLS-1$
		static final String ATTR_STYLE_CLASS_PROVIDER = "styleClassProvider";//$NON-NLS-1$
		static final String ATTR_SCHEMAURI ="schemaUri";//$NON-NLS-1$
		
		static final String ATTR_CONTROL_PROPERTIES = "controlProperties";//$NON-NLS-1$
		
		static final String ATTR_LAYOUT_MANAGER_FACTORY = "layoutManagerFactory";//$NON-NLS-1$
		static final String ATTR_FIGURE_FACTORY = "figureFactory";//$NON-NLS-1$
		static final String ATTR_PAINTER_FACTORY = "painterFactory";//$NON-NLS-1$
		static final String ATTR_EDIT_POLICY_FACTORY = "editPolicyFactory";//$NON-NLS-1$
		static final String ATTR_EDIT_PART_FACTORY = "editPartFactory";//$NON-NLS-1$
		static final String ATTR_SELECTION_HANDLER_FACTORY = "selectionHandlerFactory";//$NON-NLS-1$
		static final String ATTR_NEVER_SHOW_IN_PALETTE = "neverShowInPalette";//$NON-NLS-1$
		static final String ATTR_VISUALIZATION_FACTORY = "visualizationFactory";//$NON-NLS-1$
		
		static final String ELT_PALETTE_INFO = "paletteInfo";//$NON-NLS-1$
			static final String ELT_PALETTE_ITEM = "paletteItem";//$NON-NLS-1$
				/**
				 * The contributor element sits inside paletteItem and carries the class, action
				 * and tagName attributes indented beneath it.
				 */
				static final String ELT_CONTRIBUTOR="contributor";//$NON-NLS-1$
					static final String ATT_CONTRIBUTOR_CLASS="class";//$NON-NLS-1$
					static final String ATT_ACTION_CLASS_NAME="action";//$NON-NLS-1$
					static final String ATTR_TAG_NAME = "tagName";//$NON-NLS-1$
				/**
				 * These attributes belong to paletteItem itself, one level above contributor.
				 */
				static final String ATT_ID = "id";//$NON-NLS-1$
				static final String  ATT_LABEL = "label";//$NON-NLS-1$
				static final String  ATT_DESCRIPTION = "description";//$NON-NLS-1$
				static final String  ATT_ICON_LARGE = "iconLarge";//$NON-NLS-1$
				static final String  ATT_ICON_SMALL = "iconSmall";//$NON-NLS-1$
				static final String  ATT_VISIBLE = "visible";//$NON-NLS-1$
				static final String ATT_IN_DEFAULT_PALETTE="inDefaultPalette";//$NON-NLS-1$	
			static final String ELT_CATEGORY = "category";//$NON-NLS-1$
		
		static final String ELT_COMPONENT = "component";//$NON-NLS-1$
			static final String ATTR_STYLE_CLASS = "styleClass";//$NON-NLS-1$
			/**
			 * Holds the same text, "category", as ELT_CATEGORY. This one names an attribute of
			 * component, while ELT_CATEGORY names an element under paletteInfo.
			 */
			static final String ATTR_CATEGORY_ID = "category";//$NON-NLS-1$
			static final String ELT_ALTERNATE_TAGS = "alternateTags";//$NON-NLS-1$
			static final String ELT_PANELS = "panels";//$NON-NLS-1$
				/**
				 * Icon attribute of the panels element.
				 */
				static final String ATT_PANELS_ICON = "icon";//$NON-NLS-1$
}
