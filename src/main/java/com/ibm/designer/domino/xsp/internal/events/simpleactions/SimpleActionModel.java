/*
 * Dialog model for one simple action under a parent element, built on the generic complex property
 * model. updateModel wraps the parent, the selected element, the edited node and the original node
 * in an UpdateModelCommand and runs it on the command stack. getObject then prefers the command's
 * object over the inherited one.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyModel;
import com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyMetaData;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uicommands.UpdateModelCommand;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;

import org.eclipse.gef.commands.CommandStack;

public class SimpleActionModel extends ComplexPropertyModel {

	private SimpleActionElement _element;
	private SimpleActionElement _parent;
	private UpdateModelCommand _cmd;
	public SimpleActionModel(IDominoDesignerProject fileResource,SimpleActionElement root,
			SimpleActionElement selectElement, IComplexPropertyMetaData data, CommandStack cmdStack) {
		super(fileResource, root.getElement(), selectElement!=null?selectElement.getElement():null, data, cmdStack);
		_parent = root;
		_element = selectElement;
	}

	public void updateModel(){
		_cmd = new UpdateModelCommand(_parent, _element, getNode(), getOldNode());
		getCmdStack().execute(_cmd);
	}

	public Object getObject() {
		// _cmd is assigned only in updateModel, so updateModel must run before getObject.
		Object obj = _cmd.getObject();
		return obj != null ? obj : super.getObject();
	}


}
