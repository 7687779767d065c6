package com.ibm.designer.domino.xsp.utils;

import java.util.Map;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.constants.XSPTagNames;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

public class ParagraphUtil {

	public ParagraphUtil() {
		super();
	}

	public static Element createParagraph(Document document) {
		String uri = FormModelUtil.getNamespaceUri();
		String prefix = FormModelUtil.getNamespacePrefix(document, uri);
		Assert.isNotNull(prefix);
		return document.createElementNS(uri, FormModelUtil.createQualifiedTagName(prefix, "div"));
	}

	public static Element createStyledText(Document document, String textString) {
		String uri = FormModelUtil.getNamespaceUri();
		String prefix = FormModelUtil.getNamespacePrefix(document, uri);
		Assert.isNotNull(prefix);
		Element styledText = document.createElementNS(uri, FormModelUtil.createQualifiedTagName(prefix, "span"));
		if (StringUtil.isNotEmpty(textString))
			styledText.appendChild(document.createTextNode(textString));
		return styledText;
	}

	public static Element createParagraphWithEmptyText(Element paragraph) {
		Document document = paragraph.getOwnerDocument();
		Element newParagraph = ParagraphUtil.createParagraph(document);
		newParagraph.appendChild(document.createTextNode("")); //$NON-NLS-1$
		return newParagraph;
	}

	/**
	 * Splits the paragraph at a child index, or inside a text or styled text node at a character
	 * offset. The old paragraph keeps everything before the split; the new paragraph gets
	 * everything after it and is returned.
	 */
	public static Element splitParagraph(Element oldParagraph, Node node, int textOffset) {
		Node parent = oldParagraph.getParentNode();
		int offset = DOMUtil.getOffsetInParent(oldParagraph);
		if (offset == -1)
			throw new IllegalArgumentException();

		int nodeOffset = textOffset;
		// When splitting inside text, the split first produces a right-hand node. The paragraph is
		// then cut just before that node, so it becomes the first child moved.
		if (isText(node) || ParagraphUtil.isStyledText(node)) {
			Node newNode = splitText(node, textOffset, null);
			nodeOffset = DOMUtil.getOffsetInParent(newNode);
		}

		// Split the paragraph and copy paragraph properties
		Element newParagraph = createParagraph(oldParagraph.getOwnerDocument());
		// The new paragraph gets clones of the old paragraph's attributes, so alignment and other
		// paragraph styles carry over to the second half.
		copyParagraphProperties(oldParagraph, newParagraph);
	
		// Add new paragraph to model after old paragraph
		parent.insertBefore(newParagraph, oldParagraph.getNextSibling());
	
		// Move nodes after split to the new paragraph
		NodeList children = oldParagraph.getChildNodes();
		int oldParagraphLength = children.getLength();
		// The child list is live, so each appendChild moves the node at nodeOffset and the next
		// one shifts down into that slot. The count is read once before the loop. For example,
		// with 5 children and nodeOffset 2, the loop runs 3 times and always takes item(2).
		for (int i = nodeOffset; i < oldParagraphLength; i++) {
			newParagraph.appendChild(children.item(nodeOffset)); 
		}
		return newParagraph;
	}

	/**
	 * Moves the children of p2, starting at index n2, into p1. A non-div p1 needs a valid n1 to
	 * decide where they go. A null insertion point appends at the end of p1.
	 */
	public static void joinParagraphs(Element p1, int n1, Element p2, int n2, GraphicalViewer viewer) {
		if (p1 == null || p2 == null)
			throw new NullPointerException();
		if (n2 < 0)
			throw new IllegalArgumentException();
		Node insertionPoint = null;
		boolean p1Paragraph = isParagraph(p1);
		if (!p1Paragraph) {
			if (n1 < 0)
				throw new IllegalArgumentException();
			Node insertionCandidate = p1.getChildNodes().item(n1);
			// If the child at n1 is a line break, the insertion point comes from
			// FormModelUtil.getPreviousChild instead of the break itself.
			if (isLineBreak(insertionCandidate))
				insertionPoint = FormModelUtil.getPreviousChild(p1, Math.max(0, n1));
			else
				insertionPoint = insertionCandidate;
		}
		boolean p2Paragraph = isParagraph(p2);
	
		// Move nodes from the second paragraph into the first paragraph
		Node child = p2.getChildNodes().item(n2);
		while (child != null) {
			// When p2 is not a div, only the run up to its first line break is moved. That break
			// is removed and the rest of p2 stays where it is.
			if (!p2Paragraph && isLineBreak(child)) {
				p2.removeChild(child);
				break;
			}
			Node nextChild = child.getNextSibling();
			p1.insertBefore(child, insertionPoint);
			child = nextChild;
		}
	
		// Remove the second paragraph
		if (p2Paragraph) {
			Node followingElement = FormModelUtil.getNextSibling(p2);
			// If a div is dissolved into non-div content and no div follows it, a line break is
			// added so the joined text still ends its line.
			if (!isParagraph(followingElement))
				if (!p1Paragraph)
					p1.insertBefore(createLineBreak(p1.getOwnerDocument()), insertionPoint);
			p2.getParentNode().removeChild(p2);
		}
	
		// Normalize the paragraph (join consecutive text nodes, unwrap unneeded styled text)
		XMLSelectionMediator sm = null;
		if (viewer instanceof XVEGraphicalViewerImpl)
			sm = EditorUtils.getSelectionMediator((XVEGraphicalViewerImpl) viewer);
		// Normalization needs a selection mediator. Without an XVE viewer the nodes are moved but
		// not merged.
		if (sm == null)
			return;
		if (p1Paragraph)
			normalizeParagraph(p1, sm);
		else {
			Range range = sm.createRange(p1, n1, p1, n1);
			range = createRangeForWholeParagraphs(range, viewer);
			normalizeParagraph(range, null);
		}
	}

