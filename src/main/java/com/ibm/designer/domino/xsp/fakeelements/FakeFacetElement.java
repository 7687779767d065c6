/*
 * Stands in for a named facet as a DOM element; its tag, local and node names are all the fixed
 * facet_fake, and the facet name is held apart.
 */
package com.ibm.designer.domino.xsp.fakeelements;

import org.w3c.dom.Element;

public class FakeFacetElement extends XSPFakeElement {

	private String facetName = null;
	
	public FakeFacetElement(Element model, String facet_name) {
		super(model);
		facetName = facet_name;
	}

	public String getTagName() {
		return "facet_fake";
	}

	public String getLocalName() {
		return "facet_fake";
	}

	public String getNodeName() {
		return "facet_fake";
	}
	
	public String getFacetName() {
		return facetName;
	}

}
