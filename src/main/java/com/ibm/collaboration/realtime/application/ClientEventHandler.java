/*
 * Restarts the workbench when a RestartClientRequest message event arrives, and offers the same
 * restart as a static method that other code can call directly. registerEvents subscribes to that
 * single event, guiHandleMessageEvent passes matching events to restartClient, and restartClient
 * picks its path by platform. On Mac the restart is queued on the display thread; elsewhere a UI
 * job first asks for confirmation when chat windows are open.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Handle client events.
 */
public class ClientEventHandler extends MessageEventGuiAdapter implements MessageEventListenerInf {

	@Override
	protected void registerEvents() {
		registerEventListener(StandardMessageEventConstants.RestartClientRequest);
	}
	
	public void guiHandleMessageEvent(MessageEvent event) {
		if (event.matches(StandardMessageEventConstants.RestartClientRequest)) {
			restartClient();
		}
	}

	/**
	 * Restart the client.
	 */
	public static void restartClient() {
		// The Mac path restarts straight away, with no open-chat-window prompt.
		if (OSUtils.isMac()) {		// on Mac restart from within the display loop
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().restart();
				}
			});
		}
		else {		// otherwise run the restart in a job
			Job job = new UIJob("Restart Job") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// check if chat windows are open
					if (RTCEventHandler.getOpenChatWindowCount() > 0) {
						// Declining the question returns CANCEL_STATUS and the workbench keeps
						// running; with no open chat windows the question is never asked.
						if (!MessageDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(), Messages.ibmLotusSametimeConnect, Messages.openWindowExitPrompt)) {
							return Status.CANCEL_STATUS;
						}
					}

					PlatformUI.getWorkbench().restart();
					return Status.OK_STATUS;
				}
			};
			// As a system job it stays out of progress views, and interactive priority ranks it
			// ahead of lower-priority jobs; it starts no sooner than 250 ms after scheduling.
			job.setPriority(Job.INTERACTIVE);
			job.setSystem(true);
			job.schedule(250);
		}
	}
	
}
