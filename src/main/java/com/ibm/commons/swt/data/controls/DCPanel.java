package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.ICollection;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.SingleCollection;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite whose data controls edit a data node: that of its parents, or its own. With a
 * parent property name, its own node holds the object of that member of the parent node's
 * current object (and follows it when the parent node changes).
 */
public class DCPanel extends Composite {

	private String parentPropertyName;

	public DCPanel(Composite parent, int style) {
		super(parent, style);
	}

	/** The data node of this panel (made on first use when no parent has one). */
	public DataNode getDataNode() {
		return DCUtils.findDataNode(this, true);
	}

	public String getParentPropertyName() {
		return parentPropertyName;
	}

	/**
	 * Makes this panel's data node hold the objects of that member of the parent's data node.
	 */
	public void setParentPropertyName(String name) {
		this.parentPropertyName = name;
		// The search starts at the parent, so this panel's own node, set just below, is not found.
		final DataNode parentNode = getParent() != null ? DCUtils.findDataNode(getParent(), false) : null;
		final DataNode own = new DataNode();
		setData(DCUtils.DATANODE, new com.ibm.commons.iloader.node.views.DataNodeBinding(own));
		if (parentNode != null) {
			bindToParent(parentNode, own);
			final DataNodeAdapter follow = new DataNodeAdapter() {
				@Override
				public void onDataChanged(DataNode node) {
					// Follows the parent's current object whenever the parent's data changes.
					bindToParent(node, own);
				}
			};
			parentNode.addDataNodeListener(follow);
			// Removed on dispose, so the parent node no longer calls into a disposed panel.
			addDisposeListener(e -> parentNode.removeDataNodeListener(follow));
		}
	}

	private void bindToParent(DataNode parentNode, DataNode own) {
		IMember member = parentNode.getMember(parentPropertyName);
		Object parentObject = parentNode.getCurrentObject();
		// Shares the parent's notifier so that changes made here reach the same listeners; a fresh
		// notifier is used when the parent has none.
		own.setDataChangeNotifier(parentNode.getDataChangeNotifier() != null ? parentNode.getDataChangeNotifier() : new DataChangeNotifier());
		try {
			// With no current object or loader, or a member that is neither a collection nor an
			// attribute, the node keeps its earlier rows.
			if (member instanceof ICollection && parentObject != null && parentNode.getLoader() != null) {
				// the rows are the collection's objects
				own.setDataProvider(parentNode.getLoader().getObjectCollection(parentObject, (ICollection) member));
				own.setClassDef(member.getTypeDef());
			} else if (member instanceof IAttribute && parentObject != null && parentNode.getLoader() != null) {
				Object child = parentNode.getLoader().getObject(parentObject, (IAttribute) member);
				own.setDataProvider(new SingleCollection(child));
				// The class comes from the child when there is one, else from the member's
				// declared type.
				own.setClassDef(child != null ? parentNode.getLoader().getClassOf(child) : member.getTypeDef());
			}
		} catch (NodeException e) {
			// A failed read leaves one null row.
			own.setDataProvider(new SingleCollection(null));
		}
	}
}
