/*
 * Shows a call participant's connection status as a label, with font and text color chosen by
 * whether the call is a conference and background by connection state. The static getDisplayStatus
 * turns the state of the call, its call window and the participant into one localized message, and
 * getText, getParticipantStatus and the accessible name all go through it, so every view of the
 * status agrees. For a moderator in a conference looking at someone other than the local user,
 * setContextMenu attaches a floor control menu built by a FloorControlMenuManager, and the
 * accessible description and help then announce those floor controls instead of the status.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.FontCache;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

/** An SWT widget used to render the connection status of a call participant. For a moderator in a
 *   conference it also offers floor controls for the other participants.
 *
 */

public class CallParticipantStatus extends AbstractCallParticipantLabel
{
    /**
     * Used to manage the floor control menu
     */
    private FloorControlMenuManager _floorControlMenuManager;
    /**
     * Last accessible name for which a change event was sent; a new name that equals it ignoring
     * case sends no event.
     */
    private String                  _accessibleLabel = "";

    public CallParticipantStatus (Composite parent, ParticipantInternal participant, boolean conference,
        boolean moderator)
    {
        // The last argument is true only when the viewer is a moderator, the call is a conference
        // and this participant is not the local user. The participant must be non-null here,
        // because isLocalUser is called on it before anything else.
        super (parent, participant, conference, moderator, false, moderator && conference && !participant.isLocalUser());

        init();
    }

    protected Color computeBackground()
    {
        // Same color choice as the renderer's background, so the label blends with its parent
        // widget in both the connected and the unconnected state.
        return isConnected()
            ? ColorCache.getCachedColor ("PARTICIPANT_VIEW_BACKGROUND")
            : ColorCache.getCachedColor ("PARTICIPANT_GRADIENT_TOP");
    }

    protected Font computeFont()
    {
        return isConference()
        ? FontCache.getCachedFont ("PARTICIPANT_STATUS_FONT")
        : FontCache.getCachedFont ("PARTICIPANT_STATUS_FONT_SINGLE");
    }

    protected Color computeForeground()
    {
        return isConference()
        ? ColorCache.getCachedColor ("PARTICIPANT_STATUS_FONT_COLOR")
        : ColorCache.getCachedColor ("PARTICIPANT_NAME_FONT_COLOR");
    }
    @Override
    protected String getAccessibleDescription ()
    {
        final ParticipantInternal P = getParticipant();
        // With the floor control arrow shown, description and help announce the participant's
        // floor controls rather than the status text.
        if (isShowArrow())
        {
            return NLS.bind(Messages.focusedFloorControls_acc_text,P.getPerson().getDisplayName());
        }
        return NLS.bind (Messages.focusedLabelParticipant_acc_text, P.getPerson().getDisplayName(), getText());
    }
    @Override
    protected String getAccessibleHelp ()
    {
        final ParticipantInternal P = getParticipant();
        if (isShowArrow())
        {
            return NLS.bind(Messages.focusedFloorControls_acc_text,P.getPerson().getDisplayName());
        }
        return NLS.bind (Messages.focusedLabelParticipant_acc_text, P.getPerson().getDisplayName(), getText());
    }
    @Override
    protected String getAccessibleName ()
    {
        final ParticipantInternal P = getParticipant();
        // The accessible name always pairs the display name with the current status text, whether
        // or not floor controls are shown.
        return NLS.bind (Messages.focusedLabelParticipant_acc_text, P.getPerson().getDisplayName(), getText());
    }
    @Override
    protected String getText()
    {
        final ParticipantInternal P = getParticipant();
        // Delegates to the static mapping, so the label text matches what getParticipantStatus
        // returns.
        return getDisplayStatus( P);
    }

    protected void setContextMenu()
    {
        // Each call builds a fresh floor control menu for this label.
        createFloorControls();
    }
    protected void notifyAccessibleLabelChangeEvent()
    {
        String accessibleName = getAccessibleName();
        if (accessibleName != null)
        {
            // The comparison ignores case, so a name that changes only in letter case sends no
            // event.
            if (!_accessibleLabel.equalsIgnoreCase( accessibleName))
            {
                _accessibleLabel = accessibleName;
                // Custom accessible label-changed event.
                CustomAccessibleEvent.notifyEvent (this, -839909668, -34812433);
            }
        }
    }
    private void createFloorControls()
    {
        // callID stays empty unless the parent viewer has a call window; otherwise it holds
        // the ID returned by getCallID.
        String callID = "";
        ICallWindow callWindow = null;

        // The call ID is only found when the parent is a CallParticipantsViewerEx that has a call
        // window; in every other case the menu manager gets the initial value.
        if (getParent() instanceof CallParticipantsViewerEx)
        {
            callWindow = ( (CallParticipantsViewerEx) getParent()).getCallWindow();
            if (callWindow != null)
            {
                callID = callWindow.getCallID();
            }
        }
        // The previous manager is disposed before it is replaced, so repeated calls leave one live
        // manager in the field.
        if (_floorControlMenuManager != null)
        {
            _floorControlMenuManager.dispose();
        }

         // Get a new context menu manager.
        _floorControlMenuManager = new FloorControlMenuManager (getParticipant(),callID );
        setMenu( _floorControlMenuManager.createContextMenu (this));
        // The listener reads the field when the label is disposed, so it disposes whichever
        // manager is current at that moment.
        addDisposeListener (
            new DisposeListener ()
            {
                public void widgetDisposed (final DisposeEvent evt)
                {
                    _floorControlMenuManager.dispose();
                }
            });
    }
      /** Returns the localized status text shown for a call participant, or null for a null participant.
       */

