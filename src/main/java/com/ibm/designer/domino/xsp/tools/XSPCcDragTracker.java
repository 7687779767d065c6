/*
 * Turns mouse presses and drags on parts inside embedded custom controls into caret ranges or edit
 * part lists on the viewer's XMLSelectionMediator, and opens the enclosing custom control's source
 * file on double click. handleButtonDown stores the anchor in startSel and enters STATE_SELECTION.
 * handleDragStarted then moves to STATE_SELECTION_IN_PROGRESS, so that handleDragInProgress
 * stretches the range from that anchor and auto-scrolls the viewer. performSelection builds either
 * a collapsed caret or an edit part list, honoring Ctrl and Shift. Drags use InternalDropRequest:
 * getCommand returns a shared empty command for that request type, while performDrag builds a
 * compound command from the operation set.
 */
package com.ibm.designer.domino.xsp.tools;

import com.ibm.commons.xml.xpath.NodeListImpl;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.dialog.DesignElementUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.selection.handlers.CCSelectionHandlerUtil;
import com.ibm.designer.domino.xsp.selection.handlers.CcSelectionHandler;
import com.ibm.designer.domino.xsp.utils.CustomControlUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpart.EmbeddedDocumentEditPart;
import com.ibm.etools.xve.editpart.NodeEditPart;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.editpolicies.InternalDropRequest;
import com.ibm.etools.xve.internal.selection.EditPartSelectionUtil;
import com.ibm.etools.xve.renderer.figures.ITextFigure;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.EditPartRange;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.CaretSearch;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.icu.text.BreakIterator;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/*
 * Tracker that handles selection and dragging inside embedded custom controls.
 */
public class XSPCcDragTracker extends DragEditPartsTracker {

	/**
	 * Custom tracker states as single bits, used with stateTransition and isInState; MAX_STATE
	 * equals the highest of them.
	 */
	protected static final int STATE_SELECTION = 64;
	protected static final int STATE_SELECTION_IN_PROGRESS = 128;
	protected static final int MAX_STATE = 128;

	// Dimensions used for the auto-scrolling margin.
	// When the cursor enters the scroll margin, the view is automatically
	// scrolled in that direction. These dimensions are in pixels.
	private static final int SCROLL_MARGIN = 10;
	/**
	 * Least number of pixels scrolled once the pointer is inside the margin; the distance past the
	 * margin edge is added to it.
	 */
	private static final int SCROLL_MIN_STEP = 10;

	/**
	 * Anchor of a caret selection, set by handleButtonDown or setStartSel and read by
	 * handleDragInProgress as the fixed end of the range.
	 */
	private EditPartLocation startSel;
	private EditPartLocation endSel;

	/**
	 * Shared empty command that getCommand hands back for internal drop requests.
	 */
	private static Command dummyCommand = new Command() {
	};

	/**
	 * Created lazily by doWordSelect and shared by all trackers; setText is called before every
	 * use, so no text carries over between calls.
	 */
	private static BreakIterator wordIterator = null;

	public XSPCcDragTracker(EditPart sourceEditPart) {
		super(sourceEditPart);
	}

	/**
	 * The I-beam cursor is shown in every state, including part drags.
	 */
	protected Cursor calculateCursor() {
		return SharedCursors.IBEAM;
	}

