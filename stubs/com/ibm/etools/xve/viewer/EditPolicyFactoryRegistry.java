/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

/** The edit-policy factories of a design view, one per role; a later one replaces an earlier one. */
public class EditPolicyFactoryRegistry {

	private final Map<Object, EditPolicyFactory> factories = new LinkedHashMap<Object, EditPolicyFactory>();

	public void registerFactory(EditPolicyFactory factory) {
		factories.put(factory.getKey(), factory);
	}

	public void installEditPolicies(EditPart part) {
		for (EditPolicyFactory f : factories.values()) {
			EditPolicy p = f.createEditPolicy(part);
			if (p != null) {
				part.installEditPolicy(f.getKey(), p);
			}
		}
	}
}
