/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.outlineview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.ibm.etools.xve.editor.XVEModel;

/** The root of the outline: the model's document; its children are the document's elements. */
public class ModelTreeEditPart extends AbstractTreeEditPart {

	public ModelTreeEditPart(XVEModel model) {
		super(model);
	}

	@Override
	protected String getText() {
		return ""; //$NON-NLS-1$
	}

	@Override
	protected List getModelChildren() {
		Document d = ((XVEModel) getModel()).getDocument();
		List children = new ArrayList();
		if (d != null) {
			for (Node n = d.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					children.add(n);
				}
			}
		}
		return children;
	}
}
