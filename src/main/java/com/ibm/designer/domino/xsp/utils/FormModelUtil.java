/*
 * Static helpers over the XPages source DOM for a visual page editor. They give new or pasted
 * elements unique ids, keep a single "this.navigationRules" block of outcome-to-viewId rules,
 * classify nodes, and ask the GEF viewer's selection handlers whether a node is block, inline or
 * visible. Node classification covers custom controls, controls drawn from markup, tag and
 * namespace tests, "this." nodes and formatting text. The navigation-rule methods share the
 * private getNavigationRules and getNavigationRule lookups: adding creates the container under the
 * view node on demand, and removing the last rule deletes it. Component checks look up definitions
 * in a FacesRegistry by namespace URI and local name.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.designer.domino.xsp.api.visual.MarkupVisualizationRegistry;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.xsp.component.UIPanelEx;
import com.ibm.xsp.component.UIViewColumn;
import com.ibm.xsp.component.UIViewPager;
import com.ibm.xsp.component.UIViewPanel;
import com.ibm.xsp.component.xp.XspTableCell;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.faces.component.UIOutput;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Holds only static members; getIds, generateUniqueId, getNamespaceUri, getAttribute,
 * elementNeedsId and the pattern and newline fields come from the superclass hierarchy.
 */
public class FormModelUtil extends XPagesDOMUtil {

	/**
	 * Used when creating new visual controls (like from palette).  Collects the id values
	 * found in document and in node, then gives the root node (i.e. node) a unique id
	 * if its current id clashes with another one, or if it has no id and forceId is set
	 * (pasted, etc).
	 * @param document
	 * @param node
	 * @param facesRegistry
	 * @param forceId
	 */
	public static void ensureUniqueIdForRootIgnoreIfNeeded(Document document, Node node, FacesRegistry facesRegistry, boolean forceId)
	{
		{
			// capture all there are in the file now
			final String[] ids = getIds( document, null );
			// The candidate list holds every id already in the document plus every id inside the
			// dropped subtree, so the generated id clashes with neither; duplicates in the list
			// are harmless.
			final List list = new ArrayList(ids.length);
			for(int i = 0; i < ids.length; i++) {
				list.add(ids[i]);
			}
			// include any from the pasted or dropped node and children
			String[] ids2 = getIds(node, null);
			for(int i = 0; i < ids2.length; i++) {
				list.add(ids2[i]);
			}
			 
			// A DocumentTraversal to use
			final DocumentTraversal traversal = (DocumentTraversal)document;
			// Only element nodes
			final NodeIterator iterator = traversal.createNodeIterator(   node,
			                                                              NodeFilter.SHOW_ELEMENT,
			                                                              null,
			                                                              false );
			// Assumes the root is an Element, so any other node type throws ClassCastException;
			// only this root gets a new id here, and its descendants keep theirs.
			Element element = (Element)node;
			String attrVal;
			attrVal = element.getAttribute("id"); //$NON-NLS-1$
			// An existing id is kept unless it also appears among the ids getIds reports for the
			// document and this element; on a match it is treated as a clash and replaced below.
			if(StringUtil.isNotEmpty(attrVal)) {
				String[] elementIds = getIds(document, element);
				boolean found = false;
				for(int i = 0; i < elementIds.length; i++) {
					if(attrVal.equals(elementIds[i])) {
						found = true;
						break;
					}
				}
				if(!found) {
					return;
				}
			} else {
				// A root with no id stays without one unless forceId is true, as for a paste, in
				// which case control falls through and an id is generated.
				if(!forceId) { // ignore for now
					return;
				}
			}
			// use new id for generated id parameter
			// otherwise will keep looping on the same generated random
			final String id = generateUniqueId( list, element );
			// modify element and add value
			element.setAttribute("id", id ); //$NON-NLS-1$
		}
	}

