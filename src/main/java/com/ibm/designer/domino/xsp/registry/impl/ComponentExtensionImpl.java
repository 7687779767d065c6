/*
 * Holds designer metadata for a component on top of the description, display name and icon
 * inherited through DefinitionExtensionImpl: a category id, a selected event, render markup, and
 * flags for visibility, palette membership, id generation and deprecation. Each value is stored by
 * a plain setter and returned unchanged by its getter, with no validation.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;

public class ComponentExtensionImpl extends DefinitionExtensionImpl implements
		ComponentDesignerExtension {

	private String _categoryId;
	private String _selectedEvent;

	/**
	 * Defaults: visible and id generation start true, palette membership and deprecation start
	 * false; CompositeComponentExtensionImpl flips the palette and id flags in its constructor.
	 */
	private boolean _visible = true;
	private boolean _inPalette = false;
	private boolean _generateId = true;
	private String _renderMarkup;
	private boolean _deprecated = false;

	public boolean isVisible() {
		return _visible;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public void setCategoryId(String categoryId) {
		_categoryId = categoryId;
	}

	public String getCategoryId() {
		return _categoryId;
	}

	public String getSelectedEvent() {
		return _selectedEvent;
	}

	public void setSelectedEvent(String event) {
		_selectedEvent = event;
	}

	public boolean isInPalette() {
		return _inPalette;
	}

	public void setInPalette(boolean inPalette) {
		_inPalette = inPalette;
	}

	public boolean isGenerateId() {
		return _generateId;
	}

	public void setGenerateId(boolean generateId) {
		_generateId = generateId;
	}

	public String getRenderMarkup() {
		return _renderMarkup;
	}

	public void setRenderMarkup(String renderMarkup) {
		_renderMarkup = renderMarkup;
	}

	public boolean isDeprecated() {
		return _deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		_deprecated = deprecated;
	}

}
