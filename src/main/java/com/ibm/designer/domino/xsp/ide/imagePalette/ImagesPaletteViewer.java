/*
 * Palette viewer for the images palette that stores the editor-side palette target and can clear
 * its selection. The constructor installs ImagesPaletteEditPartFactory. deselectAllEntries resets
 * the button model of each selected figure and then drops the active tool.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.etools.xve.palette.provisional.PaletteTarget;
import com.ibm.etools.xve.palette.provisional.PaletteViewerAccess;

import java.util.List;

import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.palette.PaletteViewer;

public class ImagesPaletteViewer extends PaletteViewer implements PaletteViewerAccess{

	PaletteTarget _target;

	public ImagesPaletteViewer() {
		super();
		//add EditPartFactory to create NullEditParts for categories
		setEditPartFactory(new ImagesPaletteEditPartFactory());
	}
	
 
	public void setPaletteTarget(PaletteTarget target) {
		_target = target;
	}

	public PaletteTarget getPaletteTarget() {
		return _target;
	}

	public void deselectAllEntries() {
			// Only edit parts whose figure is Clickable are reset. Armed, pressed and selected are
			// all cleared so the button draws unselected.
			List selectedEditParts = getSelectedEditParts();
			if (selectedEditParts != null) {
				int len = selectedEditParts.size();
				for (int i = 0; i < len; i++) {
					Object obj = selectedEditParts.get(i);
					if (obj instanceof GraphicalEditPart) {
						IFigure figure = ((GraphicalEditPart) obj).getFigure();
						if (figure instanceof Clickable) {
							((Clickable) figure).getModel().setArmed(false);
							((Clickable) figure).getModel().setPressed(false);
							((Clickable) figure).getModel().setSelected(false);
						}
					}
				}
			}
		// Runs even when nothing was selected, so the active tool is always cleared.
		setActiveTool(null);
	}
	
	public boolean checkActivation(){
		return true;
	}
	
}
