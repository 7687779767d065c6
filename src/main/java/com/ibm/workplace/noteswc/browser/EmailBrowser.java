/*
 * Wraps an embedded mail browser in an SWT composite and reports its focus, text-selection and
 * reply-shortcut state to the Notes side as a small XML status message. DOM listeners and a key
 * listener turn user input into either a refreshed status through sendStatus or a native Notes
 * command ID run off the UI thread through notesCmd. The listeners set the shared flags hasFocus,
 * hasSelection, isReply and isReplyToAll, and sendStatus reads them, clearing the reply flags
 * after each message it posts. Subclasses supply the real browser work (find, print, selection,
 * content loading), and executeCommand dispatches action strings to it on the UI thread. Right
 * clicks go through doRightClick, which can delay the context menu so that a right double-click
 * can be detected.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.contextmenus.NotesContextMenus;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesView;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public abstract class EmailBrowser extends Composite {

	/**
	 * UI job that rebuilds the context menu and shows it at a screen point; doRightClick schedules
	 * it, sometimes with a delay so that a second click can cancel it first.
	 */
	private class RightJob extends UIJob {

		int x, y;

		public RightJob(int x, int y) {
			super("Right Click");
			setSystem(true);
			this.x = x;
			this.y = y;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor mon) {
			// A job cancelled by doRightClick during a right double-click stops here, so no menu
			// opens while the window is being closed.
			if (mon.isCanceled())
				return Status.CANCEL_STATUS;

			// Each run disposes the previous menu before building a new one, so contextMenu holds
			// one live menu at most.
			if (contextMenu != null && !contextMenu.isDisposed())
				contextMenu.dispose();

			contextMenu = NotesContextMenus.getMenu("com.ibm.notes.client.emailbrowser", EmailBrowser.this, 4332, control.getHandleNative());
			if (contextMenu != null) {

				int locX = x;
				int locY = y;

				// The context-menu listener passes 0,0 when the DOM event is not a MouseEvent, so
				// such values fall back to the current cursor position.
				if (locX <= 0 || locY <= 0) {
					Point pt = getDisplay().getCursorLocation();
					locX = pt.x;
					locY = pt.y;
				}

				contextMenu.setLocation(locX, locY);
				contextMenu.setVisible(true);
			}

			// Clearing rightTime makes the next right click count as a first click again.
			rightTime = null;

			return Status.OK_STATUS;

		}

	}
	protected static final String ACTION_COPY = "copy";
	protected static final String ACTION_FIND = "find";
	protected static final String ACTION_FINDNEXT = "findnext";
	protected static final String ACTION_DESELECT = "deselect";
	protected static final String ACTION_PREVIEW = "printpreview";
	protected static final String ACTION_PRINT = "print";

	protected static final String ACTION_SELECTALL = "selectall";
	
	protected static final String ACTION_REFRESH = "refresh";
	
	protected static final int COMMON_CMD_NAV_NEXT = 0x60000019;

	protected static final int COMMON_CMD_NAV_PREV = 0x6000001A;

	protected static final int COMMON_CMD_NAV_NEXT_SELECTED = 0x6000001B;

	protected static final int COMMON_CMD_NAV_PREV_SELECTED = 0x6000001C;

	protected static final int COMMON_CMD_NAV_NEXT_MAIN = 0x6000001D;

	protected static final int COMMON_CMD_NAV_PREV_MAIN = 0x6000001E;

	protected static final int COMMON_CMD_NAV_NEXT_UNREAD = 0x6000001F;

	protected static final int COMMON_CMD_NAV_PREV_UNREAD = 0x60000020;

	protected static final int COMMON_CMD_OPEN_EDIT = 0x6000006A;

	protected static final int COMMON_CMD_DELETE = 0x60000005;

	protected static final int COMMON_CMD_COPY = 0x60000002;

	protected static final int COMMON_CMD_CLOSE_WINDOW = 0x60020013;

	protected static final int SESS_CMD_ADD_DB = 0x40020002;

	protected static final int CMD_LAUNCH_URL = 0;

	protected static final int DOC_WCTBROWSER_FOCUS = 0x1;

	protected static final int DOC_WCTBROWSER_SELECTION = 0x2;
	protected static final int WM_ADDITONAL_KEYSTROKE_COMMAND_REPLY = 1;

	protected static final int WM_ADDITONAL_KEYSTROKE_COMMAND_REPLYTOALL = 2;

	protected static final char keyStrokeLowerReply = NoteswcPlugin.getResourceString("str.keystroke.reply.lower").charAt(0);
	protected static final char keyStrokeUpperReply = NoteswcPlugin.getResourceString("str.keystroke.reply.upper").charAt(0);

	protected static final int WINDOWS_F4 = 115;
	//event handler to catch the context menu event.
	//it pops up the context menu at the mouse position
	protected EventListener lContextMenu = new EventListener() {

		public void handleEvent(Event e) {

			// Status is posted before the menu is built so the Notes side sees the current
			// selection and focus.
			sendStatus();

			int x = 0;
			int y = 0;

			// Only mouse events carry screen coordinates; for any other event x and y stay 0.
			if (e instanceof MouseEvent) {
				MouseEvent ms = (MouseEvent) e;
				x = ms.getScreenX();
				y = ms.getScreenY();
			}

			doRightClick(x, y);

		}

	};

	//event handler to catch the mouse double-click event.

	protected EventListener lDblClick = new EventListener() {

		public void handleEvent(Event e) {
			notesCmd(COMMON_CMD_OPEN_EDIT);
		}

	};

	//event handler to track focus in event
	protected EventListener lFocusIn = new EventListener() {

		public void handleEvent(Event e) {
			// Focus is recomputed from the real focus control, and status is posted only when it
			// changes, so repeated focus events inside the browser send nothing.
			boolean state = hasChildFocus();
			if (hasFocus != state) {
				hasFocus = state;
				sendStatus();
			}
		}

	};

	//event handler to track focus out event
	protected EventListener lFocusOut = new EventListener() {

		public void handleEvent(Event e) {
			boolean state = hasChildFocus();
			if (hasFocus != state) {
				hasFocus = state;
				// With tabRO set, send never maps Tab to a command, so focus lost while a key is
				// down is handed back to the Notes control through activate.
				if (!hasFocus && tabRO && keydown)
					control.activate();
				keydown = false;
				sendStatus();
			}
		}

	};
	
	//event handler to track key press/release event

	protected KeyListener lKeys = new KeyListener() {

		public void keyPressed(KeyEvent key) {

			// On Mac, Escape is suppressed on press; send still maps it to COMMON_CMD_CLOSE_WINDOW
			// on release.
			if (NoteswcPluginUtil._isMacPlatform && key.keyCode == SWT.ESC) {
				key.doit = false;
			}

			// keydown records that the press happened in this browser; send maps Tab only when it
			// is set, so a Tab whose press happened elsewhere is ignored on release.
			keydown = true;
			// On Mac the reply shortcut is handled on press with Command; Shift selects
			// reply-to-all. The flag reaches Notes through a later asynchronous sendStatus, and
			// the key is consumed.
			if (NoteswcPlugin.isEnableAdditionalKeyStrokes() && NoteswcPluginUtil._isMacPlatform
					&& (key.stateMask & SWT.COMMAND) != 0
					&& (key.keyCode == keyStrokeLowerReply || key.keyCode == keyStrokeUpperReply)) {
				if ((key.stateMask & SWT.SHIFT) != 0) {
					isReplyToAll = true;
				} else {
					isReply = true;
				}

				Runnable runnable = new Runnable() {
					public void run() {
						sendStatus();
					}
				};
				getDisplay().asyncExec(runnable);
				key.doit = false;
			}
		}

		public void keyReleased(KeyEvent key) {
			send(key);

			if (NoteswcPluginUtil._isMacPlatform) {
				Display.getDefault().setCursorLocation(Display.getDefault().getCursorLocation());
			}
			keydown = false;
		}

		private void send(KeyEvent key) {
			// Other platforms handle the reply shortcut with Ctrl on release; the early return
			// keeps the command table below from also acting on it.
			if (NoteswcPlugin.isEnableAdditionalKeyStrokes() && !NoteswcPluginUtil._isMacPlatform &&
					(key.stateMask & SWT.CTRL) != 0 && (key.keyCode == keyStrokeLowerReply || key.keyCode == keyStrokeUpperReply)) {
				if ((key.stateMask & SWT.SHIFT) != 0) {
					isReplyToAll = true;
				} else {
					isReply = true;
				}

				Runnable runnable = new Runnable() {
					public void run() {
						sendStatus();
					}
				};
				getDisplay().asyncExec(runnable);
				return;
			}

			// An id of 0 means no command. The branches test stateMask for exact equality, so
			// Ctrl+Shift+Backspace, for example, matches none of them and does nothing.
			int id = 0;
			if (key.stateMask == SWT.SHIFT) {
				switch (key.keyCode) {

				case SWT.BS: //shift + backspace
					id = EmailBrowser.COMMON_CMD_NAV_PREV_MAIN;
					break;

				case SWT.TAB: //shift + tab
					if (!keydown || tabRO)
						break;
					id = EmailBrowser.COMMON_CMD_NAV_PREV_UNREAD;
					break;

				case SWT.CR: //shift + carriage return
					id = EmailBrowser.COMMON_CMD_NAV_NEXT_MAIN;
					break;

				// The 115 keyCode is mapped only when the OS is win32; anywhere else id stays 0.
				case WINDOWS_F4: //windows
					if (Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32))
						id = EmailBrowser.COMMON_CMD_NAV_PREV_UNREAD;
					break;

				case SWT.F3: //shift + F3
					id = EmailBrowser.COMMON_CMD_NAV_PREV_SELECTED;
					break;

				case SWT.F4: //shift + F4
					id = EmailBrowser.COMMON_CMD_NAV_PREV_UNREAD;
					break;

				}
			} else if (key.stateMask == SWT.CTRL) {

				// Both switches run: letters are matched on key.character and Insert on keyCode.
				// For Ctrl+E the first gives COMMON_CMD_OPEN_EDIT and the second leaves it
				// unchanged.
				switch (key.character) {

				case 'e': //ctrl + e
				case 'E':
					id = EmailBrowser.COMMON_CMD_OPEN_EDIT;
					break;

				case 'o':
				case 'O':
					id = EmailBrowser.SESS_CMD_ADD_DB;
					break;
				}

				switch (key.keyCode) {

				case SWT.INSERT: //ctrl + insert
					id = EmailBrowser.COMMON_CMD_COPY;
					break;
				}
			} else if (key.stateMask == 0) {

				switch (key.keyCode) {
				case SWT.BS: //backspace
					id = EmailBrowser.COMMON_CMD_NAV_PREV;
					break;

				case SWT.TAB: //tab
					if (!keydown || tabRO)
						break;
					id = EmailBrowser.COMMON_CMD_NAV_NEXT_UNREAD;
					break;

				case SWT.CR: //carriage return
					id = EmailBrowser.COMMON_CMD_NAV_NEXT;
					break;

				case SWT.ESC: //escape
					id = EmailBrowser.COMMON_CMD_CLOSE_WINDOW;
					break;

				case WINDOWS_F4: //windows
					if (Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32))
						id = EmailBrowser.COMMON_CMD_NAV_NEXT_UNREAD;
					break;

				case SWT.DEL: //delete

					// Delete issues a command only when a control exists and its style has the
					// 0x80000 bit set; otherwise the key passes through.
					if (control == null || (control.getStyle() & 0x80000) == 0)
						break;
					id = EmailBrowser.COMMON_CMD_DELETE;
					break;

				case SWT.F3: //F3
					id = EmailBrowser.COMMON_CMD_NAV_NEXT_SELECTED;
					break;

				case SWT.F5: //F5
					// F5 is swallowed without issuing any command.
					key.doit = false;
					break;

				case SWT.F4: //F4
					id = EmailBrowser.COMMON_CMD_NAV_NEXT_UNREAD;
					break;
				}
			}
			// A mapped key is consumed so the browser does not also act on it, and the command
			// runs in a background job.
			if (id != 0) {
				key.doit = false;
				notesCmd(id);
			}

		}

	};



	//event handler to track text selection
	protected EventListener lSelection = new EventListener() {

		public void handleEvent(Event e) {
			sendStatus();
		}

	};
	/**
	 * The menu currently shown, replaced on every RightJob run.
	 */
	private Menu contextMenu;
	private AbstractNotesControl control;
	/**
	 * Double-click time of the display in milliseconds, used both as the right double-click window
	 * and as the menu delay.
	 */
	private long doubleRightclick;
	private boolean hasFocus;
	private boolean hasSelection;
	private boolean hasStatusText;
	private boolean keydown;
	private boolean tabRO;
	private boolean rightdblclk;
	private String url;
	/**
	 * Native handle of the DOMBrowser child, set by installFocusEventListener; it stays 0 when no
	 * such child is found.
	 */
	private int browserHandle;
	/**
	 * doRightClick holds this lock while it reads and replaces rightJob and rightTime.
	 */
	private Object MUTEX = new Object();
	/**
	 * Time of a pending first right click, or null when none is pending.
	 */
	private Date rightTime = null;
	/**
	 * Delayed menu job that a second right click cancels.
	 */
	private UIJob rightJob = null;
	/**
	 * Nothing in this class starts it; once run, it keeps rescheduling itself until the composite
	 * is disposed.
	 */
	protected Runnable macAndLinuxRunnable = null;

	//will hold the mime content
	private String mimeContent;
	/**
	 * path of a temporary file related to the mime content
	 */
	private String tempFilePath;

	/**
	 * One-shot flags set by the key listener and cleared by the next sendStatus; if both are set,
	 * reply is sent first and reply-to-all waits for the following message.
	 */
	private boolean isReply;

	private boolean isReplyToAll;
	public EmailBrowser(Composite parent, AbstractNotesControl control,
			boolean tabRO, boolean rightdblclk) {

		super(parent, SWT.NONE);

		this.tabRO = tabRO;
		keydown = false;
		hasFocus = false;
		hasSelection = false;
		hasStatusText = false;
		this.rightdblclk = rightdblclk;
		doubleRightclick = parent.getDisplay().getDoubleClickTime();
		contextMenu = null;
		this.control = control;
		mimeContent = null;
		tempFilePath = null;

		// polls the selection state every 200 ms
		macAndLinuxRunnable = new Runnable() {
			public void run() {
				if (EmailBrowser.this.isDisposed()) {
					return;
				}

				boolean state = doesSelectionExists();
				if (state != hasSelection) {
					hasSelection = state;
					updateTextSelection();
					// The selection listener ignores its event and only posts status, so passing
					// null is enough.
					lSelection.handleEvent(null);
				}

				getDisplay().timerExec(200, this);
			}
		};
}


