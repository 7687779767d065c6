/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.internal.view;

import org.eclipse.gef.ui.palette.PaletteViewer;

import com.ibm.etools.xve.palette.provisional.PaletteTarget;
import com.ibm.etools.xve.palette.provisional.PaletteViewerAccess;

/** A palette viewer that remembers its target editor. */
public class XVEPaletteViewer extends PaletteViewer implements PaletteViewerAccess {

	private PaletteTarget target;

	public void setPaletteTarget(PaletteTarget target) {
		this.target = target;
	}

	public PaletteTarget getPaletteTarget() {
		return target;
	}

	public void deselectAllEntries() {
		setActiveTool(null);
	}
}
