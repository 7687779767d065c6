/* Stand-in for WST SSE UI's drop adapter of structured text editors (no registry serves SSE UI): called members only. */
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

/** Inserts dropped text into the text viewer where it is dropped. */
public class ExtendedEditorDropTargetAdapter extends DropTargetAdapter {

	private final boolean useProposalList;
	private IEditorPart targetEditor;
	private String[] targetIDs;
	private ITextViewer textViewer;

	public ExtendedEditorDropTargetAdapter(boolean useProposalList) {
		this.useProposalList = useProposalList;
	}

	public boolean isUseProposalList() {
		return useProposalList;
	}

	public void setTargetEditor(IEditorPart editor) {
		this.targetEditor = editor;
	}

	public IEditorPart getTargetEditor() {
		return targetEditor;
	}

	public void setTargetIDs(String[] ids) {
		this.targetIDs = ids;
	}

	public void setTextViewer(ITextViewer viewer) {
		this.textViewer = viewer;
	}

	public Transfer[] getTransfers() {
		return new TransferBuilder().getDropTargetTransfers(targetIDs != null && targetIDs.length > 0 ? targetIDs[0] : null);
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		if (event.detail == DND.DROP_DEFAULT) {
			event.detail = DND.DROP_COPY;
		}
	}

	@Override
	public void drop(DropTargetEvent event) {
		// Only text is handled, and it is inserted directly: the proposal-list flag and the target
		// IDs choose nothing here, whereas WST SSE's adapter hands the drop to the drop actions
		// contributed for the editor's IDs.
		if (!(event.data instanceof String) || textViewer == null) {
			event.detail = DND.DROP_NONE;
			return;
		}
		int offset = dropOffset(event);
		IDocument doc = textViewer.getDocument();
		try {
			doc.replace(offset, 0, (String) event.data);
			textViewer.setSelectedRange(offset, ((String) event.data).length());
		} catch (BadLocationException e) {
			event.detail = DND.DROP_NONE;
		}
	}

	// document offset under the mouse, or the caret's when the mouse is past the text
	private int dropOffset(DropTargetEvent event) {
		StyledText text = textViewer.getTextWidget();
		int widgetOffset;
		try {
			Point p = text.toControl(event.x, event.y);
			widgetOffset = text.getOffsetAtPoint(p);
		} catch (IllegalArgumentException e) {
			widgetOffset = -1;
		}
		if (widgetOffset < 0) {
			return textViewer.getSelectedRange().x;
		}
		return textViewer instanceof ITextViewerExtension5 ? ((ITextViewerExtension5) textViewer).widgetOffset2ModelOffset(widgetOffset) : widgetOffset;
	}
}
