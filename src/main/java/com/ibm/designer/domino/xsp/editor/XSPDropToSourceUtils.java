/*
 * Maps a caret or selection in the XPages source editor onto a location in the design viewer's
 * edit part tree. The active multi-page editor supplies the text selection and a "line:column"
 * caret string. The selection is converted to a DOM range and moved into the view tag when it
 * falls outside it. The range is then resolved to the nearest edit part location that accepts a
 * caret, preferring a callback (facet) slot inside a custom control or a visualized native
 * control. The public setUp methods drive this flow and write the resulting range into the
 * selection mediator, and every call reads the active editor afresh, since no fields hold state.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.designer.domino.xsp.api.visual.MarkupVisualizationRegistry;
import com.ibm.designer.domino.xsp.editpart.CallbackEditPart;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.selection.handlers.CCSelectionHandlerUtil;
import com.ibm.designer.domino.xsp.tools.XSPCaretSearch;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.attrview.AVEditorContextProvider;
import com.ibm.etools.xve.attrview.IXVEAVSelection;
import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpart.DocumentEditPart;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.internal.editor.commands.util.NodeSelectionUtil;
import com.ibm.etools.xve.internal.selection.EditPartRangeImpl;
import com.ibm.etools.xve.internal.selection.SelectionUtil;
import com.ibm.etools.xve.provisional.model.XVEModelForSSE;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.CaretSearch;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.etools.xve.viewer.ViewerUtil;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

public class XSPDropToSourceUtils {

	/**
	 * Returns the caret location string reported by the active multi-page editor, or null when
	 * another editor is active or the string is null or empty, so callers only need a null check.
	 */
	private static String getCaretLocationInSourceEditor(){
		String sReturned = null;
		IEditorPart ae = EditorUtils.getActiveEditor();
		if (ae instanceof XFacesMultiPageEditor){
			XFacesMultiPageEditor multipage = (XFacesMultiPageEditor)ae;
			sReturned = multipage.getCaretLocation();
			if (StringUtil.isNotEmpty(sReturned)){
				return sReturned;
			}
		}
		return null;
	}
	
	public static int getLineOfSourceEditorThatContainsCaret(){
		// -1 is returned when there is no caret string, no colon, an empty or non-numeric line
		// part, or a negative value.
		int iResultReturned = -1; // Default is -1

		String locationResult = getCaretLocationInSourceEditor();
		if (locationResult != null ){
			// The location has the form "line:column"; for "12:5" the text before the first colon,
			// "12", is trimmed and parsed to the result 12.
			int iStartOfLineNumber = locationResult.indexOf(':');
			if (iStartOfLineNumber != -1){
				String sLine = locationResult.substring(0,iStartOfLineNumber);
				if (StringUtil.isNotEmpty(sLine)){
					// A parse failure is swallowed and leaves the -1 default in place.
					try{
						int iValue = Integer.parseInt(sLine.trim());
						if (iValue > -1){
							iResultReturned = iValue;
						}else{
							iResultReturned = -1;
						}
					}catch (NumberFormatException ne){	}
				}
			}
		}
		return iResultReturned;
	}
	
	public static int getPositionOfCaretOnLineOfSourceEditor(){
		int iResultReturned = -1; // Default is -1

		String locationResult = getCaretLocationInSourceEditor();
		if (locationResult != null ){
			int iStartOfLineNumber = locationResult.indexOf(':');
			if (iStartOfLineNumber != -1){
				// Everything after the first colon is the column, so "12:5" yields 5; a string
				// ending in a colon gives an empty part and therefore -1.
				String sLinePosition = locationResult.substring((iStartOfLineNumber + 1));
				if (StringUtil.isNotEmpty(sLinePosition)){
					try{
						int iValue = Integer.parseInt(sLinePosition.trim());
						if (iValue > -1){
							iResultReturned = iValue;
						}else{
							iResultReturned = -1;
						}
					}catch (NumberFormatException ne){	}
				}
			}
		}
		return iResultReturned;
	}

	
	private static Range getSelectedDesignRangeFromActiveSourceEditor(){
		Range valueReturned = null;
		
		ISelection selection = null;
		IEditorPart activeEditor = EditorUtils.getActiveEditor();
		if (activeEditor instanceof XFacesMultiPageEditor){
			XFacesMultiPageEditor ce = (XFacesMultiPageEditor)activeEditor;
			XVEModel model = ce.getXFacesEditor().getModel();
			selection = ce.getTextEditorSelection();
			if (selection != null && selection instanceof TextSelection){
				TextSelection textSelection = (TextSelection) selection;
				// The end offset is offset plus length, so a 10-character selection starting at 40
				// converts the span 40..50; a plain caret has length 0 and converts to a collapsed
				// range.
				Range range =  convertSourceToDesignSelection(model, textSelection.getOffset(), textSelection.getOffset()+textSelection.getLength());
				if (range != null){
					valueReturned = range;
				}
			}
		}
		
		return valueReturned;
    }
	
	public static NodeList getSelectedNodeListFromActiveEditor(){
		NodeList valueReturned = null;
		IEditorPart activeEditor = EditorUtils.getActiveEditor();
		if (activeEditor instanceof XFacesMultiPageEditor ){
			XFacesMultiPageEditor mpe = (XFacesMultiPageEditor)activeEditor;
			// The attribute view context provider's selection is cast to IXVEAVSelection and its
			// node list is returned as is; a missing adapter, selection or list yields null.
			AVEditorContextProvider selectionAdapter = (AVEditorContextProvider)mpe.getAdapter(AVEditorContextProvider.class);
			if (selectionAdapter != null){
				IXVEAVSelection xvesel = (IXVEAVSelection)selectionAdapter.getSelection();
				if (xvesel != null) {
					NodeList l = xvesel.getNodeList();
					if (l != null){
						valueReturned = l;
					}
				}
			}
		}
		return valueReturned;
	}

	/**
	 * Decides whether a DOM node can take a caret by looking up its edit part in the viewer's
	 * registry and asking the relevant SelectionHandler; a node without a registered edit part
	 * gives false.
	 */
	private static boolean canAcceptDrop(Node drop, GraphicalViewer viewer) {
		boolean result = false;
		
		if (viewer != null && drop != null) {
			EditPart rep = viewer.getRootEditPart();
			if (rep != null) {
				EditPartViewer epv = rep.getViewer();
				if (epv != null) {
					Map epMap = epv.getEditPartRegistry();
					if (epMap != null) {
						Object epo = epMap.get(drop);
						if (epo != null && epo instanceof EditPart) {
							EditPart ep = (EditPart) epo;
							// A text node is judged by its parent: a parent that is the view tag
							// always accepts, otherwise the handler of the parent's edit part
							// decides.
							if (drop.getNodeType() == Node.TEXT_NODE){
								Node parent = drop.getParentNode();
								if (parent != null){
									if (FormModelUtil.isTag(parent, "view", FormModelUtil.getNamespaceUri())){
										return true;
									}
									Object peo = epMap.get(parent);
									if(peo!=null && peo instanceof EditPart){
										EditPart pep = (EditPart)peo;
										Object selectionHandler = pep.getAdapter(SelectionHandler.class);
										if (selectionHandler!=null && selectionHandler instanceof SelectionHandler){
											return ((SelectionHandler)selectionHandler).acceptCaret();		
										}
									}
								}
							}
							// An element is judged by its own edit part's handler; other node
							// types, and text nodes whose parent has no edit part, fall through to
							// false.
							if (drop.getNodeType() == Node.ELEMENT_NODE){
								Object selectionHandler = ep.getAdapter(SelectionHandler.class);
								if (selectionHandler!=null && selectionHandler instanceof SelectionHandler){
									return ((SelectionHandler)selectionHandler).acceptCaret();		
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Converts a DOM position (node plus DOM offset) into an edit part position (edit part plus
	 * child index).
	 */
	public static EditPartLocation getEditPartLocation(XVEGraphicalViewerImpl viewer, Node domNode, int offset, boolean end) {
		EditPart parentEditPart = null;
		Node theNode = domNode;
		int theOffset = offset;
		// Walks up from the node until one has an active edit part; each step replaces the offset
		// with the index of the node just left inside its parent, plus one when end is set so the
		// position lies after it. For a text node with no edit part at index 3 of a div that has
		// one, the loop stops at the div with offset 3, or 4 with end.
		while (theNode != null) {
			parentEditPart = viewer.getActiveEditPart(theNode);
			if (parentEditPart != null)
				break;
			theOffset = NodeSelectionUtil.getIndex(theNode);
			if (end)
				theOffset++;
			theNode = theNode.getParentNode();
		}
		// No ancestor with an edit part means there is no design location for this node.
		if (parentEditPart == null)
			return null;
		// Edit part children can skip DOM nodes, so the DOM offset is remapped to the first child
		// edit part whose node is the original node or sits at or after that DOM index; if none
		// qualifies, the offset becomes the child count, after the last child. When the node found
		// is a text node, its offset is kept unchanged.
		if (theNode.getNodeType() != Node.TEXT_NODE) {
			List c = parentEditPart.getChildren();
			int i;
			for (i=0; i < c.size(); i++) {
				EditPart ep = (EditPart)(c.get(i));
				Node n = EditorUtils.getNodeForEditPart(ep);
				if (n == domNode || n != null && NodeSelectionUtil.getIndex(n) >= theOffset)
					break;
			}
			theOffset = i;
		}
		return new EditPartLocation(parentEditPart, theOffset);
	}

	/**
	 * Builds a selection from two edit part locations: an EditPartRangeImpl, or a one-element list
	 * when both ends fall in one edit part that takes a node selection but no caret.
	 */
	private static Object createValidEditPartSelection(XVEGraphicalViewerImpl viewer, EditPartLocation start, EditPartLocation end) {
		
		EditPartLocation validStart = validate(start, false);
		EditPartLocation validEnd = validate(end, true);
		// If either end has no valid owner, both ends collapse to the next caret location found by
		// a CaretSearch that starts at the end position and is driven by the start edit part's
		// handler.
		if (validStart == null || validEnd == null) {
			EditPart first = start.editPart;
			if (first == null)
				return new EditPartRangeImpl(start, end);
			SelectionHandler sh = (SelectionHandler)first.getAdapter(SelectionHandler.class);
			CaretSearch caretSearch = new CaretSearch(2, false, true);
			caretSearch.setLocation(getEditPartLocation(viewer, ViewerUtil.getNode(end.editPart), end.offset, false));
			validStart = sh.getNextLocation(caretSearch);
			validEnd = validStart;
		} else if (validStart.editPart == validEnd.editPart) {
			SelectionHandler sh = (SelectionHandler)validStart.editPart.getAdapter(SelectionHandler.class);
			if (sh != null && !sh.acceptCaret() && sh.acceptNodeSelection()) {
				List sel = new ArrayList(1);
				sel.add(validStart.editPart);
				return sel;
			}
		}
		return new EditPartRangeImpl(validStart, validEnd);	
	}

	/**
	 * Moves a location up the edit part tree until it sits in an edit part whose handler accepts a
	 * caret or a node selection, then lets ancestors that forbid child selection take it over;
	 * returns null when no edit part on the path qualifies.
	 */
	private static EditPartLocation validate(EditPartLocation loc, boolean after) {
		EditPart firstvalid = null;
		EditPart parentEditPart = loc.editPart;
		int offset = loc.offset;
		// Walk up to the first edit part that accepts a caret or a node selection
		while (parentEditPart != null) {
			SelectionHandler sh = (SelectionHandler)parentEditPart.getAdapter(SelectionHandler.class);
			if (sh != null && (sh.acceptCaret() || sh.acceptNodeSelection())) {
				break;
			}
			// Each step up sets the offset to the index of the edit part just left among its
			// parent's children, so the location points at that child.
			EditPart nextEditPart = parentEditPart.getParent();
			if (nextEditPart != null)
				offset = nextEditPart.getChildren().indexOf(parentEditPart);
			firstvalid = nextEditPart;
			parentEditPart = nextEditPart;
		}
		if (parentEditPart == null)
			return null;
		// Ancestors that don't allow selecting their children take over the location
		EditPart ancestorEditPart = parentEditPart.getParent();
		// The loop climbs to the DocumentEditPart, and each ancestor whose handler refuses child
		// selection overwrites the result, so the outermost such ancestor wins, with the offset of
		// the child on the path beneath it.
		while (ancestorEditPart != null) {
			SelectionHandler sh = (SelectionHandler)ancestorEditPart.getAdapter(SelectionHandler.class);
			if (sh != null && !sh.canSelectChild()) {
				firstvalid = ancestorEditPart;
				offset = firstvalid.getChildren().indexOf(parentEditPart);
			}
			if (ancestorEditPart instanceof DocumentEditPart)
				break;
			parentEditPart = parentEditPart.getParent();
			ancestorEditPart = parentEditPart.getParent();
		}
		// When nothing moved, the original location object is returned unchanged.
		if (firstvalid != null)
			loc = new EditPartLocation(firstvalid, offset);
		return loc;
	}

	/**
	 * Resolves the range start into the first drop location that can receive content, or null when
	 * the viewer is not an XVEGraphicalViewerImpl, the range is null, or no location is found.
	 */
	public static EditPartLocation getNextValidDropLocation(GraphicalViewer gViewer, Range range) 
	{
		if (gViewer == null || null == range)
			return null;
		
		Node container = range.getStartContainer();
		int offset = range.getStartOffset();

		
		if (gViewer instanceof XVEGraphicalViewerImpl){
			XVEGraphicalViewerImpl viewer = (XVEGraphicalViewerImpl)gViewer;

			//Fix so that drop on a text node location produces the same results as if dropping over the text nodes parent.
			if (container.getNodeType() == Node.TEXT_NODE){
				Node parentContainer = container.getParentNode();
				// The parent's location is computed at offset 0 only to reach its edit part and
				// read its handler; that offset is not used further.
				EditPartLocation parentEploc = getEditPartLocation(viewer, parentContainer, 0, false);
				EditPart parentEP = parentEploc.editPart;
				if (parentEP != null){
					SelectionHandler parentSH = EditorUtils.getSelectionHandler(parentEP);
					if (parentSH != null){
						if (!parentSH.acceptCaret() ){
							//If parent of text node does not accept a caret, then use the parent instead.
							container = parentContainer;
							offset = 0;
						}
					}
				}
			}
			
			// At this point the container is either the original start node or, for text inside a
			// parent that refuses a caret, that parent at offset 0.
			EditPartLocation eploc = getEditPartLocation(viewer, container, offset, false);

			EditPart ep = eploc.editPart;
			if (ep != null){
				SelectionHandler sh = EditorUtils.getSelectionHandler(ep);
				if (sh != null){
					if (sh.acceptCaret() ){
						// If container has a selection handler and accepts caret, then use that location
						return eploc;
					}else{
						// else look for a callback location in a custom control or visualized control, then search for the next caret location
						Node containerParent = container.getParentNode();
						Node containerGP = null;
						if (containerParent != null){
							containerGP = containerParent.getParentNode();
						}

						// Custom controls are tested first; when any of the three levels is one,
						// callbacks are searched under the edit part of the drop location itself.
						if (FormModelUtil.isCustomControl(container, EditorUtils.getDesignerProject(viewer)) 
								||  (containerParent != null && FormModelUtil.isCustomControl(containerParent, EditorUtils.getDesignerProject(viewer)))
								|| (containerGP !=null && FormModelUtil.isCustomControl(containerGP, EditorUtils.getDesignerProject(viewer)))
							) {
							// GP or P or container is a custom control, check for facets.
							EditPart correctEditPart = ep; 
							if (correctEditPart != null){
								EditPartLocation facetValidLocation = getFacetsEditPartLocation(correctEditPart, container, viewer);
								if (facetValidLocation != null){
									return facetValidLocation;
								}
							}
						}else{
								
								Node secondNode = null;
								boolean useEP = false;
								// For native controls the nearest of the three levels with render
								// markup is chosen, and the edit part registered for that node
								// replaces ep when the registry has one, so callbacks are searched
								// from the control's own edit part.
								if (isNativeControlWithVisualization(container, viewer)) {
									secondNode = container;
									useEP = true;
								}else if (containerParent != null && isNativeControlWithVisualization(containerParent, viewer)) {
									secondNode = containerParent;
									useEP = true;
								}else if (containerGP != null && isNativeControlWithVisualization(containerGP, viewer)) {
									secondNode = containerGP;
									useEP = true;
								}
								
								if (useEP) {
									EditPart correctEditPart = ep; 
									EditPart rep = viewer.getRootEditPart();
									if (rep != null) {
										EditPartViewer epv = rep.getViewer();
										if (epv != null) {
											Map epMap = epv.getEditPartRegistry();
											if (epMap != null) {
												Object epo = epMap.get(secondNode);
												if (epo != null && epo instanceof EditPart) {
													correctEditPart = (EditPart) epo;
												}
											}
										}
									}
									EditPartLocation facetValidLocation = getFacetsEditPartLocation(correctEditPart, container, viewer);
									if (facetValidLocation != null){
										return facetValidLocation;
									}
								}
						}
						// When no callback location applies, an XSPCaretSearch starts at the edit
						// part location and receives the source caret as a point with x as the
						// column and y as the line, each -1 when unknown.
						CaretSearch cs = new XSPCaretSearch(1, false, true);
						cs.setLocation(eploc);
						cs.setCaretLocation(new Point(getPositionOfCaretOnLineOfSourceEditor(), getLineOfSourceEditorThatContainsCaret()));
						// A negative offset makes the search look into the edit part rather than
						// past it.
						if (eploc.offset < 0)
							cs.setInto(true);
						// A null search result falls through to the final null return.
						EditPartLocation result = sh.getNextLocation(cs);
						if (result != null)
							return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A node counts as a native control with visualization when the project's faces registry
	 * defines a component for its namespace and local name and non-empty render markup exists for
	 * it.
	 */
	private static boolean isNativeControlWithVisualization(Node n, XVEGraphicalViewerImpl viewer){
		
		IDominoDesignerProject project = EditorUtils.getDesignerProject(viewer);
		if (n == null || project == null){
			return false;
		}
		
		FacesSharableRegistry facesRegistry = project.getFacesRegistry();
		if (facesRegistry != null){
			FacesComponentDefinition fcd = facesRegistry.findComponent(n.getNamespaceURI(), n.getLocalName());
			if (fcd != null){

				XPagesKey key = new XPagesKey(n);
				AbstractVisualizationFactory f = null;
				MarkupVisualizationRegistry vrf = MarkupVisualizationRegistry.getInstance();
				if (vrf != null){
					f = vrf.getFactory(key);
				}
				
				String renderMarkup = null;
				// When custom visuals are allowed and a factory is registered for the node's key,
				// the factory's full XSP markup is used; otherwise the component's designer
				// extension supplies its render markup.
				if (MarkupVisualizationRegistry.isCustomVisualAllowed() && f != null) {
					renderMarkup = f.getFullXSPMarkupForControl(n, project.getFacesRegistry());
				} else {
					ComponentDesignerExtension cde = DesignerExtensionUtil.getComponentExtension(fcd);
					if (cde != null) {
						renderMarkup = cde.getRenderMarkup();
					}
				}
				
				if (StringUtil.isNotEmpty(renderMarkup)){
					return true;
				}

			}
		}
		return false;
		
	}
	
	/**
	 * This method will return an ArrayList of the Edit Parts of the parent's direct children
	 * 
	 * @param parent - The Node of the parent for which to return list of child edit parts
	 * @return ArrayList of child EditParts, returns null if none.. 
	 */
	private static ArrayList<EditPart> getChildEditPartsForNode(Node parent, 
										GraphicalViewer viewer){		
				
		if (parent == null){
			return null;
		}
		
		
		NodeList parChildNodes = parent.getChildNodes();
				
		if (parChildNodes == null || parChildNodes.getLength() < 1){
			return null;
		}
		
		// Only direct DOM children are looked up; the recursive callback search later skips these
		// edit parts together with everything beneath them.
		ArrayList childEP = new ArrayList(parChildNodes.getLength());
		Map epMap = null;
		
		EditPart rep = viewer.getRootEditPart();
		if (rep != null) {

			EditPartViewer epv = rep.getViewer();
			if (epv != null) {
				epMap = epv.getEditPartRegistry();
			}
		}

		// Children without a registered edit part are left out, and a result with no edit parts,
		// or no registry at all, becomes null.
		if (epMap != null) {
			for (int i=0; i < parChildNodes.getLength(); i++) 
			{
				Node n = parChildNodes.item(i);
				if (n!= null){
				
					Object peo = epMap.get(n);
					if(peo!=null && peo instanceof EditPart){
						
						EditPart pep = (EditPart)peo;
						if (pep != null){
							// This is a valid child edit part
							childEP.add(pep);
						}
					}
				}
			}
			
			if (childEP.size() > 0){
				return childEP;
			}
		}
			
		return null;
	}

	/**
	 * This method will return an EditPartLocation that would be the target location for the facet.. 
	 * 
	 * Only callbacks below the target edit part (skipping the edit parts of the container's child nodes) that are wrapped
	 * in a custom control belonging to the same document as the view are considered.
	 *  A callback with children is considered if its facet name is empty or computed.
	 *  A callback without children is considered if its custom control is the target of the drop.
	 *  Of several candidates, the first one with an empty or computed facet name is returned, otherwise the first one.
	 * 
	 * @param targetEP The target edit part for the drop
	 * @param p The container node for the drop location
	 * @return Edit Part Location the target location for the drop of the facet, null if none.
	 */
	private static EditPartLocation getFacetsEditPartLocation(EditPart targetEP,Node p, GraphicalViewer viewer)
	{
		// The edit parts of the container's direct DOM children are excluded, so the candidates
		// are the other callbacks under the target edit part, in depth-first order.
		ArrayList callbacks = getChildCallBackEditPartsToNLevels(targetEP,getChildEditPartsForNode(p, viewer ));
		
		ArrayList firstLevelCallbacks = new ArrayList();
		
		if (callbacks != null && callbacks.size() > 0){
			for (int i= 0; i < callbacks.size(); i++ ){
				
				Object o = callbacks.get(i);
				
				if (o != null && o instanceof EditPart){			
					EditPart ep = (EditPart)o;
					if (ep != null && ep instanceof CallbackEditPart){
						CallbackEditPart cep = (CallbackEditPart)ep;
						
						// A callback is usable only when it has an enclosing custom control edit
						// part whose node belongs to the same Document object as the view node
						// reported for the callback; documents are compared by identity.
						XVENodeEditPart nep = cep.findCustomControlEditPart();
						Node ccParent = null;
						
						if (nep != null){
							ccParent = ViewerUtil.getNode(nep);
						}
				
						if (ccParent != null){
							Document ccDoc = CCSelectionHandlerUtil.getViewNodeDocument(cep);
							Document doc = ccParent.getOwnerDocument();
							
							if (doc != null && ccDoc != null && doc == ccDoc){
		
								// make sure it is the default facet or a computed value before accepting the callback
								List callbackChildEPs = cep.getChildren();
								// A callback with at least one child edit part is kept only when
								// the facet name of its own element is empty or a computed value.
								if (callbackChildEPs != null && callbackChildEPs.size() >= 1){
																	
									Node theChild = EditorUtils.getNodeForEditPart(cep);
									if (theChild != null){
										String facetValue = FacetUtil.getFacetName((Element)theChild);
										if (StringUtil.isEmpty(facetValue)|| ComputedValueUtils.isStringComputed(facetValue)){
											firstLevelCallbacks.add(cep);
										}
									}
								}else if (ViewerUtil.getNode(targetEP) != null && (ViewerUtil.getNode(targetEP) == ccParent)){
									// No children, accept it only when its custom control is the drop target
									firstLevelCallbacks.add(cep);
								}
							}
						}
					}
				}
			}
		}
		
		// Every returned location has offset 0, before the first child of the callback edit part.
		if (firstLevelCallbacks != null && firstLevelCallbacks.size() > 0){
			// only choice must be the best so return just the first
			
			if (firstLevelCallbacks.size() == 1){
				return new EditPartLocation((EditPart)firstLevelCallbacks.get(0), 0) ;
			}else{
				// Check for one with default facet						
				for (int i= 0; i < firstLevelCallbacks.size(); i++ ){
										
					// The facet name is checked again because childless callbacks were accepted
					// without that test. For candidates [childless callback with facet "header",
					// callback with children and no facet] the second is returned.
					EditPart ep = (EditPart)firstLevelCallbacks.get(i);
					Node theChild = EditorUtils.getNodeForEditPart(ep);
					
					if (theChild != null){
						String facetValue = FacetUtil.getFacetName((Element)theChild);
						if (StringUtil.isEmpty(facetValue)|| ComputedValueUtils.isStringComputed(facetValue)){
							// best match
							return new EditPartLocation(ep, 0) ;
						}
					}
				}
				return new EditPartLocation((EditPart)firstLevelCallbacks.get(0), 0) ;	
			}
		}
		
		return  null;
	}
	
	
	
	/**
	 * Collects CallbackEditPart instances under parentEP depth first, each callback before its own
	 * descendants, skipping any edit part in ignoreTheseChildren together with its subtree;
	 * returns null instead of an empty list. For children A (a callback containing callback B) and
	 * C (ignored, containing callback D) the result is [A, B].
	 */
	private static ArrayList<EditPart> getChildCallBackEditPartsToNLevels(EditPart parentEP, ArrayList<EditPart> ignoreTheseChildren){
		List childEPs = parentEP.getChildren();
		if (childEPs != null &&  childEPs.size() > 0){
			ArrayList checkedEPs = new ArrayList(); 
			
			for (int i= 0; i < childEPs.size(); i++ ){
				
				Object o = childEPs.get(i);
				
				if (o != null && o instanceof EditPart){			
					EditPart ep = (EditPart)o;

					if (ignoreTheseChildren == null || ignoreTheseChildren.size() < 1 || (!ignoreTheseChildren.contains(ep)) ){

						if (ep instanceof CallbackEditPart){
							checkedEPs.add(ep);
						}
						
						// Now recursive to child EPs
						ArrayList returns = getChildCallBackEditPartsToNLevels(ep,ignoreTheseChildren);
						if (returns != null){
							// Each merge builds a new list, so checkedEPs is reassigned rather
							// than appended to.
							checkedEPs = concatEditPartArrayLists(checkedEPs, returns);
						}
						
					}
				}
			}
			if (checkedEPs.size() > 0){
				return checkedEPs; 																								 
			}
			
		}
		return null;
	}
	
	/**
	 * This method will return the concatenated result of two edit part array lists..
	 * 
	 * @param ep1
	 * @param ep2
	 * @return ArrayList of the concatenated edit parts, returns null if none.. 
	 */
	private static ArrayList<EditPart> concatEditPartArrayLists(ArrayList<EditPart> ep1, ArrayList<EditPart> ep2)
	{		
		// With both lists given, a new list holds ep1's items followed by ep2's, and two empty
		// lists give null; with one null, the other list itself is returned, not a copy; with both
		// null, null.
		if (ep1 != null && ep2 != null){
			int len1 = ep1.size();
			int len2 = ep2.size();
			int size = len1 + len2;
			if ( size > 0){
				ArrayList childEP = new ArrayList(size);
				
				for (int i=0; i < len1; i++){
					// Copy over 1st array list first
					childEP.add(ep1.get(i));
				}
				for (int i=0; i < len2; i++){
					// Then copy over 2nd array list
					childEP.add(ep2.get(i));
				}
						
				if (childEP != null && childEP.size() > 0){
					// This is a valid array list of edit parts
					return childEP;
				}
			}
		}else	if (null == ep1 && ep2 != null){
			// Just return second array list
			return ep2;
		}else	if (ep1 != null && null == ep2){
			// Just return first array list
			return ep1;
		}
			
		return null;
	}
	
	/**
	 * True only when the active editor is the XPages multi-page editor and its current page is the
	 * XSPStructuredTextEditor.
	 */
	public static boolean isSourceEditorActive(){
		boolean active = false;
		IEditorPart activeEditor = EditorUtils.getActiveEditor();
		if (activeEditor instanceof XFacesMultiPageEditor){
			XFacesMultiPageEditor multiPageEditor = (XFacesMultiPageEditor)activeEditor;
			if (multiPageEditor.getActiveEditorFromMultiPageEditor() instanceof XSPStructuredTextEditor){
				active = true;
			}
		}
		return active;
	}

	/**
	 * Same test, but on the editor that owns the given edit part rather than the workbench's
	 * active editor.
	 */
	public static boolean isSourceEditorActive(EditPart ep){
		boolean active = false;
		IEditorPart activeEditor = EditorUtils.getEditorFromEditPart(ep);
		if (activeEditor instanceof XFacesMultiPageEditor){
			XFacesMultiPageEditor multiPageEditor = (XFacesMultiPageEditor)activeEditor;
			if (multiPageEditor.getActiveEditorFromMultiPageEditor() instanceof XSPStructuredTextEditor){
				active = true;
			}
		}
		return active;
	}

	/**
	 * Turns the source editor's selection into the drop target: converts it to a DOM range, keeps
	 * it inside the view tag, snaps it to the next valid drop location and returns that location's
	 * node, or null.
	 */
	public static Node setUpRangeAndGetTargetNode(XMLSelectionMediator mediator, GraphicalViewer viewer){
		Range range = null;
		// The converted range is set on the mediator first, so the mediator has the source
		// position even when no drop location is found later.
		Range sourcePositionRange = XSPDropToSourceUtils.getSelectedDesignRangeFromActiveSourceEditor();
		
		if (sourcePositionRange != null){
			range = sourcePositionRange;
			mediator.setRange(sourcePositionRange);
		}
		// A null range counts as inside the view, so this block runs only for a real range outside
		// the view; a null range stays null and getNextValidDropLocation then returns null.
		if(!isDropTargetInsideTheViewTag(range, viewer)){
			
			Node viewNode = getViewNode(range, viewer);
			boolean dropAboveView = isDropAboveTheViewTag(range, viewer);
			boolean selectionDidContain = false;
			
			// A position after the view moves to the end of the view, with the offset equal to the
			// child count, so a view with 4 child nodes gives (view, 4). A position before the
			// view, or an empty view, collapses to (view, 0).
			if(!dropAboveView && viewNode !=null){
				NodeList list = viewNode.getChildNodes();
				if(list != null && list.getLength() > 0){
					int count = list.getLength();
					if (count > -1){
						range.setStart(viewNode, count);
						range.setEnd(viewNode, count);
						selectionDidContain = true;
					}
				}				
			}
			if(!selectionDidContain && viewNode !=null){
				range.setStart(viewNode, 0);
				range.setEnd(viewNode, 0);
			}
				
		}
		
		EditPartLocation eploc = getNextValidDropLocation(viewer, range);
		if (eploc != null) 
		{		
			EditPart ep = eploc.editPart;
			int offset = eploc.offset;

			if (ep != null && offset > -1){
				Node n = EditorUtils.getNodeForEditPart(ep);
				if (n != null){

					// The range is collapsed onto the resolved edit part's node at the resolved
					// child offset.
					range.setEnd(n, offset);
					range.setStart(n, offset);
					
					// A callback control node is still returned as the target, but the mediator is
					// not given this collapsed range for it.
					if (!FormModelUtil.isCallbackControl(n)){
						mediator.setRange(range);
					}

					return n;				
				}
				
			}
		}
		return null;
	}
	
	
	/**
	 * Converts and clamps the source selection like setUpRangeAndGetTargetNode, but returns the
	 * range's start container directly, without snapping to a valid drop location and without
	 * passing the clamped range to the mediator.
	 */
	public static Node setUpRangeAndGetOriginalTargetNode(XMLSelectionMediator mediator, GraphicalViewer viewer){

		Range range = null;
		Range sourcePositionRange = XSPDropToSourceUtils.getSelectedDesignRangeFromActiveSourceEditor();
		
		if (sourcePositionRange != null){
			range = sourcePositionRange;
			mediator.setRange(sourcePositionRange);
		}
		if(!isDropTargetInsideTheViewTag(range, viewer)){
			
			Node viewNode = getViewNode(range, viewer);
			boolean dropAboveView = isDropAboveTheViewTag(range, viewer);
			boolean selectionDidContain = false;
			
			if(!dropAboveView && viewNode !=null){
				NodeList list = viewNode.getChildNodes();
				if(list != null && list.getLength() > 0){
					int count = list.getLength();
					if (count > -1){
						range.setStart(viewNode, count);
						range.setEnd(viewNode, count);
						selectionDidContain = true;
					}
				}				
			}
			if(!selectionDidContain && viewNode !=null){
				range.setStart(viewNode, 0);
				range.setEnd(viewNode, 0);
			}
				
		}
		
		if (range != null){
			Node n = range.getStartContainer();
			if (n != null){
				return n;
			}
		}
		return null;
	}

	/**
	 * Reports whether the range start is the view node itself or a node
	 * DOMUtil.findChildAtAnyLevel finds below it. A null range, null start container or missing
	 * view node yields true, so callers leave such ranges alone.
	 */
	private static boolean isDropTargetInsideTheViewTag(Range range, GraphicalViewer viewer){ 
		
		boolean valueReturned = true;
		
		if (range != null){
			Node container = range.getStartContainer();
			if (container != null){
				Node viewNode = getViewNode(range, viewer);
				if (viewNode != null){
					if (viewNode == container){ 
						return true;
					}
					if (DOMUtil.findChildAtAnyLevel(viewNode, container)){
						return true;
					} 
					return false;
				}
			}
		}
		
		return valueReturned;
	}
	
	/**
	 * True when the start container is met while scanning the document before the view node is
	 * reached, which covers nodes earlier in document order and the view's ancestors, since a node
	 * is matched before its children are searched.
	 */
	private static boolean isDropAboveTheViewTag(Range range, GraphicalViewer viewer){ 
		
		if (range != null){
			Node container = range.getStartContainer();
			if (container != null){
				Node viewNode = getViewNode(range, viewer);
				if (viewNode != null){
					Document ownerDocument = viewNode.getOwnerDocument();
					if (ownerDocument != null){
						if (findChildAtAnyLevel(ownerDocument, container, viewNode)){
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}	

	/**
	 * The range only acts as a guard; the view node comes from the view edit part that
	 * EditorUtils.findView locates under the root edit part, so it is the same for every range in
	 * one viewer.
	 */
	private static Node getViewNode(Range range, GraphicalViewer viewer){
		if (range != null && range.getStartContainer() != null){
			if (viewer instanceof XVEGraphicalViewerImpl){
				RootEditPart rep = ((XVEGraphicalViewerImpl)viewer).getRootEditPart();
				if (rep != null){
					XVENodeEditPart viewEditPart = EditorUtils.findView(rep);
					if (viewEditPart != null){
						Node viewNode = EditorUtils.getNodeForEditPart(viewEditPart);
						if (viewNode != null){
							return viewNode;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Same lookup as getViewNode, but returns the view edit part itself instead of its node.
	 */
	private static EditPart getViewEditPart(Range range, GraphicalViewer viewer){
		if (range != null && range.getStartContainer() != null){
			if (viewer instanceof XVEGraphicalViewerImpl){
				RootEditPart rep = ((XVEGraphicalViewerImpl)viewer).getRootEditPart();
				if (rep != null){
					XVENodeEditPart viewEditPart = EditorUtils.findView(rep);
					if (viewEditPart != null){
						return viewEditPart;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the active multi-page editor's text selection when it is a TextSelection, else null.
	 */
	private TextSelection getTextSelectionFromEditor(){
		ISelection selection = null;
		IEditorPart activeEditor = EditorUtils.getActiveEditor();
		if (activeEditor instanceof XFacesMultiPageEditor){
			XFacesMultiPageEditor ce = (XFacesMultiPageEditor)activeEditor;
			selection = ce.getTextEditorSelection();
			if (selection != null && selection instanceof TextSelection){
				TextSelection textSelection = (TextSelection) selection;
				return textSelection;
			}
		}
		return null;
	}


	/**
	 * Searches for the child node
	 * 
	 * @param parent The parent node to search
	 * @param child The child to look for
	 * @param skipThisNode The search stops without a match when this node is reached
	 * @return true if the child is found before skipThisNode is reached
	 */
	private static boolean findChildAtAnyLevel(Node parent, Node child, Node skipThisNode){
		
		NodeList list = parent.getChildNodes();
		boolean foundAny = false;
		int length = list.getLength();
		for (int i = 0; i < length; i++) {
			Node currentChild = list.item(i);
			// Reaching skipThisNode ends only the current child list; inside a recursive call the
			// caller's loop still goes on to later siblings at outer levels.
			if (currentChild ==  skipThisNode){
				return false;
			}
			if (currentChild == child) {
				return true;
			}
			// Check its children
			boolean foundChild = findChildAtAnyLevel(currentChild, child, skipThisNode);
			foundAny = foundAny || foundChild;
			if (foundAny) {
				return true;
			}
		}
		return foundAny;
	}

	/**
	 * Converts a source editor selection into a DOM range of the model's document.
	 */
	private static Range convertSourceToDesignSelection(XVEModel model, int sourceStartOffset, int sourceEndOffset) {
		Node startContainer = null;
		int startOffset;
		
		// Only SSE-backed models expose a DOM model whose source offsets can be mapped to nodes.
		if (! (model instanceof XVEModelForSSE)) {
			return null;
		}
		IDOMModel sseModel = ((XVEModelForSSE)model).getDOMModel();
		if (sseModel == null)
			return null;
		
		Node m = SelectionUtil.getNodeFromSourceOffset(sseModel, sourceStartOffset);

		 // For a collapsed caret at an offset above 0 on a non-text node, the node at offset - 1
		 // is used when it is text. A caret at 40, just before a tag and right after text ending
		 // at 39, thus stays at the end of that text.
		 if (sourceStartOffset > 0 && sourceStartOffset == sourceEndOffset){
			 if (m != null && ((IDOMNode)m).getNodeType() != Node.TEXT_NODE){
				 IDOMNode temp = SelectionUtil.getNodeFromSourceOffset(sseModel, (sourceStartOffset-1));
				 if (temp != null && temp.getNodeType() == Node.TEXT_NODE){
					 m = temp;
				 }
			 }
		 }
		 
		// calcRangeOffset turns the source offset into a DOM range offset relative to the chosen
		// node.
		startOffset = (m == null) ? 0 : SelectionUtil.calcRangeOffset((IDOMNode)m, sourceStartOffset);
		startContainer = m;

		// A null node is not passed to calcRangeOffset, and it falls back to the document
		// start here.
		if (m == null) {
			startContainer = sseModel.getDocument();
			startOffset = 0;
		}
		
		Node endContainer;
		int endOffset;
		// A collapsed selection, or one whose end still lies before the start element's end
		// offset, becomes a collapsed range at the start position, so a selection inside one
		// element never spans past it.
		if (sourceEndOffset == sourceStartOffset) {
			endContainer = startContainer;
			endOffset = startOffset;
		} else if ((m instanceof IDOMElement) && (sourceEndOffset <= ((IDOMNode) m).getEndOffset())) {
			// Selection ends inside the element
			endContainer = startContainer;
			endOffset = startOffset;
		} else {
			// Otherwise the end node is looked up on its own at the end offset and its range
			// offset computed the same way.
			m = SelectionUtil.getNodeFromSourceOffset(sseModel, sourceEndOffset);
			endOffset = SelectionUtil.calcRangeOffset((IDOMNode)m, sourceEndOffset);
			endContainer = m;
		}
				
		if (startContainer == null && endContainer == null)
			return null;
		Range range = null;
		// The range is created by the SSE document, which is cast to DocumentRange.
		range = ((DocumentRange)sseModel.getDocument()).createRange();
		range.setStart(startContainer, startOffset);
		range.setEnd(endContainer, endOffset);
		
		return range;
	}

}
