/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.dragdrop;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.Request;
import org.eclipse.swt.dnd.Transfer;

/** Drops of a transfer on a design view: a creation request of the dropped data at the mouse. */
public class XVEDropTargetAdapter extends AbstractTransferDropTargetListener {

	private final EditorDropVisualTargetAdapter target;

	public XVEDropTargetAdapter(EditPartViewer viewer, Transfer transfer, EditorDropVisualTargetAdapter target) {
		super(viewer, transfer);
		this.target = target;
	}

	protected EditorDropVisualTargetAdapter getVisualTarget() {
		return target;
	}

	@Override
	protected Request createTargetRequest() {
		return new CreateRequest();
	}

	@Override
	protected void updateTargetRequest() {
		((CreateRequest) getTargetRequest()).setLocation(getDropLocation());
	}
}