    public static String getDisplayStatus (ParticipantInternal participant)
    {
        // A null participant gives null, not a status string.
        if (participant == null)
        {
            return null;
        }
        // A participant whose service was terminated after the call ended shows no status.
        final Call call = CallHandler.getCall (participant.getCallId());

        // An active call with a connected participant skips the termination check and falls
        // through to the hold, mute and status checks.
        if (call != null && call.isActive() && !participant.isDisconnected())
        {
            // Nothing to see here. Move along.
        }
        else
        {
            if (participant.getStatus() != null)
            {
                final String reason = participant.getStatus().getReason();
                if (reason != null)
                {
                    // A participant whose status reason is "serviceTerminated" gets an empty
                    // string, in place of "declined" or "disconnected".
                    if (reason.equals ("serviceTerminated"))
                    {
                        return "";
                    }
                }
            }
        }
        final ICallWindow callWindow = CallWindowHandler.getCallWindow (participant.getCallId());

        // Any inactive, ended or missing call, or a disconnected participant, ends here. Example:
        // no call found for the ID and no call window gives Messages.disconnected; a declined
        // video call gives Messages.declined.
        if (call == null || !call.isActive() || call.isEnded() || participant.isDisconnected())
        {
            // Show "declined" for a declined video call or voice chat, otherwise "disconnected".
            return (callWindow != null && callWindow.isDeclined() &&
               (callWindow.isVideoCall() || callWindow.isVoiceChat() )) ?
                   Messages.declined : Messages.disconnected;
        }
        else
        {
            // Call is active here: hold and mute take precedence over the connection status.
            if( participant.isPaused())
            {
                // Hold outranks mute, and both outrank the status string: a paused and muted
                // participant shows "on hold".
                return Messages.on_hold;
            }
            else if (participant.isAudioMuted() || participant.isAudioMutedByModerator())
            {
                // Mute set by the participant or by the moderator shows the same message.
                return Messages.onMute;
            }
            // statuses to string representations:
            String status = participant.getStatus().getStatus();
            // From here on getStatus() must be non-null, since getStatus is called on it. A null
            // status string matches no constant and falls to the final branch, giving
            // "connecting".
            if ("added".equals(status))
            {
                return Messages.connecting;
            }
            if ("connected".equals(status))
            {
                return Messages.connected;
            }
            if ("busy".equals(status))
            {
                return Messages.busy;
            }
            if ("connecting".equals(status))
            {
                return Messages.connecting;
            }
            if ("disconnected".equals(status))
            {
                return Messages.disconnected;
            }
            if ("inviteAccepted".equals(status))
            {
                return Messages.connecting;
            }
            if ("inviteCancelled".equals(status))
            {
                return Messages.disconnected;
            }
            // Only an invite declined during an active call shows "declined"; cancelled, error, no
            // response, no answer and removed all show "disconnected".
            if ("inviteDeclined".equals(status))
            {
                return Messages.declined;
            }
            if ("inviteError".equals(status))
            {
                return Messages.disconnected;
            }
            if ("inviteNoResponse".equals(status))
            {
                return Messages.disconnected;
            }
            if ("invited".equals(status))
            {
                return Messages.connecting;
            }
            if ("noAnswer".equals(status))
            {
                return Messages.disconnected;
            }
            if ("removed".equals(status))
            {
                return Messages.disconnected;
            }
            // Example: "ringing" and any unrecognized string such as "queued" both give
            // Messages.connecting.
            if ("ringing".equals(status))
            {
               return Messages.connecting;
            }
            else
            {
                // unknown statuses default to connecting
                return Messages.connecting;
            }
        }
    }
    public String getParticipantName()
    {
      ParticipantInternal participant = getParticipant();
      // Null participant gives null; otherwise the person's display name.
      if (participant == null)
      {
          return null;
      }
      return participant.getPerson().getDisplayName();
    }

    public String getParticipantStatus()
    {
      ParticipantInternal participant = getParticipant();
      // Same null rule as getParticipantName; otherwise the shared status mapping.
      if (participant == null)
      {
          return null;
      }
      return getDisplayStatus(participant);
    }
}
