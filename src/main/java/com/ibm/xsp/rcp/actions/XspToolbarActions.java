/*
 * Drives the XSP view part's browser from toolbar buttons for home, back, forward and stop, each
 * with a default-theme ID and a one-UI-theme ID. run dispatches on the action ID. selectionChanged
 * enables back and forward only when the browser can move that way. Both init overloads feed the
 * no-argument init, which acts only once both the window and the action are known, in whichever
 * order they arrive, and then mirrors the back and forward icons in right-to-left windows.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.moz.XspXulRunnerBrowser;
import com.ibm.xsp.rcp.util.RcpUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This class delegate is in response to the toolbar actions for the XSP Viewpart
 */
public class XspToolbarActions implements IWorkbenchWindowActionDelegate, IActionDelegate2 {

	private IWorkbenchWindow window;
	
	// Themes
	private static final String ONEUI_HOME_ACTION_ID  = "oneuitheme.com.ibm.xsp.rcp.actions.home"; //$NON-NLS-1$
	private static final String ONEUI_BACK_ACTION_ID  = "oneuitheme.com.ibm.xsp.rcp.actions.back"; //$NON-NLS-1$
	private static final String ONEUI_FORWARD_ACTION_ID  = "oneuitheme.com.ibm.xsp.rcp.actions.forward"; //$NON-NLS-1$
	private static final String ONEUI_STOP_ACTION_ID  = "oneuitheme.com.ibm.xsp.rcp.actions.stop"; //$NON-NLS-1$
	private static final String HOME_ACTION_ID  = "defaulttheme.com.ibm.xsp.rcp.actions.home"; //$NON-NLS-1$
	private static final String BACK_ACTION_ID  = "defaulttheme.com.ibm.xsp.rcp.actions.back"; //$NON-NLS-1$
	private static final String FORWARD_ACTION_ID  = "defaulttheme.com.ibm.xsp.rcp.actions.forward"; //$NON-NLS-1$
	private static final String STOP_ACTION_ID  = "defaulttheme.com.ibm.xsp.rcp.actions.stop"; //$NON-NLS-1$
	/**
	 * Set by init(IAction); the mirroring task reads it later, when it runs on the UI thread.
	 */
	private IAction action = null;
	/**
	 * Static caches shared by every instance, so each mirrored image is built once per class load
	 * and reused by later back and forward buttons.
	 */
	private static ImageDescriptor flipped_back = null;
	private static ImageDescriptor flipped_disabled_back = null;
	private static ImageDescriptor flipped_forward = null;
	private static ImageDescriptor flipped_disabled_forward = null;

	public void run(IAction action) {
		IWorkbenchPart part = window.getPartService().getActivePart();
		if(!(part instanceof XspViewPart)){
			return;
		}
		XspViewPart viewPart = (XspViewPart)part;
		XspXulRunnerBrowser webBrowser = viewPart.getWebBrowser();
		if(null==webBrowser) {
			return;
		}
		String actionId = action.getId();
		if(HOME_ACTION_ID.equals(actionId) || ONEUI_HOME_ACTION_ID.equals(actionId)){
			// Home goes through the view part rather than through the browser.
			viewPart.home();
		}else if(BACK_ACTION_ID.equals(actionId) || ONEUI_BACK_ACTION_ID.equals(actionId)){
			webBrowser.back();
		}else if(FORWARD_ACTION_ID.equals(actionId) || ONEUI_FORWARD_ACTION_ID.equals(actionId)){
			webBrowser.forward();
		}else if(STOP_ACTION_ID.equals(actionId) || ONEUI_STOP_ACTION_ID.equals(actionId)){
			webBrowser.stop();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IWorkbenchPart part = window.getPartService().getActivePart();
		if(!(part instanceof XspViewPart)){
			return;
		}
		XspViewPart viewPart = (XspViewPart)part;
		XspXulRunnerBrowser webBrowser = viewPart.getWebBrowser();
		if(null==webBrowser) {
			return;
		}
		String actionId = action.getId();
		if(BACK_ACTION_ID.equals(actionId) || ONEUI_BACK_ACTION_ID.equals(actionId)){
			// Needs more than one entry: a count of 1 leaves Back disabled, and a count of 2
			// enables it.
			int sz = webBrowser.getBackListCount();
			action.setEnabled(sz>1);
		}else if(FORWARD_ACTION_ID.equals(actionId) || ONEUI_FORWARD_ACTION_ID.equals(actionId)){
			action.setEnabled(webBrowser.isForwardEnabled());
		}
	}

	/**
	 * We can use this method to dispose of any objects we have
	 * created.
	 */
	public void dispose() {
	}

	// In right-to-left windows the back/forward images are mirrored
	void init() {
		// Called from both init overloads; the first call returns here because one of the two is
		// still null, and the second call does the work.
		if(null==window || null==action){
			return;
		}
		// Left-to-right shells keep the original icons.
		if((window.getShell().getStyle() & SWT.RIGHT_TO_LEFT) == 0){
			return;
		}

		final String actionId = action.getId();
		if(BACK_ACTION_ID.equals(actionId) || FORWARD_ACTION_ID.equals(actionId) ||
			ONEUI_BACK_ACTION_ID.equals(actionId) || ONEUI_FORWARD_ACTION_ID.equals(actionId)){
			Display.getDefault().asyncExec(new Runnable() {
				// Runs later on the UI thread. The back branch handles either back ID, and any
				// other ID reaching here is a forward ID, since the enclosing test admits only
				// these four.
				public synchronized void run() {
					ImageDescriptor in;
					ImageDescriptor indisabled;
					if (BACK_ACTION_ID.equals(actionId) || ONEUI_BACK_ACTION_ID.equals(actionId)) {
						// The disabled image is flipped together with the enabled one, so once
						// flipped_back is non-null, flipped_disabled_back has already been
						// computed.
						if (null == flipped_back) {
							flipped_back = RcpUtil.flip(action.getImageDescriptor());
							flipped_disabled_back = RcpUtil.flip(action
									.getDisabledImageDescriptor());
						}
						in = flipped_back;
						indisabled = flipped_disabled_back;
					} else {
						if (null == flipped_forward) {
							flipped_forward = RcpUtil.flip(action.getImageDescriptor());
							flipped_disabled_forward = RcpUtil.flip(action.getDisabledImageDescriptor());
						}
						in = flipped_forward;
						indisabled = flipped_disabled_forward;
					}
					action.setImageDescriptor(in);
					action.setDisabledImageDescriptor(indisabled);
				}
			});
		}
	}

	public void init(final IWorkbenchWindow window) {
		this.window = window;
		init();
	}

	public void init(IAction action) {
		this.action = action;
		init();
	}

	/**
	 * Ignores the event and uses the same dispatch as run.
	 */
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
}
