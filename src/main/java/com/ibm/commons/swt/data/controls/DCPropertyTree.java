package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.ILoader;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IPropertyEditor;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.controls.custom.CustomTree;
import com.ibm.commons.swt.controls.custom.CustomTreeColumn;
import com.ibm.commons.swt.data.controls.tabletree.CategoryNode;
import com.ibm.commons.swt.data.controls.tabletree.MemberNode;
import com.ibm.commons.swt.data.controls.tabletree.RootNode;
import com.ibm.commons.swt.data.controls.tabletree.TreeNode;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;
import com.ibm.commons.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

/**
 * All the members of an object in a two-column tree (name, value), by category when asked. The
 * value of the selected row is edited in place with the member's property editor and written
 * through the loader. The tree follows the data node of its parents unless told not to.
 */
@SuppressWarnings("restriction")
public class DCPropertyTree extends CustomTree {

	private RootNode root;
	/**
	 * The tree follows the data node of its parents unless this is turned off before initInstance.
	 */
	private boolean listensToDataNode = true;
	private boolean displayCategories = true;
	private List<String> includeCategoryFilter;
	private IWorkbenchPart workbenchPart;
	/**
	 * In milliseconds, as timerExec takes; it is cut to int when used.
	 */
	private long toolTipDelay;
	private final TreeEditor treeEditor;
	private DataNode dataNode;

	private final DataNodeAdapter dataNodeListener = new DataNodeAdapter() {
		@Override
		public void onDataChanged(DataNode node) {
			// Without a loader the tree keeps what it shows.
			if (node.getLoader() != null) {
				initInstance(node.getLoader(), node.getCurrentObject());
			}
		}

		@Override
		public void onValueChanged(DataNode node, int index, Object dataObject, IAttribute attr) {
			// Only the values are read again; the rows stay.
			refreshValues();
		}
	};

	public DCPropertyTree(Composite parent, int style, String id) {
		super(parent, style | SWT.FULL_SELECTION, id);
		setHeaderVisible(true);
		setLinesVisible(true);
		initNameColumn(new CustomTreeColumn(this, SWT.LEFT, id + ".name")); //$NON-NLS-1$
		CustomTreeColumn valueColumn = new CustomTreeColumn(this, SWT.LEFT, id + ".value"); //$NON-NLS-1$
		valueColumn.setWidthUnit(CustomTreeColumn.UNIT_PERCENT);
		// The value column takes 55 percent, the name column 45 by default.
		valueColumn.setColWidth(55);
		treeEditor = new TreeEditor(this);
		treeEditor.grabHorizontal = true;
		addListener(SWT.Selection, e -> editItem((TreeItem) e.item));
		addDisposeListener(e -> {
			if (dataNode != null) {
				dataNode.removeDataNodeListener(dataNodeListener);
			}
		});
	}

	/** Sizes the name column (half of the width by default). */
	protected void initNameColumn(CustomTreeColumn firstColumn) {
		firstColumn.setWidthUnit(CustomTreeColumn.UNIT_PERCENT);
		firstColumn.setColWidth(45);
	}

	public RootNode getRootNode() {
		return root;
	}

	public void setListensToDataNode(boolean listens) {
		this.listensToDataNode = listens;
	}

	public void setDisplayCategories(boolean displayCategories) {
		this.displayCategories = displayCategories;
	}

	/** Only the members of these categories (ids) are shown (all when null); a member of no category is not. */
	public void setIncludeCategoryFilter(List<String> categories) {
		this.includeCategoryFilter = categories;
	}

	public void setWorkBenchPart(IWorkbenchPart part) {
		this.workbenchPart = part;
	}

	public void setToolTipDelay(long delay) {
		this.toolTipDelay = delay;
	}

	public boolean isTooltipEnabled() {
		return true;
	}

	/** Shows the description of the member under the mouse, after the tool tip delay. */
	public void displayTooltip() {
		// Each call adds another hover listener.
		addListener(SWT.MouseHover, e -> {
			final TreeItem item = getItem(new Point(e.x, e.y));
			// The item is taken at hover time; by the time the timer runs, the tree or the item
			// may be disposed, hence the checks.
			getDisplay().timerExec((int) toolTipDelay, () -> {
				if (!isDisposed() && isTooltipEnabled() && item != null && !item.isDisposed() && item.getData() instanceof MemberNode) {
					setToolTipText(((MemberNode) item.getData()).getMember().getDescription());
				}
			});
		});
	}

	/** The editor options of a member row's editor. */
	public ICompositeEditorOptions getEditorOptions(TreeNode node) {
		return DCUtils.findCompositeEditorOptions(this);
	}

