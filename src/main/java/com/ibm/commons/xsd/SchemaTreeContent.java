package com.ibm.commons.xsd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComponent;
import org.eclipse.xsd.XSDNamedComponent;

import com.ibm.commons.xsdutil.xsd.XSDConcreteComponentWrapper;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;

/**
 * The tree of an XML data source's schema for the data pickers: its root elements, then under an
 * element the elements and attributes it may hold. It can start at a path of the schema ("a/b"),
 * as the rows of a repeat over that path do. Without schema, one placeholder row says so.
 */
public class SchemaTreeContent implements ITreeContentProvider {

	/**
	 * Text of the placeholder row that the constructor adds when no item is found.
	 */
	public static final String NO_DATA_AVAIL = "No data available"; //$NON-NLS-1$

	/** MODE_ALL: the whole schema; MODE_RELATIVE: the items under the starting path. */
	public static final int MODE_ALL = 0, MODE_RELATIVE = 2;

	/** A row of the tree. */
	public static class Node {
		private final Node parent;
		private final String displayName;
		/**
		 * Null until filled: the constructor fills it for the root, and item rows fill it on first
		 * request.
		 */
		protected List<Node> children;

		Node(Node parent, String displayName) {
			this.parent = parent;
			this.displayName = displayName;
		}

		public Node getParent() {
			return parent;
		}

		public String getDisplayName() {
			return displayName;
		}

		protected List<Node> getChildren() {
			// A row without a list shows as a leaf.
			return children != null ? children : Collections.<Node>emptyList();
		}

		public int getChildCount() {
			return getChildren().size();
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	/** A row of a schema item (element or attribute declaration). */
	public static class ItemNode extends Node {
		private final XSDSchemaSet schemaSet;
		private final XSDConcreteComponentWrapper item;

		ItemNode(Node parent, XSDSchemaSet schemaSet, XSDConcreteComponentWrapper item) {
			super(parent, displayName(item));
			this.schemaSet = schemaSet;
			this.item = item;
		}

		private static String displayName(XSDConcreteComponentWrapper item) {
			String name = nameOf(item.getComponent());
			// Attributes show with "@" as in XPath; getItemName gives the bare name.
			return item.getComponent() instanceof XSDAttributeDeclaration ? "@" + name : name; //$NON-NLS-1$
		}

		/** The name of the element or attribute. */
		public String getItemName() {
			return nameOf(item.getComponent());
		}

		public XSDConcreteComponentWrapper getItem(int index) {
			// A row holds a single item, so only index 0 gives it.
			return index == 0 ? item : null;
		}

		@Override
		protected List<Node> getChildren() {
			// Built on first request and then kept, so a deep or recursive schema is expanded only
			// as far as rows are opened.
			if (children == null) {
				children = new ArrayList<Node>();
				for (XSDConcreteComponentWrapper w : schemaSet.getReachableItems(item)) {
					if (!isAncestor(w)) {
						children.add(new ItemNode(this, schemaSet, w));
					}
				}
			}
			return children;
		}

		// a recursive schema (an element holding itself) stops at the first repetition
		private boolean isAncestor(XSDConcreteComponentWrapper w) {
			// Compared by component identity (see XSDConcreteComponentWrapper), up to the root
			// row.
			for (Node n = this; n instanceof ItemNode; n = n.getParent()) {
				if (((ItemNode) n).item.equals(w)) {
					return true;
				}
			}
			return false;
		}
	}

	private static String nameOf(XSDComponent c) {
		// An unnamed component shows its toString text.
		return c instanceof XSDNamedComponent ? ((XSDNamedComponent) c).getName() : String.valueOf(c);
	}

	private final Node root = new Node(null, null);

	public SchemaTreeContent(XSDSchemaSet schemaSet, int mode, String path) {
		List<Node> top = new ArrayList<Node>();
		if (schemaSet != null) {
			for (XSDConcreteComponentWrapper w : schemaSet.getWrappedRoots()) {
				top.add(new ItemNode(root, schemaSet, w));
			}
			// In any other mode, or with no path, the roots are listed.
			if (mode == MODE_RELATIVE && path != null) {
				// Steps may be split by "/" or ".", so "a/b" and "a.b" name the same path; empty
				// steps, as in "/a" or "a//b", are skipped.
				for (String step : path.split("[/.]")) { //$NON-NLS-1$
					if (step.isEmpty()) {
						continue;
					}
					Node next = null;
					for (Node n : top) {
						// When several rows share the name, the last one is taken.
						if (n instanceof ItemNode && step.equals(((ItemNode) n).getItemName())) {
							next = n;
						}
					}
					// A step that matches nothing leaves no rows, and every later step then finds
					// nothing.
					top = next != null ? next.getChildren() : Collections.<Node>emptyList();
				}
			}
		}
		// No schema set, no roots or a path that leads nowhere all show the single placeholder
		// row.
		root.children = top.isEmpty() ? Collections.singletonList(new Node(root, NO_DATA_AVAIL)) : top;
	}

	public Object[] getElements(Object input) {
		return root.getChildren().toArray();
	}

	public Object[] getChildren(Object parent) {
		// Objects that are not rows have no children.
		return parent instanceof Node ? ((Node) parent).getChildren().toArray() : new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof Node ? ((Node) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof Node && ((Node) element).getChildCount() > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
