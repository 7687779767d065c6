/*
 * Reacts to message-bus events for the telephony UI: connection, partner status and chat traffic,
 * call start requests, dialog requests and preferred-number changes. handleMessageEvent tests the
 * event against a chain of codes and runs the first branch that matches. Work that touches widgets
 * or opens dialogs is queued onto the display thread with DisplayLoop asyncExec, and replies to
 * other components are posted as new events through MessageProcessor. Call-start requests go
 * through validatePreferredDevice, which may switch the preferred endpoint or refuse the call. The
 * pause and resume branches share _callType and _pausedCallTypes, and one static dial pad is
 * reused across events.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationHandler;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionContributionItem;
import com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarOtherActions;
import com.ibm.collaboration.realtime.telephony.ui.validator.CallValidationHandlerImpl;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class EventHandler extends MessageEventAdapter {

  private static final Logger logger = Logger.getLogger(EventHandler.class.getName()); //$NON-NLS-1$

  /**
   * Event codes defined here for other components; of these, handleMessageEvent matches only
   * chatWithInviter.
   */
  public static final MessageEventCode mecCallWindow = new MessageEventCode("/plugin/voicejam/call/window"); //$NON-NLS-1$

  public static final MessageEventCode mecAcceptCall = new MessageEventCode("/plugin/voice/call/accept"); //$NON-NLS-1$

  public static final MessageEventCode mecRejectCall = new MessageEventCode("/plugin/voice/call/reject"); //$NON-NLS-1$

  public static final MessageEventCode chatWithInviter = new MessageEventCode("/plugin/voice/call/chat/msg"); //$NON-NLS-1$

  public static final MessageEventCode mecBeginCall = new MessageEventCode("/plugin/voice/call/begin"); //$NON-NLS-1$

  public static final MessageEventCode mecEndCall = new MessageEventCode("/plugin/voice/call/end"); //$NON-NLS-1$

  /**
   * Event property that carries the call type; its value is compared with the three type constants
   * below.
   */
  public static final String CALL_TYPE_PROPERTY = "callType"; //$NON-NLS-1$

  public static final String INCOMING_CALL_EVENT_PROPERTY = "IncomingCallEvent"; //$NON-NLS-1$

  /**
   * Call type values: voice needs a computer endpoint, c2c needs a telephone endpoint, and video
   * has no endpoint check (see validatePreferredDevice).
   */
  public static final String VOICE_CALL_TYPE = "voice"; //$NON-NLS-1$

  public static final String CTC_CALL_TYPE = "c2c"; //$NON-NLS-1$

  public static final String VIDEO_CALL_TYPE = "video"; //$NON-NLS-1$

  /**
   * The call type of the most recently paused or resumed call.
   */
  private String _callType = null;

  protected void registerEvents() {

  }

  /**
   * Maps a call ID to the call type captured when the call was paused, so the resume event, which
   * is read only for its call ID, can restore _callType. Hashtable rejects null values, so only
   * non-null types are stored.
   */
  private final Hashtable<Object, Object> _pausedCallTypes = new Hashtable<Object, Object>();

  /**
   * Dispatches one event, and only the first matching branch runs. The method returns false for
   * every event, whether it was handled or not.
   */
  public boolean handleMessageEvent(final MessageEvent event) {
    if (event.matches(MessageEventConstants.ImConnectionStatusLocationChange)) {
      // we need to update preferred endpoint as position changes
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
      EndpointManager.updatePreferredEndpoint();
    }
    else if (event.matches(MessageEventConstants.PartnerStatusUpdate)) {
      // we need to refresh ready state of all open call windows
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
      TelephonyUtil.updateAllOpenWindows();
    }
    else if (event.matches(MessageEventConstants.ManyToManyInviteTelephony)) {
      // user wants to do audio telephone call - Invite Others - check with user first
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$

      // The confirmation dialog must be built and opened on the display thread, so the whole
      // exchange is deferred; event is final so the runnable can still read it later.
      DisplayLoop.getDisplay().asyncExec(new Runnable() {
        public void run() {
         String callID = (String) event.getProperty("placeID"); //$NON-NLS-1$
         logger.log(Level.FINE, "handleMessageEventcallID: " + callID); //$NON-NLS-1$
         // The place ID of the invite is used as the call ID under which the call window is
         // registered.
         CallWindow win = (CallWindow) CallWindowHandler.getCallWindow(callID);
         
         MessageDialog dialog = null;
                 // Two buttons, OK at index 0 and Cancel at index 1, with index 0 as the default
                 // button.
                 dialog = new MessageDialog(
                        null,
                        Messages.invite_other_tele_title,
                        null, Messages.invite_other_tele_msg,
                        288, 
                        new String[]{Messages.ok, Messages.cancel}, 
                        0
                        );
              
                    // open blocks until the dialog closes and returns the index of the pressed
                    // button; Cancel or closing the window skips the invite.
                    if (dialog.open() == 0) //User pressed ok
                    {
                        ToolBarOtherActions otherActions = null;
                      
                        // Scans the call window's toolbar for the first
                        // CallActionContributionItem. otherActions is set only if that item's
                        // action is a ToolBarOtherActions, and the loop stops at that item either
                        // way.
                        IContributionItem[] conItems = win.getCallActionToolBar(). getToolBarManager().getItems();
                        for (int i=0;i<conItems.length;i++)
                        {
                            if ( conItems[i] instanceof CallActionContributionItem)
                            {
                                if ( ((CallActionContributionItem)conItems[i]).getAction() instanceof ToolBarOtherActions)
                                    otherActions = (ToolBarOtherActions)( ((CallActionContributionItem)conItems[i]).getAction() );
                                break;
                            }
                        }
                        // The invite-others entry is fetched from the other-actions menu by its id
                        // and run directly.
                        if (otherActions != null) {
                        //Launch invite others phone dialog
                            otherActions.getActionForMenuItem("com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarInviteOthers").run(); //$NON-NLS-1$
                        }
                    }
        }
      });
    }
    else if (event.matches(MessageEventConstants.ImWindowOpened)) {
      // nothing to do
    }
    else if (event.matches(chatWithInviter)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
      // The Person's contact, community and own IDs become the partnerID, connectionUID and
      // partnerUID of a text-connection-open event posted to the bus.
      Person person = (Person) event.getProperty("Person"); //$NON-NLS-1$
      // open a text connection to the inviter
      MessageEvent evt = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
      evt.setProperty("partnerID", person.getContactId()); //$NON-NLS-1$
      evt.setProperty("connectionUID", person.getCommunityId()); //$NON-NLS-1$
      evt.setProperty("partnerUID", person.getId()); //$NON-NLS-1$
      MessageProcessor.getInstance().postMessageEvent(evt);
    }
    else if (event.matches(MessageEventConstants.ImTextReceived)
            || event.matches(MessageEventConstants.ManyToManyTextReceived)) {
      // get call window for this client place ID and set chatMsgReceived to
      // true - update window UI
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$

      // callID is actually the Client Place ID
      String callID = (String) event.getProperty("placeID"); //$NON-NLS-1$
      logger.log(Level.FINE, "handleMessageEventcallID: " + callID); //$NON-NLS-1$
      // Only chat in a place that has a call window matters here; for any other place
      // getCallWindow gives null and the event is ignored.
      final ICallWindow win = CallWindowHandler.getCallWindow(callID);

      if (win != null) {
        // The flag is set at once on the calling thread, and only the UI refresh is queued onto
        // the display thread, where widget access is allowed.
        win.setChatMsgReceived(true);
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
          public void run() {
            win.updateCallWindowUI();
          }
        });
      }
    }
    else if (event.matches(MessageEventConstants.ManyToManyInviteVoice)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$

      DisplayLoop.getDisplay().asyncExec(new Runnable() {
        public void run() {
          String callID = (String) event.getProperty("placeID"); //$NON-NLS-1$
          Call call = CallHandler.getCall(callID);
          if (call != null && !call.isCapabilitySupported("addParticipant")) //$NON-NLS-1$
          {
            return;
          }
        }
      });
    }
    else if (event.matches(MessageEventConstants.ManyToManyInviteVideo)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$

      DisplayLoop.getDisplay().asyncExec(new Runnable() {
        public void run() {
          String callID = (String) event.getProperty("placeID"); //$NON-NLS-1$
          Call call = CallHandler.getCall(callID);
          if (call != null && !call.isCapabilitySupported("addParticipant")) //$NON-NLS-1$
          {
            return;
          }
        }
      });
    }
    else if (event.matches(MessageEventConstants.ManyToManyInviteTelephony)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$

      DisplayLoop.getDisplay().asyncExec(new Runnable() {
        public void run() {
          String callID = (String) event.getProperty("placeID"); //$NON-NLS-1$
          Call call = CallHandler.getCall(callID);
          if (call != null && !call.isCapabilitySupported("addParticipant")) //$NON-NLS-1$
          {
            return;
          }
        }
      });
    }
    else if (event.matches(MessageEventConstants.ImVoiceConnectionOpen)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
//   Expect in event(s)
//      "persons - the Person objects"
//      "number - the number of a person to place a call to"
//      "passcode - (optional) passcode string"
//      "callType - the type of call (voice vs video)"
//      "tcspiProviderData - (optional) provider data"
      
      final Person[] persons = (Person[]) event.getProperty("persons"); //$NON-NLS-1$
      // Values are read on the event thread and kept as finals for the deferred runnable.
      final String number = (String) event.getProperty("number"); //$NON-NLS-1$
      final String tcspiProviderData = (String) event.getProperty("tcspiProviderData"); //$NON-NLS-1$
      logger.log(Level.FINE, "handleMessageEventImVoiceConnectionOpen-number: " + number); //$NON-NLS-1$
      // Provider data is stored before the runnable is queued, so it is already in place when the
      // call is started.
      TelephonyCoreUtil.setTcspiProviderData(tcspiProviderData);
      logger.log(Level.FINE, "handleMessageEventImVoiceConnectionOpen-tcspiProviderData: " + tcspiProviderData); //$NON-NLS-1$

      DisplayLoop.getDisplay().asyncExec(new Runnable() {
        public void run() {
          // myPersons stays the event's array unless a Person has to be made up from the number.
          Person[] myPersons = persons;
          boolean openTelephonyInviteDlg = false;
          
          // without persons, make up a Person for the given number and call it directly
          if (persons == null || persons.length < 1) {
            if (number != null) {
              Person newPerson = TelephonyUtil.createIPerson(number);
              //get phone number display name
              String displayName = (String)event.getProperty("displayName");
              if (displayName != null)
                  newPerson.setDisplayName(displayName);
              //get phone pass code (save in Person)
              String passcode = (String) event.getProperty("passcode"); 
              if (passcode != null)
                  ((PersonInternal)newPerson).setData("phonePasscode", passcode);
              myPersons = new Person[]{newPerson};
              openTelephonyInviteDlg = true;
            }            
          }
          if (myPersons != null && myPersons.length > 0) {
            if (logger.isLoggable(Level.FINE)) {
              logger.log(Level.FINE, "handleMessageEventImVoiceConnectionOpen-persons: " + myPersons.length); //$NON-NLS-1$
            }
            
//          get call type from event
            String callType = (String) event
            .getProperty(EventHandler.CALL_TYPE_PROPERTY);
            logger.log(Level.FINE, "handleMessageEventImVoiceConnectionOpen-callType: " + callType); //$NON-NLS-1$

            Boolean showInviteDialog = (Boolean) event.getProperty("showInviteDialog"); //$NON-NLS-1$
            if (showInviteDialog != null) {
              if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "handleMessageEventImVoiceConnectionOpen-showInviteDialog: " + showInviteDialog); //$NON-NLS-1$
              }
              // An explicit showInviteDialog overrides the default. True clears the direct-start
              // flag so the invite dialog opens, and false sets it so the call starts at once; for
              // example, two persons with showInviteDialog false start a call directly.
              openTelephonyInviteDlg = !showInviteDialog.booleanValue();  //logic reverse from event
            }

//          perform small validation before allowing call to proceed
            if (validatePreferredDevice(callType)) {
              // For example, an event with no persons, a number, callType c2c and no
              // showInviteDialog gets a made-up Person and a set flag. Validation ensures a
              // telephone endpoint is preferred, and the audio-call branch below runs.
              if (openTelephonyInviteDlg) {
                // start the call directly
                if ("video".equals(callType)) //$NON-NLS-1$
                {
                  TelephonyUtil.startVideoCall(myPersons);
                }
                else if ("voice".equals(callType)) //$NON-NLS-1$
                {
                  TelephonyUtil.startSTAudio(myPersons);
                }
                else {
                	// When this boolean preference is on (default off), the audio call is placed
                	// to the raw number from the event instead of to the persons.
                	if(Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime", "enableSametimeLiveText", false, null)){
                		TelephonyUtil.startAudioCall(number);
                	}
                	else
                		TelephonyUtil.startAudioCall(myPersons);
                }
              }
              else {
                // Per-person warning checks run only when the event itself named exactly one
                // person. A made-up Person or several persons go straight to the invite dialog,
                // and handleWarningStatus returning false cancels the invite.
                boolean invite = true;
                if (persons != null && persons.length == 1) {
                    CallValidationHandler validator = new CallValidationHandlerImpl();
                    invite = validator.handleWarningStatus(persons[0], callType);
                }
                if (invite) {
                    // true is passed only for video calls.
                    if ("video".equals(callType)) //$NON-NLS-1$
                        TelephonyUtil.openTelephonyInviteDialog(myPersons, true);
                    else
                        TelephonyUtil.openTelephonyInviteDialog(myPersons, false);
                }
              }
              // Provider data set for this request is cleared once the call or the invite has been
              // launched.
              TelephonyCoreUtil.setTcspiProviderData(null);
            }
          }
        }
      });
    }
    else if (event.matches(MessageEventConstants.ImConnected)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
      handleConnected(event);
    }
    else if (event.matches(MessageEventConstants.ImVoiceConnectionCallPaused)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
      // The type comes from the event if present, otherwise from CallHandler's record for the call
      // ID, and becomes _callType either way.
      _callType = (String) event.getProperty("callType");
      if(_callType == null){
    	  // Fall back to the call type known for this call ID
    	  _callType = CallHandler.getCallType((String)event.getProperty("callID"));
      }
      
      // Only a known type is remembered, since Hashtable would reject a null value.
      if(_callType != null)
        // Store call type in the paused call types table
        _pausedCallTypes.put(event.getProperty("callID"), _callType);
      
      logger.log(Level.FINE, "handleMessageEventImVoiceConnectionCallPaused-callType: " + _callType); //$NON-NLS-1$
    }
    else if (event.matches(MessageEventConstants.ImVoiceConnectionCallResumed)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
      // Retrieve the call type for this call ID
      String callType = (String)_pausedCallTypes.get(event.getProperty("callID")); //$NON-NLS-1$ //$NON-NLS-2$
      if(callType != null)
        _callType = callType;
      logger.log(Level.FINE, "handleMessageEventImVoiceConnectionCallResumed-callType: " + _callType); //$NON-NLS-1$
    }
    else if (event.matches(MessageEventConstants.ImVoiceShowDialog)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$

      // persons is used only by the callInvitation case. dialog selects, ignoring case, one of
      // three UI actions, and any other value does nothing.
      final Person[] persons = (Person[]) event.getProperty("persons");
      final String dialog = (String) event.getProperty("dialog");

      if (persons != null) {
        logger.log(Level.FINE, "handleMessageEventImVoiceShowDialog-persons: " + Arrays.toString(persons)); //$NON-NLS-1$
      }
      logger.log(Level.FINE, "handleMessageEventImVoiceShowDialog-dialog: " + dialog); //$NON-NLS-1$

      if (dialog.equalsIgnoreCase("dialpad")) {
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
          public void run() {
            // The static dial pad is created on first use and recreated only after its shell is
            // gone or disposed, so repeated requests reuse one window.
            if (_currentDialpad == null || _currentDialpad.getShell() == null
                    || _currentDialpad.getShell().isDisposed()) {
              _currentDialpad = new DialPad(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                      .getShell());
              _currentDialpad.layout();
            }
            // toggle is given the current cursor coordinates, and the pad's shell is then forced
            // active.
            Point cursorLocation = Display.getDefault().getCursorLocation();
            _currentDialpad.toggle(cursorLocation.x, cursorLocation.y);
            _currentDialpad.getShell().forceActive();
          }
        });
      }
      else if (dialog.equalsIgnoreCase("preferencesPreferredNumbers")) {
        logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
          public void run() {
            // open the preferred numbers preference page in add mode
            WorkbenchAdapter
                    .showPreferences(
                            "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage", "ADD_MODE"); //$NON-NLS-1$ //$NON-NLS-2$
          }
        });
      }
      else if (dialog.equalsIgnoreCase("callInvitation")) {
        logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
          public void run() {
            // Opens the invite dialog for the event's persons as a non-video invite; this path
            // does not check the preferred device.
            TelephonyUtil.openTelephonyInviteDialog(persons, false);
          }
        });
      }
    }
    else if (event.matches(MessageEventConstants.ImVoiceExternalPreferredNumberChange)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$

      // Keys of the requested preferred and alternate endpoints.
      final String endpointKey = (String) event.getProperty("preferredEndpointKey"); //$NON-NLS-1$
      final String altEndpointKey = (String) event.getProperty("altEndpointKey"); //$NON-NLS-1$
      logger.log(Level.FINE, "handleMessageEventImVoiceExternalPrefNumChange-endpointKey: " + endpointKey); //$NON-NLS-1$
      logger.log(Level.FINE, "handleMessageEventImVoiceExternalPrefNumChange-altEndpointKey: " + altEndpointKey); //$NON-NLS-1$

      // if the telephony service is unavailable or the computer is not available,
      // deny the preferred endpoint change
      final boolean[] changePreferencesFailed = new boolean[] { false };
      // The change is refused in three cases. The telephony service may be down (error dialog),
      // the key may be unknown to EndpointManager (no dialog), or it may name a computer endpoint
      // that is unavailable (error dialog naming the alternate endpoint).
      EndpointDescriptor endpoint = null;
      if (!CommunityAdapter.isTelephonyServiceAvailable()) {
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
          public void run() {
            MessageDialog
                    .openError(
                            null,
                            Errors.telephone_service_unavailable,
                            Errors.telephone_service_unavailable_msg);
          }
        });
        // The flag is set on the event thread straight away; the dialogs are only queued, so the
        // reply below does not wait for them.
        changePreferencesFailed[0] = true;
      }
      else {
        endpoint = EndpointManager.getEndpoint(endpointKey);
        if (endpoint == null) {
          // preferred endpoint not known to endpoint manager
          changePreferencesFailed[0] = true;
        }
        else if (endpoint.isComputer() && !endpoint.isAvailable()) {
          DisplayLoop.getDisplay().asyncExec(new Runnable() {
            public void run() {
              // The alternate endpoint's label and display value fill the message; each is empty
              // when there is no alternate or the field is null.
              String aText = ""; //$NON-NLS-1$
              String aValue = ""; //$NON-NLS-1$
              EndpointDescriptor altDescriptor = EndpointManager.getAlternateEndpoint();
              if (altDescriptor != null) {
                aText = (altDescriptor.getLabel() != null) ? altDescriptor.getLabel() : ""; //$NON-NLS-1$
                aValue = (altDescriptor.getDisplayValue() != null) ? altDescriptor
                        .getDisplayValue()
                        : ""; //$NON-NLS-1$
              }
              MessageDialog
                      .openError(
                              null,
                              Errors.sametime_Computer_Softphone_Unavailable,
                              Errors.sametimePhoneFailedToInit
                                      + "\n\n" + NLS.bind(Errors.yourAlternateNumberWillBeUsed, aText, aValue)); //$NON-NLS-1$
            }
          });
          changePreferencesFailed[0] = true;
        }
      }

      // On refusal, the current preferred and alternate keys are posted back as a client
      // preferred-number change, so the sender learns what the client still uses. On success, both
      // requested keys are applied through setPreferredEndpoint.
      if (changePreferencesFailed[0]) {
        // report the current client preferences back
        String preferredDescriptorKey = EndpointManager.getPreferredEndpointKey();
        String alternateDescriptorKey = EndpointManager.getAlternateEndpointKey();

        MessageEvent outgoingEvent = new MessageEvent(
                MessageEventConstants.ImVoiceClientPreferredNumberChange);
        outgoingEvent.setProperty("preferredEndpointKey", preferredDescriptorKey); //$NON-NLS-1$
        outgoingEvent.setProperty("altEndpointKey", alternateDescriptorKey); //$NON-NLS-1$
        MessageProcessor.getInstance().postMessageEvent(outgoingEvent);
      }
      else
        // Inform UI preference change
        EndpointManager.setPreferredEndpoint(endpointKey, altEndpointKey, true);
    }
    else if (event.matches(MessageEventConstants.ImVoicePreferredNumberListRequest)) {
      logger.log(Level.FINE, "handleMessageEvent " + event.getMessageEventCodeString()); //$NON-NLS-1$
      // respond with the list of preferred number data
      ArrayList<HashMap<String, Object>> preferredNumberList = new ArrayList<HashMap<String, Object>>();
      // Builds one map per displayed endpoint. key, label, displayValue, preferred and alt are
      // always present, and capability flags are added only when true. For example, a computer
      // endpoint whose key equals the preferred key gives preferred TRUE, alt FALSE, isComputer
      // TRUE and no isTelephone entry.
      for (EndpointDescriptor descriptor : EndpointManager.getEndpointsToDisplay()) {
        HashMap<String, Object> list = new HashMap<String, Object>();
        list.put("key", descriptor.getKey()); //$NON-NLS-1$
        list.put("label", descriptor.getLabel()); //$NON-NLS-1$
        list.put("displayValue", descriptor.getDisplayValue()); //$NON-NLS-1$
        // A null key from EndpointManager means no endpoint is marked preferred, or alt in the
        // check below.
        if (EndpointManager.getPreferredEndpointKey() != null
                && EndpointManager.getPreferredEndpointKey().equals(descriptor.getKey()))
          list.put("preferred", Boolean.TRUE); //$NON-NLS-1$
        else
          list.put("preferred", Boolean.FALSE); //$NON-NLS-1$
        if (EndpointManager.getAlternateEndpointKey() != null
                && EndpointManager.getAlternateEndpointKey().equals(descriptor.getKey()))
          list.put("alt", Boolean.TRUE); //$NON-NLS-1$
        else
          list.put("alt", Boolean.FALSE); //$NON-NLS-1$
        if (descriptor.isComputer())
          list.put("isComputer", Boolean.TRUE); //$NON-NLS-1$
        if (descriptor.isTelephone())
          list.put("isTelephone", Boolean.TRUE); //$NON-NLS-1$
        if (descriptor.isUserDefined())
          list.put("isUserDefined", Boolean.TRUE); //$NON-NLS-1$
        if (descriptor.isVideoDevice())
          list.put("isVideoDevice", Boolean.TRUE); //$NON-NLS-1$
        if (descriptor.isVoicemailDevice())
          list.put("isVoicemailDevice", Boolean.TRUE); //$NON-NLS-1$
        preferredNumberList.add(list);
      }

      // The list is answered with a separate response event rather than through the return value.
      MessageEvent outgoingEvent = new MessageEvent(
              MessageEventConstants.ImVoicePreferredNumberListResponse);
      outgoingEvent.setProperty("preferredNumberList", preferredNumberList); //$NON-NLS-1$
      MessageProcessor.getInstance().postMessageEvent(outgoingEvent);
    }
    else if (event.matches(MessageEventConstants.SutLiteEnabled)
            || event.matches(MessageEventConstants.SutLiteDisabled)) {
      // Both the enable and the disable event lead here. The call menu extensions are removed when
      // the platform reports the feature off, and nothing in this branch adds them back.
      if (!PlatformUtil.isSutEnabled()) {
        TelephonyUIPlugin.getDefault().removeCallMenuExtensions();
      }
    }
    else if (event.matches(MessageEventConstants.ComputerAvailabilityChanged)) {
      // The available property is passed on as a Boolean without a null check.
      EndpointManager.handleComputerAvailabilityChanged((Boolean) event
              .getProperty("available"));
    }

    return false;
  }

  /**
   * Open call windows are refreshed after connecting, but only when the handler returns a non-null
   * set of them.
   */
  private void handleConnected(MessageEvent event) {
    // refresh all open call windows
    if (CallWindowHandler.getAllOpenCallWindows() != null) {
      TelephonyUtil.updateAllOpenWindows();
    }
  }

  /**
   * Makes sure the preferred endpoint fits the call type before a call starts, and returns whether
   * the call may go ahead. c2c needs a telephone endpoint and voice a computer endpoint; if the
   * current one does not fit, the first telephone or the computer endpoint is made preferred with
   * no alternate, or an information dialog is shown and false is returned. A null type or video
   * passes, and other types fail without a message. For example, c2c with a computer preferred and
   * a telephone configured switches to the telephone and returns true.
   */
  private boolean validatePreferredDevice(String currentCallType) {
    // if the call is a c2c, check preferred number & if null or not telephone - reset endpoint to
    // the first telephone

    boolean success = false;
    if (CTC_CALL_TYPE.equals(currentCallType)) {
      EndpointDescriptor prefEndpoint = EndpointManager.getPreferredEndpoint();
      if (prefEndpoint == null || !prefEndpoint.isTelephone()) {
        // try to pick first available telephone
        EndpointDescriptor descriptor = EndpointManager.getFirstTelephoneEndpoint();
        if (descriptor != null) {
          EndpointManager.setPreferredEndpoint(descriptor.getKey(), null, true);
          success = true;
        }
        else {
          // tell user to set a phone number
          MessageDialog.openInformation(
                  null,
                  Messages.cannot_complete_call,
                  Messages.set_phone_number);
        }
      }
      else
        success = true;
    }
    else if (VOICE_CALL_TYPE.equals(currentCallType)) {
      // if endpoint is null or not computer - choose computer
      EndpointDescriptor prefEndpoint = EndpointManager.getPreferredEndpoint();
      if (prefEndpoint == null || !prefEndpoint.isComputer()) {
        // see if there is a computer endpoint to set
        EndpointDescriptor descriptor = EndpointManager.getComputerEndpoint();
        if (descriptor != null) {
          EndpointManager.setPreferredEndpoint(descriptor.getKey(), null, true);
          success = true;
        }
        else {
          // tell user the call cannot be joined
          MessageDialog.openInformation(
                  null,
                  Messages.cannot_call_title,
                  Messages.cannot_participate_warning);
        }
      }
      else
        success = true;
    }
    else
      // no call type or video call
      success = currentCallType == null || currentCallType.equals(VIDEO_CALL_TYPE);

    return success;
  }

  // Current dialpad (1 per application)
  private static DialPad _currentDialpad = null;
}
