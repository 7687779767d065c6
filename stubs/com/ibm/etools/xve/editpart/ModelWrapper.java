/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import org.w3c.dom.Document;

/** The model of a design view's root: the document it shows. */
public class ModelWrapper {

	private Document document;

	public ModelWrapper(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	public void dispose() {
		document = null;
	}
}