	/**
	 * Works as an upsert keyed by outcome: an existing rule with the same outcome only has its
	 * viewId rewritten, so the container never gains a second rule for that outcome.
	 */
	public static void addNavigationRule( Document document, String outcome, String viewID ) {
		Element navRules = getNavigationRules(document);
		if ( navRules == null ) {
			// The container uses whatever prefix the document already binds to the core namespace
			// and is appended to the view node.
			navRules = document.createElementNS(getNamespaceUri(),
				createQualifiedTagName(getNamespacePrefix(document, getNamespaceUri()),
			                                                                              "this.navigationRules")); //$NON-NLS-1$
			     
			getViewNode(document).appendChild( navRules );
		}
		else {
			// Example: a rule for outcome "save" points at "/a.xsp"; calling with "/b.xsp"
			// rewrites that viewId and returns without adding a second rule.
			Element node = getNavigationRule( navRules, outcome );
			if ( node != null ) {
				node.setAttribute("viewId", viewID); //$NON-NLS-1$
				return;
			}
		}
		Element navRule = document.createElementNS(getNamespaceUri(),
			createQualifiedTagName(getNamespacePrefix(document, getNamespaceUri()), "navigationRule")); //$NON-NLS-1$

		navRule.setAttribute( "outcome", outcome ); //$NON-NLS-1$
		navRule.setAttribute("viewId", viewID); //$NON-NLS-1$
		navRules.appendChild( navRule );
	}
	
	
	
	/**
	 * Resolves the project from the viewer, then finds a composite definition by the node's
	 * namespace URI and local name. A null node yields null, a null viewer throws
	 * NullPointerException, and a viewer without a project fails the Assert.
	 */
	public static FacesCompositeComponentDefinition getCustomControlDef(Node node, GraphicalViewer viewer) {
		if(node == null) {
			return null;
		}

		if(viewer == null) {
			throw new NullPointerException();
		}
		IDominoDesignerProject designerProject = EditorUtils.getDesignerProject(viewer);
		Assert.isNotNull(designerProject);

		return designerProject.getFacesRegistry().findComposite(node.getNamespaceURI(), node.getLocalName());
	}


	/**
	 * Same lookup as the viewer variant, with the project given directly; null node yields null
	 * and null project throws.
	 */
	public static FacesCompositeComponentDefinition getCustomControlDef(Node node,
			IDominoDesignerProject designerProject) {
		if(node == null) {
			return null;
		}
		
		if(designerProject == null) {
			throw new NullPointerException();
		}
	
		return designerProject.getFacesRegistry().findComposite(node.getNamespaceURI(), node.getLocalName());
	}
	
	
	/**
	 * Returns Faces component def if it can not be directly rendered by core but has custom
	 * markup that needs to be retrieved and rendered instead.
	 * @param node
	 * @param designerProject
	 * @return
	 */
	public static FacesComponentDefinition getUnknownControlWithMarkup(Node node, IDominoDesignerProject designerProject) {
		if(node == null || designerProject == null) {
			return null;
		}
		
		// The component must be registered. Its markup comes from the node's visualization factory
		// when custom visuals are allowed and a factory exists, otherwise from the component's
		// designer extension. The definition is returned only when that markup is non-empty.
		FacesComponentDefinition compDef = designerProject.getFacesRegistry().findComponent(node.getNamespaceURI(), node.getLocalName());
		if(compDef != null) {
			String markup = null;
			
			AbstractVisualizationFactory factory = MarkupVisualizationRegistry.getInstance().getFactory(new XPagesKey(node));
			if(MarkupVisualizationRegistry.isCustomVisualAllowed() && factory != null) {
				markup = factory.getFullXSPMarkupForControl(node, designerProject.getFacesRegistry());
			} else {
				ComponentDesignerExtension compExt = DesignerExtensionUtil.getComponentExtension(compDef);
				if(compExt != null) {
					markup = compExt.getRenderMarkup();
				}
			}
			if(StringUtil.isNotEmpty(markup)) {
				return compDef;
			}
		}
		return null;
	}
	
