package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.etools.xve.palette.provisional.PaletteViewerAccess;

import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * This class handles disabling the selection of palette items first by
 * AbstractTool selects the PaletteEntry part which happen to be tool item in
 * the case folders
 * 
 */
public class ImagesPaletteSelectionTool extends SelectionTool {

	public ImagesPaletteSelectionTool() {
	}

	/**
	 * @see org.eclipse.gef.tools.SelectionTool#handleButtonDown(int)
	 */
	protected boolean handleButtonDown(int button) {
		// A left click on an entry that is already selected clears every palette selection and
		// consumes the event, so a second click toggles the entry off instead of reselecting it.
		if (button == 1) {
			EditPartViewer currentViewer = getCurrentViewer();
			if (currentViewer instanceof PaletteViewerAccess) {
				EditPart targetEditPart = getTargetEditPart();
				if (targetEditPart != null
						&& targetEditPart instanceof GraphicalEditPart) {
					IFigure figure = ((GraphicalEditPart) targetEditPart)
							.getFigure();
					if (figure instanceof Clickable
							&& ((Clickable) figure).isSelected()) {
						((PaletteViewerAccess) currentViewer)
								.deselectAllEntries();
						// entry selected before and now selected again, so
						// deselect it
						return true;
					}
				}
			}
		}
		return super.handleButtonDown(button);
	}

	/**
	 * @see org.eclipse.gef.tools.SelectionTool#handleKeyUp(KeyEvent)
	 */
	protected boolean handleKeyUp(KeyEvent e) {
		// Escape clears the palette selection only in a viewer that supports it; other viewers and
		// other keys fall through to the default handling.
		if (e != null && e.keyCode == SWT.ESC) {
			EditPartViewer currentViewer = getCurrentViewer();
			if (currentViewer instanceof PaletteViewerAccess) {
				((PaletteViewerAccess) currentViewer).deselectAllEntries();
				return true;
			}
		}
		return super.handleKeyUp(e);
	}
}
