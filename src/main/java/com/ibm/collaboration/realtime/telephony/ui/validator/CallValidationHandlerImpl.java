/*
 * Supplies the interactive side of call validation. Each CallValidationHandler method opens an SWT
 * or JFace dialog and turns the user's answer into an action or a boolean, where true means the
 * call may go on. Validators reach these methods through the protected handle methods of
 * AbstractCallValidator, which fall back to defaults when no handler is set. getCallValidators
 * builds the validators registered under the extension point and installs this instance as the
 * handler of each one. Several methods take their parent shell from Display.getCurrent(), which is
 * non-null only on an SWT user-interface thread, so those calls need to run there.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationHandler;
import com.ibm.collaboration.realtime.telephony.internal.CallValidator;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndpointSelectionDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EnterPhoneNumberDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.WarningStatusDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.WhoIsCallableDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class CallValidationHandlerImpl implements CallValidationHandler {
	
	private static final String sourceClass = CallValidationHandlerImpl.class.getName();
	private static final Logger logger = Logger.getLogger(sourceClass);
		
	/**
	 * Extension point whose contributed elements getCallValidators instantiates.
	 */
	private static final String EXTENSION_POINT_ID = "com.ibm.collaboration.realtime.telephony.core.callValidator"; //$NON-NLS-1$

	/**
	 * Handle open mixed conf phones invite dialog
	 * @param people the people that will be invited
	 * @param callType the type of call, audio or video
	 */
	public void handleInviteDialog(Person[] people, String callType) {
		// The call type picks one of three routes. "video" opens the invite dialog in video mode.
		// "c2c" either asks for one phone number or opens the invite dialog with a missing-numbers
		// prompt. Any other type, null included, opens the invite dialog in non-video mode.
		if ("video".equals(callType)) { //$NON-NLS-1$
			TelephonyUtil.openTelephonyInviteDialog(people, true/* inviting video contacts */);
		}
		else if ("c2c".equals(callType)) { //$NON-NLS-1$
			// The single-number dialog is used only for exactly one callee who does not have
			// several numbers. The length test also means people[0] is never read from an empty
			// array, which goes to the else branch.
			if (people.length == 1 && !TelephonyUtil.isMultiplePhoneNumbersFound(people)) {
				new EnterPhoneNumberDialog(Display.getCurrent().getActiveShell(), people[0]).open();
			}
			else{
				TelephonyUtil.openTelephonyInviteDialog(people, false/* inviting video contacts */,null, Messages.enter_missing_numbers_msg);
			}
		}
		else {
			TelephonyUtil.openTelephonyInviteDialog(people, false/* inviting video contacts */);
		}
	}
	
	public boolean handleWarningStatus(Person person, String callType) {

		// All four opt-out flags are read up front. Each warning dialog below is shown only while
		// its flag is true, and a dialog result of SWT.YES sets that flag to false.
		boolean warnCallAway = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("warnCallAway"); //$NON-NLS-1$
		boolean warnCallInTheMeeting = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("warnCallInTheMeeting"); //$NON-NLS-1$
		boolean warnCallOnThePhone = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("warnCallOnThePhone"); //$NON-NLS-1$
		boolean warnCallDND = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("warnCallDND"); //$NON-NLS-1$
		
		// Only the first matching branch runs. A status whose flag is off falls through to the
		// later checks: for example, an away person with warnCallAway off can still get the
		// on-the-phone warning.
		if ((person.getStatus() == PeopleUtil.STATUS_AWAY || person.getStatus() == PeopleUtil.STATUS_IDLE) && warnCallAway) {
			WarningStatusDialog warningStatusDialog = new WarningStatusDialog(
					Display.getCurrent().getActiveShell(),
					NLS.bind(Messages.person_to_call_is_away_title, person.getDisplayName()),
					NLS.bind(Messages.person_to_call_is_away_msg, person.getDisplayName()),
					person,
					callType);
			// A dialog return of SWT.YES stores the opt-out. The call proceeds only if Call Anyway was
			// pressed, whatever the opt-out.
			if (warningStatusDialog.open() == SWT.YES)
				TelephonyUIPlugin.getDefault().getPreferenceStore().setValue("warnCallAway", false); //$NON-NLS-1$
			return warningStatusDialog.isCallAnywayButtonPressed();
		}
		else if (person.getStatus() == PeopleUtil.STATUS_IN_MEETING && warnCallInTheMeeting) {
			WarningStatusDialog warningStatusDialog = new WarningStatusDialog(
					Display.getCurrent().getActiveShell(),
					NLS.bind(Messages.person_to_call_is_IAM_title, person.getDisplayName()),
					NLS.bind(Messages.person_to_call_is_IAM_msg, person.getDisplayName()),
					person,
					callType);
			if (warningStatusDialog.open() == SWT.YES)
				TelephonyUIPlugin.getDefault().getPreferenceStore().setValue("warnCallInTheMeeting", false); //$NON-NLS-1$
			return warningStatusDialog.isCallAnywayButtonPressed();
		}
		else if (person.getStatus() == PeopleUtil.STATUS_DND && "video".equals(callType)){ //$NON-NLS-1$
			MessageDialog.openError(
					Display.getCurrent().getActiveShell(),
					NLS.bind(Messages.person_to_call_is_dnd_title, person.getDisplayName()), 
					NLS.bind(Messages.person_to_video_call_is_dnd_msg, person.getDisplayName())
				);
			return false;
		}
		else if (person.getStatus() == PeopleUtil.STATUS_DND && "voice".equals(callType)){ //$NON-NLS-1$
			MessageDialog.openError(
					Display.getCurrent().getActiveShell(),
					NLS.bind(Messages.person_to_call_is_dnd_title, person.getDisplayName()), 
					NLS.bind(Messages.person_to_voicechat_call_is_dnd_msg, person.getDisplayName())
				);
			return false;
		}
		else if (person.getStatus() == PeopleUtil.STATUS_DND && warnCallDND) {
			WarningStatusDialog warningStatusDialog = new WarningStatusDialog(
					Display.getCurrent().getActiveShell(),
					NLS.bind(Messages.person_to_call_is_dnd_title, person.getDisplayName()),
					NLS.bind(Messages.person_to_call_is_dnd_msg, person.getDisplayName()),
					person,
					callType);
			if (warningStatusDialog.open() == SWT.YES) {
				TelephonyUIPlugin.getDefault().getPreferenceStore().setValue("warnCallDND", false); //$NON-NLS-1$
			}
			return warningStatusDialog.isCallAnywayButtonPressed();
		}
		else if (((PersonInternal)person).getData("com.ibm.collaboration.realtime.telephony.status/status") != null //$NON-NLS-1$
				  && warnCallOnThePhone) {
			String status = (String) ((PersonInternal) person).getData("com.ibm.collaboration.realtime.telephony.status/status"); //$NON-NLS-1$
			if (status != null) {
				// Only the value "2" triggers the on-the-phone warning. Any other value that is
				// present lets the call go on.
				if (status.equals("2")) { //$NON-NLS-1$
					WarningStatusDialog warningStatusDialog = new WarningStatusDialog(
							Display.getCurrent().getActiveShell(),
							NLS.bind(Messages.person_to_call_is_on_phone_title, person.getDisplayName()),
							NLS.bind(Messages.person_to_call_is_on_phone_msg, person.getDisplayName()),
							person,
							callType);
					if (warningStatusDialog.open() == SWT.YES) {
						TelephonyUIPlugin.getDefault().getPreferenceStore().setValue("warnCallOnThePhone", false); //$NON-NLS-1$
					}
					return warningStatusDialog.isCallAnywayButtonPressed();
				}
				return true;
			}
			return false;
		}
		// Reached when no status rule matched, or when every matching warning is switched off; the
		// call continues.
		return true;
	}
	
	public boolean handleNotCallablePeople(Map<Person, CallValidationError> notCallablePeople, Set<Person> callablePeople) {
		WhoIsCallableDialog whoIsUnCallableDialog = new WhoIsCallableDialog(notCallablePeople, callablePeople);
		// Only CANCEL_ID aborts. Any other return code lets validation continue with the callable
		// people.
		if (whoIsUnCallableDialog.open() == IDialogConstants.CANCEL_ID){
			return false;
		}
		return true;
	}
	
	public boolean handleEndpointValidationDialog(CallOptionsInternal options, Map<String, EndpointDescriptor> endpoints) {
		EndpointSelectionDialog endpointSelectionDialog = new EndpointSelectionDialog(options, endpoints);
		// Uses the same rule as the not-callable dialog: CANCEL_ID aborts, and any other return
		// code continues.
		if (endpointSelectionDialog.open() == IDialogConstants.CANCEL_ID) {
			return false;
		}
		return true;
	}
	
	public void handleValidationMessageError(CallValidationError error) {		
		// The error type selects the dialog style: 1 opens an error dialog, 4 a warning and 2 an
		// information dialog. Any other type shows nothing. These dialogs get a null parent shell.
		switch (error.getType()) {
		case 1:
			MessageDialog.openError(null, error.getTitle(), error.getMessage());
			break;
		case 4:
			MessageDialog.openWarning(null, error.getTitle(), error.getMessage());
			break;
		case 2:
			MessageDialog.openInformation(null, error.getTitle(), error.getMessage());
			break;
		}
	}
	
	public void handleInviteDialog(String callType) {
		// Delegates to TelephonyUtil.showInvite. Nothing is returned to the validator.
		TelephonyUtil.showInvite(callType);
	}

	public boolean handleUpdateEndpoint(EndpointDescriptor endpoint) {
		String title = Messages.title_call;
		EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
		// With no preferred endpoint, the message names only the offered endpoint. Otherwise it
		// names both the preferred endpoint and its replacement. The method returns true only if
		// the user confirms.
		String msg = preferredEndpoint == null ? NLS.bind(Messages.no_preferred_device, endpoint.getLabel())
											   : NLS.bind(Messages.unsupported_preferred_device, preferredEndpoint.getLabel(), endpoint.getLabel());
		return MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),title,msg);
	}
	
	/**
	 * @return a list of all callValidators registered to this extension-point
	 */
	public List<CallValidator> getCallValidators() {
		// Fresh validator instances are created on every call, so their not-callable maps are not
		// shared between calls.
		List<CallValidator> callValidators = new ArrayList<CallValidator>();
				
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = pluginRegistry.getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (int i = 0; i < elements.length; i++) {			
			IConfigurationElement element = elements[i];
			try {
				// The element's "class" attribute names the implementation. Objects that are not
				// CallValidator instances are dropped without a log entry.
				Object validator = element.createExecutableExtension("class");//$NON-NLS-1$
				if (validator instanceof CallValidator) {
					((CallValidator) validator).setCallValidationHandler(this);
					callValidators.add(((CallValidator) validator));
				}
			}
			catch (Throwable t) {
				// Any Throwable, errors included, is logged at WARNING and the loop moves on, so
				// one failing contribution does not stop the others from loading.
				String msg = NLS.bind(LogMessages.load_callvalidator_failed, element);	
	        	logger.log(Level.WARNING, msg, t);
			}
		}
		return callValidators;
	}
}
