/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.submodel;

import org.w3c.dom.Node;

import com.ibm.etools.xve.viewer.ViewNode;

/** Finds the documents that nodes of a design view show inside themselves. */
public interface SubModelContribution {

	boolean canContribute(Node topNode, ViewNode node);

	SubModelLinkInfo getLinkInfo(Node topNode, ViewNode node);
}
