package com.ibm.xsp.rcp.xphandler;

import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.XspBrowserWrapper;
import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.util.RcpUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class OpenXPHandler implements IpcListener, Runnable {
	private final static String NEW_WINDOW_CONTAINER_PERSPID = "com.ibm.rcp.platform.internal.launchInNewWindowpersonality";
	private final static String PERSPID_KEY = "com.ibm.rcp.platform.PersonalityId";

	private OpenXPRequest _request = null;

	public OpenXPHandler() {

	}
	
	public OpenXPHandler(OpenXPRequest req) {
		_request = req;
	}


	/**
	 * Handle Domino agents/actions for XPages request
	 */
	public void handleEvent(IpcEvent ipcEvent) {
		Object data = ipcEvent.data;
		int type= ipcEvent.type;
		// 24 is the IPC type of an open XPage view request
		if (type != 24){
			return;
		}
		if (data instanceof byte[]) {
			try {
				byte[] bytes = (byte[])data;

				// Display.syncExec(this) runs the XPage view creation on the UI thread
				_request = new OpenXPRequest(
						new ByteArrayInputStream(bytes));
				_request.Parse();
				// Blocks the IPC thread until run() has created the view on the UI thread;
				// _request must be set before this call.
				Display.getDefault().syncExec(this);
			} catch (ParserException ex) {
				if (RcpLogger.RCP.isErrorEnabled()) {
					RcpLogger.RCP.errorp(this, "createXPagesView", ex, " failed ", ex.getMessage());
				}
			} catch (Exception ex) {
			}
		}

	}

	@Override
	public void run() {
		createXPagesView(null, _request.getUrl(), _request.getTitle(), null,
				_request.getOpenInNewWindow(), _request.getCanOpenInDesigner());
	}
	
	private static boolean isNotesWindow(IWorkbenchWindow window) {
		// Identifies the main Notes window by the personality id stored on its shell.
		return "com.ibm.rcp.platform.personality".equals(window.getShell().getData(PERSPID_KEY));
	}

	private static boolean isNewWindowContainer(IWorkbenchWindow window) {
		return NEW_WINDOW_CONTAINER_PERSPID.equals(window.getShell().getData(PERSPID_KEY));
	}

	/**
	 * Open XPage view in a new window.
	 * XspBrowserWrapper is required. The wrapper contains browser to be removed. 
	 * @param wrapper  wrapper of the browser to move, cannot be null
	 */
	public static void openXPageInNewWindow(XspBrowserWrapper wrapper) {
		createXPagesView(null, null, null, wrapper, true, false);
	}
	
	/**
	 * Show an URL in an XPage tab using the given XspBrowserWrapper.
	 * 
	 * @param url      a valid notes URL string
	 * @param wrapper  browser wrapper
	 * @return         perspective id of the tab
	 */
	public static String showXPageBrowser(String url, XspBrowserWrapper wrapper) {
		return createXPagesView(null, url, wrapper.getDatabaseTitle(), wrapper, false, false);
	}


	/**
	 * Prefers the active window when it is a Notes window or a new-window container; otherwise
	 * takes the first Notes window. Returns null when none exists, and the caller then opens
	 * nothing.
	 */
	private static IWorkbenchWindow findProperParentWindow() {
		// Active window
		IWorkbenchWindow activeWnd = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWnd != null) {
			if (isNotesWindow(activeWnd) || isNewWindowContainer(activeWnd)) {
				return activeWnd;
			}
		}

		// Notes window
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
		.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			if (isNotesWindow(windows[i])) {
				return windows[i];
			}
		}

		//not find the Notes Client window
		return null;
	}

	/**
	 * Core method shows Notes url in XPage tab
	 * 
	 * @param window   platform UI window
	 * @param query    Notes URL to show
	 * @param wrapper  existing browser wrapper
	 * @return         perspective id of the tab
	 */
	private static String createXPagesView(IWorkbenchWindow window, String query, String dbTitle, 
			XspBrowserWrapper wrapper, boolean newXPOnly, boolean canOpenInDesigner) {
		String hashId = null;
		String title = null;
		String perspectiveId = null;
		String url = null;
		Shell shell = null;

		// Reuse an open or lazily restored tab for the URL
		if (query != null) {
			XspViewPart part = PerspectiveManager.getViewByUrl(query);
			if (part != null) {
				// A tab is already open for this URL: when a new window is asked for, its browser
				// is moved out through the wrapper branch instead of loading the page again.
				if (newXPOnly == true) {
					return createXPagesView(window, null, dbTitle, part.getBrowserWrapper(), true, canOpenInDesigner);
				} else {
					// Restore window if minimized
					IWorkbenchWindow wnd = part.getSite().getWorkbenchWindow();
					if  (wnd != null) {
						Shell shell_ = wnd.getShell();
						if (shell_ != null) {
							// Only a minimized shell is restored and focused; a shell that is
							// merely behind others stays where it is.
							if (shell_.getMinimized()) {
								shell_.setMinimized(false);
								shell_.setActive();
								shell_.forceFocus();
							}
						}
					}
					try{
						IPerspectiveDescriptor desc = RcpUtil.findPerspective(part.getSite().getPage(), part.getId());
						// Runs after the null check on wnd, but wnd can still be null here when
						// the site has no window.
						wnd.getWorkbench().showPerspective(desc.getId(), wnd);
					}
					catch (WorkbenchException e){
						e.printStackTrace();
					}
				}
				return part.getId();
			}
			
			// Single tabbed XP frames
			String frameSecondId = PerspectiveManager.getLazyTabSecondIdByUrl(query);
			if (frameSecondId != null) {
				if (newXPOnly == true) {
					// for single tab frameset, close the view
					PerspectiveManager.closeLazyTab(frameSecondId);

					return createXPagesView(window, query, dbTitle, null, true, canOpenInDesigner);
				} else {
					// Reuses the lazy tab's secondary id so the restored tab takes the place of
					// the placeholder.
					hashId = frameSecondId;
				}
			}

			String nsfName = RcpUtil.extractNSFNameFromUrl(query);
			if (nsfName == null) {
				// Keeps the perspective id and secondary id well formed when no NSF name can be
				// found in the URL.
				nsfName = "NOXPAGE";
			}
			if (hashId == null) {
				hashId = PerspectiveManager.allocateSecondId(nsfName);
			}
			title = dbTitle;
			url = query;
			perspectiveId = RcpUtil.composePerspectiveId(XspViewPart.VIEWID, RcpUtil.cleanNSFName(nsfName));
		} else if (wrapper != null) {
			XspViewPart part = wrapper.getViewPart();
			hashId = part.getViewSite().getSecondaryId();
			// A temporary shell holds the browser while its old perspective is closed; it is
			// closed after the switcher has reparented the browser.
			shell = new Shell(23);
			wrapper = part.getBrowserWrapper();
			wrapper.setParent(null, shell);
			title = part.getTitle();
			RcpUtil.closePerspective(part.getSite().getPage(), part.getId());
		}

		// Get the window
		if (window == null) {
			window = findProperParentWindow();
		}
		// With no suitable window, nothing is opened and null is returned; the temporary shell
		// holding the browser moved by the wrapper branch is closed.
		if (window == null) {
			if (shell != null) {
				shell.close();
			}
			return null;
		}

		// Create a new XPages view
		try {
			SwitcherService switchService = RcpPlugin.getDefault().getSwitcherService();
			SwitcherParam param = new SwitcherParam(window);
			param.setViewId(XspViewPart.VIEWID);
			param.setSecondaryId(hashId);	// Use a unique value to allow multiple XPages tabs to co-exist
			param.setTitle(title);
			param.setPersonalityId(NEW_WINDOW_CONTAINER_PERSPID);
			// Mode 3 is used for a new window and 0 for the current one.
			param.setMode(newXPOnly == true ? 3 : 0);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The view receives either an existing browser or a URL to load, never both.
			if (wrapper != null) {
				map.put("browser", wrapper);
			} else {
				map.put("url", url);
			}
			if (dbTitle != null)
				map.put("dbtitle", dbTitle);
			map.put("canopenindesigner", canOpenInDesigner);
			param.setPerspectiveId(perspectiveId);
			param.setInput(map);
			SwitcherResult result = switchService.show(param);
			// Returns the perspective id of the shown tab, or null when the switcher throws
			// PartInitException.
			return result.getPerspective().getId();
		} catch (PartInitException ex) {
		} finally {
			if (shell != null) {
				shell.close();
			}
		}
		return null;
	}
	
}
