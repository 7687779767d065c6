/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.dragdrop;

import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorPart;

/** Where drops on an editor go: the editor, the ids of the editors it accepts drops for, and transfers. */
public class EditorDropVisualTargetAdapter {

	private IEditorPart targetEditor;
	private String[] targetIds;
	private Transfer[] transfers = new Transfer[0];

	public void setTargetEditor(IEditorPart editor) {
		this.targetEditor = editor;
	}

	public IEditorPart getTargetEditor() {
		return targetEditor;
	}

	public void setTargetIDs(String[] ids) {
		this.targetIds = ids;
	}

	public String[] getTargetIDs() {
		return targetIds;
	}

	public void setTransfers(Transfer[] transfers) {
		this.transfers = transfers;
	}

	public Transfer[] getTransfers() {
		return transfers;
	}
}
