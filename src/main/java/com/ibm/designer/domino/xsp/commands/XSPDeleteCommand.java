/*
 * Deletes a selection, or one step from a caret, in the visual page editor on top of
 * InsertCharCommand; a node list made only of table cells is cleared in place instead. For a
 * range, it collects the nodes between the ends with its own branch-and-trunk walk. Each non-text
 * node the viewer reports invisible, other than callback controls, is deep-cloned with its parent
 * and next visible sibling. The base command then deletes the original range, and the clones are
 * put back.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.editor.commands.InsertCharCommand;
import com.ibm.etools.xve.editor.commands.InsertCharRequest;
import com.ibm.etools.xve.internal.editor.commands.util.NodeSelectionUtil;
import com.ibm.etools.xve.internal.selection.NodeLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/**
 * Override of InsertCharCommand
 */
public class XSPDeleteCommand extends InsertCharCommand {
  /**
   * Viewer used for the visibility tests.
   */
  private GraphicalViewer _viewer = null;
  /**
   * Supplies the typed character and the caret's next location.
   */
  private InsertCharRequest _request = null;
  
  public XSPDeleteCommand(String label, InsertCharRequest request, GraphicalViewer viewer) {
    super(label, request);
    _viewer = viewer;
    _request = request;
  }

  /*
   * @see com.ibm.etools.xve.editor.commands.InsertCharCommand#doExecute(org.w3c.dom.NodeList)
   */
  protected void doExecute(NodeList nodes) {
    
    // Handle cells
    if (TableModelUtils.isTableCells(nodes)){
      // Cells are emptied in place instead of being removed through the base command.
      TableModelUtils.clearCells(nodes);
    } else {
      super.doExecute(nodes);
    }
  }  
  
  /**
   * Override of the super doExecute
   */
  protected void doExecute(Range range) {
    // used to keep track of nodes that will not show up in selection (ie: content controls, hidden items)
    HashMap nodesToAddBackToPage = new LinkedHashMap();
    
    SelectionUtil.getNodesInRange(range);
    // Cloned before normalization so the base command deletes the selection exactly as given.
    Range origRange = range.cloneRange();
    range = SelectionUtil.normalizeRange(range);
    
    Node endContainer = range.getEndContainer();
    int endOffset = range.getEndOffset();
    Node startContainer = range.getStartContainer();
    int startOffset = range.getStartOffset();

    NodeLocation first = new NodeLocation(startContainer, startOffset);
    NodeLocation last = new NodeLocation(endContainer, endOffset);
    
    // A collapsed range is a caret. The span is widened to the next location the request reports,
    // so invisible nodes inside that one-step span are also preserved.
    if (startContainer != null && endContainer != null && 
        startContainer == endContainer && startOffset == endOffset){
      char key = _request.getChar();

      // Character 0x7f marks a forward delete, and the span runs from the caret to the next
      // location. For any other character, first and last are swapped so the span ends at the
      // caret.
      boolean isDelete = (key == (char) 0x7f);
      NodeLocation nodeLoc = _request.getNextLocation(endContainer, endOffset, isDelete);

      // With no next location, first and last stay equal, and the walk below collects nothing.
      if (nodeLoc != null){
        first = new NodeLocation(endContainer, endOffset);
        last = new NodeLocation(nodeLoc.node, nodeLoc.offset);
        if (!isDelete){
          first = last;
          last = new NodeLocation(endContainer, endOffset);
        }
      }
    }

    List<Node> nodesThatWillBeDeleted = getNodesThatWillBeDeleted(
            first, last);
    
    // remove invisible nodes (except text nodes)
    if (nodesThatWillBeDeleted != null && !nodesThatWillBeDeleted.isEmpty()){
      for (int i=0; i<nodesThatWillBeDeleted.size(); i++){
        Node node = nodesThatWillBeDeleted.get(i);
        if ((!FormModelUtil.isNodeVisible(node, _viewer)) && 
            (node.getNodeType() != Node.TEXT_NODE) && (!FormModelUtil.isCallbackControl(node))){
          Node copy = node.cloneNode(true);
          Node parentNode = node.getParentNode();
          // Nodes in the delete list are skipped as anchors, so the recorded sibling is never one
          // of the collected nodes.
          Node nextSib = getNextVisibleSibling(node, _viewer, nodesThatWillBeDeleted);
          
          nodesToAddBackToPage.put(copy, new NodeLocationInfo(parentNode, nextSib));
        }
      }
    }

    // The base command deletes using origRange, the selection before normalization, not the
    // widened caret span.
    super.doExecute(origRange);
    
    // add invisible nodes (except text nodes) back
    if (nodesToAddBackToPage != null && !nodesToAddBackToPage.isEmpty()){
      Set set = nodesToAddBackToPage.keySet();
      Iterator iter = set.iterator();
      while (iter.hasNext()){
        Node node = (Node)iter.next();
        if (node == null)
          continue;
        NodeLocationInfo info = (NodeLocationInfo)nodesToAddBackToPage.get(node);
        if (info == null)
          continue;
        Node parentNode = info.getParentNode();
        if (parentNode == null)
          continue;
        Node nextSib = info.getNextSibling();
        // Clones go back in the order they were collected, before their recorded sibling or at the
        // end of the parent.
        if (nextSib != null)
          parentNode.insertBefore(node, nextSib);
        else
          parentNode.appendChild(node);
      }
    }
  }
    
