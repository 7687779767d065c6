/*
 * Routes changes in the XPage source model to refresh calls on the shared EventsForm, so the
 * events panels follow edits made in the source editor. Attribute changes on an eventHandler
 * element refresh either the server options or the events panel, depending on the attribute name.
 * Node changes are checked first for an eventHandler added or removed at the root. Otherwise each
 * changed node, or the parent of changed text, is classed as server script, client script, or page
 * or data source event. While suspended, both addListeners overrides return without registering
 * anything.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.source.editor.SourceNodeChangeEvent;
import com.ibm.designer.domino.xsp.source.editor.SourceNodeListener;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesDefinition;

import java.util.Iterator;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EventsModelSourceListener extends SourceNodeListener {

	private EventsForm _form;

	public EventsModelSourceListener(EventsForm form) {
		this._form = form;
	}

	public void updateServerOptions() {
		this._form.updateServerOptions();
	}

	public void updateEventsPanel() {
		this._form.updateEventsPanel();
	}

	public void updateServerScript() {
		this._form.updateServerScript();
	}

	public void updateClientScript() {
		this._form.updateClientScript();
	}

	@Override
	protected void handleChangedAttr(Attr attribute) {
		Element element = attribute.getOwnerElement();
		if (EventsUtils.isEventHandler(element)) {
			String attrName = attribute.getName();
			// Only these four attribute names refresh the server options, and only "event" or
			// "action" refresh the events panel; any other attribute on an eventHandler is
			// ignored.
			if (StringUtil.equals(attrName, "submit")
					|| StringUtil.equals(attrName, "refreshMode")
					|| StringUtil.equals(attrName, "immediate")
					|| StringUtil.equals(attrName, "refreshId")) {
				this.updateServerOptions();
			} else if (StringUtil.equals(attrName, "event")
					|| StringUtil.equals(attrName, "action")) {
				this.updateEventsPanel();
			}
		}
	}

	@Override
	protected void handleChangedNode(SourceNodeChangeEvent result) {
		// An eventHandler added or removed at the root changes the list of handlers, so the whole
		// events panel is rebuilt and the per-node scan is skipped.
		if (StringUtil.equals(result.rootNode, this.getRootNode())) {
			if (EventsUtils.isEventHandler(result.newNode)
					|| EventsUtils.isEventHandler(result.oldNode)) {
				this.updateEventsPanel();
				return;
			}
		}
		// The scan stops at the first server or client script match. A page or data source event
		// match refreshes the events panel but keeps scanning, so the panel can be refreshed more
		// than once for one change.
		Iterator iterator = result.getNodes().iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				// If this is a "Action" or "This.Script" or "This.Handlers" node, update the appropriate panel
				if (this.isServerNode(node)) {
					this.updateServerScript();
					return;
				}
				else if (this.isClientNode(node)) {
					this.updateClientScript();
					return;
				}
			break;
			case Node.CDATA_SECTION_NODE:
			case Node.TEXT_NODE:
				// Script bodies are stored as text or CDATA children, so the parent element
				// decides which panel to refresh.
				Node parentNode = node.getParentNode();
				if (parentNode != null) {
					// This is used for observing changes in the Javascript block of Javascripts edited with the source editor
					if (this.isServerNode(parentNode)) {
						this.updateServerScript();
						return;
					} else if (this.isClientNode(parentNode)) {
						this.updateClientScript();
						return;
					}	else if (this.isPageEvent(parentNode) || this.isDataSourceEvent(parentNode)) {
						this.updateEventsPanel();
					}
				}
			break;
			}
		}
	}
	
	/**
	 * A page event needs a local name starting with "this." and a "view" definition in the node's
	 * namespace; EventsUtils then checks that the rest of the name is a method binding property of
	 * that view.
	 */
	private boolean isPageEvent(Node node) {
		if (node != null) {
			String name = node.getLocalName();
			if (name != null && name.startsWith("this.")) {
				String methodName = name.substring("this.".length());
				//check if it's an page event
				FacesDefinition pageDefinition = _form.getFacesRegistry().findDef(node.getNamespaceURI(), "view");
				if (pageDefinition != null) {
					return EventsUtils.isPageEvent(pageDefinition, node);
				}
			}
		}
		return false;
	}
	
	/**
	 * Looks up the definition of the element that owns this node, by its namespace and local name,
	 * and asks whether the node's "this." name is one of its method binding properties.
	 */
	private boolean isDataSourceEvent(Node node) {
		if (node != null) {
			Node parentNode = node.getParentNode();
			if (parentNode.getLocalName() != null) {
				FacesDefinition definition = _form.getFacesRegistry().findDef(parentNode.getNamespaceURI(), parentNode.getLocalName());
				if (definition != null) {
					return EventsUtils.isDataSourceEvent(definition, node);
				}
			}
		}
		return false;
	}

	/**
	 * Passes the dirty flag through unchanged, so this listener never changes whether the model is
	 * marked dirty.
	 */
	@Override
	protected boolean handleChangeEvent(INodeNotifier notifier, int eventType,
			Object changedFeature, Object oldValue, Object newValue,
			int pos, boolean markModelDirty) {
		return markModelDirty;
	}

	/**
	 * Client script nodes are those in the form namespace named this.handlers, handler or
	 * this.script; nodes of any other namespace never match.
	 */
	private boolean isClientNode(Node node) {
		String nodeLocalName = node.getLocalName();
		String nodeNamespaceUri = node.getNamespaceURI();
		if (StringUtil.equals(nodeNamespaceUri, FormModelUtil.getNamespaceUri())
				&& (StringUtil.equals("this.handlers", nodeLocalName)
						|| StringUtil.equals("handler", nodeLocalName) || StringUtil
						.equals("this.script", nodeLocalName))) {
			return true;
		}
		return false;
	}

	private boolean isServerNode(Node node) {
		return FormModelUtil.isTag(node, "this.action",
				FormModelUtil.getNamespaceUri());
	}

	/**
	 * While true, neither addListeners override registers anything; listeners already added are
	 * left in place.
	 */
	private boolean suspendListener = false;
	public void setSuspendListener(boolean suspend) {
		suspendListener = suspend;
	}
	
	@Override
	protected void addListeners() {
		if (suspendListener) {
			return;
		}
		super.addListeners();
	}

	@Override
	protected void addListeners(Node node) {
		if (suspendListener) {
			return;
		}
		super.addListeners(node);
	}
}