	public static Element getHTMLSpecificSection(Element node) {
        // Takes the first child element named "<localName>.HTML_BASIC" in the node's namespace;
        // item(0) on an empty list yields null, which callers treat as absent.
        return (Element) DOMUtil.getChildElementsByTagNameNS(node, node.getNamespaceURI(), getRenderSpecificLocalName(node.getLocalName(), "HTML_BASIC") ).item(0); //$NON-NLS-1$
	}
	
	public static Element createHTMLSpecificSection(Element node) {
		// Get-or-create: when no section exists, a new one is built with the node's own prefix and
		// appended as the last child.
		Element htmlSpecificSection = getHTMLSpecificSection(node);
		
		if (htmlSpecificSection == null) {
			htmlSpecificSection = node.getOwnerDocument().createElementNS(node.getNamespaceURI(), createQualifiedTagName(node.getPrefix(), getRenderSpecificLocalName(node.getLocalName(), "HTML_BASIC")));  //$NON-NLS-1$
			node.appendChild(htmlSpecificSection);
		}
		
		return htmlSpecificSection;
	}

	/**
	 * Example: ("view", "HTML_BASIC") gives "view.HTML_BASIC".
	 */
	public static String getRenderSpecificLocalName(String lName, String renderType) {
		StringBuffer sb = new StringBuffer(lName);
		sb.append("."); //$NON-NLS-1$
		sb.append(renderType);
		return sb.toString();
	}


	public static Element getNavigationRule( Document document, String outcome ) {
		Element navRules = getNavigationRules( document );
		if ( navRules == null ) {
			return null;
		}
		return getNavigationRule( navRules, outcome );
	}
	
	private static Element getNavigationRule( Element navRules, String outcome ) {
		// getElementsByTagNameNS searches all descendants, not just direct children, and the first
		// rule in document order with an equal outcome wins.
		NodeList list = navRules.getElementsByTagNameNS( getNamespaceUri(), "navigationRule" ); //$NON-NLS-1$
		for(int i = 0; i < list.getLength(); i++) {
			Element element = (Element)list.item(i);
			if ( element == null ) {
				continue;
			}
			if ( StringUtil.equals(element.getAttribute("outcome"), //$NON-NLS-1$
			                       outcome) ) {
				return element;
			}
		}
		return null;
	}
	
	private static Element getNavigationRules(Document document) {
		// Returns the first "this.navigationRules" element in the core namespace anywhere in the
		// document, or null when there is none.
		return (Element)(document)
            .getElementsByTagNameNS(getNamespaceUri(),
                                    "this.navigationRules") //$NON-NLS-1$
            .item(0);
	}
	

	/**
	 * Returns the platform newline character(s).
	 * @return String
	 */
	public static String getNewLine() {
		return _platformNewLine;
	}


	public static NodeList getNodesWithAttributeNS(Document document,
			Node node, String nsURI, String tagName, String attrName, String value) {
		XMLNodeList result = new XMLNodeList();
		// Scans every element with this namespace and tag in the whole document and keeps those
		// whose attribute equals value; node itself is left out so the caller sees only the other
		// holders.
		NodeList allTags = document.getElementsByTagNameNS(nsURI, tagName);

		for (int i = 0; i < allTags.getLength(); i++) {
			Element child = (Element)allTags.item(i);
			if (!child.equals(node) && StringUtil.equals(getAttribute(child, attrName), value)) {
				result.appendNode(child);
			}
		}
		
		return result;
	}


	public static boolean canContainFacets(Node node) {
		// Only a "column" tag in the core namespace qualifies.
		return isTag(node, "column", getNamespaceUri()); //$NON-NLS-1$
	}


	public static boolean hasElementChildren(Element elm) {
		// Looks at direct children only; text, comment and other non-element children do not
		// count.
		NodeList children = elm.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}


	public static boolean hasNavigationRule(Document document, String outcome) {
		Element navRules = getNavigationRules(document);
		if ( navRules == null ) {
			return false;
		}
		else {
			Element node = getNavigationRule( navRules, outcome );
			if ( node != null ) {
				return true;
			}
		}
		return false;
	}
	
