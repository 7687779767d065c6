package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.xpath.NodeListImpl;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/**
 * This command adds a dojoAttribute nested into the selected string in the WYSIWYG view
 * 
 */
public class AddDojoAttributeToTextCommand extends AbstractSelectionCommand
{
	/**
	 * Set only by the dojoType constructor; when true, execution sets a dojoType attribute on the
	 * span instead of adding a dojoAttributes child.
	 */
	private boolean _isDojoType = false;
	private String _dojoTypeValue = null;
	
	public AddDojoAttributeToTextCommand(){
		super(ResourceHandler.getString("AddDojoAttributeToTextCommand.AddDojoAttributetoselectedtext")); //$NON-NLS-1$
	}
	public AddDojoAttributeToTextCommand(String dojoType){
		super(ResourceHandler.getString("AddDojoAttributeToTextCommand.AddDojoTypetoselectedtext")); //$NON-NLS-1$
		_isDojoType = true;
		_dojoTypeValue = dojoType;
	}

	/**
	 * Execute this command given a range
	 * @param range - range
	 */
	protected void doExecute(Range range) {
		Range r = SelectionUtil.normalizeRange(range);
		
		// Abandon selections that include excluded containers other than a single view
		Set excludedElements = SelectionUtil.getExcludedContainers(r);
		// A single excluded view is allowed, since the range then lies directly inside the page
		// root; any other excluded container, or more than one, makes the command do nothing.
		if (excludedElements != null && !excludedElements.isEmpty()) {
        	boolean abandon = true;
        	if (excludedElements.size() == 1) {
        		for (Iterator iter = excludedElements.iterator(); iter.hasNext();) {
					Node node = (Node)iter.next();
					if(StringUtil.equals("view", node.getLocalName())){ //$NON-NLS-1$
						abandon = false;
					}
					else {
						abandon = true;
						break;
					}
				}
        	}
        	if (abandon) {
        		return;
        	}
		}
		
		int startOffset = r.getStartOffset();
		int endOffset = r.getEndOffset();
		
		Node startContainer = r.getStartContainer();
		Node endContainer = r.getEndContainer();
		
		// run the processing based on the new node list
		XMLSelectionMediator selectionMediator = getSelectionMediator();
		// Create a span tag NodeList
		String prefix = FormModelUtil.getNamespacePrefix(getDocument(),
				"http://www.ibm.com/xsp/core"); //$NON-NLS-1$
		// The span is built before the case analysis but is only inserted into the document when
		// one of the cases gives it children.
		Element dojoAttrSpan = getDocument().createElementNS(
				"http://www.ibm.com/xsp/core", //$NON-NLS-1$
				FormModelUtil.createQualifiedTagName(prefix, "span")); //$NON-NLS-1$
		// Node List of child nodes to append to the span tag
		// Empty list will be used for cases where we don't have to append
		// any nodes in the selection to the span tag.
		List childNodes = this.getNodesToAppendToDojoAttrSpan(r);
		boolean updated = false;
		
		// An empty child list means the range held no whole node to wrap, for example a caret
		// placed after the last child of the view, and nothing is changed.
		if(dojoAttrSpan != null && endContainer != null && startContainer != null && !childNodes.isEmpty()) {

			// CASE 1.
			// the startContainer node and the endContainer node are
			// the same view tag
			// handles case view-view
			if (FormModelUtil.isTag(startContainer, "view", //$NON-NLS-1$
					FormModelUtil.getNamespaceUri())
					&& FormModelUtil.isTag(endContainer,
							"view", FormModelUtil.getNamespaceUri()) //$NON-NLS-1$
					&& startContainer == endContainer) {
				Node newNode = null;

				// the range offsets index the children of the view;
				// insert before the child at the end offset
				NodeList nodeList = endContainer.getChildNodes();
				if (nodeList != null && nodeList.getLength() > 0) {
					// item() returns null when endOffset is past the last child, leaving newNode
					// null so addStyleText appends the span to the view.
					Node node = nodeList.item(endOffset);
					if (node != null) {
						newNode = node;
					}
				}

				// append the node list to the span tag
				this.appendChildNodesToStyledText(dojoAttrSpan, childNodes);
				
				// TODO if there are no child nodes in the dojoAttrSpan tag, do we need to
				// add it at all
				if (dojoAttrSpan.hasChildNodes()) {
					// The child nodes have already been moved into the span, so newNode marks
					// where their run used to end.
					this.addStyleText(startContainer, endContainer, newNode, dojoAttrSpan);
					updated = true;
				}
			}
			// CASE 2.a
			// handles case view-tag
			// the startContainer is a <view> tag and endContainer is anything
			// but a text node.
			else if (FormModelUtil.isTag(startContainer, "view", //$NON-NLS-1$
					FormModelUtil.getNamespaceUri())
					&& endContainer.getNodeType() != Node.TEXT_NODE) {
				// The span goes just after the end container, which is where the wrapped siblings
				// used to finish.
				Node newNode = endContainer.getNextSibling();
				// append the node list to the span tag
				this.appendChildNodesToStyledText(dojoAttrSpan, childNodes);
				
				// TODO if there are no child nodes in the dojoAttrSpan tag, do we need to
				// add it at all
				if (dojoAttrSpan.hasChildNodes()) {
					this.addStyleText(startContainer, endContainer, newNode, dojoAttrSpan);
					updated = true;
				}
			}
			// CASE 2.b
			// handles case tag(any other than text)-view
			// the endContainer is a <view> tag and startContainer is anything
			// but a text node.
			else if (FormModelUtil.isTag(endContainer, "view", //$NON-NLS-1$
					FormModelUtil.getNamespaceUri())
					&& startContainer.getNodeType() != Node.TEXT_NODE) {
				Node newNode = null;

				// the range end offset indexes the children of the view;
				// insert before the child at the end offset
				NodeList nodeList = endContainer.getChildNodes();
				if (nodeList != null && nodeList.getLength() > 0) {
					Node node = nodeList.item(endOffset);
					if (node != null) {
						newNode = node;
					}
				}

				// append the node list to the span tag
				this.appendChildNodesToStyledText(dojoAttrSpan, childNodes);
				
				// TODO if there are no child nodes in the dojoAttrSpan tag, do we need to
				// add it at all
				if (dojoAttrSpan.hasChildNodes()) {
					this.addStyleText(startContainer, endContainer, newNode, dojoAttrSpan);
					updated = true;
				}
			}
			// CASE 3.
			// handles case tag-tag
			// two differnt container elements
			// both should be none a view
			else if (!FormModelUtil.isTag(endContainer, "view", //$NON-NLS-1$
					FormModelUtil.getNamespaceUri())
					&& !FormModelUtil.isTag(startContainer,
							"view", FormModelUtil.getNamespaceUri()) //$NON-NLS-1$
					&& startContainer.getNodeType() != Node.TEXT_NODE
					&& endContainer.getNodeType() != Node.TEXT_NODE) {
				Node newNode = endContainer.getNextSibling();
				
				// append the node list to the span tag
				this.appendChildNodesToStyledText(dojoAttrSpan, childNodes);
				
				// TODO if there are no child nodes in the dojoAttrSpan tag, do we need to
				// add it at all
				if (dojoAttrSpan.hasChildNodes()) {
					this.addStyleText(startContainer, endContainer, newNode, dojoAttrSpan);
					updated = true;
				}
			}
			// CASE 4.
			// the startcontainer is a textnode as well as the endcontainer,
			// and the start/end is the same
			// handles case text-text
			else if (startContainer.getNodeType() == Node.TEXT_NODE
					&& endContainer.getNodeType() == Node.TEXT_NODE
					&& (startContainer == endContainer)) {
				Node newNode = null;
				// split at the end offset first so the start offset stays valid,
				// then the part split off at the start offset becomes the span content
				newNode = ParagraphUtil.splitText(startContainer, endOffset,
						selectionMediator);

				// After the first split, startContainer holds only the text before endOffset, so
				// startOffset still points into it and the returned tail is exactly the selected
				// text.
				Node spanText = ParagraphUtil.splitText(startContainer, startOffset,
						selectionMediator);
				
				// The split-off tail is moved out of its parent into the span; newNode, the text
				// after the selection, stays in place as the insertion point.
				dojoAttrSpan.appendChild(spanText);
				
				// TODO if there are no child nodes in the dojoAttrSpan tag, do we need to
				// add it at all
				if (dojoAttrSpan.hasChildNodes()) {
					this.addStyleText(startContainer, endContainer, newNode, dojoAttrSpan);
					updated = true;
				}

			}
			// CASE 5.a
			// the startcontainer is a textnode,
			// but the endcontainer is some other element
			// handles case text-tag
			else {
				Node newNode = null;
				// check the type of start node, if it is text, then split it,
				// otherwise start will only be the 1st node
				if(startContainer.getNodeType() == Node.TEXT_NODE) {
					// The text after startOffset becomes the span's leading content; the part
					// before it stays in startContainer.
					Node spanText = ParagraphUtil.splitText(startContainer, startOffset, selectionMediator);
					if(null != spanText){
						dojoAttrSpan.appendChild(spanText);
						try{
							// remove that portion from the children to append to the dojo Attr span
							childNodes.remove(startContainer);
						}catch(Exception e){
							// Leaving here stops before the span is inserted or the attributes are
							// added.
							return;
						}
					}
				}
				// check the type of end node, if it is text, then split it,
				// get the new node to insert the span before.
				if (endContainer.getNodeType() == Node.TEXT_NODE) {
					// Splitting the end text here returns its tail, so the span is inserted before
					// the text that follows the selection.
					newNode = ParagraphUtil.splitText(endContainer, endOffset, selectionMediator);
				} else if(!FormModelUtil.isTag(endContainer, "view", FormModelUtil.getNamespaceUri())) { //$NON-NLS-1$
					newNode = endContainer.getNextSibling();
				} else {
					// if endContainer is <view> tag, the end offset indexes its children;
					// insert before the child at the end offset
					NodeList nodeList = endContainer.getChildNodes();
					if(nodeList != null && nodeList.getLength() > 0){
						Node indexNode = nodeList.item(endOffset);
						if(indexNode != null){
							newNode = indexNode;
						}			
					}//if nodeList
				}
				
				// append the node list to the span tag
				this.appendChildNodesToStyledText(dojoAttrSpan, childNodes);
				
				// TODO if there are no child nodes in the dojoAttrSpan tag, do we need to
				// add it at all
				if (dojoAttrSpan.hasChildNodes()) {
					this.addStyleText(startContainer, endContainer, newNode, dojoAttrSpan);
					updated = true;
				}
			}
			
	        // Attributes and selection are applied only once the span has been inserted into the
	        // document.
	        if(updated) {

	        	if (this._isDojoType) {
	        		this.doAddDojoType(dojoAttrSpan);
	        	}
	        	else {
            		// add a dojo attribute to this span
            		this.doAddDojoAttributes(dojoAttrSpan);
	        	}
	        	
	        	// The command is executed on the model, not beautifying the text style node which you want to add dojo attribute
	        	FormModelUtil.formatNode(dojoAttrSpan, null);
	        	
				// TODO Just set the dojoAttrSpan as selection and let inline editor open for XSPNodes
				if (null != selectionMediator){
					NodeListImpl nl = new NodeListImpl();
					nl.add(dojoAttrSpan);
					// Selecting the new span lets the editor show the inserted element.
					selectionMediator.setNodeList(nl);
				}
	        }
		}
	}

