/*
 * Palette leaf that pairs a display label with the faces definition it inserts, and takes its
 * namespace from that definition.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.xsp.registry.FacesDefinition;

public class XSPControlPaletteControl extends XSPControlPaletteItem implements Comparable<XSPControlPaletteControl> {
	private FacesDefinition def;
	
	public XSPControlPaletteControl(String label, FacesDefinition def) {
		super(def.getNamespaceUri(), label);
		this.def  = def;
	}
	
	public FacesDefinition getDefinition() {
		return this.def;
	}

	/**
	 * Orders by label, ascending: negating the other label's comparison gives exactly the sign of
	 * comparing this label with the other's.
	 */
	public int compareTo(XSPControlPaletteControl other) {
		return -1 * other.getLabel().compareTo(getLabel());
	}
}
