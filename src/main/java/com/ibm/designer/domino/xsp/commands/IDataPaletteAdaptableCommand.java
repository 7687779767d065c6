package com.ibm.designer.domino.xsp.commands;

import org.w3c.dom.Element;

/**
 * Implemented by DataPalette commands that have a reference to the element to be
 * dropped in the target document
 * 
 */
public interface IDataPaletteAdaptableCommand {
	Element getElementToDrop();
	/**
	 * Used by commands that drop several elements at once.
	 */
	Element[] getElementsToDrop();
}
