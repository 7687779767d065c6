/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpolicies;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;
import com.ibm.etools.xve.viewer.ViewerUtil;

/** Moves the dragged nodes to the selected range. */
public class SimpleDropCommand extends AbstractSelectionCommand {

	private final ChangeBoundsRequest request;

	public SimpleDropCommand(ChangeBoundsRequest request) {
		super("Drop"); //$NON-NLS-1$
		this.request = request;
	}

	protected ChangeBoundsRequest getRequest() {
		return request;
	}

	@Override
	protected void doExecute(Range target) {
		List parts = request.getEditParts();
		if (parts == null) {
			return;
		}
		for (Object o : parts) {
			Node n = ViewerUtil.getNode((EditPart) o);
			if (n != null && n.getParentNode() != null) {
				target.insertNode(n.getParentNode().removeChild(n));
				target.setStartAfter(n);
				target.collapse(true);
			}
		}
	}
}
