/*
 * Static helpers for the XPages visual editor built on the XVE graphical viewer and the W3C DOM.
 * The drop methods find a target node from the selection range or focused node, or from
 * XSPDropToSourceUtils when the source editor is active. They then let processFacetNodesIfNeeded
 * redirect the target into a facet, declare the node's namespace, insert it, reset the selection
 * and format it. Geometric helpers measure distances from a point to text fragment boxes to find
 * the nearest text edit part or caret point. Other helpers walk edit-part parents to find the root
 * view, custom-control nodes or a root edit part. The designer project is shared through the
 * viewer property "IDominoDesignerProject", which setDesignerProject writes and
 * getDesignerProject(GraphicalViewer) and getParentCcNode read.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.swt.dialog.LWPDErrorDialog;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.swt.util.EclipseUtils;
import com.ibm.commons.swt.util.IFigureContext;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesEditorUtils;
import com.ibm.designer.domino.xsp.editpart.CCCustomRenderingElementEditPart;
import com.ibm.designer.domino.xsp.editpart.CallbackEditPart;
import com.ibm.designer.domino.xsp.editpart.CustomRenderingElementEditPart;
import com.ibm.designer.domino.xsp.editpart.FacetEditPart;
import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.designer.domino.xsp.model.IMultiModelAdapter;
import com.ibm.designer.domino.xsp.model.ISaveableModel;
import com.ibm.designer.domino.xsp.model.XspConfigModel;
import com.ibm.designer.domino.xsp.util.FigureContext;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.designer.domino.xsp.utils.XVEModelForDDE;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpart.DocumentEditPart;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.editpart.EmbeddedDocumentEditPart;
import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.etools.xve.editpart.NodeWrapper;
import com.ibm.etools.xve.editpart.TextEditPart;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.renderer.figures.TextFigure;
import com.ibm.etools.xve.renderer.layout.box.TextFragmentBox;
import com.ibm.etools.xve.selection.EditPartRange;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.etools.xve.submodel.SubModelAdapterFactory;
import com.ibm.etools.xve.viewer.ViewerUtil;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;
import com.ibm.etools.xve.viewer.XMLNodeEditPart;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

public class EditorUtils extends XPagesEditorUtils {
	/**
	 * Local name tested by isForm; the namespace is not compared.
	 */
	public static final String FORM_TAG = "form";
	/**
	 * Adds the model to the IMultiModelAdapter
	 */
	public static void addModelToEditor( IEditorPart editor, String modelName, ISaveableModel model ) {
		// When the editor does not adapt to IMultiModelAdapter the call is a no-op and the model
		// is not registered anywhere.
		IMultiModelAdapter  multiModel = (IMultiModelAdapter )editor.getAdapter(IMultiModelAdapter .class);
	    if (multiModel != null) {
	    	multiModel.addModel(modelName, model);
	    }
	}
	
	/**
	 * Determine if the caret can be inserted at this location
	 * in the tree.
	 */
	public static boolean canInsert(EditPartViewer viewer) {
		// With zero or several selected parts the method answers true without consulting any
		// selection handler; only a single selection is asked whether it accepts the caret.
		List editParts = viewer.getSelectedEditParts();
		if (editParts.size() != 1)
			return true;

		SelectionHandler editPart = getSelectionHandler((EditPart)editParts.get(0));
	    return editPart.acceptCaret();
	}
	
	/**
	 * Insert a model tree node in the XVE model at the current location.
	 */
	public static void dropNode(Node node, XMLSelectionMediator selectionMediator, GraphicalViewer viewer) {
	  // range or focus node
	  Node receivingNode = null;
	  
	  
	  // The range end container is the preferred drop target; the focused node is only used when
	  // there is no range or its end container is null.
	  Range range = (Range)selectionMediator.getRange();	  
	  if (range != null) {	    
	    receivingNode = range.getEndContainer();
	  }
	  if (receivingNode == null) {
	    receivingNode = selectionMediator.getFocusedNode();  
	  }

	  // can't drop node on itself
	  if (receivingNode == node) {
	      throw new IllegalStateException("Can't drop a node on itself");              	    
	  }
	    
    // When the source editor is active its own target and range replace the ones computed above,
    // so the self-drop check before this point only covers the visual target.
    if(XSPDropToSourceUtils.isSourceEditorActive()){
    	receivingNode = XSPDropToSourceUtils.setUpRangeAndGetTargetNode(selectionMediator, viewer);
    	range = (Range)selectionMediator.getRange();	 
    }
	  
	  if (receivingNode != null) {
	    // May swap the target for a facet or custom-control parent and stamp a facet key on node,
	    // so later steps must use the returned value rather than the original target.
	    receivingNode = processFacetNodesIfNeeded(node, receivingNode, selectionMediator, viewer);	      

	    Document document = null;
	    
	    // A Document has no owner document, so it is used directly; any other node supplies its
	    // owner for the namespace declaration.
	    if(receivingNode instanceof Document)
	    	document = (Document)receivingNode;
	    else 
	    	document = receivingNode.getOwnerDocument();
	      
	      // A non-null result is the prefix actually bound in the document, which may differ from
	      // the node's own prefix, so the node is renamed to match.
	      String newPrefix = FormModelUtil.ensureNamespaceDeclaration(document, node.getNamespaceURI(), node.getPrefix());
	      if (newPrefix != null) {
		      node.setPrefix(newPrefix);
	      }
	    
	  		if (receivingNode.getNodeType() == Node.TEXT_NODE) {
			      //if we are inserting in a TextNode we need to split it
			      if (range != null) {
				      // Splits the text at the caret, and the new node goes in front of the second
				      // half. Without a range nothing is inserted into a text target.
				      Node newTemp = ParagraphUtil.splitText(receivingNode, range.getEndOffset(), selectionMediator);
				      if (newTemp.getParentNode() != null) {
				    	  newTemp.getParentNode().insertBefore(node, newTemp);
				      }		      
				}
		    } else {      
		      if (range != null) {
			     // For an element target the end offset is a child index. For example, with three
			     // children and offset 1 the node is inserted before the second child and becomes
			     // the new second child; an offset past the last child makes item return null, so
			     // the node is appended.
			     int index = range.getEndOffset();
		    	 NodeList nl = receivingNode.getChildNodes();
		    	 Node nextNode = nl.item(index);
		    	 if( nextNode != null){
		    		 receivingNode.insertBefore(node, nextNode);
		    	 }else
		    		 receivingNode.appendChild(node);
		      } else {		    	
		    	receivingNode.appendChild(node);    
		      }
		    }
	  		
	      // A dropped text node gets a collapsed caret at its end; any other node becomes the
	      // selected node list.
	      if (node.getNodeType() == Node.TEXT_NODE) {
	    	if (range != null) {
		        Text text = (Text)node;
		        range.setEnd(node, text.getLength());
		        range.collapse(false);
		        selectionMediator.setRange(range);
		      }
	      }
	      else {
		      XMLNodeList list = new XMLNodeList();
		      list.appendNode(node);
		      selectionMediator.setNodeList(list); 
		      if(XSPDropToSourceUtils.isSourceEditorActive()){
		    	  selectionMediator.setNodeList(list);
			  }
	      }
	      // Formatting runs after insertion so it can see the node in its new parent.
	      FormModelUtil.formatNode(node, null);
	    
	  }
	}

	
	
	/**
	 * Insert model tree nodes in the XVE model at the current location.
	 */
	public static void dropNodes(Node[] nodes, XMLSelectionMediator selectionMediator, GraphicalViewer viewer) {
	  // range or focus node
	  Node receivingNode = null;
	  // Same target search as dropNode, but the range end offset is reused for every node in the
	  // array and the selection is set only once after the loop.
	  Range range = (Range)selectionMediator.getRange();	
	  
	  if(nodes==null ){
	    	throw new NullPointerException();
	    }
	  
	  if (range != null) {	    
	    receivingNode = range.getEndContainer();
	  }
	  if (receivingNode == null) {
	    receivingNode = selectionMediator.getFocusedNode();  
	  }

    if(XSPDropToSourceUtils.isSourceEditorActive()){
    	receivingNode = XSPDropToSourceUtils.setUpRangeAndGetTargetNode(selectionMediator, viewer);
    	range = (Range)selectionMediator.getRange();	 
    }
    XMLNodeList list = new XMLNodeList();
    boolean rangeUsed = false;
    
    // The target found for one node carries over to the next, so a facet redirect for an earlier
    // node also applies to the ones after it.
    for(int i =0; i<nodes.length; i++){
    	// can't drop node on itself
	    if (receivingNode == nodes[i]) {
	 	      throw new IllegalStateException("Can't drop a node on itself");              	    
	    }
	    
    	if (receivingNode != null) {	
    		Node node = nodes[i];
    		// Runs for each node, so each dropped node may get its own facet key.
    		receivingNode = processFacetNodesIfNeeded(node, receivingNode, selectionMediator, viewer);	    
	      
	      // Uses the owner document directly, so unlike dropNode this path expects the target not
	      // to be the Document node itself.
	      String newPrefix = FormModelUtil.ensureNamespaceDeclaration(receivingNode.getOwnerDocument(), node.getNamespaceURI(), node.getPrefix());
	      if (newPrefix != null) {
		      node.setPrefix(newPrefix);
	      }
	    
	  		if (receivingNode.getNodeType() == Node.TEXT_NODE) {
			      //if we are inserting in a TextNode we need to split it
			      if (range != null) {
				      Node newNode = ParagraphUtil.splitText(receivingNode, range.getEndOffset(), selectionMediator);
				      if (newNode.getParentNode() != null) {
				    	  newNode.getParentNode().insertBefore(node, newNode);
				      }		      
				}
		    } else {      
		      if (range != null) {
			     int index = range.getEndOffset();
		    	 NodeList nl = receivingNode.getChildNodes();
		    	 Node nextNode = nl.item(index);
		    	 if( nextNode != null){
		    		 receivingNode.insertBefore(node, nextNode);
		    	 }else
		    		 receivingNode.appendChild(node);

		      } else {		    	
		    	receivingNode.appendChild(node);    
		      }
		    }
	  		
	      if (node.getNodeType() == Node.TEXT_NODE) {
	    	if (range != null) {
		        Text text = (Text)node;
		        range.setEnd(node, text.getLength());
		        range.collapse(false);
		        // Remembers that at least one text node moved the caret; this takes priority over
		        // the element list when the selection is set after the loop.
		        rangeUsed = true;
		    }
	      }
	      else {
		      
		      // Non-text nodes are collected so they can all be selected together after the loop.
		      list.appendNode(node);
		      
	      }
	      FormModelUtil.formatNode(node, null);
	    
	  }
	  
    }//for 
    
    // If any dropped node was text, the collapsed range wins and the collected element nodes are
    // not selected.
    if(rangeUsed){
    	selectionMediator.setRange(range);
    }else{
    	 selectionMediator.setNodeList(list); 
 		 if(XSPDropToSourceUtils.isSourceEditorActive()){
 			selectionMediator.setNodeList(list);
	  	 }
    }

	}
	
	  /**
	   * Find the point in the Text Edit Part that is closest to this point and return this point.
	   */
	  public static Point findClosestPoint(EditPart ep, Point findPoint) {
	    // Only text edit parts are adjusted; any other edit part gets the input point back
	    // unchanged.
	    if (ep instanceof TextEditPart) {
	      // -1 marks that no fragment has been measured yet, so the first fragment is always
	      // taken.
	      double closeDist = -1;
	      TextFragmentBox closeFrag = null;
	      TextFigure textFigure = (TextFigure)((TextEditPart)ep).getFigure();
	      List fragments = textFigure.getFragments();
	      
	      Iterator iter = fragments.iterator();
	      while (iter.hasNext()) {
	        TextFragmentBox tfb = (TextFragmentBox)iter.next();
	        Rectangle rect = tfb.getBounds();
	        double dist = getDistance(rect, findPoint);
	        if (dist < closeDist || closeDist == -1) {
	          closeFrag = tfb;
	          closeDist = dist;
	        }
	      }
	      
	      // Clamps the point into the nearest fragment. For example, with bounds
	      // x=10,y=20,w=30,h=10 (right 40, bottom 30) and point (50,25), x is past the right edge
	      // and y is inside the band, so the result is (39,25), one pixel inside the right edge.
	      Rectangle rect = closeFrag.getBounds();
	      if (rect.contains(findPoint)) {
	        return findPoint;
	      }
	      if (findPoint.x > rect.x) {
	        if (findPoint.x < rect.right()) {
	          if (findPoint.y < rect.y) {
	            return new Point(findPoint.x, rect.y); 
	          }
	          else {
	            // The point is horizontally inside but outside vertically; y is clamped to the top
	            // row or to bottom-1 so the result lies inside the box.
	            return new Point(findPoint.x, rect.bottom() - 1); 
	          }
	        }
	        else {
	          if (findPoint.y > rect.y) {
	            if (findPoint.y < rect.bottom()) {
	              return new Point(rect.right() - 1, findPoint.y); 
	            }
	            else {
	              return new Point(rect.right() - 1, rect.bottom() - 1); 
	            }
	          }
	          else {
	            return new Point(rect.right() - 1, rect.y); 
	          }
	        }
	      }
	      else {
	        if (findPoint.y > rect.y) {
	          if (findPoint.y < rect.bottom()) {
	            return new Point(rect.x, findPoint.y); 
	          }
	          else {
	            return new Point(rect.x, rect.bottom() - 1); 
	          }
	        }
	        else {
	          // Left of the box and at or above its top, so the top-left corner is the closest
	          // inside point.
	          return rect.getTopLeft(); 
	        }
	      }
	      
	    }
	    return findPoint;
	  }

	  public static EditPart findClosestTextEditPart(XVENodeEditPart ep, Point findPoint) {
	    // Passing -1 means no distance is known yet, so any text child found counts as closer.
	    EditPart closePart = findClosestTextFigure(ep, findPoint, -1);
	    return closePart;
	  }

	  /**
	   * Depth-first search for the TextEditPart whose nearest fragment is closest to findPoint.
	   * closeDist carries the best distance so far, with -1 meaning none; a recursive call returns
	   * non-null only when it found something closer than the distance it was given. Returns null
	   * when ep is null or no text part exists below it.
	   */
	  public static XVENodeEditPart findClosestTextFigure(XVENodeEditPart ep, Point findPoint, double closeDist) {
	    XVENodeEditPart closePart = null;
	    if (ep != null) {
	      List children = ep.getChildren();
	      for (Iterator iter = children.iterator(); iter.hasNext();) {
	        XVENodeEditPart child = (XVENodeEditPart)iter.next();
	        if ((Object)child instanceof TextEditPart) {
	          TextFigure textFigure = (TextFigure)((TextEditPart)(Object)child).getFigure();
	          List fragments = textFigure.getFragments();
	          double dist = getLeastDistance(fragments, findPoint);
	          if (dist < closeDist || closeDist == -1) {
	            closeDist = dist;
	            closePart = child;
	          }
	        }
	        else {
	          List grandchildren = child.getChildren();
	          if (!grandchildren.isEmpty()) {
	            XVENodeEditPart newPart = findClosestTextFigure(child, findPoint, closeDist);
	            if (newPart != null) {
	              closePart = newPart;
	              // The recursion only ever returns TextEditParts, so its figure is a TextFigure
	              // and its distance is measured again to update closeDist for the remaining
	              // siblings.
	              TextFigure textFigure = (TextFigure)closePart.getFigure();
	              List fragments = textFigure.getFragments();
	              double dist = getLeastDistance(fragments, findPoint);
	              closeDist = dist;
	            }
	          }
	        }
	      }
	    }
	    return closePart;
	  }

	 /**
	  * Starts from the parent, so ep itself is never returned. Walks up until a parent whose
	  * selection handler accepts the caret is found, or returns null at the top.
	  */
	 public static EditPart findFirstAcceptingParent(EditPart ep) {
		if (ep != null) {
			EditPart parent = ep.getParent();
			if (parent != null) {
				SelectionHandler selectionHandler = EditorUtils.getSelectionHandler(parent);
				if (selectionHandler != null && selectionHandler.acceptCaret())
					return parent;
				else
					return findFirstAcceptingParent(parent);
			}
		}
		return null;
	}

	  /**
	   * Find the root view of the current model.
	   */
	  public static XVENodeEditPart findView(EditPart ep) {
	    // Checks ep itself first, then searches XVENodeEditPart children depth-first and returns
	    // the first one whose node is the XFaces root tag. Children of other types are skipped
	    // together with their subtrees, and null means no root view was found.
	    String rootName = FormModelUtil.getRootTagName();
	    Node node = getNodeForEditPart(ep);
	    if (FormModelUtil.isXFacesNodeNamed(node, rootName)) {
	      return (XVENodeEditPart)ep;
	    }

	    List children = ep.getChildren();
	    for (Iterator iter = children.iterator(); iter.hasNext();) {
	      EditPart child = (EditPart)iter.next();
	      if (child instanceof XVENodeEditPart) {
		      XVENodeEditPart xveNodeEP = (XVENodeEditPart)child;

		      if (xveNodeEP.getNode() != null && FormModelUtil.isXFacesNodeNamed(xveNodeEP.getNode(), rootName)) {
			      return xveNodeEP;
		      }
		      else if (child.getChildren().size() > 0) {
			      XVENodeEditPart view = findView(child);
			      if (view != null) {
				      return view;
			      }
		      }
	      }
	    }
	    return null;
	  }
	
	  public static IFigureContext getCurrentFigureContext(IWorkbenchPart part, Node selectedNode) {
	    FigureContext figContext = null;
	
	    if (part != null) {
		    // Multi-page editors may not adapt to GraphicalViewer themselves, so the embedded
		    // XFaces editor is asked as a fallback.
		    GraphicalViewer viewer = (GraphicalViewer)part.getAdapter(GraphicalViewer.class);
		    if (viewer == null) {	
				    if (part instanceof XFacesMultiPageEditor) {
					    XFacesMultiPageEditor pageEditor = (XFacesMultiPageEditor)part;
					    viewer = (GraphicalViewer)pageEditor.getXFacesEditor().getAdapter(GraphicalViewer.class);
				    }
		    }
		    if (viewer != null) {
			    if (!viewer.getSelectedEditParts().isEmpty()) {
				    EditPart editPart = (EditPart)viewer.getSelectedEditParts().get(0);
				    // The first selected part can be detached from the viewer after a model
				    // change; the registry lookup by the selected node then gives the live part
				    // for that node.
				    if (EditorUtils.isOrphan(editPart) && selectedNode != null) {
					    editPart = (EditPart)viewer.getEditPartRegistry().get(selectedNode);
				    }
				    // Returns null when there is no viewer, no selection, or the part is still not
				    // attached to a root.
				    if (editPart != null && !EditorUtils.isOrphan(editPart)) {
					    figContext = new FigureContext(editPart);
				    }
			    }
		    }
	    }
	    
	    return figContext;
	  }
	
	/**
	 * Get the IDominoDesignerProject corresponding to this GraphicalViewer.
	 */
	  public static IDominoDesignerProject getDesignerProject(GraphicalViewer viewer) {
	    if (viewer == null) {
	      throw new NullPointerException();
	    }
	    // Reads the property stored by setDesignerProject; returns null if it was never set on
	    // this viewer.
	    return (IDominoDesignerProject) viewer.getProperty("IDominoDesignerProject");
	  }

	  /**
	   * Get the IDominoDesignerProject corresponding to this editor.
	   */
	  public static IDominoDesignerProject getDesignerProject(IEditorPart editor) {
	    return (IDominoDesignerProject) editor.getAdapter(IDominoDesignerProject.class);
	  }

	  /**
	   * Returns 0 inside the rectangle, the straight gap when the point lies within the box's
	   * horizontal or vertical band, and the distance to the nearest corner otherwise. For
	   * example, with bounds x=10,y=20,w=30,h=10, point (50,25) gives 50-40=10, and point (5,5)
	   * gives the distance to (10,20), sqrt(250), about 15.81.
	   */
	  public static double getDistance(Rectangle rect, Point findPoint) {
	    if (rect.contains(findPoint)) {
	      return 0.0;
	    }
	    if (findPoint.x > rect.x) {
	      if (findPoint.x < rect.right()) {
	        if (findPoint.y < rect.y) {
	          return rect.y - findPoint.y;
	        }
	        else {
	          return findPoint.y - rect.bottom();
	        }
	      }
	      else {
	        if (findPoint.y > rect.y) {
	          if (findPoint.y < rect.bottom()) {
	            return findPoint.x - rect.right();
	          }
	          else {
	            return findPoint.getDistance(rect.getBottomRight());
	          }
	        }
	        else {
	          return findPoint.getDistance(rect.getTopRight());
	        }
	      }
	    }
	    else {
	      if (findPoint.y > rect.y) {
	        if (findPoint.y < rect.bottom()) {
	          return rect.x - findPoint.x;
	        }
	        else {
	          return findPoint.getDistance(rect.getBottomLeft());
	        }
	      }
	      else {
	        return findPoint.getDistance(rect.getTopLeft());
	      }
	    }
	  }

	  /**
	   * Returns -1 for an empty fragment list; callers treat -1 from this method the same as an
	   * unset best distance.
	   */
	  public static double getLeastDistance(List fragments, Point findPoint) {
	    double leastDistance = -1;
	    Iterator iter = fragments.iterator();
	    while (iter.hasNext()) {
	      TextFragmentBox tfb = (TextFragmentBox)iter.next();
	      Rectangle rect = tfb.getBounds();
	      double dist = getDistance(rect, findPoint);
	      if (dist < leastDistance || leastDistance == -1) {
	        leastDistance = dist;
	      }
	    }
	    return leastDistance;
	  }

	public static Node getNodeForEditPart(EditPart ep) {
	  	Node node = null;
	    if (ep != null) {	
		    // XML node parts expose the node directly; other parts are resolved through their
		    // model, which may be a Node or a NodeWrapper, and anything else gives null.
		    if (ep instanceof XMLNodeEditPart) {
		    	node = ((XMLNodeEditPart)ep).getNode();
		    } else {
		    	node = EditorUtils.getNodeForModel(ep.getModel());
		    }
	    }
	    return node;
	}


	public static Node getNodeForModel(Object model) {
		  if (model instanceof Node) {  
		      return (Node)model;
		  } else if (model instanceof NodeWrapper) {
		      return ((NodeWrapper)model).getNode();
		  }
		  return null;
	}


	/**
	 * Finds the custom-control or custom-markup node that owns ep. Detached parts give null.
	 * Callback parts are first matched to the host element by finding an ancestor DocumentEditPart
	 * whose document is the node's owner document. Otherwise it falls back to walking up the
	 * parents.
	 */
	public static Node getParentCcNode(EditPart ep, boolean alwaysCheck) {
	    if (ep == null) {
	      throw new NullPointerException("edit part may not be null");
	    }
	    if(EditorUtils.isOrphan(ep)){
	    	return null;
	    }
	    //Special case for CC: CCs embedded in other CCs,
	    //hence get the parent CC on which this child CC is resting
	    if (ep != null && ep instanceof CallbackEditPart && ep.getParent() instanceof CallbackEditPart && alwaysCheck) {
	    	Node node = getNodeForEditPart(ep);
	    	if(node != null ){
				Document childParentDocument = node.getOwnerDocument();
				EditPart parent = ep.getParent();
				
				// Ancestors whose document does not match are skipped, so the search continues up
				// to the first DocumentEditPart rendering the same document under a custom-control
				// host.
				for(; parent != null; parent = parent.getParent()){
					if (parent instanceof DocumentEditPart) {
						Object model = ((DocumentEditPart) parent).getModel();
						if (model instanceof ModelWrapper) {
							Document parentModelDocument = ((ModelWrapper) model).getDocument();
							if (parentModelDocument != null) {
								if (parentModelDocument == childParentDocument) {
									EditPart parentEditPart = ((DocumentEditPart) parent).getParent();
									if (parentEditPart != null && parentEditPart instanceof CCCustomRenderingElementEditPart) {
										return getNodeForEditPart(parentEditPart);
									}
								}
							}
						}
					}
				}
			}
	    }
	    
	    if(ep != null && ep instanceof CallbackEditPart){
		    	Node node = getNodeForEditPart(ep);
		    	if(node != null){
		    		Document childParentDocument = node.getOwnerDocument();
		    		EditPart parent = ep.getParent();
					
					for(; parent != null; parent = parent.getParent()){
						if (parent instanceof DocumentEditPart) {
							Object model = ((DocumentEditPart) parent).getModel();
							// XVEModelForDDE is unwrapped to its DOM model so both ModelWrapper
							// and DOMModelImpl documents can be compared with the node's owner
							// document.
							if(model instanceof XVEModelForDDE){				
								model = ((XVEModelForDDE)model).getDOMModel();
							}
							Document parentModelDocument = null;								
								if (model instanceof ModelWrapper) {
									parentModelDocument = ((ModelWrapper) model).getDocument();
								}else
								if (model instanceof DOMModelImpl) {
									parentModelDocument = ((DOMModelImpl) model).getDocument();
								}
							
							if (parentModelDocument != null) {
								if (parentModelDocument == childParentDocument) {
									EditPart parentEditPart = ((DocumentEditPart) parent).getParent();
									// This broader pass also accepts
									// CustomRenderingElementEditPart hosts, not only
									// custom-control ones.
									if (parentEditPart != null && (parentEditPart instanceof CCCustomRenderingElementEditPart || parentEditPart instanceof CustomRenderingElementEditPart)) {
										return getNodeForEditPart(parentEditPart);
									}
								}
							}
						}
					}
		    	}
	    	}
		    

	    // The designer project is needed to classify nodes as custom controls; it comes from the
	    // viewer property, so the viewer must have had setDesignerProject called.
	    GraphicalViewer viewer = (GraphicalViewer) ep.getViewer();
	    IDominoDesignerProject designerProject = getDesignerProject(viewer);
	    
	    do {
	      // Unless alwaysCheck is set, only XVENodeEditParts that are not embedded documents are
	      // tested; every ancestor is still visited.
	      if ((alwaysCheck || (ep instanceof XVENodeEditPart && !((XVENodeEditPart)ep).isEmbeddedDocument()))) {
		      Node node = ViewerUtil.getNode(ep);
		      if (node != null && FormModelUtil.isCustomControl(node, designerProject)
		    		  || FormModelUtil.isControlWithCustomMarkup(node, designerProject)) {
			      return node;
		      }
	      }
	  
	      ep = ep.getParent();
	    } while (ep != null);
	    
	    return null;
	}

	public static EditPart getSelectedEditPart(XMLSelectionMediator mediator) {
		EditPart editPart = null;
	    // Order of preference: the end part of the edit-part range, then the focused part, then
	    // the last part in the selected list. The loop below only keeps the final element.
	    EditPartRange editPartRange = (EditPartRange)mediator.getEditPartRange();
	    if (editPartRange != null) {
	    	editPart = (EditPart)editPartRange.getEndEditPart();
	    } else {
	    	editPart = (EditPart)mediator.getFocusedEditPart();
	        if (editPart == null) {
	    		List selection = (List)mediator.getEditPartList();
	    		if (!(selection == null || selection.isEmpty())) {
	    			for (Iterator selectionIter = selection.iterator(); selectionIter.hasNext(); ) {
	    				editPart = (EditPart)selectionIter.next();
	    			}
	    		}
	    	}
	    }
	    return editPart;
	}
	public static SelectionHandler getSelectionHandler(EditPart editPart) {
	    SelectionHandler handler = null;
	    if (editPart != null) {
	    	// Null for a null edit part or one that does not adapt to SelectionHandler.
	    	handler = (SelectionHandler)editPart.getAdapter(SelectionHandler.class);
	    }
	    return handler;
	}

	
	   /**
	   * Get the SelectionMediator from the viewer.
	   */
	  public static XMLSelectionMediator getSelectionMediator(XVEGraphicalViewerImpl viewer) {
	      return (XMLSelectionMediator)viewer.getSelectionMediator();
	  }

	public static XspConfigModel getXspConfigSaveModel(IEditorPart editor) {

		// A null editor means the active editor is used; the result is null if neither has an
		// "xsp-config" model registered.
		if (editor ==null){
			editor = getActiveEditor();			
		}

	    if (editor != null){
	      IMultiModelAdapter mma = (IMultiModelAdapter)editor.getAdapter(IMultiModelAdapter.class);
	      if (mma != null) {
	        XspConfigModel model =  (XspConfigModel)mma.getModel("xsp-config");	
	  	    if (model != null) {
	  	    	
	  	        return model;
	  	    }	    
	      }
	    }
	    return null;
	  }


	public static boolean hasSubModel(EditPart editPart) {
	    // Only element parts shown in an XVEGraphicalViewer with a sub-model factory can report a
	    // sub-model; every other case is false.
	    if (editPart instanceof ElementEditPart) {
	      XMLGraphicalViewer viewer = ViewerUtil.getXMLGraphicalViewer(editPart);
	      if (viewer instanceof XVEGraphicalViewer) {
	        SubModelAdapterFactory subModelAdapterFactory = ((XVEGraphicalViewer)viewer).getSubModelAdapterFactory();
	        if (subModelAdapterFactory != null && subModelAdapterFactory.hasSubModel(editPart)) {
	          return true;
	        }
	      }
	    }
	    return false;
	  }

	public static boolean hasTextEditPartChild(EditPart parent) {
	    // Depth-first over the whole subtree, so a text part at any depth counts.
	    for (Iterator iter = parent.getChildren().iterator(); iter.hasNext();) {
	      EditPart ep = (EditPart)iter.next();
	      if (ep instanceof TextEditPart) {
	        return true;
	      }
	      if (hasTextEditPartChild(ep)) {
	        return true;
	      }
	    }
	    return false;
	  }

	  /**
	   * Determine if the caret is before one or more whitespace
	   */
	  public static boolean isCaretBeforeWhiteSpace(XVEGraphicalViewerImpl viewer,boolean nbspIsSpace) {
	    Range range  = (Range)viewer.getSelectionMediator().getRange();
	    if (range == null) {
	      return false;
	    }
	    Node node = range.getEndContainer();
	    int offset = range.getEndOffset();
	    // When the caret sits inside a block element, the child just before the caret offset is
	    // examined instead. If that child is text, the offset moves to its end so its last
	    // character is tested.
	    if (node.getNodeType() == Node.ELEMENT_NODE)
	    	if(FormModelUtil.isBlockElement(node,viewer))
	    	{
			    NodeList nl = node.getChildNodes();
			    if (nl != null && nl.getLength()>0)
			    {
			    	// At offset 0 the index is -1, for which DOM item returns null, so the element
			    	// itself stays the node tested.
			    	Node child = node.getChildNodes().item(range.getEndOffset()-1);
			    	if (child != null) {
			    		node = child;
				    	if (node.getNodeType() == Node.TEXT_NODE) 
				    		offset = StringUtil.getNonNullString(node.getNodeValue()).length();
			    	}
				    }
	    	}
	    if (node.getNodeType() == Node.TEXT_NODE) {
	      String testStr = ((Text)node).getNodeValue();
	      // At the start of a text node the last character of a preceding text sibling decides.
	      // For example, with previous text "ab " the trailing space gives true.
	      if (offset == 0) {
	        Node previousSibling = node.getPreviousSibling();
	        if (previousSibling instanceof Text) {
	          Text textNode = (Text)previousSibling;
	          int length = textNode.getLength();
	          if (length > 0) {
	            char lastChar = textNode.getNodeValue().charAt(length - 1);
	            if (Character.isWhitespace(lastChar) || (nbspIsSpace && lastChar == '\u00a0')) {
	              return true;
	            }
	          }
	        }
	      }
	      else if (offset > 0 && offset <= testStr.length()) {
	        char testChar = testStr.charAt(offset - 1);
	        if (Character.isWhitespace(testChar) || (nbspIsSpace && testChar == '\u00a0')) {
	          return true;
	        }
	      }
	    }
	    return false;
	  }

	  /**
	   * Determine if the caret is in StyledText or not.
	   */
	  public static boolean isCaretInStyledText(XVEGraphicalViewerImpl viewer) {
	    EditPartRange editPartRange = viewer.getSelectionMediator().getEditPartRange();
	    if (editPartRange == null) {
	      return false;
	    }
	    EditPart ep = (EditPart)editPartRange.getEndEditPart();
	    if (ep != null) {
	      // Assumes the end part's model is a DOM Node.
	      Node node = (Node)ep.getModel();
	      return ParagraphUtil.isStyledText(node);
	    }
	    return false;
	  }

	public static boolean isEmbeddedCallbackControl( XVENodeEditPart ep) {
	    if ( ep.isEmbeddedDocument()) { //CC canvas may not have this.
	    	// Only embedded-document parts are considered; any other part gives false even if its
	    	// node is a callback control.
	    	Node nd = ep.getNode();
	    	if ( FormModelUtil.isCallbackControl(nd)) {
	    		return true;
	    	}
	    }
	    return false;
	  }


	  /**
	   * Determine if this edit part is a form tag.
	   * @param target EditPart
	   * @return true if this is the form tag
	   */
	  public static boolean isForm(EditPart target) {
	    // Null and non-XVENode parts are not forms. A node without a local name also gives false.
	    if (target == null || !(target instanceof XVENodeEditPart)) return false;
	    Node targetNode = ((XVENodeEditPart)target).getNode();
	    return targetNode != null && FORM_TAG.equals(targetNode.getLocalName());
	  }


	  /**
	   * Determines whether part is in a Custom or Embedded control.
	   * Walks up the part hierarchy; when a callback part is met and
	   * "alwaysCheck" is false, the search stops.
	   * This is primarily used to determine whether canMoveIn, canRemove, etc.
	   * for things in CC's.
	   * @param part
	   * @param alwaysCheck
	   * @return true if in a Custom or Embedded  control.
	   */
	  public static boolean isInEmbeddedCControl(EditPart part, boolean alwaysCheck) {
	    EditPart ep = part;
	    while (ep != null) {
		    if (ep instanceof CallbackEditPart) {
			    if (!alwaysCheck) {
			      return false;
			    }
		    } else
		    if ( ep instanceof EmbeddedDocumentEditPart ) {
		    	// Asks about the original part, not the current ancestor, with alwaysCheck true. A
		    	// null answer keeps the walk going upward.
		    	Node parentNd = getParentCcNode(part, true);
		    	if ( parentNd != null ){
		    		return  true;
		    	}
		    }
		    ep = ep.getParent();
	    }
	    return false;
	  }

	  /**
	   * Determine whether the part is not attached to a root edit part.
	   */
	  public static boolean isOrphan(EditPart part) {
	    // A null part is reported as an orphan, since the loop never runs.
	    EditPart ep = part;
	    while (ep != null) {
	      if (ep instanceof RootEditPart) {
	        return false;
	      }
	      ep = ep.getParent();
	    }
	    return true; //no root edit part was found
	  }

	public static Node processFacetNodesIfNeeded(Node node,
			Node receivingNode, XMLSelectionMediator selectionMediator,
			GraphicalViewer viewer) {
		//if we were dropping this palette element into a facet
	      //we should make its second level parent as the receivingNode
	      //since the tree looks like ViewRoot-->Facet-->Associated children
	      boolean receivingNodeIsCC = FormModelUtil.isCallbackControl(receivingNode);
	      if (receivingNodeIsCC || FormModelUtil.canContainFacets(receivingNode)) {
	        //we need to find the original selection node and figure out if
	        //it came from a facet
	        EditPart ep = getSelectedEditPart(selectionMediator);
	        
	        Node swappedNode = null;
	        String facetLocation = null;
	        if(receivingNodeIsCC){
	        	// For a callback-control target the new target is the custom control that owns the
	        	// selection. If the target names a facet, FacetUtil.checkFacets on that control
	        	// replaces it.
	        	swappedNode = EditorUtils.getParentCcNode(ep, true);
		        if ( swappedNode != null ) {		        
		        	facetLocation = FacetUtil.getFacetName((Element)receivingNode);		        	
		        	if(StringUtil.isNotEmpty(facetLocation)){
		        		swappedNode= FacetUtil.checkFacets((Element)swappedNode, null);
		        	}
		        }						
			}else {
		        // For other targets a redirect happens only when the selection is a facet part;
		        // its facet location then becomes the key.
		        if (ep instanceof FacetEditPart) {        	
		        	facetLocation = ((FacetEditPart)ep).getFacetLocationAttributeValue();
		        	
		        	swappedNode= FacetUtil.checkFacets((Element)receivingNode, null);
				}
				}
	        if ( null !=swappedNode){
		        
		        if(receivingNodeIsCC){
		        	 // A computed facet name cannot be used as a key, so a unique key is generated
		        	 // from the new target in its place.
		        	 if(ComputedValueUtils.isStringComputed(facetLocation))
		        	 facetLocation = FacetUtil.generateUniqueFacetKey((Element)swappedNode);
		        	 //f:key value must be added in both cases as it is used as key while saving the contents
		        	 FacetUtil.setFacetKey(node, facetLocation);
		         }else{
		        	 FacetUtil.setFacetKey(node,facetLocation);
		         }
	        	
		        // The swap only happens when a replacement was found; otherwise the original
		        // target is returned and the node keeps no facet key.
		        receivingNode = swappedNode;
	        }  	        	
        
	      } 
		return receivingNode;
	}



	/**
	 * Removes the model from the IMultiModelAdapter
	 */
	public static void removeModelFromEditor( IEditorPart editor, String modelName ) {
	    // A null editor is ignored, and so is an editor without an IMultiModelAdapter.
	    if ( editor == null ) return;
	
		IMultiModelAdapter multiModel = (IMultiModelAdapter)editor.getAdapter(IMultiModelAdapter.class);
	    if (multiModel != null) {
	    	multiModel.removeModel(modelName);
	    }
	}

	/**
	 * Set the DominoDesignerProject on the viewer.
	 */
	public static void setDesignerProject(GraphicalViewer viewer, IDominoDesignerProject project) {
		// Both arguments are required; the project is stored under the same key that
		// getDesignerProject(GraphicalViewer) reads.
		if(viewer==null || project==null){
			throw new NullPointerException();
		}
	    viewer.setProperty("IDominoDesignerProject", project);
	}

	public static void showError(Shell shell,String title, Throwable ex){
		// An empty string stands in when the exception has no message, so the status always has
		// text.
		String message = ""; //the exception message may be null
		if ( ex.getMessage() != null ) {
			message = ex.getMessage();
		}
		// The status carries the exception, so the error dialog can show its details; the second
		// argument is the status code.
		MultiStatus status = new MultiStatus("com.ibm.designer.domino.xsp.editor", IStatus.OK, message, ex); 
		LWPDErrorDialog.openError(shell, ProductUtil.getProductShortName(), title, status);
	}
    
    

	/**
	 * Builds three lines: "name - folder", the database title, then the server and NSF path joined
	 * with File.separator. With separator "/", server "Local" and path "a.nsf", the last line is
	 * "//Local/a.nsf". The result is null for a null element or when any of the four parts is
	 * empty.
	 */
	public static String createEditorTabHoverText(final IDesignElement element)
	{
	    String folder = null;
	    String databaseTitle = null;
	    String serverAndNSF = null;
	    StringBuilder sb = new StringBuilder();
	    final String name = element != null ? element.getName() : null;
	    if (element != null)
	    {
	      IResource resource = element.getResource();
	      if (resource != null)
	      {
	        IContainer parent = resource.getParent();
	        if (parent != null)
	        {
	          folder = parent.getName();
	        }
	      }

	      final IDominoDesignerProject dominoDesignerProject = EditorUtils.getDesignerProject(element);
	      if (dominoDesignerProject != null)
	      {
	        databaseTitle = dominoDesignerProject.getDatabaseTitle();
	        final String nsfName = dominoDesignerProject.getNsfPath();
	        String serverName = dominoDesignerProject.getServerName();
	        // A blank server name means the database is local, so "Local" is shown instead.
	        if (StringUtil.isEmpty(serverName)){
	        	serverName = "Local";
	        }
	        if(StringUtil.isNotEmpty(serverName) && StringUtil.isNotEmpty(nsfName)){
	        	serverAndNSF = new StringBuilder(File.separator).append(File.separator).append(serverName).append(File.separator).append(nsfName).toString();
	        }
	      }	  
	      if(StringUtil.isNotEmpty(name) && StringUtil.isNotEmpty(folder) && StringUtil.isNotEmpty(databaseTitle) && StringUtil.isNotEmpty(serverAndNSF)){
	    	sb.append(new StringBuilder(name).append(" - ").append(folder).append("\n").toString());//$NON-NLS-1$
	    	sb.append(new StringBuilder(databaseTitle).append("\n").toString()); //$NON-NLS-1$
	    	sb.append(serverAndNSF); 
	      }		    	  
	      
	      if (sb.length() > 0){ 
	    	return sb.toString();
	      }
	    }
	    return null;		
	}


	/**
	 * Returns null when the element has no resource or project, and also when the plugin throws
	 * NsfException, since the exception is swallowed.
	 */
	public static IDominoDesignerProject getDesignerProject(IDesignElement element) {
	    IResource resource = element.getResource();
	    if(resource != null) {
	      IProject project = resource.getProject();
	      if(project != null) {
	        IDominoDesignerProject dominoProject = null;
	        try {
	          dominoProject = DominoResourcesPlugin.getDominoDesignerProject(project);
	          if(dominoProject == null) {
	            return null;
	          }
	        }
	        catch (NsfException e) {
	         //ignore the exception
	        }
	        return dominoProject;
	      }
	    }
	    return null;
	  }
	
	
	public static boolean preProcessEclipseDesignElementForPreview(NotesDesignElement element) {
		// The prompt appears only for design elements whose metamodel ID is "metamodel.xpages" or
		// "metamodel.webserviceproviders", compared ignoring case. Every other element, and a null
		// element, returns true straight away.
		if ((element != null)
			&& (element.getMetaModelID() != null)
			&& ((element.getMetaModelID().equalsIgnoreCase("metamodel.xpages"))
				|| (element.getMetaModelID().equalsIgnoreCase("metamodel.webserviceproviders")))) {
			IEditorPart editorPart = EclipseUtils.getCurrentEditor();
			if ((editorPart != null) && (editorPart.isDirty())) {
				LWPDMessageDialog dialog =
					new LWPDMessageDialog(
						Display.getCurrent().getActiveShell(),
						ResourceHandler.getString("EditorUtils.IBMLotusDominoDesigner"),
						null,
						ResourceHandler.getString("EditorUtils.Doyouwanttosaveyourchangessoprevi"),
						MessageDialog.QUESTION,
						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL },
						0);

				// Button indices follow the label array: 0 Yes, 1 No, 2 Cancel. Closing the dialog
				// gives a different code, which is treated like No.
				int returnCode = dialog.open();

				// Yes saves the dirty editor before the preview; No goes ahead without saving.
				if (returnCode == 0) {
					editorPart.doSave(new NullProgressMonitor());
				} 

	            if (returnCode == 2) {           
	                // Only Cancel stops the preview.
	                return false;

	            }
	                
			}
		}
		return true;		
	}

	
	public static void updateAcitveXPageVisualization() {
		// Does nothing unless the active viewer is an XVEGraphicalViewerImpl with an active
		// document part.
		GraphicalViewer viewer = getActiveGraphicalViewer();
		if ((viewer != null) && (viewer instanceof XVEGraphicalViewerImpl) ){
			EditPart documentEP = ((XVEGraphicalViewerImpl)viewer).getActiveDocumentEditPart();
			if(documentEP != null){
				// Only a root view that is a FormElementEditPart is refreshed; any other root type
				// is left as it is.
				XVENodeEditPart nodeEP = EditorUtils.findView(documentEP);
				if(nodeEP != null && (Object)nodeEP instanceof FormElementEditPart ){
					((FormElementEditPart)(Object)nodeEP).refresh();
				}
			}
		}
	}
	
}
