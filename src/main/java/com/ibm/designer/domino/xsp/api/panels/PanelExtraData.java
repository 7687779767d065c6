/*
 * Mutable holder for IPanelExtraData: each value is set through its setter and returned as stored,
 * except the document, which is resolved.
 */
package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Data container.
 */
public class PanelExtraData implements IPanelExtraData {
	private DesignerProject _proj;
	private Node  _node;
	private Document _doc;
	private IWorkbenchPart _part;
	private IWorkbenchPart _hostPart;
	/**
	 * Every field starts null until its setter is called.
	 */
	public PanelExtraData () {

	}
	public Node getNode() { return _node; }
	public void setNode( Node node ) { this._node = node; }
	public void setDocument (Document doc) { this._doc = doc; }
	public void setWorkbenchPart(IWorkbenchPart part) {this._part = part;}
	public void setDesignerProject ( DesignerProject proj) { this._proj = proj; }
	public DesignerProject getDesignerProject() { return this._proj; }
	/**
	 * A document set explicitly takes precedence. Otherwise the owner document of the node is
	 * used, and null is returned when neither has been set.
	 */
	public Document getDocument() {
		if( _doc != null ) 
			return _doc;
		if( _node != null )
			return _node.getOwnerDocument();
		return null;
	}
	
	public IWorkbenchPart getWorkbenchPart() { return  this._part; }
	
	public IWorkbenchPart getHostWorkbenchPart() { return this._hostPart; }
	
	public void setHostWorkbenchPart( IWorkbenchPart hostPart) { this._hostPart = hostPart; }
	
}
