/*
 * Palette entry whose createTool returns an XVE PaletteCreationTool, with the template cast to
 * ImagesPaletteItemInfo and the viewer cast to PaletteViewerAccess. One image descriptor serves as
 * both the small and the large icon. The second constructor binds the viewer and takes the drop
 * target from it. With the first constructor, setViewer and setTarget must be called before
 * createTool, or the tool gets null for both.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.etools.xve.palette.provisional.PaletteCreationTool;
import com.ibm.etools.xve.palette.provisional.PaletteTarget;
import com.ibm.etools.xve.palette.provisional.PaletteViewerAccess;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.resource.ImageDescriptor;

public class ImagesPaletteEntry extends CombinedTemplateCreationEntry {

	PaletteTarget _target;
	PaletteViewer _viewer;

	public ImagesPaletteEntry(String label, String description,
			Object aTemplate, ImageDescriptor imageDescriptor) {
		super(label, description, aTemplate, null, imageDescriptor,
				imageDescriptor);
	}

	public ImagesPaletteEntry(String label, String description,
			ImagesPaletteItemInfo pii, ImageDescriptor imageDescriptor,
			ImagesPaletteViewer viewer) {
		this(label, description, pii, imageDescriptor);
		setViewer(viewer);
		setTarget(viewer.getPaletteTarget());
	}

	@Override
	public Tool createTool() {
		return new PaletteCreationTool(
				(ImagesPaletteItemInfo) getTemplate(),
				(PaletteViewerAccess) _viewer, _target);
	}

	public void setTarget(PaletteTarget target) {
		_target = target;

	}

	public void setViewer(PaletteViewer viewer) {
		_viewer = viewer;

	}

}
