/*
 * Turns button presses reported by a headset into actions on the current call. startListening
 * looks up a HeadsetNotifier through the ServiceHub, caches it, and registers this adapter with
 * it; stopListening unregisters it. Each event is queued to the display thread, where its type
 * string picks one handler: hold toggles pause and resume, mute toggles the local participant's
 * audio, talk answers a ringing call or leaves the active one, and the volume buttons scale
 * speaker volume. Handlers that need a call only log when none is active, and telephony failures
 * are logged at SEVERE rather than rethrown.
 */
package com.ibm.collaboration.realtime.telephony.ui.headset;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.device.HeadsetNotifier;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CListener;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Adapts notifications from a headset to updates in the UI.
 */
public class HeadsetAdapter implements DeviceListener {
    // the HeadsetNotifier, which is affiliated with the headset being used
    private HeadsetNotifier _headsetNotifier = null;

    /**
     * Shared by all instances and named after the package, so its level is set for the whole
     * headset package.
     */
    private static final Logger _logger = Logger.getLogger(HeadsetAdapter.class.getPackage().getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public void processDeviceEvent(DeviceEvent event) throws TelephonyServiceException {
        // The type is read on the calling thread and kept in a final local so the anonymous
        // Runnable can capture it.
        final String eventType = event.getEventType();
        // asyncExec returns at once, so the notifier is never blocked; the handlers run later on
        // the display thread, in the order the events arrived.
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Types match by exact, case-sensitive comparison; any other string, including
                // null, falls through to the FINE log.
                if ("headsetHoldPressed".equals(eventType)) {
                    holdPressed();
                } else if ("headsetMutePressed".equals(eventType)) {
                    mutePressed();
                } else if ("headsetTalkPressed".equals(eventType)) {
                    talkPressed();
                } else if ("headsetVolumeDownPressed".equals(eventType)) {
                    volumeDownPressed();
                } else if ("headsetVolumeUpPressed".equals(eventType)) {
                    volumeUpPressed();
                } else {
                    // unknown event from headset
                    _logger.log(Level.FINE, NLS.bind(LogMessages.headsetUnknownEvent, eventType));
                }
            }
        });
    }

    /**
     * Registers with the headset.
     */
    public void startListening() {
        // The lookup runs only while no notifier is cached, so after one success later calls reuse
        // it.
        if (_headsetNotifier == null) {
            try {
                // Any Throwable from the lookup or the cast is swallowed and logged, which leaves
                // the field null.
                _headsetNotifier = (HeadsetNotifier) ServiceHub.getService(HeadsetNotifier.class.getName());
            } catch (Throwable t) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(LogMessages.headsetNotifierNotFound);
                }
            }

            // With no headset service this returns quietly; the next call to startListening tries
            // the lookup again.
            if (_headsetNotifier == null) {
                return;
            }
        }

        try {
            // Registration failures are logged, not thrown, so callers cannot tell whether
            // listening actually started.
            _headsetNotifier.addListener(this);
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Unregisters with the headset.
     */
    public void stopListening() {
        // Does nothing if startListening never obtained a notifier; the cached notifier is kept so
        // a later start skips the lookup.
        if (_headsetNotifier != null) {
            try {
                _headsetNotifier.removeListener(this);
            } catch (TelephonyServiceException e) {
                if (_logger.isLoggable(Level.SEVERE)) {
                    _logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * @return the active Call
     */
    private Call findActiveCall() {
        // The result is CallHandler's active call as is, possibly null; the null case is only
        // logged here and each caller must check it.
        Call c = CallHandler.getActiveCall();
        if (c == null && _logger.isLoggable(Level.FINE)) {
            _logger.fine(LogMessages.headsetNoActiveCall);
        }
        return c;
    }

    private void holdPressed() {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(LogMessages.headsetHoldPressed);
        }

        Call call = findActiveCall();
        if (call == null) {
            return;
        }

        try {
            // The current state is read and then flipped, so successive presses alternate between
            // pause and resume.
            if (call.isPaused()) {
                call.resumeCall();
            } else {
                call.pauseCall();
            }
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    private void mutePressed() {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(LogMessages.headsetMutePressed);
        }

        Call call = findActiveCall();
        if (call == null) {
            return;
        }

        try {
            // Only the local participant's audio is toggled; other participants are left
            // untouched.
            Participant localParticipant = call.getLocalParticipant();
            if (localParticipant.isAudioMuted()) {
                localParticipant.unmuteAudio();
            } else {
                localParticipant.muteAudio();
            }
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Leaves a call for the given identifier.
     * @param callId the identifier
     */
    protected void handleLeaveCall(String callId) {
        // The window is looked up first because both branches end by acting on it.
        ICallWindow cw = CallWindowHandler.getCallWindow(callId);

        Call c = CallHandler.getCall(callId);
        // An unknown or already ended call skips stopCall entirely and only closes its window.
        if (c == null || c.isEnded()) {
            // no call associated with this id, so just close the window
            cw.close();
            return;
        }

        // leave call
        cw.stopCall(c, TelephonyUtil.isModerator(callId));

        // if corresponding window's preference is not set, close window
        if (!TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("closeWindow2")) {
            // An unset boolean preference reads as false in an Eclipse preference store, so by
            // default the window closes after leaving.
            cw.close();
        }
    }

    private void talkPressed() {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(LogMessages.headsetTalkPressed);
        }

        // The decision uses two separate sources: the last incoming call event and the currently
        // active call.
        IncomingCallEvent ice = CListener.getInstance().getLastIncomingCall();
        Call call = CallHandler.getActiveCall();
        String activeCallId = call == null ? null : call.getId();
        String incomingCallId = ice == null ? null : ice.getCallId();

        // if there is an incoming call associated with an unanswered CallWindow
        ICallWindow cw = CallWindowHandler.getCallWindow(incomingCallId);
        // Answering wins over hanging up: if a new call rings while another is active, talk
        // accepts the new one; once that window is accepted, missed or declined, talk leaves the
        // active call instead.
        if (cw != null && cw.isCallAccepted() == false && cw.isMissedCall() == false && cw.isDeclined() == false) {
            // accept call
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(NLS.bind(LogMessages.headsetAcceptingCall, incomingCallId));
            }
            // The call is accepted on the endpoint of the window's own call.
            cw.acceptCall(cw.getCall().getEndpoint());
        } else if (activeCallId != null) {
            // leave call
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(NLS.bind(LogMessages.headsetEndingCall, activeCallId));
            }
            handleLeaveCall(activeCallId);
        } else {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(LogMessages.headsetNoActiveCall);
            }
        }
    }

    private void volumeDownPressed() {
        // if no active call, do nothing
        Call c = findActiveCall();
        if (c == null) {
            return;
        }

        // decrease speaker volume
        try {
            // Each press scales the volume to 90%, for example 0.5 to 0.45; since the change is
            // proportional, the volume moves toward zero without a lower clamp.
            double vol = TelephonyCallHandler.getAudioVideoDeviceController().getSpeakerVolume();
            TelephonyCallHandler.getAudioVideoDeviceController().setSpeakerVolume(vol * 0.9f);
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    private void volumeUpPressed() {
        // if no active call, do nothing
        Call c = findActiveCall();
        if (c == null) {
            return;
        }

        // increase speaker volume
        try {
            double vol = TelephonyCallHandler.getAudioVideoDeviceController().getSpeakerVolume();
            // Each press scales the volume by 110% capped at 1.0, for example 0.95 gives 1.045,
            // stored as 1.0; because the change is proportional, a volume of 0 stays 0.
            TelephonyCallHandler.getAudioVideoDeviceController().setSpeakerVolume(Math.min(1.0, vol * 1.1f));
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.SEVERE)) {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }
}
