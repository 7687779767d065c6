/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor.viewer;

import org.eclipse.gef.EditPart;

import com.ibm.etools.xve.viewer.ViewNode;
import com.ibm.etools.xve.viewer.ViewerUtil;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;

public class ViewNodeFactory {

	public static ViewNode createViewNode(EditPart part) {
		final XMLGraphicalViewer viewer = ViewerUtil.getXMLGraphicalViewer(part);
		return new ViewNode() {
			public XMLGraphicalViewer getXMLGrapicalViewer() {
				return viewer;
			}
		};
	}
}
