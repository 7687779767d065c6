package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.util.StringUtil;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/**
 * Appends the pressed character to the value of a text node and moves the caret
 * to the end of the new value.
 * 
 */
public class InsertCharacterFixSpacesCommand extends AbstractSelectionCommand {

	private Node _node;
	private String _value;
	private char _keyPressed;

	
	public InsertCharacterFixSpacesCommand(String name, Node node, String value,char keyPressed) {
		super(name);
		this._node = node;
		this._value = value;
		this._keyPressed = keyPressed;
	}

	/**
	 * Update the text of this node and the range
	 */
	protected void doExecute(Range range) {

		// The command does nothing for an empty value, a node that is not text, or a null range.
		if (StringUtil.isNotEmpty(this._value) && _node != null && _node.getNodeType() == Node.TEXT_NODE
				&& range != null){
			
			// append the character to the value
			String oldValue = this._value;
			String newValue = oldValue+this._keyPressed;
			// The stored value is updated, so executing the command again appends the character a
			// second time.
			this._value = newValue;
			
			_node.setNodeValue(newValue);
			
			// Update the range. Set range start offset and end offset to the end of the text
			range.setStart(_node, newValue.length());
			range.setEnd(_node, newValue.length());
			
			// set this new range
			setRange(range);
			
		}
	
	}

	/**
	 * NodeList is not relevant here
	 */
	protected void doExecute(NodeList nl) {
		// not implemented
	}
}
