/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

import com.ibm.etools.xve.viewer.EditPolicyFactory;

public class LayoutEditPolicyFactory implements EditPolicyFactory {

	public Object getKey() {
		return EditPolicy.LAYOUT_ROLE;
	}

	public EditPolicy createEditPolicy(EditPart part) {
		return new DefaultLayoutEditPolicy();
	}
}
