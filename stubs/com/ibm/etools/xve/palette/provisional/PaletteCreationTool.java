/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.provisional;

import org.eclipse.gef.tools.CreationTool;

/** The tool of a palette item: creates the item where the mouse is released. */
public class PaletteCreationTool extends CreationTool {
}
