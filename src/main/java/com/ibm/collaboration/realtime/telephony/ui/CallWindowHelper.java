/*
 * Supports a call window by answering questions about one telephony call: who the participants
 * are, whether the call is incoming, a conference or terminated, and which participant is local,
 * the initiator or the other party. The call is looked up by ID on first need and then cached.
 * While the call is missing or not yet active, answers fall back to the IncomingCallEvent, whose
 * caller and conference IDs are wrapped in ProxyParticipant placeholders that report a connecting
 * status and forward to a provider participant once one is attached. A CallerNameUpdateListener
 * watches the caller's Person for a late display name, and processCallEvent removes it when the
 * call ends, is accepted or that participant connects. The helper also supplies a reusable UI
 * refresh job and an Escape-key listener for leaving full screen.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.ParticipantStatus;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantStatusInternal;
import com.ibm.collaboration.realtime.telephony.ui.utils.ExtensionUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * {@code CallWindowHelper} helps out the {@code CallWindow} class by providing various helper
 * methods.
 *
 */
public class CallWindowHelper implements ICallWindowHelper {

    /**
     * The window whose widgets the refresh job redraws, whose full-screen state the Escape
     * listener toggles, and which is registered as a property listener on every proxy participant.
     */
    private CallWindow _callWindow;
    /**
     * ID that getCachedCall passes to CallHandler; it is set from the incoming event, from the
     * Call, or by setCallId.
     */
    private String _callId;
    /**
     * Call object once found; getCachedCall only queries CallHandler while this is null, so the
     * first successful lookup is kept from then on.
     */
    private Call _cachedCall;
    /**
     * This is the participant of the call that represents the local participant.
     */
    private ParticipantInternal _localParticipant;
    /**
     * Resolved once in each constructor and never recomputed, so it stays null if the call was
     * missing or inactive at construction time.
     */
    private final ParticipantInternal _initiatorParticipant;
    /**
     * Set only by a callTerminated event in processCallEvent; nothing in this class clears it.
     */
    private boolean _callTerminated;
    /**
     * Sticky conference flag: once true it is never set back to false, and isConferenceCall also
     * consults the live call.
     */
    private boolean _conferenceCall;
    /**
     * Non-null only while the helper still describes an incoming call; setCallId clears it, which
     * turns off every fallback to the event's participant data.
     */
    private IncomingCallEvent _incomingCall;
    private static final Logger s_logger = Logger.getLogger(CallWindowHelper.class.getName());

    /**
     * Participant representations of the conference call. We create this list once and return the
     * same list on subsequent calls to getParticipants.
     */
    private ParticipantInternal[] _participants = null;
    /**
     * Single listener for a late caller display name; configureDisplayNameUpdater only creates it
     * while this is null, so at most one proxy per helper has one at a time.
     */
    private CallerNameUpdateListener _callerNameUpdateListener = null;

    /**
     * Constructs {@code CallWindowHelper} object using {@code IncomingCallEvent}.
     *
     * @param incomingCallEvent
     */
    public CallWindowHelper(CallWindow callWindow, IncomingCallEvent incomingCallEvent) {
        // _callId and _incomingCall must be assigned before the find methods run, because
        // getCachedCall looks the call up by _callId and the participant lookups fall back to the
        // incoming event.
        _callWindow = callWindow;
        _callId = incomingCallEvent.getCallId();
        _incomingCall = incomingCallEvent;
        _localParticipant = findLocalParticipant();
        _initiatorParticipant = findInitiatorParticipant();
        // For an incoming call the conference flag comes straight from the event, whether or not
        // the call itself could be found yet.
        _conferenceCall = incomingCallEvent.isConferenceCall();
    }

    /**
     * Constructs {@code CallWindowHelper} object using {@code Call}.
     *
     * @param call
     */
    public CallWindowHelper(CallWindow callWindow, Call call) {
        // Caching the call first lets the find methods below use it without a CallHandler lookup,
        // even though _callId is only assigned after them.
        _callWindow = callWindow;
        _cachedCall = call;
        _localParticipant = findLocalParticipant();
        _initiatorParticipant = findInitiatorParticipant();
        // With a null call the ID stays null, and the find methods above have already gone through
        // getCachedCall's lookup path.
        if (call != null) {
            _callId = call.getId();
        }
        try {
            // A call counts as a conference when more than two participants were invited: three
            // invited gives true, two gives false. If the count cannot be read, the flag keeps its
            // default of false.
            _conferenceCall = call != null && call.getParticipantInvitedCount() > 2;
        } catch (TelephonyServiceException e) {
            // Ignore
        }
    }

