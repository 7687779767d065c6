/*
 * Pastes element models by appending each one, in list order, to a single parent model.
 */
package com.ibm.designer.domino.xsp.internal.model.util.commands;

import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.etools.xve.command.XVECommand;

import java.util.List;

public class PasteCommand extends XVECommand {
	
	private List _models;
	private ElementModel _parent;
	public PasteCommand(ElementModel parent, List models){
		_models = models;
		_parent = parent;
	}
	
	protected void doExecute() {
		// The raw list is cast per entry, so a non-ElementModel entry throws ClassCastException.
		for (ElementModel model : (List<ElementModel>)_models) {
			this._parent.addElement(model);
		}
	}

}
