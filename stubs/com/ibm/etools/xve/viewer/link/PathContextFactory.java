/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.link;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.ibm.etools.xve.viewer.ViewNode;

public interface PathContextFactory {

	PathContext createPathContext(Node node, ViewNode viewNode);

	PathContext createPathContext(String location, Document document, ViewNode viewNode);
}
