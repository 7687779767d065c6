package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

/**
 * This is used when we have to insert entity references in the code, exp. Non breaking Space
 * The only way to do this is to use the setValueSource of XMLNodeObject, otherwise GDOM
 * will not be able to set this attribute.
 * 
 */
public class InsertEntityReferenceCommand extends AbstractSelectionCommand {

	/**
	 * Replace Entity Reference by this value, eg. &nbsp;
	 */
	private String _entityReference;
	
	/**
	 * Insert the entity reference at the caret.
	 * @param label - Label
	 * @param entityReference - Entity Reference
	 */
	public InsertEntityReferenceCommand(String label, String entityReference) {
		super(label);
		this._entityReference = entityReference;
	}
	
	/**
	 * Execute this command given a range
	 * @param range - The range
	 */
	protected void doExecute(Range range) {
		// A non-collapsed selection is deleted first, so the entity replaces the selected content.
		if (!range.getCollapsed()) {
			deleteNodes(range);
		}

		Node node = range.getEndContainer();
		int offset = range.getEndOffset();
		
		// in XML, replacing the data value of the old text node seems to be ok!?
		Text newTextNode = node.getOwnerDocument().createTextNode("");
		if (node.getNodeType() != Node.TEXT_NODE) {
			// Inside an element, the end offset indexes its children, and the new text node is
			// inserted before the child at that offset.
			range.getEndContainer().insertBefore(newTextNode, DOMUtil.getNode(range.getEndContainer(), range.getEndOffset()));
		}
		else {
			Text text = (Text)node;
			// Splitting at the caret puts the empty text node between the text before and after
			// the caret.
			Text nextText = text.splitText(offset);
			range.getEndContainer().getParentNode().insertBefore(newTextNode, nextText);
		}
		
		// The entity is written as source through the IDOM node. Other DOM implementations get
		// only the empty text node and an unchanged range.
		if (newTextNode instanceof IDOMNode) {
			((IDOMNode)newTextNode).setValueSource(this._entityReference);
			
			// Create a new range collapsed just after the inserted entity reference.
			Range  r = createRange();
			// Offset 1 counts the entity as a single character, which puts the caret just after
			// it.
			r.setStart(newTextNode, 1);
			r.collapse(true);
			setRange(r);
		}
	}
	
	/**
	 * NodeList is not relevant here
	 * @param nl - NodeList
	 */
	protected void doExecute(NodeList nl) {
		
	}
}