	protected boolean handleDragInProgress() {
		// Only after handleDragStarted has moved to STATE_SELECTION_IN_PROGRESS; otherwise the
		// drag is handled as an ordinary part drag.
		if (isInState(STATE_SELECTION_IN_PROGRESS)) {

			// A table selection is a rectangular selection and not
			// a linear selection. When start and end lie in different cells
			// of the same table, the cells inside the rectangle are selected;
			// otherwise an EditPartRange is set.
			EditPartLocation location = getEditPartLocation();
			if (location != null) {
				// startSel is non-null here, because handleButtonDown enters STATE_SELECTION only
				// after both startSel and loc have been set.
				EditPart startSelCell = TableMatrix.getCell(getStartSel().editPart);
				EditPart endSelCell = TableMatrix.getCell(location.editPart);

				EditPart startSelTable = null;
				EditPart endSelTable = null;

				if (startSelCell != null) {
					startSelTable = TableMatrix.getTable(startSelCell);
				}

				if (endSelCell != null) {
					endSelTable = TableMatrix.getTable(endSelCell);
				}

				// we have a table selection with all the important parent elements
				if (startSelCell != null && endSelCell != null && startSelCell != endSelCell && startSelTable != null && startSelTable == endSelTable) {

					// Both ends lie in different cells of one table; for example, dragging from
					// row 1 column 1 to row 2 column 3 selects the six cells of that block.
					TableMatrix fTM = new TableMatrix(startSelTable);
					List cellsInRectangle = fTM.getRectangle(startSelCell, endSelCell);
					setEditPartList(cellsInRectangle);
				} else {
					// The ends are in the same cell, outside any table, or in different tables, so
					// a linear range runs from the anchor to the current caret.
					setEditPartRange(getStartSel(), location);
				}
			}

			// Scroll if the action point is in the scrolling margins
			Point p = getLocation();
			// Scrolling runs even when the pointer is over no caret location.
			scrollByDrag(p);
			return true;
		} else {
			return super.handleDragInProgress();
		}

	}