    /**
     * Called when someone joins; promotes a one-to-one call to a conference once the live
     * participant list has more than two entries, and never demotes it.
     */
    public void participantAdded(String participantId) {
        Call call = getCachedCall();
        if (call != null) {
            try {
                // Skipping the query once the flag is true keeps the state sticky, so a call that
                // later drops back to two people is still treated as a conference.
                if (!_conferenceCall) {
                    _conferenceCall = call != null && call.getParticipants().size() > 2;
                }
            } catch (TelephonyServiceException e) {
                // A provider failure only logs, when warnings are enabled, and leaves the flag as
                // it was.
                if (s_logger.isLoggable(Level.WARNING)) {
                    s_logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Sets the call ID.
     *
     * @param callId
     */
    public void setCallId(String callId) {
        // Rebinding the ID only changes lookups while no call is cached yet, because getCachedCall
        // keeps an existing _cachedCall.
        _callId = callId;
        // Clearing the event makes isIncomingCall return false and stops getParticipants,
        // getParticipantCount and findOtherParticipant from building proxies from it.
        _incomingCall = null;
    }

    @Override
    public void processCallEvent(CallEvent callEvent) {
        // Event types are compared as plain strings; any other type leaves the helper unchanged.
        String eventType = callEvent.getEventType();
        if ("callTerminated".equals(eventType)) {
            // Termination is recorded before the name listener is dropped, so isCallTerminated
            // turns true even when there is no listener to remove.
            _callTerminated = true;
            removeCallerNameUpdateListenerFromProxy();
        } else if ("incomingCallAccepted".equals(eventType)) {
            // Once the call is accepted the caller's name is no longer tracked, so the listener is
            // unregistered from the Person.
            removeCallerNameUpdateListenerFromProxy();
        }
        /*
         * Condition for removing the CallerNameUpdateListener from the proxy: the participant the
         * listener was registered for has connected.
         */
        else if ("participantConnected".equals(eventType)) {
            // The listener is removed only by the connect event of the participant it was made
            // for; other participants connecting leave it in place.
            if (_callerNameUpdateListener != null
                    && callEvent.getParticipantId().equals(_callerNameUpdateListener.getProxyParticipantId())) {
                removeCallerNameUpdateListenerFromProxy();
            }
        }
    }

    /**
     * Unregisters from the Person and clears the field, so a second call does nothing and
     * configureDisplayNameUpdater may create a new listener later.
     */
    private void removeCallerNameUpdateListenerFromProxy() {
        if (_callerNameUpdateListener != null) {
            _callerNameUpdateListener.removeCallerNameUpdateListener();
            _callerNameUpdateListener = null;
        }
    }

    /**
     * Checks if the call is terminated.
     *
     * @return true if call is terminated, false otherwise.
     */
    @Override
    public boolean isCallTerminated() {
        return _callTerminated;
    }

    /**
     * Checks if the call is a conference call.
     *
     * @return true if the call is a conference call false otherwise.
     */
    @Override
    public boolean isConferenceCall() {
        // Reports a conference when either the sticky local flag or the live call says so; with no
        // call available, only the local flag decides.
        Call call = getCachedCall();
        if (call == null) {
            return _conferenceCall;
        } else {
            if (!_conferenceCall && !call.isConferenceCall()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Checks if this represents an incoming call
     *
     * @return true if it's an incoming telephony call
     */
    @Override
    public boolean isIncomingCall() {
        if (_incomingCall != null) {
            return true;
        }
        return false;
    }

    /**
     * Retrieves the {@link Person} objects for a call.
     *
     * @return Array of all the {@link Person} objects in a call. If the call is null
     *         then a zero element array will be returned.
     */
    @Override
    public Person[] getPeople() {
        // Includes active participants whether connected or not; the second argument to
        // TelephonyUtil.getActiveParticipants is false here and true in getConnectedPeople.
        Call call = getCachedCall();
        if (call == null) {
            return new Person[0];
        } else {
            // The lookup goes by the call's ID, not by the cached Call object.
            return TelephonyUtil.getActiveParticipants(call.getId(), false);
        }
    }

    /**
     * UIJob which update the call window.
     */
    private UIJob _updateCallWindowUIJob = null;

    /**
     * Builds the refresh job on first use and returns the same instance afterwards, so all callers
     * share one job.
     */
    protected UIJob getUpdateCallWindowUIJob() {
        if (_updateCallWindowUIJob == null) {
            _updateCallWindowUIJob = new UIJob("CallWindowRefreshUIJob") {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    // runInUIThread executes on the SWT display thread, which the widget calls
                    // below need. Each widget is checked for null or disposal because the window
                    // may be closing when the job runs.
                    if (_callWindow != null) {
                        Shell shell = _callWindow.getShell();
                        // Nothing is refreshed until a call ID is known, and nothing once the
                        // shell has been disposed.
                        if (_callId != null && (shell != null && !shell.isDisposed())) {
                            // update the title bar
                            if (_callWindow.getCallTitleBar() != null && !_callWindow.getCallTitleBar().isDisposed()) {
                                // The title bar is redrawn only while it exists and is not
                                // disposed.
                                _callWindow.getCallTitleBar().redraw();
                            }

                            _callWindow.redrawActionButtonArea();

                            // Update the status of CallActionToolbar
                            CallActionToolBar callActionToolBar = _callWindow.getCallActionToolBar();
                            if (callActionToolBar != null) {
                                callActionToolBar.loadCallActions();
                            }

                            // Update the status of Call menu
                            if (_callWindow.getMenuBar() != null) {
                                _callWindow.getMenuBar().loadCallActionsMenu();
                            }

                            // update the call page
                            if ((_callWindow.getParticipantViewer() != null && !_callWindow.getParticipantViewer()
                                    .isDisposed())) {
                                // layout(true) discards cached sizes and lays the children out
                                // again, redraw marks the viewer for repainting, and update
                                // processes the pending paint requests right away instead of at a
                                // later pass of the event loop.
                                _callWindow.getParticipantViewer().layout(true);
                                _callWindow.getParticipantViewer().redraw();
                                _callWindow.getParticipantViewer().update();
                            }

                            // update toolbar items
                            if (_callWindow.getToolBarRenderer() != null
                                    && _callWindow.getToolBarRenderer().getCollapseToolBarManager() != null
                                    && _callWindow.getToolBarRenderer().getCollapseToolBarManager().getItems().length > 0) {
                                // Only the first item of the collapse toolbar is refreshed, and
                                // only its image, tooltip and enabled properties, through the
                                // per-property update of a JFace contribution item.
                                _callWindow.getToolBarRenderer().getCollapseToolBarManager().getItems()[0].update("image");
                                _callWindow.getToolBarRenderer().getCollapseToolBarManager().getItems()[0]
                                        .update("toolTipText");
                                _callWindow.getToolBarRenderer().getCollapseToolBarManager().getItems()[0].update("enabled");
                            }
                        }
                    }
                    // Always reports success; a skipped refresh is not treated as an error.
                    return Status.OK_STATUS;
                }
            };
        }
        return _updateCallWindowUIJob;
    }

    /**
     * Gets the {@link Person} objects for a call who are connected.
     *
     * @return Array containing the {@link Person} objects in a call. Returns a zero
     *         element array when the call is null.
     */
    @Override
    public Person[] getConnectedPeople() {
        // Same lookup as getPeople, but passing true restricts it to connected participants.
        Call call = getCachedCall();
        if (call == null) {
            return new Person[0];
        } else {
            return TelephonyUtil.getActiveParticipants(call.getId(), true);
        }
    }

    /**
     * Helper method to return list of Participants in a call.
     */
    @Override
    public ParticipantInternal[] getParticipants() {
        try {
            Call call = getCachedCall();
            // While the call is missing or not yet active, participants come from the incoming
            // event's conference list as proxies; an incoming event without a conference list
            // yields an empty array.
            if (call == null || !call.isActive()) {
                if (_incomingCall != null) {
                    ParticipantInternal[] participants = getParticipants(_incomingCall);
                    if (participants != null) {
                        return sortParticipants(participants);
                    }
                }

                return new ParticipantInternal[0];
            }

            // The provider's list is copied into a ParticipantInternal array, so each element must
            // be a ParticipantInternal or toArray fails.
            List participants = call.getParticipants();

            // The sort puts moderators first; findOtherParticipant returns the first non-local
            // entry in this order.
            return sortParticipants((ParticipantInternal[]) participants.toArray(new ParticipantInternal[participants.size()]));
        } catch (TelephonyServiceException e) {
            s_logger.log(Level.WARNING, "Error returning participants in a call", e);

            // Provider failures are logged and turned into an empty array, so callers such as
            // getConnectedParticipantCount can loop without null checks.
            return new ParticipantInternal[0];
        }
    }

    /**
     * Helper method to return the Participant in a call with the specified participant ID.
     */
    @Override
    public ParticipantInternal getParticipantById(String id) {
        try {
            Call call = getCachedCall();
            // Unlike getParticipants there is no proxy fallback: before the call is active every
            // ID yields null.
            if (call == null || !call.isActive()) {
                return null;
            }

            return (ParticipantInternal) call.getParticipant(id);
        } catch (TelephonyServiceException e) {
            s_logger.log(Level.WARNING, "Error returning participant for a call", e);

            return null;
        }
    }

    /**
     * Returns the local participant.
     *
     * @return the local participant or null
     */
    @Override
    public synchronized ParticipantInternal getLocalParticipant() {
        // The constructor may have run before the call was active, so a null result is retried
        // here and kept once found. synchronized stops concurrent callers from racing on this lazy
        // assignment.
        if (_localParticipant == null) {
            _localParticipant = findLocalParticipant();
        }

        return _localParticipant;
    }

    /**
     * Escape key listener to exit of fullscreen window
     */
    private Listener _fullScreenEscListener = null;

    /**
     * Created on first use and reused, so adding and removing the listener always refers to one
     * object.
     */
    protected Listener getFullScreenEscListener() {
        if (_fullScreenEscListener == null) {
            _fullScreenEscListener = new Listener() {
                @Override
                public void handleEvent(Event e) {
                    // Escape can arrive as a key character or as a traversal detail, depending on
                    // the event type the listener is hooked to, so both are checked.
                    if (e.character == SWT.ESC || e.detail == SWT.TRAVERSE_ESCAPE) {
                        // Toggling only while maximized keeps Escape from switching a normal
                        // window into full screen.
                        if (_callWindow.isShellMaximized()) {
                            _callWindow.toggleFullScreen();
                        }
                    }
                }
            };
        }
        return _fullScreenEscListener;
    }

    /**
     * Returns the initiator of the call.
     *
     * @return the initiator participant or null
     */
    @Override
    public synchronized ParticipantInternal getInitiatorParticipant() {
        return _initiatorParticipant;
    }

    /**
     * Returns the "other" participant that is in the call when in a one-to-one call. This is a very
     * subtle operation. When you initiate a call the remote endpoint is not populated immediately.
     * By using this API you do not have to cache off an existing call object.
     *
     * @return the remote participant
     */
    @Override
    public ParticipantInternal getOtherParticipant() {
        return findOtherParticipant();
    }

    /**
     * Get the total number of connected participants in a call (including the local participant).
     *
     * @return connected participant count
     */
    @Override
    public int getConnectedParticipantCount() {
        // Proxy participants report isConnected false, so this count is zero before the call is
        // active; null slots are skipped.
        ParticipantInternal[] participants = getParticipants();
        int count = 0;
        for (int i = 0; i < participants.length; ++i) {
            if (participants[i] == null) {
                continue;
            }
            if (participants[i].isConnected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the number of participants in the call
     */
    @Override
    public int getParticipantCount() {
        try {
            Call call = getCachedCall();
            if (call == null || !call.isActive()) {
                // The incoming-event fallback counts participants only for a conference
                // invitation; a one-to-one incoming call reports 0 here even though
                // findOtherParticipant can still return a proxy for the caller.
                if (_incomingCall != null && _incomingCall.isConferenceCall()) {
                    ParticipantInternal[] participants = getParticipants(_incomingCall);
                    if (participants != null) {
                        return participants.length;
                    }
                }

                return 0;
            }

            // Counts every participant the provider lists, connected or not, unlike
            // getConnectedParticipantCount.
            return call.getParticipants().size();
        } catch (TelephonyServiceException e) {
            s_logger.log(Level.WARNING, "Error returning participant count for a call", e);

            return 0;
        }
    }

    /**
     * Returns null instead of throwing when the call is missing, inactive, or the provider fails,
     * which is why getLocalParticipant retries.
     */
    private ParticipantInternal findLocalParticipant() {
        try {
            Call call = getCachedCall();
            if (call == null || !call.isActive()) {
                return null;
            }

            return (ParticipantInternal) call.getLocalParticipant();
        } catch (TelephonyServiceException e) {
            s_logger.log(Level.WARNING, "Error returning local participant for a call", e);

            return null;
        }
    }

    private ParticipantInternal findInitiatorParticipant() {
        Call call = getCachedCall();
        // If the call reports no initiator, the participant list is not searched at all.
        if (call == null || !call.isActive() || call.getInitiator() == null) {
            return null;
        }

        // The call is active here, so this returns the provider's participants rather than
        // proxies.
        ParticipantInternal[] participants = getParticipants();
        if (participants == null) {
            return null;
        }
        for (int i = 0; i < participants.length; ++i) {
            // The first participant flagged as initiator wins, scanning in the moderator-first
            // order of getParticipants.
            if (participants[i].isInitiator()) {
                return participants[i];
            }
        }

        return null;
    }

    /**
     * Builds proxies for the incoming event's conference IDs once and caches them in
     * _participants, so later calls return the same array and objects. Null means the event
     * carries no conference list.
     */
    private ParticipantInternal[] getParticipants(IncomingCallEvent incomingCall) {
        if (incomingCall.getConferenceParticipantIds() == null) {
            return null;
        }

        if (_participants == null) {
            List<String> conferenceIds = incomingCall.getConferenceParticipantIds();
            _participants = new ParticipantInternal[conferenceIds.size()];
            String id = incomingCall.getCallId();
            String callerId = incomingCall.getParticipantId();
            // Local-user detection compares this contact ID with each conference ID, ignoring
            // case; a null contact ID marks nobody as local.
            String selfId = PeopleUtil.getLocalPerson(incomingCall.getCommunityId()).getContactId();
            int newParticipantCount = 0;
            boolean caller = false;
            boolean localUser = false;
            String participantId = null;
            String communityId = incomingCall.getCommunityId();

            for (int i = 0; i < _participants.length; i++) {
                participantId = conferenceIds.get(i);
                localUser = selfId == null ? false : selfId.equalsIgnoreCase(participantId);
                // The caller is matched the same case-insensitive way and passed as the moderator
                // flag, which also makes that proxy the initiator. With IDs [a, B, c], caller b
                // and self C, slot 1 becomes moderator and slot 2 the local user.
                caller = callerId == null ? false : callerId.equalsIgnoreCase(participantId);

                // getProxyParticipant reuses any proxy already made for the same ID, so the
                // caller's entry may be the one findOtherParticipant created earlier.
                _participants[i] = getProxyParticipant(participantId, id, communityId, localUser, caller);
            }
        }
        return _participants;
    }

    private ParticipantInternal findOtherParticipant() {
        ParticipantInternal participants[] = null;
        Call call = getCachedCall();
        if (call != null) {
            // Participants are only fetched when a call object exists; with no call the array
            // stays null.
            participants = getParticipants();
        }
        // The incoming-event proxy is used when there is no call, the call is inactive, or it is
        // not connected and has no participants yet. For example, an inactive call with an
        // incoming event returns the caller's proxy; with no incoming event, null.
        if (call == null || !call.isActive() || (!call.isConnected() && (participants == null || participants.length == 0))) {
            if (_incomingCall != null) {
                // Passing null call and community IDs selects the ProxyParticipant constructor
                // that copies the caller's ID, name and community from the incoming event and
                // marks the proxy as moderator and initiator.
                return getProxyParticipant(_incomingCall.getParticipantId(), null, null, false, false);
            }

            return null;
        }

        if (participants == null) {
            return null;
        }
        // Returns the first non-local participant in sorted order, so a moderator is preferred; if
        // every participant is local, the result is null.
        for (int i = 0; i < participants.length; ++i) {
            boolean isLocalUser = participants[i].isLocalUser();
            if (!isLocalUser) {
                return participants[i];
            }
        }

        return null;
    }

    /**
     * Proxies keyed by participant ID and created lazily; one ID maps to one proxy for this
     * helper's lifetime, so listeners and display updates attached to it are not lost.
     */
    private HashMap<String, ProxyParticipant> _proxyParticipants;

    /**
     * Returns a ProxyParticipant for use while a call is negotiating.<br>
     * This returns ProxyParticipant implementation that should be replaced by the implementation
     * from the Telephony Provider when the call tells you it has connected.
     *
     * @param participantId the person ID for which the ProxyParticipant will represent
     * @param callId the call ID the ProxyParticipant will be associated with
     * @param communityId the community ID for the ProxyParticipant
     * @param localUser does this ProxyParticipant represent the local user
     * @param moderator is this ProxyParticipant the moderator
     * @return an instance of a ParticipantInternal
     */
    private ProxyParticipant getProxyParticipant(String participantId, String callId, String communityId, boolean localUser,
            boolean moderator) {
        // Check first if we have already created a ProxyParticipant
        if (_proxyParticipants != null) {
            // A cached proxy is returned as it is, even if the flags passed now differ from those
            // it was created with.
            ProxyParticipant proxyParticipant = _proxyParticipants.get(participantId);
            if (proxyParticipant != null) {
                return proxyParticipant;
            }
        } else {
            _proxyParticipants = new HashMap<String, ProxyParticipant>();
        }

        ProxyParticipant proxyParticipant;
        // Both IDs being null is the signal from findOtherParticipant to build the proxy from the
        // incoming event instead of from the arguments.
        if (callId == null && communityId == null) {
            proxyParticipant = new ProxyParticipant(_incomingCall);
        } else {
            proxyParticipant = new ProxyParticipant(callId, participantId, communityId, localUser, moderator);
        }

        // The proxy is stored under the ID passed in, which for the incoming-event constructor is
        // the event's participant ID.
        _proxyParticipants.put(participantId, proxyParticipant);
        // Each new proxy reports name and image changes to the call window; this listener moves to
        // the provider participant once setParticipant is called.
        proxyParticipant.addPropertyChangeListener(_callWindow);
        return proxyParticipant;
    }

    /**
     * Gets the Call Object.
     *
     * @return the Call Object or null
     */
    private Call getCachedCall() {
        // A null lookup result is not cached, so each call retries CallHandler until the call
        // exists; after that the object is kept even if _callId changes.
        if (_cachedCall == null) {
            _cachedCall = CallHandler.getCall(_callId);
        }
        return _cachedCall;
    }

    /*
     * Sort the Participants such that the MODERATOR is in position zero
     */
    private ParticipantInternal[] sortParticipants(ParticipantInternal[] participants) {
        // Null in gives null out; otherwise the output has the same length and keeps the input
        // order within the moderators and within the rest.
        ParticipantInternal[] sortedParticipants = null;

        if (participants != null) {
            sortedParticipants = new ParticipantInternal[participants.length];

            boolean moderatorInCall = false;
            int i = 0;
            int moderatorCount = 0;
            for (i = 0; i < participants.length; i++) {
                ParticipantInternal participant = participants[i];
                // Every entry must be non-null, as isModerator is called on each one.
                if (participant.isModerator()) {
                    moderatorInCall = true;
                    sortedParticipants[moderatorCount++] = participant;
                }
            }

            // Non-moderators start right after the moderators, and at 0 when there are none.
            i = moderatorInCall ? moderatorCount : 0;

            // The second pass fills the remaining slots with non-moderators in input order. For
            // input [A, M1, B, M2], where M1 and M2 are moderators, the first pass writes [M1, M2]
            // and this pass adds A and B, giving [M1, M2, A, B].
            for (int j = 0; j < sortedParticipants.length; j++) {
                ParticipantInternal participant = participants[j];

                if (!participant.isModerator()) {
                    sortedParticipants[i++] = participant;
                }
            }
        }

        return sortedParticipants;
    }

    /**
     * This is an implementation is designed to be used when your communications provider is
     * attempting to get a call set up.<br>
     * This provides a ParticipantStatus of "connecting".
     * <p>
     * <b>Warning: This will be replaced by the implementation from the Telephony Provider when the
     * Call object tells you it has connected.</b>
     *
     */
    private class ProxyParticipant implements ParticipantInternal {
        /**
         * Proxy for the caller of an incoming call: never local, always moderator and initiator,
         * and named with the event's caller name rather than the Person's display name.
         */
        ProxyParticipant(IncomingCallEvent incomingEvent) {
            _callId = incomingEvent.getCallId();
            _id = incomingEvent.getParticipantId();
            _localUser = false;
            _moderator = true;
            _initiator = true;
            _displayName = incomingEvent.getCallerName();
            String communityId = incomingEvent.getCommunityId();
            _person = PeopleUtil.getPerson(_id, communityId, communityId == null);

            // Try to look up display information for the participant
            configureDisplayNameUpdater(this, true);
        }

        /**
         * Proxy for one conference ID; the moderator flag doubles as the initiator flag, and the
         * first name shown comes from the Person found for the ID and community.
         */
        ProxyParticipant(String callId, String id, String communityId, boolean localUser, boolean moderator) {
            _callId = callId;
            _id = id;
            _person = PeopleUtil.getPerson(_id, communityId, communityId == null);
            _localUser = localUser;
            _moderator = moderator;
            _initiator = moderator;
            _displayName = _person.getDisplayName();

            // Try to look up display information for the participant
            configureDisplayNameUpdater(this, _initiator && !_localUser);
        }

        /**
         * Asks the extensions to fill in display information first. A CallerNameUpdateListener is
         * attached only when they report no update, the caller asks for observation, and the
         * helper has no listener yet; both constructors pass this proxy, which is also what the
         * listener watches.
         */
        private void configureDisplayNameUpdater(ParticipantInternal participant, boolean nameObserver) {
            boolean updated = ExtensionUtils.updateParticipantDisplayInformation(participant);

            if (!updated && nameObserver && _callerNameUpdateListener == null) {
                _callerNameUpdateListener = new CallerNameUpdateListener(this);
            }
        }

        /**
         * These fields back the proxy's answers while no provider participant is attached; the
         * final ones are fixed at construction.
         */
        private final String _callId;
        private final String _id;
        private final boolean _localUser;
        private final boolean _moderator;
        private final boolean _initiator;
        private ImageDescriptor _image;
        private String _displayName;
        private final PersonInternal _person;
        /**
         * Each proxy has its own connecting status, returned until a provider participant is
         * attached.
         */
        private final ParticipantStatus _status = new ConnectingStatus();
        /**
         * Provider participant once attached; every delegating method checks this first.
         */
        private ParticipantInternal _participant;
        /**
         * Holds listeners only until setParticipant moves them, and fires the name and image
         * changes made through the setters.
         */
        private final PropertyChangeSupport _propChangeSupport = new PropertyChangeSupport(this);
        private Properties _properties;

        /**
         * Attaching the provider participant switches every delegating method over to it. Each
         * listener is added to the new participant before it is removed here, so none is missing
         * in between, and later additions go straight to the provider.
         */
        void setParticipant(ParticipantInternal participant) {
            _participant = participant;

            // Move the initial set of property change listeners over to the provider's participant
            PropertyChangeListener[] l = _propChangeSupport.getPropertyChangeListeners();
            for (int i = 0; i < l.length; i++) {
                _participant.addPropertyChangeListener(l[i]);
                _propChangeSupport.removePropertyChangeListener(l[i]);
            }
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener l) {
            // The pattern used throughout: before attachment, queries return the proxy's own field
            // or a neutral default such as false, null or 0.0, commands throw
            // IllegalStateException, and setters reserved for provider state throw
            // UnsupportedOperationException.
            if (_participant != null) {
                _participant.addPropertyChangeListener(l);
            } else {
                _propChangeSupport.addPropertyChangeListener(l);
            }
        }

        @Override
        public ImageDescriptor getImage() {
            if (_participant != null) {
                return _participant.getImage();
            } else {
                // Until attachment the image is whatever setImage last stored, null at first.
                return _image;
            }
        }

        @Override
        public Person getPerson() {
            if (_participant != null) {
                return _participant.getPerson();
            } else {
                return _person;
            }
        }

        @Override
        public boolean isActive() {
            if (_participant != null) {
                return _participant.isActive();
            } else {
                return false;
            }
        }

        @Override
        public boolean isConnected() {
            if (_participant != null) {
                return _participant.isConnected();
            } else {
                return false;
            }
        }

        @Override
        public boolean isDeclined() {
            if (_participant != null) {
                return _participant.isDeclined();
            } else {
                return false;
            }
        }

        @Override
        public boolean isDisconnected() {
            if (_participant != null) {
                return _participant.isDisconnected();
            } else {
                return false;
            }
        }

        @Override
        public boolean isInitiator() {
            if (_participant != null) {
                return _participant.isInitiator();
            } else {
                // Before attachment these flags come from the constructor, which is what lets
                // sortParticipants and findInitiatorParticipant order and pick proxies.
                return _initiator;
            }
        }

        @Override
        public boolean isLocalUser() {
            if (_participant != null) {
                return _participant.isLocalUser();
            } else {
                return _localUser;
            }
        }

        @Override
        public boolean isTransfered() {
            if (_participant != null) {
                return _participant.isTransfered();
            } else {
                return false;
            }
        }

        @Override
        public void removeAllPropertyChangeListeners() {
            // remove the propertyChangeListener from the CallerNameUpdateListener
            if (_callerNameUpdateListener != null) {
                // The name listener belongs to the whole helper, so clearing this proxy's
                // listeners also stops caller-name tracking; the helper's field is left set.
                _callerNameUpdateListener.removeCallerNameUpdateListener();
            }
            if (_participant == null) {
                // Before attachment, listeners are dropped one by one from the local support;
                // after attachment the provider participant clears its own.
                PropertyChangeListener[] l = _propChangeSupport.getPropertyChangeListeners();
                for (int i = 0; i < l.length; i++) {
                    _propChangeSupport.removePropertyChangeListener(l[i]);
                }
            } else {
                _participant.removeAllPropertyChangeListeners();
            }

        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener l) {
            if (_participant != null) {
                _participant.removePropertyChangeListener(l);
            } else {
                _propChangeSupport.removePropertyChangeListener(l);
            }
        }

        public void setAddressUri(String addressUri) {
            // Setters for provider state like this one always throw, because the proxy has no such
            // state to change.
            throw new UnsupportedOperationException();
        }

        public void setDisplayName(String name) {
            String oldName = _displayName;
            _displayName = name;
            // Following PropertyChangeSupport, no event is sent when the old and new names are
            // equal and non-null.
            _propChangeSupport.firePropertyChange("PARTICIPANT_DISPLAY_NAME", oldName, name);
        }

        public void setImage(ImageDescriptor image) {

            ImageDescriptor oldImage = _image;
            _image = image;
            // The call window, registered in getProxyParticipant, receives this as
            // PARTICIPANT_IMAGE while its listener is still held by the proxy.
            _propChangeSupport.firePropertyChange("PARTICIPANT_IMAGE", oldImage, image);
        }

        public void setIsAudioMuted(boolean isAudioMuted) {
            throw new UnsupportedOperationException();
        }

        public void setIsAudioMutedByModerator(boolean isAudioMutedByModerator) {
            throw new UnsupportedOperationException();
        }

        public void setIsSilenced(boolean isSilenced) {
            throw new UnsupportedOperationException();
        }

        public void setIsPaused(boolean isPaused) {
            throw new UnsupportedOperationException();
        }

        public void setIsTalking(boolean isTalking) {
            throw new UnsupportedOperationException();
        }

        public void setIsVideoMuted(boolean isVideoMuted) {
            throw new UnsupportedOperationException();
        }

        public void setIsVideoMutedByModerator(boolean isVideoMutedByModerator) {
            throw new UnsupportedOperationException();
        }

        public void setIsVisible(boolean isVisible) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setProperties(Properties properties) {
            if (_participant != null) {
                _participant.setProperties(properties);
            } else {
                // Before attachment the properties are kept on the proxy and returned by
                // getProperties.
                _properties = properties;
            }
        }

        public void setProviderData(Object providerData) {
            throw new UnsupportedOperationException();
        }

        public void setStatus(ParticipantStatusInternal status) {
            throw new UnsupportedOperationException();
        }

        public void setVideoStatus(ParticipantStatusInternal status) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object executeCommand(String command, Object argument) throws TelephonyServiceException {
            if (_participant != null) {
                return _participant.executeCommand(command, argument);
            } else {
                // Commands need a provider participant, so an unattached proxy signals the call
                // with IllegalStateException.
                throw new IllegalStateException();
            }
        }

        @Override
        public String getAddressUri() {
            if (_participant != null) {
                return _participant.getAddressUri();
            } else {
                return null;
            }
        }

        @Override
        public String getCallId() {
            if (_participant != null) {
                return _participant.getCallId();
            } else {
                return _callId;
            }
        }

        @Override
        public String getDisplayName() {
            if (_participant != null) {
                return _participant.getDisplayName();
            } else {
                return _displayName;
            }
        }

        /**
         * Changes the name without firing a property change; CallerNameUpdateListener uses this
         * and tells the window itself through updateCallerName.
         */
        public void updateDisplayName(String name) {
            _displayName = name;
        }

        @Override
        public String getId() {
            if (_participant != null) {
                return _participant.getId();
            } else {
                return _id;
            }
        }

        @Override
        public Properties getProperties() {
            if (_participant != null) {
                return _participant.getProperties();
            } else {
                return _properties;
            }
        }

        @Override
        public Object getProviderData() {
            if (_participant != null) {
                return _participant.getProviderData();
            } else {
                return null;
            }
        }

        @Override
        public ParticipantStatus getStatus() {
            if (_participant != null) {
                return _participant.getStatus();
            } else {
                // The shared connecting status is what the UI sees for any participant still being
                // set up.
                return _status;
            }
        }

        @Override
        public ParticipantStatus getVideoStatus() {
            if (_participant != null) {
                return _participant.getVideoStatus();
            } else {
                return null;
            }
        }

        @Override
        public double getVolume() throws TelephonyServiceException {
            if (_participant != null) {
                return _participant.getVolume();
            } else {
                // An unattached proxy reports a volume of zero instead of throwing.
                return 0.0;
            }
        }

        @Override
        public boolean isAudioMuted() {
            if (_participant != null) {
                return _participant.isAudioMuted();
            } else {
                return false;
            }
        }

        @Override
        public boolean isAudioMutedByModerator() {
            if (_participant != null) {
                return _participant.isAudioMutedByModerator();
            } else {
                return false;
            }
        }

        @Override
        public boolean isSilenced() {
            if (_participant != null) {
                return _participant.isSilenced();
            } else {
                return false;
            }
        }

        @Override
        public boolean isCapabilitySupported(String capability) {
            if (_participant != null) {
                return _participant.isCapabilitySupported(capability);
            } else {
                return false;
            }
        }

        @Override
        public boolean isModerator() {
            if (_participant != null) {
                return _participant.isModerator();
            } else {
                return _moderator;
            }
        }

        @Override
        public boolean isMuted() {
            if (_participant != null) {
                return _participant.isMuted();
            } else {
                return false;
            }
        }

        @Override
        public boolean isMutedByModerator() {
            if (_participant != null) {
                return _participant.isMutedByModerator();
            } else {
                return false;
            }
        }

        @Override
        public boolean isPaused() {
            if (_participant != null) {
                return _participant.isPaused();
            } else {
                return false;
            }
        }

        @Override
        public boolean isTalking() {
            if (_participant != null) {
                return _participant.isTalking();
            } else {
                return false;
            }
        }

        @Override
        public boolean isVideoMuted() {
            if (_participant != null) {
                return _participant.isVideoMuted();
            } else {
                return false;
            }
        }

        @Override
        public boolean isVideoMutedByModerator() {
            if (_participant != null) {
                return _participant.isVideoMutedByModerator();
            } else {
                return false;
            }
        }

        @Override
        public boolean isVisible() {
            if (_participant != null) {
                return _participant.isVisible();
            } else {
                return false;
            }
        }

        @Override
        public void mute() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.mute();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void muteAudio() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.muteAudio();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void muteVideo() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.muteVideo();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void requestUnmute(boolean unmuteRequested) throws TelephonyServiceException {
            if (_participant != null) {
                _participant.requestUnmute(unmuteRequested);
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void setProperty(String name, String value) throws TelephonyServiceException {
            if (_participant != null) {
                _participant.setProperty(name, value);
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void setVolume(double volume) throws TelephonyServiceException {
            if (_participant != null) {
                _participant.setVolume(volume);
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void silence() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.silence();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void unmute() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.unmute();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void unmuteAudio() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.unmuteAudio();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void unmuteVideo() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.unmuteVideo();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public String toString() {
            // Prints the proxy's own construction-time fields and connecting status, not the
            // attached provider participant's values.
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString()).append("[");
            sb.append("id:").append(_id);
            sb.append(" displayName:").append(_displayName);
            sb.append(" person:").append(_person);
            sb.append(" localUser:").append(_localUser);
            sb.append(" moderator:").append(_moderator);
            sb.append(" status:").append(_status);
            sb.append("]");
            return sb.toString();
        }

        /**
         * Accepted and ignored, unlike the provider-state setters that throw.
         */
        public void rename(String displayName) throws TelephonyServiceException {

        }

        public void associate(String displayName) throws TelephonyServiceException {

        }

        public void setIsMuteLocked(boolean isLocked) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isMuteLocked() {
            if (_participant != null) {
                return _participant.isMuteLocked();
            } else {
                return false;
            }
        }

        @Override
        public void muteLocked() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.muteLocked();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void muteUnLocked() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.muteUnLocked();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void silenceAudio() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.silenceAudio();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void unSilenceAudio() throws TelephonyServiceException {
            if (_participant != null) {
                _participant.unSilenceAudio();
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public boolean isUnmuteRequested() {
            if (_participant != null) {
                return _participant.isUnmuteRequested();
            }
            return false;
        }

        @Override
        public void setIsUnmuteRequested(boolean isUnmuteRequested) {
            if (_participant != null) {
                _participant.setIsUnmuteRequested(isUnmuteRequested);
            } else {
                // Unlike isUnmuteRequested, which returns false when unattached, this setter
                // requires an attached participant.
                throw new IllegalStateException();
            }
        }
    };

    /**
     * Watches one proxy's Person for a displayName change, applies the first one to the proxy and
     * the call window, and then unregisters itself; processCallEvent may unregister it earlier.
     */
    @SuppressWarnings("hiding")
    private class CallerNameUpdateListener implements PropertyChangeListener {
        Person _person = null;
        ProxyParticipant _proxyParticipant = null;
        String _proxyParticipantId = null;

        CallerNameUpdateListener(ProxyParticipant proxyParticipant) {
            this._proxyParticipant = proxyParticipant;
            // The ID is taken at construction while the proxy is still unattached, so it is the
            // proxy's own participant ID, which processCallEvent matches against.
            _proxyParticipantId = _proxyParticipant.getId();
            _person = proxyParticipant.getPerson();
            // Registering on the Person is what routes later name changes to propertyChange;
            // removeCallerNameUpdateListener undoes exactly this.
            _person.addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Other property changes of the Person are ignored and keep the listener registered.
            if ("displayName".equals(event.getPropertyName())) {
                String newDisplayName = (String) event.getNewValue();
                // The proxy is updated silently and the window is told directly, instead of going
                // through the proxy's PARTICIPANT_DISPLAY_NAME event.
                _proxyParticipant.updateDisplayName(newDisplayName);
                // Only the first display name change is applied, because the listener unregisters
                // itself right after; the helper's field still refers to it until
                // removeCallerNameUpdateListenerFromProxy runs.
                _callWindow.updateCallerName(newDisplayName);

                // remove the listener
                removeCallerNameUpdateListener();
            }
        }

        /**
         * Remove CallerNameUpdate listeners.
         */
        public void removeCallerNameUpdateListener() {
            // Only detaches from the Person; clearing the helper's reference is up to the caller.
            _person.removePropertyChangeListener(this);
        }

        public String getProxyParticipantId() {
            return _proxyParticipantId;
        }
    }

    /**
     * This is an implementation is designed to be used when your communications provider is
     * attempting to get a call set up.
     */
    static class ConnectingStatus implements ParticipantStatus {
        @Override
        public String getReason() {
            // A connecting participant carries no reason.
            return null;
        }

        public String getDetails() {
            return null;
        }

        @Override
        public String getStatus() {
            // The literal connecting is what each unattached proxy reports through getStatus.
            return "connecting";
        }
    };
}
