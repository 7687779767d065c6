/*
 * Adapts the NotesView to the workbench view-part contract by keeping the IViewSite handed to init
 * and answering site, action-bar and secondary-id queries from it. Dirty changes go to the context
 * at once, and the property-change event is sent later on the UI thread. Tab menus are wired
 * lazily: setFocus calls hookupTabMenus until a call sets addedTabMenus. Closing the part closes
 * its perspective, either directly or through a UI job, and logs how long it took.
 */
package com.ibm.workplace.noteswc.views;

import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.action.OpenInDesignerActionItem;
import com.ibm.workplace.noteswc.listeners.TabMenuListener;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

public class NotesViewPart extends NotesView implements IViewPart {

  /**
   * Set only by init; stays null until the workbench calls init, so getSite and getViewSite return
   * null before then.
   */
  private IViewSite viewSite;
  /**
   * Becomes true once tab menus are wired, or once the component-app case is detected; until then
   * each setFocus tries again.
   */
  private boolean   addedTabMenus;

  /**
   * Stores the site through the one-argument init, then keeps the memento in the inherited
   * _memento field.
   */
  public void init(IViewSite site, IMemento memento) throws PartInitException {
    init(site);
    _memento = memento;
  }

  @Override
  public IWorkbenchPartSite getSite() {
    return viewSite;
  }

  /*
   * @see IViewPart#getViewSite()
   */
  @Override
  public IViewSite getViewSite() {
    return viewSite;
  }

  /*
   * @see IViewPart#init(IViewSite viewSite)
   */
  public void init(IViewSite viewSite) throws PartInitException {
    this.viewSite = viewSite;
  }

  @Override
  public IActionBars getActionBars() {
    if (getViewSite() != null) {
      return getViewSite().getActionBars();
    }
    return null;
  }

  @Override
  public String getSecondaryId() {
    if (getViewSite() != null) {
      return getViewSite().getSecondaryId();
    }
    return null;
  }

  @Override
  public void setDirty(boolean isDirty) {
    // Do not do anything if the perspective is already dirty
    if (this.isDirty) {
      return;
    }

    this.isDirty = isDirty;
    getContext().setDirty(isDirty);

    // The property-change event is queued as a UIJob, so listeners receive it on the UI thread
    // whichever thread called setDirty.
    UIJob uiJob = new UIJob("SetDirtyState") { //$NON-NLS-1$
      @Override
      public IStatus runInUIThread(IProgressMonitor monitor) {
        firePropertyChange(PROP_DIRTY);
        return Status.OK_STATUS;
      }
    };
    uiJob.schedule();

  }

  @Override
  public void hookupTabMenus() {
    // Bypass if running in components app, no menus available
    if (isCompApp()) {
      addedTabMenus = true;
      return;
    }

    SwitcherService switcherService = NoteswcPlugin.getDefault().getSwitcherService();
    // Each early return below leaves addedTabMenus false, so the next setFocus repeats the whole
    // lookup.
    if (switcherService == null) {
      return;
    }
    IActionBars actionBars =
        switcherService.getActionBars(getSite().getWorkbenchWindow(), _perspDescriptor.getId());
    if (actionBars == null) {
      return;
    }
    IMenuManager menuMgr = actionBars.getMenuManager();
    if (menuMgr == null) {
      return;
    }

    // The Open in Designer item is inserted after "openInNewWindow" only when the id is not found,
    // so repeated calls for the same menu add no duplicate.
    IContributionItem openInDesignerItem = menuMgr.find("com.ibm.notes.client.openInDesigner"); //$NON-NLS-1$
    if (openInDesignerItem == null) {
      openInDesignerItem = OpenInDesignerActionItem.getItem();
      menuMgr.insertAfter("openInNewWindow", openInDesignerItem); //$NON-NLS-1$
    }

    // Registers this window's menu manager, and this part under its perspective id, with the
    // shared tab-menu listener.
    TabMenuListener.addMenuManager(menuMgr, getSite().getWorkbenchWindow());
    TabMenuListener.addPerspective(_perspDescriptor.getId(), this);
    addedTabMenus = true;
  }

  @Override
  public void setFocus() {
    super.setFocus();

    if (!addedTabMenus) {
      hookupTabMenus();
    }
  }

  @Override
  public void handleClose() {
    long start = System.currentTimeMillis();

    IWorkbenchPage page = getSite().getPage();
    // With no page, the method returns before the timing log below is written.
    if (page == null) {
      return;
    }

    AbstractNotesControl notesControl = getNotesControl();
    // Closes only while the control and its parent are still live, so a part that is being
    // disposed or is already gone is not closed a second time.
    if (notesControl != null && !notesControl.isDisposing() && !notesControl.isDisposed()
        && !notesControl.getParent().isDisposed()) {

      if (_logger.isLoggable(Level.FINEST)) {
        _logger.log(Level.FINEST, "Closing NotesView as a perspective: " + this);
      }

      // A created part closes its perspective right away; otherwise the close is deferred to a
      // system UIJob, which runs on the UI thread and is hidden from the user. Both calls pass
      // true for saving parts and closing the page.
      if (_isPartCreated) {
        page.closePerspective(_perspDescriptor, true, true);
      } else {
        UIJob uiJob = new UIJob(NotesWcLogger.getResourceString("str.notes.view.closepart")) { //$NON-NLS-1$
              @Override
              public IStatus runInUIThread(IProgressMonitor monitor) {
                getSite().getPage().closePerspective(_perspDescriptor, true, true);
                return Status.OK_STATUS;
              }
            };
        uiJob.setSystem(true);
        uiJob.schedule();
      }
    }
    // The measured time covers only this method, not the deferred close job.
    long end = System.currentTimeMillis();
    if (PerformanceDataLogger.getInstance().isEnabled()) {
      PerformanceDataLogger.getInstance().log(
          "The closeSelf() of NotesView took: " + (end - start) + " milliseconds");
    }
  }

  @Override
  public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
    // A request for this object's own runtime class returns the part itself; every other adapter
    // goes to the superclass.
    if (adapter.equals(getClass())) {
      return this;
    }
    return super.getAdapter(adapter);
  }

}
