/*
 * Outline edit part for the whole XVE model; on deactivation it also detaches itself from its root
 * parent and that root's viewer.
 */
package com.ibm.designer.domino.xsp.editor.outlineview;

import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.outlineview.ModelTreeEditPart;

import org.eclipse.gef.editparts.RootTreeEditPart;

public class XFModelTreeEditPart extends ModelTreeEditPart {

	public XFModelTreeEditPart(XVEModel xm) {
		super(xm);
	}

	@Override
	protected String getText() {
		return super.getText();
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		// Only a GEF root edit part parent has its viewer cleared.
		if(getParent() instanceof RootTreeEditPart) {
			RootTreeEditPart part = (RootTreeEditPart)getParent();
			part.setViewer(null);
		}
		super.setParent(null);
	}
}
