package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import org.w3c.dom.Node;

/**
 * Model for editing a complex property node beneath a parent node.
 */
public interface IComplexPropertyModel {

	public IDominoDesignerProject getDesignerProject();

	/**
	 * May be null before setMetaData when no existing node was given. getObject returns the same
	 * node.
	 */
	public Node getNode();

	public Node getParentNode();

	public IComplexPropertyMetaData getMetaData();

	public void setMetaData(IComplexPropertyMetaData metaData);

	public void updateModel();
	
	public Object getObject();
}
