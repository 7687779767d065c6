/*
 * Toggles mute on the local participant's audio for the current call, and gives the tooltip, menu
 * text and icon that match its state. Each query looks the call up again by id through CallHandler
 * and takes its local participant; if either lookup finds nothing, the action reads as not muted
 * and not silenced, and run does nothing. In a lecture-style meeting, a user who is neither
 * moderator nor presenter does not toggle: run calls requestUnmute(false) and mute-locks them
 * instead. When the "showFloatingShell" preference is set, a small always-on-top shell mirrors the
 * button. getImageDescriptor pushes each new icon path to that shell, and dispose closes it.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ToolBarMute extends CallAction {

	private static final Logger _logger = Logger.getLogger(ToolBarMute.class.getPackage().getName());
	//Floating shell specific code
	private FloatingMute _floatingMute;

	/**
	 * Read once when the class loads, so changing the preference later does not affect instances
	 * created afterwards.
	 */
	private static final boolean _showFloatingShell =TelephonyUIPlugin.getDefault().getPreferenceStore()
		.getBoolean("showFloatingShell");

    public final static Object ACTION_ID = ToolBarMute.class.getName();
	/**
	 * Ctrl+Q.
	 */
	public int getAccelerator() {
		return SWT.CTRL | 'Q';
	}
	
	public ToolBarMute() {
		// The floating shell is built during construction, so the control shell it is parented to
		// must already be available when the action is created.
		if (_showFloatingShell) {
			_floatingMute = new FloatingMute();
			_floatingMute.createFloatingMuteButton();
		}
	}

	@Override
	public void run() {
		try {
			if (null != getMyself()) {
				// The lecture rule is checked before the muted state, so these users never reach
				// unmuteAudio through this action.
				if (isLectureStyleMeeting() && !getControl().isModerator() && !getControl().isPresenter(null))
				{
					getMyself().requestUnmute(false);
					// muteLocked is called only when no lock is already in place.
					if (!getMyself().isMuteLocked())
						getMyself().muteLocked();
				}
				else if (isMuted()) {
					getMyself().unmuteAudio();
				} else {
					getMyself().muteAudio();
				}
			}
		} catch (TelephonyServiceException e) {
			// A service failure is logged and not propagated; the mute state is left as the failed
			// call left it.
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	private boolean isLectureStyleMeeting()
	{
		return getControl().isLectureStyleMeeting();
	}
	
	public String getToolTipText() {
		// Silenced takes precedence over muted. For example, a silenced user in a lecture-style
		// meeting gets silence_tooltip, and a silenced user elsewhere gets
		// silence_tooltip_cannot_unmute.
		if (isSilenced())
		{
			if (isLectureStyleMeeting())
			{
				return Messages.silence_tooltip;  
			}
			return Messages.silence_tooltip_cannot_unmute;
		}
		else if (isMuted()) {
			return SwtUtils.removeMnemonic(Messages.unmute_tooltip);
		} else {
			return SwtUtils.removeMnemonic(Messages.mute_tooltip);
		}
	}
	
	public String getMenuText() {
		if (isMuted())
		{
			return Messages.menu_unmute_call;
		} else {
			return Messages.menu_mute_call;
		}
	}
	
	private Participant getMyself() throws TelephonyServiceException {
		// Returns null when there is no current call, or when CallHandler no longer knows a call
		// with that id.
		Call c = getCall();
		if (null == c)
		{
			return null;
		}
		c = CallHandler.getCall(c.getId());
		if (null == c) {
			return null;
		}
		
		return c.getLocalParticipant();
	}
	
	public boolean isEnabled() {
		if (!super.isEnabled()) {
			return false;
		}
		return ActionUtils.isMuteEnabled(getCall(), getDeviceInUse());
	}
	
	public boolean isMuted() {
		// A lookup failure is reported as not muted, so UI code calling this never sees the
		// exception.
		try {
			Participant myself = getMyself();
			if (null == myself)
			{
				return false;
			}
			return myself.isAudioMuted();
		} catch (TelephonyServiceException e) {
			return false;
		}
	}

	public boolean isSilenced() {
		try {
			Participant myself = getMyself();
			// Silenced counts only when the participant is both silenced and mute-locked; either
			// flag alone reads as false.
			return null != myself ? (myself.isSilenced() && myself.isMuteLocked()) : false;
		} catch (TelephonyServiceException e) {
			return false;
		}
	}
	
	public String getId() {
		return "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute";
	}
	
	public String getImagePath() {
		String iconPath = null;
		// When enabled, the icon is the locked image if silenced, else the mute image if not
		// muted, else the unmute image. When disabled, it is the disabled lock image if silenced,
		// else the disabled mic image. For example, enabled, not silenced and muted gives
		// ST9_unmute.png.
		if (isEnabled()) {
			if (isSilenced()) {
				iconPath = "images/Mute_Locked_16x16.png"; //$NON-NLS-1$
			}
			else if (!isMuted()) {
				iconPath = "images/oneUI/ST9_mute.png"; //$NON-NLS-1$
			} else {
				iconPath = "images/oneUI/ST9_unmute.png"; //$NON-NLS-1$
			}
		} else {
			if (isSilenced()) {
				iconPath = "images/Mute_Locked_16x16_disabled.png"; //$NON-NLS-1$
			} else {
				iconPath = "images/oneUI/ST9_mic_d.png"; //$NON-NLS-1$
			}
		}// if isEnabled
		return iconPath;
	}
	
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor result = null;

		// In high contrast the scaled descriptor is returned without updating the floating shell;
		// only the other branch refreshes it.
		if (SwtUtils.usingHighContrast()) {
			result = ImageUtils.getImageDescriptor(getImagePath());
			result = SwtUtils.getScaledImageDescriptor(result);
			return result;
		} else {
			String imagePath = getImagePath();
			if (_showFloatingShell && _floatingMute != null)
				_floatingMute.updateFloatingMute(imagePath);
			return ImageUtils.getImageDescriptor(imagePath);
		}

	}
	
	public void dispose() {
		// _floatingMute is non-null only when the preference was set at construction.
		if (_showFloatingShell && _floatingMute != null)
			_floatingMute.dispose();
	}

	@Override
	public boolean isVisible() {
		if (getCall() == null) return false;
		
		return ActionUtils.isMuteVisible(getCall(), getDeviceInUse()); 
	}

//Floating shell specific code 	
	private class FloatingMute {
		Shell _floatingMuteShell;

		Button _floatingMuteButton;

		Label _floatingMuteLabel;

		private FloatingMute() {
			// With NO_TRIM the shell has no title bar, which is why addMovelisteners adds dragging
			// by mouse.
			_floatingMuteShell = new Shell(getControlShell(), SWT.BORDER
					| SWT.ON_TOP | SWT.CLOSE | SWT.NO_TRIM);

		}

		private void createFloatingMuteButton() {
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginWidth = 20;
			gridLayout.marginHeight = 10;
			_floatingMuteShell.setLayout(gridLayout);
			_floatingMuteShell.setBackground(ColorCache
					.getCachedColor("ACTION_BAR_BACKGROUND"));
			// createButton must run first, because addMovelisteners attaches listeners to
			// _floatingMuteLabel, which createButton creates.
			createButton();
			addMovelisteners();// Adding movelisteners to move window around
								// within client area.
		}

		private void addMovelisteners() {
			Listener listener = new Listener() {
				// Holds the press point while a drag is in progress; null means no drag is active.
				Point origin;

				public void handleEvent(Event e) {
					switch (e.type) {
					case SWT.MouseDown:
						origin = new Point(e.x, e.y);
						break;
					case SWT.MouseUp:
						origin = null;
						break;
					case SWT.MouseMove:
						if (origin != null) {
							// The pointer is mapped to display coordinates, and the press offset
							// is subtracted so the shell keeps its grip point. For example, a
							// press at (10,5) with the pointer now at display (410,305) moves the
							// shell to (400,300).
							Point p = getControlShell().getDisplay()
									.map(_floatingMuteShell, null, e.x, e.y);
							_floatingMuteShell.setLocation(p.x - origin.x, p.y
									- origin.y);
						}
						break;
					}
				}
			};

			_floatingMuteShell.addListener(SWT.MouseDown, listener);
			_floatingMuteShell.addListener(SWT.MouseUp, listener);
			_floatingMuteShell.addListener(SWT.MouseMove, listener);

			// The label is given the same listener so that dragging also works when the press
			// lands on the label.
			_floatingMuteLabel.addListener(SWT.MouseDown, listener);
			_floatingMuteLabel.addListener(SWT.MouseUp, listener);
			_floatingMuteLabel.addListener(SWT.MouseMove, listener);

		}

		private void createButton() {
			Composite composite = new Composite(_floatingMuteShell, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 5;
			gridLayout.numColumns = 1;
			composite.setLayout(gridLayout);

			// One GridData instance is shared by the label and the button, so both are centred in
			// the single column the same way.
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = SWT.CENTER;

			_floatingMuteLabel = new Label(composite, SWT.NONE);
			_floatingMuteLabel.setText(getToolTipText());
			_floatingMuteLabel.setLayoutData(gridData);
			_floatingMuteLabel.setBackground(ColorCache
					.getCachedColor("ACTION_BAR_BACKGROUND"));

			_floatingMuteButton = new Button(composite, SWT.PUSH);
			_floatingMuteButton.setImage(ImageUtils.getImage(getImagePath()));
			_floatingMuteButton.setBackground(ColorCache
					.getCachedColor("ACTION_BAR_BACKGROUND"));

			_floatingMuteButton.setLayoutData(gridData);

			_floatingMuteButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					run();
					// The toolbar is refreshed after toggling so the main button matches the
					// floating one.
					updateControlUI();
				}
			});

			_floatingMuteShell.pack();
		}

		private void updateFloatingMute(String imagePath) {

			if (_floatingMuteButton != null && _floatingMuteLabel != null) {
				// The shell is shown only while the call exists and is connected; otherwise it is
				// hidden and its widgets are left unchanged.
				if (ToolBarMute.this.getCall() != null
						&& ToolBarMute.this.getCall().isConnected()) {
					_floatingMuteShell.setVisible(true);
					_floatingMuteButton.setImage(ImageUtils
							.getImage(imagePath));
					_floatingMuteLabel.setText(getToolTipText());

				} else {
					_floatingMuteShell.setVisible(false);

				}

			}

		}

		private void dispose() {
			// The check prevents disposing twice if the shell was already closed along with its
			// parent.
			if (!_floatingMuteShell.isDisposed())
				_floatingMuteShell.dispose();
		}

	}

}
