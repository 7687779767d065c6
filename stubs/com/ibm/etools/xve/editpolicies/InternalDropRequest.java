/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpolicies;

import org.eclipse.gef.requests.ChangeBoundsRequest;

/** A drop of edit parts dragged inside the same design view. */
public class InternalDropRequest extends ChangeBoundsRequest {

	public static final String REQ_INTERNAL_DROP = "xve internal drop"; //$NON-NLS-1$

	public InternalDropRequest() {
		super(REQ_INTERNAL_DROP);
	}
}
