package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideoActions;
import com.ibm.rcp.jface.action.SActionContributionItem;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * This canvas ignores ordinary dispose() calls and is only torn down through forceDispose(). A
 * right click opens the video actions menu.
 */
public class CallParticipantVideoCanvas extends Canvas {
	private static final Logger _logger = Logger.getLogger(CallParticipantVideoCanvas.class.getName());

	private MouseAdapter _madptr;
	private MouseTrackListener _mtl;

	private String _lastKnownSpeakerId = null;

	private String _lastKnownSpeakerName = null;

	private final Composite _parent;

	/**
	 * Stays false until forceDispose(), and dispose() is a no-op while it is false.
	 */
	private boolean _dispose = false;

	/**
	 * Video's container constructor
	 * 
	 * @param composite
	 * @param style
	 */
	public CallParticipantVideoCanvas(Composite composite, int style) {
		this(composite, style, null);
	}

	/**
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 * @param control
	 *            ICallActionControl will provide control for the call
	 */
	public CallParticipantVideoCanvas(Composite parent, int style,
			ICallActionControl control) {
		super(parent, style);
		_parent = parent;

		_madptr = new VideoCanvasMouseAdapter(control);
		addMouseListener(_madptr);
		// The listener removes itself after running, so onDispose() runs at most once for this
		// canvas.
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				onDispose();
				removeListener(SWT.Dispose, this);
			}
		});
	}

	public String getLastKnownSpeakerId() {
		return _lastKnownSpeakerId;
	}

	public String getLastKnownSpeakerName() {
		return _lastKnownSpeakerName;
	}

	public void setLastKnownSpeaker(ParticipantInternal p) {
		// A null participant, or the same id as the stored speaker, leaves both fields untouched.
		if (p != null && !p.getId().equals(_lastKnownSpeakerId)) {
			_lastKnownSpeakerId = p.getId();
			_lastKnownSpeakerName = p.getDisplayName();
			// If the display name is missing or equals the id, the person's display name is used
			// instead. If that is also missing, the id is the last resort, so the name is never
			// null after this.
			if (_lastKnownSpeakerName == null
					|| _lastKnownSpeakerName.equals(_lastKnownSpeakerId)) {
				Person person = p.getPerson();
				if (person != null && person.getDisplayName() != null) {
					_lastKnownSpeakerName = person.getDisplayName();
				} else if (_lastKnownSpeakerName == null) {
					_lastKnownSpeakerName = _lastKnownSpeakerId;
				}
			}
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.finest("CallParticipantVideoCanvas: Setting lastKnownSpeakerName to " //$NON-NLS-1$
						+ _lastKnownSpeakerName
						+ ", _lastKnownSpeakerId to " + _lastKnownSpeakerId); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void dispose() {
		if (!_dispose) {
			// only dispose once forceDispose() has been called
			return;
		}

		super.dispose();
	}

	public void forceDispose() {
		// The flag must be set before the call, or dispose() returns without doing anything.
		_dispose = true;
		dispose();
	}

	private void onDispose() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Video Canvas disposed.");
		}

		// Remove the mouse listener
		if (_madptr != null) {
			removeMouseListener(_madptr);
		}

		// Cleared even when already null, so later dispose events find nothing left to remove.
		_madptr = null;

		// remove the mouse track listener
		if (_mtl != null) {
			removeMouseTrackListener(_mtl);
		}

		_mtl = null;
	}

	private class VideoCanvasMouseAdapter extends MouseAdapter {
		private ToolBarVideoActions _storedToolbarVideoMenu = null;
		private ICallActionControl _controller = null;

		public VideoCanvasMouseAdapter(ICallActionControl control) {
			_controller = control;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events
		 * .MouseEvent)
		 */
		@Override
		public void mouseDown(MouseEvent e) {
			// Only button 3 opens the menu. Other buttons are ignored.
			if (e.button == 3) {
				mouseRightClick(e);
				return;
			}
		}

		/**
		 * Right click on the surface so we need to show a menu
		 * 
		 * @param e
		 */
		private void mouseRightClick(MouseEvent e) {
			// check the controller
			if (_controller == null
					|| _controller.getCallActionToolBar() == null
					|| _controller.getCallActionToolBar().isDisposed()) {
				// There is no menu without a live call action toolbar.
				return;
			}

			ToolBarVideoActions actions = null;

			// get the toolbar action then the menu
			SActionContributionItem actionItem = (SActionContributionItem) _controller
					.getCallActionToolBar()
					.getCallActionItem(
							"com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideoActions"); //$NON-NLS-1$
			// no toolbar item, fall back to a stored actions instance
			if (actionItem == null) {
				// The fallback instance is created once and reused. Its control and call are
				// refreshed on every click, so they follow the current controller's call.
				if (_storedToolbarVideoMenu == null) {
					_storedToolbarVideoMenu = new ToolBarVideoActions();
				}
				// replace the control/call
				_storedToolbarVideoMenu.setControl(_controller);
				_storedToolbarVideoMenu.setCall(_controller.getCall());
				// set the action
				actions = _storedToolbarVideoMenu;
			} else {
				actions = (ToolBarVideoActions) actionItem.getAction();
			}

			// be sure it is enabled
			if (actions == null || !actions.isEnabled(true)) {
				// A disabled video action shows no menu.
				return;
			}

			// get the menu
			Menu menu = actions.getMenu(_controller.getControlShell());

			// set the location of the menu to be shown
			menu.setLocation(((Control) e.widget).toDisplay(e.x, e.y));

			// finally show the menu
			menu.setVisible(true);
		}
	}

}
