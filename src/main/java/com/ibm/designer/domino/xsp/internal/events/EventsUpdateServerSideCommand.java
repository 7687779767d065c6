/*
 * Command that writes a server script for one event into the EventsModel. When the source page of
 * a multi-page XPages editor is active, preExecute records that page's selection and postExecute
 * puts it back after the model is rewritten. Errors while reading or restoring the selection are
 * printed and do not stop the command.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.etools.xve.command.XVECommand;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

public class EventsUpdateServerSideCommand extends XVECommand {
	private String _script;
	private String _event;
	private EventsModel _model;

	public EventsUpdateServerSideCommand(EventsModel model, String script, String event) {
		super();
		_script = script;
		_event = event;
		_model = model;
	}

	protected void doExecute() {
		_model.setServerScriptForEvent(_script, _event);
	}
	
	/**
	 * Carry state from preExecute to postExecute; they stay null unless the active editor is a
	 * multi-page editor showing the source page.
	 */
	ISelection sel = null;
	IEditorPart editor = null;
	@Override
	protected void preExecute() {
		super.preExecute();
		editor = EditorUtils.getActiveEditor();
		if (editor !=  null && XSPDropToSourceUtils.isSourceEditorActive()) {
			try {
				if (editor instanceof XFacesMultiPageEditor) {
					editor = ((XFacesMultiPageEditor) editor).getActiveEditorFromMultiPageEditor();
					if (editor !=  null) {
						sel = editor.getSite().getSelectionProvider().getSelection();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		
	}

	@Override
	protected void postExecute() {
		super.postExecute();
		
		// retrieve the value
		ISelection sel = this.sel;
		IEditorPart editor = this.editor;
		// Cleared before use so a later execution cannot restore a stale selection.
		this.sel = null;
		this.editor = null;

		
		if (sel != null && editor != null) {
			try {
				editor.getSite().getSelectionProvider().setSelection(sel);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