	/**
	 * Finds the custom control node around the source part, resolves its definition, project and
	 * resource file under the CustomControls folder, and opens that file in the multi-page editor;
	 * it returns true only when an editor was opened.
	 */
	protected boolean handleDoubleClick(int button) {
		EditPart ep = getSourceEditPart();

		XVENodeEditPart part = null;
		// need to traverse the tree up to a non-embedded XVENodeEditPart
		if (ep != null && ep instanceof XVENodeEditPart) {
			part = (XVENodeEditPart) ep;
			// Climb out of embedded documents; the climb stops at a missing or non-XVENodeEditPart
			// parent.
			while (part.isEmbeddedDocument()) {
				EditPart parent = part.getParent();
				if (!(parent instanceof XVENodeEditPart))
					break;
				else if (parent instanceof XVENodeEditPart) {
					part = (XVENodeEditPart) parent;
				}
			}
		}
		// fileDoc belongs to the outermost non-embedded part reached by the climb, or to a null
		// part when the source is not an XVENodeEditPart.
		Document fileDoc = CCSelectionHandlerUtil.getViewNodeDocument(part);
		// Runs only when the source part is an XVENodeEditPart; the first loop leaves part null
		// otherwise.
		if (ep instanceof XVENodeEditPart && ((XVENodeEditPart) ep).isEmbeddedDocument()) {
			// getParentCcNode is always asked about the source part, so the document check gives
			// the same answer on every pass: on a match part goes back to ep and the loop ends,
			// otherwise it climbs like the first loop.
			part = (XVENodeEditPart) ep;
			while (part.isEmbeddedDocument()) {
				Node parentNode = EditorUtils.getParentCcNode(getSourceEditPart(), true);
				if (parentNode != null) {
					Document doc = parentNode.getOwnerDocument();
					if (doc != null && fileDoc != null && doc == fileDoc) {
						part = (XVENodeEditPart) ep;
						break;
					}
				}
				EditPart parent = part.getParent();
				if (!(parent instanceof XVENodeEditPart))
					break;
				else if (parent instanceof XVENodeEditPart) {
					part = (XVENodeEditPart) parent;
				}
			}
		}

		Node parentNode = null;
		// A non-embedded part names its own enclosing control node; an embedded or null part falls
		// back to the source part's.
		if (part != null && part.isEmbeddedDocument() == false)
			parentNode = EditorUtils.getParentCcNode(part, true);
		else
			parentNode = EditorUtils.getParentCcNode(getSourceEditPart(), true);

		if (parentNode != null) {
			EditPartViewer viewer = getSourceEditPart().getViewer();
			if (viewer instanceof XVEGraphicalViewer) {

				XVEGraphicalViewer graphicalViewer = (XVEGraphicalViewer) viewer;

				// No custom control definition for the node means there is nothing to open.
				FacesCompositeComponentDefinition root = FormModelUtil.getCustomControlDef(parentNode, graphicalViewer);
				if (root == null)
					return false;
				// so we have the root and the IProject
				IDominoDesignerProject ip = CustomControlUtil.getProject(EditorUtils.getDesignerProject(graphicalViewer), root);
				if (ip == null)
					return false;

				// The registry maps the model node to its edit part; only a NodeEditPart is asked
				// for a resource file name.
				EditPart emEditPart = (EditPart) viewer.getEditPartRegistry().get(parentNode);
				if (emEditPart instanceof NodeEditPart) {

					String ns = graphicalViewer.getSubModelAdapterFactory().getResFileName(emEditPart);
					IFolder f = ip.getProject().getFolder("CustomControls");
					if (f != null) {
						String str = f.getName();
						// Keeps the path from the folder name onward, so "a/CustomControls/b.xsp"
						// becomes "CustomControls/b.xsp", which is then resolved against the
						// project.
						String relativeFileName = ns.substring(ns.indexOf(str));

						IFile file = ip.getProject().getFile(relativeFileName);
						if (file != null && file.exists()) {
							new FileEditorInput(file);
							// Opens the design element under an implicit lock in the active
							// workbench page.
							DesignElementUtil.openEditorWithImplicitLock(ip, DominoResourcesPlugin.getDesignElement1(file), "com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor", PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getActivePage());
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Asks the source part's selection handler what to select: all children for a caret container
	 * that selects children, the part itself for node selection, or otherwise the word around the
	 * pointer. Returns false when there is no handler or a word boundary can't be found.
	 */
	protected boolean doWordSelect() {
		EditPart ep = getSourceEditPart();
		SelectionHandler sh = getSelectionHandler(ep);
		if (sh == null) {
			return false;
		} else if (sh.acceptCaret() && sh.canSelectChild()) {
			// For example, a part with three children gets the range from (ep, 0) to (ep, 3).
			setEditPartRange(new EditPartLocation(ep, 0), new EditPartLocation(ep, ep.getChildren().size()));
			return true;
		} else if (sh.acceptNodeSelection()) {
			List selected = new ArrayList(1);
			selected.add(ep);
			setEditPartList(selected);
			return true;
		} else {

			// Select the word around the current location by searching the
			// word boundaries backward and forward.

			CaretSearch searchBack = new CaretSearch(3, false, false);
			searchBack.setLocation(getEditPartLocation());
			// The backward search from the pointer gives the start boundary; the forward search
			// below gives the end boundary.
			EditPartLocation startDrag = sh.getNextLocation(searchBack);

			CaretSearch search = new CaretSearch(3, true, false);
			search.setLocation(getEditPartLocation());

			EditPartLocation endDrag = sh.getNextLocation(search);

			if (startDrag == null || endDrag == null)
				return false;

			// offset > 0 keeps charAt(offset - 1) in bounds; only text figures carry the original
			// string needed to check for whitespace.
			if (endDrag.offset > 0 && endDrag.editPart instanceof GraphicalEditPart) {
				// the end location may follow trailing whitespace; move it
				// back to the preceding word boundary in that case
				IFigure figure = ((GraphicalEditPart) endDrag.editPart).getFigure();
				if (figure instanceof ITextFigure) {
					ITextFigure textFigure = (ITextFigure) figure;
					String text = textFigure.getOriginalText();
					// For example, in "foo bar" an end at offset 4 follows the space, so
					// preceding(4) returns 3 and the range ends right after "foo".
					if (Character.isWhitespace(text.charAt(endDrag.offset - 1))) {
						if (wordIterator == null) {
							wordIterator = BreakIterator.getWordInstance();
						}
						wordIterator.setText(text);
						int end = wordIterator.preceding(endDrag.offset);
						endDrag = new EditPartLocation(endDrag.editPart, end);
					}
				}

			}

			setEditPartRange(startDrag, endDrag);
			return true;
		}
	}

	/**
	 * @see org.eclipse.gef.tools.AbstractTool#handleDragStarted()
	 */
	protected boolean handleDragStarted() {
		// The first drag after a caret press switches from STATE_SELECTION to
		// STATE_SELECTION_IN_PROGRESS; without that press this is a normal part drag.
		if (stateTransition(STATE_SELECTION, STATE_SELECTION_IN_PROGRESS)) {
			return true;
		} else
			return super.handleDragStarted();
	}

	/**
	 * Scrolls the XVE viewer when p lies in the margin band just inside its client area. For
	 * example, with a client area 500 wide, r runs from x 10 to 490, so p.x = 5 gives dx = -10 + 5
	 * - 10 = -15 and p.x = 495 gives dx = 10 + 495 - 490 = 15.
	 */
	protected void scrollByDrag(Point p) {

		if (p == null)
			return; // no mouse has been seen yet

		EditPartViewer v = getCurrentViewer();
		if (v instanceof XVEGraphicalViewerImpl) {
			XVEGraphicalViewerImpl cv = (XVEGraphicalViewerImpl) v;

			Rectangle r = cv.getClientArea();
			r.shrink(SCROLL_MARGIN, SCROLL_MARGIN);

			int dx = 0;
			int dy = 0;
			if (p.x < r.x) { // left
				dx = -SCROLL_MIN_STEP + p.x - r.x;
			}
			if (p.y < r.y) { // top
				dy = -SCROLL_MIN_STEP + p.y - r.y;
			}
			// The right and bottom checks run after the left and top checks, so they win if both
			// match in a very small area.
			if (p.x >= r.right()) {
				dx = SCROLL_MIN_STEP + p.x - r.right();
			}
			if (p.y >= r.bottom()) {
				dy = SCROLL_MIN_STEP + p.y - r.bottom();
			}

			if (dx != 0 || dy != 0) {
				cv.scrollBy(dx, dy);
			}
		}
	}

	/**
	 * A handler that implements XSPCustomSelectionHandler decides alone. Otherwise the code walks
	 * every ancestor and keeps the last one, which is the outermost, whose handler accepts node
	 * selection at the pointer; it returns null when none does.
	 */
	private EditPart getEditPartForNodeSelection(EditPart part) {
		EditPart result = null;
		Point pt = getLocation();
		EditPart ep = part;
		if (ep != null) {
			SelectionHandler sh = getSelectionHandler(ep);
			if (sh instanceof XSPCustomSelectionHandler) {
				result = ((XSPCustomSelectionHandler) sh).getEditPartForNodeSelection(part);
				return result;
			}
		}
		while (ep != null) {
			SelectionHandler sh = getSelectionHandler(ep);
			if (sh != null && sh.queryNodeSelection(pt))
				result = ep;
			ep = ep.getParent();
		}
		return result;
	}

	/**
	 * A backward range is swapped into start and end order before loc is tested against both ends.
	 * No range at all gives false.
	 */
	private boolean isWithinSelection(EditPartLocation loc) {
		EditPartRange range = getEditPartRange();
		if (range != null) {
			EditPartLocation start;
			EditPartLocation end;
			if (range.isForward()) {
				start = range.getStart();
				end = range.getEnd();
			} else {
				start = range.getEnd();
				end = range.getStart();
			}

			if (EditPartSelectionUtil.isForward(start, loc) && EditPartSelectionUtil.isForward(loc, end))
				return true;
			else
				return false;
		} else
			return false;
	}

	/* Coerce the start or end position to a caret location that's adjacent to the editpart. */
	private EditPartLocation adjustRange(EditPart targetPart, EditPartLocation versus) {
		// Expresses targetPart as a caret position in its parent. For example, for child 2 this
		// returns (parent, 2), or (parent, 3) when versus lies before it, so that the part falls
		// inside the range. Returns null when the parent takes no caret or does not list the part.
		if (targetPart != null) {
			EditPart parent = targetPart.getParent();
			SelectionHandler psh = getSelectionHandler(parent);
			if (psh != null && psh.acceptCaret()) {
				int index = parent.getChildren().indexOf(targetPart);
				if (index >= 0) {
					EditPartLocation startLoc = new EditPartLocation(parent, index);
					if (versus != null) {
						if (EditPartSelectionUtil.isForward(versus, startLoc))
							startLoc = new EditPartLocation(parent, index + 1);
					}
					return startLoc;
				}
			}
		}
		return null;
	}

	/**
	 * Every ancestor is visited, so the outermost match wins: a CcSelectionHandler that can select
	 * a child at the pointer, or any other handler that cannot select children. Without a match ep
	 * itself is returned.
	 */
	private EditPart getSourcePart(EditPart ep) {
		// Search for the root level of the selectable part.
		EditPart nodeEp = null;
		EditPart current = ep;
		while (current != null) {
			SelectionHandler sh = getSelectionHandler(current);
			if (sh != null) {
				if (sh instanceof CcSelectionHandler) {
					if (((CcSelectionHandler) sh).canSelectChild(getLocation())) {
						nodeEp = current;
					}
				} else if (sh.canSelectChild() == false)
					nodeEp = current;
			}

			current = current.getParent();
		}
		return nodeEp != null ? nodeEp : ep;
	}

	/**
	 * Hit-tests the pointer in the current viewer; any viewer other than the XVE one yields null.
	 */
	private EditPart getCurrentEditPart(Point pt) {
		EditPartViewer viewer = getCurrentViewer();
		if (viewer instanceof XVEGraphicalViewerImpl) {
			return ((XVEGraphicalViewerImpl) viewer).findObjectAt(pt);
		}
		return null;
	}

	/**
	 * Selection handlers come from the edit part's adapter, so the result may be null.
	 */
	protected SelectionHandler getSelectionHandler(EditPart ep) {
		if (ep != null)
			return (SelectionHandler) ep.getAdapter(SelectionHandler.class);
		else
			return null;
	}

	/**
	 * Works on a copy and never changes oldList. ep is removed and then re-added at the end when
	 * add is true, so it appears at most once and a newly added part is always last; a null
	 * oldList starts empty.
	 */
	private List getNewEditPartList(List oldList, EditPart ep, boolean add) {
		List newList = new ArrayList();
		if (oldList != null)
			newList.addAll(oldList);
		if (newList.contains(ep))
			newList.remove(ep);
		if (add)
			newList.add(ep);
		return newList;
	}

	/*
	 * Access the EditPartRange from the XMLSelectionMediator
	 */
	protected EditPartRange getEditPartRange() {
		// Returns null when the current viewer has no selection mediator.
		XMLSelectionMediator mediator = getSelectionMediator();
		if (mediator != null) {
			return mediator.getEditPartRange();
		}
		return null;
	}

	/**
	 * Converts the pointer into a caret location: the part under the pointer is lifted to its
	 * selectable source part, and the handler turns figure-relative coordinates into an offset.
	 * Returns null when the handler takes no caret.
	 */
	protected EditPartLocation getEditPartLocation() {
		Point pt = getLocation();
		EditPart ep = getCurrentEditPart(pt);
		ep = getSourcePart(ep);
		if (ep != null) {
			SelectionHandler sh = getSelectionHandler(ep);
			if (sh != null) {
				if (sh.acceptCaret()) {
					IFigure figure = ((GraphicalEditPart) ep).getFigure();
					if (figure != null) {
						// Translated on a copy, so that pt itself stays in viewer coordinates.
						Point local = pt.getCopy();
						figure.translateToRelative(local);
						int pos = sh.getCaretOffset(local);
						EditPartLocation loc = new EditPartLocation(ep, pos);
						return loc;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only buttons 1 and 3 set up a selection here; every press except a right click on a tab
	 * panel or tabbed panel goes on to the superclass.
	 */
	protected boolean handleButtonDown(int button) {
		if (button == 1 || button == 3) {
			EditPart otherEp = null;
			if (button == 3) {
				// Finds the model node of the selectable part under the pointer for the
				// right-click cases below.
				Node contextNode = EditorUtils.getNodeForEditPart(getSourcePart(getCurrentEditPart(getLocation())));

				if (FormModelUtil.isTag(contextNode, "tabPanel", FormModelUtil.getNamespaceUri())) {

					// Right click on a tab panel only collapses the range onto it
					XMLSelectionMediator mediator = getSelectionMediator();
					Range selectionRange = mediator.getRange();
					if (selectionRange != null) {
						selectionRange.setStart(contextNode, 0);
						selectionRange.setEnd(contextNode, 0);
						mediator.setRange(selectionRange);
					}
					// Returns without calling the superclass, so this press starts neither a drag
					// nor a selection.
					return true;
				}

				if (FormModelUtil.isTag(contextNode, "tabbedPanel", FormModelUtil.getNamespaceUri())) {

					// Right click on a tabbed panel collapses the range onto it,
					// or selects the node when there is no range
					XMLSelectionMediator mediator = getSelectionMediator();
					Range selectionRange = mediator.getRange();

					if (selectionRange != null) {

						selectionRange.setStart(contextNode, 0);
						selectionRange.setEnd(contextNode, 0);
						mediator.setRange(selectionRange);

					} else {
						// With no range, the tabbed panel is selected as a single node instead.
						NodeListImpl nodeList = new NodeListImpl();
						nodeList.add(contextNode);
						mediator.setNodeList(nodeList);
					}

					return true;
				}

			}
			EditPartLocation loc = getEditPartLocation();
			// With no caret location under the pointer, the source part at offset 0 is used
			// instead; otherEp marks this fallback case.
			if (loc == null) {
				EditPart ep = getCurrentEditPart(getLocation());
				// get source edit part
				otherEp = getSourcePart(ep);
				if (otherEp != null)
					loc = new EditPartLocation(otherEp, 0);
			}
			if (loc != null) {
				// A right click inside the current selection keeps the selection.
				if (button != 1 && isWithinSelection(loc)) {
					setState(1073741824);
				} else {
					startSel = null;
					// Shift keeps the old anchor: either the start of the existing range or a
					// caret next to the first selected part, measured against loc.
					if (getCurrentInput().isShiftKeyDown()) {
						// Special case where shift extends the existing selection.
						EditPartRange eps = getEditPartRange();
						if (eps != null)
							startSel = eps.getStart();
						else {
							List epList = getEditPartList();
							if (epList != null && !epList.isEmpty()) {
								startSel = adjustRange((EditPart) epList.get(0), loc);
							}
						}
						if (otherEp != null && startSel != null) {
							// In the fallback case loc is also moved to a caret next to otherEp,
							// on the side facing the anchor.
							loc = adjustRange(otherEp, startSel);
						}
					} else if ((otherEp == null) && (getEditPartForNodeSelection(loc.editPart) == null)) {
						// No selectable container found. Start the selection
						// at the caret location.
						startSel = loc;
					}

					// Without an anchor, the state stays unchanged and performSelection decides
					// later.
					if (startSel != null && loc != null) {
						setEditPartRange(startSel, loc);
						stateTransition(STATE_INITIAL, STATE_SELECTION);
					}
				}
			}
		}
		return super.handleButtonDown(button);
	}

	/**
	 * Runs at most once per gesture. It first tries a node-selection container; a handler that
	 * rejects node selection gets a collapsed caret instead of a list entry.
	 */
	protected void performSelection() {
		if (hasSelectionOccurred())
			return;
		setFlag(STATE_SELECTION, true);
		EditPart ep = getSourceEditPart();
		ep = getSourcePart(ep);

		// If we're over an embedded document, move up to the parent so that
		// the embedded edit part isn't included in the selection.
		if (ep instanceof EmbeddedDocumentEditPart)
			ep = ep.getParent();

		EditPart newEp = null;

		newEp = getEditPartForNodeSelection(ep);
		if (newEp != null) {
			ep = newEp;
			SelectionHandler sh = getSelectionHandler(ep);
			if (!sh.acceptNodeSelection()) {
				EditPartLocation loc = new EditPartLocation(ep, 0);
				if (loc != null) {
					setEditPartRange(loc, loc);
					ep.setFocus(true);
				}
				return;
			}
		} else {
			SelectionHandler sh = getSelectionHandler(ep);
			if (!sh.acceptNodeSelection()) {
				EditPartLocation loc = adjustRange(ep, null);
				if (loc != null) {
					setEditPartRange(loc, loc);
				}
				return;
			}
		}

		SelectionHandler sh = getSelectionHandler(ep);
		List oldEpList = getEditPartList();
		// The previous list is carried over only when the handler accepts multi-selection with it.
		List multiEpList = (sh != null && sh.acceptMultiSelection(oldEpList)) ? oldEpList : null;

		List newEpList;
		// Ctrl toggles, Shift adds, and a plain click replaces; for example, [a, b] with Ctrl on b
		// becomes [a], and with Ctrl on c becomes [a, b, c] when multi-selection is accepted.
		if (getCurrentInput().isControlKeyDown()) {
			if (oldEpList != null && oldEpList.contains(ep)) {
				newEpList = getNewEditPartList(oldEpList, ep, false);
			} else {
				newEpList = getNewEditPartList(multiEpList, ep, true);
			}
		} else if (getCurrentInput().isShiftKeyDown()) {
			newEpList = getNewEditPartList(multiEpList, ep, true);
		} else {
			newEpList = getNewEditPartList(null, ep, true);
		}
		setEditPartList(newEpList);
	}

	/* Set the EditPartRange on the selection mediator */
	protected void setEditPartRange(EditPartLocation sLoc, EditPartLocation eLoc) {
		// The mediator builds the range from the two locations; nothing happens when there is no
		// mediator.
		XMLSelectionMediator mediator = getSelectionMediator();
		if (mediator != null) {
			EditPartRange epRange = mediator.createEditPartRange(sLoc, eLoc);
			mediator.setEditPartRange(epRange);
		}
	}

	protected List getEditPartList() {
		XMLSelectionMediator mediator = getSelectionMediator();
		if (mediator != null) {
			return mediator.getEditPartList();
		}
		return null;
	}

	protected void setEditPartList(List newEpList) {
		XMLSelectionMediator mediator = getSelectionMediator();
		if (mediator != null) {
			mediator.setEditPartList(newEpList);
		}
	}

	protected XMLSelectionMediator getSelectionMediator() {
		EditPartViewer viewer = getCurrentViewer();
		if (viewer instanceof XVEGraphicalViewerImpl) {
			return ((XVEGraphicalViewerImpl) viewer).getSelectionMediator();
		}
		return null;
	}

	protected EditPartLocation getStartSel() {
		return startSel;
	}

	protected void setStartSel(EditPartLocation relatedNode) {
		startSel = relatedNode;
	}

	/**
	 * Internal drops get the shared empty command, and every other request type gets the default.
	 */
	protected Command getCommand() {
		Request request = getTargetRequest();
		Object type = request.getType();
		if ("XVE Internal Drop Request".equals(type)) {
			// For internal drop requests, return a dummy command.
			return dummyCommand;
		} else {
			return super.getCommand();
		}
	}

	/**
	 * For internal drops, each part in the operation set adds its command for the request to one
	 * compound command, which becomes the current command before the superclass performs the drag.
	 */
	protected void performDrag() {
		// For internal drop requests, build the command from the operation set
		// before performing the drag.
		Request request = getTargetRequest();
		Object type = request.getType();
		if ("XVE Internal Drop Request".equals(type)) {
			CompoundCommand currentCommand = new CompoundCommand();
			currentCommand.setDebugLabel("Drag Object Tracker");
			Iterator iter = getOperationSet().iterator();
			while (iter.hasNext())
				currentCommand.add(((EditPart) iter.next()).getCommand(request));
			setCurrentCommand(currentCommand);
			EditPart targetEditPart = getTargetEditPart();
			if (targetEditPart != null)
				targetEditPart.getCommand(request);
		}
		super.performDrag();
	}

	/**
	 * Drags are always treated as moves, never as copies.
	 */
	protected boolean isMove() {
		return true;
	}

	protected Request createTargetRequest() {
		return new InternalDropRequest();
	}

	/**
	 * The same string that getCommand and performDrag compare the request type against.
	 */
	protected String getCommandName() {
		return "XVE Internal Drop Request";
	}
}