	public static void insertNode(Node parent, Node child) {
		if(parent != null && child != null) {
			// A this node goes before the first named child that is not a this node
			String ln = child.getLocalName();
			// A "this." child, which holds a property, goes before the first sibling whose local
			// name exists and does not start with "this.". Text nodes have no local name and are
			// passed over as reference points. Example: with children [this.data, text, button], a
			// new this.style lands between the text and the button.
			if(ln != null && ln.startsWith("this.")) { //$NON-NLS-1$
				NodeList children = parent.getChildNodes();
				for(int i = 0; i < children.getLength(); i++) {
					Node newRef = children.item(i);
					String lname = newRef.getLocalName();
					if(lname != null && !lname.startsWith("this.")) { //$NON-NLS-1$
						parent.insertBefore(child, newRef);
						return;
					}
				}
			}
			// Non-"this." children, and "this." children with no eligible reference sibling, go at
			// the end.
			parent.appendChild(child);
		}
	}


	public static boolean isBindAllowed(FacesRegistry registry, Element ele) {
		FacesComponentDefinition def = registry.findComponent(ele.getNamespaceURI(), ele.getLocalName());
		if(null != def) {
			// Binding is allowed for UIOutput subclasses and view columns; an element with no
			// registered definition gives false.
			if(UIOutput.class.isAssignableFrom(def.getJavaClass())) {
				return true;
			} 
			else if (UIViewColumn.class.isAssignableFrom(def.getJavaClass())) {
				return true;
			}
		}
		return false;
	}


