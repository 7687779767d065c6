package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FloorControlHandler
{
   private static final Logger _logger = Logger.getLogger(FloorControlHandler.class.getPackage().getName());

   /**
    *  DESCRIPTION: This function determines if the participant disconnect call
    *               control action is enabled.
    *
    *  @param participantInternal is the participant for which call control disconnect
    *                             operation is to be enabled\not enabled.
    *
    *  @param callId is the unique identifier for the call.
    *
    *  @return a boolean true if the "disconnect" call control operation is
    *          to be enabled; otherwise, returns false if this operation is to be
    *          disabled.
    */
   public boolean canDisconnectParticipant (ParticipantInternal participantInternal,
                                            String              callId)
   {
      // A participant counts as disconnectable only while connected and not marked disconnected.
      // Both flags are checked because the code treats them as separate states. The local user can
      // never disconnect themselves from this control. callId is not consulted.
      if ((participantInternal == null) ||
          participantInternal.isDisconnected() ||
          !participantInternal.isConnected() ||
          participantInternal.isLocalUser())
      {
        return false;
      }
      return true;
   }

   /**
    *  DESCRIPTION: This function determines if the participant reinvite call
    *               control is to be enabled.
    *
    *  @param participantInternal is the participant for which call control
    *                             reinvite operation is to be enabled\not enabled.
    * 
    *  @param callId is the unique identifier for the call.
    *
    *  @return a boolean true if the specified participant in "re-invite"
    *          call control operation is to be enabled; otherwise, returns false
    *          if this operation is to be disabled.
    */
   public boolean canReinviteParticipant (ParticipantInternal participantInternal,
                                          String              callId)
   {
      // Diagnostics only. These values are recomputed here and again in the decision below, so
      // this block changes nothing about the result. It only costs extra lookups when FINE logging
      // is on.
      if (_logger.isLoggable(Level.FINE))
      {
         StringBuffer strBfr = new StringBuffer();
         boolean isParticipantInternalNull = (participantInternal == null);
         boolean isCallNull = (CallHandler.getCall(callId) == null);
         // Short-circuits on a missing call so isLocked() and isPaused() are never called on null.
         boolean isCallLocked = !isCallNull && CallHandler.getCall(callId).isLocked();
         boolean exceedsMaxParts = TelephonyUtil.exceedsMaxParticipants(callId, 1);
         boolean isPaused = !isCallNull && CallHandler.getCall(callId).isPaused();
         boolean isModerator = TelephonyUtil.isModerator(callId);

         strBfr.append("canReinviteParticipant: isParticipantNull=")
               .append(isParticipantInternalNull)
               .append(",isCallNull=").append(isCallNull)
               .append(",isCallLocked=").append(isCallLocked)
               .append(",exceedsMaxParticipants=").append(exceedsMaxParts)
               .append(",isPaused=").append(isPaused)
               .append(",isModerator=").append(isModerator);

         // The participant-specific values are logged only when there is a participant to query.
         if (participantInternal != null)
         {
            boolean canParticipantCall =
                         TelephonyUtil.canCall(participantInternal.getPerson(),
                                               CallHandler.getCallType(callId));
            boolean isParticipantActive = participantInternal.isActive();
            boolean isLocalParticipant = participantInternal.isLocalUser();

            strBfr.append(",canCall=").append(canParticipantCall)
                  .append(",isActive=").append(isParticipantActive)
                  .append(",isLocalUser=").append(isLocalParticipant);
         }
         _logger.log(Level.FINE, strBfr.toString());
      }

      // Every condition must hold. The call must exist, be unlocked and not paused, and have room
      // for one more participant. The participant must be reachable for this call type, not
      // currently active and not the local user. The getCall(callId) null test comes before the
      // later getCall(callId) calls, so a missing call yields false instead of a
      // NullPointerException.
      if ((participantInternal != null) &&
          (CallHandler.getCall(callId) != null) &&
          !CallHandler.getCall(callId).isLocked() &&
          !TelephonyUtil.exceedsMaxParticipants(callId, 1) &&
          TelephonyUtil.canCall(participantInternal.getPerson(),
                                CallHandler.getCallType(callId)) &&
          !participantInternal.isActive() &&
          !participantInternal.isLocalUser() &&
          !CallHandler.getCall(callId).isPaused())
      {
         return true;
      }
      return false;
   }

   /**
    *  DESCRIPTION: This function determines if the participant mute audio
    *               call control is to be enabled.
    *
    *  @param participantInternal is the participant for which mute audio
    *                             call control is to be enabled\not enabled.
    * 
    *  @param callId is the unique identifier for the call.
    *
    *  @return a boolean true if the specified participant mute call control is to be
    *          enabled; otherwise, returns false if this operation is to be
    *          disabled.
    */
   public boolean canMuteParticipant (ParticipantInternal participantInternal,
		   							  String callId)
   {
      // Unlike canReinviteParticipant and canAdjustParticipantVolume, this does not check
      // getCall(callId) for null. An unknown callId throws a NullPointerException, but only after
      // the participant checks pass, since && stops at the first false.
      if ((participantInternal != null) &&
    	  !participantInternal.isAudioMuted() &&
          participantInternal.isConnected() &&
          !participantInternal.isDisconnected() &&
          CallHandler.getCall(callId).isCapabilitySupported("muteParticipant") &&
          !participantInternal.isLocalUser())
      {
         return true;
      }
      return false;
   }

   /**
    *  DESCRIPTION: This function determines if the participant unmute audio
    *               call control is to be enabled. Only participants muted by
    *               the moderator can be unmuted.
    */
   public boolean canUnmuteParticipant (ParticipantInternal participantInternal,
		   							  String callId)
   {
	  if(participantInternal == null){
		  return false;
	  }
	  
	  // No null check on the call here, so an unknown callId throws a NullPointerException. The
	  // participant null check above runs first, so a null participant still returns false.
	  if (!CallHandler.getCall(callId).isCapabilitySupported("muteParticipant")){
		  return false;
	  }
	  
	  if (participantInternal.isLocalUser()){
		  return false;
	  }
	  
	  boolean isMuted = false;
	  	  
	  // Both flags must hold. A participant who muted themselves is not offered unmute, so only a
	  // moderator-applied mute can be lifted from here.
	  isMuted = participantInternal.isAudioMuted() && participantInternal.isAudioMutedByModerator();
	 
      if (isMuted && participantInternal.isConnected() &&
          !participantInternal.isDisconnected())
      {
         return true;
      }
      return false;
   }
   
   
   /**
    *  DESCRIPTION: This function determines if the participant silenceParticipant
    *               call control is to be enabled.
    *
    *  @param participantInternal is the participant for which silenceParticipant
    *                             call control is to be enabled\not enabled.
    * 
    *  @param callId is the unique identifier for the call.
    *
    *  @return a boolean true if the specified participant silenceParticipant call control is to be
    *          enabled; otherwise, returns false if this operation is to be
    *          disabled.
    */
   public boolean canSilenceParticipant (ParticipantInternal participantInternal,
		   								 String callId)
   {
      // Offered only while the participant is not already silenced, so silence and unsilence are
      // never both enabled by the silenced flag alone.
      if ((participantInternal != null) &&
    	  !participantInternal.isSilenced() &&
          participantInternal.isConnected() &&
          !participantInternal.isDisconnected() &&
          CallHandler.getCall(callId).isCapabilitySupported("silenceParticipant") &&
          !participantInternal.isLocalUser())
      {
         return true;
      }
      return false;
   }
   
   /**
    *  DESCRIPTION: This function determines if the unsilenceParticipant
    *               call control is to be enabled.
    *
    *  @param participantInternal is the participant for which unsilenceParticipant
    *                             call control is to be enabled\not enabled.
    * 
    *  @param callId is the unique identifier for the call.
    *
    *  @return a boolean true if the specified participant unsilenceParticipant call control is to be
    *          enabled; otherwise, returns false if this operation is to be
    *          disabled.
    */
   public boolean canUnsilenceParticipant (ParticipantInternal participantInternal,
		                                   String callId)
   {
      if(participantInternal == null){
    	  return false;
      }
	  
	  if (!CallHandler.getCall(callId).isCapabilitySupported("silenceParticipant")){
		  return false;
	  }
	  
	  if (participantInternal.isLocalUser()){
		  return false;
	  }
	  
	  boolean isMuted = false;
	  // Unsilence is offered only when the silence came from the moderator. A participant silenced
	  // any other way is not offered the control. This mirrors canUnmuteParticipant, which pairs
	  // isAudioMuted() with the same moderator flag.
	  isMuted = participantInternal.isSilenced() && participantInternal.isAudioMutedByModerator();

	  if ( isMuted && participantInternal.isConnected() &&
	       !participantInternal.isDisconnected())
	  {
	     return true;
	  }
	  return false;
   }

   
   /**
    *  DESCRIPTION: This function determines if the participant adjustParticipantVolume
    *               call control is to be enabled.
    *
    *  @param participantInternal is the participant for which adjustParticipantVolume
    *                             call control is to be enabled\not enabled.
    * 
    *  @param callId is the unique identifier for the call.
    *
    *  @return a boolean true if the specified participant adjustParticipantVolume call control is to be
    *          enabled; otherwise, returns false if this operation is to be
    *          disabled.
    */
   public boolean canAdjustParticipantVolume (ParticipantInternal participantInternal,
                                              String              callId)
   {
      // Unlike the mute and silence checks, the local user is not excluded. Volume can be adjusted
      // for any connected participant, including oneself.
      if ((participantInternal != null) &&
          participantInternal.isConnected() &&
          !participantInternal.isDisconnected() &&
          (CallHandler.getCall(callId) != null) &&
          CallHandler.getCall(callId).isCapabilitySupported("setParticipantVolume"))
      {
         return true;
      }
      return false;
   }

   /**
    *  DESCRIPTION: This function removes a specified participant from the call.
    *
    *  @param participantInternal is the specified participant who is to be disconnected
    *                             from the call.
    * 
    *  @param callId is the unique identifier for the call.
    */
   public void disconnectParticipant (ParticipantInternal participantInternal,
                                      String              callId)
   {
      try
      {
         // Only TelephonyServiceException is caught and logged. A null participant or unknown
         // callId throws a NullPointerException to the caller. The can* checks are expected to run
         // first.
         CallHandler.getCall(callId).removeParticipant(participantInternal.getId());
      }
      catch (TelephonyServiceException e)
      {
         String errMsg = e.getMessage();
         if (_logger.isLoggable(Level.WARNING))
         {
             _logger.log(Level.WARNING, errMsg, e);
         }
      }
   }

   /**
    *  DESCRIPTION: This function re-invites the specified participant into the call.
    *
    *  @param participantInternal is the participant to be re-invited, again.
    * 
    *  @param callId is the unique identifier for the call.
    */
   public void reinviteParticipant (ParticipantInternal participantInternal,
                                    String              callId)
   {
      // Holds exactly one address, the re-invited participant. CallHandler.addParticipants takes a
      // list even for a single person.
      List list = new ArrayList(1);
      Call iTelecall = CallHandler.getCall(callId);
      boolean IsPCSConfCall = false;

      // The confCallType determines the format of the address: conference
      // service calls and non-telephone calls use an internet address,
      // other calls use a telephone address.
      String confCallType = iTelecall.getCallOptions().getProperties().getProperty("ServiceProviderId");
      // If the ServiceProviderId property is missing, confCallType is null and equals() returns
      // false. Then only isTelephoneCall() decides the address form: a non-telephone call always
      // gets the internet address.
      if("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(confCallType) || ! iTelecall.isTelephoneCall())
      {
    	  IsPCSConfCall = true;
      }
      list.add(TelephonyCoreUtil.createAddress(participantInternal.getPerson(),
    		                                   IsPCSConfCall));

      // An empty connection type is passed. Re-invite does not report failures to the caller,
      // unlike the other actions here, which log a TelephonyServiceException.
      CallHandler.addParticipants(callId, list, /* connType */ "");
   }

   /**
    *  DESCRIPTION: This function mutes the specified participant.
    *
    *  @param participantInternal is the specified participant to be muted.
    * 
    *  @param callId is the unique identifier for the call.
    */
   public void muteParticipant (ParticipantInternal participantInternal,
                             String              callId)
   {
      try
      {
        // The participant is looked up again by id from the call, so the action applies to the
        // call's current participant object rather than the passed-in one.
        CallHandler.getCall(callId).getParticipant(participantInternal.getId()).mute();
      }
      catch (TelephonyServiceException sE)
      {
         if (_logger.isLoggable(Level.WARNING))
         {
            _logger.log(Level.WARNING, sE.getMessage(), sE);
         }
      }
   }
   
   /**
    *  DESCRIPTION: This function unmutes the specified participant.    
    *  @param participantInternal is the specified participant to be unmuted.
    * 
    *  @param callId is the unique identifier for the call.
    */
   public void unmuteParticipant (ParticipantInternal participantInternal,
		                          String callId)
   {
      try
      {
        CallHandler.getCall(callId).getParticipant(participantInternal.getId()).unmute();
      }
      catch (TelephonyServiceException sE)
      {
         if (_logger.isLoggable(Level.WARNING))
         {
            _logger.log(Level.WARNING, sE.getMessage(), sE);
         }
      } 	   
   }
   
   
   /**
    *  DESCRIPTION: This function silences the specified participant.
    *
    *  @param participantInternal is the specified participant to be silenced.
    * 
    *  @param callId is the unique identifier for the call.
    */
   public void silenceParticipant (ParticipantInternal participantInternal,
                                String              callId)
   {
      try
      {
        CallHandler.getCall(callId).getParticipant(participantInternal.getId()).silence();
      }
      catch (TelephonyServiceException sE)
      {
         if (_logger.isLoggable(Level.WARNING))
         {
            _logger.log(Level.WARNING, sE.getMessage(), sE);
         }
      }
   }
   
   /**
    *  DESCRIPTION: This function silences the specified participant audio.    
    *  @param participantInternal is the specified participant to be silenced.
    * 
    *  @param callId is the unique identifier for the call.
    */
   public void silenceParticipantAudio (ParticipantInternal participantInternal,
		                          String callId)
   {
      try
      {
        CallHandler.getCall(callId).getParticipant(participantInternal.getId()).silenceAudio();
      }
      catch (TelephonyServiceException sE)
      {
         if (_logger.isLoggable(Level.WARNING))
         {
            _logger.log(Level.WARNING, sE.getMessage(), sE);
         }
      } 	   
   }   
   
   
   /**
    *  DESCRIPTION: This function unsilences the specified participant.    
    *  @param participantInternal is the specified participant to be unsilenced.
    * 
    *  @param callId is the unique identifier for the call.
    */
   public void unsilenceParticipant (ParticipantInternal participantInternal,
		                          String callId)
   {
      try
      {
        // Uses unmute() rather than a silence-specific call. Since canUnsilenceParticipant
        // requires isSilenced() plus isAudioMutedByModerator(), silenced participants are lifted
        // through the ordinary unmute path.
        CallHandler.getCall(callId).getParticipant(participantInternal.getId()).unmute();
      }
      catch (TelephonyServiceException sE)
      {
         if (_logger.isLoggable(Level.WARNING))
         {
            _logger.log(Level.WARNING, sE.getMessage(), sE);
         }
      } 	   
   }   
   
   public void muteLockParticipant (ParticipantInternal participantInternal,
            String callId)
   {
      try
      {
        CallHandler.getCall(callId).getParticipant(participantInternal.getId()).muteLocked();
      }
      catch (TelephonyServiceException sE)
      {
         if (_logger.isLoggable(Level.WARNING))
         {
            _logger.log(Level.WARNING, sE.getMessage(), sE);
         }
      }    
   }
   
   public void muteUnLockParticipant (ParticipantInternal participantInternal,
            String callId)
   {
      try
      {
        CallHandler.getCall(callId).getParticipant(participantInternal.getId()).muteUnLocked();
      }
      catch (TelephonyServiceException sE)
      {
         if (_logger.isLoggable(Level.WARNING))
         {
            _logger.log(Level.WARNING, sE.getMessage(), sE);
         }
      }    
   }   

   public boolean canMuteLockParticipant (ParticipantInternal participantInternal,
            String callId)
   {
      // Mute-lock reuses the "silenceParticipant" capability rather than a capability of its own.
      // It is offered only when the participant is neither silenced nor already mute-locked.
      if ((participantInternal != null) &&
        !participantInternal.isSilenced() &&
        !participantInternal.isMuteLocked() &&
        participantInternal.isConnected() &&
        !participantInternal.isDisconnected() &&
        CallHandler.getCall(callId).isCapabilitySupported("silenceParticipant") &&
        !participantInternal.isLocalUser())
      {
         return true;
      }
      return false;
   }   
   
   public boolean canMuteUnLockParticipant (ParticipantInternal participantInternal,
            String callId)
   {
      // Unlock needs silenced, mute-locked and a pending unmute request together. Without a
      // request from the participant, the unlock control stays disabled even while locked.
      if ((participantInternal != null) &&  
        participantInternal.isSilenced() && 
        participantInternal.isMuteLocked() &&
        participantInternal.isUnmuteRequested() &&
        participantInternal.isConnected() &&
        !participantInternal.isDisconnected() &&
        CallHandler.getCall(callId).isCapabilitySupported("silenceParticipant") &&
        !participantInternal.isLocalUser())       
        
      {
         return true;
      }
      return false;
   }
   
   /**
    *  DESCRIPTION: This function opens the Adjust Participant Volume dialog for the
    *               specified participant, or brings an already opened one to front.
    *
    *  @param participantInternal is the specified participant for which the volume
    *                             is to be adjusted.
    * 
    *  @param callId is the unique identifier for the call.
    *
    *  @param shell is the parent for the dialog.
    *
    *  @param adjustSndDialog is the Adjust Participant Volume dialog associated with the
    *                         specified participant. Adjust Participant Volume dialog is
    *                         null if there isn't one already created or it is disposed.
    *
    *  @return a AdjustSndDialog - the "Adjust Participant Volume" dialog associated with
    *          the specified participant.
    */
   public AdjustSndDialog adjustParticipantVolume (ParticipantInternal participantInternal,
                                                   String              callId,
                                                   Shell               shell,
                                                   AdjustSndDialog     adjustSndDialog)
   {
      AdjustSndDialog adjDialog = adjustSndDialog;

      // An existing dialog is reused only while its shell exists and is not disposed. Otherwise a
      // new one is created, so a closed dialog never blocks reopening.
      if ((adjDialog != null) && (adjDialog.getShell() != null) &&
          !adjDialog.getShell().isDisposed())
      {
         adjDialog.getShell().setFocus();  // Bring currently opened dialog to front
      }
      else
      {
         try
         {
            Shell aShell = shell;

            if (shell == null)  // Use active shell as parent
            {
               // Display.getCurrent() returns null off the UI thread, so this method must run on
               // the SWT UI thread when shell is null.
               aShell = Display.getCurrent().getActiveShell();
            }
            adjDialog = new AdjustSndDialog(aShell,
               CallHandler.getCall(callId).getParticipant(participantInternal.getId())); 
            adjDialog.open();
         }
         catch (TelephonyServiceException sE)
         {
            if (_logger.isLoggable(Level.WARNING))
            {
               _logger.log(Level.WARNING, sE.getMessage(), sE);
            }
         }
      }
      // If creation fails with a TelephonyServiceException, this returns the stale dialog that was
      // passed in, which may be null or disposed. The caller keeps whatever is returned as its
      // reference.
      return adjDialog;
   }
}
