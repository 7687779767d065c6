/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;

/** The context menu of a visual editor's palette. */
public class XVEPaletteContextMenuProvider extends PaletteContextMenuProvider {

	public XVEPaletteContextMenuProvider(PaletteViewer viewer) {
		super(viewer);
	}

	@Override
	public void setViewer(EditPartViewer viewer) {
		super.setViewer(viewer);
	}
}
