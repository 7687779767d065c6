/*
 * A workbench page-book view that shows an events page for the active editor, or for the part that
 * a contributed-contents view stands for, and falls back to an empty placeholder page when no part
 * supplies one. It listens to page selections between init and dispose, and each selection from
 * another part binds the current events page back to this view. Part activation is deferred into a
 * system UI job, with a longer delay on the first activation, and is retried on a timer while the
 * window has no active page. Selection-provider calls and several adapter lookups are forwarded to
 * the current page's selection provider or to the active editor's events form.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.IEventsPage;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsContentProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.progress.UIJob;

public class EventsView extends PageBookView implements ISelectionListener, ISelectionProvider {
    
	/**
	 * Static, so it is shared by every instance: only the first activation scheduled after the
	 * class loads waits 1250 ms, and every later one waits 250 ms.
	 */
	private static boolean hasBeenInitialized = false;
	
    public void init(IViewSite site) throws PartInitException {
    	site.getPage().addSelectionListener(this);
    	super.init(site);
    }
	
    public void dispose() {
    	super.dispose();
    	getSite().getPage().removeSelectionListener(this);
    }
    
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		// Selections published by this view itself, and empty selections, are ignored, so the page
		// is only re-bound when another part selects something.
		if ((part == this) || (selection.isEmpty()))
			return;

		// Only events pages are told that this view hosts them; the placeholder page from
		// createDefaultPage is skipped.
		if (getCurrentPage() instanceof IEventsPage) {
			IEventsPage page = (IEventsPage) getCurrentPage();
			
			if(page != null)
				page.setHostWorkbenchPart(this);
		}
	}

	/**
	 * Placeholder page shown when no part supplies an events page; its control is built by
	 * XSPEventsPage.createEmptyContents.
	 */
	protected IPage createDefaultPage(PageBook book) {
		final org.eclipse.ui.part.Page page = new Page() {
			private Composite control;

			public void setFocus() {
			}

			public Control getControl() {
				return control;
			}

			public void createControl(Composite parent) {
				control = XSPEventsPage.createEmptyContents(parent);
			}
		};
		// The page is given its page site before its control is created inside the page book.
		initPage(page);
		page.createControl(book);
		setTitleToolTip(StringUtil.format(ResourceHandler.getString("EventsView.Events"))); //$NON-NLS-1$
		return page;
	}
	
	/**
	 * Asks the part for an IEventsPage adapter, then the platform adapter manager, which can load
	 * a registered factory; returning null leaves the default page in place for that part.
	 */
	protected PageRec doCreatePage(IWorkbenchPart part) {

		IEventsPage propertyPage = (IEventsPage) part.getAdapter(IEventsPage.class);

		if (propertyPage == null) {
			// some sort part may NOT extend IEventsPage
			propertyPage = (IEventsPage) Platform.getAdapterManager().loadAdapter(part, IEventsPage.class.getName());
		}
		
		if (propertyPage != null) {
			// Help is attached only when the page already owns an undisposed control at this
			// point, before createControl runs below.
			final Control control = propertyPage.getControl();
			if(control != null && !control.isDisposed()) {
				UIUtils.setInfoHelp(control, "com.ibm.designer.domino.ui.doc.eventsView");  //$NON-NLS-1$
			}

			initPage(propertyPage);
			propertyPage.setHostWorkbenchPart(this);
			propertyPage.createControl(getPageBook());
			
			
			// The events form is either the page's control itself or an adapter of the page; when
			// found it receives this view's site.
			EventsForm form = null;
			
			if(propertyPage.getControl() instanceof EventsForm) {
				form = (EventsForm)propertyPage.getControl();
			}
			else if(propertyPage instanceof IAdaptable) {
				form = (EventsForm)((IAdaptable)propertyPage).getAdapter(EventsForm.class);
			}
			
			if(form != null) {
				form.setViewSite(getViewSite());
			}
			// Runs after the control exists, so the new page opens showing the current selection.
			propertyPage.loadCurrentSelection();
			return new PageRec(part, propertyPage);
		}
		return null;
	}
	
	protected void doDestroyPage(IWorkbenchPart part, PageRec rec) {		
	}

	/**
	 * The first page is built for the active editor, or for no part when the site has no workbench
	 * page.
	 */
	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			return page.getActiveEditor();
		}
		return null;
	}

	/**
	 * Only editors get a page of their own; other parts pass only when they adapt to
	 * IContributedContentsView, as checked in partActivated.
	 */
	protected boolean isImportant(IWorkbenchPart part) {
		return (part instanceof IEditorPart);
	}
	
	/**
	 * For a contributed-contents view with a contributing part, that part is activated instead of
	 * the view itself. Otherwise, if the window has no active page yet, activation is retried
	 * later; if it has one, the part goes straight to the inherited handling.
	 */
	public void partActivated(final IWorkbenchPart part) {
		final IContributedContentsView view = (IContributedContentsView)part.getAdapter(IContributedContentsView.class);
        if(!isImportant(part) && view == null) {
        	return;
        }
        UIJob action = new UIJob(ResourceHandler.getString("EventsView.LoadXPageEventsView")) {

        	@Override
        	public IStatus runInUIThread(IProgressMonitor monitor) {
        		if(view != null) {
        			final IWorkbenchPart contributingPart = view.getContributingPart();
        			if(contributingPart != null) {
        				// EventsView.super reaches the inherited handling directly, so no second
        				// job is scheduled.
        				EventsView.super.partActivated(contributingPart);
        				return Status.OK_STATUS;
        			}
        		}
        		// no active page yet: retry the activation shortly
        		if(part.getSite().getWorkbenchWindow().getActivePage() == null) {
        			
        			Display.getDefault().asyncExec(new Runnable() {
        				public void run() {
        					Display.getDefault().timerExec(200, new Runnable() {
        						 public void run() {
        		         	         // Re-enters this class's partActivated, so each retry waits
        		         	         // the 200 ms timer and then a new job's 250 ms delay, about
        		         	         // 450 ms per round once the flag is set.
        		         	         EventsView.this.partActivated(part);
        		         		} 
        					});
     					}
        			});
        			
             	}
        		else {
        			EventsView.super.partActivated(part);
        		}
    			return Status.OK_STATUS;
        	}
        	
        };
        action.setPriority(Job.SHORT);
        action.setSystem(true);
       // The first call schedules the job after 1250 ms and sets the flag just below; each later
       // call, from any instance, uses 250 ms.
       action.schedule(hasBeenInitialized ? 250 : 1250) ;
       if(!hasBeenInitialized){ 
    	   hasBeenInitialized = true;        	
       }
	}
	
	/**
	 * The IContributedContentsView adapter reports the current contributing part each time it is
	 * asked, not a part fixed when the adapter was created.
	 */
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == IContributedContentsView.class) {
			return new IContributedContentsView() {
				public IWorkbenchPart getContributingPart() {
					return getCurrentContributingPart();
				}
			};
		}
		// These four types are answered by the events form of the active editor's events page,
		// found the same way as in doCreatePage. The result is null when there is no such page;
		// when there is a page but no form, the lookup falls through to super.
		if (adapter == SimpleActionsContentProvider.class || adapter == ServerEventsChooserComposite.class
				|| adapter == ClientEventsChooserComposite.class || adapter == IFile.class ) {
			
			IEventsPage propertyPage = null;
			
			IWorkbenchPart part = EditorUtils.getActiveEditor();
			
			if (part != null) {
				propertyPage = (IEventsPage) part.getAdapter(IEventsPage.class);
			}

			if (propertyPage == null) {
				// some sort part may NOT extend IEventsPage
				if (part != null) {
					propertyPage = (IEventsPage) Platform.getAdapterManager().loadAdapter(part, IEventsPage.class.getName());
				}
				if(propertyPage == null) {
					return null;
				}
			}
			EventsForm form = null;
			
			if(propertyPage.getControl() instanceof EventsForm) {
				form = (EventsForm)propertyPage.getControl();
			}
			else if(propertyPage instanceof IAdaptable) {
				form = (EventsForm)((IAdaptable)propertyPage).getAdapter(EventsForm.class);
			}
			
			if(form != null) {
				return form.getAdapter(adapter);
			}
		}
		return super.getAdapter(adapter);
	}

	/**
	 * All four selection-provider methods delegate to getSelectionProvider, the inherited provider
	 * that forwards to the current page's site selection provider.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		getSelectionProvider().addSelectionChangedListener(listener);
		
	}

	public ISelection getSelection() {
		return getSelectionProvider().getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		getSelectionProvider().removeSelectionChangedListener(listener);
		
	}

	public void setSelection(ISelection selection) {
		getSelectionProvider().setSelection(selection);		
	}
	
    /**
     * An events page whose site has no selection provider becomes its own provider, so the
     * selection this view forwards comes from that page.
     */
    protected void showPageRec(PageRec pageRec) {

        if (pageRec != null) {
        	IPageSite site = getPageSite(pageRec.page);
            if (site.getSelectionProvider() == null && pageRec.page instanceof IEventsPage) {
            	site.setSelectionProvider((IEventsPage)pageRec.page);
            }
        }
        super.showPageRec(pageRec);
    }

}
