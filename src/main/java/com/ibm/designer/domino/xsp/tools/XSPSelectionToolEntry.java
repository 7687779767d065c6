/*
 * Palette selection entry whose tool class is set to XSPSelectionTool when it is constructed.
 */
package com.ibm.designer.domino.xsp.tools;

import org.eclipse.gef.palette.SelectionToolEntry;

/**
 * Selection tool for XSP diagrams.
 */
public class XSPSelectionToolEntry extends SelectionToolEntry {
	public XSPSelectionToolEntry() {
		super();
		setToolClass(XSPSelectionTool.class);
	}
}
