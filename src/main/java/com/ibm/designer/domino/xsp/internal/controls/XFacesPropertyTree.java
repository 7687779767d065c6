/*
 * Shows an XPages node's properties as a tree and gives each row editor options built from the
 * root's DOM node and the row's FacesProperty. It also strips the "this." prefix from attribute
 * names and files inherited custom-control properties under the category of the definition that
 * declares them. It narrows its preferred width and keeps its tooltip delay in step with a
 * preference.
 */
package com.ibm.designer.domino.xsp.internal.controls;

import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.controls.custom.CustomTreeColumn;
import com.ibm.commons.swt.data.controls.DCPropertyTree;
import com.ibm.commons.swt.data.controls.tabletree.MemberNode;
import com.ibm.commons.swt.data.controls.tabletree.RootNode;
import com.ibm.commons.swt.data.controls.tabletree.TreeNode;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;
import com.ibm.designer.domino.preferences.DominoPreferenceChangeEvent;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.preferences.IDominoPreferenceListener;
import com.ibm.designer.domino.xsp.internal.loaders.XSPPropertyMember;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.utils.PropertyPanelTooltipUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Node;

public class XFacesPropertyTree extends DCPropertyTree implements IDominoPreferenceListener {

	public XFacesPropertyTree(Composite parent, int style) {
		super(parent, style, "xp.tree.id"); //$NON-NLS-1$
		// dispose the tree together with its parent
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The listener removes itself before disposing the tree, so the parent keeps no
				// reference to it once the tree is gone.
				parent.removeDisposeListener(this);
				XFacesPropertyTree.this.dispose();
			}
		});

		// The delay is read once here and read again in preferenceChanged when a matching event
		// arrives.
		this.setToolTipDelay(DominoPreferenceManager.getInstance().getLongValue(
				"domino.prefs.editor.xsp.all.props.popup.delay", false)); //$NON-NLS-1$
		displayTooltip();
	}

	public ICompositeEditorOptions getEditorOptions(TreeNode node) {
		Node nativeNode = null;

		// The native node stays null when there is no root or its data object is not a DOM Node;
		// the options are still built with that null node.
		RootNode root = this.getRootNode();
		if (root != null) {
			Object o = root.getDataObject();
			if (o instanceof Node)
				nativeNode = (Node) o;
		}

		return new XFacesCompositeEditorOptions(nativeNode, findFacesProperty(node));
	}

	private FacesProperty findFacesProperty(TreeNode node) {
		// Only MemberNode rows holding an XSPPropertyMember yield a property; every other row
		// gives null, so the options fall back to the member lookup.
		if (node != null && (Object) node instanceof MemberNode) {
			MemberNode memberNode = (MemberNode) (Object) node;
			IMember member = memberNode.getMember();
			if (member instanceof XSPPropertyMember) {
				return ((XSPPropertyMember) member).getFacesProperty();
			}
		}

		return null;
	}

	/** A property a custom control inherits (e.g. id, rendered) has the category id of the definition it comes from. */
	@Override
	protected String getCategoryId(IMember member) throws NodeException {
		if (member instanceof XSPPropertyMember && member.getParent().getNativeClass() instanceof FacesDefinition) {
			FacesDefinition def = (FacesDefinition) member.getParent().getNativeClass();
			FacesProperty prop = ((XSPPropertyMember) member).getFacesProperty();
			// If the definition declares the property itself, its category is used; otherwise the
			// parent definition's category is used, looking one level up only.
			return DesignerExtensionUtil.getPropertyCategoryId(def.isDefinedProperty(prop.getName()) ? def : def.getParent(), prop);
		}
		return super.getCategoryId(member);
	}

	protected void initNameColumn(CustomTreeColumn firstColumn) {
		firstColumn.setWidthUnit(2);
		firstColumn.setColWidth(45);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		// Reports 60 percent of the preferred width, for example 500 becomes 300; the height is
		// left unchanged.
		size.x = size.x * 60 / 100;
		return size;
	}

	@Override
	protected String getAttributeName(Node node) {
		String name = node.getLocalName();
		// Because the name starts with "this.", the prefix sits at index 0 and is cut off, so
		// "this.value" becomes "value"; any other name goes to the superclass.
		if (name != null && name.startsWith("this.")) { //$NON-NLS-1$
			return name.substring(name.indexOf("this.") + "this.".length()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return super.getAttributeName(node);
	}

	public boolean isAttribute(Node node) {
		String name = node.getLocalName();
		// A node without a local name is never treated as an attribute here.
		if (name != null) {
			return name.startsWith("this."); //$NON-NLS-1$
		}
		return false;
	}

	public void preferenceChanged(DominoPreferenceChangeEvent event) {
		// Only events of type 99 reload the tooltip delay; all other preference changes are
		// ignored.
		if (event.getType() == 99) {
			this.setToolTipDelay(DominoPreferenceManager.getInstance().getLongValue(
					"domino.prefs.editor.xsp.all.props.popup.delay", false)); //$NON-NLS-1$
		}
	}

	public boolean isTooltipEnabled() {
		// Tooltips follow the shared property panel setting rather than a flag kept by this tree.
		return PropertyPanelTooltipUtil.showTooltips();
	}
}
