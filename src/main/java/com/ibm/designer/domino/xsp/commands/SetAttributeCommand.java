package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

/**
 * A command to set an attribute on a text selection
 * 
 */
public class SetAttributeCommand extends AbstractSelectionCommand {

	public static final int MODE_SET = 0;
	public static final int MODE_ADD_REMOVE = 1;

	private String _attributeName;
	private String _value;

	private boolean _isStyleAttr;

	private boolean _applyToBlockElementOnly;
	private boolean _isBlockElementOnlyProp;

	/**
	 * Changes created nodes are stored in a set. This set is used when changing
	 * attributes to determine if an ancestor element has been changed.
	 * 
	 * It is necessary to track which nodes have been changed since the create
	 * commands remove and add back nodes. If, for example, a selection is
	 * enclosed in a styled paragraph and a break is inserted, the original
	 * paragraph is split into two paragraphs with all the original style
	 * whereas the selected text is enclosed in a new styled paragraph.
	 */
	private Set		_changedNodes	= new HashSet();

	/**
	 * The clearing value is the value that is set in a style attribute on nodes
	 * where a ancestor node has had the attribute set. This is done because
	 * node creation results in new nodes when the old nodes are deleted from
	 * the parent. Therefore if the style exists on an child and ancestor node,
	 * the style of the child node should be cleared so that it does not have
	 * the effect of appearing doubled, e.g. bold bold
	 */
	private String	_clearingValue;

	/**
	 * Construct a SetAttributeCommand
	 * 
	 * @param attributeName
	 *            the name of the attribute to change
	 * @param value
	 *            the value to set for the attribute
	 */
	public SetAttributeCommand(String attributeName, String value) {
		this(attributeName, value, false);
	}

	/**
	 * Construction a SetAttributeCommand
	 * 
	 */
	public SetAttributeCommand(String attributeName, String value,
			boolean applyToBlockElementOnly) {
		super(ResourceHandler.getString("SetAttributeCommand.SetAttribute")); //$NON-NLS-1$

		if (attributeName == null)
			throw new NullPointerException();

		_attributeName = attributeName;
		_value = value;
		_applyToBlockElementOnly = applyToBlockElementOnly;

		// Style values are merged property by property in doChangeAttribute; other attributes are
		// overwritten whole.
		_isStyleAttr = "style".equals(_attributeName); //$NON-NLS-1$

		// do checking for applyToBlockElement prop
		if (_isStyleAttr) {
			Map props = CSSUtils.getCSSProperties(value);
			// Only a style value holding exactly one property is checked for block-only
			// application; with several properties it stays false.
			if (props.size() == 1) {
				String propName = (String) props.keySet().iterator().next();
				_isBlockElementOnlyProp = CSSUtils
						.getPropertyAppliesTo(propName) == 1;
			}
		} else {
			_isBlockElementOnlyProp = false;
		}
	}

	/**
	 * Apply the attribute to the visible nodes in the argument range. Text
	 * nodes that intersect a boundary of the range are split so that only the
	 * selected part is wrapped in styled text and changed.
	 */
	protected void doExecute(Range range) {
		Range normalizedRange = SelectionUtil.normalizeRange(range);
		Node startContainer = normalizedRange.getStartContainer();
		Node endContainer = normalizedRange.getEndContainer();

		XMLSelectionMediator mediator = getSelectionMediator();

		// get nodes which compose the range
		List nodeList = SelectionUtil.getNodesInRange(normalizedRange);

		// collapsed selection - insert an empty text node at the caret
		if (nodeList.size() == 0 && normalizedRange.getCollapsed()) {
			fixupCollapsedRange(nodeList, mediator);
		}

		for (Iterator it = nodeList.iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			if (!FormModelUtil.isNodeVisible(node, getGraphicalViewer())) {
				// if the node is not visible, don't do anything with it
				continue;
			}

			short nodeType = node.getNodeType();

			if (_applyToBlockElementOnly || _isBlockElementOnlyProp) {
				// if we have a prop that is only valid on block elements, make
				// sure these operations happen on block elements
				applyBlockElementPropToNode(node, mediator);
			} else {
				if (nodeType == Node.TEXT_NODE) {
					// Text whose ancestor was already changed in this run already inherits the new
					// value, so it is skipped to avoid doubled styling.
					if (FormModelUtil.isFormattingCharacters(node)
							|| hasParentBeenProcessed(node)) {
						continue;
					}

					// The full node length is the default; only the boundary nodes of the range
					// are trimmed to the selected offsets.
					int startOffset = 0;
					int endOffset = StringUtil
							.getNonNullString(
									ParagraphUtil.getTextString(node)).length();

					if (node == startContainer) {
						startOffset = normalizedRange.getStartOffset();
					}
					if (node == endContainer) {
						endOffset = normalizedRange.getEndOffset();
					}

					changeTextProperties(node, startOffset, endOffset,
							mediator);
				} else if (nodeType == Node.ELEMENT_NODE) {
					changeAttributeOnce((Element) node, false);
				}
			}
		}

		// upon leaving, the range may be out of date because of changes above
		Range paragraphRange = ParagraphUtil.createRangeForWholeParagraphs(
				mediator.getRange(), getGraphicalViewer());
		ParagraphUtil.normalizeParagraph(paragraphRange, mediator);
	}

