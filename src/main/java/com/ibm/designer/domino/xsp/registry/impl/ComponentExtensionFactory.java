/*
 * Reads component-specific designer-extension children into seven extra slots and copies them onto
 * a ComponentExtensionImpl. String elements keep their first value, boolean elements are parsed
 * with a per-element default, and render-markup must hold a single text item.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import org.w3c.dom.Element;

public class ComponentExtensionFactory extends DefinitionExtensionFactory {

	private final int _categoryIndex; 
	private final int _selectedEventIndex;
	private final int _visibleIndex;
	private final int _renderMarkupIndex;
	private final int _inPaletteIndex;
	private final int _generateIdIndex;
	private final int _deprecatedIndex;

	public ComponentExtensionFactory(String extensionName) {
		super(extensionName);
		_categoryIndex=getNewArrayIndex();
		_selectedEventIndex=getNewArrayIndex();
		_visibleIndex=getNewArrayIndex();
		_renderMarkupIndex=getNewArrayIndex();
		_inPaletteIndex=getNewArrayIndex();
		_generateIdIndex=getNewArrayIndex();
		_deprecatedIndex=getNewArrayIndex();
	}

	@Override
	protected DesignerExtensionImpl createExtension() {
		return new ComponentExtensionImpl();
	}

	@Override
	protected boolean parseDesignerExtensionElement(RegistryAnnotaterInfo	info, Object[] values, Element element) {
		// Each recognized element returns true so the definition counts as found. The exception is
		// render-markup, which passes on parseMarkupElement's result, so rejected markup alone
		// produces no extension.
		String localName = element.getLocalName();
        if("category".equals(localName)) { //$NON-NLS-1$
        	parseSingleString(values, element, 
        			"category",  //$NON-NLS-1$
        			_categoryIndex);
            return true;
        }
        if("selected-event".equals(localName)) { //$NON-NLS-1$
        	parseSingleString(values, element,
        			"selected-event",  //$NON-NLS-1$
        			_selectedEventIndex);
            return true;
        }
        // visible defaults to true and is-deprecated to false; in-palette and generate-id take
        // their defaults from isInPalette and isGenId, which subclasses may override.
        if("visible".equals(localName)) { //$NON-NLS-1$
        	parseSingleBoolean(values, element,
        			"visible",  //$NON-NLS-1$
        			_visibleIndex,true);
            return true;
        }
        if("render-markup".equals(localName)) { //$NON-NLS-1$
        	return parseMarkupElement(element, values, _renderMarkupIndex,"render-markup"); //$NON-NLS-1$
        }
        if("in-palette".equals(localName)) { //$NON-NLS-1$
        	boolean defVal = isInPalette();
        	parseSingleBoolean(values, element,
        			"in-palette",  //$NON-NLS-1$
        			_inPaletteIndex,defVal);
            return true;
        }
        if("generate-id".equals(localName)) { //$NON-NLS-1$
        	boolean defVal = isGenId();
        	parseSingleBoolean(values, element,
        			"generate-id",  //$NON-NLS-1$
        			_generateIdIndex,defVal);
            return true;
        }
        // All earlier branches return, so any unmatched element reaches this else and goes to the
        // parent factory.
        if("is-deprecated".equals(localName)) { //$NON-NLS-1$
        	parseSingleBoolean(values, element,
        			"is-deprecated",  //$NON-NLS-1$
        			_deprecatedIndex,false);
            return true;
        } else {
        	return super.parseDesignerExtensionElement(info, values, element);
        }
	}

	@Override
	protected void updateCreated(DesignerExtensionImpl impl, Object[] values) {
		super.updateCreated(impl, values);
		
		ComponentExtensionImpl compImpl = (ComponentExtensionImpl)impl;
        
		// The category value is stored as the category id only; unlike ComplexExtensionFactory, no
		// label is derived here.
		String category = (String)values[_categoryIndex];
		if(category!=null) {
			compImpl.setCategoryId(category);
		}
		String event = (String)values[_selectedEventIndex];
		if(event!=null) {
			compImpl.setSelectedEvent(event);
		}
		// A Boolean slot stays null when its element was absent, so no setter is called and the
		// object keeps whatever value it already had.
		Boolean visible = (Boolean)values[_visibleIndex];
		if(visible!=null) {
			compImpl.setVisible(visible);
		}
		String renderMarkup=(String)values[_renderMarkupIndex];
		if(renderMarkup!=null) {
			compImpl.setRenderMarkup(renderMarkup);
		}
		Boolean inPalette = (Boolean)values[_inPaletteIndex];
		if(inPalette!=null) {
			compImpl.setInPalette(inPalette);
		}
		Boolean genId = (Boolean)values[_generateIdIndex];
		if(genId!=null) {
			compImpl.setGenerateId(genId);
		}
		Boolean deprecated = (Boolean)values[_deprecatedIndex];
		if(deprecated!=null) {
			compImpl.setDeprecated(deprecated);
		}
	}

	/**
	 * Default for in-palette passed to ParseUtil.getBoolean; a subclass can return true to change
	 * it.
	 */
	public boolean isInPalette() {
		return false;
	}

	/**
	 * Default for generate-id, true here, used the same way as isInPalette.
	 */
	public boolean isGenId() {
		return true;
	}
}
