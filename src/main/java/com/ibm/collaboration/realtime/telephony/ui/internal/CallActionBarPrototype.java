/*
 * Builds the action strip of a call window and picks one of three layouts from the window's call
 * state, both when the bar is constructed and again when an incoming call is accepted. An incoming
 * or missed call gets a label naming the ringing device. A live call with a connected local
 * participant gets a CallActionToolBar plus a separate collapse button taken from the registered
 * call actions. Any other state gets a single close button. The layout methods share this
 * composite's GridLayout and the widget fields, which stay null when their layout was not built.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;
import com.ibm.collaboration.realtime.telephony.ui.widgets.IncomingCallActions;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/*
CallActionBarPrototype extends CallActionBarBase and is responsible for 
creating the CallActionToolBar.
*/
public class CallActionBarPrototype extends CallActionBarBase {

	/**
	 * Its call state decides which layout createContents builds, and the close button shuts this
	 * same window.
	 */
	ICallWindow 			_callWindow;

	/**
	 * Set only by the connected layout, so getCallActionToolBar returns null in the other two
	 * layouts.
	 */
	CallActionToolBar		_callActionToolBar;
	/**
	 * Created only when a collapse descriptor with a non-null action is found, so it may be null
	 * even in the connected layout.
	 */
	SToolBarManager			_collapseToolbarManager;
	Composite               _collapseToolbarContainer;
	/**
	 * Exists only in the incoming or missed layout, and the connected layout disposes it and sets
	 * it back to null.
	 */
	Label					_incomingCallStatusLabel;
	IncomingCallActions		_incomingCallActions;

	public CallActionBarPrototype(ICallWindow callWnd, Composite parent, int style) {
		super(parent, style);
		
		TelephonyUtil.initializeThemesCSS("themes/callWindowToolbar.css", TelephonyUIPlugin.getDefault().getBundle());
		_callWindow = callWnd;
		
		// The caches are filled before any colour or font is looked up by key, both here and in
		// createIncomingCallStatusArea.
		FontColorUtils.populateAllCaches(); 
		this.setBackground(ColorCache.getCachedColor("ACTION_BAR_BACKGROUND"));
		GridLayout mainLayout = new GridLayout(1, false);
		// This is the default margin; each layout method then overwrites the margins of this same
		// GridLayout.
		mainLayout.marginHeight = 3;
		this.setLayout(mainLayout);
		createContents(this);
		
		addFocusListener(new FocusListener () {
			
			@Override
			public void focusGained(FocusEvent e) {
				// Focus is passed on only outside the incoming and missed states, and only while a
				// live toolbar exists.
				if (!_callWindow.isIncomingCall() && !_callWindow.isMissedCall()) {
					if (_callActionToolBar != null && !_callActionToolBar.isDisposed()) {
						_callActionToolBar.forceFocus();
					}
				}
			}
			
			@Override
			public void focusLost(FocusEvent e) {
			}
		});
	}
	
	protected void createContents(Composite parent) {
		ParticipantInternal meParticipant = _callWindow.getHelper().getLocalParticipant();
		// Incoming and missed calls are tested first. The connected layout needs a non-null call
		// that has not ended and a local participant that is null or still connected. For example,
		// an ended call, or a local participant that is disconnected, falls through to the close
		// button.
		if (_callWindow.isIncomingCall() || _callWindow.isMissedCall()) {
			createIncomingCallStatusArea(parent);
		} else if (_callWindow.getCall() != null && !_callWindow.getCall().isEnded() && (meParticipant == null || (!meParticipant.isDisconnected())) && !_callWindow.isMissedCall()) {
			createConnectedCallControls(parent);
		} else {
			createDisconnectedCallControls(parent);
		}
	}

