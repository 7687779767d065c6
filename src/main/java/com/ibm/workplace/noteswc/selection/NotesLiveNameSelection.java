/*
 * A field selection for a name value that also acts as a live-name selection. getLiveName builds a
 * live name from the display name and category flag through LiveNameAccess. getAdapter answers
 * LiveNameSelection and IActionFilter with this object. testAttribute consults the live-name
 * service's action filter before falling back to the inherited test.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.util.LiveNameAccess;

import java.util.logging.Level;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;

public class NotesLiveNameSelection extends NotesFieldSelection implements IAdaptable, LiveNameSelection {

	private static final String LIVENAME_FILTER = "livename_filter";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.realtime.livenames.LiveNameSelection#getLiveName()
	 */
	public LiveName getLiveName() {
		// Built anew on each call, so it reflects the current display name and category flag.
		return LiveNameAccess.buildLiveName(getDisplayName(), isCategory());
	}

	public NotesLiveNameSelection() {
		super();
	}

	/**
	 * Creates a NotesLiveNameSelection instance initializing it with the specified value
	 * 
	 * @param value
	 *            displayable string value
	 */
	public NotesLiveNameSelection(String value) {
		super();
		setDisplayName(value);
	}

	public Object getAdapter(Class adapter) {
		Object retVal = null;

		// Requests for LiveNameSelection or IActionFilter return this object; any other adapter
		// type goes to the superclass.
		if (adapter.equals(LiveNameSelection.class)) {
			retVal = this;
		}

		if (adapter.equals(IActionFilter.class)) {
			retVal = this;
		}

		if (retVal == null) {
			retVal = super.getAdapter(adapter);
		}

		return retVal;
	}

	public boolean testAttribute(Object target, String name, String value) {
		boolean retBool = false;

		// The filter registered under "livename_filter" is asked first. The result stays false if
		// the hub is not initialized, if there is no service or filter, or if a ServiceException
		// occurs.
		if (ServiceHub.isInitialized()) {
			try {
				LiveNameService svc = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
				if (svc != null) {
					LiveNameActionFilter fil = svc.getLiveNameActionFilter(LIVENAME_FILTER);
					if (fil != null) {
						retBool = fil.testAttribute(target, name, value);
					}
				}
			} catch (ServiceException e) {
				// The failure is only logged at FINEST and is otherwise treated as a false answer.
				if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
					NotesWcLogger.get().finest(
							"Error in NotesLiveNameSelection trying to testAttribute  " + name + " with value " + value);
				}
			}
		}

		// no previous result (false) then go to the superclass
		if (!retBool) {
			retBool = super.testAttribute(target, name, value);
		}
		return retBool;
	}
}
