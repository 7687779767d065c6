/*
 * Implements copy for the visual page editor on top of the base CopyCommand. doExecute(Range)
 * first splits text nodes at the range ends through handleTextInRange. It then copies a lone text
 * node as enclosed source, or else it gathers the nodes between the ends with
 * getNodesThatWillBeDeleted. From those nodes it drops every non-text node the viewer reports
 * invisible, unless it is a callback control, and passes the rest to the table-aware
 * doExecute(NodeList) after reordering them to their order under the view element. The cut
 * subclass reuses the protected helpers, getNextVisibleSibling and NodeLocationInfo. The viewer is
 * captured at construction and released by dispose.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.xpath.NodeListImpl;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.editor.commands.CopyCommand;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.internal.editor.commands.util.ClipboardUtil;
import com.ibm.etools.xve.internal.editor.commands.util.NodeSelectionUtil;
import com.ibm.etools.xve.internal.selection.NodeLocation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

public class XSPCopyCommand extends CopyCommand {
  /**
   * Viewer that was active when the command was created. handleTextInRange casts it to
   * XVEGraphicalViewerImpl, and the visibility checks in getNodesToAddToClipboard are made against
   * it.
   */
  private GraphicalViewer _viewer = null;
  
  public XSPCopyCommand(String title){
    super(title);
    // Taken once here, so the command keeps working against whichever viewer was active at
    // creation, even if the active editor changes later.
    _viewer = EditorUtils.getActiveGraphicalViewer();
  }
  
  /**
   * Splits the startContainer, endContainer as required for selection
   * 
   * @param range
   * @return
   */
  protected Range handleTextInRange(Range range){
    range = SelectionUtil.normalizeRange(range);
    
    Node endContainer = range.getEndContainer();
    int endOffset = range.getEndOffset();
    Node startContainer = range.getStartContainer();
    int startOffset = range.getStartOffset();
   
    // When both ends lie in one text node, nothing is split and setRange is not called. The range
    // comes back only normalized.
    if(startContainer.getNodeType() == Node.TEXT_NODE && endContainer.getNodeType() == Node.TEXT_NODE && startContainer == endContainer){
      // same text node
      return range;
    }
    
    // Split both
    if (startContainer.getNodeType() == Node.TEXT_NODE){
      // Offset 0 already sits on a node boundary, so no split is needed there. Example: a start at
      // offset 2 in "Hello" is split, and the node splitText returns becomes the new start
      // container at offset 0.
      if (startOffset > 0) {
        startContainer = ParagraphUtil.splitText(startContainer, startOffset, ((XVEGraphicalViewerImpl)_viewer).getSelectionMediator());
        startOffset = 0;
      }
    }

    if (endContainer.getNodeType() == Node.TEXT_NODE) {
      // After splitting at endOffset, the end offset is reset to the length endContainer has after
      // the split, so the range ends at the end of that node. The cast requires the captured
      // viewer to be an XVEGraphicalViewerImpl.
      if (endOffset > 0) {
        ParagraphUtil.splitText(endContainer, endOffset, ((XVEGraphicalViewerImpl)_viewer).getSelectionMediator());
        endOffset =  ((Text)endContainer).getLength();
      }
    }    
    // The range now begins and ends on text node boundaries, so the collectors below can treat
    // each text node as a whole unit.
    range.setStart(startContainer, startOffset);
    range.setEnd(endContainer, endOffset);
   
    // Set the new range
    setRange(range);
    
    return range;
  }
  
  /**
   * Returns true if the in range selection only contains one text node 
   * @param range
   * @return
   */
  protected boolean isTextSelectionOnly(Range range){
    // A null list, or anything other than exactly one node, gives false.
    List nodes = SelectionUtil.getNodesInRange(range);
    if (nodes != null && nodes.size() == 1){
      Node node = (Node) nodes.get(0);
      if (node.getNodeType() == Node.TEXT_NODE)
        return true;
    }
    return false;
  }

  /**
   * This method assumes we're only selecting text nodes
   * @param range
   */
  protected void copyTextOnlySelection(Range range){
    // Just copy the selection if it is all text
    List nodes = SelectionUtil.getNodesInRange(range);
    // Does nothing unless exactly one node is in range. doExecute only calls this after
    // isTextSelectionOnly returned true.
    if (nodes != null && nodes.size() == 1){
      Node node = (Node) nodes.get(0);
      Node parent = node.getParentNode();
      // The source is built here only when the text sits inside a styled-text element. Otherwise
      // the base CopyCommand copies the range.
      if (ParagraphUtil.isStyledText(parent)){
        StringBuffer buf = new StringBuffer();
        int startOffset = range.getStartOffset();
        int endOffset = range.getEndOffset();
        // The offsets are swapped when the start exceeds the end, so getSelectedSource always gets
        // the smaller one first. For example, a start of 7 and an end of 3 are passed as 3 and 7.
        if (startOffset > endOffset)
          NodeSelectionUtil.getSelectedSource(buf, range.getStartContainer(), endOffset, range.getEndContainer(), startOffset);
        else
          NodeSelectionUtil.getSelectedSource(buf, range.getStartContainer(), startOffset, range.getEndContainer(), endOffset);
        // The text is wrapped in the parent element's markup, and the same string is offered to
        // both clipboard transfers. Nothing is placed on the clipboard if the result is empty.
        NodeSelectionUtil.enclose(buf, (Element)parent);
        if (buf.length() > 0)
          ClipboardUtil.setContents(new Object[]{buf.toString(), buf.toString()}, transfers);
       
      }else {
        super.doExecute(range);
      }
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.ibm.etools.xve.editor.commands.CopyCommand#doExecute(org.w3c.dom.ranges.Range)
   */
  protected void doExecute(Range range) {
    
    // Split the container as required
    Range realRange = handleTextInRange(range);
    
    // handleTextInRange has just split the text at the range ends. A range inside one text node
    // now yields that single node and is copied as text. Anything else goes through collection,
    // filtering and reordering.
    if (isTextSelectionOnly(realRange))
      copyTextOnlySelection(realRange);
    else {
      // Get the nodes that will be copied to the clipboard
      NodeList nodes = getNodesToAddToClipboard(realRange);
      // This is a virtual call, so a subclass override of doExecute(NodeList) runs here.
      doExecute(nodes);
    }
  }      
  
  /*
   * Returns the nodes in the range that go to the clipboard, leaving out
   * invisible nodes other than text nodes.
   */
  protected NodeList getNodesToAddToClipboard(Range range){
    SelectionUtil.getNodesInRange(range);
    range.cloneRange();
    range = SelectionUtil.normalizeRange(range);
    
    Node endContainer = range.getEndContainer();
    int endOffset = range.getEndOffset();
    Node startContainer = range.getStartContainer();
    int startOffset = range.getStartOffset();

    NodeLocation first = new NodeLocation(startContainer, startOffset);
    NodeLocation last = new NodeLocation(endContainer, endOffset);

    // A collapsed range (same container, same offset) returns an empty list without walking the
    // tree.
    if (startContainer != null && endContainer != null && 
        startContainer == endContainer && startOffset == endOffset){
      return new NodeListImpl();
    }
    
    // Assemble the nodes to put into the clipboard
    List nodesThatWillBeDeleted = getNodesThatWillBeDeleted(first, last);
    
    // remove invisible nodes (except text nodes)
    ArrayList invisibleNodes = new ArrayList();
    if (nodesThatWillBeDeleted != null && !nodesThatWillBeDeleted.isEmpty()){
      for (int i=0; i<nodesThatWillBeDeleted.size(); i++){
        Node node = (Node)nodesThatWillBeDeleted.get(i);
        // Invisible nodes are kept when they are text nodes or callback controls. Every other node
        // the viewer reports invisible is left off the clipboard.
        if ((!FormModelUtil.isNodeVisible(node, _viewer)) && 
            (node.getNodeType() != Node.TEXT_NODE) && (!FormModelUtil.isCallbackControl(node))){
          invisibleNodes.add(node);
        } 
      }
    }

    // Removal happens in a second pass so the index loop above is not shifted while it runs.
    // remove(Object) drops the first equal entry.
    for (int i=0; i<invisibleNodes.size(); i++){
      nodesThatWillBeDeleted.remove((Node)invisibleNodes.get(i));
    }
      
    // The nodes are copied into a NodeListImpl because the doExecute overload they go to takes a
    // DOM NodeList.
    NodeListImpl nodesToRemove = new NodeListImpl();
    
    for (int i=0; i<nodesThatWillBeDeleted.size(); i++)
      nodesToRemove.add((Node)nodesThatWillBeDeleted.get(i));

    return nodesToRemove;
  }
  
  /**
   * Returns a list of nodes that will be deleted
   * @param first
   * @param last
   * @return
   */
  protected List<Node> getNodesThatWillBeDeleted(NodeLocation first, NodeLocation last){
      // Splits the span between first and last into a right branch leading down to last, a left
      // branch leading down to first, and a trunk of whole children of the common ancestor between
      // them. Example: children [a,b,c,d] of one element with offsets 1 and 3 fall in the
      // same-node case, and the trunk adds b and c.
      List<Node> nodes = new ArrayList<Node>();
      if (first.node == last.node){
          if (first.offset != last.offset){
              // A range inside one text node yields that node as a single entry.
              if (first.node.getNodeType() == Node.TEXT_NODE){
                  nodes.add(first.node);
              } else{
                  addNodesFromTrunk(first.node,first.offset,last.offset,nodes);
              }
          }
      } else{
          // n is the node findCommonAncestor returns for both ends. The three cases below depend
          // on whether either end sits directly on n.
          Node n = NodeSelectionUtil.findCommonAncestor(first.node, last.node);
          if(first.node==n){
              // first sits on n. The child of n at the index getIndex reports for last is where
              // the right branch stops. The trunk adds n's children from first.offset up to that
              // index, exclusive. Example: first (n,1) and index 3 give children 1 and 2 whole,
              // plus the part of child 3 before last.
              int lastRightBranchIndex = NodeSelectionUtil.getIndex(n, last.node, last.offset);
              // Nodes are appended right branch first, so the list is not in document order.
              // doExecute(NodeList) reorders them before copying.
              addNodesFromRightBranch(n.getChildNodes().item(lastRightBranchIndex), last.node, last.offset,nodes);
              if (first.offset<lastRightBranchIndex){
                  addNodesFromTrunk(n,first.offset,lastRightBranchIndex,nodes);
              }
          } else if(last.node==n){
              // last sits on n. The child holding first is the top of the left branch, and the
              // trunk starts one index past it and runs to last.offset, exclusive.
              int firstLeftBranchIndex = NodeSelectionUtil.getIndex(n, first.node, first.offset);
              Node sirblingOfTheChildOfFirstLeftBranchIndex = n.getChildNodes().item(firstLeftBranchIndex);
              firstLeftBranchIndex++;
              if (firstLeftBranchIndex<last.offset){
                  addNodesFromTrunk(n,firstLeftBranchIndex,last.offset,nodes);
              }
              addNodesFromLeftBranch(sirblingOfTheChildOfFirstLeftBranchIndex, first.node, first.offset,nodes);
          }else{
              // Neither end sits on n. Both branches are collected, and the trunk covers only the
              // children strictly between the two branch indices. Adjacent indices such as 2 and 3
              // leave the trunk empty after the increment.
              int lastRightBranchIndex = NodeSelectionUtil.getIndex(n, last.node, last.offset);
              addNodesFromRightBranch(n.getChildNodes().item(lastRightBranchIndex), last.node, last.offset,nodes);
              int firstLeftBranchIndex = NodeSelectionUtil.getIndex(n, first.node, first.offset);
              Node sirblingOfTheChildOfFirstLeftBranchIndex = n.getChildNodes().item(firstLeftBranchIndex);
              firstLeftBranchIndex++;
              if (firstLeftBranchIndex<lastRightBranchIndex){
                  addNodesFromTrunk(n,firstLeftBranchIndex,lastRightBranchIndex,nodes);
              }
              addNodesFromLeftBranch(sirblingOfTheChildOfFirstLeftBranchIndex, first.node, first.offset,nodes);
          }
      }
      
      return nodes;
  }

  /**
   * Collects the nodes before lastOffset in last, then walks up the ancestors
   * up to endOfRightBranch collecting the children before each step.
   */
  private void addNodesFromRightBranch(Node endOfRightBranch, Node last, int lastOffset, List<Node> nodes){
      // do end node
      addNodes(last, 0, lastOffset, nodes);

      // If last already is the top of the branch, nothing above it is collected.
      if(last==endOfRightBranch){
          return;
      }
      Node previous=last;
      last=last.getParentNode();
      
      while (last != null){
          // At each ancestor, the children before the one just climbed from are whole nodes inside
          // the range. The walk ends at endOfRightBranch, or at the root if it never meets it.
          addNodes(last,0,NodeSelectionUtil.getIndex(previous), nodes);

          if(last==endOfRightBranch){
              break;
          }
          previous=last;
          last=last.getParentNode();
      }  
  }
  
  /**
   * Collects the children of n from firstIndex up to, not including, lastIndex.
   */
  private void addNodesFromTrunk(Node n, int firstIndex, int lastIndex, List<Node> nodes){
      NodeList childNodes=n.getChildNodes();
      // A lastIndex beyond the child count adds nothing.
      if(lastIndex>childNodes.getLength()){
          // The selection no longer matches the current children
          return;
      }
      Node currentChild=childNodes.item(firstIndex);
      
      // Walks by nextSibling for lastIndex - firstIndex steps. A count of zero or less adds
      // nothing.
      int count=lastIndex-firstIndex;
      while (count>0){
          Node currentChildsNextSibling=currentChild.getNextSibling();
          nodes.add(currentChild);
          currentChild=currentChildsNextSibling;
          count--;
      }
  }
  
  /**
   * Adds mid itself if it is a text node, otherwise its children between first and end.
   */
  private void addNodes(Node mid, int first, int end, List<Node> nodes){
      // A text node is added whole when the indices cover at least one character.
      if(mid.getNodeType() == Node.TEXT_NODE){
          // A text node counts as one unit. It is added whole when first < end (for example 0 and
          // 1), and equal indices add nothing.
          if (first<end){
              nodes.add(mid);
          }
      } else if (first<end){
          addNodesFromTrunk(mid,first,end,nodes);
      }
  }
  
  /**
   * Collects the nodes from lastOffset to the end of last, then walks up the
   * ancestors up to endOfRightBranch collecting the children after each step.
   */
  private void addNodesFromLeftBranch(Node endOfRightBranch, Node last, int lastOffset, List<Node> nodes){
      // do end node
      int firstIndex=lastOffset;
      // The span runs from lastOffset to the length NodeSelectionUtil.getLength reports. A
      // negative length skips this node.
      int secondIndex=NodeSelectionUtil.getLength(last);
      if(secondIndex>=0){
          addNodes(last,firstIndex,secondIndex, nodes);
      }
      
      if(last==endOfRightBranch){
          return;
      }
      Node previous=last;
      last=last.getParentNode();
      
      while (last != null){
          // For each ancestor, the children after the one climbed from (its index + 1) up to that
          // ancestor's length lie inside the range.
          firstIndex=NodeSelectionUtil.getIndex(previous)+1;
          secondIndex=NodeSelectionUtil.getLength(last);
          addNodes(last,firstIndex,secondIndex, nodes);

          if(last==endOfRightBranch){
              break;
          }
          previous=last;
          last=last.getParentNode();
      }  
  }

  
    /**
     * Gets the next visible sibling that is not part of excludedNodes.
     * @param node
     * @return
     */
    protected Node getNextVisibleSibling(Node node, GraphicalViewer viewer, List<Node> excludedNodes){
      // Recurses along the following siblings, skipping any the viewer reports invisible or that
      // appear in excludedNodes. It returns null when node is null or no sibling qualifies.
      if (node != null){
          Node next = node.getNextSibling();
          if (next != null){
              if (FormModelUtil.isNodeVisible(next, viewer) && !(excludedNodes.contains(next)))
                  return next;
              else
                  return getNextVisibleSibling(next, viewer, excludedNodes);
          }
      }

      return null;
    }
    
   
   /**
    * Records where a removed node goes back: its former parent, and the sibling to insert before,
    * where null means append at the end.
    */
   class NodeLocationInfo {
     private Node _parentNode = null;
     private Node _nextSibling = null;
     
     public NodeLocationInfo(Node parent, Node nextSibling){
       _parentNode = parent;
       _nextSibling = nextSibling;
     }
     
     public Node getParentNode(){
       return _parentNode;
     }
     
     public Node getNextSibling(){
       return _nextSibling;
     }
   }    
    
    
    /*
     * @see com.ibm.etools.xve.editor.commands.CopyCommand#doExecute(org.w3c.dom.NodeList)
     */
    protected void doExecute(NodeList nodes) {
        // Puts the nodes into view order first. If they are all table cells, TableModelUtils puts
        // their parent on the clipboard; otherwise the base command copies them.
        NodeList reorderedList = reorderNodeList(nodes);
        if (TableModelUtils.isTableCells(reorderedList))
            TableModelUtils.addParentToClipboard(reorderedList, transfers);
        else 
            super.doExecute(reorderedList);
    }
    
    /*
     * Reorder node list
     */
    protected NodeList reorderNodeList(NodeList list) {
        // Returns the input unchanged when it has fewer than two nodes, has no owner document, or
        // the document has no view element.
        if( !(list != null && list.getLength() > 1))
            return list;
        
        Node adapted = list.item(0);
        if( adapted == null || adapted.getOwnerDocument() == null)
            return list;
        
        Document doc = adapted.getOwnerDocument();
        Element view = FormModelUtil.getViewNode(doc);
        if( view == null)
            return list;

        List listClone = new ArrayList(list.getLength());
        for( int i=0; i<list.getLength(); i++)
            listClone.add(list.item(i));

        // Reorganize the list
        NodeList refItems = DOMUtil.getChildNodesToNLevels(view);
        NodeListImpl reordered = new NodeListImpl();
        for( int i=0; i<refItems.getLength(); i++){
            Node node = refItems.item(i);
            if (node != null && listClone.contains(node))
                reordered.add(node);
        }
        // A count mismatch falls back to the original list. This happens when a node is not among
        // the listed descendants, or when the input holds a duplicate, since [a, a] reorders to
        // [a].
        if( reordered == null || reordered.getLength() != list.getLength())
            return list;
        
        return reordered;
    }
    
  public void dispose() {
    // Drops the viewer reference after the base disposal.
    super.dispose();
    _viewer = null;
  }
    
}
