/*
 * Overrides the entry case of GEF's palette edit-part factory, so tool entries get an
 * ImagesPaletteEditPart; the model is cast to PaletteEntry.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteEditPartFactory;

public class ImagesPaletteEditPartFactory extends PaletteEditPartFactory{

	protected EditPart createEntryEditPart(EditPart parentEditPart, Object model) {
		EditPart editPart = new ImagesPaletteEditPart((PaletteEntry)model);
		return editPart;
	}

}
