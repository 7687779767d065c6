/*
 * Command that, when executed, writes a client script for one event into the EventsModel, together
 * with its script type and render kit; all values are fixed at construction.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.etools.xve.command.XVECommand;

public class EventsUpdateClientSideCommand extends XVECommand {
	private String _script;
	private String _event;
	private EventsModel _model;
	private String _scriptType;
	private String _renderKit;

	public EventsUpdateClientSideCommand(EventsModel model, String script, String event, String scriptType, String renderKit) {
		super();
		_script = script;
		_event = event;
		_scriptType = scriptType;
		_renderKit = renderKit;
		_model = model;
	}

	protected void doExecute() {
		_model.setClientScriptForEvent(_script, _event, _scriptType, _renderKit);
	}
}
