/*
 * Warns before calling a person and offers three choices: call anyway, chat instead, or cancel,
 * plus a checkbox to stop showing the warning. open() first runs isCallAnywayEnabled, which picks
 * an endpoint from the requested call type and checks whether a video, voice or click-to-call call
 * can reach the person. If it cannot, open() shows a do-not-disturb error or a generic information
 * box instead and returns SWT.NO. Otherwise the dialog is shown, and the checkbox and button
 * handlers set flags that open() and isCallAnywayButtonPressed report afterwards.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class WarningStatusDialog extends Dialog {
	   private String _title;
	   private String _msg;
	   private Person _person;
	   /**
	    * Requested call type. isCallAnywayEnabled resets it to null when it is not "c2c", "voice"
	    * or "video", so the later checks treat it as "follow the video preference".
	    */
	   private String _callType;
	   /**
	    * Mirror of the checkbox state, kept current by its selection listener; open() returns
	    * SWT.YES only when this is true.
	    */
	   private boolean _selected;
	   private boolean _chat;
	   private boolean _vmail;
	   
	   /**
	    * Set only by the Call Anyway button and read by the caller after open() returns.
	    */
	   private boolean callAnywayButtonPressed;
	   
	   /**
	    * Custom button IDs, passed to createButton and matched in buttonPressed.
	    */
	   private static final int CALL_ID = 300;
	   private static final int VMAIL_ID = 301;
	   private static final int CHAT_ID = 302;
	   
	   protected WarningStatusDialog(Shell parentShell) {
		      super(parentShell);
	   }
	   
	   /**
	    * Constructor for dialog
	    * @param parentShell
	    * @param title  title for dialog
	    * @param msg  message for dialog
	    * @param person  person being affected
	    * @param callType  requested call type ("c2c", "voice", "video") or other for the preferred endpoint
	    */
	   public WarningStatusDialog (Shell parentShell, String title, String msg, Person person, String callType){
		      super(parentShell);
		      _title = title;
		      _msg = msg;
		      _person = person;
		      _callType = callType;
	   }

	   protected Control createDialogArea(Composite parent) {
		   Composite container = new Composite(parent, SWT.NONE);
		   container.setBackground(parent.getBackground());
		   container.setLayout(new GridLayout());
		   container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		   GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		   gd.verticalIndent = 10;
		   gd.horizontalIndent = 5;
		   Label label = new Label (container, SWT.WRAP);
		   if (_msg != null)
			   label.setText(_msg);
		   label.setLayoutData(gd);

		   final Button displayCK = new Button(container, SWT.CHECK);
		   displayCK.setText (Messages.donot_display_msg_again);

		   GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		   gd1.horizontalIndent = 10;
		   displayCK.setLayoutData(gd1);
		   displayCK.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Copied on each toggle because open() reads the flag after the dialog has
					// closed and its widgets are disposed.
					_selected = displayCK.getSelection();
				}
		   });

		   return container;
	   }

	   protected void configureShell(Shell shell) {
		   super.configureShell(shell);
		   shell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));

		   if (_title != null)
			   shell.setText(_title);
	   }

	   protected void createButtonsForButtonBar(Composite parent) {
		   createButton(parent, CALL_ID, Messages.call_anyway, true);
		   createButton(parent, CHAT_ID, Messages.tooltip_chat, true);
		   createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, true);
		   // Chat is enabled only when PeopleUtil.canAcceptChat allows it for the person; focus
		   // starts on Cancel, not on a call or chat button.
		   getButton(CHAT_ID).setEnabled(PeopleUtil.canAcceptChat(_person));
		   getButton(IDialogConstants.CANCEL_ID).setFocus();
	    }
	   
	   private boolean isCallAnywayEnabled() {
		   // _callType passed overrides the always show video setting
		   EndpointDescriptor endpoint;
		   // "c2c" uses the first telephone endpoint, "voice" or "video" use the computer
		   // endpoint, and anything else uses the preferred endpoint with _callType cleared.
		   if ("c2c".equals(_callType)) {
			   endpoint = EndpointManager.getFirstTelephoneEndpoint();
		   } else if (!"voice".equals(_callType) && !"video".equals(_callType)) {
			   endpoint = EndpointManager.getPreferredEndpoint();
			   _callType = null;
		   } else {
			   endpoint = EndpointManager.getComputerEndpoint();
		   }

		   if (_callType != null && (_callType.equals("voice") || _callType.equals("video"))) {
			   endpoint = EndpointManager.getComputerEndpoint();
		   }
		   
		   // With no endpoint, settings are loaded first; if telephony is allowed the call is
		   // refused, otherwise the computer endpoint is used.
		   if (endpoint == null) {
			   EndpointManager.loadSettingsIfNeeded();
			   if (CommunityAdapter.isAllowTelephony()) {
				   return (false);
			   }
			   endpoint = EndpointManager.getComputerEndpoint();
		   }
		   
		   boolean isEndpointTelephone = endpoint.isTelephone();
		   boolean isEndpointComputer = endpoint.isComputer();
		   boolean isVideoAlwaysOn = VideoPreferences.isAlwaysShowMyVideo();
		   Person[] persons = {_person};
		   
		   // Branches are tried in order: video on a computer endpoint, then voice on a
		   // non-telephone endpoint, then click-to-call on a telephone endpoint. A null call type
		   // follows the always-show-my-video preference; with it on, a computer endpoint and
		   // video allowed, the video check decides. A "c2c" type matches neither of the first two
		   // branches, so only the telephone branch can accept it.
		   if (isEndpointComputer && ("video".equals(_callType) || _callType == null && isVideoAlwaysOn)
				   && CommunityAdapter.isAllowVideoChat()) {
			   if (!TelephonyUtil.canCallParticipants(persons, "video")) {
				   return (false);
			   }
			   return (true);
		   }
		   if (!isEndpointTelephone && ("voice".equals(_callType) || _callType == null && !isVideoAlwaysOn)
				   && CommunityAdapter.isAllowVoiceChat()) {
			   if (!TelephonyUtil.canCallParticipants(persons, "voice")) {
				   return (false);
			   }
			   return (true);
		   }
		   if (isEndpointTelephone && CommunityAdapter.isAllowTelephony()) {
			   if (!TelephonyUtil.canCallParticipants(persons, "c2c")) {
				   return (false);
			   }
			   return (true);
		   }
		   // Reached when the endpoint kind fits no allowed branch, e.g. "c2c" with no telephone
		   // endpoint and telephony disallowed falls back to the computer endpoint and ends here.
		   return (false);
	   }
		   
	   /**
	    * Every button, Cancel included, ends at the close() below; super.buttonPressed is never
	    * called.
	    */
	   protected void buttonPressed(int buttonId) {
		   switch (buttonId) {
		   case CALL_ID:
			   close();
			   callAnywayButtonPressed = true;
			   break;
		   
		   case VMAIL_ID:
			   _vmail = true;
			   break;
			   
		   case CHAT_ID:
			   _chat = true;
			   // The chat starts here, and the _chat flag makes open() return SWT.NO even if the
			   // checkbox was ticked.
			   TelephonyUtil.chatWith(_person, null);
			   break;
			   
		   }
		   this.close();
	   }

	   public int open() {	
		   // The check runs before the dialog is created, so a refused call never shows it.
		   if (!isCallAnywayEnabled()) {
			   // status 3 is do-not-disturb
			   if (_person.getStatus() == PeopleUtil.STATUS_DND && !CommunityAdapter.isSUTEnabled()) {
					String dialogName = NLS.bind(Messages.person_to_call_is_dnd_title, _person.getDisplayName());
					String msg = NLS.bind(Messages.person_to_voicechat_call_is_dnd_msg, _person.getDisplayName());
				    MessageDialog.openError(getShell(), dialogName, msg); 
			   } else {
				   MessageDialog.openInformation(getShell(), Messages.cannot_call_title, Messages.cannot_participate_warning);
			   }
			   return SWT.NO;
		   }
			
		   // Its return code is ignored; the result comes from the flags set while the dialog was
		   // up.
		   super.open();
		   // E.g. checkbox ticked then Cancel gives SWT.YES; ticked then Chat gives SWT.NO;
		   // unticked always gives SWT.NO.
		   if (_selected && !_chat && !_vmail)
		     return(SWT.YES);
		   return(SWT.NO);
	  }
	  
	  public boolean isCallAnywayButtonPressed() {
		  return callAnywayButtonPressed;
	  }
	  
}
