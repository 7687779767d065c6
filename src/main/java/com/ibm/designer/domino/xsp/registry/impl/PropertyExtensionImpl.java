/*
 * Value object for a property's designer metadata, filled by
 * PropertyExtensionFactory.updateCreated from parsed tags and read through the getters. Visibility
 * is kept as a raw string, unlike the boolean in ComponentExtensionImpl. The event, style-class
 * and deprecated flags stay false when their tags are absent, and the string fields stay null.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;

public class PropertyExtensionImpl extends DesignerExtensionImpl implements
		PropertyDesignerExtension {
	private String _editorId;
	private String _editorParameter;
	private String _categoryId;
	private String _categoryLabel;
	private String _designerDefaultValue;
	/**
	 * The JSF default and suggested values come from tags placed directly on the property, while
	 * the designer default above comes from a default-value tag inside the designer extension.
	 */
	private String _jsfDefaultValue;
	private String _jsfSuggestedValue;
	private String _subCategory;
	/**
	 * Holds the text of the visible tag as parsed; nothing in this class evaluates it.
	 */
	private String _visible;
	private String _validationFormula;
	private boolean _event;
	/**
	 * Names taken from a comma-separated styles-excluded tag, already trimmed with empty entries
	 * removed; null when the tag was absent or had no usable names. The setter stores the given
	 * array reference and the getter returns that same reference.
	 */
	private String[] _stylesExcluded;
	private boolean _styleClass;
	private boolean _deprecated;
	
	public boolean isEvent() {
		return _event;
	}

	public void setEvent(boolean event) {
		this._event = event;
	}

	public String getDesignerDefaultValue() {
		return _designerDefaultValue;
	}

	public void setDesignerDefaultValue(String designerDefaultValue) {
		_designerDefaultValue = designerDefaultValue;
	}

	public String getEditorId() {
		return _editorId;
	}

	public void setEditorId(String editorId) {
		_editorId = editorId;
	}

	public String getJsfDefaultValue() {
		return _jsfDefaultValue;
	}

	public void setJsfDefaultValue(String jsfDefaultValue) {
		_jsfDefaultValue = jsfDefaultValue;
	}

	public String getJsfSuggestedValue() {
		return _jsfSuggestedValue;
	}

	public void setJsfSuggestedValue(String jsfSuggestedValue) {
		_jsfSuggestedValue = jsfSuggestedValue;
	}

	public String getValidationFormula() {
		return _validationFormula;
	}

	public void setValidationFormula(String validationFormula) {
		_validationFormula = validationFormula;
	}

	public String getVisible() {
		return _visible;
	}

	public void setVisible(String visible) {
		_visible = visible;
	}

	public String getCategoryId() {
		return _categoryId;
	}

	public void setCategoryId(String categoryId) {
		_categoryId = categoryId;
	}

	public String getCategoryLabel() {
		return _categoryLabel;
	}

	public void setCategoryLabel(String categoryLabel) {
		_categoryLabel = categoryLabel;
	}

	public String getSubCategory() {
		return _subCategory;
	}

	public void setSubCategory(String subcategory) {
		_subCategory = subcategory;
	}

	public String getEditorParameter() {
		return _editorParameter;
	}

	public void setEditorParameter(String editorParameter) {
		_editorParameter = editorParameter;
	}

	public String[] getStylesExcluded() {
		return _stylesExcluded;
	}
	public void setStylesExcluded(String[] stylesExcluded) {
		this._stylesExcluded = stylesExcluded;
	}
	public boolean isStyleClass() {
		return _styleClass;
	}
	public void setStyleClass(boolean styleClass) {
		this._styleClass = styleClass;
	}
	
	public boolean isDeprecated() {
		return _deprecated;
	}
	public void setDeprecated(boolean deprecated) {
		this._deprecated = deprecated;
	}
}
