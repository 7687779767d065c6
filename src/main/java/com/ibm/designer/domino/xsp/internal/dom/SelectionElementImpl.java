/*
 * Presents the current editor selection, either a DOM range or a list of nodes, as one element so
 * that attribute reads and writes apply to the whole selection. Reads come from the attributes the
 * selected nodes have in common, computed once and cached until the next write. Writes run a
 * SetAttributeCommand in the editor that was active when the object was made, then reload the
 * range or node list from that editor's selection mediator and drop the cache. The local name,
 * child lists and hash code are all derived from whichever of the range or node list is set.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import com.ibm.commons.css.CSSUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.commands.AddDojoAttributeToTextCommand;
import com.ibm.designer.domino.xsp.commands.SetAttributeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class SelectionElementImpl extends ElementImpl{
	
	// Either _range or _nodeList are set
	private Range _range;
	private NodeList _nodeList;
	/**
	 * Cache of common attribute names to values; null means not yet computed, and
	 * getAttributesInternal rebuilds it lazily.
	 */
	private Map _attributes;
	/**
	 * Resolved once when the object is built, so later commands target that editor even if another
	 * one becomes active.
	 */
	private IEditorPart _editorPart = EditorUtils.getActiveEditor();

	/**
	 * The start container supplies the owner document; the stored range is the normalized form,
	 * not the range passed in.
	 */
	public SelectionElementImpl(Range range){
		super(range.getStartContainer().getOwnerDocument(), null);
		_range = SelectionUtil.normalizeRange(range);
	}
	
	/**
	 * The list must hold at least one node, because its first item supplies the owner document.
	 */
	public SelectionElementImpl(NodeList nodeList){
		super(nodeList.item(0).getOwnerDocument(), null);
		_nodeList = nodeList;
	}
	
	public String getAttribute(String name) {
		return (String)getAttributesInternal().get(name);
	}


	public Attr getAttributeNode(String name) {
		return new AttrWrapper(this, name);
	}

	/**
	 * A null value is passed on to the command unchanged; removeAttribute and removeAttributeNode
	 * rely on this.
	 */
	public void setAttribute(String name, String value) throws DOMException {

    	// special handling for style attribute
    	if ("style".equals(name)) {
        	// For style, the current common style is compared with the new value and only the
        	// result is applied; an empty result means no command runs and the cache is kept.
        	value = CSSUtils.compareProperties(getAttribute("style"), value);
        	if (StringUtil.isEmpty(value)) {
        		return;
        	}
    	}

    	XMLSelectionMediator mediator = null;
    	SetAttributeCommand command = new SetAttributeCommand(name, value);
		EditorUtils.executeCommand(command, _editorPart);
		
		// the command may change the selection, so refresh the range or node list
		mediator = getEditorSelectionMediator();
		// If no mediator is found, the old range or node list stays in place.
		if(mediator != null){
			// When the mediator reports a range, the node list field is left as is but the range
			// wins everywhere; otherwise the range is cleared so the node list takes over.
			if(mediator.getRange() != null)
				_range = SelectionUtil.normalizeRange(mediator.getRange());
			else {
				_range = null;
				_nodeList = mediator.getNodeList();
			}
		}
		// Cleared after every executed command so the next read recomputes common attributes from
		// the refreshed selection.
		clearAttributesCache();
	}

	/**
	 * Returns null unless the editor adapts to a GraphicalViewer that is an
	 * XVEGraphicalViewerImpl.
	 */
	private XMLSelectionMediator getEditorSelectionMediator(){
		Object object = null;
		XMLSelectionMediator mediator = null;
		XVEGraphicalViewerImpl viewer = null;
		object = _editorPart.getAdapter(GraphicalViewer.class);
		if(object != null && object instanceof GraphicalViewer){
			GraphicalViewer graphicalViewer = (GraphicalViewer)object;
			if(graphicalViewer != null && graphicalViewer instanceof XVEGraphicalViewerImpl){
				viewer = (XVEGraphicalViewerImpl)graphicalViewer;
				if(viewer != null)
					mediator = EditorUtils.getSelectionMediator(viewer);
			}
		}
		return mediator;
	}
	public void removeAttribute(String name) throws DOMException {
		setAttribute(name, null);
	}

	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		setAttribute(oldAttr.getName(), null);
    	return oldAttr;
	}

	/**
	 * The map is built from the attribute names only, copied into a new list at call time.
	 */
	public NamedNodeMap getAttributes() {
		Map attrsMap = getAttributesInternal();
		return new NamedNodeMapImpl(this, new ArrayList(attrsMap.keySet()));
	}
	
	/**
	 * The range takes precedence when set; the node list is used only when the range is null.
	 */
	private Map getAttributesInternal(){
		if(_attributes == null){
			if(_range != null)
				_attributes = SelectionUtil.getCommonAttributes(_range, null);
			else
				_attributes = SelectionUtil.getCommonAttributes(_nodeList, null);
		}
		return _attributes;
	}
	private void clearAttributesCache() {
		if(_attributes != null) {
			_attributes.clear();
			_attributes = null;
		}
	}
	
	/**
	 * Example: a node list of div, div gives div; div, p, or a list whose first node has no local
	 * name, gives span; a range always gives span.
	 */
	public String getLocalName() {
		if(_range == null && _nodeList != null && _nodeList.getLength() > 0) {
			Node n=null;
    		// if all nodes share the same localname, we return that localname
    		String name = _nodeList.item(0).getLocalName();
    		if(StringUtil.isNotEmpty(name)) {
    			for(int i=1; i<_nodeList.getLength(); i++) {
    				n = _nodeList.item(i);
    				if(!name.equals(n.getLocalName())) {
    					name = null;
    					break;
    				}
    			}
    		}else
    		    name=null;
    		if(StringUtil.isNotEmpty(name)) {
        		return name;
    		}else {
    			// else it's SPAN
    			return "span";
    		}
		}else
			return "span";
	}
	
	/**
	 * With addContainers, the range's end and start containers are appended if not already
	 * present, end first; for a node list the flag has no effect.
	 */
	public List getSelectionChildren(boolean addContainers) {
	    List nodes = null;
	    
	    if(_range != null) {
    	    nodes = SelectionUtil.getNodesInRange(_range);
    	    Node end = _range.getEndContainer();
    	    Node start = _range.getStartContainer();
    	    
    	    if(addContainers){
    	    	if(!nodes.contains(end))
    	    		nodes.add(end);
    	    	 if(!nodes.contains(start))
    	    		 nodes.add(start);
    	    }
	    }else
	    nodes = SelectionUtil.getNodesInNodeList(_nodeList);
    	
        return nodes;
	}
	
	/**
	 * For a range, adds each span parent of a selected text node when every child of that span is
	 * itself in the selection; a node list is returned as SelectionUtil gives it.
	 */
	public List getSelectionChildrenWithParents() {
	    List nodes = null;
	    
	    if(_range != null) {
	    	nodes = SelectionUtil.getNodesInRange(_range);
	        Iterator nodeIterator = nodes.iterator();
	            
	        List delayedNodesRemoval = new ArrayList();
	    	
	        while(nodeIterator.hasNext()){
	        	Node node = ((Node)nodeIterator.next());
	        	if(node.getNodeType() == Node.TEXT_NODE){
	        		Node parAsSpanTag = node.getParentNode();
	        		// The contains check keeps a span shared by several selected text nodes from
	        		// being collected twice.
	        		if(!delayedNodesRemoval.contains(parAsSpanTag) 
	        				&& FormModelUtil.isTag(parAsSpanTag, "span", FormModelUtil.getNamespaceUri())){
	        			delayedNodesRemoval.add(parAsSpanTag);
	        		}
	        	}
	        }
	        
	        // Example: a span with children text1 and text2 where only text1 is selected is
	        // dropped here; if both are selected it is kept.
	        Iterator parIterator = delayedNodesRemoval.iterator();
	        while(parIterator.hasNext()){
	        	Node node = (Node)parIterator.next();
	        	NodeList children = node.getChildNodes();
	        	boolean keepTag = true;
	        	for(int i=0; i<children.getLength(); i++){
	        		Node child = children.item(i);
	        		if(!nodes.contains(child)){
	        			keepTag = false;
	        			break;
	        		}
	        	}
	        	if(!keepTag)
	        		parIterator.remove();
	        }
	        // Kept spans are appended after the range nodes, so callers find them at the end of
	        // the list.
	        nodes.addAll(delayedNodesRemoval);
	    }else
	    	 nodes = SelectionUtil.getNodesInNodeList(_nodeList);
	    
		return nodes;
	}
	
	/**
	 * Built from the range boundaries, or from the sum of the node hash codes skipping null items;
	 * with neither set it is 0.
	 */
	public int hashCode() {
		int hashCode = 0;
		if(_range != null){
			hashCode = _range.getStartContainer().hashCode() + _range.getStartOffset() +
						_range.getEndContainer().hashCode() + _range.getEndOffset();
		}else if(_nodeList != null){
			for(int i=0; i<_nodeList.getLength(); i++){
				Node n = _nodeList.item(i);
				if(n != null)
					hashCode+=n.hashCode();
			}
		}
		return hashCode;
	}
	
	/**
	 * An element named this.dojoAttributes is not appended; instead AddDojoAttributeToTextCommand
	 * runs with no editor part given and the same node is returned. Every other node goes to the
	 * inherited appendChild.
	 */
	public Node appendChild(Node newChild) throws DOMException{
		if(newChild instanceof Element && StringUtil.equals("this.dojoAttributes", 
				((Element)newChild).getLocalName())){
			EditorUtils.executeCommand(new AddDojoAttributeToTextCommand(), null);
			return newChild;
		}
		return super.appendChild(newChild);
	}
}
