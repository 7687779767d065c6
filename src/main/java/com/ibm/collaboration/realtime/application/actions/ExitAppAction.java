package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.ExitHintDialog;
import com.ibm.collaboration.realtime.application.RTCEventHandler;
import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.RTCMenuManager;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * This class is used to exit the RTC application.
 * 
 */
public class ExitAppAction implements IWorkbenchWindowActionDelegate, IActionDelegate2
{
	/** */
	public static final Logger logger = Logger.getLogger(ExitAppAction.class.getPackage().getName());

	/** Preference store name for global preferences */
	private static final String GLOBAL_PREF_QUALIFIER = "com.ibm.collaboration.realtime";

	/** Preference setting for starting with broker enabled */
	public static final String PREF_START_BROKER = "startBroker";

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
	 * )
	 */
	public void init(IWorkbenchWindow window)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#init(org.eclipse.jface.action.IAction)
	 */
	public void init(IAction action)
	{
		// Checked once, when the delegate is initialised; later changes to this setting are not
		// picked up.
		if (LoginActivator.getDefault().disableExit())
			action.setEnabled(false);
	}

	public void runWithEvent(IAction action, Event event)
	{
		run(action);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.IActionDelegate#run(org.eclipse
	 * .jface.action.IAction)
	 */
	public void run(final IAction action)
	{
		// Runs synchronously on the UI thread, because the dialogs and workbench calls below need
		// it.
		DisplayLoop.getDisplay().syncExec
		(
			new Runnable()
			{
				public void run()
				{
					// Before the workbench window exists, the app shuts down without any prompts.
					if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
						// workbench window not yet created
						performShutdown();
						return;
					}

					// check first that if Live Update is enabled and exit-hint box "dont-show-again"
					// is not enabled then only we display the Live-Update popup window
					String showliveupdatePopupPref = RTCMainPlugin.getDefault().getPref("showLiveupdatePopup");

					// The Live Update hint is shown only when the preference is exactly "true" and
					// Live Update is on; cancelling the hint aborts the exit.
					if (showliveupdatePopupPref != null && showliveupdatePopupPref.compareTo("true") == 0)
						if (PlatformUtil.isLiveUpdateEnabled() && new ExitHintDialog(getShell()).open() != Window.OK)
							return;

					// Ask for confirmation while chat windows are open
					if (RTCEventHandler.getOpenChatWindowCount() > 0) {
						// With chat windows open this confirmation always replaces the exit
						// prompt, ignoring the don't-show-again setting.
						if (MessageDialog.openQuestion(getShell(), Messages.ibmLotusSametimeConnect, Messages.openWindowExitPrompt)) {
							performShutdown();
						}
						return;
					} else {
						// skip the exit prompt if the user chose not to see it again
						String showExitpopup = RTCMainPlugin.getDefault().getPref("showexitpopup");

						// Only the exact value "false" skips the prompt; a missing value or any
						// other value still shows it.
						if (showExitpopup != null && RTCMainPlugin.getDefault().getPref("showexitpopup").compareTo("false") == 0) {
							performShutdown();
							return;
						}

						// show exit hint box
						MessageDialogWithToggle exitAppMessageDialog = MessageDialogWithToggle.openYesNoQuestion
						(
							getShell(),
							Messages.exit_popup_title,
							Messages.are_you_sure_you_want,
							Messages.do_not_show_again,
							false,
							null,
							null
						);

						int returnCode = exitAppMessageDialog.getReturnCode();
						boolean userSelected = exitAppMessageDialog.getToggleState();

						// The toggle is saved even when the user answers No.
						if (userSelected)
							RTCMainPlugin.getDefault().storePref("showexitpopup", "false");
						else
							RTCMainPlugin.getDefault().storePref("showexitpopup", "true");

						// exit only when the user confirmed
						if (returnCode == IDialogConstants.YES_ID) {
							// When this preference is set, stored credentials are deleted before
							// shutdown; a failed delete is printed and the shutdown still goes
							// ahead.
							if (LoginActivator.getDefault().getPrefAsBoolean("resetAfterLogout")) {
								ICredentialStoreMgr credentialStoreMgr = CredentialStoreUtil.getCredentialStoreMgr();

								if (credentialStoreMgr != null) {
									try {
										credentialStoreMgr.deleteCredStore();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							performShutdown();
						}
					}
				}
			}
		);		
	}

	/**
	 * Return the active Shell of the default Display.
	 * @return the active Shell of the default Display
	 */
	private Shell getShell()
	{
		return Display.getDefault().getActiveShell();
	}

	private void performShutdown()
	{
		// Cleared on every exit, so the Live Update hint does not come back on the next exit.
		RTCMainPlugin.getDefault().storePref("showLiveupdatePopup", "false");
		RTCMenuManager.disposeTray();
		WorkbenchAdapter.getInstance().close();
		// The broker process is killed last, after the workbench has closed.
		killSametimeEXE();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	/**
	 * Kill sametime.exe if Sametime broker was started from startup
	 */
	private void killSametimeEXE()
	{
		// Only when the broker was set to start with the app; the preference defaults to false.
		if (Platform.getPreferencesService().getBoolean(GLOBAL_PREF_QUALIFIER, PREF_START_BROKER, false, null)) {
			List<String> pid = getPid();

			for (int i = 0; i < pid.size(); i++) {
				try {
					// Every matching process is force-killed; a failure is logged at FINER and the
					// next PID is tried.
					Runtime.getRuntime().exec("taskkill /F /PID " + pid.get(i));
				} catch (IOException e) {
					if (logger.isLoggable(Level.FINER))
						logger.exiting(ExitAppAction.class.getName(), "killSametimeEXE", e);
				}
			}
		}
	}

	/**
	 * Execute "tasklist /nh /FI "IMAGENAME eq sametime.exe" /FO CSV"
	 * @return PID of running sametime.exe
	 */
	private List<String> getPid()
	{
		List<String> list = new ArrayList<String>();
		// CSV output without a header; each matching line has the form
		// "sametime.exe","PID","Console",...
		String command = "tasklist /nh /FI \"IMAGENAME eq sametime.exe\" /FO CSV";
		try {
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader inputStream = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String s = null;
			while ((s = inputStream.readLine()) != null) {
				if (s.indexOf("sametime.exe") != -1) {
					list.add
					(
						s.substring
						(
							s.indexOf("sametime.exe") + 15,
							s.indexOf("\"", s.indexOf("sametime.exe") + 15)
						)
						.trim()
					);
				}
			}
			// The process's output is read to the end before the stream is closed; any I/O error
			// leaves the list with what was collected so far.
			inputStream.close();
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINER))
				logger.exiting(ExitAppAction.class.getName(), "getPidForSametimeEXE", e);
		}

		return list;
	}
}