	/**
	 * Splits plain text or styled text at a character offset and returns the right-hand node. The
	 * selection range held by sm, if any, is kept pointing at the same content. Any other node
	 * type gets IllegalArgumentException.
	 */
	public static Node splitText(Node node, int offset, XMLSelectionMediator sm) {
		boolean isStyledText = false;
		Range range = sm != null ? SelectionUtil.normalizeRange(sm.getRange()) : null;
		if (node.getNodeType() == Node.TEXT_NODE) {
			if (!isStyledText(node.getParentNode())) {
				// The range is shifted before the DOM changes, because adjustRangeForChild
				// compares against the child offsets as they are now.
				adjustRangeForChild(range, node, true);
				if (sm != null)
					sm.setRange(range);
				return ((Text) node).splitText(offset);
			} else {
				// Text inside a styled span is split at the span level, so both halves keep the
				// span's attributes.
				node = node.getParentNode();
				isStyledText = true;
			}
		}
		if (isStyledText(node)) {
			Element leftChild = (Element) node;
			Node parent = leftChild.getParentNode();
	
			// A shallow clone copies the span's attributes but none of its children.
			Element insertion = (Element) leftChild.cloneNode(false);
			Node insertionIndex = leftChild.getNextSibling();
			// When the span is the last child, the range is adjusted against the span itself,
			// since there is no following sibling to measure against.
			adjustRangeForChild(range, insertionIndex != null ? insertionIndex : leftChild, true);
			parent.insertBefore(insertion, insertionIndex);
	
			int splitIndex = offset;
			if (isStyledText) {
				Node excessText = ((Text) node.getFirstChild()).splitText(offset);
				insertion.appendChild(excessText);
				splitIndex += 1;
			}
	
			NodeList children = node.getChildNodes();
			int childCount = children.getLength();
			for (int i = splitIndex; i < childCount; i++) {
				insertion.appendChild(children.item(splitIndex));
			}
	
			if (sm != null)
				sm.setRange(range);
			return insertion;
		}
		throw new IllegalArgumentException();
	}

	public static String getTextString(Node text) {
		if (text == null)
			throw new NullPointerException("text may not be null"); //$NON-NLS-1$
		Node textNode = ParagraphUtil.getTextNode(text);
		return textNode != null ? textNode.getNodeValue() : ""; //$NON-NLS-1$
	}

	public static void setTextString(Node text, String textString) {
		if (text == null)
			throw new NullPointerException("text may not be null"); //$NON-NLS-1$
		Node textNode = ParagraphUtil.getTextNode(text);
		if (textNode != null)
			textNode.setNodeValue(textString != null ? textString : ""); // $NON-NLS-1$
	}

