/*
 * Builds the "decline options" drop-down for an incoming call from the current incoming call event
 * and the control it sits on. addMenuItems picks entries by call type: convert to chat, decline
 * for conferences, and voicemail and forward for plain phone calls. It then appends items
 * registered under the "decline" path. Each built-in entry stops the sound alert before it acts.
 * The chat and decline paths reject the call through TelephonyCallHandler and then close the call
 * window when the control is one. Visibility depends on how many menu items exist and on whether
 * the call was missed.
 */
package com.ibm.collaboration.realtime.telephony.ui.callactions;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class IncomingCallDeclineOptions extends AbstractIncomingCallAction
{
	static final Logger _logger = Logger.getLogger(IncomingCallDeclineOptions.class.getPackage().getName());

	public ImageDescriptor getImageDescriptor()
	{
		return ImageUtils.getImageDescriptor("images/call/decline_more_14.png");
	}

	public String getToolTipText()
	{
		return Messages.decline_options;
	}

	@Override
	public void addMenuItems(Menu menu)	{
		
		// Taken from the control when it is a call window, so the conference-decline handler can
		// clear and close it.
		final ICallWindow callWindow = getControl() instanceof ICallWindow ? (ICallWindow) getControl() : null;
		
		if(getControl() instanceof ICallWindow) {
		}
		
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		
		// Chat availability is checked once, while the menu is built, not when the item is
		// clicked.
		boolean chatEnabled = canChat();
		item.setEnabled(chatEnabled);
		// Conference calls only change the label. Both labels run the same convertToChat.
		if (getIncomingCallEvent().isConferenceCall())
		{
			item.setText(Messages.convert_to_chat_mod_only);
		}
		else
		{
			item.setText(Messages.menu_convert_to_chat);
		}
		
		item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				stopSoundAlert();
				convertToChat();
			}
			
		});
		
		// Shown only for conference calls that have a voicemail device.
		if (getIncomingCallEvent().isConferenceCall() && hasVoicemailDevice())
		{
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages.decline_conf);
			item.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						stopSoundAlert();
						TelephonyCallHandler.rejectCall(getIncomingCallEvent().getCallId());
						// The incoming call is cleared from the window before it closes. If
						// rejecting fails, the error is logged and the window is still closed.
						if (callWindow != null)
						{
							callWindow.setIncomingCall(null);
							callWindow.close();
						}
					}
					catch (TelephonyServiceException e1)
					{
						if (_logger.isLoggable(Level.WARNING))
						{
							_logger.log(Level.WARNING, e1.getMessage(), e1);
						}
						
						if( callWindow != null ) {
							callWindow.close();
						}
					}
				}
			});
		}
		
		// Voicemail and forward are offered only for telephone calls that are neither video nor
		// conference calls.
		if (!getIncomingCallEvent().isVideoCall() && getIncomingCallEvent().isTelephoneCall() && (!getIncomingCallEvent().isConferenceCall())) 
		{
			if (hasVoicemailDevice())
			{
				item = new MenuItem(menu, SWT.PUSH);
				item.setText(Messages.menu_send_to_voicemail);
				item.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						stopSoundAlert();
						sendToVoiceMail();						
					}
				});
			}
		
			Call call = getCall();
			// Forward appears only when the call object exists and reports the
			// "redirectIncomingCall" capability.
			if( call != null && call.isCapabilitySupported("redirectIncomingCall")) {
				item = new MenuItem(menu, SWT.PUSH);
				item.setText(Messages.menu_forward_call);
				item.setEnabled(true);
				item.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						stopSoundAlert();
						forwardCall();
					}
				});
			}
		}

		// Shared items for the "decline" path are added after the built-in ones.
		ActionUtils.addCallActionMenuItemsWithPath(menu, getControl(), "decline", true);
	}
	
	/**
	 * A missed call always hides this action. Otherwise visibility follows isEnabled, so a menu
	 * with no items is hidden.
	 */
	@Override
	public boolean isVisible() {
		if (isMissedCall()) {
			return false;
		}
		
		return isEnabled();
	}
	
	@Override
	public boolean isEnabled() {
		if (getMenuItemCount() < 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Resolves the caller to a Person and asks PeopleUtil whether that person accepts chat. With
	 * no participant id, the call's active participants are searched for the first display name
	 * equal to the caller name. If that search is skipped or finds no one,
	 * PeopleUtil.getPerson(cid, uid) is tried. Returns false on a null event or an unresolved
	 * person.
	 */
	private boolean canChat() {
		IncomingCallEvent event = getIncomingCallEvent();
		if (event != null) { 
			Person person = null;

			// Get the UID and Community ID
			String uid = event.getCommunityId();
			String cid = event.getParticipantId();

			if (cid == null) {			
				Call call = getCall();
				if (call != null) {
					Person[] persons = TelephonyUtil.getActiveParticipants(call.getId(), false);			
					for (int i = 0; i < persons.length; i++) {
						if (persons[i].getDisplayName().equals(event.getCallerName())){
							person = persons[i];
							break;
						}
					}
				}
			} 			
			
			if (person == null) {
				person = PeopleUtil.getPerson(cid, uid);
			} 
			
			if (person != null) {			
				return PeopleUtil.canAcceptChat(person);
			}
		}
		
		return false;
	}
	
	/**
	 * Rejects the call first, then resolves the person the same way canChat does and opens a chat
	 * tied to the call id. A failed reject is only logged, and the chat attempt still goes ahead.
	 * The call window, if any, is closed last on every path.
	 */
	protected void convertToChat() {
		ICallWindow callWindow = null;
		if( getControl() instanceof ICallWindow ) {
			callWindow = (ICallWindow) getControl();
		}
		
		IncomingCallEvent event = getIncomingCallEvent();
		
		try {		
			TelephonyCallHandler.rejectCall(event.getCallId());
			
			if( callWindow != null ) {
				// Set only when the reject succeeded.
				callWindow.setNotDefaultClose(true);
			}
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		}	
		
		if (event != null) { 
			Person person = null;

			// Get the UID and Community ID
			String uid = event.getCommunityId();
			String cid = event.getParticipantId(); 
			if (cid == null) {		
				if (getCall() != null) {
					Person[] persons = TelephonyUtil.getActiveParticipants(getCall().getId(), false);			
					for (int i = 0; i < persons.length; i++) {
						if (persons[i].getDisplayName().equals(event.getCallerName())){
							person = persons[i];
							break;
						}
					}
				}
			} 			
			
			if (person == null) {
				person = PeopleUtil.getPerson(cid, uid);
			}  
			
			if (person != null) {			
				TelephonyUtil.chatWith(person, getIncomingCallEvent().getCallId());	
			} else {
				// Shown when no person could be resolved, so the user learns that the chat did not
				// open.
				MessageDialog.openError(null, Messages.error, Messages.cannot_chat_with_user_error_msg);
			}
		}
		
		if( callWindow != null ) {
			callWindow.close();
		}
	}
}
