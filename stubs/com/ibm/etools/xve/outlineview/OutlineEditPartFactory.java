/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.outlineview;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import com.ibm.etools.xve.editor.XVEModel;

/** Outline parts by model: the model, elements and texts. */
public class OutlineEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		if (model instanceof XVEModel) {
			return new ModelTreeEditPart((XVEModel) model);
		}
		if (model instanceof Element) {
			return new ElementTreeEditPart((Element) model);
		}
		if (model instanceof Text) {
			return new TextTreeEditPart((Text) model);
		}
		return null;
	}
}
