/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.provisional;

import org.eclipse.ui.IEditorPart;

/** The editor a palette inserts into. */
public interface PaletteTarget {

	IEditorPart getEditorPart();
}
