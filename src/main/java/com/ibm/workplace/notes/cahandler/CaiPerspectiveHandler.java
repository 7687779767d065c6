/*
 * Reacts to a composite application page-open event by finding a placeholder perspective already
 * opened for the same Notes content and handing it over to the newly opened page. The constructor
 * stores an external URL, a Notes URL, an optional perspective id that overrides the event's page
 * id, and a default-frame flag. handlePrePerspectiveOpen tries those URLs in turn, and then a
 * bookmark URL built from the page's application, first against the plugin's lazy-load table and
 * then against the previous-session tabs. A match is either recycled through the switcher service
 * or closed. For every page-open event, the chosen page id is then saved together with the URLs
 * and the flag.
 */
package com.ibm.workplace.notes.cahandler;

import com.ibm.rcp.portal.app.ui.internal.service.CompositeApplicationUIService;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIEvent;
import com.ibm.rcp.topology.Navigation;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.rcp.ui.launcher.IPlaceholderProvider;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.wps.app.cai.guid.GUID;
import com.ibm.wps.app.exceptions.CompositeApplicationException;

import java.net.URL;
import java.util.logging.Level;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class CaiPerspectiveHandler {

	private String _externalUrl;
	private String _notesUrl;
	private String _perspectiveId;
	private boolean _isDefaultFrame;

	/**
	 * Values are kept as given, and any of the strings may be null: a null URL is simply skipped
	 * during lookup, and a null perspective id keeps the event's page id.
	 */
	public CaiPerspectiveHandler(String externalUrl, String notesUrl, String perspectiveId, boolean isDefaultFrame)
	{
		_externalUrl = externalUrl;
		_notesUrl = notesUrl;
		_perspectiveId = perspectiveId;
		_isDefaultFrame = isDefaultFrame;
	}
	/**
	 * Leaves every field null and the flag false, so a page-open lookup then depends only on the
	 * bookmark URL.
	 */
	public CaiPerspectiveHandler() {
	}

	/**
	 * Handles a page open request: the event carries the pageId of the tab that is requested to be opened.
	 * The pageId is matched against the lazy or restored placeholder perspectives, and a matching
	 * placeholder is recycled with the opened perspective.
	 * */
	public void handlePrePerspectiveOpen(com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIEvent caEvent) {
		// Events of any other type are ignored entirely.
		if ("PageOpenRequested".equals(caEvent.getType()))
		{			
			String caPageId = caEvent.getPageId();
			String notesUrl = _externalUrl;
			String caiUrl = null;
			// The bookmark URL is built only when the topology knows the page and names its
			// application GUID. Any missing piece or caught exception leaves caiUrl null, and the
			// lookups below still run.
			TopologyHandler topologyHandler = NoteswcPlugin.getDefault().getTopologyHandler();
			if (topologyHandler != null) {
				Navigation nav = topologyHandler.getNavigation(caPageId);
				if (nav != null)
				{
					String guid = nav.getApplication();
					if (guid != null)
					{
						CompositeApplicationUIService caUiInternalService = NoteswcPlugin.getDefault().getCaUiInternalService();
						if (caUiInternalService != null) {
							URL url;
							try {
								url = caUiInternalService.createBookmarkUrl(new GUID(guid), caPageId);
								caiUrl = url.toString();
							} catch (IllegalArgumentException e) {
								if(NotesWcLogger.get().isLoggable(Level.FINE)){
									NotesWcLogger.get().log(Level.FINE, "Exception in handling CAI url in CaiPerspectiveHandler", e);
								}
							} catch (CompositeApplicationException e) {
								if(NotesWcLogger.get().isLoggable(Level.FINE)){
									NotesWcLogger.get().log(Level.FINE, "Exception in handling CAI url in CaiPerspectiveHandler", e);
								}
							}
						}
					}
				}				
			}
			// Lookup order is the external URL, then the Notes URL, then the bookmark URL in the
			// lazy-load table, then the bookmark URL among previous-session tabs. notesUrl ends as
			// the last URL tried in the first two steps, or as the bookmark URL if the third step
			// matches. It is the key that is later removed from the lazy-load table.
			String lazyItemPerspId = null;
			if (notesUrl != null) {
				lazyItemPerspId = NoteswcPlugin.getLazyLoadPerspective(notesUrl, _isDefaultFrame);
			}
			if (lazyItemPerspId == null && _notesUrl != null) {
				notesUrl = _notesUrl;
				lazyItemPerspId = NoteswcPlugin.getLazyLoadPerspective(notesUrl, _isDefaultFrame);
			}
			if(null == lazyItemPerspId ){

				//Short-Circuit this if there isn't anything to find.
				if (!NoteswcPlugin._lazyLoadPerspectiveTable.isEmpty()) {
					lazyItemPerspId = NoteswcPlugin.getLazyLoadPerspective(caiUrl, this._isDefaultFrame);
					if (lazyItemPerspId != null) {
						notesUrl = caiUrl;
					}
				}
				
				if (lazyItemPerspId == null && !NoteswcPlugin._prevSessionTabs.isEmpty()) {
					//Check for a perspective restored from the previous session.
					lazyItemPerspId = NoteswcPlugin.getRestoredPerspective(caiUrl);
					if (lazyItemPerspId != null) {
						boolean isAlreadyOpen = !NoteswcPlugin.isRestoredPerspective(lazyItemPerspId);

						//If the perspective is currently open in this Notes session, then don't steal it.
						if (isAlreadyOpen) {
							lazyItemPerspId = null;
						}
					}
				}
			}
			// The override id replaces the event's page id for the registry check, for the recycle
			// and for the saved data alike.
			if(_perspectiveId != null){
				caPageId = _perspectiveId;
			}
			if (null != lazyItemPerspId) {

				if(NotesWcLogger.get().isLoggable(Level.FINE)){
					NotesWcLogger.get().log(Level.FINE,"The lazyItemPerspId for url: " + notesUrl + " is: " + lazyItemPerspId);		
				}
				IWorkbench workbench = PlatformUI.getWorkbench();
				IPerspectiveRegistry perspRegistry = workbench.getPerspectiveRegistry();
				// With no registered perspective for the page id there is nothing to recycle into.
				// The placeholder is therefore closed on the primary window's active page without
				// saving its parts, and its lazy-load entry is left in place.
				IPerspectiveDescriptor caPageDescriptor = perspRegistry.findPerspectiveWithId(caPageId);
				if(caPageDescriptor == null) {
					IWorkbenchPage page = NoteswcPluginUtil.getPrimaryWindow().getActivePage();
					if(page != null){
						IPerspectiveDescriptor desc = perspRegistry.findPerspectiveWithId(lazyItemPerspId);
						page.closePerspective(desc, false, true);						

						if(NotesWcLogger.get().isLoggable(Level.FINE)){
							NotesWcLogger.get().log(Level.FINE,"Closed our dummy perspective for notesUrl: " + notesUrl + " as the JavaView perspId doesn't exist in registry");		
						}
					}
				}
				else{
					SwitcherService switcher = NoteswcPlugin.getDefault().getSwitcherService();
					// Recycling needs a switcher that is also a placeholder provider; otherwise
					// nothing happens here. When it is one, the lazy-load entry for notesUrl is
					// removed whether or not recycling succeeded.
					if (switcher instanceof IPlaceholderProvider) {
						IPlaceholderProvider provider = (IPlaceholderProvider)switcher;
						//allow changing the perspective id to the one of the CAI JavaView
						boolean couldRecycle = provider.recyclePlaceHolder(lazyItemPerspId, caPageId);

						NoteswcPlugin.removeLazyPerspectiveEntry(notesUrl);					

						if(NotesWcLogger.get().isLoggable(Level.FINE)){
							NotesWcLogger.get().log(Level.FINE,"Recycled placeholder perspective: " + lazyItemPerspId + " with opened perspective: " + caPageId + " with a boolean return value: " + couldRecycle);		
						}					
					}	
				}									
			}else
				if(NotesWcLogger.get().isLoggable(Level.FINEST)){
					NotesWcLogger.get().log(Level.FINE, "We didn't get a lazy or restored perspective for CaiURL: " + caiUrl);
				}
			NoteswcPluginUtil.savePerspectiveData(caPageId, notesUrl + "^" + _isDefaultFrame + "^" + caiUrl);
		}	
	}
}
