/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

/** Makes the edit policy of one role (its key) for the edit parts of a design view. */
public interface EditPolicyFactory {

	Object getKey();

	/** The policy for the part, or null to leave the role empty. */
	EditPolicy createEditPolicy(EditPart part);
}
