/*
 * Deletes a list of element models from their parents in one command. Root notifications are held
 * back during the deletions, then one update is sent that names the element to select.
 */
package com.ibm.designer.domino.xsp.internal.model.util.commands;

import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.etools.xve.command.XVECommand;

import java.util.Iterator;
import java.util.List;

public class DeleteCommand extends XVECommand  {

	private List models;

	public DeleteCommand(List models) {
	    this.models = models;
	}

	protected void doExecute() {
	    Iterator i = models.iterator();
	    boolean first = true;
	    ElementModel model = null;
	    int pos = 0;
	    while (i.hasNext()) {
	        model = (ElementModel)i.next();
	        if (first) {
	            // Notifications are suspended once, on the first model's root. They are resumed on
	            // the last model's root.
	            model.getRoot().suspendNotifications();
	            first = false;
	        }
	        // Only the index returned by the last delete is kept in pos.
	        pos = model.getParent().delete(model);
	    }
		List list = model.getParent().getElements();
		ElementModel selNode = null;
	    // Selects the element now at pos, or the one before it when pos is past the end. For
	    // example, with two elements left and pos 2, index 1 is chosen. If the list is empty,
	    // selNode stays null.
	    if (list.size() > pos) {
	    	selNode = (ElementModel)list.get(pos);
	    } else if (!list.isEmpty()) {
	    	selNode = (ElementModel)list.get(pos-1);
	    }
	    if (model != null) {
	        model.getRoot().resumeNotifications();
		    model.getRoot().notifyListenersModelUpdated(selNode);
	    }
	}
}
