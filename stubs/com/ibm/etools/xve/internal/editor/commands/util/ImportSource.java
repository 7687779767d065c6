/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor.commands.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Parses source text into nodes of a target document. */
public class ImportSource {

	private final Document document;

	public ImportSource(Document document) {
		this.document = document;
	}

	/** A fragment of the target document holding the nodes of the source; text when it is no XML. */
	public DocumentFragment getFragment(String source) {
		DocumentFragment f = document.createDocumentFragment();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document parsed = dbf.newDocumentBuilder().parse(new InputSource(new StringReader("<r>" + source + "</r>"))); //$NON-NLS-1$ //$NON-NLS-2$
			for (Node n = parsed.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				f.appendChild(document.importNode(n, true));
			}
		} catch (Exception e) {
			f.appendChild(document.createTextNode(source));
		}
		return f;
	}
}
