package com.ibm.workplace.noteswc.listeners;

import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * WCTShellControlListener is a Singleton listener for the main Shell of the active workbench
 * window. When the user minimizes the Shell and the active part is a Notes content part, that part
 * is asked to deactivate.
 * 
 * The Listener also listens for resize events of the main Shell.
 * 
 * ContentParts can register with and unregister from the listener whenever they want.
 */
public class WCTShellControlListener implements ControlListener, ShellListener {
	// Declarations
	private static WCTShellControlListener s_singleton = null;

	/**
	 * Parts registered by registerViewForShellResizeEvents; the list is created on first use and
	 * duplicates are kept as added.
	 */
	private List _partList = null;

	/**
	 * Create new Listener instance.
	 */
	private WCTShellControlListener() {
		// Nothing to initialize in constructor.
	}

	/**
	 * Entry point for Singleton
	 * 
	 * @return Single static instance of the WCTShellControlListener.
	 */
	public static WCTShellControlListener getInstance() {
		// The listeners are attached only once, to the Shell of the window active when the
		// instance is first requested; later windows never get them.
		if (null == s_singleton) {
			s_singleton = new WCTShellControlListener();
			// The same object is added as both control and shell listener, so one instance gets
			// resize and iconify events.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					.addControlListener(s_singleton);
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					.addShellListener(s_singleton);
		}
		return s_singleton;
	}

	/**
	 * Returns our list of parts or initializes the list with a default size of 3 elements.
	 *
	 * @return List of registered ContentParts.
	 */
	private List getParts() {
		// Created lazily with room for 3 parts, so getParts never returns null.
		if (null == _partList)
			_partList = new ArrayList(3);
		return _partList;

	}

	/**
	 * Register the ContentPart. Processing is sequential, no check for duplicate
	 * entries - the caller should ensure this.
	 * 
	 * @param notesPart
	 *            ContentPart to be registered.
	 */
	public void registerViewForShellResizeEvents(IWorkbenchPart notesPart) {
		// Duplicate add checks not done.
		if (notesPart == null)
			return;
		// No duplicate check, so a part added twice must be removed twice before it is gone.
		getParts().add(notesPart);
	}

	/**
	 * Remove the ContentPart from the List. The listener will do nothing if the part is not in the
	 * list or if the list contains no parts.
	 * 
	 * @param notesPart
	 *            IWorkbenchPart to be removed.
	 */
	public void unRegisterViewForShellResizeEvents(IWorkbenchPart notesPart) {
		if (notesPart == null)
			return;
		if (notesPart != null) {
			// Only one occurrence is removed per call.
			if (getParts().contains(notesPart)) {
				getParts().remove(notesPart);
			} else {
				return;
			}
		}
	}

	/**
	 * Handle controlMoved events - NOOP
	 */
	public void controlMoved(ControlEvent e) {
	}

	/**
	 * When resized events occur, determine if the Shell has been minimized. If so and the active
	 * Workbench part is a Notes Workbench part, that part is deactivated.
	 * 
	 * @param e
	 *            the controlResize event from SWT
	 */
	public void controlResized(ControlEvent e) {
		// Only Shell sources are handled, because getMinimized is read from the source below.
		if (!(e.getSource() instanceof Shell)) {
			return;
		}
		Shell s = (Shell) e.getSource();
		// While no window or page is active, as at startup or shutdown, the event is ignored
		// rather than dereferencing null.
		if ((PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
				|| (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() == null))
			return;
		IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (wp != null) {
			IWorkbenchPart part = wp.getActivePart();
			// Deactivation happens only when the Shell is minimized and the active part is a Notes
			// content part; plain resizes do nothing.
			if ((NoteswcPluginUtil.isNotesContentPart(part)) && (s.getMinimized())) {
				// If Shell uses our menus, this does deactivation.
				if (part instanceof NotesView) {
					NotesView nv = (NotesView) part;
					// A NotesView may not have its control yet, so deactivate is skipped in that
					// case.
					if (nv.getNotesControl() != null) {
						nv.getNotesControl().deactivate();
					}
				} else {
					// Parts that are not a NotesView are passed to the menu handler, which decides
					// whether to deactivate them.
					NotesMenuHandler.getInstance().deactivateIfJavaPart(part);
				}
			}
		}
	}

	/**
	 * Shell Events come here. Both Listeners on the Shell (the Resize events, and the 'Shell
	 * Events') point to the same listener object.
	 */
	public void shellActivated(ShellEvent e) {
	}

	/**
	 * Shell Events come here. Both Listeners on the Shell (the Resize events, and the 'Shell
	 * Events') point to the same listener object.
	 */
	public void shellClosed(ShellEvent e) {
	}

	/**
	 * Shell Events come here. Both Listeners on the Shell (the Resize events, and the 'Shell
	 * Events') point to the same listener object.
	 */
	public void shellDeactivated(ShellEvent e) {
	}

	/**
	 * Shell Events come here. Both Listeners on the Shell (the Resize events, and the 'Shell
	 * Events') point to the same listener object.
	 */
	public void shellDeiconified(ShellEvent e) {
	}

	/**
	 * Shell Events come here. Both Listeners on the Shell (the Resize events, and the 'Shell
	 * Events') point to the same listener object.
	 * 
	 * These are SHELL controller events and are not processed for non MS Windows platforms.
	 * 
	 */
	public void shellIconified(ShellEvent e) {
		// On non-Windows platforms only controlResized reacts to minimizing.
		if (!NoteswcPluginUtil.s_isWinPlatform)
			return;
		if (!(e.getSource() instanceof Shell))
			return;
		Shell s = (Shell) e.getSource();
		// While no window is active the event is ignored, as in controlResized.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
			return;
		IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (wp != null) {
			IWorkbenchPart part = wp.getActivePart();
			// Same rule as controlResized, so on Windows a minimize can deactivate the part
			// through both events.
			if ((NoteswcPluginUtil.isNotesContentPart(part)) && (s.getMinimized())) {
				// If Shell uses our menus, this does deactivation.
				if (part instanceof NotesView) {
					NotesView nv = (NotesView) part;
					if (nv.getNotesControl() != null) {
						nv.getNotesControl().deactivate();
					}
				} else {
					NotesMenuHandler.getInstance().deactivateIfJavaPart(part);
				}
			}
		}
	}
}
