/*
 * Supplies palette drag data through the inherited template-transfer behaviour; the getTemplate
 * override only defers to the superclass.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;

public class ImagesPaletteTransferDragSourceListener extends TemplateTransferDragSourceListener{
	
	public ImagesPaletteTransferDragSourceListener(EditPartViewer viewer) {
		super(viewer);
	}
	
	protected Object getTemplate() {
		return super.getTemplate();
	}

}
