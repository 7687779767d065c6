package com.ibm.designer.domino.xsp.source.editor;

import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Node Notify Adapter which listens to Nodes which appear as children but have been added later
 * in the source model than their parent was declared. Thus the parent would never get declared as
 * being changed since it's children would not be added until after it.
 * Any node which needs to worry about nodes being added to or modified in its children should subclass
 * this, and use setRootNode and remove listeners when it's contents have been rendered.
 * In particular one is meant to override handleChangedNode, for node adds and deletes,
 * and handleChangedAttr, for attribute changes.
 * It will listen only to the root node and its descendants which implement INodeNotifier.
 */
public class SourceNodeListener implements INodeAdapter {
	
	/**
	 * List of the nodes to which listeners are currently attached.
	 */
	private List _listeningTo = new ArrayList ();
	/**
	 * The root node for the listener.
	 */
	private Node _rootNode; 

	
	/**
	 * Adds itself as a listener to all the children of the root node,
	 * or the node itself, if required.
	 */
	protected void addListeners () {
		// Does nothing until a root node has been set.
		if (_rootNode != null) {
			addListeners(_rootNode);
		}
	}

	/**
	 * Adds itself as listener to all the children Nodes,
	 * recursively since unfortunately one cannot add a listener
	 * onto a parent and catch any changes on a child.
	 */
	protected void addListeners (Node root) {
		// Children are handled before their parent, so descendants are registered first; only
		// nodes that implement INodeNotifier get an adapter.
		if (root != null) {
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				addListeners(nodes.item(i));
			}
			if (root instanceof INodeNotifier) {
			    // Guards against attaching the adapter twice to the same node, which would deliver
			    // each notification twice; repeat attempts are logged instead.
			    if (!_listeningTo.contains(root)) {
					((INodeNotifier) root).addAdapter(this);
					_listeningTo.add(root);
				} else {
                	if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()){
                		DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "addListeners",ResourceHandler.getLoggingString("info.SourceNodeListener.NodeUpdateListenerattempttolisten"), new Object[]{root.getLocalName()});
                	}
				}
			}
		}
	}
  
	/**
	 * Removes the listeners from the nodes and releases the root node.
	 */
	public void dispose() {
		removeListeners ();
		_rootNode = null;
		// After dispose the list is null, so any later call that removes listeners will fail; the
		// instance must not be reused.
		_listeningTo = null;
	}
	
	/**
	 * Method to handle possible changed attributes.
	 * @param attr The attribute that has changed. 
	 */
	protected void handleChangedAttr(Attr attr) {
	}

	/**
	 * Method to handle possible changed subnodes.
	 * A subnode add or delete will be of the form:
	 * SourceNodeChangeEvent: newNode, or oldNode, may be null, but both should not, rootNode _may_ be non-null.
	 * @param event The source node change event containing the subnodes that have changed. 
	 */
	protected void handleChangedNode(SourceNodeChangeEvent event) {
	}

	/**
	 * General hook called for every change notification.
	 * @param listenerUpdated whether the listeners have been removed and need to be added back
	 * @return whether the listeners should be added back
	 */
	protected boolean handleChangeEvent(INodeNotifier notifier,
			int eventType,
			Object changedFeature,
			Object oldValue,
			Object newValue,
			int pos,
			boolean listenerUpdated) {
		return listenerUpdated;
	}

	/**
	 * Never claims an adapter type, so a lookup by type on a node never returns this listener.
	 */
	public boolean isAdapterForType(Object type) {
		return false;
	}
	
	/**
	 * Returns the root node.
	 * @return The root node.
	 */
	protected Node getRootNode() {
		return _rootNode;
	}
	
	/**
	 * Notification that a node has changed.
	 * The listeners are removed while the change is handled and added back afterwards.
	 */
	public void notifyChanged (INodeNotifier notifier,
										int eventType, 
										Object changedFeature, 
										Object oldValue, 
										Object newValue,
										int pos) {
	
		boolean listenerUpdated = false;
		
		try {
			if (_rootNode != null) {
				// Listeners are detached before the handlers run, so edits that the handlers make
				// to the markup do not cause nested notifications, and the set of listened nodes
				// is rebuilt from the new tree afterwards.
				removeListeners();
				listenerUpdated = true;
				if (notifier != null) {
					if (changedFeature instanceof Attr) {
						handleChangedAttr((Attr)changedFeature);
					} else {
						SourceNodeChangeEvent event = new SourceNodeChangeEvent(); 
						if (newValue instanceof Node) event.newNode = (Node)newValue;
						if (oldValue instanceof Node) event.oldNode = (Node)oldValue;
						if (notifier instanceof Node) event.rootNode = (Node)notifier;
						handleChangedNode(event);
					}
				}
			} 
			// Runs even when no root node is set; its result decides whether listeners are
			// attached again, so a subclass can return false to keep them off.
			listenerUpdated = handleChangeEvent(notifier, eventType, changedFeature, oldValue, newValue, pos, listenerUpdated);
		} finally {
			// Done in finally so that an exception from a handler does not leave the tree without
			// listeners.
			if(listenerUpdated) addListeners ();
		}
	}

	/**
	 * Removes itself as a listener to all the children of the root node.
	 */
	protected void removeListeners() {
		Iterator oiter = _listeningTo.iterator();
		while(oiter.hasNext()){
			Node node = (Node)oiter.next();
			if (node instanceof INodeNotifier) {
				INodeNotifier notifer = (INodeNotifier) node;
				notifer.removeAdapter(this);
			}
		}
		// Clears the list even for entries that were not notifiers, so the next addListeners
		// begins from an empty set.
		_listeningTo.clear();
	}
	
	/**
	 * Resume notifications of any markup change.
	 */
	public void resumeNotifications() {
        removeListeners();
        addListeners();
	}
	
	/**
	 * Sets the root node from which all changed subnodes will be detected by this node.
	 * @param rootNode The rootNode that will be listened to for changes.
	 */
	public void setRootNode(Node rootNode) { 
        // Detaches from the old tree first so it stops reporting changes; passing null leaves the
        // listener attached to nothing.
        removeListeners();
		_rootNode = rootNode;
        addListeners();
	}
	
	/**
	 * Suspend notifications of any markup change.
	 * To reinstate notifications you would generally call resumeNotifications.
	 */
	public void suspendNotifications() {
		removeListeners();
	}
}