	private void fixupCollapsedRange(List list, XMLSelectionMediator mediator) {
		Range range = mediator.getRange();

		Node static_node = range.getStartContainer();

		Document document = static_node.getOwnerDocument();

		Text nbtNode = document.createTextNode(""); //$NON-NLS-1$
		// item() returns null when the offset equals the child count, so insertBefore then appends
		// at the end.
		Node beforeNode = (static_node.getChildNodes()
				.item(range.getStartOffset()));
		static_node.insertBefore(nbtNode, beforeNode);
		Range newRange = range.cloneRange();
		newRange.setStart(nbtNode, 0);
		newRange.collapse(true);
		mediator.setRange(newRange);
		list.add(nbtNode);
	}

	private void applyBlockElementPropToNode(Node node,
			XMLSelectionMediator mediator) {
		if (FormModelUtil.isBlockElement(node, getGraphicalViewer())) {
			changeAttributeOnce((Element) node, false);
		} else {
			Element parentElem = ParagraphUtil.getParagraph(node);
			// if it is a text node, just apply the change to the
			// para
			if (parentElem == null) {
				// in certain cases (e.g. document root element, standalone in
				// view) there might not be
				// a paragraph, so create one instead of applying the change to
				// the parent.

				// create the range around the node so we can wrap it with a
				// para
				Range originalRange = mediator.createRange(node, 0, node, 0);
				ParagraphUtil.expandToBoundriesOfParagraph(originalRange,
						getGraphicalViewer());

				parentElem = ParagraphUtil.createParagraphAroundRange(
						originalRange, mediator);
			}
			changeAttributeOnce(parentElem, false);
		}
	}

