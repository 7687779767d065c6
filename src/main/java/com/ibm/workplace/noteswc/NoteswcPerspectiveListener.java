/*
 * Reacts to workbench perspective events by working on the static tables kept in NoteswcPlugin.
 * When a perspective opens, an obsolete id is closed. A placeholder id found in the lazy-load URL
 * table has its URL handed either to the operating system or to a background job that builds a
 * native control. A cai: URL also registers a listener that recycles the placeholder tab when the
 * matching page opens. Activation and closing keep the restored list, the hidden action sets, the
 * images, the grouping info and the tab data in step.
 */
package com.ibm.workplace.noteswc;

import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIAdapterListener;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIEvent;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIService;
import com.ibm.rcp.ui.launcher.IPlaceholderProvider;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.noteswc.util.CaiUrl;
import com.ibm.workplace.noteswc.util.GroupingInfoUtil;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Workbench perspective listener for this plugin. It closes perspectives listed as obsolete,
 * launches lazy-load URLs for opened placeholder perspectives, and releases per-perspective state
 * when one closes.
 */
class NoteswcPerspectiveListener extends PerspectiveAdapter {

	@Override
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor desc) {

		// An activated perspective leaves the restored list that perspectiveOpened filled.
		removePerspective(desc);

		// The hidden action sets are kept for the Domino designer perspective.
		String id = desc.getId();
		// These action sets are hidden again each time another perspective is activated; nothing
		// here shows them again.
		if (!"com.ibm.designer.domino.perspective".equals(id)) { //$NON-NLS-1$
			page.hideActionSet("org.eclipse.ui.edit.text.actionSet.annotationNavigation"); //$NON-NLS-1$
			page.hideActionSet("org.eclipse.ui.edit.text.actionSet.navigation"); //$NON-NLS-1$
			page.hideActionSet("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo"); //$NON-NLS-1$
			page.hideActionSet("org.eclipse.ui.externaltools.ExternalToolsSet"); //$NON-NLS-1$
			page.hideActionSet("org.eclipse.search.searchActionSet"); //$NON-NLS-1$
			page.hideActionSet("org.eclipse.wst.jsdt.ui.JavaActionSet2"); //$NON-NLS-1$
			page.hideActionSet("org.eclipse.ui.actionSet.openFiles"); //$NON-NLS-1$
		}
	}

	@Override
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor desc,
			String changeId) {
	}

	@Override
	public void perspectiveOpened(final IWorkbenchPage page, final IPerspectiveDescriptor desc) {
			
		// A null obsolete list means that no perspective counts as obsolete.
		if (NoteswcPlugin._obsoletePerspIds!=null && NoteswcPlugin._obsoletePerspIds.contains(desc.getId())){
			
		    if (NoteswcPlugin.s_logger.isLoggable(Level.FINE)){
 	    	 NoteswcPlugin.s_logger.log(Level.FINE, "Closing the obsolete " +
 	    	 		"perspectiveId: "+desc.getId()+" and title: "+desc.getLabel());
	    	}

		    // Closes the perspective, saving its parts and closing the page if it was the last
		    // perspective.
		    page.closePerspective(desc, true, true);
		    // Returning early keeps an obsolete id out of the restored list.
		    return;
		}

		NoteswcPlugin._restoredPerspectives.add(desc.getId());  // Add perspective in restored perspective list
		// Final so that the listener and the jobs below can capture it.
		final String url;
		// Only perspectives with an entry in the lazy-load URL table get further work. Any other
		// perspective is just recorded as restored.
		if ((url = (String) NoteswcPlugin._lazyLoadUrlTable.get(desc.getId())) != null) {
				
			// The two ClientBookmark URLs and every non-notes: URL are handed to the operating
			// system through Program.launch. All other notes: URLs get a native control built in a
			// background job.
			if(url.equalsIgnoreCase("notes:///ClientBookmark?OpenReplication") || //$NON-NLS-1$
					url.equalsIgnoreCase("notes:///ClientBookmark?OpenWorkspace") ||	 //$NON-NLS-1$
					!url.startsWith("notes:")){ //$NON-NLS-1$
				boolean caiUrl=url.startsWith("cai:"); //$NON-NLS-1$
				if(caiUrl){
					CompositeApplicationUIService caUiService = 
						NoteswcPlugin.getDefault().getCaUiService();
					if(caUiService != null){
						// A final copy so that the anonymous listener can remove itself through
						// it.
						final CompositeApplicationUIService finalCaUiService = caUiService;
						// Register before launching, so the PageOpenRequested event for this URL
						// cannot arrive before the listener exists. The listener removes itself
						// only when an event's page id occurs in the URL.
						caUiService.addListener(new CompositeApplicationUIAdapterListener(){
							
							@Override
							public void event(CompositeApplicationUIEvent caEvent) {
								if ("PageOpenRequested".equals(caEvent.getType())) { //$NON-NLS-1$
									// This is a substring match: any page id that appears anywhere
									// in the URL counts as this perspective's page.
									if (url.indexOf(caEvent.getPageId()) != -1) {
										// Acquire placeholder service
										SwitcherService switcher =NoteswcPlugin.getDefault().getSwitcherService();
										// When the switcher service is absent or is not a
										// placeholder provider, nothing is recycled and the
										// listener stays registered for later events.
										if(switcher instanceof IPlaceholderProvider){	
											IPlaceholderProvider provider = (IPlaceholderProvider)switcher;
											// Hands the placeholder tab to the opened page. The
											// page id is upper-cased before the call.
											boolean caTabRecycled = provider.recyclePlaceHolder(desc.getId(), caEvent.getPageId().toUpperCase());	
											// Once the tab is recycled, the URL leaves the
											// lazy-load table and this listener stops receiving
											// events.
											NoteswcPlugin.removeLazyPerspectiveEntry(url);
											finalCaUiService.removeListener(this);
											NoteswcPluginUtil.savePerspectiveData(caEvent.getPageId(), url);
											if (NotesWcLogger.get().isLoggable(Level.FINE)){
												   NotesWcLogger.get().log(Level.FINE, "Recycled placeholder perspective: "+desc.getId()+" with opened perspective: "+ caEvent.getPageId() + " with a boolean return value: " + caTabRecycled);
										}
										}
									}
								    // Runs for every PageOpenRequested event, matching or not, so
								    // any opened page leaves the pending set.
								    NoteswcPlugin._caPerspIds.remove(caEvent.getPageId());
								} else if ("ApplicationFailedToOpen".equals(caEvent.getType()) ||  //$NON-NLS-1$
								        "ApplicationLoadFailed".equals(caEvent.getType())) {   //$NON-NLS-1$
								    // A failure counts for this perspective only when its page id
								    // occurs in the URL; then both the pending id and the listener
								    // are dropped.
								    if (url.indexOf(caEvent.getPageId()) != -1) {
								        NoteswcPlugin._caPerspIds.remove(caEvent.getPageId());
								        finalCaUiService.removeListener(this);
								    }
								}
							}});
					    // Marks the page as pending. The listener above clears it when the page
					    // opens or fails to load.
					    String pageId = CaiUrl.getPageId(url);
						// A URL without a page id leaves nothing marked pending.
						if (pageId != null) {
							NoteswcPlugin._caPerspIds.add(pageId);
						}
					}
				}
				// Also reached for cai: URLs when no UI service exists, and then no listener or
				// pending entry is set.
				boolean couldLaunch = Program.launch(url);
				// The launch result is only logged; a failed launch leaves the placeholder
				// perspective open.
				if(NoteswcPlugin.s_logger.isLoggable(Level.FINE)){
			    	 NoteswcPlugin.s_logger.log(Level.FINE, "launching of url: " + url + " using SWT's Program.launch() returned: " +
			    			 couldLaunch);
			    	}
				return;
			}
			// perspectiveOpened returns right after scheduling, so the control is built later,
			// while the placeholder perspective is already open.
			Job job = new Job(NotesWcLogger.getResourceString("str.notes.plugin.lazyload.openperspective")) { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					// One-element array that acts as an out-parameter for the native call.
					final int[] hwnd = new int[1];
					// Create the native control outside the UI thread
					int retCode = NotesNativeCalls.createControl(0, url, 0, hwnd,
						NoteswcPlugin.class);
					// A nonzero return code means the bookmark failed to open. The placeholder
					// perspective is then closed on the UI thread, because this job runs off it.
					if(retCode != 0){
						if(NoteswcPlugin.s_logger.isLoggable(Level.FINE)){
						 	 NoteswcPlugin.s_logger.log(Level.FINE, "We got an error in opening startup bookmark: " + desc.getLabel() + 
									" having url: " + url + ". Error code: " + retCode);
						}
						UIJob uiJob= new UIJob(NotesWcLogger.getResourceString("str.notes.plugin.lazyload.closeperspective")) { //$NON-NLS-1$

							@Override
							public IStatus runInUIThread(IProgressMonitor uiMonitor) {
								// A null page skips the close, and the job still returns OK.
								if(page != null){
									page.closePerspective(desc, true, true);
									if(NoteswcPlugin.s_logger.isLoggable(Level.FINE)){
					 			 	 NoteswcPlugin.s_logger.log(Level.FINE, "Closing lazyLoadPerspective for bookmark: " + desc.getLabel() + " having url: " + url);
									}
									if (uiMonitor != null)
										uiMonitor.done();
								}
								return Status.OK_STATUS;
							}
						};
						// System jobs are hidden from the progress views.
						uiJob.setSystem(true);
						uiJob.schedule();
					}
					// OK is returned even when the control failed; the failure shows only in the
					// log and in the closed perspective.
					return Status.OK_STATUS;
				}

				
			};
			job.setSystem(true);
			job.schedule();
		}		
	}

	@Override
	public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor desc) {
		String perspId = desc.getId();
		// Removing the image from the table and disposing it frees the native image resource
		// exactly once per perspective id.
		Image image = (Image) NoteswcPlugin._lazyLoadImageTable.remove(perspId);
		if (image != null) {
			image.dispose();
		} 
		String perspId2= NoteswcPluginUtil.getFirstNotesPerspectiveOpened();
		// Clears the first-opened marker only when this perspective held it.
		if (perspId2 != null && perspId2.equals(desc.getId()))
			NoteswcPluginUtil.setFirstNotesPerspectiveOpened(null);
		
		// Remove Persp from grouping info 
		GroupingInfoUtil.getInstance().removeCAInfo(perspId);
	
		// If the workbench is closing, we do not need to perform any further action.
		if (PlatformUI.getWorkbench().isClosing()) {
			// When the workbench is shutting down, previous-session tab data is left untouched.
			return;
		}
		NoteswcPlugin._prevSessionTabs.remove(perspId);
			// Obtain list of opened perspectives in application. If it is zero 
			// then hide the action sets.
			IPerspectiveDescriptor [] perspectives = page.getOpenPerspectives();
			// With no perspectives left open, the previous-session tab list is reset. The
			// openFiles action set is not hidden on this path, unlike in perspectiveActivated.
			if (perspectives.length == 0) {
				NoteswcPlugin._prevSessionTabs.clear();
				page.hideActionSet("org.eclipse.ui.edit.text.actionSet.annotationNavigation"); //$NON-NLS-1$
				page.hideActionSet("org.eclipse.ui.edit.text.actionSet.navigation"); //$NON-NLS-1$
				page.hideActionSet("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo"); //$NON-NLS-1$
				page.hideActionSet("org.eclipse.ui.externaltools.ExternalToolsSet"); //$NON-NLS-1$
				page.hideActionSet("org.eclipse.search.searchActionSet"); //$NON-NLS-1$
				page.hideActionSet("org.eclipse.wst.jsdt.ui.JavaActionSet2"); //$NON-NLS-1$
			}
			// This runs after the shutdown check, so a perspective closed during workbench
			// shutdown keeps its restored-list entry.
			removePerspective(desc);
	}

	/**
	 * Keeps the restored-perspective list in step. It runs on activation and again on close.
	 */
	private void removePerspective(IPerspectiveDescriptor desc) {
		NoteswcPlugin._restoredPerspectives.remove(desc.getId());
	}
}
