/*
 * Shows a system tray icon for one active call, keeps its image and tooltip in step with the call
 * and the local participant, and offers a right-click menu of plugin-supplied tray actions. The
 * constructor registers as a property listener on the call and schedules creation of the tray item
 * asynchronously, so getTrayItem returns null until that runnable has run. Pause, mute and
 * connection events reach updateTray on the UI thread. A disconnect, or disposal of the parent
 * shell, leads to destroyTrayItem, which removes the listener and disposes the item and the menu.
 * A left click brings the call window forward and can toggle mute first; a right click rebuilds
 * the menu from the plugin's descriptors.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.TrayCallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class CallSystemTray implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Null before the creation runnable runs and again after destroyTrayItem; updateTray and
	 * destroyTrayItem check for both null and disposed.
	 */
	private TrayItem _trayItem;

	private ArrayList<TrayCallActionDescriptor> _addons;

	private ICallActionControl _control;

	private Call _call;

	private ParticipantInternal _localParticipant;

	private CallSystemTrayMenu callTrayMenu;

	/**
	 * Static, so one hidden parent shell is created lazily and shared by the context menus of all
	 * instances.
	 */
	private static Shell shell;

	private static final Logger _logger = Logger.getLogger(CallSystemTray.class
			.getPackage().getName());

	/**
	 * Read once when the instance is created, so a later change to the preference does not affect
	 * an existing tray.
	 */
	private boolean muteToggle = TelephonyUIPlugin.getDefault()
			.getPreferenceStore().getBoolean(
					"systemTray.muteToggle");

	/**
	 * Id used to find the mute action among the call window's toolbar items.
	 */
	public static final String MUTE_CALL_ACTION = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute";

	/**
	 * Display.getCurrent() returns null off the UI thread, so this constructor must run on the UI
	 * thread.
	 */
	public CallSystemTray(Shell parent, ICallActionControl control, Call call) {
		_control = control;
		_call = call;
		createTrayItem();
		_call.addPropertyChangeListener(this);
		// Closing the parent shell tears down the tray item and stops listening to the call.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				destroyTrayItem();
			}
		});
	}

	public TrayItem getTrayItem() {
		return _trayItem;
	}

	private void createTrayItem() {

		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				Tray systemTray = Display.getCurrent().getSystemTray();
				_trayItem = new TrayItem(systemTray, SWT.NONE);
				_trayItem.setImage(getImage());
				_trayItem.setToolTipText(getToolTipText());

				_trayItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {

						// On Mac a click toggles mute only when the call window is already the
						// active shell; elsewhere isCallWindowActive is always true, so with the
						// preference on every click toggles mute. The window is then brought
						// forward in either case.
						if (muteToggle && isCallWindowActive()) {
							toggleMute();
						}
						activateCallWindow();
					}
				});

				_trayItem.addListener(SWT.MenuDetect, new Listener() {
					@Override
					public void handleEvent(Event event) {
						showRightClickMenu();
					}
				});

			}
		});

	}

	/**
	 * to display right click menu inside system tray.
	 */
	private void showRightClickMenu() {
		// The menu is rebuilt on each right-click, so action visibility is worked out again
		// against the current call and control.
		creatContextMenu();
		loadTrayCallActions();
		callTrayMenu.setVisible(true);
	}

	/**
	 * create context menu
	 */
	private void creatContextMenu() {

		if (shell == null) {
			// Under a right-to-left default orientation the hidden shell is created mirrored so
			// the menu follows it.
			if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
				shell = new Shell(Display.getCurrent(), SWT.RIGHT_TO_LEFT);
			} else
				shell = new Shell(Display.getCurrent());
		}
		callTrayMenu = new CallSystemTrayMenu(shell, _trayItem);
	}

	/**
	 * load all the action to System tray.
	 */
	private void loadTrayCallActions() {
		_addons = TelephonyUIPlugin.getDefault().getTrayCallActions();
		for (int i = 0; i < _addons.size(); i++) {
			TrayCallActionDescriptor callActionDescriptor = _addons.get(i);

			String path = null;
			// A missing or empty path falls back to "general"; any path other than general, call
			// or extras matches none of the checks below, so that action is left out. Example:
			// path "" becomes "general" and is added, while path "tools" is skipped.
			if (callActionDescriptor.getPath() != null
					&& callActionDescriptor.getPath().length() != 0)
				path = callActionDescriptor.getPath();
			else
				path = "general";

			if (path.equals("general")) {
				processTrayCallActionDescriptor(callActionDescriptor, "general");
			}

			if (path.equals("call")) {
				processTrayCallActionDescriptor(callActionDescriptor, "call");

			}

			if (path.equals("extras")) {
				processTrayCallActionDescriptor(callActionDescriptor, "extras");

			}

		}
	}

	/**
	 * @param descriptor
	 * @param group
	 */
	private void processTrayCallActionDescriptor(
			TrayCallActionDescriptor descriptor, String group) {
		//Call can be null...
		Call call = null;
		// The call comes from the control rather than from _call, so with no control each action
		// gets a null call and a null control.
		if (this._control!=null) {
			call = this._control.getCall();
		}
		
		SystemTrayCallAction systemTrayCallAction = descriptor.getAction();
		systemTrayCallAction.setCall(call);
		systemTrayCallAction.setControl(_control);
		// Only actions that report themselves visible after receiving the call and control are
		// added to the named group.
		if (systemTrayCallAction.isVisible()) {
			callTrayMenu.addToGroup(systemTrayCallAction, group);
		}

	}

	public void destroyTrayItem() {
		// Disposal is queued on the UI display, so this can be called from any thread, while the
		// listener is removed right away on the calling thread. The null checks make a second run,
		// for example after both a disconnect and the parent's disposal, do nothing.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (_trayItem != null && !_trayItem.isDisposed()) {
					_trayItem.dispose();
					_trayItem = null;
				}
				if (callTrayMenu != null) {
					callTrayMenu.dispose();
					callTrayMenu = null;
				}
			}
		});
		_call.removePropertyChangeListener(this);
	}

	private void activateCallWindow() {
		Shell callShell = _control.getControlShell();
		// A disposed or absent call window is left alone; otherwise it is shown, restored from
		// minimized and forced to the front.
		if (callShell != null && !callShell.isDisposed()) {
			callShell.setVisible(true);
			callShell.setMinimized(false);
			callShell.forceActive();
		}
	}

	private boolean isCallWindowActive() {
		boolean active = false;
		// On Mac the result is true only when the call shell is the display's active shell.
		if (OSUtils.isMac()) {
			Shell callShell = _control.getControlShell();
			if (callShell != null && !callShell.isDisposed()) {
				Shell activeShell = Display.getCurrent().getActiveShell();
				if (activeShell == callShell) {
					active = true;
				}
			}
		} else {
			// Other platforms default to 'true'
			active = true;
		}
		return active;
	}

	private String getToolTipText() {

		String toolTipText = _control.getTitle();
		return toolTipText;
	}

	private Image getImage() {
		ParticipantInternal localParticipant = _control.getLocalParticipant();

		// A connected local participant that is muted, or a paused call, gets the on-mute image on
		// Mac; elsewhere muted wins over paused, so connected, not muted and paused on Windows
		// gives the on-hold image. Every other case, including no local participant, gets the Mac
		// active image or the video or ordinary call image.
		if (localParticipant != null && localParticipant.isConnected()) {
			if (localParticipant.isAudioMuted() || _call.isPaused()) {
				if (OSUtils.isMac()) {
					return ImageUtils.getImage("images/Mac_callOnMute.png");
				} else {
					if (localParticipant.isAudioMuted()) {
						return ImageUtils.getImage("images/oneUI/ST9_av_onmute.png");
					} else {
						return ImageUtils.getImage("images/oneUI/ST9_av_onhold.png");

					}
				}
			} else {
				if (OSUtils.isMac())
					return ImageUtils.getImage("images/Mac_Call_active.png");
				else {
					if (_call != null && _call.isVideoCall()) {
						return ImageUtils.getImage("images/oneUI/ST9_av_onvideo.png");
					} else {
						return ImageUtils.getImage("images/oneUI/ST9_av_oncall.png");
					}
				}

			}

		} else {
			if (OSUtils.isMac())
				return ImageUtils.getImage("images/Mac_Call_active.png");
			else {
				if (_call != null && _call.isVideoCall()) {
					return ImageUtils.getImage("images/oneUI/ST9_av_onvideo.png");
				} else {
					return ImageUtils.getImage("images/oneUI/ST9_av_oncall.png");
				}
			}
		}
	}

	/**
	 * Events may arrive on any thread, so every tray change below is queued on the UI display.
	 */
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {

		String propName = propertyChangeEvent.getPropertyName();
		final Object newValue = propertyChangeEvent.getNewValue();

		if ("participantAdded".equals(propName)) {
			ParticipantInternal participant = (ParticipantInternal) propertyChangeEvent
					.getNewValue();
			// Only the local user's participant is tracked; listening to it brings its mute and
			// pause events to this same method.
			if (participant.isLocalUser()) {
				_localParticipant = participant;
				_localParticipant.addPropertyChangeListener(this);
			}
		} else if ("connected".equals(propName)) {
			// If "connected" arrives before any local participant was added, the participant is
			// taken from the control instead.
			if (_localParticipant == null) {
				_localParticipant = _control.getLocalParticipant();
				_localParticipant.addPropertyChangeListener(this);
			}

			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Any new value other than Boolean.TRUE removes the tray item.
					if (newValue.equals(Boolean.TRUE)) {
						updateTray();
					} else {
						destroyTrayItem();
					}
				}
			});

		} else if ("PARTICIPANT_IS_PAUSED".equals(propName)
				|| "PARTICIPANT_IS_AUDIO_MUTED".equals(propName)
				|| "PARTICIPANT_IS_AUDIO_MUTED_BY_MODERATOR"
						.equals(propName) || "paused".equals(propName)) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					updateTray();
				}
			});

		}
	}

	public void updateTray() {
		if (_trayItem != null && !_trayItem.isDisposed()) {
			Image img = getImage();
			// The image is compared by identity, so it is reset whenever getImage returns a
			// different Image object; a null tooltip leaves the current one unchanged.
			if (img != _trayItem.getImage()) {
				_trayItem.setImage(img);
			}

			String tooltip = getToolTipText();
			if (tooltip != null && !tooltip.equals(_trayItem.getToolTipText())) {
				_trayItem.setToolTipText(tooltip);
			}
		}
	}

	private void toggleMute() {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.log(Level.FINER, "Toggling Mute from System Tray directly");
		}
		CallAction muteCallAction = getMuteCallAction();
		if (muteCallAction != null) {
			muteCallAction.run();
		}
	}

	private CallAction getMuteCallAction() {
		CallAction callAction = null;

		IContributionItem item;
		// Any exception from looking up the toolbar or the item, for example a null toolbar, is
		// treated as no mute action, so the click only activates the window.
		try {
			item = _control.getCallActionToolBar()
					.getCallActionItem(MUTE_CALL_ACTION);
		} catch (Exception e) {
			item = null;
		}

		// The id is checked again before the cast, which assumes the item with that id is an
		// ActionContributionItem wrapping a CallAction.
		if (item != null && item.getId().equals(MUTE_CALL_ACTION)) {
			callAction = (CallAction) ((ActionContributionItem) item)
					.getAction();
		}

		return callAction;
	}
}