	/**
	 * Does nothing for a node list selection
	 * 
	 * @param nl - NodeList
	 */
	protected void doExecute(NodeList nl) {
		// not implemented
	}
	
	/**
	 * get XMLSelectionMediator class
	 * @return XMLSelectionMediator
	 */
	protected XMLSelectionMediator getSelectionMediator() {
		// Can be null when the context gives no mediator; the callers check for null before using
		// it.
		return (XMLSelectionMediator)getCommandContext().getAdapter(
				XMLSelectionMediator.class);
	}
	
	/**
	 * create a node dojoAttributes and append to the span node
	 * @param node
	 * TODO maybe have a list of/map of dojoattr/value pairs that we can add
	 */
	protected void doAddDojoAttributes(Element node){
		// Each call adds one dojoAttribute entry carrying the localized default name and value,
		// which the user is expected to edit.
		Element dojoAttributesNode = FormModelUtil.addComplexProperty(node,
                		"dojoAttributes", null); //$NON-NLS-1$

		Element dojoAttribute = FormModelUtil.createElement(dojoAttributesNode.getOwnerDocument(), null,
			FormModelUtil.getNamespaceUri(), "dojoAttribute"); //$NON-NLS-1$
		FormModelUtil.setAttribute(dojoAttribute, "name", ResourceHandler.getString("AddDojoAttributeToTextCommand.DojoAttributeName")); //$NON-NLS-1$ //$NON-NLS-2$
		FormModelUtil.setAttribute(dojoAttribute, "value", ResourceHandler.getString("AddDojoAttributeToTextCommand.DojoAttributeValue")); //$NON-NLS-1$ //$NON-NLS-2$

		dojoAttributesNode.appendChild(dojoAttribute);
		
		node.appendChild(dojoAttributesNode);
	}
	
