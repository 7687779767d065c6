/*
 * Presents the Element children of a DOM parent as an indexed list for IObjectCollection callers,
 * and keeps a private list of those children in step with the DOM on every add, set and remove.
 * Text, comment and other non-Element nodes are skipped, so an index counts Elements only. The
 * parent may be absent; a change then asks an IParentElementCreator to build it. Once the last
 * child is removed, the parent is detached from the selected element and forgotten, so the next
 * change builds a fresh one.
 */
package com.ibm.designer.domino.xsp.internal.loaders;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CollectionWrapper
 * 
 */
class ChildNodesCollection implements IObjectCollection {

	/**
	 * Parent whose Element children are listed; null until the creator supplies it, and null again
	 * after the collection is emptied.
	 */
	private Element _parentElement;
	/**
	 * Child Elements captured in the constructor and updated by each mutator, so indices match DOM
	 * element order only while every edit goes through this class.
	 */
	private ArrayList _children = new ArrayList();
	/**
	 * Element that holds the parent; the parent is removed from it when the last child goes.
	 */
	private Element _selectedElement;
	private IParentElementCreator parentElementCreator;

	/**
	 * Only Element nodes are kept: children [text, a, text, b] give size 2, with a at index 0 and
	 * b at index 1.
	 */
	public ChildNodesCollection(Element _parentElement, Element selectedElement) {
		this._parentElement = _parentElement;
		this._selectedElement = selectedElement;

		if (this._parentElement != null) {
			NodeList nodes = _parentElement.getChildNodes();
			int n = nodes.getLength();
			for (int i = 0; i < n; i++) {
				Node node = nodes.item(i);
				if (node instanceof Element) {
					_children.add(node);
				}
			}
		}
	}

	public int size() {
		return _children.size();
	}

	public Object get(int index) {
		return _children.get(index);
	}

	public boolean add(int index, Object object, DataChangeNotifier notifier) {
		if (getParentElement() == null) {
			return false;
		}
		if (object instanceof Element) {
			//remove empty attributes, this might lead to issues,
			//as an empty style attribute is added
			Node elem = (Node) object;
			// Names are gathered first and removed afterwards, because removing from the
			// NamedNodeMap while walking it would shift later items and skip some.
			ArrayList emptyAttrs = new ArrayList();
			NamedNodeMap attributes = elem.getAttributes();
			int ac = attributes.getLength();
			for (int aci = 0; aci < ac; aci++) {
				Node attr = attributes.item(aci);
				if (attr.getNodeValue().length() == 0 || attr.getNodeValue() == null) {
					emptyAttrs.add(attr.getNodeName());
				}
			}
			for (Iterator iterator = emptyAttrs.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				attributes.removeNamedItem(name);
			}

			// An index inside 0..size-1 inserts before the element now at that index; any other
			// index, including a negative one, appends. With size 2, index 1 goes before the
			// second child, while 2 or -1 appends.
			if (index >= 0 && index < _children.size()) {
				_parentElement.insertBefore((Node) object, (Node) get(index));
				_children.add(index, object);
			} else {
				_parentElement.appendChild((Node) object);
				_children.add(object);
			}
			// The parent is reformatted after each insert.
			FormModelUtil.formatNode(_parentElement, null);
			return true;
		} else {
			throw new IllegalArgumentException("object is not of type Element");
		}
	}

	public Object getParentObject() {
		return _parentElement;
	}

	/**
	 * Creates the parent only when it is missing and a creator is set; a null result makes each
	 * mutator return false without touching the DOM.
	 */
	private Element getParentElement() {
		if (_parentElement == null && parentElementCreator != null) {
			_parentElement = parentElementCreator.createParentElement();
		}
		return _parentElement;
	}

	public boolean set(int index, Object object, DataChangeNotifier notifier) {
		if (getParentElement() == null) {
			return false;
		}
		// The index must be valid or get throws; the DOM node and the list entry are replaced
		// together.
		_parentElement.replaceChild((Node) object, (Node) get(index));
		_children.set(index, object);
		return true;
	}

	public boolean remove(int index, DataChangeNotifier notifier) {
		if (getParentElement() == null) {
			return false;
		}
		_parentElement.removeChild((Node) get(index));
		_children.remove(index);
		// An empty collection detaches its parent, so a later add goes back to the creator.
		if (_children.size() == 0) {
			_selectedElement.removeChild(_parentElement);
			_parentElement = null;
		}
		return true;
	}

	/**
	 * Unlike the other mutators it never calls getParentElement, so it never creates a parent.
	 */
	public boolean removeAll(DataChangeNotifier notifier) {
		for (int i = 0; i < _children.size(); i++) {
			_parentElement.removeChild((Node) _children.get(i));
		}
		_children.clear();
		// Like remove, the parent is forgotten after being detached from the selected
		// element.
		if (_parentElement != null) {
			_selectedElement.removeChild(_parentElement);
			_parentElement = null;
		}
		return true;
	}

	/**
	 * The creator is consulted whenever a mutator finds no parent.
	 */
	public void setParentElementCreator(IParentElementCreator creator) {
		parentElementCreator = creator;
	}

	public static interface IParentElementCreator {
		public Element createParentElement();
	}

}
