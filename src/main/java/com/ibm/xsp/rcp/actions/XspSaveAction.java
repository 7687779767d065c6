/*
 * Saves the wrapped browser page through the workbench progress service, with the work queued onto
 * the UI thread. A wrapper that is not dirty returns at once. Otherwise the save runs later: an
 * InvocationTargetException from it brings up an error box asking the user to retry, while an
 * interruption is only traced.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.ResourceHandler;
import com.ibm.xsp.rcp.XspBrowserWrapper;
import com.ibm.xsp.rcp.util.DialogUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IProgressService;

public class XspSaveAction extends Action {
	private XspBrowserWrapper _xspViewPart;

	public XspSaveAction(XspBrowserWrapper page) {
		super();
		// A null argument fails this test and leaves the field null.
		if(page instanceof XspBrowserWrapper){
			_xspViewPart = page;
		}
	}

	public void run() {
		if(null!=_xspViewPart && ! _xspViewPart.isDirty()){
			return;
		}
		// asyncExec returns at once, so run finishes before the save starts and callers cannot see
		// its outcome.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = RcpPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
				IWorkbench workbench = window.getWorkbench();
				IProgressService swtSPS = workbench.getProgressService();
				try {
					// Runs in the UI thread (fork false) and can be cancelled; failures and
					// cancellation are traced; failures are also shown to the user.
					swtSPS.run(false, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							_xspViewPart.doFileSave(monitor);					
						}
					});
				} catch (InvocationTargetException e) {
					if(RcpLogger.RCP.isTraceDebugEnabled()) {
						RcpLogger.RCP.traceDebugp(this, "run", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					DialogUtils.showErrorBox(ResourceHandler.getString("XspViewPart.saveFailed"),ResourceHandler.getString("XspViewPart.retrySave")); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (InterruptedException e) {
					if(RcpLogger.RCP.isTraceDebugEnabled()) {
						RcpLogger.RCP.traceDebugp(this, "run", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

			}
		});

	}
}