  /**
   * Returns a list of nodes that will be deleted
   * @param first
   * @param last
   * @return
   */
  private List<Node> getNodesThatWillBeDeleted(NodeLocation first, NodeLocation last){
      // Results come in the order right branch, then trunk, then left branch. Example: children
      // [a,b,c,d] of one element with offsets 1 and 3 give b and c.
      ArrayList<Node> nodes = new ArrayList<Node>();
      if (first.node == last.node){
          if (first.offset != last.offset){
              if (first.node.getNodeType() == Node.TEXT_NODE){
                  nodes.add(first.node);
              } else{
                  addNodesFromTrunk(first.node,first.offset,last.offset,nodes);
              }
          }
      } else{
          Node n = NodeSelectionUtil.findCommonAncestor(first.node, last.node);
          // first sits on the common ancestor, so the trunk covers children from first.offset up
          // to the branch holding last, exclusive.
          if(first.node==n){
              int lastRightBranchIndex = NodeSelectionUtil.getIndex(n, last.node, last.offset);
              addNodesFromRightBranch(n.getChildNodes().item(lastRightBranchIndex), last.node, last.offset,nodes);
              if (first.offset<lastRightBranchIndex){
                  addNodesFromTrunk(n,first.offset,lastRightBranchIndex,nodes);
              }
          } else if(last.node==n){
              // last sits on the common ancestor, so the trunk starts just after the branch
              // holding first. For example, branch index 1 and last.offset 4 add children 2 and 3.
              int firstLeftBranchIndex = NodeSelectionUtil.getIndex(n, first.node, first.offset);
              Node sirblingOfTheChildOfFirstLeftBranchIndex = n.getChildNodes().item(firstLeftBranchIndex);
              firstLeftBranchIndex++;
              if (firstLeftBranchIndex<last.offset){
                  addNodesFromTrunk(n,firstLeftBranchIndex,last.offset,nodes);
              }
              addNodesFromLeftBranch(sirblingOfTheChildOfFirstLeftBranchIndex, first.node, first.offset,nodes);
          }else{
              int lastRightBranchIndex = NodeSelectionUtil.getIndex(n, last.node, last.offset);
              addNodesFromRightBranch(n.getChildNodes().item(lastRightBranchIndex), last.node, last.offset,nodes);
              int firstLeftBranchIndex = NodeSelectionUtil.getIndex(n, first.node, first.offset);
              Node sirblingOfTheChildOfFirstLeftBranchIndex = n.getChildNodes().item(firstLeftBranchIndex);
              firstLeftBranchIndex++;
              // Adjacent branch indices such as 2 and 3 leave the trunk empty after the increment.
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
  private void addNodesFromRightBranch(Node endOfRightBranch, Node last, int lastOffset, ArrayList nodes){
      // do end node
      addNodes(last, 0, lastOffset, nodes);

      // Climbs from last up to endOfRightBranch, taking at each level the children before the one
      // climbed from.
      if(last==endOfRightBranch){
          return;
      }
      Node previous=last;
      last=last.getParentNode();
      
      while (last != null){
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
  private void addNodesFromTrunk(Node n, int firstIndex, int lastIndex, ArrayList nodes){
      NodeList childNodes=n.getChildNodes();
      // A lastIndex past the child count adds nothing. Otherwise the loop walks lastIndex -
      // firstIndex siblings, and a count of zero or less adds none.
      if(lastIndex>childNodes.getLength()){
          return;
      }
      Node currentChild=childNodes.item(firstIndex);
      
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
  private void addNodes(Node mid, int first, int end, ArrayList nodes){
      if(mid.getNodeType() == Node.TEXT_NODE){
          // Text nodes are units: added whole when first < end.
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
  private void addNodesFromLeftBranch(Node endOfRightBranch, Node last, int lastOffset, ArrayList nodes){
      // do end node
      int firstIndex=lastOffset;
      // A negative length from getLength skips the start node. Above it, each ancestor contributes
      // its children after the one climbed from.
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
  private Node getNextVisibleSibling(Node node, GraphicalViewer viewer, List<Node> excludedNodes){
      // Skips siblings that are invisible or in excludedNodes, one recursion per skipped sibling,
      // and returns null if none remains.
      if (node != null){
          Node next = node.getNextSibling();
          if (next != null) {
              if (FormModelUtil.isNodeVisible(next, viewer) && !(excludedNodes.contains(next)))
                  return next;
              else
                  return getNextVisibleSibling(next, viewer, excludedNodes);
          }
      }

      return null;
  }
  
  /**
   * Holds the parent and insert-before sibling for a node put back after deletion. A null sibling
   * means append.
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
}
