/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/** The action run when a palette item is dropped on a design view. */
public abstract class PaletteDropAction extends Action {

	private Control control;
	private IEditorPart editor;

	public Control getControl() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public void setEditor(IEditorPart editor) {
		this.editor = editor;
	}

	public IEditorPart getEditor() {
		return editor;
	}

	protected CommandStack getCommandStack() {
		return editor != null ? (CommandStack) editor.getAdapter(CommandStack.class) : null;
	}
}
