/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

import com.ibm.etools.xve.viewer.EditPolicyFactory;

public class DropEditPolicyFactory implements EditPolicyFactory {

	public static final String ROLE = "DropEditPolicy"; //$NON-NLS-1$

	public Object getKey() {
		return ROLE;
	}

	public EditPolicy createEditPolicy(EditPart part) {
		return new DropEditPolicy();
	}
}
