package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a wrapper class to a view node. Its model element is the
 * this.resources element once one exists, otherwise the view node.
 * 
 */
@SuppressWarnings("serial")
public class ResourcesElementRoot extends ElementModel {
	private Element viewNode;

	public ResourcesElementRoot(Element viewNode) {
		// this root starts as the view
		super(viewNode);
		this.viewNode = viewNode;
		// setup an anchor point for all this.resources
		setIsRoot(true);
	}

	@Override
	protected void initializeModel() {
		// if current element is the view
		// or the resources element is detached
		if (getElement().equals(viewNode) || isOrphan()) {
			// find the existing resources element
			Element resources = getResources();
			if (resources != null) {
				setElement(resources);
			} else {
				// no such element, set current element to the view
				setElement(viewNode);
				// we wait until an element is added to create the resources
			}
		}

		// initialize the model with the proper element (resources or view)
		super.initializeModel();
	}

	private Element createResources() {
		Element resources = getElement().getOwnerDocument()
				.createElementNS(
						FormModelUtil.getNamespaceUri(),
						FormModelUtil.createQualifiedTagName(
								FormModelUtil.getNamespacePrefix(
										getElement().getOwnerDocument(),
										FormModelUtil.getNamespaceUri()),
								"this.resources"));
		// The new element is inserted under the view node, not under the current model element,
		// since the current element is the view until this point.
		FormModelUtil.insertNode(viewNode, resources);
		FormModelUtil.formatNode(viewNode, null);
		return resources;
	}

	@Override
	public void addElement(int indexTo, ElementModel e) {
		// checkResources and super.addElement can both fire events to clients so we need
		// to defer this and only send one when we are ready to go
		boolean resume = checkNotify();

		// we may need to create a resources element if none exits
		checkResources();

		super.addElement(indexTo, e);

		finishNotify(resume, e);

	}

	private boolean isOrphan() {
		// walk up from the element and see if it is
		// orphan or not
		Node parent = getElement().getParentNode();
		Document doc = getElement().getOwnerDocument();
		while (parent != null) {
			// Reaching the document means the element is still attached; running out of parents
			// means it was removed from the tree.
			if (doc.equals(parent)) {
				return false;
			} else {
				parent = parent.getParentNode();
			}
		}
		return true;
	}

	private Element getResources() {
		return (Element) viewNode.getElementsByTagNameNS(
				FormModelUtil.getNamespaceUri(), "this.resources")
				.item(0);
	}

	/**
	 * Called before every add so the first added child lands under a this.resources element,
	 * created on demand.
	 */
	private void checkResources() {
		// we are on the view
		// or this is an orphan resources element
		if (!getElement().getTagName().equalsIgnoreCase("this.resources") || 
						isOrphan()) {

			// search for an existing resources node
			Element resource = getResources();
			// no such element, so create it
			if (resource == null) {
				resource = createResources();
			}

			// set resources as current element
			if (resource != null) {
				setElement(resource);
			}
		}

	}

	@Override
	public int delete(ElementModel e) {
		// we asked the parent to delete this child
		// the elementRoot will do normal things
		// but afterwards if needed it will delete the
		// resources element from the dom tree
		int index = super.delete(e);

		// After super.delete the model element may be the view itself if no resources element was
		// ever created.
		Element resources = getElement();
		// we may be orphan so no resource element exist
		// or there are elements left under resources
		// so we cannot delete resources if there are
		// left over
		if (resources == null || hasChildren()) {
			return index;
		}

		NodeList nodes = resources.getChildNodes();
		boolean noElementChild = true;
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					noElementChild = false;
					break;
				}
			}
		} else {
			return index;
		}

		// Only element children keep this.resources alive; whitespace or text nodes alone let it
		// be removed, and the view is reformatted.
		if (noElementChild) {
			Node parent = resources.getParentNode();
			if (parent != null) {
				parent.removeChild(resources);
				FormModelUtil.formatNode(parent, null);
			}
		}

		return index;

	}

}
