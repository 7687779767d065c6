/*
 * Specializes the events chooser for client-side script. It supplies a client script editor and
 * pushes the current editor's value back on update. It reports a script only when the model holds
 * client script for the selected event name.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

public class ClientEventsChooserComposite extends EventsChooserComposite {
	public ClientEventsChooserComposite(Composite parent, EventsForm form, String help) {
		super(parent, form, help);
	}
	@Override
	protected EventsScriptEditorComposite createScriptEditorComposite(Composite parent, EventsForm form) {
		return new ClientEventsScriptEditorComposite(parent,form,"ev.client.editor"); // $NON-NLS-1$
	}
	@Override
	public void updateClientScript() {
		EventsComposite currentEditor = getCurrentEditor();
		if( currentEditor != null ) {
			currentEditor.updateValue();
		}
	}
	@Override
	protected boolean hasScript(EventsData data) {
		// Returns false for null data or a null model, and when no property is selected or its
		// name is empty.
		if (data != null && data.getModel() != null) {		
			if (data.getCurrentProperty() != null && StringUtil.isNotEmpty(data.getCurrentProperty().getName())) {
				return data.getModel().hasClientScriptForEvent(data.getCurrentProperty().getName());
			}
		}
		return false;
	}
	@Override
	protected boolean hasSimpleAction(EventsData data) {
		// Simple actions are reported as available whatever the data holds.
		return true;
	}
}
