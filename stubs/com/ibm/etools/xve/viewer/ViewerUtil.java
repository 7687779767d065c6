/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.etools.xve.editpart.NodeWrapper;
import com.ibm.etools.xve.viewer.submodel.SubModelContribution;

public class ViewerUtil {

	/** The DOM node an edit part shows, or null. */
	public static Node getNode(EditPart part) {
		if (part == null) {
			return null;
		}
		if (part instanceof XMLNodeEditPart) {
			return ((XMLNodeEditPart) part).getNode();
		}
		Object m = part.getModel();
		if (m instanceof NodeWrapper) {
			return ((NodeWrapper) m).getNode();
		}
		if (m instanceof ModelWrapper) {
			return ((ModelWrapper) m).getDocument();
		}
		return m instanceof Node ? (Node) m : null;
	}

	public static XMLGraphicalViewer getXMLGraphicalViewer(EditPart part) {
		return part != null && part.getViewer() instanceof XMLGraphicalViewer ? (XMLGraphicalViewer) part.getViewer() : null;
	}

	public static SubModelContribution getSubModelContribution(EditPart part) {
		XMLGraphicalViewer v = getXMLGraphicalViewer(part);
		return v != null ? v.getSubModelContribution() : null;
	}
}
