/*
 * Pastes clipboard XML into the visual editor's document, reshaping table cells and view columns
 * to fit the current selection. pasteXMLSource takes the preset fragment, or parses the XML text,
 * and hands it to handleTableCases. That method compares the fragment's shape (one cell, several
 * cells, or anything else) with the selection (one cell, several cells, a caret in a cell, or
 * nodes in a view panel). It then either writes straight into existing cells or the view and
 * returns true, or leaves a reshaped fragment in _fragment and falls back to the superclass paste.
 * prePasteXMLSource moves _fragment's nodes into the fragment being pasted, strips unwanted
 * elements, makes ids unique and stores the result in _superFragment, which pasteXMLSource formats
 * last.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.selection.handlers.CCSelectionHandlerUtil;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.editor.commands.PasteCommand;
import com.ibm.etools.xve.internal.editor.commands.util.ImportSource;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.xsp.component.FacesParentReliantComponent;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class XSPPasteCommand extends PasteCommand {
	
	/**
	 * Registry used to build new tables, make ids unique and look up component definitions by tag.
	 */
	private FacesRegistry registry;
	/**
	 * Fragment last prepared by prePasteXMLSource; pasteXMLSource formats it after the paste.
	 */
	private DocumentFragment _superFragment;	
	/**
	 * Preset or reshaped content; when non-null, pasteXMLSource uses it instead of parsing, and
	 * prePasteXMLSource moves its children into the fragment being pasted.
	 */
	private DocumentFragment _fragment;

	/**
	 * A null fragment means pasteXMLSource parses the clipboard text.
	 */
	public XSPPasteCommand(String paranoiaLevel, FacesRegistry registry) {
		this(paranoiaLevel, registry, null);
	}
	
	public XSPPasteCommand(String paranoiaLevel, FacesRegistry registry, DocumentFragment fragment) {
		super(paranoiaLevel);
		this.registry = registry;
		_fragment = fragment;
	}

	/**
	 * Children are copied to a list before removal because the NodeList is live; removing while
	 * indexing it would skip every other node.
	 */
	private void clearFragment(DocumentFragment superFragment) {
		NodeList nodeList = superFragment.getChildNodes();
		List nodesToRemove = new ArrayList(nodeList.getLength());
		for (int j = 0; j < nodeList.getLength(); j++) {
			nodesToRemove.add(nodeList.item(j));
		}
		Iterator it = nodesToRemove.iterator();
		while (it.hasNext()) {
			Node node = (Node) it.next();
			superFragment.removeChild(node);
		}
	}
	
	/**
	 * Deep-clones each child, so the clipboard cell keeps its own contents, then re-ids the copies
	 * against the source's document so cloned ids do not clash.
	 */
	private void copyCellContents(Node source, Node target) {
		NodeList contents = source.getChildNodes();

		for (int i = 0; i < contents.getLength(); i++) {
			target.appendChild(contents.item(i).cloneNode(true));
		}
		FormModelUtil.ensureUniqueIds(source.getOwnerDocument(), target, registry);
	}

	/**
	 * Removes the current selection: the range when there is one, else the selected node list.
	 */
	private void deleteNodes() {
		Range range = getRange();
		if (range == null) {
			deleteNodes(getNodeList());
		} else {
			deleteNodes(range);
		}
	}
	
	/**
	 * Both execute paths ignore their argument and go through doPaste.
	 */
	protected void doExecute(NodeList list) {
		doPaste();
	}

	protected void doExecute(Range range) {
		doPaste();
	}

	/**
	 * Callers fetch this cell before removeCellsFromFragment reshapes the fragment, so it is still
	 * held afterwards.
	 */
	private Node getFirstClipboardCell(DocumentFragment superFragment) {
		NodeList clipboardCells = TableModelUtils.getClipboardCells(superFragment);
		Node firstCell = clipboardCells.item(0);
		return firstCell;
	}

	/**
	 * With a collapsed range, the result is the element holding the caret (a text node's parent);
	 * otherwise it is the selected node list.
	 */
	private NodeList getSelectedCells() {
		NodeList selectedCells;
		Range selectedRange = getRange();
		if (selectedRange != null && selectedRange.getCollapsed()) {
			// Single cell where the caret is
			selectedCells = new XMLNodeList();
			Node caretNode = selectedRange.getStartContainer();
			if (caretNode.getNodeType() != Node.ELEMENT_NODE) {
				caretNode = caretNode.getParentNode();
			}
			((XMLNodeList)selectedCells).appendNode(caretNode);
		} else {
			selectedCells = getNodeList();
		}
		return selectedCells;
	}

	/**
	 * Returns null when there is neither a range nor a node list.
	 */
	private List getSelectionList() {
		List selectionList = null;
		Range range = getRange();
		if (range != null) {
			selectionList = SelectionUtil.getNodesInRange(range);
		}
		else {
			NodeList nodeList = getNodeList();
			if (nodeList != null) {
				selectionList = SelectionUtil.getNodesInNodeList(nodeList);
			}
		}
		return selectionList;
	}

	/**
	 * First looks for a selected node that is itself a viewPanel, then walks up the ancestors of
	 * each selected node.
	 */
	private Node getSelectedView() {
		List selectionList = getSelectionList();
		Iterator it = selectionList.iterator();
		while (it.hasNext()) {
			Node selection = (Node) it.next();
			if (FormModelUtil.isTag(selection, "viewPanel", FormModelUtil.getNamespaceUri())) {
				return selection;
			}
		}
		Iterator it2 = selectionList.iterator();
		while (it2.hasNext()) {
			Node selection = (Node) it2.next();
			while (selection != null) {
				selection = selection.getParentNode();
				if (FormModelUtil.isTag(selection, "viewPanel", FormModelUtil.getNamespaceUri())) {
					return selection;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the last selected node that lies inside a viewColumn; it may be a descendant, so the
	 * caller walks up to the column element.
	 */
	private Node getSelectedViewColumn() {
		Node selectedViewColumn = null;
		List selectionList = getSelectionList();
		if (selectionList != null) {
			Iterator it = selectionList.iterator();
			while (it.hasNext()) {
				Node selection = (Node) it.next();
				if (FormModelUtil.isInTag(selection, "viewColumn", FormModelUtil.getNamespaceUri())) {
					selectedViewColumn = selection;
				}
			}
		}
		return selectedViewColumn;
	}

	/**
	 * Returns true when the paste is finished here; false leaves the superclass to insert the
	 * fragment. deleteNeeded stays true only when no branch has used the selection as the target.
	 */
	private boolean handleTableCases(DocumentFragment superFragment) {
		// Get document. This may be different than the document we were originally given.
		Document document = getDocument();
		if (document == null) {
			return false;
		}

		boolean deleteNeeded = true;
		boolean needToEnsureUniqueIds = false;
		Node ensureUniqueNode = null;
		
		// The clipboard holds exactly one cell, either bare or inside a single row.
		if (isSingleCell(superFragment)) {

			// The cell is cleared and takes the clipboard cell's style; the caret goes into it,
			// and the reshaped fragment is then pasted there by the superclass.
			if (isSingleTableCellSelected() || isCaretInSingleCell()) {
				// Clear selected cell and paste clipboard cell contents/styles
				// into it
				Element firstCellInClipboard = (Element) getFirstClipboardCell(superFragment);
				removeCellsFromFragment(superFragment);
				Node sourceCell = getSelectedCells().item(0);
				TableModelUtils.clearCell(sourceCell);
				TableModelUtils.transferStyle(firstCellInClipboard,
						(Element) sourceCell);
				setCell(sourceCell);
				deleteNeeded = false;
			}
			else if (isMultipleTableCellsSelected()) {
				Element firstCellInClipboard = (Element) getFirstClipboardCell(superFragment);
				removeCellsFromFragment(superFragment);
				NodeList selectedCells = getSelectedCells();
				TableModelUtils.clearCells(selectedCells);
				Node sourceCell = selectedCells.item(0);
				TableModelUtils.transferStyle(firstCellInClipboard,
						(Element) sourceCell);
				setCell(sourceCell);
				deleteNeeded = false;
			}
			else {
				Node copiedNode = superFragment.getChildNodes().item(0);
				superFragment.removeChild(copiedNode);
				Node newTable = TableModelUtils.createTable(superFragment.getOwnerDocument(), registry);
				newTable.appendChild(copiedNode);
				superFragment.appendChild(newTable);
			}

		} else if (isMultipleCells(superFragment)) {

			if (isMultipleTableCellsSelected()) {
				NodeList selectedCells = getSelectedCells();
				// Pairs clipboard cells with selected cells by position, up to the shorter list: 4
				// clipboard cells into 3 selected cells fills 3. Ids are then made unique under
				// the first target cell's grandparent.
				if (isNodeListContiguous(selectedCells)) {
					TableModelUtils.clearCells(selectedCells);

					NodeList clipboardCells = TableModelUtils.getClipboardCells(superFragment);
					for (int i = 0; i < Math.min(clipboardCells.getLength(), selectedCells.getLength()); i++) {
						Node targetCell = selectedCells.item(i);
						Node clipboardCell = clipboardCells.item(i);
						if (targetCell != null && clipboardCell != null) {
							copyCellContents(clipboardCell, targetCell);
							TableModelUtils.transferStyle((Element) clipboardCell, (Element) targetCell);							
						}
						if (targetCell != null && ensureUniqueNode == null) {
							ensureUniqueNode = targetCell.getParentNode().getParentNode();
						}
					}
					deleteNeeded = false;
					needToEnsureUniqueIds = true;
				} else {
					Node sourceCell = getSelectedCells().item(0);
					Node clipboardCell = getFirstClipboardCell(superFragment);
					TableModelUtils.clearCells(selectedCells);
					copyCellContents(clipboardCell, sourceCell);
					TableModelUtils.transferStyle((Element) clipboardCell, (Element) sourceCell);
					ensureUniqueNode = sourceCell.getParentNode().getParentNode();
					deleteNeeded = false;
					needToEnsureUniqueIds = true;
				}
			} else {
				// Lays the clipboard grid out from the target cell. Example: A,B in one row and
				// C,D in the next, pasted at column 2: A lands at column 2 and B, A's next
				// sibling, at column 3. C starts a new row, so it goes to column 2 of the row
				// after the last written cell, and D goes to column 3.
				if (isCaretInSingleCell() || isSingleTableCellSelected()) {
					
					Node targetCell = getSelectedCells().item(0);
					Node sourceCell = targetCell;
					int targetColumnIndex = TableModelUtils.getColIndex(targetCell);
					
					NodeList clipboardCells = TableModelUtils.getClipboardCells(superFragment);
					Node previousClipboardCell = null;
					for (int i = 0; i < clipboardCells.getLength(); i++) {
						Node clipboardCell = clipboardCells.item(i);
						
						if (previousClipboardCell != null) {
							if (clipboardCell.equals(FormModelUtil.getNextSibling(previousClipboardCell))) {
								if (targetCell != null){
									targetCell = FormModelUtil.getNextSibling(targetCell);
								}
							} else {
								// clipboard moved to a new row: take the cell in the same column of the next row
								Node nextRow =
									FormModelUtil.getNextSibling(sourceCell.getParentNode());
								if (nextRow != null) {
									targetCell =
										TableModelUtils.getCellAtIndex(targetColumnIndex,
											nextRow.getChildNodes());
								}
							}

						}
						if (targetCell != null) {
							TableModelUtils.clearCell(targetCell);
							copyCellContents(clipboardCell, targetCell);
							TableModelUtils.transferStyle((Element) clipboardCell, (Element) targetCell);

							sourceCell = targetCell;
							if (ensureUniqueNode == null) {
								ensureUniqueNode = targetCell.getParentNode().getParentNode();
							}
						}
						previousClipboardCell = clipboardCell;
					}
					deleteNeeded = false;
					needToEnsureUniqueIds = true;
				} else {
					Node copiedFragment = superFragment;
					List items = new ArrayList(copiedFragment
							.getChildNodes().getLength());
					NodeList rawItems = copiedFragment.getChildNodes();
					for (int i = 0; i < rawItems.getLength(); i++) {
						items.add(rawItems.item(i));
					}

					Iterator it = items.iterator();
					while (it.hasNext()) {
						Node item = (Node) it.next();
						copiedFragment.removeChild(item);
					}

					Node newTable = TableModelUtils.createTable(copiedFragment
							.getOwnerDocument(), registry);
					Iterator itemsIt2 = items.iterator();
					while (itemsIt2.hasNext()) {
						Node item = (Node) itemsIt2.next();
						newTable.appendChild(item);
					}
					copiedFragment.appendChild(newTable);
				}
			}

		} else {
			// The selected cells are emptied and kept, with the caret in the first, so the
			// fragment is pasted inside rather than replacing them.
			if (isSingleTableCellSelected() || isMultipleTableCellsSelected()) {
				NodeList selectedCells = getSelectedCells();
				TableModelUtils.clearCells(selectedCells);
				setCell(selectedCells.item(0));
				deleteNeeded = false;
			} else {
				// Check if it is a column
				if (isSelectionInView() && isViewColumns(getDocument(), superFragment)) {
					Node nextSibling = null;
					Node selectedViewColumn = getSelectedViewColumn();
					// Walks up from a node inside the column to the viewColumn element itself.
					while (selectedViewColumn != null && !FormModelUtil.isTag(selectedViewColumn, "viewColumn", FormModelUtil.getNamespaceUri())) {
						selectedViewColumn = selectedViewColumn.getParentNode();
					}
					if (selectedViewColumn != null) {
						nextSibling = FormModelUtil.getNextSibling(selectedViewColumn);
					}
					Node selectedView = getSelectedView();
					NodeList children = superFragment.getChildNodes();
					List childList = SelectionUtil.getNodesInNodeList(children);					
					Iterator childIt = childList.iterator();
					NodeList nodeList = new XMLNodeList();
					while (childIt.hasNext()) {
						Node child = (Node) childIt.next();
						selectedView.insertBefore(child, nextSibling);
						FormModelUtil.clearIds((Element)child);
						((XMLNodeList) nodeList).appendNode(child);
					}
					setNodeList(nodeList);
					ensureUniqueNode = selectedView;
					needToEnsureUniqueIds = true;
					deleteNeeded = false;
				}
			}
		}

		// The selection is removed so that the superclass paste replaces it.
		if (deleteNeeded) {
			deleteNodes();
		}

		// When the paste was not finished here, the reshaped fragment is kept for
		// prePasteXMLSource to use in place of the reparsed content.
		if (!needToEnsureUniqueIds) {
			_fragment = superFragment;
		} else {
			FormModelUtil.ensureUniqueIds(document, ensureUniqueNode, registry, false);
		}
		
		return needToEnsureUniqueIds;
	}

	/**
	 * True for a collapsed range whose container, or a text container's parent, is a cell.
	 */
	private boolean isCaretInSingleCell() {
		boolean inSingleCell = false;
		Range range = getRange();
		if (range != null && range.getCollapsed()) {
			Node startContainer = range.getStartContainer();

			if (startContainer.getNodeType() == Node.TEXT_NODE) {
				Node candidate = startContainer.getParentNode();
				inSingleCell = TableModelUtils.isCell(candidate);
			} else {
				inSingleCell = TableModelUtils.isCell(startContainer);
			}
		}
		return inSingleCell;
	}

	/**
	 * Counts cells one level below each top-level node, that is, cells in rows. Two rows of two
	 * cells give 4, so the result is true; bare top-level cells count 0.
	 */
	private boolean isMultipleCells(DocumentFragment copiedFragment) {
		int totalCells = 0;
		if (copiedFragment != null) {
			NodeList firstLevelNodeList = copiedFragment.getChildNodes();
			for (int i = 0; i < firstLevelNodeList.getLength(); i++) {
				Node firstLevelNode = firstLevelNodeList.item(i);
				NodeList secondLevelNodeList = firstLevelNode.getChildNodes();
				for (int j = 0; j < secondLevelNodeList.getLength(); j++) {
					if (TableModelUtils.isCell(secondLevelNodeList.item(j))) {
						totalCells++;
					}
				}
			}
		}

		return totalCells > 1;
	}

	/**
	 * Every node must be a cell; any other node, an empty list or a single cell gives false.
	 */
	private boolean isMultipleCells(NodeList nodeList) {
		int totalCells = 0;
		for (int j = 0; j < nodeList.getLength(); j++) {
			if (TableModelUtils.isCell(nodeList.item(j))) {
				totalCells++;
			} else return false;
		}
		return totalCells > 1;
	}
	
	private boolean isMultipleTableCellsSelected() {
		NodeList nodes = getNodeList();
		if (nodes == null)
			return false;

		return isMultipleCells(nodes);
	}

	/**
	 * Checks if the <code>NodeList</code> is a list of contiguous nodes.
	 * If the <code>NodeList</code> is from a selection of table cells, it is important
	 * to know if the selection is contiguous
	 * 
	 * @param nodeList
	 * @return true if contiguous
	 */
	private boolean isNodeListContiguous(NodeList nodeList) {
		
		// Example with start column 2: cells (r1,c2), (r1,c3) and (r2,c2) are contiguous because
		// the jump lands back on column 2. Replacing the last with (r2,c3) gives false.
		Node previousNode = null;
		int startIndex = TableModelUtils.getColIndex(nodeList.item(0));
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (previousNode != null ) {
				if (!node.equals(FormModelUtil.getNextSibling(previousNode))) {
					Node cell = TableModelUtils.getCellAtIndex(startIndex, node.getParentNode().getChildNodes());
					if (!cell.equals(node)) {
						return false;
					}
				}
			}
			previousNode = node;
		}		
		return true;
	}
	
	/**
	 * True only when every selected node lies inside a viewPanel; an empty list gives true and a
	 * null list gives false.
	 */
	private boolean isSelectionInView() {
		List list = getSelectionList();
		Node parent = null;
		if (list != null) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				parent = (Node) it.next();
				if (!FormModelUtil.isInTag(parent, "viewPanel",
						FormModelUtil.getNamespaceUri())) {
					return false;
				}
			}
			return true;
		}
		else return false;
	}
	
	
	/**
	 * Any other child, including a whitespace text node, breaks the single-child count and gives
	 * false.
	 */
	private boolean isSingleCell(Node superFragment) {

		boolean isSingleCell = false;

		if (superFragment != null
				&& superFragment.getChildNodes().getLength() == 1) {
			Node firstChild = superFragment.getFirstChild();

			if (TableModelUtils.isCell(firstChild)) {
				// single cell copied from <table><tbody><tr><td></td></tr></tbody></table>
				return true;
			} else if (TableModelUtils.isRow(firstChild)
					&& firstChild.getChildNodes().getLength() == 1
					&& TableModelUtils.isCell(firstChild.getFirstChild())) {
				// single cell copied from
				// <table><tbody><tr><td></td></tr></tbody></table>
				return true;
			}
		}

		return isSingleCell;
	}

	private boolean isSingleTableCellSelected() {
		NodeList nodes = getNodeList();
		if (nodes == null)
			return false;

		if (nodes.getLength() == 1) {
			Node node = nodes.item(0);
			return TableModelUtils.isCell(node);
		}

		return false;
	}

	/**
	 * Every top-level child must be a viewColumn element; any text node, even whitespace, or an
	 * empty fragment gives false.
	 */
	private boolean isViewColumns(Document model, DocumentFragment superFragment) {
	
		NodeList nl = superFragment.getChildNodes();
		Node next;
		boolean viewColumns = false;
		for(int i=0; i < nl.getLength(); i++) {
			next = nl.item(i);
			if ((next instanceof Element)) {
				if (!FormModelUtil.isTag((Element)next,model, "viewColumn", FormModelUtil.getNamespaceUri())) {
					return false;
				} else {
					viewColumns = true;
				}
			} else {
				return false;
			}
		}
		return viewColumns;		
	}

	/**
	 * The selection is deleted first so that the text replaces it.
	 */
	protected void pasteTextSource(String textSource) {
		deleteNodes();
		super.pasteTextSource(textSource);
	}

	/**
	 * A preset fragment takes precedence over parsing; with no document, or text that fails to
	 * parse, nothing is pasted.
	 */
	protected void pasteXMLSource(String xmlSource) {
		DocumentFragment superFragment = null;
		
		if (_fragment != null) {
			superFragment = _fragment;
		} else {
			ImportSource importSource;
			Document document = getDocument();
			if (document == null) {
				return;
			}
			importSource = new ImportSource(document);
			superFragment = importSource.getFragment(xmlSource);
			if (superFragment == null) {
				return;
			}
		}

		
		// To clarify: superFragment is a container.  It contains one or more html elements,
		// which may include whitespace text nodes, and text nodes.
		boolean completelyHandled = handleTableCases(superFragment);

		if (!completelyHandled) {
			super.pasteXMLSource(xmlSource);
		}
		
		// Formats the fragment prepared by prePasteXMLSource.
		FormModelUtil.formatNode(_superFragment, null);
	}

	/**
	 * Prefers the document behind the focused edit part of the active graphical viewer, so pastes
	 * land in that view; otherwise it falls back to the superclass.
	 */
	@Override
	protected Document getDocument(Node domNode) {
		GraphicalViewer viewer = EditorUtils.getActiveGraphicalViewer();
		if (viewer != null) {
			EditPart editPart = viewer.getFocusEditPart();
			if (editPart != null) {		
				Document document = CCSelectionHandlerUtil.getViewNodeDocument(editPart);
				if (document != null)
					return document;
			}
		}	
		return super.getDocument(domNode);
	}
	
	/**
	 * Called just before we attempt to do the paste
	 */
	@SuppressWarnings("unchecked")
	protected void prePasteXMLSource(DocumentFragment superFragment) {
		// to clarify: superFragment is a container.  It contains one or more html elements,
		// which may include whitespace text nodes, and text nodes.
		
		Document document = getDocument();
		if (document == null) {
			return;
		}
		
		// Replaces the incoming children with _fragment's nodes; these are listed first because
		// appendChild moves them out of the live list.
		if (_fragment != null) {
			clearFragment(superFragment);
			NodeList nodeList = _fragment.getChildNodes();
			List nodesToRemove = new ArrayList(nodeList.getLength());
			for (int j = 0; j < nodeList.getLength(); j++) {
				nodesToRemove.add(nodeList.item(j));
			}
			Iterator it = nodesToRemove.iterator();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				superFragment.appendChild(node);
			}
		}
		
		NodeList nl = superFragment.getChildNodes();
		List defs = null;
		// Definitions are only available from a sharable registry; without one, the parent-reliant
		// check is skipped.
		if (registry instanceof FacesSharableRegistry) {
			FacesSharableRegistry sharableRegistry = (FacesSharableRegistry)registry;
			defs = sharableRegistry.findDefs();
		}

		List facetElements = new ArrayList();
		for(int i=0; i < nl.getLength(); i++) {
			// Don't copy local method and property declarations
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String localName = node.getLocalName();
				if (localName != null && localName.startsWith("this.")) { //$NON-NLS-1$
					superFragment.removeChild(node);
				} else {
					
					// collect facet nodes
					String key = FacetUtil.getFacetKey((Element)node);
					if (StringUtil.isNotEmpty(key)) {
						facetElements.add(node);
					}

        			// Matches a definition by default prefix and local tag name; def is null when
        			// no definition matches.
        			if (defs != null) {
        				FacesDefinition def = null;
        				for (int j = 0; j < defs.size(); j++) {
        					def = (FacesDefinition)defs.get(j);
        					String ns = def.getFirstDefaultPrefix();
        					String tagname = def.getTagName();
        					if (StringUtil.equals(ns, node.getPrefix()) && StringUtil.equals(tagname, node.getLocalName())) {
        						break;
        					} else {
        						def = null;
        					}
        				}
        				if (def != null) {
			    			//component can not be parent
			    			if (FacesParentReliantComponent.class.isAssignableFrom(def.getJavaClass())) {
			    				superFragment.removeChild(node);
			    			}        					
        				}
        			} 
				}
			}
		}

		// ensure that pasted components have unique IDs
		FormModelUtil.ensureUniqueIds(document, superFragment, registry, false);
		
		// To ensure that we paste each facet element in an empty facet, we need to 
		// clear the key of any duplicate facet elements required to be there.
		Range range = getRange();
		// Facet keys are removed only for a collapsed caret, so that each facet element pastes
		// into an empty facet.
		if (range != null && range.getCollapsed())	{	// if we have a nonempty range, must be multicomponent
			if (facetElements.size() > 0) {
				Iterator facets = facetElements.iterator();
				Element facet;
				while (facets.hasNext()) {
					facet = (Element)facets.next();
					DOMUtil.removeAttributeIgnoreCase(facet, "xp:key");
				}
			}
			
			// modify range if it is in a composite container
			Node node = range.getEndContainer();
			EditorPart editorPart = (EditorPart) getCommandContext().getAdapter(EditorPart.class);
			XMLSelectionMediator mediator = (XMLSelectionMediator) getCommandContext().getAdapter(XMLSelectionMediator.class);
			GraphicalViewer viewer = (GraphicalViewer)editorPart.getAdapter(GraphicalViewer.class);
			Node processedNode = EditorUtils.processFacetNodesIfNeeded(superFragment, node, mediator, viewer);
			if (node != processedNode) {
				range.setEnd(processedNode, 0);
				range.collapse(false);
				setRange(range);
			}
		}
		
		// Kept so that pasteXMLSource can format it after the paste.
		_superFragment = superFragment;
	}

	/**
	 * Treats the first top-level node as the table and its first child as the body. It empties the
	 * fragment, then moves the body's rows in as the new top-level nodes.
	 */
	private void removeCellsFromFragment(DocumentFragment copiedFragment) {
		Node theTable = copiedFragment.getChildNodes().item(0);
		Node theTableBody = theTable.getFirstChild();

		NodeList firstLevelNodeList = copiedFragment.getChildNodes();
		List items = new ArrayList(firstLevelNodeList.getLength());
		for (int i = 0; i < firstLevelNodeList.getLength(); i++) {
			items.add(firstLevelNodeList.item(i));
		}
		Iterator it = items.iterator();
		while (it.hasNext()) {
			Node item = (Node) it.next();
			copiedFragment.removeChild(item);
		}

		NodeList rowNodeList = theTableBody.getChildNodes();
		// appendChild moves each row out of the live body list, so the first row is taken each time.
		while (rowNodeList.getLength() > 0) {
			copiedFragment.appendChild(rowNodeList.item(0));
		}
	}
	
	/**
	 * Reuses the current range or creates one, then collapses it to the start of the cell.
	 */
	private void setCell(Node cell) {
		Range range = getRange();
		if (range == null) {
			range = createRange();
		}
		range.setStart(cell, 0);
		range.setEnd(cell, 0);
		setRange(range);
	}
}
