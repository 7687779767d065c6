/*
 * Dialog that edits the parameters of one event handler on the model's element. The parameters
 * composite works on a copy: an existing handler is cloned, and if the event has none, a new
 * shallow handler is created. When the dialog operation runs, the copy replaces the original node
 * in the DOM, or it is appended to the element if it is new, so the document changes only at that
 * point.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.swt.data.dialog.SimpleDialog;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

public class XSPEventParametersDialog extends SimpleDialog {

	private IDominoDesignerProject _project;
	private Node eventHandler;
	/**
	 * Null when the event had no handler, and this is what selects append instead of replace in
	 * performDialogOperation.
	 */
	private Node oldEventHandler;
	private EventsModel _model;
	
	public XSPEventParametersDialog(Shell shell, IDominoDesignerProject project, EventsModel model, String eventName) {
		super(shell);
		_model = model;
		_project = project;

		// If there is an existing handler, it is cloned so that edits made in the dialog do not
		// reach the document before the dialog operation runs.
		eventHandler = model.getEventHandler(eventName);
		
		if(eventHandler == null) {//create shallow, no name or child nodes or anything 
											//This gives us a shell to add parameters to..
			eventHandler = model.createShallowEventHandler(eventName);
		} else {
			oldEventHandler = eventHandler;
			eventHandler = DataNodeUtils.getClonedNode(oldEventHandler);
		}		
	}
	
	@Override
	public String getDefaultMessage() {
		return ResourceHandler.getString("XSPEventParametersDialog.Addremoveoreditparametersthatwill"); //$NON-NLS-1$
	}

	@Override
	protected void fillClientArea(Composite parent) {
	    parent.setLayout(new FillLayout());
		new XSPParametersComposite(parent, _project, eventHandler, false);
	}
	
	@Override
	protected String getDialogTitle() {
		return ResourceHandler.getString("XSPEventParametersDialog.EventParameters"); //$NON-NLS-1$
	}
	
	protected boolean performDialogOperation(IProgressMonitor m) {		
		if(oldEventHandler != null){//replace the XML node in the document
		  // The original node must still have a parent at this point, because replaceChild is
		  // called on that parent.
		  oldEventHandler.getParentNode().replaceChild(eventHandler, oldEventHandler);
		} else {
		  _model.getElement().appendChild(eventHandler);	
		}
		return true;
	}
}
