/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

import org.w3c.dom.Node;

import com.ibm.etools.xve.viewer.ViewNode;
import com.ibm.etools.xve.viewer.submodel.SubModelContribution;
import com.ibm.etools.xve.viewer.submodel.SubModelLinkInfo;

/** A contribution for the schemas (namespaces) it is given: by itself it links nothing. */
public class ExtensibleSubModelContribution implements SubModelContribution {

	private final String[] ids;

	public ExtensibleSubModelContribution(SubModelContributionRegistry registry, String[] ids) {
		this.ids = ids;
	}

	public boolean canContribute(Node topNode, ViewNode node) {
		if (topNode == null || topNode.getNamespaceURI() == null || ids == null) {
			return false;
		}
		for (String id : ids) {
			if (topNode.getNamespaceURI().equals(id)) {
				return true;
			}
		}
		return false;
	}

	public SubModelLinkInfo getLinkInfo(Node topNode, ViewNode node) {
		return null;
	}
}
