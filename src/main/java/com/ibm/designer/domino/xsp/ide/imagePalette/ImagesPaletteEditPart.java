/*
 * Palette tool-entry edit part that owns the SWT image it shows. Each setImageDescriptor call
 * disposes the previous image and creates a new one for the figure, and deactivate disposes the
 * current image before GEF's own deactivation.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import org.eclipse.gef.internal.ui.palette.editparts.ToolEntryEditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ImagesPaletteEditPart extends ToolEntryEditPart {

	private Image _image;

	public ImagesPaletteEditPart(PaletteEntry model) {
		super(model);
	}

	public void deactivate() {
		disposeImage();
		super.deactivate();
	}


	private void disposeImage() {
		if( _image != null ){
			if (!_image.isDisposed()){
				_image.dispose();
				_image = null;
			}
		}
		
	}
	
    protected void setImageDescriptor(ImageDescriptor image) {
    	disposeImage();
    	_image = image.createImage();
    	setImageInFigure(_image);
    }	

}
