/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor;

import org.w3c.dom.Document;

/** The document a design view shows. */
public interface XVEModel {

	Document getDocument();

	void dispose();
}
