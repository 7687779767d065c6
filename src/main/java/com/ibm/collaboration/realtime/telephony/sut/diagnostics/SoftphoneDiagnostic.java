/*
 * Tracks softphone SIP registrations and per-call events, reduces them to a diagnostic state,
 * shows a summary form and writes detailed dumps to a log. A SoftphoneListener is attached when
 * the diagnostic is enabled or the softphone service becomes available. Its callbacks route into
 * the handle methods, which update registration records keyed by normalized SIP URI or call
 * records keyed by call id, and then refresh the view. Status text lines are matched against a
 * static list of prefix parsers to pull out call ids and SIP status codes. The microphone level is
 * read from the call manager, checked against preference bounds, and can be reset through a form
 * link. A community login event of type 2 clears both maps, while reset() clears only the calls.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.mfw.service.AbstractSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.mfw.service.MFWServiceAdapter;
import com.ibm.collaboration.realtime.telephony.mfw.service.MFWSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.Softphone;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneEvent;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneListener;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Diagnostic for tracking the status of phone registrations and active calls
 * It also provides a user interface for setting the microphone level
 * 
 */
public class SoftphoneDiagnostic extends BaseCallDiagnostic implements SIPStatusCodes {

    /**
     * Softphone call information
     */
    class SoftphoneCall extends BaseCall {

        /**
         * Holds the event history and error state for one call id; instances are created on demand
         * by getSoftphoneCall and live in _softphoneCalls.
         */
        SoftphoneCall(String callId) {
            super(callId);
        }

        /**
         * Every media event of a kept type is recorded. Only type 5, which getMediaTypeStr names
         * MEDIA_VIDEO_PACKETS_OVERFLOWED, changes the call state. Later events never set the state
         * back, so one overflow keeps the call counted as an error.
         */
        void handleMediaEventReceived(MediaEvent mediaEvent) {
            _callEvents.add(new SoftphoneCallEvent(mediaEvent));
            if (mediaEvent.getType() == 5) {
                _callState = 1;
                _errorReason = "Media video packer overflow was detected.";
            }
        }

        /**
         * Records the event, then flags the call for CALL_ERROR (5) and CALL_FAILED (3). Both set
         * the same state 1 and differ only in the reason text, which the later match overwrites.
         */
        void handlePhoneEventReceived(SoftphoneEvent event) {
            _callEvents.add(new SoftphoneCallEvent(event));
            int type = event.getType();
            if (type == 5) {
                _callState = 1;
                _errorReason = "Call error was detected.";
            }
            if (type == 3) {
                _callState = 1;
                _errorReason = "Call failure was detected.";
            }
        }

