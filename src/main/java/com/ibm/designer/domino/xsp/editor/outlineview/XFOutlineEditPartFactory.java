/*
 * Maps outline model objects to edit parts, and passes the faces registry given at construction to
 * element parts so they can label nodes.
 */
package com.ibm.designer.domino.xsp.editor.outlineview;

import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.outlineview.OutlineEditPartFactory;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XFOutlineEditPartFactory extends OutlineEditPartFactory {

	public XFOutlineEditPartFactory(FacesRegistry facesRegistry) {
		_registry = facesRegistry;
	}

	/**
	 * Create the outline EditPart for the given model.
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		// Text is tested before Node because a Text is also a Node; in the other order, text would
		// get element parts.
		if (model instanceof Text) {
			return new XFTextTreeEditPart((Text) model);
		} else if (model instanceof XVEModel) {
			return new XFModelTreeEditPart((XVEModel) model);
		} else if (model instanceof Node) {
			return new XFElementTreeEditPart((Node) model, _registry);
		} else {
			// Any other model object gets no edit part.
			return null;
		}
	}
	private FacesRegistry _registry;
}
