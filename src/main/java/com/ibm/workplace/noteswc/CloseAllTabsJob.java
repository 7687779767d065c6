package com.ibm.workplace.noteswc;

import com.ibm.rcp.ui.launcher.IPlaceholderProvider;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CloseAllTabsJob extends NotesWcDefaultUIJob {

  public CloseAllTabsJob(String name) {
    super(name);
  }

  /**
   * Runs on the UI thread. It closes every window except the primary and Designer windows, and
   * then prunes perspectives in the primary window.
   */
  public IStatus controlledRunInUIThread(IProgressMonitor monitor) {
    // recycle place holder tabs
    Collection collection = NoteswcPlugin._lazyLoadPerspectiveTable.values();
    if (collection.size() != 0) {
      Iterator iter = collection.iterator();
      // Only the string values are copied into a separate list before recycling, so the table
      // itself is not iterated while it may be changing.
      List lazyLoadPerspectiveTableCopy = new ArrayList();
      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof String) {
          lazyLoadPerspectiveTableCopy.add((String) obj);
        }
      }
      SwitcherService service = NoteswcPlugin.getDefault().getSwitcherService();
      if (service instanceof IPlaceholderProvider) {
        for (Iterator iterator = lazyLoadPerspectiveTableCopy.iterator(); iterator.hasNext();) {
          String perspectiveId = (String) iterator.next();
          ((IPlaceholderProvider) service).recyclePlaceHolder(perspectiveId, null);
        }
      }
    }

    // there are scenarios where we have to close all the workbench
    // windows except for the Notes Primary and Designer windows.
    IWorkbenchWindow hannoverWin = NoteswcPluginUtil.getPrimaryWindow();
    IWorkbenchWindow designerWin = NoteswcPluginUtil.getDesignerWindow();

    IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
    if ((windows != null)) {
      for (int i = 0; i < windows.length; i++) {
        // The windows are compared by identity. A null primary or Designer window matches nothing,
        // so that window is closed too.
        if (hannoverWin != windows[i] && designerWin != windows[i]) {
          // Closing a shell that is already disposed would throw, so disposed shells are skipped.
          if (!windows[i].getShell().isDisposed())
            windows[i].getShell().close();
        }
      }

      // Now close all pages in the primary window except designer/service and
      // the
      // Notes views that is currently open

      if (hannoverWin != null && hannoverWin != designerWin) {
        IWorkbenchPage page = hannoverWin.getActivePage();
        if (page != null) {
          IPerspectiveDescriptor[] descriptors = page.getOpenPerspectives();
          for (int j = 0; j < descriptors.length; j++) {
            // close if it is a tab opened in the previous session
            // or if it isn't a notes perspective
            if (NoteswcPlugin._prevSessionTabs.containsKey(descriptors[j].getId())
                || descriptors[j].getId().indexOf("com.ibm.notes.client.views") == -1) {
              page.closePerspective(descriptors[j], true, true);
            }
          }
        }
      }
    }

    return Status.OK_STATUS;
  }
}