        /**
         * parsedValues comes from a PhoneStatusParser, so statusCode is present only for status
         * lines whose parser names it. A value that is not numeric makes parseInt throw
         * NumberFormatException out of this method.
         */
        void handlePhoneStatusReceived(String phoneStatus, Map<String, String> parsedValues) {
            _callEvents.add(new SoftphoneCallEvent(phoneStatus));
            if (parsedValues.containsKey("statusCode")) {
                String statusCodeStr = parsedValues.get("statusCode");
                int statusCode = Integer.parseInt(statusCodeStr);
                if (statusCode > 400) {
                    // Fatal is tested before disable, so a code listed in both preferences is
                    // treated as fatal. Codes in neither list fall through to the plain SIP error
                    // branch.
                    if (isFatalStatusCode(statusCode)) {
                        _callState = 2;
                        _errorReason = "Fatal SIP error was detected.";
                    } else if (isDisableStatusCode(statusCode)) {
                        _callState = 1;
                        _errorReason = "An error was detected which will cause the softphone to be disabled.";
                        // Marks the computer endpoint unavailable. The warning dialog is queued
                        // with asyncExec because SWT dialogs must run on the display's UI thread,
                        // and queuing does not block the listener callback.
                        EndpointDescriptorInternal computerEndpoint = (EndpointDescriptorInternal) EndpointManager
                                .getComputerEndpoint();
                        computerEndpoint.setIsAvailable(false);
                        DisplayLoop.getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.openWarning(DisplayLoop.getDisplay().getActiveShell(),
                                        Messages.titleSoftphone, Messages.msgSoftphoneUnavailable);
                            }
                        });
                    } else {
                        _callState = 1;
                        _errorReason = "SIP error was detected.";
                    }
                }
            }
        }

        /**
         * Writes the call id, state, any warning and then each recorded event in arrival order.
         * The event list is copied with toArray before iterating. Media and softphone events get
         * labelled multi-field blocks, and anything else is printed through its own toString.
         */
        void dump(StringBuilder sb) {
            sb.append("  Call Id:    ").append(_callId).append(lineSeparator);
            sb.append("  Call State: ").append(getCallStateStr()).append(lineSeparator);
            if (_errorReason != null)
                sb.append("  Warning: ").append(_errorReason).append(lineSeparator);
            for (Object o : _callEvents.toArray()) {
                Object event = ((BaseCallEvent) o).getEvent();
                if (event instanceof MediaEvent) {
                    MediaEvent mediaEvent = (MediaEvent) event;
                    sb.append("    ").append(((BaseCallEvent) o).getTime()).append(" Media Event").append(
                            lineSeparator);
                    sb.append("                 Type:          ").append(getMediaTypeStr(mediaEvent));
                    sb.append("                 Conference Id: ").append(mediaEvent.getConferenceCallId()).append(lineSeparator);
                    sb.append("                 Data:          ").append(mediaEvent.getData()).append(lineSeparator);
                } else if (event instanceof SoftphoneEvent) {
                    SoftphoneEvent softphoneEvent = (SoftphoneEvent) event;
                    sb.append("    ").append(((BaseCallEvent) o).getTime()).append(" Softphone Event").append(
                            lineSeparator);
                    sb.append("                 Type:         ").append(getSoftphoneTypeStr(softphoneEvent));
                    sb.append("                 Local Party:  ").append(softphoneEvent.getLocalParty());
                    sb.append("                 Remote Party: ").append(softphoneEvent.getRemoteParty());
                    sb.append("                 Originator:   ").append(softphoneEvent.getOrginator()).append(
                            lineSeparator);
                } else {
                    sb.append("    ").append(((BaseCallDiagnostic.BaseCallEvent) o).getTime()).append(" ").append(
                            event).append(lineSeparator);
                }
            }
        }
    }

    /**
     * Class for tracking phone registrations for a sip URI
     * 
     */
    class PhoneRegistration {

        /**
         * Key under which this record is stored in _phoneRegistrations, already lower-cased and
         * prefixed by normalizeSipUri.
         */
        private String _normalizedSipUri;
        private boolean _registered;
        /**
         * Times of the latest register and unregister in epoch milliseconds; 0 means none has
         * happened yet, which the getters and interval sums rely on.
         */
        private long _lastRegister;
        /**
         * Running sums, in milliseconds, of the gaps between consecutive registers or unregisters;
         * the paired counts are used to average them.
         */
        private long _registerTotalInterval;
        private int _registerCount;
        private long _lastUnregister;
        private long _unregisterTotalInterval;
        private int _unregisterCount;
        /**
         * Payload of the latest register or unregister event, printed by dump when present.
         */
        private Object _lastRegisterData;
        private Object _lastUnregisterData;

        /**
         * Applies the first event through the same update methods used afterwards, so a new record
         * already counts it. An event of any type other than 14 or 15 leaves all counts at zero
         * and the record unregistered.
         */
        PhoneRegistration(String normalizedSipUri, SoftphoneEvent event) {
            _normalizedSipUri = normalizedSipUri;
            // Update the phone event
            int type = event.getType();
            if (14 == type) {
                phoneRegistered(normalizedSipUri, event);
            } else if (15 == type) {
                phoneUnRegistered(normalizedSipUri, event);
            }
        }

        /**
         * Recomputed on every call and not cached. A URI containing the local softphone number is
         * labelled SUT, a URI matching the directory number of an available conference provider is
         * labelled SUT Lite, and everything else is labelled AV. isSUTSoftphoneError and
         * getSUTPhoneRegistration identify the SUT record by comparing against this label.
         */
        String getDisplayName() {
            String displayName = _normalizedSipUri;
            String localSipUri = getSoftphoneNumber();
            if (localSipUri != null && _normalizedSipUri.contains(localSipUri)) {
                displayName = Messages.labelSoftphoneSUT;
            } else if (isSUTLiteSipUri(_normalizedSipUri)) {
                displayName = Messages.labelSoftphoneSUTLite;
            } else {
                displayName = Messages.labelSoftphoneAV;
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Display name for: " + _normalizedSipUri + " is: " + displayName);
            }
            return displayName;
        }

        boolean isRegistered() {
            return _registered;
        }

        Object getLastRegisterData() {
            return _lastRegisterData;
        }

        Object getLastUnregisterData() {
            return _lastUnregisterData;
        }

        public String getNormalizedSipUri() {
            return _normalizedSipUri;
        }

        int getRegisterCount() {
            return _registerCount;
        }

        int getUnregisterCount() {
            return _unregisterCount;
        }

        /**
         * Returns an empty string before any register has been seen, so callers can put the result
         * straight into text without a null check.
         */
        public String getLastRegister() {
            if (_lastRegister == 0)
                return "";
            return timeFormat.format(new Date(_lastRegister));
        }

        public String getLastUnregister() {
            if (_lastUnregister == 0)
                return "";
            return timeFormat.format(new Date(_lastUnregister));
        }

        /**
         * Results are in whole seconds, truncated by integer division; the average gap, 0 with
         * fewer than two registers.
         */
        public long getRegisterInterval() {
            if (_registerCount > 1)
                return _registerTotalInterval / (_registerCount - 1) / 1000;
            return 0;
        }

        /**
         * Same averaging as getRegisterInterval, applied to unregisters: a single unregister gives
         * 0 and the result is truncated to whole seconds.
         */
        public long getUnregisterInterval() {
            if (_unregisterCount > 1)
                return _unregisterTotalInterval / (_unregisterCount - 1) / 1000;
            return 0;
        }

        /**
         * Counterpart of phoneRegistered. It clears _registered, so a URI stays unregistered until
         * its next register event arrives.
         */
        void phoneUnRegistered(String normalizedSipUri, SoftphoneEvent event) {
            long currentTime = System.currentTimeMillis();
            _registered = false;
            // A running sum of the gaps between unregisters; the first unregister adds 0.
            _unregisterTotalInterval += _lastUnregister == 0 ? 0 : currentTime - _lastUnregister;
            _lastUnregister = currentTime;
            _unregisterCount++;
            _lastUnregisterData = event.getData();
        }

        void phoneRegistered(String normalizedSipUri, SoftphoneEvent event) {
            long currentTime = System.currentTimeMillis();
            _registered = true;
            // This is a running sum of the gaps between registers, and the first register adds 0.
            // getRegisterInterval divides it by the number of gaps: registers at 0s, 30s and 90s
            // give 90000 / 2 / 1000 = 45 secs.
            _registerTotalInterval += _lastRegister == 0 ? 0 : currentTime - _lastRegister;
            _lastRegister = currentTime;
            _registerCount++;
            _lastRegisterData = event.getData();
        }

        /**
         * Register details print only after at least one register. The short-interval warning
         * needs a non-zero average, so at least two registers, below _minRegisterInterval. For
         * example, with a minimum of 60, registers every 45 seconds print the warning.
         */
        void dump(StringBuilder sb) {
            sb.append("  Display Name:            ").append(getDisplayName()).append(lineSeparator);
            sb.append("  Normalized Sip Uri:      ").append(_normalizedSipUri).append(lineSeparator);
            sb.append("  Registered:              ").append(_registered).append(lineSeparator);
            if (_registerCount > 0) {
                sb.append("  Last Register:           ").append(timeFormat.format(new Date(_lastRegister))).append(
                        lineSeparator);
                sb.append("  Register Count:          ").append(_registerCount).append(lineSeparator);
                sb.append("  Register Interval:       ").append(getRegisterInterval()).append("(secs)").append(
                        lineSeparator);
                long registerInterval = getRegisterInterval();
                if (registerInterval > 0l && registerInterval < _minRegisterInterval) {
                    sb.append("  Warning: Register interval is less than the minimum defined interval: ");
                    sb.append(_minRegisterInterval).append(" (secs)").append(lineSeparator);
                }
            }
            if (_unregisterCount > 0) {
                sb.append("  Last Unregister:         ").append(timeFormat.format(new Date(_lastUnregister))).append(
                        lineSeparator);
                sb.append("  Unregister Count:        ").append(_unregisterCount)
                        .append(lineSeparator);
                sb.append("  Unregister Interval:     ").append(getUnregisterInterval()).append(" (secs)").append(
                        lineSeparator);
                if (_lastUnregisterData != null) {
                    sb.append("  Last Unregister Response:").append(lineSeparator);
                    sb.append(_lastUnregisterData).append(lineSeparator);
                }
            }
        }

        /**
         * Compact one-line form. Unlike getRegisterInterval and getUnregisterInterval, the
         * averages here are left in milliseconds.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("normalizedSipUri=").append(_normalizedSipUri);
            sb.append(" registered=").append(_registered);
            if (_registerCount > 0) {
                sb.append(" lastRegister=").append(timeFormat.format(new Date(_lastRegister)));
                sb.append(" registerCount=").append(_registerCount);
                sb.append(" registerInterval=").append(_registerCount > 1 ? _registerTotalInterval / (_registerCount - 1) : 0);
            }
            if (_unregisterCount > 0) {
                sb.append(" lastUnregister=").append(timeFormat.format(new Date(_lastUnregister)));
                sb.append(" unregisterCount=").append(_unregisterCount);
                sb.append(" unregisterInterval=").append(_unregisterCount > 1 ? _unregisterTotalInterval / (_unregisterCount - 1) : 0);
            }
            return sb.toString();
        }

    }

    /**
     * Wraps softphone and media events so their text form comes from the diagnostic's formatting
     * methods. The outer instance is named explicitly because the inherited toString() hides the
     * outer overloads from unqualified lookup.
     */
    private class SoftphoneCallEvent extends BaseCallEvent {
        public SoftphoneCallEvent(Object event) {
            super(event);
        }

        @Override
        String getEventStr() {
            Object event = getEvent();
            if (event instanceof MediaEvent) {
                return SoftphoneDiagnostic.this.toString((MediaEvent) event);
            }
            if (event instanceof SoftphoneEvent) {
                return SoftphoneDiagnostic.this.toString((SoftphoneEvent) event);
            }
            return super.getEventStr();
        }
    }

    /**
     * Utility class for parsing phone status log messages
     * 
     */
    private static class PhoneStatusParser {

        /**
         * Literal text before the first "{0}" placeholder in the pattern. It is used both to pick
         * this parser and to strip the fixed part before splitting values.
         */
        private String _prefix;
        private String _pattern;
        private String[] _paramNames;

        /**
         * A pattern without "{0}" makes indexOf return -1 and substring throw. addParser catches
         * this, so such a pattern simply gets no parser.
         */
        PhoneStatusParser(String pattern, String[] paramNames) {
            _prefix = pattern.substring(0, pattern.indexOf("{0}"));
            _pattern = pattern;
            _paramNames = paramNames;
        }

        /**
         * Check to see if this parser should be used for the phone status
         */
        boolean isParser(String phoneStatus) {
            // Only the prefix is compared. parsePhoneStatus therefore uses the first registered
            // parser whose prefix matches, and the order in the static block decides between
            // overlapping prefixes.
            return phoneStatus.startsWith(_prefix);
        }

        String getPrefix() {
            return _prefix;
        }

        String getPattern() {
            return _pattern;
        }

        /**
         * Splits the text after the prefix on spaces. With two names the split is at the last
         * space, so "INVITE abc123" gives method "INVITE" and callId "abc123". With three names it
         * splits at the first and last spaces, so "486 Busy Here abc" gives statusCode "486",
         * reasonPhrase "Busy Here" and callId "abc". Text lacking the needed spaces makes
         * substring throw, and other name counts return an empty map.
         */
        Map<String, String> parse(String phoneStatus) {
            Map<String, String> map = new HashMap<String, String>();
            String value = phoneStatus.substring(_prefix.length());
            if (_paramNames.length == 1) {
                map.put(_paramNames[0], value);
            } else if (_paramNames.length == 2) {
                int space1 = value.lastIndexOf(" ");
                map.put(_paramNames[0], value.substring(0, space1));
                map.put(_paramNames[1], value.substring(space1 + 1));
            } else if (_paramNames.length == 3) {
                int space1 = value.indexOf(" ");
                int space2 = value.lastIndexOf(" ");
                map.put(_paramNames[0], value.substring(0, space1));
                map.put(_paramNames[1], value.substring(space1 + 1, space2));
                map.put(_paramNames[2], value.substring(space2 + 1));
            }
            return map;
        }
    }

    /**
     * Listener currently attached to the softphone, or null when none is attached.
     * addPhoneListener checks it to avoid attaching twice.
     */
    private SoftphoneListener _phoneListener;
    /**
     * Mirrors the enableSoftphoneDiagnostic preference. The handlers drop incoming events while it
     * is false, and getDiagnosticState reports 0.
     */
    private boolean _enableDiagnostic;
    /**
     * Keyed by normalizeSipUri output, so bracketed, unprefixed and differently cased forms of one
     * URI share a single record.
     */
    private Map<String, PhoneRegistration> _phoneRegistrations = new HashMap<String, PhoneRegistration>();
    private Map<String, SoftphoneCall> _softphoneCalls = new HashMap<String, SoftphoneCall>();
    private FormText _formText;
    private PhoneRegistrationViewer _registrationViewer;
    private SoftphoneCallViewer _callViewer;
    /**
     * In seconds, to match getRegisterInterval. A preference of 0 falls back to
     * DEFAULT_MINIMUM_REGISTER_INTERVAL.
     */
    private long _minRegisterInterval;
    /**
     * SIP status codes read from preferences; handlePhoneStatusReceived consults both lists only
     * for codes above 400.
     */
    private List<Integer> _fatalStatusCodes = new ArrayList<Integer>();
    private List<Integer> _disableStatusCodes = new ArrayList<Integer>();
    /**
     * Built once in the static block and shared by all instances; parsePhoneStatus scans it in
     * insertion order.
     */
    private static final List<PhoneStatusParser> parsers = new ArrayList<PhoneStatusParser>();
    private static final long DEFAULT_MINIMUM_REGISTER_INTERVAL = 60; // in
                                                                      // secs

    private static final String sourceClass = SoftphoneDiagnostic.class.getName();
    private static final Logger logger = Logger.getLogger(sourceClass);

    static {
        // Each pattern is paired with the names of its placeholders in order. Only parsers that
        // yield callId lead to call tracking, and sending_response and received_response also
        // yield statusCode for the error checks.
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.ending_call_waiting_ack, new String[] { "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.cancelling_call, new String[] { "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.waiting_for_ack, new String[] { "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.sending_response, new String[] { "statusCode", "reasonPhrase", "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.call_established, new String[] { "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.call_ended_local, new String[] { "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.call_ended_remote, new String[] { "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.sucessfully_registered, new String[] { "sipURI" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.received_request, new String[] { "method", "callId" });
        addParser(parsers, com.ibm.collaboration.realtime.telephony.softphone.strings.Messages.received_response, new String[] { "statusCode", "reasonPhrase", "callId" });
    }

    /**
     * Only loads preferences; no listener is attached here. Each status code list is a
     * comma-separated string, so "480,486" gives [480, 486]. Tokens are not trimmed, so " 486"
     * fails parseInt and is logged and skipped while the other codes are still kept.
     */
    public SoftphoneDiagnostic() {
        Activator activator = Activator.getDefault();
        _enableDiagnostic = activator.getPrefAsBoolean("enableSoftphoneDiagnostic");
        _minRegisterInterval = activator.getPrefAsLong("minimumRegisterInterval");
        if (_minRegisterInterval == 0)
            _minRegisterInterval = DEFAULT_MINIMUM_REGISTER_INTERVAL;
        // Get fatal status codes
        String statusCodes = activator.getPref("fatalStatusCodes");
        if (statusCodes != null) {
            StringTokenizer tok = new StringTokenizer(statusCodes, ",");
            while (tok.hasMoreTokens()) {
                String token = tok.nextToken();
                try {
                    _fatalStatusCodes.add(Integer.parseInt(token));
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Unable to parse fatal status codes", e);
                }
            }
        }
        // Get disable status codes
        statusCodes = activator.getPref("disableStatusCodes");
        if (statusCodes != null) {
            StringTokenizer tok = new StringTokenizer(statusCodes, ",");
            while (tok.hasMoreTokens()) {
                String token = tok.nextToken();
                try {
                    _disableStatusCodes.add(Integer.parseInt(token));
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Unable to parse disable status codes", e);
                }
            }
        }
    }

    @Override
    public void createContents(CallDiagnosticsHandler mainHandler) {
        super.createContents(mainHandler);
        Composite parent = mainHandler.getParent();
        Composite client = new Composite(parent, SWT.NONE);
        client.setLayout(new GridLayout(1, false));
        client.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        _formText = createFormText(client, mainHandler);
        updateText();
        final Button btnEnable = new Button(client, SWT.CHECK);
        btnEnable.setBackground(client.getBackground());
        btnEnable.setText(Messages.enableSoftphoneDiagnostic);
        btnEnable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btnEnable.setSelection(_enableDiagnostic);
        btnEnable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setEnabled(btnEnable.getSelection(), true);
            }
        });
        if (Activator.isShowAdvancedDiagnostics()) {
            _registrationViewer = new PhoneRegistrationViewer(client, getPhoneRegistrations());
            _registrationViewer.getComposite().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            _callViewer = new SoftphoneCallViewer(client, this);
            _callViewer.getComposite().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
    }

    @Override
    public int getDiagnosticState() {
        if (!_enableDiagnostic)
            return 0;

        // No registrations yet
        if (_phoneRegistrations.isEmpty())
            return 2;

        // Test for SUT softphone error
        if (isSUTSoftphoneError())
            return 3;

        if (isRegistrationWarning())
            return 2;

        // Check for softphone call errors
        if (isSoftphoneCallError())
            return 3;

        // Check for any SIP URI unregistered
        if (isSoftphoneUnregistered())
            return 2;

        // Test for microphone
        if (!isMicrophoneInRange())
            return 2;

        return 1;
    }

    @Override
    protected void handleLinkActivated(HyperlinkEvent e) {
        // Both links are checked independently; any other href is ignored.
        if ("adjustSound".equals(e.getHref())) { //$NON-NLS-1$
            showSoundPrefs();
        }
        if ("resetMicrophone".equals(e.getHref())) { //$NON-NLS-1$
            resetMicrophoneLevel();
        }
    }

    /**
     * Any call whose state is not 0 counts. Calls that end cleanly have already been removed by
     * handlePhoneEventReceived, so only problem calls normally remain here.
     */
    private boolean isSoftphoneCallError() {
        for (SoftphoneCall call : _softphoneCalls.values()) {
            if (call.getCallState() != 0)
                return true;
        }
        return false;
    }

    /**
     * An average of 0, meaning fewer than two registers, never warns. For example, a minimum of 60
     * with an average of 45 returns true.
     */
    private boolean isRegistrationWarning() {
        for (PhoneRegistration registration : _phoneRegistrations.values()) {
            long registerInterval = registration.getRegisterInterval();
            if (registerInterval > 0 && registerInterval < _minRegisterInterval) {
                return true;
            }
        }
        return false;
    }

    private boolean isSoftphoneUnregistered() {
        for (PhoneRegistration registration : _phoneRegistrations.values()) {
            if (!registration.isRegistered())
                return true;
        }
        return false;
    }

    /**
     * Applies only when SUT is enabled and its service is available. It then returns true unless
     * some registration labelled SUT is currently registered, which includes the case of no
     * registrations at all.
     */
    private boolean isSUTSoftphoneError() {
        if (PlatformUtil.isSutEnabled() && isSUTServiceAvailable()) {
            for (PhoneRegistration registration : _phoneRegistrations.values()) {
                // A registered SUT softphone means there is no error
                if (Messages.labelSoftphoneSUT.equals(registration.getDisplayName())) {
                    if (registration.isRegistered())
                        return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void dump(Logger logger) {
        if (!_phoneRegistrations.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<PhoneRegistration> i = _phoneRegistrations.values().iterator(); i.hasNext();) {
                PhoneRegistration registration = i.next();
                registration.dump(sb);
                if (i.hasNext())
                    sb.append(lineSeparator);
            }
            dump(logger, "Softphone Registrations", sb.toString());
        }

        int microphoneLevel = getMicrophoneLevel();
        dump(logger, "Microphone Level", NLS.bind(isMicrophoneInRange() ? "Level is currently set to: {0}%"
                : "Warning: Level is currently set to: {0}%", Integer.valueOf(microphoneLevel)));

        if (!_softphoneCalls.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<SoftphoneCall> i = _softphoneCalls.values().iterator(); i.hasNext();) {
                SoftphoneCall call = i.next();
                call.dump(sb);
                if (i.hasNext())
                    sb.append(lineSeparator);
            }
            dump(logger, "Softphone Calls", sb.toString());
        }
    }

    @Override
    public void reset() {
        _softphoneCalls.clear();
    }

    @Override
    public void refresh() {
        if (_registrationViewer != null) {
            _registrationViewer.refreshRegistrationViewer();
        }
        if (_callViewer != null) {
            _callViewer.refreshCallViewer();
        }
        updateText();
        super.refresh();
    }

    @Override
    public void notifyCallEvent(CallEvent event) {

        if (event instanceof ServiceEvent) {
            handleServiceEvent((ServiceEvent) event);
        }
    }

    @Override
    public void notifyDeviceEvent(DeviceEvent event) {

    }

    @Override
    public void notifyCommunityLoginEvent(CommunityLoginEvent event) {
        // A type 2 login event discards all registrations and calls, so data from one login never
        // mixes with the next.
        if (event.getType() == 2) {
            _phoneRegistrations.clear();
            _softphoneCalls.clear();
        }
    }

    /**
     * Returns the live values view of the map, not a copy. The registration viewer keeps this
     * collection and sees later additions when it refreshes.
     */
    public Collection<PhoneRegistration> getPhoneRegistrations() {
        return _phoneRegistrations.values();
    }

    public Collection<SoftphoneCall> getSoftphoneCalls() {
        return _softphoneCalls.values();
    }

    /**
     * Finds the record labelled SUT; this goes through getDisplayName for each registration, which
     * may query providers.
     */
    private PhoneRegistration getSUTPhoneRegistration() {
        for (PhoneRegistration registration : getPhoneRegistrations()) {
            if (Messages.labelSoftphoneSUT.equals(registration.getDisplayName()))
                return registration;
        }
        return null;
    }

    /**
     * Uses List.contains with an autoboxed Integer, so the match is by value.
     */
    private boolean isFatalStatusCode(int statusCode) {
        return _fatalStatusCodes.contains(statusCode);
    }

    private boolean isDisableStatusCode(int statusCode) {
        return _disableStatusCodes.contains(statusCode);
    }

    private void updateText() {
        // Nothing to update before createContents has run or after the widget is disposed.
        if (_formText == null || _formText.isDisposed())
            return;
        StringBuilder sb = new StringBuilder();
        // Builds FormText markup. setText is called with tag parsing on and URL expansion off, so
        // the message templates must produce valid form tags.
        sb.append("<form>"); //$NON-NLS-1$

        // Show phone registration status
        if (!_phoneRegistrations.isEmpty()) {
            sb.append(Messages.htmlPhoneRegistrations);
            for (PhoneRegistration registration : _phoneRegistrations.values()) {
                String displayName = registration.getDisplayName();
                if (registration.isRegistered()) {
                    // Registered and unregistered entries share the htmlPhoneLastRegister
                    // template, filled with register or unregister times respectively.
                    sb.append(NLS.bind(Messages.htmlPhoneRegistered, new Object[] { displayName }));
                    if (Activator.isShowAdvancedDiagnostics()) {
                        String lastRegister = registration.getLastRegister();
                        long registerInterval = registration.getRegisterInterval();
                        sb.append(NLS.bind(Messages.htmlPhoneLastRegister, new Object[] { lastRegister, Long.valueOf(registerInterval) }));
                    }
                } else {
                    sb.append(NLS.bind(Messages.htmlPhoneNotRegistered, new Object[] { displayName }));
                    if (Activator.isShowAdvancedDiagnostics()) {
                        String lastUnregister = registration.getLastUnregister();
                        long unregisterInterval = registration.getUnregisterInterval();
                        sb.append(NLS.bind(Messages.htmlPhoneLastRegister, new Object[] { lastUnregister, Long.valueOf(unregisterInterval) }));
                    }
                }
            }
        } else {
            sb.append(Messages.htmlNoPhoneRegistrations);
        }

        // Display warning for excessive registrations
        if (isRegistrationWarning()) {
            for (PhoneRegistration registration : _phoneRegistrations.values()) {
                long registerInterval = registration.getRegisterInterval();
                if (registerInterval > 0l && registerInterval < _minRegisterInterval) {
                    String displayName = registration.getDisplayName();
                    sb.append(NLS.bind(Messages.htmlPhoneExcessiveRegistrations, new Object[] { displayName,
                            Long.valueOf(registerInterval), Long.valueOf(_minRegisterInterval) }));
                }
            }
        }

        // Warn when the microphone level is out of range
        if (!isMicrophoneInRange()) {
            sb.append(NLS.bind(Messages.htmlMicrophoneLevelWarning, getMicrophoneLevel()));
        }

        // Show the number of calls with errors
        int errorCount = 0;
        for (SoftphoneCall call : _softphoneCalls.values()) {
            // Check for softphone call errors
            if (call.getCallState() != 0) {
                errorCount++;
            }
        }
        if (errorCount != 0) {
            sb.append(NLS.bind(Messages.htmlSoftphoneErrorsDetected, Integer.valueOf(errorCount)));
        }

        sb.append("</form>"); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE))
            logger.fine(sb.toString());
        _formText.setText(sb.toString(), true, false);
    }

    /**
     * Keeps the field, the listener and, when savePrefs is true, the stored preference consistent.
     */
    private void setEnabled(boolean isEnabled, boolean savePrefs) {
        _enableDiagnostic = isEnabled;
        if (_enableDiagnostic)
            addPhoneListener();
        else
            removePhoneListener();
        if (savePrefs)
            savePreference("enableSoftphoneDiagnostic", isEnabled);
    }

    /**
     * Attaches the listener when the softphone service reports availability and the diagnostic is
     * on. The unavailable event leaves the listener field as it is.
     */
    void handleServiceEvent(ServiceEvent evt) {
        String eventType;
        String serviceType;
        if (evt instanceof ServiceEvent) {
            ServiceEvent serviceEvent = evt;
            serviceType = serviceEvent.getServiceType();
            eventType = serviceEvent.getEventType();

            if ("typeSoftphone".equals(serviceType)) {
                if ("serviceAvailable".equals(eventType)) {
                    if (_enableDiagnostic)
                        addPhoneListener();
                } else if ("serviceUnavailable".equals(eventType)) {
                }
            }
        }
    }

    private void removePhoneListener() {
        Softphone softphone = getSoftphone();
        if (softphone != null && _phoneListener != null) {
            softphone.removeSoftphoneListener(_phoneListener);
            _phoneListener = null;
        }
    }

    /**
     * The null check on _phoneListener stops repeated serviceAvailable events or checkbox toggles
     * from adding a second listener. Nothing is attached when getSoftphone fails and returns null.
     */
    private void addPhoneListener() {
        Softphone softphone = getSoftphone();
        if (softphone != null && _phoneListener == null) {
            _phoneListener = new SoftphoneListener() {
                // Both property lookups return null; this listener only observes events.
                public Properties getProperties(String callId) {
                    return null;
                }

                public void mediaEventReceived(MediaEvent event) {
                    handleMediaEventReceived(event);
                }

                public void phoneEventReceived(SoftphoneEvent event) {
                    handlePhoneEventReceived(event);
                }

                public void phoneStatusReceived(String status) {
                    handlePhoneStatusReceived(status);
                }

                public Object getProperty(String callId, String property) {
                    return null;
                }
            };
            softphone.addSoftphoneListener(_phoneListener);
        }
    }

    /**
     * Events are dropped while disabled, because the listener can still deliver them. Call state
     * is updated here, but unlike the other handlers no refresh is triggered.
     */
    void handleMediaEventReceived(MediaEvent event) {
        if (!_enableDiagnostic)
            return;

        // Skip audio speaking and RTP datagram packet events
        int type = event.getType();
        if (0 != type && 2 != type) {
            if (logger.isLoggable(Level.FINE))
                logger.fine(toString(event));
            SoftphoneCall call = getSoftphoneCall(event.getCallId());
            call.handleMediaEventReceived(event);
            checkCallState(call);
        }
    }

    /**
     * Register and unregister events only update registrations. Other events update the call. A
     * call that receives CALL_DISCONNECTED (4) while still in state 0 is removed. A call that
     * earlier hit CALL_FAILED stays in state 1 and is kept for reporting.
     */
    void handlePhoneEventReceived(SoftphoneEvent event) {
        if (!_enableDiagnostic)
            return;

        if (logger.isLoggable(Level.FINE))
            logger.fine(toString(event));

        // Handle register/unregister
        if (handlePhoneRegisterEvent(event))
            return;

        SoftphoneCall call = getSoftphoneCall(event.getCallId());
        call.handlePhoneEventReceived(event);
        checkCallState(call);
        if (0 == call.getCallState()) {
            if (4 == event.getType()) {
                _softphoneCalls.remove(event.getCallId());
            }
        }
        doRefresh();
    }

    /**
     * Returns true only for types 14 and 15, which tells the caller to stop. A URI seen for the
     * first time gets a new record built from this event, and a known URI updates its record. On a
     * warning only this record is dumped, even though isRegistrationWarning tests all of them.
     */
    boolean handlePhoneRegisterEvent(SoftphoneEvent event) {
        PhoneRegistration registration = null;
        // Update the phone event
        int type = event.getType();
        if (14 == type) {
            String normalizedSipUri = normalizeSipUri(event.getLocalParty());
            if (_phoneRegistrations.containsKey(normalizedSipUri)) {
                registration = _phoneRegistrations.get(normalizedSipUri);
                registration.phoneRegistered(normalizedSipUri, event);
            } else {
                registration = new PhoneRegistration(normalizedSipUri, event);
                _phoneRegistrations.put(normalizedSipUri, registration);
            }
        } else if (15 == type) {
            String normalizedSipUri = normalizeSipUri(event.getLocalParty());
            if (_phoneRegistrations.containsKey(normalizedSipUri)) {
                registration = _phoneRegistrations.get(normalizedSipUri);
                registration.phoneUnRegistered(normalizedSipUri, event);
            } else {
                registration = new PhoneRegistration(normalizedSipUri, event);
                _phoneRegistrations.put(normalizedSipUri, registration);
            }
        }
        if (registration != null) {
            if (isRegistrationWarning()) {
                // Dump warning for excessive register intervals
                StringBuilder sb = new StringBuilder();
                registration.dump(sb);
                dump(logger, "Registration Failure", sb.toString());
            }
            doRefresh();
        }
        return registration != null;
    }

    /**
     * Status lines whose parser yields no callId, such as the successful registration line that
     * yields only sipURI, and lines no parser matches are logged at FINE and otherwise ignored.
     */
    void handlePhoneStatusReceived(String phoneStatus) {
        if (!_enableDiagnostic)
            return;

        if (logger.isLoggable(Level.FINE))
            logger.fine(phoneStatus);

        // Add the phone status to the current call
        Map<String, String> parsedValues = parsePhoneStatus(phoneStatus);
        if (parsedValues != null && parsedValues.containsKey("callId")) {
            SoftphoneCall call = getSoftphoneCall(parsedValues.get("callId"));
            call.handlePhoneStatusReceived(phoneStatus, parsedValues);
            checkCallState(call);
            doRefresh();
        }
    }

    /**
     * Returns null when no prefix matches, which the caller treats the same as a line without a
     * call id.
     */
    private Map<String, String> parsePhoneStatus(String status) {
        for (PhoneStatusParser parser : parsers) {
            if (parser.isParser(status)) {
                return parser.parse(status);
            }
        }
        return null;
    }

    /**
     * Reads private fields from the SIP service provider and its adapter. If the provider is not
     * an MFWSoftphoneServiceProvider, a field is missing or access is denied, the Throwable is
     * logged and null is returned. Callers then skip attaching or removing the listener.
     */
    private Softphone getSoftphone() {
        try {
            AbstractSoftphoneServiceProvider serviceProvider = com.ibm.collaboration.realtime.telephony.softphone.Activator
                    .getSIPSoftphoneServiceProvider();
            // The softphone is not exposed, so read it through reflection
            Field provider = MFWSoftphoneServiceProvider.class.getDeclaredField("serviceAdapter");
            provider.setAccessible(true);
            MFWServiceAdapter serviceAdapter = (MFWServiceAdapter) provider.get(serviceProvider);
            Field softphoneField = MFWServiceAdapter.class.getDeclaredField("softphone"); //$NON-NLS-1$
            softphoneField.setAccessible(true);
            return (Softphone) softphoneField.get(serviceAdapter);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unable to get Softphone", e);
        }
        return null;
    }

    /**
     * Strips one leading "<" and one trailing ">", adds "sip:" unless the text already starts with
     * "sip:" or "sips:", then lower-cases the result. For example, "<1234@Host>" becomes
     * "sip:1234@host", and "sips:X@H" becomes "sips:x@h".
     */
    private String normalizeSipUri(String sipUri) {
        if (sipUri.startsWith("<"))
            sipUri = sipUri.substring(1);
        if (sipUri.endsWith(">"))
            sipUri = sipUri.substring(0, sipUri.length() - 1);
        if (!sipUri.startsWith("sip:") && !sipUri.startsWith("sips:")) {
            sipUri = "sip:" + sipUri;
        }
        return sipUri.toLowerCase();
    }

    /**
     * Creates the record on first sight, so every call id that reaches a handler is tracked from
     * then on.
     */
    private SoftphoneCall getSoftphoneCall(String callId) {
        if (!_softphoneCalls.containsKey(callId)) {
            SoftphoneCall call = new SoftphoneCall(callId);
            _softphoneCalls.put(callId, call);
        }
        return _softphoneCalls.get(callId);
    }

    /**
     * Single log entry: the headline fields on one line and the event data on the next.
     */
    private String toString(SoftphoneEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("Softphone Event:").append(" callId=").append(event.getCallId());
        sb.append(" type=").append(getSoftphoneTypeStr(event));
        sb.append(" localParty=").append(event.getLocalParty());
        sb.append(" remoteParty=").append(event.getRemoteParty());
        sb.append(" originator=").append(event.getOrginator());
        sb.append(" source=").append(event.getSource());
        sb.append(lineSeparator).append(event.getData());
        return sb.toString();
    }

    private String toString(MediaEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("Media Event:").append(" callId=").append(event.getCallId());
        sb.append(" conferenceId=").append(event.getConferenceCallId());
        sb.append(" type=").append(getMediaTypeStr(event));
        sb.append(" timeStamp=").append(timeFormat.format(new Date(event.getTimestamp())));
        sb.append(" data=").append(event.getData());
        sb.append(lineSeparator).append(event.getData());
        return sb.toString();
    }

    /**
     * Covers codes 0 to 15; any other code is shown as its number, so logs stay readable if new
     * types appear.
     */
    private String getSoftphoneTypeStr(SoftphoneEvent event) {
        switch (event.getType()) {
        case 0:
            return "CALL_ALERTING";
        case 1:
            return "CALL_PROGRESSING";
        case 2:
            return "CALL_CONNECTED";
        case 3:
            return "CALL_FAILED";
        case 4:
            return "CALL_DISCONNECTED";
        case 5:
            return "CALL_ERROR";
        case 6:
            return "CALL_MERGED";
        case 7:
            return "CALL_CONFERENCE_JOINED";
        case 8:
            return "CALL_TRANSFERED";
        case 9:
            return "CALL_DECLINED";
        case 10:
            return "CALL_INFO";
        case 11:
            return "CALL_EVENT";
        case 12:
            return "CALL_MESSAGE";
        case 13:
            return "CALL_CANCELLED";
        case 14:
            return "PHONE_REGISTERED";
        case 15:
            return "PHONE_UNREGISTERED";
        }
        return String.valueOf(event.getType());
    }

    /**
     * Codes 0 to 5 are named. 0 and 2 are filtered out by handleMediaEventReceived before events
     * are recorded, and unknown codes are shown as numbers.
     */
    private String getMediaTypeStr(MediaEvent event) {
        switch (event.getType()) {
        case 0:
            return "MEDIA_AUDIO_SPEAKING";
        case 1:
            return "MEDIA_VIDEO_PRESENTING";
        case 2:
            return "MEDIA_SEND_RTP_DATAGRAM_PACKET";
        case 3:
            return "MEDIA_AUDIO_RECEIVE_STREAM_CHANGED";
        case 4:
            return "MEDIA_VIDEO_RECEIVE_STREAM_CHANGED";
        case 5:
            return "MEDIA_VIDEO_PACKETS_OVERFLOWED";
        }
        return String.valueOf(event.getType());
    }

    /**
     * Catching here means one bad pattern only loses its own parser and does not fail static
     * initialization of the class.
     */
    private static final void addParser(List<PhoneStatusParser> parsers, String pattern, String[] paramNames) {
        try {
            PhoneStatusParser parser = new PhoneStatusParser(pattern, paramNames);
            parsers.add(parser);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to create phone status parser for: " + pattern, e);
        }
    }

    /**
     * True when the URI contains the local person's directory number, with formatting removed,
     * from an available provider with the conference service id. Other providers are skipped, and
     * the method returns false when no such number is found.
     */
    private boolean isSUTLiteSipUri(String sipUri) {
        for (ServiceProvider provider : (List<ServiceProvider>) ProviderFactory.getInstance()
                .createServiceProviderManager().getProviders()) {
            if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(provider.getId())) {
                if (provider.isTelephonyAvailable()) {
                    String communityId = provider.getCommunityId();
                    String phoneNumber = TelephonyUtil.getDirectoryTelephoneNumber(PeopleUtil
                            .getLocalPerson(communityId));
                    if (phoneNumber != null) {
                        phoneNumber = TelephonyCoreUtil.unformatPhoneNumber(phoneNumber);
                        if (sipUri.contains(phoneNumber))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The bounds are exclusive. The volume is scaled to a percentage and truncated, so with low 10
     * and high 90 a volume of 0.5 gives 50 and is in range, 0.9 gives 90 and is out, and 0.899
     * gives 89 and is in.
     */
    private boolean isMicrophoneInRange() {
        try {
            Activator activator = Activator.getDefault();
            int low = activator.getPrefAsInt("microphoneLow");
            int high = activator.getPrefAsInt("microphoneHigh");
            double micLevel = TelephonyCallHandler.getCallManager().getAudioVideoDeviceController().getMicrophoneVolume();
            int volume = (int) (micLevel * 100);
            if (low < volume && high > volume)
                return true;
            return false;
        } catch (TelephonyServiceException e) {
            // Treat the level as in range when it can't be read
            return true;
        }
    }

    /**
     * Uses the same truncated percentage as isMicrophoneInRange and returns -1 when the volume
     * cannot be read.
     */
    private int getMicrophoneLevel() {
        try {
            double micLevel = TelephonyCallHandler.getCallManager().getAudioVideoDeviceController()
                    .getMicrophoneVolume();
            return (int) (micLevel * 100);
        } catch (TelephonyServiceException e) {
            // Do nothing
        }
        return -1;
    }

    /**
     * Sets the volume from the microphoneDefault preference. A missing or non-numeric value makes
     * Double.valueOf throw, and like any other failure this is logged without refreshing.
     */
    private void resetMicrophoneLevel() {
        try {
            TelephonyCallHandler.getCallManager().getAudioVideoDeviceController().setMicrophoneVolume(
                    Double.valueOf(Activator.getDefault().getPref("microphoneDefault")));
            doRefresh();
        } catch (Throwable e) {
            logger.log(Level.WARNING, "Unable to set microphone volume to default value", e);
        }
    }

    /**
     * Opens the platform's sound settings on Windows or Mac and does nothing on other systems. The
     * launched process is not waited on, so only a failure to start it is logged.
     */
    private void showSoundPrefs() {
        if (OSUtils.isWin32()) {
            try {
                Runtime rt = Runtime.getRuntime();
                rt.exec("control mmsys.cpl sounds");
            } catch (IOException e) {
                logger.log(Level.WARNING, "Unable to show sound preferences", e);
            }
        }
        if (OSUtils.isMac()) {
            try {
                Runtime rt = Runtime.getRuntime();
                rt.exec("open /system/library/preferencepanes/sound.prefpane");
            } catch (IOException e) {
                logger.log(Level.WARNING, "Unable to show sound preferences", e);
            }
        }
    }
}
