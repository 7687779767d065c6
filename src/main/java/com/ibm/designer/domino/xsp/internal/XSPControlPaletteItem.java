/*
 * Node of the palette tree, either a drawer or a control, holding a label, a namespace URI, an
 * optional id, child controls and a link back to its parent.
 */
package com.ibm.designer.domino.xsp.internal;

import java.util.ArrayList;
import java.util.List;

public class XSPControlPaletteItem {
	private String label;
	/**
	 * Stays null until the first addChild, so a node without children returns null from
	 * getChildren, not an empty list.
	 */
	private List<XSPControlPaletteControl> children;
	private String nameSpaceURI;
	private XSPControlPaletteItem parent;
	/**
	 * Set only by the three-argument constructor; null otherwise.
	 */
	private String id;
	
	public XSPControlPaletteItem(String nameSpaceURI, String label) {
				  
		this.label = label;
		this.nameSpaceURI = nameSpaceURI;
	}
	
	public XSPControlPaletteItem(String nameSpaceURI, String label, String id) {
				  
		this.label = label;
		this.nameSpaceURI = nameSpaceURI;
		this.id = id;
	}	
	
	/**
	 * Also points the child's parent at this node, which the tree's getParent relies on.
	 */
	public void addChild(XSPControlPaletteControl child) {
		if (children == null) {
			children = new ArrayList<XSPControlPaletteControl>();
		}

		children.add(child);
		child.setParent(this);
	}
	
	
	public XSPControlPaletteItem getParent() {
		return parent;
	}
	
	public void setParent(XSPControlPaletteItem parent) {
		this.parent = parent;
	}
	
	public List<XSPControlPaletteControl> getChildren() {
		return children;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public String getNameSpaceURI() {
		return nameSpaceURI;
	}
	
	public String getId() { 
		return id;
	}
}
