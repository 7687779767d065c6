/*
 * Applies a complex property edit to the DOM as an XVE command. With an original node, it replaces
 * that node within its own current parent, not necessarily the stored parent. Otherwise it appends
 * the new node under the given parent.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.etools.xve.command.XVECommand;

import org.w3c.dom.Node;

public class ComplexPropertyUpdateModelCommand extends XVECommand {
	private Node _parentNode;
	private Node _node;
	private Node _oldNode;

	public ComplexPropertyUpdateModelCommand(Node parentNode, Node oldNode, Node node) {
		_parentNode = parentNode;
		_oldNode = oldNode;
		_node = node;
	}
	
	public Node getParentNode() {
	    return _parentNode;
	}
	
	public Node getNode() {
	    return _node;
	}
	
	protected Node getOldNode() {
	    return _oldNode;
	}
	
    protected void doExecute() {
        if (_oldNode != null) {
            _oldNode.getParentNode().replaceChild(_node, _oldNode);
        } else {
            _parentNode.appendChild(_node);
        }
    }
}
