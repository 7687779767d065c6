/*
 * Server-side script editor for the selected event. It reads the event's server script from the
 * events model, offers only the server JavaScript engine, and builds a command that writes the
 * edited text back under the current property name. When a new element arrives, its node becomes
 * the script data and is pushed straight into the scripting unit.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.script.ScriptingEditorControl;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.xsp.api.published.XSPNodeData;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Composite;

public class ServerEventsScriptEditorComposite extends EventsScriptEditorComposite {
	private IScriptData _data;

	private static final String [] _serverEngineIds = {
		"com.ibm.designer.domino.scripting.javascript"
	};

	public ServerEventsScriptEditorComposite(Composite panel, EventsForm eventsForm, String seId) {
		super(panel, eventsForm, seId);
	}	
	
	protected String getModelValue() {
		return getEventsData().getModel().getServerScriptForEvent(getEventsData().getCurrentProperty().getName());
	}

	protected IAnnotationModel getAnnotationModel(IAdaptable adaptable) {
		// The adaptable must be a ScriptingEditorControl; any other type makes the cast throw
		// ClassCastException.
		ScriptingEditorControl sec = (ScriptingEditorControl)adaptable;
		return sec.getAnnotationModel();
	}

	public void newElement() {
		setServerScriptData(new XSPNodeData(getEventsData().getModel().getElement()));
	}
	
	protected short getScriptTabId() {
		return 2;
	}
	
	protected Command getUpdateCommand() {
		// The command captures the script text and the property name at the moment it is created.
		return new EventsUpdateServerSideCommand(getEventsData().getModel(), getScriptingUnit().getScriptText(), getEventsData().getCurrentProperty().getName());		
	}
	
	protected void updateScriptContent() {
		getScriptingUICompositor().updateScriptContentData(getScriptingUnit(), _data);
	}	

	protected String[] getEngineIds() {
		return _serverEngineIds;
	}

	public void setServerScriptData(IScriptData data) {	
		// The data is stored first because updateScriptContent reads the field, so the scripting
		// unit is always refreshed with the new value.
		_data = data;
		updateScriptContent();		
	}		

}