	private void createIncomingCallStatusArea(Composite parent) {
		((GridLayout)this.getLayout()).marginLeft = 10;
		((GridLayout)this.getLayout()).marginHeight = 5;
		_incomingCallStatusLabel = new Label(parent, SWT.NONE);
		_incomingCallStatusLabel.setBackground(ColorCache.getCachedColor("ACTION_BAR_BACKGROUND"));
		_incomingCallStatusLabel.setForeground(ColorCache.getCachedColor("FONT_COLOR"));
		_incomingCallStatusLabel.setFont(FontCache.getCachedFont("TITLE_TOPIC_FONT"));
		_incomingCallStatusLabel.setText("");
		// The device holding the call comes from the call's own endpoint, or from the first
		// endpoint of the incoming event when that is missing.
		EndpointDescriptor deviceHavingCall = null;
		EndpointDescriptor deviceBeingCalled = null;
		IncomingCallEvent icEvent = _callWindow.getIncomingCallEvent();
		if (_callWindow.getCall() != null) {
			deviceHavingCall = _callWindow.getCall().getEndpoint();
		}
		
		if (deviceHavingCall == null && icEvent != null) {
			deviceHavingCall = EndpointManager.getFirstEndpoint(icEvent);
		}
		// The second device is checked only when the computer is ringing and the event lists two
		// or more called addresses.
		if (deviceHavingCall != null && deviceHavingCall.isComputer() && icEvent != null) {
			List<String> addresses = icEvent.getCalledAddressUris();
			if (addresses != null && addresses.size() > 1) {
				// Only the first called address is examined
				Iterator<String> uris = addresses.iterator();
				if (uris.hasNext()) {
					EndpointDescriptor endPoint = EndpointManagerInternal.getEndpointForAddressUri(uris.next());
					// For example, if the first of two URIs maps to a non-computer endpoint, the
					// label names the computer together with that endpoint's label.
					if (endPoint != null && !endPoint.isComputer()) {
						deviceBeingCalled = endPoint;
					}
				}
			}
		}
		if (deviceBeingCalled != null) {
			_incomingCallStatusLabel.setText(NLS.bind(Messages.ringing_computer_and_param, deviceBeingCalled.getLabel()));
		} else if (deviceHavingCall != null) {
			_incomingCallStatusLabel.setText(NLS.bind(Messages.ringing_param, deviceHavingCall.getLabel()));
		}
	}
	
	/**
	 * Does nothing unless the status label exists. The re-layout lets the label resize to fit the
	 * new text.
	 */
	public void setIncomingCallStatusText(String text) {
		 if (_incomingCallStatusLabel != null && !_incomingCallStatusLabel.isDisposed()) {
			 _incomingCallStatusLabel.setText(text);
			 this.layout(true);
		 }
	}
	
