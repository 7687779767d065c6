/*
 * Builds the call toolbar's drop-down for transferring or forwarding the current call. When the
 * menu opens, addMenuItems first adds a transfer-to-person item that opens or reactivates an
 * invite dialog, then a transfer-to-number submenu of the user's other usable telephone endpoints,
 * then the contributed items under the "forward" path. Picking a number builds an Address from the
 * local participant's person and the chosen endpoint and passes it to
 * TelephonyCallHandler.transferCall. The open invite dialog is kept in _forwardDialog and read
 * through getForwardDialog, so the instance registered in the toolbar supplies the dialog that
 * selection reuses.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

@SuppressWarnings("restriction")
public class ToolBarTransferCall extends MenuEnabledCallAction {
	private static final Logger _logger = Logger.getLogger(ToolBarTransferCall.class.getPackage().getName());
	/**
	 * Serves as this action's id and as the key the person listener uses to find the toolbar's
	 * registered contribution item.
	 */
	public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarTransferCall";

	/**
	 * Null until a transfer-to-person dialog is opened; on selection it may be replaced by the
	 * dialog held by the toolbar's registered instance.
	 */
	private TelephonyInviteDialog _forwardDialog = null;

	public ToolBarTransferCall() {
		// The id must be set here so getCallActionItem(getId()) in the person listener can find
		// this action.
		super.setId(ACTION_ID);
	}

	/*
	 * Adds the menu items for the action to the specified menu.
	 */
	@Override
	public void addMenuItems(Menu menu) {
		// Running populateMenu first puts the two transfer items above the contributed "forward"
		// items.
		populateMenu(menu);
		ActionUtils.addCallActionMenuItemsWithPath(menu, getControl(), "forward", true); //$NON-NLS-1$
	}
	
	/**
	 * Determines if the toolbar item is visible.
	 *
	 * @return true if the toolbar item is visible, else false
	 */
	@Override
	public boolean isVisible() {
		return ActionUtils.isTransferCallVisible(getCall());
	}

	/**
	 * Determines if the toolbar item is enabled.
	 *
	 * @return true if the toolbar item is enabled, else false
	 */
	@Override
	public boolean isEnabled() {
		// When the base check fails, this logs at FINE and returns without consulting ActionUtils.
		if (!super.isEnabled()) {
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("tranfer call action not enabled - super.isEnabled() return false."); //$NON-NLS-1$
			return false;
		}
		return ActionUtils.isTransferCallEnabled(getCall());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor imageDescriptor = null;
		// Chooses one of four icons, enabled or disabled (_d suffix) crossed with the bidi variant
		// for Arabic; for example, Arabic and disabled gives ST9_call_forward_dd_bidi_d.png.
		if (isEnabled()) {
			if (TelephonyUtil.isArabic())
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd_bidi.png"); //$NON-NLS-1$
			else
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd.png"); //$NON-NLS-1$
		} else {
			if (TelephonyUtil.isArabic())
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd_bidi_d.png"); //$NON-NLS-1$
			else
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd_d.png"); //$NON-NLS-1$
		}

		// High Contrast Scheme Support
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(imageDescriptor);
		} else {
			return imageDescriptor;
		}
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		ImageDescriptor imageDescriptor = null;
		// Uses the same choice as getImageDescriptor, so both methods return the same icon for the
		// current enabled state.
		if (isEnabled()) {

			if (TelephonyUtil.isArabic())
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd_bidi.png"); //$NON-NLS-1$
			else
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd.png"); //$NON-NLS-1$
		} else {

			if (TelephonyUtil.isArabic())
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd_bidi_d.png"); //$NON-NLS-1$
			else
				imageDescriptor = ImageUtils
						.getImageDescriptor("images/oneUI/ST9_call_forward_dd_d.png"); //$NON-NLS-1$
		}
		// High Contrast Scheme Support
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(imageDescriptor);
		} else {
			return imageDescriptor;
		}
	}

	@Override
	public String getToolTipText() {
		// The tooltip drops the mnemonic marker, while getMenuText returns its message unchanged.
		return SwtUtils.removeMnemonic(Messages.transfer_or_forward_call);
	}

	@Override
	public String getMenuText() {
		return Messages.menu_transfer_or_forward_call;
	}

	/*
	 * Populate the menu with the Transfer and Transfer To Number menu item
	 */
	private void populateMenu(Menu menu) {
		final Call call = getCall();

		// With no call or no call id, neither transfer item is added, though addMenuItems still
		// appends the contributed items.
		if (call == null || call.getId() == null) {
			return;
		}

		/* Transfer to Person */
		final MenuItem transferToPersonItem = new MenuItem(menu, SWT.CASCADE);
		transferToPersonItem.setText(Messages.menu_transfer_to_person);
		// Enabled only when the call reports the "transferCall" capability.
		transferToPersonItem.setEnabled(call.isCapabilitySupported("transferCall")); //$NON-NLS-1$

		transferToPersonItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Looking up the action registered in the toolbar under this id, which may be a
				// different instance from this one, lets an already open dialog be reused instead
				// of opening a second one.
				CallActionToolBar _callActionToolBar = getCallActionToolBar();
				if (_callActionToolBar != null) {
					if (_callActionToolBar.getCallActionItem(getId()) != null) {
						// Assumes the toolbar item is an SActionContributionItem whose action is a
						// ToolBarTransferCall.
						IAction action = ((SActionContributionItem) _callActionToolBar.getCallActionItem(getId()))
								.getAction();
						_forwardDialog = ((ToolBarTransferCall) action).getForwardDialog();
					}
					// A dialog whose shell is still live is brought to the front; otherwise a new
					// one is created and stored in this instance's field.
					if (_forwardDialog != null && _forwardDialog.getShell() != null
							&& !_forwardDialog.getShell().isDisposed()) {
						_forwardDialog.getShell().setActive();
					} else {
						_forwardDialog = new TelephonyInviteDialog(getControlShell(), SWT.NONE, call.getId(),
								Messages.forward_call);
						// The transfer flag is set before open so the dialog opens in transfer
						// mode.
						_forwardDialog.setTransferCall(true);
						_forwardDialog.open();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing done
			}
		});

		/* Transfer to Number */
		final MenuItem transferToNumberItem = new MenuItem(menu, SWT.CASCADE);
		transferToNumberItem.setText(Messages.transfer_to_number);
		// Enabled only when the call reports the "transferToDevice" capability, and it may still
		// be disabled below if no endpoint qualifies.
		transferToNumberItem.setEnabled(call.isCapabilitySupported("transferToDevice")); //$NON-NLS-1$

		final Menu numberMenu = new Menu(transferToNumberItem);

		// With no device in use the submenu stays empty, so the item is disabled further down.
		EndpointDescriptorInternal devInUse = (EndpointDescriptorInternal) getDeviceInUse();
		if (devInUse != null) {
			// Set only when the call options' ServiceProviderId property equals the sti service
			// id; endpoints flagged as non-SUT are then left out.
			boolean stiService = false;
			CallOptions callOptions = getCall().getCallOptions();
			if (callOptions!=null) {
				String serviceId = callOptions.getProperties().getProperty(
						"ServiceProviderId"); //$NON-NLS-1$
				if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceId)) //$NON-NLS-1$
					stiService = true;
			}
			List<EndpointDescriptorInternal> endpoints = (List<EndpointDescriptorInternal>) EndpointManager.getEndpoints();
			// An endpoint is listed only if it is a telephone, not voicemail, available, not
			// non-SUT when stiService is set, not a computer while the device in use is also a
			// computer, not the device in use by key, and not hidden. For example, with a computer
			// in use, a second computer endpoint is skipped, while an available mobile phone is
			// listed.
			for (EndpointDescriptorInternal E : endpoints) {
				if (E != null && E.isTelephone())
					if (!E.isVoicemailDevice()) // don't add voicemail endpoint in the list.
					{
						if (E.isAvailable()
								&& (!stiService || (stiService && !E
										.isNonSutEndpoint())))
							// Show all the other avaible device
							// except current in use, in menu
							if (!(devInUse.isComputer() && E.isComputer()))
								if (!(E.getKey().equals(devInUse.getKey())))
									if (!E.isHidden())
										addNumberMenuItem(numberMenu, E);
					}
			}
		}

		// An empty submenu disables the item even when the transfer capability is supported.
		if (numberMenu.getItemCount() == 0) {
			transferToNumberItem.setEnabled(false);
		}
		transferToNumberItem.setMenu(numberMenu);
	}

	/**
	 * Adds one push item labelled by EndpointManager; selecting it transfers the current call to
	 * that endpoint.
	 */
	public void addNumberMenuItem(Menu menu, EndpointDescriptor endpoint) {
		
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(EndpointManager.getEndpointMenuText(endpoint));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The address is created before any checks, so a TelephonyServiceException
					// from this call or from the transfer ends up in the WARNING log below.
					Address address = CallFactory.getInstance().createAddress();

					// The call is read again when the item is selected; if it is gone or no longer
					// active, nothing happens.
					Call call = getCall();
					if (call != null && call.isActive()) {
						ParticipantInternal localParticipant = (ParticipantInternal) call
								.getLocalParticipant();
						if (localParticipant != null) {
							Person person = localParticipant.getPerson();
							if (person != null) {
								address.setParticipantName(person
										.getDisplayName());
								address.setParticipantId(person
										.getContactId());
								// A proxy computer endpoint is addressed through the
								// SUT computer endpoint.
								EndpointDescriptorInternal endpointInternal = (EndpointDescriptorInternal)endpoint;
								EndpointDescriptor targetEndpoint = endpoint;
								if ( endpointInternal.isProxyComputer() ){
									targetEndpoint = EndpointManager.getSUTComputerEndpoint();
								}
								address.setAddressUri(targetEndpoint.getAddressUri());
								address.setCommunityId(person.getCommunityId());
								// For a two-party call, unmute the local participant before
								// transferring to a phone.
								if (!call.isConferenceCall() && !endpoint.isComputer()) {
									if (localParticipant.isMuted())
										localParticipant.unmute();
								}
								// The transfer is addressed by call id, with an address that
								// carries the local person's name, contact id and community.
								TelephonyCallHandler.transferCall(call.getId(), address);
							}
						}
					}
				} catch (TelephonyServiceException e1) {
					if (_logger.isLoggable(Level.WARNING))
						_logger.log(Level.WARNING, e1.getMessage(), e1);
				} 
			}
		});
	}

	/**
	 * Read by the person listener on the toolbar's registered instance so its dialog can be
	 * reused.
	 */
	public TelephonyInviteDialog getForwardDialog() {
		return _forwardDialog;
	}

}
