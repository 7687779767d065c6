/*
 * Command that swaps a child of a simple action element for a new element built from a DOM node.
 * The superclass receives the parent's DOM element along with the old and new nodes. On execute,
 * this class looks up metadata for the node's namespace and local name in the parent's registry
 * and wraps the node in a fresh SimpleActionElement. It then replaces the given element with the
 * new one and refreshes it.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.uicommands;

import com.ibm.designer.domino.xsp.api.events.ISimpleActionMetaData;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyUpdateModelCommand;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UpdateModelCommand extends ComplexPropertyUpdateModelCommand {

	private SimpleActionElement _element;
	private SimpleActionElement _parent;
	/**
	 * Set only by doExecute, so getObject returns null until the command has run.
	 */
	private SimpleActionElement _object;
	
	public UpdateModelCommand(SimpleActionElement parentElement, 
							  SimpleActionElement newValue, 
							  Node nodeValue, 
							  Node oldNodeValue) {
		super(parentElement.getElement(), oldNodeValue, nodeValue);
		_element = newValue;
	    _parent = parentElement;
	}

	protected void doExecute() {
		ISimpleActionMetaData meta = _parent.getSimpleActionRegistry().getSimpleActionMetaData(getNode().getNamespaceURI(), getNode().getLocalName());
        // The node from the superclass is cast to a DOM Element, so a node of any other kind
        // throws ClassCastException here.
        _object = new SimpleActionElement((Element)getNode(), meta);
		_parent.replaceElement(_element, _object);
		_object.refresh();
	}

	public Object getObject() {
		return _object;
	}
}
