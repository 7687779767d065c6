/*
 * Reads and writes facet data on XPage DOM nodes: the facetName attribute, the xp:key facet key,
 * and the this.facets container that holds keyed facets. setFacetKey dispatches on node type,
 * wrapping text in a styled element and fragment contents in a panel so that the key lands on an
 * element. getFacets finds keyed facets inside this.facets, or returns the ordinary children when
 * no key is given. createFacet makes sure the container exists through checkFacets, adds a keyed
 * element and makes its ids unique. checkFacetsForDeletion drops the container once it has no
 * element children.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class FacetUtil {

	private static final String DERIVED_FACET_TAG = "this.facets"; //$NON-NLS-1$
	private static final String FACET_NAME = "facetName"; //$NON-NLS-1$
	private static final String FACET_KEY__QNAME = "xp:key"; //$NON-NLS-1$


	public static String getFacetName( Element element ) {
		return FormModelUtil.getAttribute( element, FACET_NAME );
	}

	/**
	 * Null removes the attribute, while an empty string is stored as is.
	 */
	public static void setFacetName( Element element, String value ) {
		if (value == null) {
			element.removeAttribute(FACET_NAME);
		} else {
			element.setAttribute(FACET_NAME, value);
		}
	}

	public static String getFacetKey( Element element ) {
		return DOMUtil.getAttributeValue(element, FACET_KEY__QNAME);
	}

	private static void setFacetKey( Element element, String facetKey ) {
		if (facetKey == null) {
			element.removeAttribute(FACET_KEY__QNAME);
		} else {
			element.setAttribute(FACET_KEY__QNAME, facetKey);
		}
	}

	private static void setFacetKey( Text node, String facetName ) {
		// A null or empty key leaves the text untouched, so no wrapper element is created.
		if (StringUtil.isEmpty(facetName)) {
			return;   // nothing to do
		}

		// No panels in a style span dude.
		Element newTextElement  = ParagraphUtil.createStyledText(node.getOwnerDocument(), node.getNodeValue());
		Node        parent      = node.getParentNode();
		// replaceChild returns the original text node, which is then moved inside the new element;
		// the text node must already have a parent.
		Node        oldChild    = parent.replaceChild(newTextElement, node);
		newTextElement.appendChild(oldChild);

		FacetUtil.setFacetKey(newTextElement, facetName);
	}

	private static void setFacetKey( DocumentFragment node, String facetName ) {
		if (StringUtil.isEmpty(facetName)) {
			return;   // nothing to do
		}

		NodeList list = node.getChildNodes();
		int count = list.getLength();

		// A single child gets the key through the node-type dispatcher, while zero or several
		// children are gathered into a new xp panel.
		if (count == 1) {
			FacetUtil.setFacetKey(node.getChildNodes().item(0), facetName);
		} else {
			// Create a panel and move the elements into the panel.
			Document _doc = node.getOwnerDocument();
			Element panel = FormModelUtil.createXPagesElement(_doc, "panel"); //$NON-NLS-1$

			// Appending the fragment moves all of its children into the panel.
			panel.appendChild(node);

			// The panel, now holding the former children, becomes the fragment's only child, so
			// inserting the fragment later inserts one keyed panel.
			node.appendChild(panel);

			FacetUtil.setFacetKey(panel, facetName);

		}
	}

	public static void setFacetKey( Node node, String facetName ) {
		switch(node.getNodeType()) {
		case Node.ELEMENT_NODE: {
			setFacetKey((Element) node, facetName);
		} break;
		case Node.TEXT_NODE: {
			setFacetKey((Text) node, facetName);
		} break;
		case Node.DOCUMENT_FRAGMENT_NODE: {
			setFacetKey((DocumentFragment) node, facetName);
		} break;
		// Other node types, such as comments, are left unchanged.
		default: {
		}
		}
	}

	/*
	 * Walks the children and returns facet elements with the given facet key. If the given key is null or empty return all the children elements that do not belong to
	 * the this.facet element.
	 */
	public static List getFacets( Node parent, String facetKey ) {
		if (parent == null) {
			throw new NullPointerException();
		}

		if (StringUtil.isEmpty(facetKey)) {
			return getNullFacetChildren(parent);
		}

		// A computed key cannot be compared literally, so every facet under this.facets is
		// returned; otherwise xp:key must equal the key exactly.
		boolean allElements = ComputedValueUtils.isStringComputed(facetKey);

		List result = new ArrayList();
		for (Iterator i = DOMUtil.getChildren(parent); i.hasNext();) {
			Element child = (Element) i.next();
			// Only children from within the this.facets tag can be added here.
			if (DERIVED_FACET_TAG.equals(child.getLocalName())) {
				for (Iterator j = DOMUtil.getChildren(child); j.hasNext();) {
					Element facet = (Element) j.next();
					if (allElements) {
						result.add(facet);
					} else if (facetKey.equals(DOMUtil.getAttributeValue(facet, FACET_KEY__QNAME))) {
						result.add(facet);
						// Only the first match inside each this.facets element is kept, so a
						// second this.facets sibling could add one more.
						break;
					}
				}
			}
		}
		return result;
	}

	private static List getNullFacetChildren( Node parent ) {
		// The parent is cast to Element, so a non-element parent throws ClassCastException; the
		// removals below edit this list, not the DOM.
		List children = DOMUtil.getChildrenAsList((Element) parent);
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			Node child = (Node) iterator.next();
			switch(child.getNodeType()) {
			case Node.TEXT_NODE: {
				// Ignore whitespace.
				if (StringUtil.isEmpty(child.getNodeValue()) || FormModelUtil.isWhitespace(child)) {
					iterator.remove();
				}
			} break;
			case Node.ELEMENT_NODE: {
				// Remove the this.* elements.
				if (FormModelUtil.isThisNode(child)) {
					iterator.remove();
				}
			} break;
			// Comments and other node kinds stay in the result.
			default:
				break;
			}
		}
		return children;
	}


	public static String generateUniqueFacetName( Node parent ) {
		if (parent == null) {
			throw new NullPointerException("node may not be null");
		}

		List facetNames = getFacetNameIncludingChildren(parent);

		final String prefix = "facet_";
		final int prefixLength = prefix.length();
		int suffix = 1;
		// With facet_1 and facet_2 already present, the loop tries facet_1, then facet_2, and
		// returns facet_3.
		StringBuffer buf = new StringBuffer(prefix + suffix);

		while (facetNames.contains(buf.toString())) {
			// Truncating to the prefix replaces the numeric suffix on each pass instead of
			// appending to it.
			buf.setLength(prefixLength);
			buf.append(++suffix);

		}
		return buf.toString();
	}

	/**
	 * Collects facetName values from the node itself and from every descendant element; each child
	 * with child nodes is handled by the recursive call, which reads that child's own name, so
	 * each element is counted once.
	 */
	private static List getFacetNameIncludingChildren( Node item ) {
		if (item == null) {
			throw new NullPointerException("node may not be null");
		}

		List result = new ArrayList();
		Element child = null;
		if (item instanceof Element) {
			String facetName = getFacetName((Element) item);
			if (facetName != null) {
				result.add(facetName);
			}
		}

		for (Iterator i = DOMUtil.getChildren(item); i.hasNext();) {
			Element element = (Element) i.next();
			if (element.hasChildNodes()) {
				result.addAll(getFacetNameIncludingChildren(element));
			} else {

				String facetName = getFacetName(element);
				if (facetName != null) {
					result.add(facetName);
				}
			}

		}
		return result;
	}

	/**
	 * Only direct children are checked, unlike facet names, which are gathered from the whole
	 * subtree; with key_1 and key_3 taken, the result is key_2, the first gap.
	 */
	public static String generateUniqueFacetKey( Element element ) {
		if (element == null) {
			throw new NullPointerException("node may not be null");
		}

		// Gather all the facet keys.
		List facetKeys = new ArrayList();

		for (Iterator i = DOMUtil.getChildren(element); i.hasNext();) {
			String facetKey = getFacetKey((Element) i.next());
			if (facetKey != null) {
				facetKeys.add(facetKey);
			}
		}

		{
			final String prefix = "key_";
			final int prefixLength = prefix.length();
			int suffix = 1;
			StringBuffer buf = new StringBuffer(prefix + suffix);

			while (facetKeys.contains(buf.toString())) {
				buf.setLength(prefixLength);
				buf.append(++suffix);

			}
			return buf.toString();
		}
	}
	public static boolean hasFacetName( Element element ) {
		return StringUtil.isNotEmpty(FacetUtil.getFacetName(element));
	}


	// Facets are held in a <this.facets> tag in the document. That tag
	// must exist in the document in order to place a facet in the document.

	public static Element checkFacets(Element parent, FacesRegistry registry) {
		// Look for children with <this.facets> tags.
		Element facets = FacetUtil.getFacets(parent);

		if (facets == null) {
			// The container is created in the XPages namespace and inserted before the first
			// child; on a parent with no children, insertBefore with a null reference appends it.
			facets = FormModelUtil.createElement(parent.getOwnerDocument(), registry, FormModelUtil.getNamespaceUri(), DERIVED_FACET_TAG);
			parent.insertBefore(facets, parent.getFirstChild()); // if not, create one and put it in the right place
		}
		return facets;
	}

	public static Element getFacets(Element parent) {
		// Returns the first this.facets child, or null when there is none, since item(0) of an
		// empty NodeList is null.
		return (Element) DOMUtil.getChildElementsByTagNameNS(parent, null, DERIVED_FACET_TAG).item(0);
	}

	public static void checkFacetsForDeletion(Element container) {
		Element facetsTag = getFacets(container);

		if (facetsTag != null) {
			// The container is removed only when it has no element children, and the former parent
			// is then passed to formatNode.
			if (! FormModelUtil.hasElementChildren(facetsTag)) {
				Node node = facetsTag.getParentNode();
				node.removeChild(facetsTag);
				FormModelUtil.formatNode(node, null);
			}
		}
	}

	public static Element createFacet(Element parent, FacesRegistry registry, String relativeName, String value) {
		{
			// Look for children with <this.facets> tags.
			Document document = parent.getOwnerDocument();
			Element facets    = FacetUtil.checkFacets(parent, registry);
			Element facet     = FormModelUtil.createElement( document, registry, FormModelUtil.getNamespaceUri(), relativeName );
			// The value given here becomes the facet's xp:key, and nothing checks it against keys
			// already in use.
			FormModelUtil.setAttribute(facet, FacetUtil.FACET_KEY__QNAME, value);
			facets.appendChild(facet);
			// Ids are made unique only after the facet has been attached inside the document.
			FormModelUtil.ensureUniqueIds(document, facet, registry);
			FormModelUtil.formatNode(facets, null);
			return facet;
		}
	}

}
