/*
 * Edits an event's client-side JavaScript. It restricts the editor to one client scripting engine
 * and reads the script for the current property name as text/javascript on the current platform.
 * It then builds a GEF command that writes the edited text back with that same name, content type
 * and platform.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.script.ScriptingEditorControl;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Composite;

public class ClientEventsScriptEditorComposite extends EventsScriptEditorComposite {
	
	/**
	 * The only engine id offered, so the script editor works with client JavaScript alone.
	 */
	private static final String[] _clientEngineIds = {
		"com.ibm.designer.domino.scripting.javascript_client" // $NON-NLS-1$
	};
	
	public ClientEventsScriptEditorComposite(Composite parent, EventsForm form, String help) {
		super(parent,form,help);
	}
	
	@Override
	protected String[] getEngineIds() {
		return _clientEngineIds;
	}

	@Override
	protected IAnnotationModel getAnnotationModel(IAdaptable scriptingEditor)
	{
		// Assumes the adaptable is a ScriptingEditorControl; any other type throws
		// ClassCastException here.
		return ((ScriptingEditorControl)scriptingEditor).getAnnotationModel();
	}

	@Override
	protected short getScriptTabId() {
		// Script tab is the second element
		return 1;
	}

	@Override
	protected String getModelValue() {
		// The content type and platform passed here must match those in getUpdateCommand, or the
		// saved script would not be the one read back.
		String script = getEventsData().getModel().getClientScriptForEvent(
				getEventsData().getCurrentProperty().getName(),
				"text/javascript", // $NON-NLS-1$
				getEventsData().getPlatform());
		return script;
	}
	
	@Override
	protected Command getUpdateCommand() {
		return new EventsUpdateClientSideCommand(
				getEventsData().getModel(),
				getScriptingUnit().getScriptText(),
				getEventsData().getCurrentProperty().getName(),
				"text/javascript", // $NON-NLS-1$
				getEventsData().getPlatform());
	}
}
