/*
 * Form element edit part whose child parts are never refreshed.
 */
package com.ibm.designer.domino.xsp.editpart;

public class IgnoredResourcesElementEditPart extends FormElementEditPart {
	protected void refreshChildren() {
		// don't refresh children
	}
}
