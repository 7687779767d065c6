package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.RangeIterator;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.attrview.AbstractEditorContextProvider;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.internal.editor.XMLStructuredSelection;
import com.ibm.etools.xve.internal.editor.commands.util.NodeSelectionUtil;
import com.ibm.etools.xve.internal.selection.NodeLocation;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class SelectionUtil {
    
    /**
     * This method determines the common attribute values for the commands that can be applied to a selected range of nodes.
     * 
     * <p>Common attributes are those attributes that have the same value on ALL the nodes.
     * 
     * @param range to process
     * @param nameFilter is a name to filter on -- all attributes are returned if this value is null
     * @return Map with common attributes
     */
	public static Map getCommonAttributes(Range range, String nameFilter) {
		return getCommonAttributes(getNodesInRange(range), nameFilter);
	}

    /**
     * Returns hash of common attributes for all the nodes within the given node list.
     * 
     * <p>Common attributes are those attributes that have the same value on ALL the nodes.
     * 
     * @param nodeList to be process
     * @param nameFilter is a name to filter on - all attributes are returned if this value is null
     * @return Map with common attributes
     * 
     * @see #getCommonAttributes(Range, String)
     */
	public static Map getCommonAttributes(NodeList nodeList, String nameFilter) {
		return getCommonAttributes(getNodesInNodeList(nodeList), nameFilter);
	}
	
    /**
     * Returns hash of common attributes for all the nodes in the given list.
     * 
     * <p>Common attributes are those attributes that have the same value on ALL the nodes.
     * 
     * @param nodes is a node list, evaluated for common attributes
     * @param nameFilter is a single value name, whose value is evaluated; if nameFilter is null, all
     * 		the attributes will be checked
     * @return Map with common attributes
     * 
     * @see #getCommonAttributes(Range, String)
     */
	public static Map getCommonAttributes(List<Node> nodes, String nameFilter) {
		// The result is a fresh map each call, so callers may modify it; an empty node list yields
		// an empty map.
		Map map = new HashMap();

		if (nodes.size() > 0) {
			Map first = getNodeAttributes(nodes.get(0), nameFilter);
			if (first != null) {
				// A single node needs no comparison, so its attributes are copied as they are,
				// including null values.
				if (nodes.size() == 1) {
					for (Iterator i = first.entrySet().iterator(); i.hasNext();) {
						Entry entry = (Entry) i.next();
						map.put(entry.getKey(), entry.getValue());
					}
					return map;
				}
				// Each pass intersects the running result with the next node, so after the loop
				// only attributes equal on every node survive.
				for (int i=1; i<nodes.size(); i++) {
					Map second = getNodeAttributes(nodes.get(i), nameFilter);
					map = new HashMap();
					getCommonAttributes(first, second, map);
					// Each pass fills a fresh map, so entries that differ on this node are dropped
					// from the running result.
					first = map;
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Retrieves the attributes for a given node.
	 * <p>If the specified node belongs to a styled text node, the attributes are read from that styled
	 * text node instead. A plain text node only yields its paragraph inline style.
	 * @param node is the target node, no matter if this node is the node end to which the attributes are read.  This
	 * 		method might find the parent node.
	 * @param nameFilter is the attribute name (if null, all the attributes are returned)
	 * @return Map is containing the complete node attribute, indexed by the attribute name
	 */
	private static Map getNodeAttributes(Node node, String nameFilter) {
		// Attributes of a styled text wrapper win over those of the node itself, so selecting text
		// inside it reports the wrapper's attributes.
		Node styledText = ParagraphUtil.getStyledTextNode(node);
		if (styledText != null) {
			node = styledText;
		} else if (node.getNodeType() == Node.TEXT_NODE) {
			String s = ParagraphUtil.getParagraphInlineStyleForText(node);
			Map map = new HashMap();
			map.put("style", s);
			return map;
		}

		if (node instanceof Element) {
			if (nameFilter == null) {
				Map map = FormModelUtil.getAttributes((Element) node);
				// For a styled text wrapper the paragraph's inline style is merged into "style" so
				// both take part in the comparison.
				addParagraphStyleToMap(node, map);
				return map;
			}

			String value = FormModelUtil.getAttribute((Element) node, nameFilter);

			Map map = new HashMap();
			map.put(nameFilter, value);
			// The paragraph style is only merged when the filter asks for "style"; other filtered
			// names return just the one attribute.
			if ("style".equals(nameFilter)) {
				addParagraphStyleToMap(node, map);
			}
			return map;
		}

		// Nodes that are neither text nor elements contribute an immutable empty map, which makes
		// the intersection empty.
		return Collections.EMPTY_MAP;
	}
	
	/**
	 * Appends the paragraph inline style to any existing "style" value, or uses it alone when
	 * there is none.
	 */
	private static void addParagraphStyleToMap(Node node, Map map) {
		if (ParagraphUtil.isStyledText(node)) {
			String s = ParagraphUtil.getParagraphInlineStyleForText(node);
			if (StringUtil.isNotEmpty(s)) {
				String style = (String) map.get("style");
				if (StringUtil.isNotEmpty(style)) {
					s = CSSUtils.appendProperties(style, s);
				}
				map.put("style", s);
			}
		}
	}

	/**
	 * Collects the common attributes from the node list using the next list.
	 * @param nodeNodes are the attributes read from the current node
	 * @param nextNodes are the attributes read from the next node in the range node list
	 * @param commonResults are the values to be appended with final results
	 */
	private static void getCommonAttributes(Map nodeNodes, Map nextNodes, Map commonResults) {
		// A null on either side leaves the results untouched.
		if (nodeNodes == null || nextNodes == null) return;
		
		for (Iterator i = nodeNodes.entrySet().iterator(); i.hasNext();) {
			Entry entry = (Entry) i.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Null names or values are skipped, so an attribute present but null on one node never
			// counts as common.
			if (name == null || value == null) continue;

			String newValue = (String) nextNodes.get(name);
			
			// Style is compared per CSS property rather than as a whole string, so partly matching
			// styles keep their shared properties.
			if (name.equals("style")) {
				commonResults.put(name, CSSUtils.getCommonProperties(value, newValue));
				continue;
			}
			
			if (value.equals(newValue)) {
				commonResults.put(name, newValue);
			}
		}
	}

	/**
	 * Returns list of nodes included in the current selection.
	 * 
	 * @param xms is the selection mediator
	 * @return List of Node
	 * @throws NullPointerException if the selection mediator is null
	 */
	public static List<Node> getNodesInSelection(XMLSelectionMediator xms) {
		// The mediator prefers a range; the node list is only used when no range is set.
		if (xms == null) throw new NullPointerException();

		Range range = xms.getRange();
		if ( range != null ) 
			return getNodesInRange( range );
		else {
			NodeList list = xms.getNodeList();
			return getNodesInNodeList( list );
		}
	}
	
	public static List<Node> getNodesInSelection( AVEditorContextProvider context ) {
		if ( context instanceof AbstractEditorContextProvider ) {
			AbstractEditorContextProvider cp = (AbstractEditorContextProvider) context;
			XMLSelectionMediator xms = (XMLSelectionMediator) cp.getWorkbenchPart().getAdapter( XMLSelectionMediator.class );
			if ( xms != null ) {
				return getNodesInSelection( xms );
			}
		}
		// Any other provider, or one without a mediator adapter, gives an empty list rather than
		// null.
		return new ArrayList<Node>();
	}

	/**
	 * Returns the list of nodes covered by the given range
	 */
	public static List<Node> getNodesInRange(Range range) {
		List<Node> list = new ArrayList<Node>();

		if (range == null) return list;

		Node startNode = range.getStartContainer();
		// A collapsed range covers no content, so it yields at most one node: the container or the
		// child at the caret offset.
		if (range.getCollapsed()) {
			if (  startNode.hasChildNodes() ) {
				// Special case - an element is selected not a specific inner point.
				startNode = startNode.getChildNodes().item( range.getStartOffset() );
			}
			
			if ( startNode != null ) {
				list.add( startNode );
			}
			return list;
		}

		// Iteration needs start before end, so a backwards range is first turned forward.
		Range normalized = normalizeRange(range);
		
		// Containers whose content is only partly covered at either edge are left out of the
		// result.
		Set<Node> skipNodes = getExcludedContainers( normalized );
		
		RangeIterator iterator = new RangeIterator( normalized );
		while (iterator.hasNext()) {
			Node node = iterator.next();
			// node list doesn't include container element
			// of extent of element selection
			if (!skipNodes.contains(node)) {
				list.add( node );
			}
		}

		return list;
	}
	
	/**
	 * Returns the list of nodes in the nodeList
	 */
	public static List<Node> getNodesInNodeList(NodeList nodeList) {
		List<Node> list = new ArrayList<Node>();

		if (nodeList == null) return list;

		for (int i = 0; i < nodeList.getLength(); i++) {
			list.add( nodeList.item(i) );
		}

		return list;
	}

    /**
     * Collects the ancestors of each boundary, up to the common ancestor, that the range only
     * partly covers.
     */
    public static Set<Node> getExcludedContainers(Range range) {
        Set<Node> set = new HashSet<Node>();

        if (range.getCollapsed())
            return set;

        Node ancestor = range.getCommonAncestorContainer();
        excludeFromRange(range, true, ancestor, set);
        excludeFromRange(range, false, ancestor, set);
        return set;
    }

    private static void excludeFromRange(Range range, boolean isStart, Node ancestor, Set<Node> set) {
    	Node n = isStart ? range.getStartContainer() : range.getEndContainer();
    	int offset = isStart ? range.getStartOffset() : range.getEndOffset();

    	boolean startSkipping = false;

    	// Walks from a boundary container up to the common ancestor; once one partly covered node
    	// is found, every node above it is excluded too.
    	while (n != null) {
    		boolean doStartSkipping = false;
    		if (!startSkipping) {
    			short type = n.getNodeType();
    			// A partly covered text node starts the skipping but is not itself excluded; an
    			// element is excluded.
    			if (type == Node.TEXT_NODE) {
    				doStartSkipping = shouldExcludeFromSelection(n, offset, isStart);
    			} else if (type == Node.ELEMENT_NODE) {
    				if (shouldExcludeFromSelection(n, offset, isStart)) {
    					doStartSkipping = true;
    					set.add(n);
    				}
    			}
    		}
    		if (!startSkipping && doStartSkipping) {
    			startSkipping = true;
    		} else if (startSkipping) {
    			set.add(n);
    		}
    		if (n == ancestor) {
    			break;
    		}
    		// Moving up, the offset becomes the child's index within its parent so the parent is
    		// judged at the right place.
    		offset = DOMUtil.getOffsetInParent(n);
    		n = n.getParentNode();
    	}
    }

    private static boolean shouldExcludeFromSelection(Node node, int offset, boolean isStart) {
    	// Offset 0 is a full start of the node but, for an end boundary, means nothing of it is
    	// covered.
    	if (offset == 0) {
    		if (isStart) {
    			return false;
    		}
    		return true;
    	}
    	if (node.getNodeType() == Node.TEXT_NODE) {
    		// For text the test is against length minus one, so an offset on the last character
    		// counts as reaching the end.
    		if (offset < node.getNodeValue().length()-1) {
    			return true;
    		}
    	} else {
    		if (offset < node.getChildNodes().getLength()) {
    			return true;
    		}
    	}
    	// A start boundary at the end of a node covers nothing of it, so it is excluded; an end
    	// boundary there covers it fully.
    	if (isStart) {
    		return true;
    	}
    	return false;
    }

    public static Range normalizeRange(Range range) {
    	if (range.getCollapsed()) {
    		return range;
    	}
    	// swap the end points if the range runs backwards
    	if (DOMUtil.compareLocations(range.getStartContainer(), range.getStartOffset(), range.getEndContainer(), range.getEndOffset()) > 0) {
    		// The input range is not changed; a swapped clone is returned only when the endpoints
    		// run backwards.
    		Range normalized = range.cloneRange();
    		normalized.setStart(range.getEndContainer(), range.getEndOffset());
    		normalized.setEnd(range.getStartContainer(), range.getStartOffset());
    		return normalized;
    	}
    	return range;
    }
    
	/**
	 * Returns the node followed by its ancestors, nearest first, stopping before the document
	 * node.
	 */
	public static List<Node> getSelectionHierarchy(Node node) {
		ArrayList<Node> list = new ArrayList<Node>();
		
		if ( node == null )
			return list;
		
		Node aNode = node;
		while ( aNode != null && aNode.getNodeType() != Node.DOCUMENT_NODE  ) {
			list.add(aNode);
			aNode = aNode.getParentNode();
			
		}        
		return list;
	}
	
	public static String getTextFromSelection( NodeList nodes ) {
		StringBuffer buffer = new StringBuffer();
		for( int i = 0; i < nodes.getLength(); i++ ) {
			String text = NodeSelectionUtil.generateSource( nodes.item(i) );
			if ( text != null && text.length() > 0 )
				buffer.append( text );
		}
		
		return buffer.toString();
	}
	
	public static String getTextFromSelection( Range r ) {
		List<Node> list = getNodesInRange( r );
		
		// A single text node inside styled text is copied as the selected substring wrapped in its
		// styled element, so its styling is kept.
		if ( list != null && list.size() == 1 ) { // only one node in selection.
			Node item = list.get( 0 );
			if ( item.getNodeType() == Node.TEXT_NODE ) {
				Node parent = item.getParentNode();
				if ( ParagraphUtil.isStyledText( parent ) ) {
					StringBuffer buffer = new StringBuffer();
					int s = r.getStartOffset();
					int e = r.getEndOffset();
					// The offsets are swapped when reversed, but the containers are passed
					// unchanged, which suits the case where both are the same text node.
					if ( s > e )
						NodeSelectionUtil.getSelectedSource(buffer, r.getStartContainer(), e, r.getEndContainer(), s);
					else
						NodeSelectionUtil.getSelectedSource(buffer, r.getStartContainer(), s, r.getEndContainer(), e);
					NodeSelectionUtil.enclose(buffer, (Element)parent );
					return buffer.toString();
				}
			}
		}
		
		NodeLocation start = new NodeLocation( r.getStartContainer(), r.getStartOffset() );
		NodeLocation end = new NodeLocation( r.getEndContainer(), r.getEndOffset() );
		
		// swap startLocation and endLocation - they may be reversed.
		if ( ! NodeSelectionUtil.isForward( start, end) ) {
			NodeLocation temp = start;
			start = end;
			end = temp;
		}
		
		StringBuffer buffer = new StringBuffer();
		NodeSelectionUtil.getSelectedSource( buffer, start, end );
		return buffer.toString();
	}
	
	public static Node getNodeFromSelection( IStructuredSelection ss ) {
		Object object = ss.getFirstElement();
		if (object instanceof EditPart) {
			return EditorUtils.getNodeForEditPart( (EditPart) object );
		} else if (object instanceof Node) {
			return (Node) object;
		}
		
		return null;
	}
	
	/**
	 * Returns the first selected node if there is only one node selected
	 * based on the selection mediator.
	 * 
	 * @param xmlSelectionMediator
	 * @return Node or null
	 */
	public static Node getSingleNodeFromSelectionMediator(XMLSelectionMediator xmlSelectionMediator) {
		// A node list takes priority; a range is only checked when there is no node list.
		NodeList nodeList = xmlSelectionMediator.getNodeList();
		if ( nodeList != null ) {	// For a rectangle selection nodeList is not null
			if (nodeList.getLength() == 1) {
				return nodeList.item(0);
			}
		} else {
			Range r = xmlSelectionMediator.getRange();
			if ( r != null ) {		// For partial selection (like text) the range is not null
				// Any range inside one container counts as a single node, and the container itself
				// is returned.
				if ( r.getEndContainer().equals( r.getStartContainer() ) ) {
					return r.getStartContainer();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first selected node if there is only one node selected
	 * @param sel
	 * @return a Node or null
	 */
	public static Node getSingleNodeFromSelection( ISelection sel ) {
		if (sel instanceof XMLStructuredSelection) {
			XMLStructuredSelection xss = (XMLStructuredSelection) sel;
			if (xss.getRange() != null &&
				xss.getRange().getStartContainer().equals(xss.getRange().getEndContainer())) {

				return getNodeFromSelection(xss);
			}
			if (xss.getNodeList() != null && xss.getNodeList().getLength() == 1) {
				return getNodeFromSelection(xss);
			}
		} else if (!sel.isEmpty()) {
			// Examples: package explorer, outline view, properties view with an IStructuredSelection
			if ( sel instanceof IStructuredSelection ) {
				IStructuredSelection ss = (IStructuredSelection) sel;
				if ( ss.size() == 1 )
					return getNodeFromSelection(ss);
			}
			return null;
		}
		return null;
	}

	/**
	 * Gives of list of the selected nodes from the selection. If there are no such
	 * possible nodes, then return an empty list
	 *
	 * @return - list of selected nodes
	 */
	public static List<Node> getNodesFromSelection( ISelection sel ) {
		if ( sel instanceof XMLStructuredSelection ) {
			XMLStructuredSelection xss = (XMLStructuredSelection)sel;
			Range range = xss.getRange();
			if ( range != null ) {
				return getNodesInRange( range );
			}
			NodeList nodeList = xss.getNodeList();
			if ( nodeList != null ) {
				return getNodesInNodeList( nodeList );
			}
		} else if ( ! sel.isEmpty() ) {
			// Examples: package explorer, outline view, properties view with an IStructuredSelection
			if ( sel instanceof IStructuredSelection ) {
				IStructuredSelection ss = (IStructuredSelection) sel;
				
				// We only want to return a list if all selected items are supported nodes
				List<?> selectedList = ss.toList();
				// A single non-Node item rejects the whole selection, so callers never receive a
				// mixed list.
				boolean onlyValidNodes = true;
				for (Object o : selectedList) {
					if ( !( o instanceof Node ) ) {
						onlyValidNodes = false;
					}
				}
				if ( onlyValidNodes ) {
					@SuppressWarnings("unchecked") 
					List<Node> resultList = (List<Node>)selectedList;
					return resultList;
				}
			}
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * If there is one and only one element in the selection then return it,
	 * else return null
	 * 
	 * @param sel - selection
	 * @return Element or possibly null
	 */
	public static Element getElementFromSelection( ISelection sel ) {
		if ( sel instanceof XMLStructuredSelection ) {
			XMLStructuredSelection xss = (XMLStructuredSelection) sel;
			
			boolean selectedOne = false;
			if ( xss.getRange() != null &&
					xss.getRange().getStartContainer().equals(xss.getRange().getEndContainer()) ) {
				selectedOne = true;
			} else if ( xss.getNodeList() != null && xss.getNodeList().getLength() == 1 ) {
				selectedOne = true;
			}			
			
			Object object = xss.getFirstElement();
			// Only an element edit part yields a result; text or other parts give null even when
			// one node is selected.
			if ( selectedOne && ( object instanceof ElementEditPart ) ) {
				return ((ElementEditPart)object).getElement();
			}
		} else if ( ! sel.isEmpty() ) {
			if ( sel instanceof IStructuredSelection ) {
				// Examples: package explorer, outline view, properties view with an IStructuredSelection
				IStructuredSelection ss = (IStructuredSelection) sel;
				Object object = ss.getFirstElement();
				
				if (object instanceof EditPart) {
					// Edit parts from other views are unwrapped to their model before the type
					// check.
					object = ((EditPart) object).getModel();
				}
				if (object instanceof Element) {
					return (Element) object;
				}
			}
		} 

		return null;
	}
}
