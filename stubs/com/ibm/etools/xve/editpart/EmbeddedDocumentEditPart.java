/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

/** The edit part of a document shown inside another document. */
public class EmbeddedDocumentEditPart extends DocumentEditPart {

	public boolean isEmbeddedDocument() {
		return true;
	}
}