	public static boolean isText(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE)
			return true;
		return false;
	}

	public static boolean isTextOrStyledText(Node node) {
		return isText(node) || isStyledText(node);
	}

	public static boolean isStyledText(Node node) {
		// Only an xp:span holding nothing but text and xp:this nodes counts as styled text. A span
		// used as a facet under xp:this.facets is excluded even when its content is plain text.
		boolean styled = false;
		if (node instanceof Element && "http://www.ibm.com/xsp/core".equals(node.getNamespaceURI()) && "span".equals(node.getLocalName())) {
			// This is styled text, but make sure it isn't a loadable facet. If it is a loadable facet,
			// the span element will contain nodes that are something other than text or xp:this.
			NodeList children = node.getChildNodes();
			int numChildren = children.getLength();
			for (int i = 0; i < numChildren; i++)
				if (children.item(i).getNodeType() != Node.TEXT_NODE && !FormModelUtil.isThisNode(children.item(i)))
					return false;
			Node parent = node.getParentNode();
			if (parent instanceof Element && "this.facets".equals(parent.getLocalName()) && "http://www.ibm.com/xsp/core".equals(parent.getNamespaceURI()))
				return false;
			styled = true;
		}
		return styled;
	}

	public static boolean isLineBreak(Node node) {
		boolean br = false;
		if (node instanceof Element && "http://www.ibm.com/xsp/core".equals(node.getNamespaceURI()) && "br".equals(node.getLocalName()))
			br = true;
		return br;
	}

	public static boolean inStyledText(Node node) {
		if (node == null)
			return false;
		if (isStyledText(node))
			return true;
		else if (node.getNodeType() == Node.TEXT_NODE && isStyledText(node.getParentNode()))
			return true;
		return false;
	}

	/**
	 * This method joins two text nodes or styled text nodes together. The arguments to this method must be text nodes or styled text nodes and styled text nodes.  Styled text nodes can be joined
	 * with text nodes or other styled text nodes.
	 * 
	 * This method does not check if the styles of the two styled text nodes match.  
	 */
	public static Node joinText(Node left, Node right) {
		// Only the text value of left changes, and right is removed from the tree. Left must
		// resolve to a text node, or setNodeValue fails on null.
		Node leftTextNode = ParagraphUtil.getTextNode(left);
		StringBuilder newTextString = new StringBuilder(getTextString(left)).append(getTextString(right));
		leftTextNode.setNodeValue(newTextString.toString());
		right.getParentNode().removeChild(right);
		return left;
	}

	/**
	 * For a styled span this returns the first text child that is not just whitespace. If every
	 * text child is whitespace, it returns the last of them. If the span has no text at all, it
	 * returns null.
	 */
	public static Node getTextNode(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) 
			return node;
		if (isStyledText(node)) {
			Node child = node.getFirstChild();
			Node lastWhiteSpace = null;
			while (child != null) {
				if (isText(child)) {
					if (!FormModelUtil.isWhitespace(child))
						return child;
					lastWhiteSpace = child;
				}
				child = child.getNextSibling();
			}
			return lastWhiteSpace;
		}
		return null;
	}

	public static Element getStyledTextNode(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			if (isStyledText(node.getParentNode()))
				return (Element) node.getParentNode();
		} else {
			if (isStyledText(node)) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Two plain text nodes can always be joined. Two spans can be joined only when their non-style
	 * attributes match and their inline styles parse to the same CSS properties. A span with any
	 * attribute cannot be merged with plain text.
	 */
	public static boolean canTextBeJoined(Node left, Node right) {
		if (isText(left) && isText(right))
			return true;
		
		boolean leftStyledText = isStyledText(left);
		boolean rightStyledText = isStyledText(right);
	
		if (leftStyledText && rightStyledText) {
			if (!areNonStyleAttributesEqual(left, right))
				return false;
			
			return areInlineStylesEqual(getTextInlineStyleInternal(left), getTextInlineStyleInternal(right));
		} 
	
		if (leftStyledText && isStyledTextNeeded((Element) left))
			return false;
		if (rightStyledText && isStyledTextNeeded((Element) right))
			return false;
		return true;
	}

	private static boolean areNonStyleAttributesEqual(Node node1, Node node2) {
		if (node1 == null || node2 == null)
			throw new NullPointerException();
		NamedNodeMap attr1 = node1.getAttributes();
		NamedNodeMap attr2 = node2.getAttributes();
		if (attr1 == null && attr2 == null)
			return true;
		if (attr1 != null && attr2 != null) {
			// The count includes the style attribute, so one span with a style and one without
			// never compare equal, even though the loop skips style.
			if (attr1.getLength() != attr2.getLength())
				return false;
			for (int i = 0; i < attr1.getLength(); i++) {
				Node attrnode = attr1.item(i);
				if (attrnode != null && !"style".equals(attrnode.getNodeName())) { //$NON-NLS-1$
					String nodeValue = attrnode.getNodeValue();
					Node otherAttr = attr2.getNamedItem(attrnode.getNodeName());
					if (nodeValue == null || otherAttr == null || !nodeValue.equals(otherAttr.getNodeValue()))
						return false;
				}
			}
			java.util.Map<String, String> nodes1 = FormModelUtil.getAttributeChildren((Element) node1);
			java.util.Map<String, String> nodes2 = FormModelUtil.getAttributeChildren((Element) node2);
			if (!nodes1.equals(nodes2))
				return false;
			return true;
		}
		return false;
	}

	private static boolean areInlineStylesEqual(String style1, String style2) {
		// Styles are compared as parsed property maps, not as strings, so
		// "color:red;font-weight:bold" matches "font-weight:bold; color:red".
		return CSSUtils.getCSSProperties(style1).equals(CSSUtils.getCSSProperties(style2));
	}

	public static String getTextStyleClassName(Node text) {
		String styleClass = null;
		if (text.getNodeType() == Node.TEXT_NODE)
			styleClass = ""; //$NON-NLS-1$;
		else if (text.getNodeType() == Node.ELEMENT_NODE) {
			styleClass = FormModelUtil.getAttribute((Element) text, "styleClass"); //$NON-NLS-1$
			if (styleClass == null)
				styleClass = ""; //$NON-NLS-1$
		} else
			styleClass = ""; //$NON-NLS-1$
		return styleClass;
	}

	/**
	 * Return the inline style associated with a text node.
	 */
	private static String getTextInlineStyleInternal(Node text) {
		String style = null;
		if (text.getNodeType() == Node.TEXT_NODE)
			style = ""; //$NON-NLS-1$;
		else if (text.getNodeType() == Node.ELEMENT_NODE) {
			style = FormModelUtil.getAttribute((Element) text, "style"); //$NON-NLS-1$
			if (style == null)
				style = ""; //$NON-NLS-1$
		} else
			style = ""; //$NON-NLS-1$
		return style;
	}
	
	// <xp:span>text a</xp:span> where
	// the user has right aligned text, for example
	// the user adds the text 'text b' before the
	// 'text a' text.  If this operation was performed, the
	// desired model would be:
	// <xp:span style="text-align:right">text b</xp:span><xp:span>text a</xp:span>
	public static String getTextInlineStyle(Node text) {
		String style = null;
		
		// Are we in a span element?  Note an xp:span element often contains
		// nothing but a text element.  However, the UI Conent Model treats
		// the text element and its parent span element as a single element.  
		// If we are in a text, and the parent (a span)  has a style attribute
		// then return the text's style attribute.
		if (isTextOrStyledText(text)) {
			Element styledText = ParagraphUtil.getStyledTextNode(text);
			// The paragraph's text-align is appended to the text's own style. Text inside a
			// right-aligned div therefore reports a style that includes text-align:right.
			style = styledText != null ? getTextInlineStyleInternal(styledText) : getTextInlineStyleInternal(text);
			String paragraphInlineText = getParagraphInlineStyleForText(styledText != null ? styledText : text);
			if (StringUtil.isNotEmpty(paragraphInlineText))
				style = CSSUtils.appendProperties(style, paragraphInlineText);
		}
		return StringUtil.getNonNullString(style);
	}

	public static void normalizeParagraph(Element paragraph, XMLSelectionMediator sm) {
		if (paragraph == null)
			throw new NullPointerException();
		if (!ParagraphUtil.isParagraph(paragraph))
			throw new IllegalArgumentException("argument is not a paragraph"); //$NON-NLS-1$
		// The range covers every child of the paragraph, from offset 0 to the child count.
		Range range = sm.createRange(paragraph, 0, paragraph, paragraph.getChildNodes().getLength());
		normalizeParagraph(range, sm);
	}

	/**
	 * Walks the siblings from the start of range. It unwraps spans that carry no attributes and
	 * merges adjacent text that can be joined. The walk stops once the next sibling would fall
	 * past the range end. The selection in sm is updated so it keeps covering the same characters.
	 */
	public static void normalizeParagraph(Range range, XMLSelectionMediator sm) {
		Range smRange = sm != null ? SelectionUtil.normalizeRange(sm.getRange()) : null;
		Range currentRange = smRange != null ? smRange.cloneRange() : null;
	
		boolean selectionModified = false;
		Range deleteRange = range.cloneRange();
		Node child = range.getStartContainer();
		if (child.hasChildNodes())
			child = child.getChildNodes().item(range.getStartOffset());
		Node previousNode = child;
		while (previousNode != null) {
			if (isStyledText(previousNode) && !isStyledTextNeeded((Element) previousNode)) {
				// If the styled text unnecessarily contains inline style information, remove the styled text node.
				// If there is a text node to the left, transfer the child nodes of the styled text node into the
				// left text node and remove the styled text node.  If there is no left text node, make replace 
				// styled text with a simple Text node.
				if (isAtRangeEndPoints(previousNode, currentRange)) {
					if (previousNode == currentRange.getStartContainer()) {
						if (currentRange.getStartOffset() == 0)
							currentRange.setStartBefore(previousNode);
						else
							currentRange.setStartAfter(previousNode);		
						selectionModified = true;
					}
					if (previousNode == currentRange.getEndContainer()) {
						if (currentRange.getEndOffset() == 0)
							currentRange.setEndBefore(previousNode);
						else
							currentRange.setEndAfter(previousNode);
						selectionModified = true;
					}
				}
	
				Node leftSibling = previousNode.getPreviousSibling();
				Node leftNode = null;
				if (leftSibling != null && isText(leftSibling))
					leftNode = leftSibling.getPreviousSibling(); // Don't select text here; procedure later in this method is to join all nodes to the left
	
				NodeList children = previousNode.getChildNodes();
				Node parent = previousNode.getParentNode();
				Node rightNode = previousNode.getNextSibling();
				// Each child is moved out in front of rightNode, keeping document order. The range
				// is shifted for every inserted child.
				while (children.getLength() > 0) {
					if (adjustRangeForChild(currentRange, rightNode != null ? rightNode : previousNode, true))
						selectionModified = true;
					parent.insertBefore(children.item(0), rightNode);
				}
	
				// The range is moved back by one because the now-empty span is removed from the
				// parent.
				if (adjustRangeForChild(currentRange, previousNode, false))
					selectionModified = true;
				parent.removeChild(previousNode);
				if (child == previousNode)
					child = leftSibling != null ? leftSibling.getNextSibling() : parent.getFirstChild();
				
				if (leftNode != null)
					previousNode = leftNode;
				else
					previousNode = leftSibling;
			} else {
				if (previousNode.getNextSibling() == null ||(previousNode.getParentNode() != previousNode.getNextSibling().getParentNode()))
					break;
				deleteRange.setEndAfter(previousNode.getNextSibling());
				// Joining stops at the caller's range end, so nodes outside the range are not
				// merged.
				if (deleteRange.compareBoundaryPoints(Range.END_TO_END, range) > 0)
					break;
				// Anything to join?
				if (isTextOrStyledText(previousNode) && isTextOrStyledText(previousNode.getNextSibling()) && canTextBeJoined(previousNode, previousNode.getNextSibling())) {
					Node leftNode = previousNode;
					Node rightNode = previousNode.getNextSibling();
					if (isAtRangeEndPoints(rightNode, currentRange)) {
						
						Node rightTextNode = ParagraphUtil.getTextNode(rightNode);
						int adjustedOffset = 0;
						if (rightNode == currentRange.getStartContainer() || rightTextNode == currentRange.getStartContainer()) {
							// Adjust the left text node
							if (currentRange.getStartContainer().getNodeType() == Node.TEXT_NODE)
								adjustedOffset = currentRange.getStartOffset();
							else
								adjustedOffset = currentRange.getStartOffset() == 0 ? 0 : getTextString(rightNode).length();
							Node adjustedStartContainer = ParagraphUtil.getTextNode(leftNode);
							// Offsets inside rightNode are moved onto the left text by adding the
							// left length. For example, left "ab" plus a start at offset 1 in
							// right "cd" gives offset 3 in "abcd".
							int adjustedStartOffset = getTextString(leftNode).length() + adjustedOffset;
							// If the left node has no text node, the boundary falls back to the
							// start of rightNode.
							if (adjustedStartContainer == null) {
								adjustedStartContainer = rightNode;
								adjustedStartOffset = 0;
							}
							currentRange.setStart(adjustedStartContainer, adjustedStartOffset);
							selectionModified = true;
						}
						if (rightNode == currentRange.getEndContainer() || rightTextNode == currentRange.getEndContainer()) {
							if (currentRange.getEndContainer().getNodeType() == Node.TEXT_NODE)
								adjustedOffset = currentRange.getEndOffset();
							else if (currentRange.getEndOffset() != 0)
								adjustedOffset = getTextString(rightNode).length();
							if (currentRange.getStartContainer() == leftNode) {
								if (leftNode.getNodeType() == Node.ELEMENT_NODE) {
									Node textNode = ParagraphUtil.getTextNode(leftNode);
									int startOffset1 = DOMUtil.getOffsetInParent(textNode);
									if (currentRange.getStartOffset() > startOffset1) {
										Node adjustedStartContainer = ParagraphUtil.getTextNode(leftNode);
										int adjustedStartOffset = getTextString(leftNode).length();
										if (adjustedStartContainer == null) {
											adjustedStartContainer = rightNode;
											adjustedStartOffset = 0;
										}
										currentRange.setStart(adjustedStartContainer, adjustedStartOffset);
									}
								}
								// NOTE: We could adjust the end container if this was
								//       <a><b/>a_text</b><c>c_text</c><b/><d>d_text</d></a>
								//             ||                                      ||
								//                             VS
								//====================================================================
								//       <b><a>a_text</a><c>c_text</c></b><b><d>d_text</d></b>
								//                      ||         ||
								// Currently, we are only adjusting the start end point to hand 
								// a_text, and the end is not set.  
							}

							Node adjustedEndContainer = ParagraphUtil.getTextNode(leftNode);
							int adjustedEndOffset = getTextString(leftNode).length() + adjustedOffset;
							if (adjustedEndContainer == null) {
								adjustedEndContainer = rightNode;
								adjustedEndOffset = 0;
							}
							currentRange.setEnd(adjustedEndContainer, adjustedEndOffset);
							selectionModified = true;
						}
					}
					// When retrieving whitespace for comparison, whitespace used
					// for formatting the document is ignored.  However, this whitespace should
					// be removed from the model.
					if (adjustRangeForChild(currentRange, rightNode, false))
						selectionModified = true;
					joinText(leftNode, rightNode);
					// After the join, previousNode still exists. Stepping back one lets the next
					// step re-examine it against its new right neighbour.
					previousNode = previousNode.getPreviousSibling();
				}
			}
			// Continue after the current node, or at the first node when nothing precedes it
			previousNode = previousNode == null ? child : previousNode.getNextSibling();
		}
		if (selectionModified)
			sm.setRange(currentRange);
	}

	/**
	 * Shifts range boundaries in child's parent by +1 (forward) or -1, but only when child comes
	 * before the boundary offset. Use it before inserting at child or before removing child. For
	 * example, a start of (p,3) with a child at offset 1 inserted forward becomes (p,4). A null
	 * range or a detached child leaves everything unchanged and returns false.
	 */
	public static boolean adjustRangeForChild(Range range, Node child, boolean forward) {
		if (range == null)
			return false;
		int multiplier = forward ? 1 : -1;
		boolean selectionModified = false;
		Node parent = child.getParentNode();
		if (parent == null)
			return false;
		if (parent == range.getStartContainer() && DOMUtil.getOffsetInParent(child) < range.getStartOffset()) {
			range.setStart(parent, range.getStartOffset() + multiplier);
			selectionModified = true;
		}
		if (parent == range.getEndContainer() && DOMUtil.getOffsetInParent(child) < range.getEndOffset()) {
			range.setEnd(parent, range.getEndOffset() + multiplier);
			selectionModified = true;
		}
		return selectionModified;
	}

	/**
	 * Returns true if the element has no child nodes
	 */
	public static boolean isParagraphEmpty(Element element) {
		if (element.getChildNodes().getLength() == 0)
			return true;
		return false;
	}

	/**
	 * Copy all of the Attr nodes in the source element into the
	 * destination element.
	 */
	public static void copyParagraphProperties(Element source, Element destination) {
		NamedNodeMap sourceProperties = source.getAttributes();
		for (int i = 0; i < sourceProperties.getLength(); i++)
			destination.setAttributeNodeNS((Attr) sourceProperties.item(i).cloneNode(false));
	}

	/**
	 * Copy all of the attributes in the source element into the
	 * destination element.
	 */
	public static void copyTextProperties(Node source, Node destination) {
		if (source.getNodeType() == Node.TEXT_NODE)
			return;
		if (!(source instanceof Element) || !(destination instanceof Element))
			return;

		Element destinationElement = (Element) destination;
		NamedNodeMap sourceProperties = source.getAttributes();
		int numerOfSourceProperties = sourceProperties.getLength();
		for (int i = 0; i < numerOfSourceProperties; i++) {
			Node sourceProperty = sourceProperties.item(i);
			destinationElement.setAttribute(sourceProperty.getNodeName(), sourceProperty.getNodeValue());
		}
	}

	/**
	 * Return the paragraph given the Node provided
	 * 
	 * @param node
	 * @return The paragraph or <code>null</code> if none can be found.
	 */
	public static Element getParagraph(Node node) {
		// Climbs through nested styled spans to the enclosing div. It returns null as soon as any
		// other kind of ancestor is reached.
		if (node == null)
			return null;
		if (isParagraph(node))
			return (Element) node;
		Node parent = node.getParentNode();
		if (parent == null)
			return null;
		if (isTextOrStyledText(node) && isParagraph(parent))
			return (Element) parent;
		if (!isStyledText(parent))
			return null;
	
		// Ok, it must be a styled text in a styled text
		parent = parent.getParentNode();
		while (parent != null) {
			if (isParagraph(parent))
				return (Element) parent;
			else if (isStyledText(parent))
				parent = parent.getParentNode();
			else
				return null;
		}
		return null;
	}

	/**
	 * If the node is a xp:div node, return true.  Return false otherwise.
	 */
	public static boolean isParagraph(Node node) {
		if (node instanceof Element) {
			Element element = (Element) node;
			if ("div".equals(element.getLocalName()) && FormModelUtil.getNamespaceUri().equals(element.getNamespaceURI()))
				return true;
		}
		return false;
	}

	public static boolean isParagraphContainer(Node node) {
		if (node == null)
			return false;
		String uri = node.getNamespaceURI();
		if (!FormModelUtil.getNamespaceUri().equals(uri))
			return false;
		String localName = node.getLocalName();
		for (int i = 0; i < XSPTagNames.XSP_TAGS_PARAGRAPH_CONTAINER.length; i++) {
			if (XSPTagNames.XSP_TAGS_PARAGRAPH_CONTAINER[i].equals(localName))
				return true;
		}
		return false;
	}

	public static Element createLineBreak(Document document) {
		String prefix = FormModelUtil.getNamespacePrefix(document, FormModelUtil.getNamespaceUri());
		Assert.isNotNull(prefix);
		return document.createElementNS(FormModelUtil.getNamespaceUri(), FormModelUtil.createQualifiedTagName(prefix, "br")); //$NON-NLS-1$
	}

	/**
	 * A span is kept only if it has at least one attribute. A bare span adds nothing and may be
	 * unwrapped.
	 */
	public static boolean isStyledTextNeeded(Element styledText) {
		if (styledText.getNodeType() == Node.ELEMENT_NODE) {
			NamedNodeMap attributes = styledText.getAttributes();
			if (attributes != null && attributes.getLength() > 0) {
				return true;
			}
		} 
		return false;
	}

	public static boolean isAtRangeEndPoints(Node node, Range range) {
		if (range != null) {
			Range normalizedRange = SelectionUtil.normalizeRange(range);
			if (node == normalizedRange.getStartContainer() || node == normalizedRange.getEndContainer())
				return true;
			if (isStyledText(node)) {
				Node textNode = getTextNode(node);
				if (textNode == normalizedRange.getStartContainer() || textNode == normalizedRange.getEndContainer())
					return true;
			}
		}
		return false;
	}

	/**
	 * Very opening and closing elements around the range to be on the
	 * boundaries of the paragraphs.
	 */
	public static Range createRangeForWholeParagraphs(Range range, GraphicalViewer viewer) {
		Range expandedRange = range.cloneRange();
		expandedRange = SelectionUtil.normalizeRange(expandedRange);
		
		expandToBoundriesOfParagraph(expandedRange, viewer);
		
		return expandedRange;
	}

	/**
	 * Very opening and closing elements around the range to be on the
	 * boundaries of the paragraphs.
	 */
	public static void expandToBoundriesOfParagraph(Range range, GraphicalViewer viewer) {	
		// First move the start point to the beginning of the paragraph
		Element pStart = ParagraphUtil.getParagraph(range.getStartContainer());
		if (pStart != null) {
			range.setStart(pStart, 0);
		} else {
			Node start = range.getStartContainer();
			boolean done = false;
			while (!done) {
				Node parent = start.getParentNode();
				int parentOffset = DOMUtil.getOffsetInParent(start);
				Node next = FormModelUtil.getPreviousChild(parent, parentOffset);
				// If we are at the beginning of a section, backup to previous section
				if (next == null) {
					// At the first child of a styled span, the walk continues from the span itself
					// in its parent.
					if (parent != null && ParagraphUtil.isStyledText(parent)) {
						start = parent;
						continue;
					} 
				}
				else
					start = next;
				boolean isBrOrDiv = isLineBreak(start) || FormModelUtil.isBlockElement(start, viewer);
				if (next == null || isBrOrDiv) {
					done = true;
					if (isBrOrDiv)
						range.setStart(start.getParentNode(), DOMUtil.getOffsetInParent(start) + 1);
					else
						range.setStart(start.getParentNode(), DOMUtil.getOffsetInParent(start));
				}
				// if the previous element is a break or div then we
				// have now found the start so set the start to that element
			}
		}

		// Ok now move the offset to the point before the end of the final paragraph
		Element pEnd = ParagraphUtil.getParagraph(range.getEndContainer());
		if (pEnd != null) {
			range.setEnd(pEnd, pEnd.getChildNodes().getLength());
		} else {
			Node end = range.getEndContainer();
			boolean done = false;
			while (!done) {
				Node parent = end.getParentNode();
				int parentOffset = DOMUtil.getOffsetInParent(end);
				Node next = FormModelUtil.getNextChild(parent, parentOffset);
				// If we are at the end of a section, move up to the enclosing styled text
				if (next == null) {
					if (parent != null && ParagraphUtil.isStyledText(parent)) {
						end = parent;
						continue;
					} 
				}
				else
					end = next;
				int offset = 0;
				// A line break is included in the range, because the end is set just after it. A
				// block element is excluded, because the end is set just before it.
				if (next == null || isLineBreak(end)) {
					done = true;
					offset = DOMUtil.getOffsetInParent(end) + 1;
				} else if (FormModelUtil.isBlockElement(end, viewer)) {
					done = true;
					offset = DOMUtil.getOffsetInParent(end);
				}
				if (done)
					range.setEnd(end.getParentNode(), offset);  
			} 
		}
	}

	/**
	 * The range must start and end in the same container, with the end offset not before the
	 * start. Children in that span move into a new div, which is inserted where the range ended. A
	 * trailing line break is removed instead of moved, and the selection is pulled in front of it.
	 */
	public static Element createParagraphAroundRange(Range range, XMLSelectionMediator sm) {
		Range smRange = SelectionUtil.normalizeRange(range);
		Element paragraph = ParagraphUtil.createParagraph(smRange.getStartContainer().getOwnerDocument());
		if (smRange.getStartContainer() != smRange.getEndContainer() ||
			smRange.getCommonAncestorContainer() != smRange.getStartContainer() ||
			smRange.getEndOffset() < smRange.getStartOffset()) {
			throw new IllegalArgumentException();
		}
		
		Range selectionRange = sm.getRange();
		NodeList nodeList = null;
		if (selectionRange == null)
			nodeList = sm.getNodeList();
		
		Node commonAncestor = smRange.getCommonAncestorContainer();
		NodeList commonAncestorChildren = commonAncestor.getChildNodes();

		int endOffset = smRange.getEndOffset();
		// The node at the end offset is read before any nodes move, so the div lands in front of
		// it. A null means the div is appended.
		Node endNode = commonAncestorChildren.item(endOffset);
		int startOffset = smRange.getStartOffset();
		
		for (int i = startOffset; i < endOffset; i++) {
			// Each move removes the node at the start offset from the live list, so the same index
			// always yields the next node.
			Node item = commonAncestorChildren.item(smRange.getStartOffset());
			if (i + 1 == endOffset && isLineBreak(item)) {
				// If the last item in the paragraph is a line break, 
				// remove the line break.
				if (selectionRange != null) {
					if (item == selectionRange.getStartContainer()) {
						selectionRange.setStartBefore(item);
					} else if (item == selectionRange.getEndContainer()) {
						selectionRange.setEndBefore(item);
					}
				} else if (nodeList != null) {
					for (int j = 0; j < nodeList.getLength(); j++) {
						// Note: Collapse only works when single text selections
						// are adjusted
						if (item == nodeList.item(j)) {
							selectionRange = sm.createRange(item.getParentNode(), DOMUtil.getOffsetInParent(item), item.getParentNode(), DOMUtil.getOffsetInParent(item));
							selectionRange.collapse(true);
						}
					}
				}
				// The selection boundary is moved before the break is detached, so it does not
				// point into a removed node.
				item.getParentNode().removeChild(item);
			} else {
				paragraph.appendChild(item);
			}
		}
		commonAncestor.insertBefore(paragraph, endNode);
		sm.setRange(selectionRange);
		return paragraph;
	}
	

	/**
	 * This method returns the style that should be attributed to the text.  The
	 * inline style is the text-align property of the paragraph.
	 */
	public static String getParagraphInlineStyleForText(Node text) {
		Element paragraph = ParagraphUtil.getParagraph(text);
		if (paragraph == null)
			return ""; //$NON-NLS-1$
		// Only text-align is inherited from the paragraph. For example,
		// "text-align:right;color:red" gives "text-align:right;". No alignment gives "".
		Map<?, ?> props = CSSUtils.getCSSProperties(getParagraphInlineStyle(paragraph));
		
		String alignment = (String) props.get("text-align"); //$NON-NLS-1$
		alignment = StringUtil.getNonNullString(alignment);
		if (StringUtil.isNotEmpty(alignment)) {
			StringBuffer str = new StringBuffer("text-align"); //$NON-NLS-1$
			str.append(":"); //$NON-NLS-1$
			str.append(alignment);
			str.append(";"); //$NON-NLS-1$
			return str.toString();
		}
		return ""; //$NON-NLS-1$
	}
	
	public static String getParagraphInlineStyle(Element paragraph) {
		if (paragraph == null)
			return ""; //$NON-NLS-1$
		return StringUtil.getNonNullString(FormModelUtil.getAttribute(paragraph, "style")); //$NON-NLS-1$
	}
}
