/*
 * Cuts by copying the range the way the copy command does and then deleting it, while keeping in
 * the page every non-text node the viewer reports invisible, other than callback controls. Before
 * anything changes, each such node is deep-cloned and stored with its parent and its next visible
 * sibling that is not being deleted. After deleteNodes removes the original range, the clones are
 * inserted back in the order they were collected.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.internal.selection.NodeLocation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/**
 * Custom cut command to handle invisible nodes as well as table cells
 * 
 */

public class XSPCutCommand  extends XSPCopyCommand {
  /**
   * This is the viewer passed to the constructor, kept apart from the copy command's private
   * viewer. The visibility tests in this class use it.
   */
  private GraphicalViewer _viewer = null;
  
  public XSPCutCommand(String title, GraphicalViewer viewer) {
    super(title);
    _viewer = viewer;
  }
    
  /*
   * @see com.ibm.etools.xve.editor.commands.CopyCommand#doExecute(org.w3c.dom.NodeList)
   */
  protected void doExecute(NodeList nodes) {
    // The copy comes before the delete, so the clipboard receives the nodes while they are still
    // in the document.
    super.doExecute(nodes);
    
    deleteNodes(nodes);
  }  
  
  /*
   * @see com.ibm.etools.xve.editor.commands.CopyCommand#doExecute(org.w3c.dom.ranges.Range)
   */
  protected void doExecute(Range range) {
    // used to keep track of nodes that will not show up in selection (ie: content controls, hidden items)
    HashMap nodesToAddBackToPage = new LinkedHashMap();

    // Both clones are taken before normalization. origRange is the untouched selection handed to
    // deleteNodes, and copyRange is the one split and copied, while range itself is normalized for
    // collection.
    Range origRange = range.cloneRange();
    Range copyRange = range.cloneRange();
    
    SelectionUtil.getNodesInRange(range);

    range = SelectionUtil.normalizeRange(range);
    
    Node endContainer = range.getEndContainer();
    int endOffset = range.getEndOffset();
    Node startContainer = range.getStartContainer();
    int startOffset = range.getStartOffset();

    NodeLocation first = new NodeLocation(startContainer, startOffset);
    NodeLocation last = new NodeLocation(endContainer, endOffset);

    List<Node> nodesThatWillBeDeleted = getNodesThatWillBeDeleted(first, last);
    
    // remove invisible nodes (except text nodes)
    if (nodesThatWillBeDeleted != null && !nodesThatWillBeDeleted.isEmpty()){
      for (int i=0; i<nodesThatWillBeDeleted.size(); i++){
        Node node = nodesThatWillBeDeleted.get(i);
        if ((!FormModelUtil.isNodeVisible(node, _viewer)) && 
            (node.getNodeType() != Node.TEXT_NODE) && (!FormModelUtil.isCallbackControl(node))){
          // A deep clone is needed because the original node is removed with the range. The
          // LinkedHashMap keeps the collection order for reinsertion.
          Node copy = node.cloneNode(true);
          Node parentNode = node.getParentNode();
          Node nextSib = getNextVisibleSibling(node, _viewer, nodesThatWillBeDeleted);
          
          nodesToAddBackToPage.put(copy, new NodeLocationInfo(parentNode, nextSib));
        }
      }
    }

    Range realRange = handleTextInRange(copyRange);
    
    if (isTextSelectionOnly(realRange))
      copyTextOnlySelection(realRange);
    else {
      NodeList copyNodes = getNodesToAddToClipboard(realRange);
      super.doExecute(copyNodes);
    }
     
    // Deletion runs after the copy and after the invisible nodes were recorded. The saved parent
    // and sibling references are used after it.
    deleteNodes(origRange);
    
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
        // Inserts before the recorded sibling, or appends when there was none.
        if (nextSib != null)
          parentNode.insertBefore(node, nextSib);
        else
          parentNode.appendChild(node);
      }
    }
  }  

  public void dispose() {
    super.dispose();
    _viewer = null;
  }
  
}
