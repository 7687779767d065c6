/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.provisional;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.gef.ui.palette.PaletteViewer;

import com.ibm.etools.xve.editor.XMLVisualEditor;
import com.ibm.etools.xve.palette.PaletteItemInfo;

/**
 * The tool of a palette item: creates the item where the mouse is released in the target editor;
 * when done, the editor's default tool is active again.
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

	/**
	 * The edit domain cleared the palette's entry when it took this tool. The editor's own palette becomes the
	 * domain's palette viewer again before the domain loads its default tool, an entry of that palette: the viewer
	 * of this tool's palette (another one, e.g. the Images view's) has no edit part for it.
	 */
	@Override
	protected void handleFinished() {
		PaletteViewer own = getDomain() instanceof DefaultEditDomain && ((DefaultEditDomain) getDomain()).getEditorPart() instanceof XMLVisualEditor
				? ((XMLVisualEditor) ((DefaultEditDomain) getDomain()).getEditorPart()).getEditorPaletteViewer() : null;
		if (own != null) {
			getDomain().setPaletteViewer(own);
		}
		if (own != null || !unloadWhenFinished()) {
			super.handleFinished();
		} else {
			getDomain().setActiveTool(getDomain().getDefaultTool());
		}
	}
}
