/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.provisional;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;

import com.ibm.etools.xve.palette.PaletteItemInfo;

/**
 * The tool of a palette item: creates the item where the mouse is released in the target editor;
 * when done, the palette's selection is cleared.
 */
public class PaletteCreationTool extends CreationTool {

	private final PaletteViewerAccess viewer;
	private final PaletteTarget target;

	public PaletteCreationTool(final PaletteItemInfo item, PaletteViewerAccess viewer, PaletteTarget target) {
		super(new CreationFactory() {
			public Object getNewObject() {
				return item;
			}

			public Object getObjectType() {
				return item.getClass();
			}
		});
		this.viewer = viewer;
		this.target = target;
	}

	public PaletteTarget getPaletteTarget() {
		return target;
	}

	@Override
	protected void handleFinished() {
		super.handleFinished();
		if (viewer != null) {
			viewer.deselectAllEntries();
		}
	}
}