/**
 * Null or empty ids are ignored. Any other id runs in a system UIJob, so callers on any thread get
 * the browser work done on the UI thread. Matching ignores case, and unknown ids go to the
 * abstract three-argument executeCommand with no find and no target.
 */
public void executeCommand(final String actionId)
{
	if (actionId == null || actionId.length() == 0)
		return;
	
	UIJob ui = new UIJob(NotesWcLogger.getResourceString("str.notes.emailbrowser.executebrowsercommand")) {
		public IStatus runInUIThread(IProgressMonitor arg0) {
			
			if (ACTION_COPY.equalsIgnoreCase(actionId))
			{
				
				// With nothing selected, copy takes the whole document by selecting all, copying
				// and then deselecting, which restores the empty selection.
				if ( doesSelectionExists() )
				{
					copy();
				}
				else
				{
					executeSelectAll();
					copy();
					executeDeselect();
				}
			}
			else if (ACTION_FIND.equalsIgnoreCase(actionId))
			{
				executeFind();
			}
			else if (ACTION_FINDNEXT.equalsIgnoreCase(actionId))
			{				
				// Find-next runs the same executeFind as find.
				executeFind();
			}
			else if (ACTION_DESELECT.equalsIgnoreCase(actionId))
			{				
				executeDeselect();
				sendStatus();
			}		
			else if (ACTION_SELECTALL.equalsIgnoreCase(actionId))
			{				
				executeSelectAll();
				sendStatus();
			}
			else if (ACTION_REFRESH.equalsIgnoreCase(actionId))
			{				
				executeRefresh();
				sendStatus();
			}			
			else if (ACTION_PREVIEW.equalsIgnoreCase(actionId))
			{
				executePrintPreview();
			}
			else if (ACTION_PRINT.equalsIgnoreCase(actionId))
			{
				executePrint();
			}
			else
				executeCommand(actionId, false, null);
				
				return Status.OK_STATUS;
							
		}
	};
	
	ui.setSystem(true);
	ui.schedule();
	return;
	
}
	protected abstract void executeFind();

	protected abstract void executeDeselect();

	protected abstract void executeSelectAll();

	protected abstract void executeRefresh();

	protected abstract void executePrintPreview();

	protected abstract void executePrint();

	protected abstract boolean executeCommand(String actionId, boolean do_find,
			String szTarget);

	protected abstract boolean doesSelectionExists();

	protected abstract void copy();
	protected void hasStatusText(boolean status) {
		hasStatusText = status;
	}	

	public AbstractNotesControl getControl() {
		return control;
	}

	protected String getRelativeLink(String base, String anchor)
	{
		if (base == null || anchor == null)
			return null;
		
		// normalize the leading slashes of file urls so comparisons match
		if (base.toLowerCase().startsWith("file:/"))
			base = base.replaceFirst("file:/+", "file://");
		
		try {
			URL b = new URL(URLDecoder.decode(base, "UTF-8"));			
			base = b.getFile();

			// all "\" chars are converted to "/" characters.
			base = base.replaceAll("\\\\+", "/");
			
			int index = base.lastIndexOf('/');
			// A path whose only slash is the leading one, such as "/page.html", has no folder part
			// and gives null.
			if (index <= 0)
				return null;
	
			//converting back slashes to forward slash
			anchor = anchor.replaceAll("\\\\+", "/");
			
			String folder = base.substring(0, index + 1);
	
			// The folder is searched anywhere in anchor, not only at its start, so the scheme and
			// host of anchor do not matter; the first occurrence is used.
			int inAnchor = anchor.indexOf(folder);
	
			if (inAnchor < 0)
				return null;
	
			return anchor.substring(inAnchor + folder.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
		

	}
	public abstract String getSelectedText();
	public String getUrl() {
		return url;
	}
	/**
	 * The walk starts at the parent of the focused control and succeeds only if it reaches this
	 * composite before a Shell or the top. If this composite itself holds focus, the result is
	 * false.
	 */
	protected boolean hasChildFocus() {
	
		Control c = getShell().getDisplay().getFocusControl();
	
		if (c == null)
			return false;
	
		Composite parent = c.getParent();
	
		while (true) {
			if (parent == null || parent == this) {
				break;
			} else if (parent instanceof Shell) {
				parent = null;
				break;
			} else
				parent = parent.getParent();
	
		}
		if (parent == null)
			return false;
			return true;
	}
	
	/**
	 * Works only on GTK. The first child whose class name ends in "DOMBrowser" has its handle
	 * stored so that removeFocusEventListener can unregister it later.
	 */
	protected void installFocusEventListener() 
	{
		if (!SWT.getPlatform().equalsIgnoreCase("gtk") )
			return;
		
		Composite composite = getComposite();
	
		if (composite != null) 
		{
			Control[] children = composite.getChildren();
			Control browser = null;
			for (int i = 0; i < children.length; i++) {
				if (children[i].getClass().getName()
						.endsWith("DOMBrowser")) {
					browser = children[i];
					browserHandle = NotesBootstrap.getNotesBootstrap().getControlHandle(browser);
					break;
				}
			}
	
			if (browser != null) {
				
				NotesNativeCalls.addFocusListenerForNativeBrowser(browserHandle, this);
			}
		}
	
	}
	
	/**
	 * The native command runs in a system background job, so UI event handlers that call this are
	 * not blocked.
	 */
	protected void notesCmd(final int id) {	
		Job cmd = new Job(NotesWcLogger.getResourceString("str.notes.emailbrowser.executecommand")) {
			protected IStatus run(IProgressMonitor monitor) {
				NotesNativeCalls.executeCmd(id, EmailBrowser.class);
				return Status.OK_STATUS;
			}
		};
		
		cmd.setSystem(true);
		cmd.schedule();
	}
	
	/**
	 * Unlike getRelativeLink, the file prefix is normalized only when both strings start with
	 * "file:/", and the check is case-sensitive. URL.sameFile ignores the fragment, so
	 * "page.html#top" and "page.html" match. Any parse failure gives false.
	 */
	protected boolean isSameFile(String base, String anchor) {
		if (base == null || anchor == null)
			return false;
		
		// normalize the leading slashes of file urls so comparisons match
		if (base.startsWith("file:/") && anchor.startsWith("file:/"))
		{
			base = base.replaceFirst("file:/+", "file://");
			anchor = anchor.replaceFirst("file:/+", "file://");
		}
		
		try {
			URL b = new URL(URLDecoder.decode(base, "UTF-8"));
			URL a = new URL(URLDecoder.decode(anchor, "UTF-8"));
			
			

			if (!a.sameFile(b))
				return false;

			return true;
			
		} catch (Exception e) {			
			return false;
		}		
	}
	protected void removeFocusEventListener() 
	{
	
		if (!SWT.getPlatform().equalsIgnoreCase("gtk") )
			return;
		
	
		if (browserHandle!=0)
		NotesNativeCalls.removeFocusListenerForNativeBrowser(browserHandle, this);
	}
	
	/**
	 * With no native handle, nothing is posted and the reply flags stay set for a later call.
	 * Status bits are combined: text selected and focus held gives 2|1 = 3, sent as status="3"
	 * with actionid 0, 1 or 2. Any error while posting is swallowed.
	 */
	protected void sendStatus() 
	{
		int hWnd = control.getHandleNative();
		if (hWnd == 0)
			return;
		
		int status = 0;
		int actionId = 0;
		
		boolean state = doesSelectionExists();
	
		if (state != hasSelection) {
			hasSelection = state;
			updateTextSelection();
		}
	
		if (state)
			status |= DOC_WCTBROWSER_SELECTION;
	
		if (hasFocus)
			status |= DOC_WCTBROWSER_FOCUS;
		if (isReply) {
			actionId = EmailBrowser.WM_ADDITONAL_KEYSTROKE_COMMAND_REPLY;
			isReply = false;
		} else if (isReplyToAll) {
			actionId = EmailBrowser.WM_ADDITONAL_KEYSTROKE_COMMAND_REPLYTOALL;
			isReplyToAll = false;
		}
			
		try
		{
			StringBuffer xmlReq = new StringBuffer("<request><emailbrowser");		
			//int*
			xmlReq.append(" status=\"" + status + "\"");		
			//uint*
			xmlReq.append(" hWnd=\"" + hWnd  + "\"");
			//0,1 or 2
			xmlReq.append(" actionid=\"" + actionId + "\"");
			xmlReq.append("></emailbrowser>");		
			xmlReq.append ("</request>");
				
			NotesDispatcherService.getInstance().postMessage(xmlReq.toString());						
		}		
		catch(Throwable e)
		{
			// ignored
		}
}
	/**
	 * Null clears the status line only if text was shown before. hasStatusText changes only when a
	 * status line manager is found, so a clear that fails is tried again on the next null.
	 */
	public void setStatusText(String text) {
		if (text == null && !hasStatusText)
			return;
	
		WorkbenchWindow window = (WorkbenchWindow) NoteswcPluginUtil.getPrimaryWindow();
		StatusLineManager bar = null;
	
		if (window != null)
			bar = window.getStatusLineManager();
	
		if (text == null) {
			if (bar != null) {
				bar.setMessage("");
				hasStatusText = false;
			}
		} else if (bar != null) {
			bar.setMessage(text);
			hasStatusText = true;
		}
	}
	public void setUrl(String url) {
		this.url = url;
		setBrowserUrl(url);
		
		// Every URL set through here flags the control's data key "isMimeMail" as true.
		control.setData("isMimeMail", true);
	}
	protected abstract void setBrowserUrl(String url);
	/**
	 * Swaps the single selected element of the Notes view between a NotesOpenDocumentSummary and a
	 * NotesEmailBrowserText, copying its data, depending on whether text is selected. A missing
	 * view, site or provider, or a selection of any other size, leaves it unchanged.
	 */
	private void updateTextSelection() {
	
		NotesView view = NotesView.getNotesView(control.getHandleNative());
	
		if (view == null)
			return;
	
		IWorkbenchPartSite site = view.getSite();
		if (site == null)
			return;
	
		ISelectionProvider prov = site.getSelectionProvider();
		if (prov == null)
			return;
	
		ISelection current = prov.getSelection();
	
		NotesOpenDocumentSummary post = null;
	
		if (current instanceof IStructuredSelection
				&& ((IStructuredSelection) current).size() == 1) {
			Object first = ((IStructuredSelection) current).getFirstElement();
	
			boolean hasText = doesSelectionExists();
	
			// NotesEmailBrowserText is assigned to a NotesOpenDocumentSummary variable, so it is a
			// subtype; that is why the text check has to come before the summary check.
			if (first instanceof NotesEmailBrowserText && !hasText) {
				post = new NotesOpenDocumentSummary();
				post.copyData((NotesEmailBrowserText) first);
	
			} else if (first instanceof NotesOpenDocumentSummary && hasText) {
				post = new NotesEmailBrowserText();
				post.copyData((NotesOpenDocumentSummary) first);
			}
	
		}
		if (post != null) 
		{
			 prov.setSelection(new StructuredSelection(
					post));
		}
	
	}
	/**
	 * The callback only queues work: focus is recomputed later on the UI thread, and status is
	 * posted only if it changed.
	 */
	private int macFocusProc(int nextHandler, int theEvent, int userData) {
	
		Runnable runnable = new Runnable() {
			public void run() {
				if (isDisposed()) {
					return;
				}
	
				boolean focus = hasChildFocus();
				if (focus != hasFocus) {
					hasFocus = focus;
					sendStatus();
				}
	
			}
		};
		getDisplay().asyncExec(runnable);
	
		return -9874;
	}
	private int linuxFocusProc(final boolean bFocusIn) 
	{
		// While the context menu is visible, focus-out reports are dropped, so opening the menu
		// does not clear hasFocus.
		if (this.contextMenu!=null && !this.contextMenu.isDisposed() && contextMenu.isVisible())
		{
			if (!bFocusIn)
			return 0;
		}
		
		
		Runnable runnable = new Runnable() {
			public void run() {
				if (isDisposed()) 
				{
					return;
				}
	
				// Focus-in is taken as reported; focus-out is overridden to true if a child of
				// this composite still holds focus.
				boolean focus = bFocusIn;
				if (!bFocusIn )
				{				
					if (hasChildFocus())
						focus = true;
				}
				
				if (focus != hasFocus) {
					hasFocus = focus;
					sendStatus();
				}
	
			}
		};
		getDisplay().asyncExec(runnable);
	
		return 0;
	}
	public boolean hasDocFocus() {
		return hasFocus;
	}
	public abstract Composite getComposite();	
	
	/**
	 * Sets the mime content and passes it on to the browser.
	 * @param mimeContent
	 */
	public void setMimeContent(String mimeContent) {
		this.mimeContent = mimeContent;
		setBrowserMimeContent(mimeContent);
	}
	
	public String getMimeContent() {
		return mimeContent;
	}	
	
	protected abstract void setBrowserMimeContent(String mimeContent); 
	
	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}
	
	/**
	 * With rightdblclk off, every click shows the menu at once. Otherwise, with a 500 ms
	 * double-click time, clicks at 0 and 300 ms cancel the menu due at 502 ms and close the
	 * window. Clicks at 0 and 700 ms show the menu at 502 ms; that job clears rightTime, so the
	 * second click starts over as a first click.
	 */
	protected void doRightClick(int x, int y) {
		synchronized (MUTEX) {
			if (rightJob != null)
				rightJob.cancel();

			Date now = new Date();
			if (!rightdblclk) {
				new RightJob(x, y).schedule();
			} else {
				if (rightTime == null) {
					// first click.
					rightJob = new RightJob(x, y);
					rightJob.schedule(doubleRightclick + 2);
					rightTime = now;
				} else {
					// second click
					if (now.getTime() - rightTime.getTime() <= doubleRightclick) {
						rightJob = null;
						rightTime = null;
						notesCmd(COMMON_CMD_CLOSE_WINDOW);
					} else {
						// too late for a double click, so treat it as a new first click.
						rightJob = new RightJob(x, y);
						rightJob.schedule(doubleRightclick + 2);
						rightTime = now;
					}
				}
			}
		}
	}
	/**
	 * Only sets the flag; the next sendStatus reports it.
	 */
	protected void setHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}

}