	/**
	 * set the dojoType attribute on the span node
	 * @param node
	 */
	protected void doAddDojoType(Element node) {
		FormModelUtil.setAttribute(node, "dojoType", _dojoTypeValue); //$NON-NLS-1$
	}
	
	/**
	 * Get the node list of first level children to be
	 * appended to the dojoattr span node. 
	 * @param range - range
	 * @return List - returns a list of child nodes to be wrapped in dojoatt node.
	 */
	private List<Node> getNodesToAppendToDojoAttrSpan(Range range){
		// The normalized range is used only to collect the selected nodes; the offsets below come
		// from the range passed in.
		Range r = SelectionUtil.normalizeRange(range);
		
		List<Node> selection = SelectionUtil.getNodesInRange(r);
		
		// check if I may append this node in to the childNodes list.
		List<Node> acceptableChildren = new ArrayList<Node>();
		// get the nodes set for an indeterminate range (start/end can go anywhere).
		Node endContainer = range.getEndContainer();
		Node startContainer = range.getStartContainer();
		
		int endOffset = range.getEndOffset();
		int startOffset = range.getStartOffset();
		
		// A range to store if there are any children of, or the parent node
		Node startContainerChild = null;
		Node endContainerChild = null;		
		
		if(startContainer != null && FormModelUtil.isTag(startContainer, "view", FormModelUtil.getNamespaceUri())){ //$NON-NLS-1$
			// item 0 with the range after the first paragraph e.g <p> abc </p> [] <p> pqr </p>
			// will yield offset of 1 and second para will be at 0.
			NodeList nodeList = startContainer.getChildNodes();
			if(nodeList != null && nodeList.getLength() > 0){
				// An offset of -1 is treated as the start of the view.
				if(startOffset == -1){
					startContainerChild = nodeList.item(0);
				}else{
					Node indexNode = nodeList.item(startOffset);
					if(indexNode != null){
						startContainerChild = indexNode;
					}
				}
			}// end if node list
		}
		
		if(endContainer != null && FormModelUtil.isTag(endContainer, "view", FormModelUtil.getNamespaceUri())){ //$NON-NLS-1$
			// item 0 with the range after the first paragraph e.g <p> abc </p> [] <p> pqr </p>
			// will yield offset of 1 and second para will be at 0. set the end node one before
			NodeList nodeList = endContainer.getChildNodes();
			// The end offset of a view points past the last selected child, so offset 2 means
			// children 0 and 1 are selected and item(1) is the last one to wrap.
			if(nodeList != null && nodeList.getLength() > 0 && (endOffset > 0)){
				Node indexNode = nodeList.item(endOffset-1);
				if(indexNode != null){
					endContainerChild = indexNode;
				}
			}
		}
		
		// array has more than 0 members
		if(selection != null && selection.size() > 0) {
			/**
			 * get the first and last child elements node
			 */
			// since we have the selection, get to the start node list
			// check if there is one, then that is the node to iterate from,
			// Iterate till the selection is true
	        // if no start node, then start node = startContainer
			Node beginNode = null;
	        if (null == startContainerChild) {
				if (FormModelUtil.isTag(startContainer, "view", FormModelUtil.getNamespaceUri())) { //$NON-NLS-1$
	        		// A view container whose offset named no child gives no starting node, and the
	        		// method returns an empty list.
	        		beginNode = null;
				} else {
					beginNode = startContainer;
				}
	        }
	        else { beginNode = startContainerChild; }
			Node endNode = null;
	        if (null == endContainerChild) {
				if (FormModelUtil.isTag(endContainer, "view", FormModelUtil.getNamespaceUri())) { //$NON-NLS-1$
	        		endNode = null;
				} else {
					endNode = endContainer;
				}
	        }
	        else { endNode = endContainerChild; }
	       
	    // if begindNode and end node got null indicates, the caret is placed at the end
		// then we shouldn't be applying the span tag
			if(null != beginNode && null != endNode){
				// get the first node
				acceptableChildren.add(beginNode);
				Node nextNode = beginNode;
				// iterate till the next node is the end node
				while(nextNode != endNode && null != nextNode ){
					// get the next sibling
					Node siblingNode = nextNode.getNextSibling();
					// if not null, then add to the acceptable set of children
					// check against end node if not reached, then get sibling
					if(null != siblingNode){
						
						// The sibling is added before the loop compares it with endNode, so
						// endNode itself is included in the list.
						acceptableChildren.add(siblingNode);
					}					
					nextNode = nextNode.getNextSibling();
				}
			}//if both beginNode and endNode are not null.
		}//if selection is not null or empty

		return acceptableChildren;
	}//getNodesToAppendToDojoAttrSpan method ends
	