	//Create the call action control buttons here if call is connected
	private void createConnectedCallControls(Composite parent) {
		((GridLayout)this.getLayout()).marginLeft = 0;
		((GridLayout)this.getLayout()).marginHeight = 3;
		
		// After an incoming call is accepted, the incoming widgets are removed so they do not sit
		// beside the toolbar.
		if (_incomingCallActions != null && !_incomingCallActions.isDisposed()) {
			_incomingCallActions.dispose();
			_incomingCallActions = null;
		}
		if (_incomingCallStatusLabel != null && !_incomingCallStatusLabel.isDisposed()) {
			_incomingCallStatusLabel.dispose();
			_incomingCallStatusLabel = null;
		}
		Composite buttonsContainer = new Composite(parent, SWT.NONE);
		buttonsContainer.setBackground(parent.getBackground());
		buttonsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// There are two columns: the toolbar grabs the spare width on the left, and the collapse
		// container sits at the right end.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonsContainer.setLayout(layout);
		_callActionToolBar = new CallActionToolBar(buttonsContainer, _callWindow);
		GridData gData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
		_callActionToolBar.setLayoutData(gData);
		
		_collapseToolbarContainer = new Composite(buttonsContainer, SWT.NONE);
		GridLayout collapseToolbarLayout = new GridLayout(1, false);
		collapseToolbarLayout.marginHeight = 0;
		collapseToolbarLayout.marginWidth = 0;
		_collapseToolbarContainer.setLayout(collapseToolbarLayout);
		gData = new GridData(GridData.END, SWT.BEGINNING, false, false);
		_collapseToolbarContainer.setLayoutData(gData);
		
		CallActionDescriptor descriptor = null;
		ArrayList<CallActionDescriptor> descriptors = TelephonyUIPlugin.getDefault().getCallActions();
		// The loop has no break, so if several descriptors share the collapse id, the last one
		// found is used.
		for (int i = 0; i < descriptors.size(); i++) {
			CallActionDescriptor desc = descriptors.get(i);
			if (desc != null && desc.getId().equals("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCollapse")) {
				descriptor = desc;
			}
		}
		
		if (descriptor != null) {
			// The action is tied to this window and to the call looked up by the window's call ID.
			// This happens before it is added to the manager, and enablement is evaluated only
			// after the toolbar update.
			CallAction action = descriptor.getAction(_callWindow.getPluginId());
			if (action != null) {
				action.setControl(_callWindow);
				action.setCall(CallHandler.getCall(_callWindow.getCallID()));
				_collapseToolbarManager = new SToolBarManager(SWT.NONE);
				Control toolbar = _collapseToolbarManager.createControl2(_collapseToolbarContainer);
				_collapseToolbarManager.add(action);
				_collapseToolbarManager.update(true);
				action.doEnablement();
				// Uses the same "class" data key as the close button, so theme styling can reach
				// the toolbar.
				toolbar.setData("class", "callToolBar");
			}
		}
	}
	
	//Close button if call is not valid
	private void createDisconnectedCallControls(Composite parent) {
		((GridLayout)this.getLayout()).marginHeight = 6;
		SButton closeButton = new SButton(parent, SWT.PUSH);
		closeButton.setText(Messages.close_window);
		closeButton.setData("class", "incomingCallActionsButtons");
		GridData gData = new GridData(GridData.END, SWT.BEGINNING, true, false);
		closeButton.setLayoutData(gData);
		
        closeButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// The guard skips closing when the window has no shell or the shell is already
				// disposed.
				if (_callWindow != null && _callWindow.getShell() != null && !_callWindow.getShell().isDisposed()) {
					// The do-not-close flag is cleared first, and close is requested only after
					// that.
					_callWindow.setDoNotClose(false);
					_callWindow.close();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}

	@Override
	public void setCollapseButtonAreaVisible(boolean includingDivider) {
		if (_collapseToolbarContainer != null && !_collapseToolbarContainer.isDisposed()) {
			_collapseToolbarContainer.setVisible(includingDivider);
		}
	}

	@Override
	public void acceptIncomingCall(EndpointDescriptor currentEndPointDesc) {
		// Rebuilds the contents by re-running the same state test; the endpoint argument is not
		// read. When the connected layout is chosen, it disposes the incoming status label before
		// adding the toolbar.
		createContents(this);
	}

	@Override
	public void declineIncomingCall() {
	}

	@Override
	public void updateLeaveCallMenu() {
	}

	/**
	 * This bar has no voicemail button, so the check always reports false.
	 */
	@Override
	public boolean checkVMailButton() {
		return false;
	}

	@Override
	public CallButton getPhoneButton() {
		// Each button accessor returns null here, so callers must handle a missing button.
		return null;
	}

	@Override
	public CallButton getComputerButton() {
		return null;
	}

	@Override
	public CallButton getVmailButton() {
		return null;
	}

	@Override
	public CallButton getDeclineButton() {
		return null;
	}

	@Override
	public CallActionToolBar getCallActionToolBar() {
		// The value is null unless the connected layout was built.
		return _callActionToolBar;
	}

	@Override
	public SToolBarManager getCollapseToolBarManager() {
		// The value is null unless a collapse action was found and added.
		return _collapseToolbarManager;
	}
}
