/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.link;

import org.w3c.dom.Node;

import com.ibm.etools.xve.viewer.ViewNode;

public interface PathResolverFactory {

	PathResolver createPathResolver(Node node, ViewNode viewNode);
}
