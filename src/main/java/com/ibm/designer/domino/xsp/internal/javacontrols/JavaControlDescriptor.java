/*
 * Describes one Java-backed control for the palette by wrapping a palette control entry, and takes
 * every answer from that entry's faces definition.
 */
package com.ibm.designer.domino.xsp.internal.javacontrols;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.internal.XFacesPaletteItem;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.etools.xve.palette.PaletteItemInfo;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;

public class JavaControlDescriptor  extends ControlDescriptor {

	private XSPControlPaletteControl paletteWrapper;
	private XPagesKey key; 
	
	public JavaControlDescriptor(XSPControlPaletteControl wrapper) {
		this.paletteWrapper = wrapper;
	}

	/**
	 * True only for a component definition that the extension data marks for the palette; any
	 * other definition gives false.
	 */
	public boolean showInPaletteByDefault() {
		FacesDefinition definition = paletteWrapper.getDefinition();
		if(definition instanceof FacesComponentDefinition) {
			return DesignerExtensionUtil.isInPalette((FacesComponentDefinition)definition);
		}
		return false;
	}

	public boolean neverShowInPalette() {
		return false;
	}

	public PaletteItemInfo getPaletteItemInfo() {
		return new XFacesPaletteItem(paletteWrapper.getDefinition());

	}

	@Override
	public XPagesKey getKey() {
		// Built once from the definition's namespace URI and tag name, then cached, so later calls
		// return the same key.
		if(key == null) {
			key = new XPagesKey(paletteWrapper.getDefinition().getNamespaceUri(), paletteWrapper.getDefinition().getTagName());	
		}
		return key;
	}
}