	/**
	 * Change the attribute in memory for the selected visible elements, but do
	 * not update the selection mediator.
	 * 
	 * @param selectedNodes
	 *            the nodes to modify
	 */
	protected void doExecute(NodeList selectedNodes) {
		int length = selectedNodes.getLength();
		for (int i = 0; i < length; i++) {
			Node node = selectedNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& FormModelUtil.isNodeVisible(node,
							getGraphicalViewer())) {
				changeAttributeOnce((Element) node, false);
			}
		}
	}

	/**
	 * Split the text and sub lists of nodes if the position in the text given
	 * by "index" is not equal to 0 or the length of the text node
	 * 
	 * @param text
	 *            the text node to split
	 * @param fromOffset
	 *            begin the range on the text node
	 * @param toOffset
	 *            end the range
	 */
	private void changeTextProperties(Node text, int fromOffset, int toOffset,
			XMLSelectionMediator mediator) {

		if (text.getNodeType() != Node.TEXT_NODE) {
			throw new IllegalArgumentException(
					"text argument must a text node"); //$NON-NLS-1$
		}
		// Offsets are character positions in the text node. For example, fromOffset 2 and toOffset
		// 5 on "abcdefg" keep "cde".
		if (fromOffset > toOffset) {
			throw new IllegalArgumentException(
					"fromOffset must be <= toOffset"); //$NON-NLS-1$
		}

		Point range = new Point(fromOffset, toOffset);

		Node newNode = text;
		String textString = ParagraphUtil.getTextString(text);
		int curLength = textString.length();

		Node splitNode = null;

		boolean changeRange = false;
		// text has starting sub-nodes
		if (range.x > 0) {
			splitNode = ParagraphUtil.splitText(text, range.x, mediator);
			newNode = ParagraphUtil.getTextNode(splitNode);
			changeRange = true;
		}

		// text has trailing sub-nodes and not the whole node is selected
		if (range.y >= 0 && range.y < curLength) {
			// subtract the length of the first string from the full length
			if (splitNode != null) {
				// Adjusts the end to the tail. For example, 5 - 2 = 3 splits "cdefg" after "cde".
				range.y = range.y - range.x;
			}
			ParagraphUtil.splitText(newNode, range.y, mediator);
			changeRange = true;
		}

		if (changeRange) {
			// update range
			Range updatedRange = mediator.getRange();
			updatedRange = updatedRange.cloneRange();
			updatedRange = SelectionUtil.normalizeRange(updatedRange);

			// The old text node now holds only the leading part, so range ends that pointed at it
			// are moved onto the selected piece.
			if (updatedRange.getStartContainer() == text) {
				updatedRange.setStart(newNode, 0);
			}
			if (updatedRange.getEndContainer() == text) {
				updatedRange.setEnd(newNode, toOffset - fromOffset);
			}
			mediator.setRange(updatedRange);
		}

		if (newNode.getNodeType() == Node.TEXT_NODE) {
			Node styledNode = ParagraphUtil.getStyledTextNode(newNode);
			// Bare text is wrapped in a new styled-text element at its original position, because
			// the attribute can only be set on an element.
			if (styledNode == null) {
				Node nextSibling = newNode.getNextSibling();
				Node parentNode = newNode.getParentNode();
				Element elem = ParagraphUtil.createStyledText(newNode
						.getOwnerDocument(), null);
				elem.appendChild(newNode);
				parentNode.insertBefore(elem, nextSibling);
				newNode = elem;
			} else {
				newNode = styledNode;
			}
		}

		changeAttributeOnce((Element) newNode, false);
	}

	protected XMLSelectionMediator getSelectionMediator() {
		return (XMLSelectionMediator) getCommandContext().getAdapter(
				XMLSelectionMediator.class);
	}

	protected GraphicalViewer getGraphicalViewer() {
		return (GraphicalViewer) ((EditorPart) getCommandContext().getAdapter(
				EditorPart.class)).getAdapter(GraphicalViewer.class);
	}

	/**
	 * Carry out the changes to the ancestor element
	 * 
	 * @param ele
	 *            the element whose attribute is set to the value best suited to
	 *            provide the new formatting to ele, output parameter
	 */
	protected void doChangeAttribute(Element ele, String newValue) {
		// modify the element in memory - we will do mediator notification later
		if (_isStyleAttr) {
			// Each property in the new value is applied over the element's existing style, so
			// unrelated properties are kept.
			String cssStr = FormModelUtil.getAttribute(ele, _attributeName);
			Map propValuePairs = CSSUtils.getCSSProperties(newValue);

			Iterator entries = propValuePairs.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();

				cssStr = CSSUtils.setValue(cssStr, (String) entry.getKey(),
						(String) entry.getValue());
				newValue = cssStr;
			}
		}

		FormModelUtil.setAttribute(ele, _attributeName, newValue);
	}

	private void changeAttributeOnce(Element element, boolean considerParent) {
		// Each element is changed at most once per command, which also feeds
		// hasParentBeenProcessed.
		if (_changedNodes.contains(element)) {
			return;
		}
		_changedNodes.add(element);

		String newValue = _value;
		if (considerParent && hasParentBeenProcessed(element)) {
			newValue = getAttributeClearingValue();
		}
		doChangeAttribute(element, newValue);
	}

	private boolean hasParentBeenProcessed(Node node) {
		Node parent = node.getParentNode();
		while (parent != null) {
			if (_changedNodes.contains(parent)) {
				return true;
			}
			parent = parent.getParentNode();
		}
		return false;
	}

	private String getAttributeClearingValue() {
		if (_isStyleAttr) {
			if (_clearingValue == null) {
				// This is computed once and cached. Non-style attributes clear to null.
				_clearingValue = CSSUtils.compareProperties(_value, null);
			}
			return _clearingValue;
		}
		return null;
	}
}
