/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.StyledElement (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.swidgets;

import java.util.HashMap;
import java.util.Map;

/**
 * A stylable part of a skinned widget (element name, pseudo class such as "hover", pseudo element)
 * and the style properties set on it. The platform's skin renderer is not rebuilt: the styles are
 * kept, not drawn.
 */
public class StyledElement {
	private final String elementName;
	private final String pseudoClassName;
	private final String pseudoElementName;
	private final Map<String, Object> styles = new HashMap<String, Object>();

	public StyledElement(String elementName, String pseudoClassName, String pseudoElementName) {
		this.elementName = elementName;
		this.pseudoClassName = pseudoClassName;
		this.pseudoElementName = pseudoElementName;
	}

	/** The element and one element per pseudo class of it. */
	static StyledElement[] of(String elementName, String... pseudoClassNames) {
		StyledElement[] elements = new StyledElement[pseudoClassNames.length + 1];
		elements[0] = new StyledElement(elementName, null, null);
		for (int i = 0; i < pseudoClassNames.length; i++) {
			elements[i + 1] = new StyledElement(elementName, pseudoClassNames[i], null);
		}
		return elements;
	}

	public String getElementName() {
		return elementName;
	}

	public String getPseudoClassName() {
		return pseudoClassName;
	}

	public String getPseudoElementName() {
		return pseudoElementName;
	}

	public void setStyles(Map<String, Object> values) {
		styles.putAll(values);
	}
}