	/** The name a child element shows under. */
	protected String getAttributeName(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	/**
	 * Shows the members of instance (read and written through loader). A tree listening to the
	 * data node of its parents follows it and tells it of the values written.
	 */
	public void initInstance(ILoader loader, Object instance) {
		// A tree that does not listen drops any listener it had.
		DataNode node = listensToDataNode ? DCUtils.findDataNode(getParent(), false) : null;
		// The listener moves only when the node changes, so it is never added twice.
		if (node != dataNode) {
			if (dataNode != null) {
				dataNode.removeDataNodeListener(dataNodeListener);
			}
			dataNode = node;
			if (node != null) {
				node.addDataNodeListener(dataNodeListener);
			}
		}
		// The root is made even for a null loader or instance, which then shows no members.
		root = new RootNode(loader, instance);
		if (loader != null && instance != null) {
			try {
				IClassDef def = loader.getClassOf(instance);
				// Linked, so categories appear in the order of their first member.
				Map<String, CategoryNode> categories = new LinkedHashMap<String, CategoryNode>();
				for (Iterator<IMember> it = def.getMembers(); it.hasNext();) {
					IMember m = it.next();
					// Null and hidden members are left out.
					if (m == null || !m.isVisible(instance)) {
						continue;
					}
					String category = m.getCategory();
					String categoryId = getCategoryId(m);
					// With a filter, a member of no category is left out.
					if (includeCategoryFilter != null && (categoryId == null || !includeCategoryFilter.contains(categoryId))) {
						continue;
					}
					TreeNode parent = root;
					if (displayCategories) {
						// Members with no category are grouped under one key.
						String key = StringUtil.getNonNullString(category);
						CategoryNode c = categories.get(key);
						if (c == null) {
							c = new CategoryNode(root, key);
							categories.put(key, c);
						}
						parent = c;
					}
					new MemberNode(parent, root, m);
				}
			} catch (NodeException e) {
				// an object the loader has no class for shows no members
			}
		}
		rebuild();
	}

	/** The id of a member's category, which the category filter names (by default its category). */
	protected String getCategoryId(IMember member) throws NodeException {
		return member.getCategory();
	}

	private void rebuild() {
		// The open editor is disposed before its items are removed.
		if (treeEditor.getEditor() != null) {
			treeEditor.getEditor().dispose();
		}
		removeAll();
		if (root != null) {
			for (TreeNode n : root.getChildren()) {
				createItem(null, n);
			}
		}
	}

	private void createItem(TreeItem parentItem, TreeNode node) {
		TreeItem item = parentItem == null ? new TreeItem(this, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
		item.setData(node);
		item.setText(0, StringUtil.getNonNullString(node.getLabel()));
		item.setText(1, StringUtil.getNonNullString(node.getValue()));
		for (TreeNode child : node.getChildren()) {
			createItem(item, child);
		}
		item.setExpanded(true);
	}

	/** Shows the values again (the object changed elsewhere). */
	public void refreshValues() {
		for (TreeItem item : getItems()) {
			refresh(item);
		}
	}

	/**
	 * Only the value column is refreshed; the labels stay.
	 */
	private void refresh(TreeItem item) {
		TreeNode node = (TreeNode) item.getData();
		item.setText(1, StringUtil.getNonNullString(node.getValue()));
		for (TreeItem child : item.getItems()) {
			refresh(child);
		}
	}

	/** The page source changed: the values are read again. */
	public void sourceUpdated(INodeNotifier notifier, int eventType, Object feature, Object oldValue, Object newValue, int pos) {
		refreshValues();
	}

	private void editItem(final TreeItem item) {
		if (treeEditor.getEditor() != null) {
			treeEditor.getEditor().dispose();
		}
		// Category rows and an empty selection only close the editor.
		if (item == null || !(item.getData() instanceof MemberNode)) {
			return;
		}
		final MemberNode node = (MemberNode) item.getData();
		final IMember member = node.getMember();
		// Only writable attributes are edited; collections are not.
		if (!(member instanceof IAttribute) || member.isReadOnly()) {
			return;
		}
		IPropertyEditor pe = member.getEditor();
		PropertyEditor editor = pe instanceof PropertyEditor ? (PropertyEditor) pe : PropertyEditor.getDefaultEditor();
		editor.setWorkBenchPart(workbenchPart);
		editor.setContextObject(root.getDataObject());
		editor.setContextAttribute(member);
		CompositeEditor composite = new CompositeEditor(this) {
			@Override
			protected ICompositeEditorOptions getEditorOptions() {
				// The options are told the member each time they are asked for.
				ICompositeEditorOptions options = DCPropertyTree.this.getEditorOptions(node);
				if (options != null) {
					options.setMember(member);
				}
				return options;
			}
		};
		composite.setIsComputable(true);
		composite.setPropertyEditor(editor);
		composite.setValue(node.getValue());
		composite.addValueListener((e, value) -> {
			try {
				// Written without a notifier, so the data node, if any, is told below.
				root.getLoader().setValue(root.getDataObject(), (IAttribute) member, value, null);
				if (dataNode != null) {
					dataNode.notifyValueChanged(dataNode.getCurrentRow(), root.getDataObject(), member, null);
				}
				// A rebuild may have disposed the item meanwhile.
				if (!item.isDisposed()) {
					item.setText(1, StringUtil.getNonNullString(value));
				}
			} catch (NodeException ex) {
				// A failed write shows the error as the editor's tool tip and leaves the row text
				// as it was.
				composite.setToolTipText(ex.getMessage());
			}
		});
		treeEditor.setEditor(composite, item, 1);
	}
}
