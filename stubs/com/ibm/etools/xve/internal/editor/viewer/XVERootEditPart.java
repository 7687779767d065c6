/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor.viewer;

import org.eclipse.gef.editparts.ScalableRootEditPart;

/** The root edit part of a design view. */
public class XVERootEditPart extends ScalableRootEditPart {
}