	/**
	 * Append the nodes in the list to the styletext node in the same order
	 * Do we want to remove them from their parents.
	 */
	private void appendChildNodesToStyledText(Node styleText, List<Node> childNodes){
		if(null == childNodes || childNodes.isEmpty()){
			return;
		}
		// Each append moves the node out of its current parent, so the list order becomes the
		// order inside the span.
		for(int i = 0; i < childNodes.size(); i++){
			Object obj = childNodes.get(i);
			if(null != obj){
				Node node = (Node)obj;
				styleText.appendChild(node);
			}
		}
	}//appendChildNodesToStyledText method ends
	
	/**
	 * If found a node begin/end set the new node to be the
	 * place where the dangling node is inserted 
	 * @param startContainer
	 * @param endContainer
	 * @param newNode
	 * @param styleElement
	 */
	private void addStyleText(Node startContainer, Node endContainer, Node newNode, Node styleElement){
		// When newNode has no parent the span is not inserted at all, and no fallback is tried.
		if(newNode != null){
			Node parentNode = newNode.getParentNode();
			if(null != parentNode){
				parentNode.insertBefore(styleElement, newNode);
			}
			return;
		}
		// belt and braces condition to be safe
		// if end is part of a view, then append the paragraph to the view
		// if start is part of view, then append to the view (if no other condition)
		if(FormModelUtil.isTag(endContainer, "view", FormModelUtil.getNamespaceUri())){ //$NON-NLS-1$
			// A null insertion point with a view container means the selection ran to the end of
			// the view, so the span is appended as its last child.
			endContainer.appendChild(styleElement);
			return;
		}else if(FormModelUtil.isTag(startContainer, "view", FormModelUtil.getNamespaceUri())){ //$NON-NLS-1$
			startContainer.appendChild(styleElement);
		}
	}	

}
