/*
 * Merges two paragraphs at a caret, or removes the selected nodes when the range spans content,
 * then leaves the caret at the join point. The constructor stores both paragraphs and their
 * offsets. doExecute(Range) passes them to ParagraphUtil.joinParagraphs with the current viewer,
 * then reformats the document around the new caret.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ParagraphUtil;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class JoinParagraphsCommand extends AbstractSelectionCommand {

	private Element	_paragraph1;
	private int		_offset1;
	private Element	_paragraph2;
	private int		_offset2;

	public JoinParagraphsCommand(String label, Element paragraph1,
			int offset1, Element paragraph2, int offset2) {
		super(label);
		_paragraph1 = paragraph1;
		_offset1 = offset1;
		_paragraph2 = paragraph2;
		_offset2 = offset2;
	}

	protected void doExecute(Range range) {
		// A non-collapsed range means content is selected, so only the selected nodes are deleted
		// and no join happens.
		if (!range.getCollapsed()) {
			deleteNodes(range);
		} else {
			ParagraphUtil.joinParagraphs(_paragraph1, _offset1, _paragraph2,
					_offset2, getGraphicalViewer());

			// Setting the end to (_paragraph1, _offset1) and collapsing to the end leaves a caret
			// there; setRange follows so formatNode receives that caret.
			range.setEnd(_paragraph1, _offset1);
			range.collapse(false);

			setRange(range);

			FormModelUtil.formatNode(_paragraph1.getOwnerDocument(),
					range);
		}
	}

	protected void doExecute(NodeList selectedNodes) {
	}

	protected GraphicalViewer getGraphicalViewer() {
		EditorPart editorPart = (EditorPart) getCommandContext().getAdapter(
				EditorPart.class);
		// Returns null when the command context has no editor part, and joinParagraphs then
		// receives a null viewer.
		return (editorPart != null) ? (GraphicalViewer) editorPart
				.getAdapter(GraphicalViewer.class) : null;
	}
}
