/*
 * Shows scriptlets in a tree grouped by their slash-separated category paths and lets the user
 * insert one by double-clicking it or pressing space on it. The content provider rebuilds the
 * category nodes from the input list each time the viewer asks for elements, and the listeners
 * read the selected ScriptletNode back from the tree item data. Inserting asks the scriptlet for
 * its text using this shell and hands any non-empty result to the subclass through insertText.
 */
package com.ibm.designer.domino.scripting.scriplets.ui;

import com.ibm.commons.swt.controls.custom.CustomTree;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.scriplets.Scriptlet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Provides the panel to select a scriplet in the assistant.
 *
 */
public abstract class ScriptletComposite extends Composite {
	private TreeViewer viewer;
	
	// -----------------------------------------------------------------------------
	// Data model for the tree viewer
	// -----------------------------------------------------------------------------
	
	private static abstract class Node {
		/**
		 * Null only for the hidden root built in getElements; top-level nodes point to that root.
		 */
		Node parent;
		Node(Node parent) {
			this.parent = parent;
		}
	}
	
	private static class CategoryNode extends Node {
		String name;
		/**
		 * Holds CategoryNode and ScriptletNode children mixed, in the order they were added.
		 */
		ArrayList children = new ArrayList();
		
		CategoryNode(Node parent,String name) {
			super(parent);
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
	private static class ScriptletNode extends Node {
		Scriptlet scriplet;
		ScriptletNode(Node parent,Scriptlet scriplet) {
			super(parent);
			this.scriplet = scriplet;
		}

		public String toString() {
			return scriplet.getName();
		}
	}
	
	public static class ScriptletProvider implements ITreeContentProvider {
		ScriptletProvider() {
		}
		
		/**
		 * Example: scriptlets listed with categories "a/b", "a" and "c" give top-level nodes a and
		 * c; a holds b and then the second scriptlet, and b holds the first. Order follows first
		 * appearance in the list.
		 */
		public Object[] getElements(Object inputElement) {
			CategoryNode root = new CategoryNode(null,"");
			
			// The viewer input must be a List of Scriptlet, as set by setScriplets.
			List list = (List)inputElement;
			for (int i=0; i<list.size(); i++) {
				Scriptlet scriplet = (Scriptlet)list.get(i);
				
				// Get the category
				CategoryNode parent = getCategory(root,scriplet.getCategory());
				ScriptletNode node = new ScriptletNode(parent,scriplet);
				parent.children.add(node);
			}
			return root.children.toArray();
		}
		private CategoryNode getCategory(CategoryNode parent,String category) {
			// Each path segment descends one level, creating missing categories along the way.
			String[] tree = StringUtil.splitString(category,'/');
			for (int i=0; i<tree.length; i++) {
				parent = findOrCreateCategory(parent,tree[i]);
			}
			return parent;
		}
		private CategoryNode findOrCreateCategory(CategoryNode parent,String name) {
			for (int i=0; i<parent.children.size(); i++) {
				// Only category children are matched, so a scriptlet whose name equals a category
				// name is not mistaken for it.
				if ( (Node)parent.children.get(i) instanceof CategoryNode ) {
					CategoryNode node = (CategoryNode)parent.children.get(i);
					if ( StringUtil.equals(node.name, name) ) {
						return node;
					}
				}
			}
			
			CategoryNode newNode = new CategoryNode(parent,name);
			parent.children.add(newNode);
			return newNode;
		}
        public Object[] getChildren(Object parentElement) {
        	if ( parentElement instanceof CategoryNode ) {
        		return ((CategoryNode)parentElement).children.toArray();
        	}
        	// Scriptlet leaves return null here, matching hasChildren being false for them.
        	return null;
        }
		public Object getParent(Object element) {
			return ((Node)element).parent;
		}
		public boolean hasChildren(Object element) {
			return element instanceof CategoryNode;
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
		
	// -----------------------------------------------------------------------------
	// Widget creation
	// -----------------------------------------------------------------------------
	
	private CustomTree customTree = null;
	
    /**
     *  Initializes the composite
     */
    public ScriptletComposite(Composite parent, int style) {
        super(parent, style);
		setLayout(new FillLayout());
		
		// Build a simple tree
		customTree = new CustomTree(this,SWT.NONE, "scriplet.tree"); // NLS
		viewer = new TreeViewer(customTree);		
		viewer.setContentProvider(new ScriptletProvider());
		
		// Add listeners
		customTree.addMouseListener( new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
	    		TreeItem[] items = customTree.getSelection();
	    		// Acts only on a single selected scriptlet leaf; category nodes and multiple
	    		// selections are ignored.
	    		if ( items!=null && items.length==1 ) {
	    			Object value = items[0].getData();
	    			if ( value instanceof ScriptletNode ) {
		    			ScriptletNode n = (ScriptletNode)value;

		    			insertScriplet(n.scriplet);
		    		}
	    		}
			}
		});
		customTree.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Space is the only key handled, giving the same action as a double-click.
				if ( event.keyCode==' ' ) {
		    		TreeItem[] items = customTree.getSelection();
		    		if ( items!=null && items.length==1 ) {
		    			Object value = items[0].getData();
		    			if ( value instanceof ScriptletNode ) {
			    			ScriptletNode n = (ScriptletNode)value;

			    			insertScriplet(n.scriplet);
			    		}
		    		}
				}
			}
		});
    }

    public void setScriplets(List scriplets) {
    	viewer.setInput(scriplets);
    	// All categories are expanded so every scriptlet is visible at once.
    	viewer.expandAll();
    }
    
    public void insertScriplet(Scriptlet scriplet) {
    	String text = scriplet.getTextToInsert(getShell());
    	// A null or empty result inserts nothing.
    	if ( StringUtil.isNotEmpty(text) ) {
    		insertText(text);
    	}
    }
    /**
     * Subclasses decide where the scriptlet text goes.
     */
    public abstract void insertText(String text);
}
