/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import com.ibm.etools.xve.editpart.DocumentEditPart;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.etools.xve.editpart.TextEditPart;

/** Edit parts by node type: document, element, text. */
public class DefaultEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof ModelWrapper || model instanceof Document) {
			part = new DocumentEditPart();
		} else if (model instanceof Element) {
			part = new ElementEditPart();
		} else if (model instanceof Text) {
			part = new TextEditPart();
		} else {
			return null;
		}
		part.setModel(model);
		return part;
	}
}
