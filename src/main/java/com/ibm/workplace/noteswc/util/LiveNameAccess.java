/*
 * Turns a name string into a live name and wraps it in a LiveNameSelection whose IActionFilter
 * adapter comes from the LiveNameService found through ServiceHub. If there is no service, the
 * adapter is a filter that accepts everything. buildLiveNameSelection relies on buildLiveName, so
 * a blank or category name gives a null selection. The other two helpers hand out or pass through
 * NotesLiveNameSelection objects typed as NotesDocumentSummary.
 */
package com.ibm.workplace.noteswc.util;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.selection.NotesDocumentSummary;
import com.ibm.workplace.noteswc.selection.NotesLiveName;
import com.ibm.workplace.noteswc.selection.NotesLiveNameSelection;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IActionFilter;

public class LiveNameAccess {

	static Logger s_logger = NotesWcLogger.get();

	/**
	 * Returns the argument cast when it is a NotesLiveNameSelection; null or any other type gives
	 * null.
	 */
	public static NotesDocumentSummary setDocContext(Object nlnSeletion) {
		if (nlnSeletion instanceof NotesLiveNameSelection) {
			final NotesLiveNameSelection name = (NotesLiveNameSelection) nlnSeletion;
			return name;
		}
		return null;
	}
	
	public static NotesDocumentSummary newLiveNameSelection() {
		return new NotesLiveNameSelection();
	}

	@SuppressWarnings( "unchecked" )
	public static LiveNameSelection buildLiveNameSelection(final String name, boolean isCategory) {

		LiveNameSelection ns = null;
		// When ln is null (category, blank name, or an unresolved name), no selection is built and
		// null is returned.
		final LiveName ln = buildLiveName(name, isCategory);
		if (ln != null) {
			ns = new LiveNameSelection() {
				private static final String LIVENAME_INBOX_FILTER = "livename_inbox";
				// Cached per selection; the lookup happens only on the first IActionFilter request
				// and is retried while it stays null.
				private LiveNameService svc = null;
				private IActionFilter filter;

				public LiveName getLiveName() {
					return ln;
				}
				
				public Object getAdapter(@SuppressWarnings("rawtypes") Class adapterClass) {
					Object adapter = null;
				
					// Every other adapter class gets null.
					if (IActionFilter.class.equals(adapterClass)){
						try {
							if(svc == null)
								svc = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE) ;
							// A null service falls back to the accept-all filter, while an
							// exception from the lookup or from getLiveNameActionFilter is logged
							// at FINEST and yields null.
							if(svc != null)
								adapter = svc.getLiveNameActionFilter(LIVENAME_INBOX_FILTER);
							else 
								adapter = getFilter();
						} catch (Exception e) {
							if (s_logger.isLoggable(Level.FINEST)){
								s_logger.finest("Exception while getting LiveNameService  : " + e.getMessage()); //$NLS-1$ 
							}
						}					
					}
					return adapter;
				}
				/**
				 * Returns an action filter, if none exists creates one.
				 * Uses lazy initializatoin mechanism.
				 * 
				 * @return action filter for this livename.
				 */
				private IActionFilter getFilter() {
					if (filter == null){
						filter = new IActionFilter(){
							public boolean testAttribute(Object target, String name, String value) {
								// Passes every attribute test, whatever the target, name or value.
								return true;
							}					};
					}	
					return filter;
				} 
				
			};
		}
		return ns;
	}

	/*
	 * Categories and blank names yield no live name.
	 */
	public static LiveName buildLiveName(final String name, boolean isCategory)  {

		LiveName ln = null;
		// Trimming makes "   " count as blank; isCategory alone suppresses resolution even for a
		// real name.
		if (name != null && !("".equals(name.trim())) && !isCategory){
			ln = NotesLiveName.resolve(name);
		}
		return ln;
	}
}
