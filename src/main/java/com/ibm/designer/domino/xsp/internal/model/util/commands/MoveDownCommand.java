/*
 * Command that moves one element model a step down by calling its parent's moveDown when executed.
 */
package com.ibm.designer.domino.xsp.internal.model.util.commands;

import com.ibm.designer.domino.xsp.commands.DefaultCommand;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;

public class MoveDownCommand extends DefaultCommand {

	private ElementModel _model;
	
	public MoveDownCommand(ElementModel model){
		_model = model;
	}
	
	@Override
	protected void executeCommand() {
		_model.getParent().moveDown(_model);
	}

}
