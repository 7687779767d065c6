/*
 * Reacts to a failed debugger connection by opening a failed-to-connect dialog on a workbench
 * shell. It returns TRUE once the dialog has been shown. Private launch configurations return
 * FALSE without any dialog.
 */
package com.ibm.jscript.debugger.internal.launcher;

import com.ibm.designer.domino.menus.FailedToConnectMessageDialog;
import com.ibm.jscript.debug.ResourceHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ConnectionErrorStatusHandler implements IStatusHandler {

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus,
    * java.lang.Object)
    */
   public Object handleStatus(IStatus status, Object source) throws CoreException {
      if (source instanceof ILaunchConfiguration) {
         ILaunchConfiguration config = (ILaunchConfiguration) source;
         // Private configurations are not shown to the user, so no dialog is raised for them.
         if (DebugUITools.isPrivate(config)) {
            return Boolean.FALSE;
         }
      }
      Shell shell = getShell();

      String title = ResourceHandler.getString("ConnectionErrorStatusHandler.DebugError"); //$NON-NLS-1$
      String text = ResourceHandler.getString("ConnectionErrorStatusHandler.Failedtoconnect"); //$NON-NLS-1$
      FailedToConnectMessageDialog dlg = new FailedToConnectMessageDialog(shell);
      dlg.open();

      return Boolean.TRUE;
   }

   /**
    * Prefers the active window's shell; with no active window it uses the first open window, and
    * returns null when there are none.
    */
   public static Shell getShell() {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      if (window == null) {
         IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
         return (windows.length > 0) ? windows[0].getShell() : null;
      }
      return window.getShell();
   }

}
