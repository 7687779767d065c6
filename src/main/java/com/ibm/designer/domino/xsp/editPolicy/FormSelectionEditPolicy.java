/*
 * Suppresses selection handles and focus feedback on the host element while the viewer's selection
 * mediator holds a range, so a text range selection is not covered by element handles.
 * isRangeSelected is the shared check, and the subclasses in this package use it too.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpolicies.DefaultResizableEditPolicy;

import java.util.Collections;
import java.util.List;

/**
 * This Edit Policy will prevent selection when a region selection occurs
 *
 */
public class FormSelectionEditPolicy extends DefaultResizableEditPolicy {
	
	
	public void deactivate() {
		super.deactivate();
	}

	@Override
	protected List createSelectionHandles() {
		if (isRangeSelected()) {
			return Collections.EMPTY_LIST;			 
		}
		return super.createSelectionHandles();
	}

	@Override
	protected void showFocus() {
		if (isRangeSelected()) {
			return;			
		}		
		super.showFocus();
	}
	
	/**
	 * Reads the range from the selection mediator of the host's viewer. The viewer must be an
	 * XVEGraphicalViewerImpl or the cast fails.
	 */
	public boolean isRangeSelected() {
		Object r = EditorUtils.getSelectionMediator((XVEGraphicalViewerImpl) getHost().getViewer()).getRange();
		if (r!=null) {
			return true;			
		}
		return false;
	}

	
	/**
	 * On gaining focus, handles are added before the superclass records focus.
	 * createSelectionHandles still yields none while a range is selected.
	 */
	protected void setFocus(boolean focused) {
		if (focused) {
			addSelectionHandles();
		}
		super.setFocus(focused);
	}

	
}
