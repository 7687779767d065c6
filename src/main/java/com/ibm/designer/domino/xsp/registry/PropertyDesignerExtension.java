/*
 * Contract for designer metadata on properties: category id and label, editor and its parameter,
 * default and suggested values, sub-category, visibility, validation formula, and event, style and
 * deprecation flags.
 */
package com.ibm.designer.domino.xsp.registry;

public interface PropertyDesignerExtension extends DesignerExtension {
	
    String getCategoryId();
    String getCategoryLabel();
    String getEditorId();
	String getEditorParameter();
    String getDesignerDefaultValue();
    String getJsfDefaultValue();
	String getJsfSuggestedValue();
    String getSubCategory();
    String getVisible();
	String getValidationFormula();
	boolean isEvent();
	String[] getStylesExcluded();
	boolean isStyleClass();
	boolean isDeprecated();
}