	public static boolean isBlockElement(Node node, GraphicalViewer viewer) {
		// Text nodes return false before the null checks, so only non-text nulls throw.
		if(node instanceof Text) {
			return false;
		}
		
		if(node == null || viewer == null) {
			throw new NullPointerException();
		}

		SelectionHandler handler = EditorUtils.getSelectionHandler((EditPart)viewer.getEditPartRegistry().get(node));

		if(handler != null) {
			// Counts as block only when the handler says block and not inline; a node with no
			// handler is not block.
			if(handler.isBlock() && !handler.isInline()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	public static boolean isCallbackControl(Node node) {
		if(isXFacesNodeNamed(node, "callback")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}


	public static boolean isCustomControl(Node node, IDominoDesignerProject designerProject) {
		if(FormModelUtil.getCustomControlDef(node, designerProject) != null) {
			return true;
		}
		return false;
	}


	/**
	 * Used to determine if controls that have no Java/renderer, but can still be rendered on client.
	 * Currently used for extension library controls that are not handled directly on server (ex: table column)
	 * @param node
	 * @param designerProject
	 * @return
	 */
	public static boolean isControlWithCustomMarkup(Node node, IDominoDesignerProject designerProject) {
		if(FormModelUtil.getUnknownControlWithMarkup(node, designerProject) != null) {
			return true;
		}
		return false;
	}


	public static boolean isDataDropAllowed(FacesRegistry registry, Element ele) {
		FacesComponentDefinition def = registry.findComponent(ele.getNamespaceURI(), ele.getLocalName());
		if(null != def) {
			// Tests run in order and the first match decides, so the explicit false for
			// UIViewPager applies only to definitions the earlier UIOutput, UIPanelEx,
			// component-type and XspTableCell tests did not already accept.
			if(UIOutput.class.isAssignableFrom(def.getJavaClass())) {
				return true;
			} else if(UIPanelEx.class.isAssignableFrom(def.getJavaClass())) {
				return true;
			} else if("com.ibm.xsp.UIViewRootEx2".equals(def.getComponentType())){
				return true;
			} else if("com.ibm.xsp.UIViewRootEx".equals(def.getComponentType())){
				return true;
			} else if("com.ibm.xsp.ViewRoot".equals(def.getComponentType())){
				return true;
			} else if (XspTableCell.class.isAssignableFrom(def.getJavaClass())) {
				return true;
			} else if (UIViewPager.class.isAssignableFrom(def.getJavaClass())) {
				return false;
			} else if (UIViewPanel.class.isAssignableFrom(def.getJavaClass())) {
				return true;
			} else if (UIViewColumn.class.isAssignableFrom(def.getJavaClass())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns <code>true</code> if the node is a text node whose value matches the
	 * formatting characters pattern.
	 * 
	 * @param node
	 * 
	 * @return
	 */
	public static boolean isFormattingCharacters(Node node) {
		if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
			String value = node.getNodeValue();
			// matches() requires the whole text value to fit the pattern, not just part of it;
			// null and non-text nodes give false.
			Matcher matcher = _formattingPattern.matcher( value );
			if ( matcher.matches() ) {
	            return true;
			}
		}
		return false;
	}


	public static boolean isInlineElement(Node node, GraphicalViewer viewer) {
		// Has no null guard, so a null viewer throws; a node with no handler counts as not inline.
		SelectionHandler handler = EditorUtils.getSelectionHandler((EditPart)viewer.getEditPartRegistry().get(node));
		if(handler != null) {
			return handler.isInline();
		} else {
			return false;
		}
	}


	public static boolean isInTag(Node node, String tagName, String nsURI) {
		Node tmpNode = node;
		// Starts with node itself and walks up through parents until the parent is null; a
		// Document has no local name, so it never matches.
		while(tmpNode != null) {
			if(isTag(tmpNode, tagName, nsURI)) {
				return true;
			} else {
				tmpNode = tmpNode.getParentNode();
			}
		}
		return false;
	}


	public static boolean isNewLine(Node node) {
		if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
			String value = node.getNodeValue();
			// The whole text value must match the line-terminator pattern; null and non-text nodes
			// give false.
			Matcher matcher = _lineTermPattern.matcher( value );
			if ( matcher.matches() ) {
	            return true;
			}
		}
		return false;
	}


	/**
	 * Returns <code>true</code> if the component for the given node is currently visible.
	 * 
	 * @param node
	 * @param viewer
	 * 
	 * @return
	 */
	public static boolean isNodeVisible(Node node, GraphicalViewer viewer) {
		if(node == null || viewer == null) {
			throw new NullPointerException();
		}

		// Null arguments throw; a node without a handler is reported as not visible.
		SelectionHandler handler = EditorUtils.getSelectionHandler((EditPart)viewer.getEditPartRegistry().get(node));
		if(handler != null) {
			return handler.isVisible();
		} else {
			return false;
		}
	}


	//  return if ancestor is in node's parent tree, stopping at the document node
	public static boolean isNodeInParentChain(Node node, Node ancestor) {
		// Node itself is never compared with ancestor. The walk recurses one frame per level and
		// returns false once it reaches a document node or a detached root, so passing the
		// document as ancestor always gives false.
		final Node parent = node.getParentNode();
        if ( parent == null || parent.getNodeType() == Node.DOCUMENT_NODE ) {
            return false;
        }
		if ( parent.equals( ancestor ) ) {
			return true;
		}
		else {
			return isNodeInParentChain( parent, ancestor );
		}

	}
	
	public static boolean isTag(Element element, Document document, String localName, String namespaceURI) {
		if(element != null) {
			String lName = element.getLocalName();
			// check if namespace set in node, if not use prefix to get namespace
			String namespace = element.getNamespaceURI();
			// When the element carries no namespace URI, the namespace bound to its prefix in the
			// given document is used instead.
			if ( namespace == null ) {
				namespace = getNamespaceUriForPrefix(document, element.getPrefix());
			}
			if(StringUtil.equals(lName, localName) &&
					StringUtil.equals(namespace, namespaceURI)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isTag(Node node, String localName, String namespaceURI) {
		if(node != null) {
			String lName = node.getLocalName();
			Document document = node.getOwnerDocument();
			// check if namespace set in node, if not use prefix to get namespace
			String namespace = node.getNamespaceURI();
			// Uses the node's owner document for the prefix fallback; a Document node has no
			// owner, so it gets no fallback.
			if ( namespace == null && document != null ) {
				namespace = getNamespaceUriForPrefix(document, node.getPrefix());
			}
			if(StringUtil.equals(lName, localName) &&
					StringUtil.equals(namespace, namespaceURI)) {
				return true;
			}
		}
		return false;
	}


	public static boolean isThisNode(Node node) {
		// Accepts the "this." prefix in any namespace, unlike isXFacesThisNode; a null node
		// throws.
		final String localName = node.getLocalName();
		if ( localName != null && localName.startsWith("this.") ) {
			return true;
		}
		return false;
	}

	
	public static void isUniqueAttrVal(Document document, Node node, FacesRegistry facesRegistry, String attrName)
	{
		// Returns nothing; it rewrites ids across node's subtree, node included, starting from
		// every id already in the document.
		final String[] ids = getIds(document, null);
		final List list = new ArrayList( ids.length );
		for ( int i = 0; i < ids.length; i++ ) {
			list.add( ids[i] );
		}
		 
		// A DocumentTraversal to use
		final Document docOrFragment = document;
		final DocumentTraversal traversal = (DocumentTraversal) docOrFragment;
		
		// Only element nodes
		final NodeIterator iterator =
			traversal.createNodeIterator(   node,
			                                NodeFilter.SHOW_ELEMENT,
			                                null,
			                                false );
		Element element = null;
		String attrVal;
		// walk the whole subtree so each new id is attached and added to the list
		while ( (element = (Element)iterator.nextNode()) != null ) {
			// Elements that elementNeedsId rejects keep whatever id they have.
			if ( ! elementNeedsId(facesRegistry, element, document) ) {
				continue;
			}
			attrVal = element.getAttribute("id"); //$NON-NLS-1$
			// Unlike the root-only variant, an element with an empty id always gets one here, with
			// no force flag involved.
			if(StringUtil.isNotEmpty(attrVal)) {
				String[] elementIds = getIds(document, element);
				boolean found = false;
				for(int i = 0; i < elementIds.length; i++) {
					if(attrVal.equals(elementIds[i])) {
						found = true;
						break;
					}
				}
				if(!found) {
					continue;
				}
			}
			// use new id for generated id parameter
			// otherwise will keep looping on the same generated random
			final String id = generateUniqueId( list, element );
			// modify element and add value
			element.setAttribute("id", id ); //$NON-NLS-1$
			// Recording each assigned id keeps a later element in the same walk from receiving the
			// same value.
			list.add(id);
		}
	}

	public static boolean isXFacesNodeNamed(Node node, String tagName) {
		if (node != null && tagName != null) {
			// Requires an exact local name in the core namespace with no prefix fallback, so a
			// node whose namespace URI is null gives false.
			if (tagName.equals(node.getLocalName()) && getNamespaceUri().equals(node.getNamespaceURI())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns <code>true</code> if the node is a "this." node.
	 * 
	 * @param node
	 * 
	 * @return
	 */
	public static boolean isXFacesThisNode(Node node) {
		final String localName = node.getLocalName();
		// Unlike isThisNode, this also requires the core namespace; a null node throws.
		if ( (localName != null) && localName.startsWith( "this." ) && getNamespaceUri().equals(node.getNamespaceURI())) {
			return true;
		}
		return false;
	}

	
	public static void removeNavigationRule( Document document, String outcome ) {
		Element navRules = getNavigationRules(document);
		if ( navRules == null ) {
			return;
		}
		// A missing outcome removes nothing, but the emptiness check below still runs.
		Element delRule = getNavigationRule( navRules, outcome );
		if ( delRule != null ) {
			navRules.removeChild( delRule );
		}
		// Once no navigationRule remains beneath the container, the container itself is detached,
		// so a stale empty block is removed even if no rule matched.
		if ( navRules
			.getElementsByTagNameNS(getNamespaceUri(),
			                        "navigationRule") //$NON-NLS-1$
			.getLength() == 0) {
			navRules.getParentNode().removeChild( navRules );
		}
	}

}
