/*
 * Handles a line break at the caret. It first deletes any selected content, then either splits the
 * enclosing paragraph in two or inserts a line-break node. It then moves the caret to the start of
 * the new content. softReturn forces the line-break path even inside a paragraph. Styled-text
 * wrappers are checked so the caret lands in their text child rather than beside them.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class SplitParagraphCommand extends AbstractSelectionCommand {

	/**
	 * When true, the paragraph is never split; only a line break is inserted.
	 */
	private boolean	softReturn	= false;

	public SplitParagraphCommand(String label, boolean softReturn) {
		super(label);
		this.softReturn = softReturn;
	}

	protected void doExecute(Range range) {
		deleteNodes(range);

		if (canSplitParagraph(range)) {
			// Computed before the DOM changes below, so it describes the caret's original
			// position.
			boolean newStyledText = ParagraphUtil.inStyledText(range.getEndContainer());
			Element currentParagraph = ParagraphUtil.getParagraph(range
					.getEndContainer());

			if (!softReturn && currentParagraph != null) {
				Element newParagraph = ParagraphUtil.splitParagraph(
						currentParagraph, range.getEndContainer(), range
								.getEndOffset());
				if (newStyledText) {
					Node newBase = newParagraph.getFirstChild();
					// Finds the first styled-text child of the new paragraph, then steps into its
					// text node if it has one, so the caret sits inside the styled text rather
					// than before it.
					while (newBase != null
							&& !ParagraphUtil.isStyledText(newBase)) {
						newBase = newBase.getNextSibling();
					}
					if (newBase != null) {
						Node nextSib = newBase.getFirstChild();
						if (nextSib != null
								&& nextSib.getNodeType() == Node.TEXT_NODE) {
							newBase = nextSib;
						}
					}
					range.setStart(newBase, 0);
				} else {
					range.setStart(newParagraph, 0);
				}
				range.collapse(true);
				setRange(range);
			} else if (range.getEndContainer().getNodeType() != Node.TEXT_NODE && !newStyledText) {
				Node endContainer = range.getEndContainer();
				EditorPart editorPart = (EditorPart) getCommandContext()
						.getAdapter(EditorPart.class);
				XMLSelectionMediator sMed = (XMLSelectionMediator) getCommandContext()
						.getAdapter(XMLSelectionMediator.class);
				EditorUtils.dropNode(ParagraphUtil.createLineBreak(endContainer
						.getOwnerDocument()), sMed, (GraphicalViewer) editorPart
						.getAdapter(GraphicalViewer.class));

				NodeList nodeList = sMed.getNodeList();
				Node newNode = null;
				if (nodeList != null && nodeList.getLength() > 0) {
					newNode = nodeList.item(0);
				}

				if (newNode != null) {

					Range newRange = createRange();
					newRange.setEndAfter(newNode);
					newRange.collapse(false);
					setRange(newRange);
				}
			} else {
				Node nbtNode = ParagraphUtil.splitText(range.getEndContainer(),
						range.getEndOffset(), null);
				// Inserting the break before nbtNode places it between the two halves of the split
				// text.
				nbtNode.getParentNode().insertBefore(
						ParagraphUtil.createLineBreak(nbtNode.getOwnerDocument()),
						nbtNode);
				// inside styled text, place the caret in the text child of the
				// split node
				if (newStyledText) {
					Node textNode = nbtNode.getFirstChild();
					if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE) {
						nbtNode = textNode;
					}
				}
				range.setStart(nbtNode, 0);
				range.collapse(true);
				setRange(range);
			}
		}
	}

	protected void doExecute(NodeList selectedNodes) {
	}

	private boolean canSplitParagraph(Range range) {
		// Any range with an end container qualifies, so the split logic runs for every caret
		// position.
		if (range.getEndContainer() != null) {
			return true;
		}
		
		return false;
	}
	
}
