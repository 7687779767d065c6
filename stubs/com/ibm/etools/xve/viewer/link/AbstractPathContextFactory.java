/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.link;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.ibm.etools.xve.viewer.ViewNode;

/** Resolves links against the folder of the document's location (its base location). */
public abstract class AbstractPathContextFactory implements PathContextFactory {

	public PathContext createPathContext(Node node, ViewNode viewNode) {
		Document doc = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
		return createPathContext(doc != null ? doc.getDocumentURI() : null, doc, viewNode);
	}

	public PathContext createPathContext(String location, Document document, ViewNode viewNode) {
		final IPath base = location != null ? new Path(location.startsWith("file:") ? location.substring(5) : location).removeLastSegments(1) : null; //$NON-NLS-1$
		return new PathContext() {
			public IPath getFileBase() {
				return base;
			}
		};
	}
}
