/*
 * Adapts a softphone service, fetched from Activator on each use, to the call-service provider
 * contract: it registers the softphone with a SIP proxy, turns softphone alerts into incoming-call
 * events, and forwards call, media, DTMF and transfer requests. Each call is tracked as a wrapper
 * CallId keyed by place id in _activeCalls, with the softphone's own CallId held as its provider
 * data; incoming calls are also keyed by connection id in _incomingCalls until they are connected
 * or terminated. Registration runs in a fixed order: register checks the config and the proxy,
 * stores it as _requestedConfig, and submits the softphone register on the single-thread executor
 * created by initialize. handleRegistered then matches the reply to _requestedConfig, records the
 * address URI and announces availability. Softphone call events return through listener proxies
 * that stamp the place id and pass them to dispatchEvent, which also drops terminated calls and
 * updates awareness presence.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.event.TelephonyEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.service.AbstractCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.mfw.dto.SIPProperties;
import com.ibm.collaboration.realtime.telephony.mfw.service.AbstractSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.FirstPartySIPServicePreferencePage;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceStorage;
import com.ibm.collaboration.realtime.telephony.sipphone.service.event.FPCCServiceEventDispatcher;
import com.ibm.collaboration.realtime.telephony.sipphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.Tested;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * This class is the implementation of Softphone Call Service Provider. It controls the call service i.e. sending
 * and receiving events for registration and incoming calls
 * 
 */
public class FirstPartySIPCallServiceProvider extends AbstractCallServiceProvider implements SoftphoneServiceProvider, com.ibm.collaboration.realtime.telephony.TransferAttendedCall.Provider
{
    /**
     * Also returned by getServiceType and used as the source class in the logp calls.
     */
    static public final String CLASS_NAME = FirstPartySIPCallServiceProvider.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Written into provider properties, call properties and every service event as the provider
     * id.
     */
    private static final String SERVICE_PROVIDER_ID = "com.ibm.collaboration.realtime.telephony.sipphone";
    private static final String SERVICE_NAME = "SIP Softphone";
    private static final String SERVICE_VERSION = "1.0";
    /**
     * Key read from alert data; when an alert already carries a non-empty place id, handleAlerting
     * does not treat it as a new incoming call.
     */
    private static final String PROPERTY_PLACE_ID = "placeid";
    /**
     * Key under which alert data holds the softphone's CallId; dispatchIncomingCallEvent copies it
     * into the incoming call's properties.
     */
    private static final String PROPERTY_CALL_ID = "call.id";

    /**
     * The media constants are chosen in dispatchIncomingCallEvent from the alert's callMode: "0"
     * maps to MEDIA_AUDIO_VIDEO and "1" to MEDIA_AUDIO, and any other value keeps MEDIA_AUDIO.
     */
    public static final int MEDIA_AUDIO = 1;

    public static final int MEDIA_VIDEO = 2;

    public static final int MEDIA_AUDIO_VIDEO = 0;
    
    /**
     * Static, so it is shared by every instance; beginAttendedTransfer sets it, finishTransfer
     * reads it to decide whether to collect the two active call ids, and finishTransfer clears it
     * once the transfer has been handed to the softphone.
     */
    public static boolean isFinishAttTransfer = false;
    
    /**
     * Write position in the two-slot id array while finishTransfer walks _activeCalls; it is reset
     * to 0 before each walk.
     */
    int transferIndex = 0;
    

    /**
     * Static guard that lets earlyStartup register only once; handleRegistered also reads it to
     * log in to the stored community when no community login has arrived yet.
     */
    private static boolean earlyStarted = false;

    /**
     * register reads the outband setting and the SIP address from this page instance.
     */
    FirstPartySIPServicePreferencePage fpccc = new FirstPartySIPServicePreferencePage();
    
    /**
     * Recorded list of events
     */
    private static java.util.List<TelephonyEvent> _eventsWindow = new ArrayList<TelephonyEvent>();

    /**
     * Indicates whether to record events. Default is 'false'
     */
    private static boolean recordEvents = false;

    /**
     * (@link CallId) objects keyed by place id
     */
    private HashMap<String, CallId> _activeCalls = new HashMap<String, CallId>();

    /**
     * Keyed by the alert's connection id and holding the same CallId objects that _activeCalls
     * holds under their place id; entries are removed when the call is connected or when a
     * callTerminated event is dispatched.
     */
    private HashMap<String, CallId> _incomingCalls = new HashMap<String, CallId>();

    // call ids kept across an fpcc transfer
    private HashMap<String, CallId> newIds = new HashMap<String, CallId>();
    /**
     * Snapshot of _activeCalls taken at the start of finishTransfer; after a hand-off it is copied
     * into newIds, so the next transfer compares against it.
     */
    private HashMap<String, CallId> oldIds = new HashMap<String, CallId>();

    /**
     * supported capabilities enumeration
     */
    private static final List<String> DEFAULT_CAPABILITIES = Arrays.asList("connectIncomingCall", "getCallProperty",
        "incomingCallTimeout", "leaveCall", "muteParticipant", "rejectIncomingCall", "requestProviderProperties",
        "setCallProperty", "telephony", "audio", "sipUri", "video", "transferFpccCall", "videoStatistics",
        "avDeviceControl", "pauseCall");

    /**
     * Set true by handleRegistered and false by handleOwnUnregistration and destroy;
     * handleCommunityLogin auto-registers only while it is false.
     */
    private boolean _serviceAvailable = false;

    /**
     * The sip.user.name of the accepted registration, null before registration and after own
     * unregistration; startCall writes it into the local address, and isSoftphoneRegistered
     * validates it.
     */
    private String _softphoneAddressUri = null;

    private String _domainAddressUri = null;

    /**
     * Set by handleCommunityLogin; it becomes the communityId of provider properties and incoming
     * events, and selects the session used for presence updates.
     */
    private String _myCommunityId = null;

    /**
     * One entry per community seen at login, holding only communityId and ServiceProviderId;
     * because it is a Hashtable, null keys and values are rejected.
     */
    private Map<String, Properties> _serviceConfigs = new Hashtable<String, Properties>(2);

    /**
     * getEndpoints returns this list object itself, not a copy.
     */
    private List<EndpointDescriptor> _endpoints = new ArrayList<EndpointDescriptor>();

    /**
     * The config accepted by handleRegistered; unregister works only while it is set, and
     * handleOwnUnregistration clears it.
     */
    private Properties _registeredConfig;

    /**
     * The config awaiting a REGISTERED or failure report; handleRegistered returns false while
     * this is null and clears it once a reply matches.
     */
    private Properties _requestedConfig;

    /**
     * A single thread runs register and unregister commands one at a time, in submission order,
     * off the caller's thread; it is null before initialize and after destroy.
     */
    private ExecutorService _executor = null;

    /**
     * Creates the executor only if none exists, so repeated calls keep the same thread; register
     * needs this to have run first.
     */
    public void initialize() throws TelephonyServiceException
    {
        if (_executor == null)
        {
            _executor = Executors.newSingleThreadExecutor();
        }
    };

    /**
     * shutdown lets tasks already submitted finish but accepts no new ones; nulling the field lets
     * a later initialize build a fresh executor. Availability is cleared without dispatching any
     * event.
     */
    public void destroy() throws TelephonyServiceException
    {
        if (_executor != null)
        {
            _executor.shutdown();
            _executor = null;
        }
        _serviceAvailable = false;
    }

    public String getServiceVersion()
    {
        return SERVICE_VERSION;
    }

    @Tested
    public boolean isServiceAvailable()
    {
        return _serviceAvailable;
    }

    /**
     * Based on the stored address URI rather than on _serviceAvailable.
     */
    public boolean isSoftphoneRegistered()
    {
        return FPCCServiceUtil.isValidSipUri(_softphoneAddressUri);
    }

    /**
     * Fixed at two parties; addProviderProperties publishes this as MaximumAudioConferenceUsers.
     */
    @Tested
    public int getMaximumUsers() throws TelephonyServiceException
    {
        return 2;
    }

    /**
     * Published as MaximumVideoConferenceUsers by addProviderProperties.
     */
    @Tested
    public int getMaximumVideoUsers() throws TelephonyServiceException
    {
        return 2;
    }

    public String getSoftphoneAddressUri()
    {
        return _softphoneAddressUri;
    }

    /**
     * @return Returns Domain Address Uri.
     */
    public String getDomainAddressUri()
    {
        return _domainAddressUri;
    }

    /**
     * Each device-controller getter asks the current softphone provider; nothing is cached here.
     */
    public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException
    {
        return getSIPSoftphoneServiceProvider().getPhoneDeviceController();
    }

    public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException
    {
        return getSIPSoftphoneServiceProvider().getAudioVideoDeviceController();
    }

    public List getEndpoints() throws TelephonyServiceException
    {
        return _endpoints;
    }

    /**
     * Expects at least two addresses: index 0 is the local party and gets our own URI, and index 1
     * is the remote party, whose URI is normalised to SIP form before the softphone is asked to
     * dial. Returns null, and sends nothing, when there is no place id or the target is our own
     * URI.
     */
    public CallId startCall(List addresses, CallOptions callOptions) throws TelephonyServiceException
    {
        ((Address) addresses.get(0)).setAddressUri(_softphoneAddressUri);
        Address myAddress = (Address) addresses.get(1);

        String domain = PreferenceStorage.getInstance().getDomain();
        // Keeps only the text before the first ':' or ';' of the domain preference; for example
        // "pbx:5061;transport=tls" gives "pbx".
        domain = domain.split("\\:|\\;")[0];
        String telephoneNumber = TelephonyCoreUtil.getTelephoneNumber(myAddress);

        // A tel: target is rewritten from the address URI itself: "tel:1234" becomes "sip:1234",
        // any existing @ part is dropped, and "@pbx" is appended, giving "sip:1234@pbx".
        if (telephoneNumber.startsWith("tel:"))
        {
            String sipUri = "sip:" + myAddress.getAddressUri().substring("tel:".length());
            myAddress.setAddressUri(sipUri.split("@")[0] + "@" + domain);
        }
        else if (!telephoneNumber.matches("^sips?:.+"))
        {
            // A bare number gets a sip: prefix, and the domain only when it has no @; "1234"
            // becomes "sip:1234@pbx" while "1234@gw" becomes "sip:1234@gw". Targets already
            // starting with sip: or sips: are left as they are.
            String sipUri = "sip:" + telephoneNumber;
            if (sipUri.contains("@") == false)
            {
                sipUri += "@" + domain;
            }
            myAddress.setAddressUri(sipUri);

        }

        Properties properties = callOptions.getProperties();
        CallId result = null;

        // A new Properties is stored back into callOptions so that the later
        // callOptions.getProperties() handed to the softphone is the same object that
        // addProviderProperties filled.
        if (properties == null)
        {
            properties = new Properties();
            callOptions.setProperties(properties);
        }
        addProviderProperties(properties);

        // The place id comes from the caller's options under "placeId"; it is not generated here.
        String placeId = properties.getProperty("placeId");

        if (placeId != null && !_softphoneAddressUri.equals(myAddress.getAddressUri()))
        {
            // The wrapper is keyed by place id; the softphone CallId becomes its provider data and
            // the softphone id its connection id, and the other methods use this link to reach the
            // softphone call.
            result = new CallId(placeId, properties);
            result.setIsTelephoneCall(true);

            // The listener proxy is bound to the wrapper, so every event the softphone reports for
            // this call is re-labelled with the place id.
            CallOptions providerCallOptions = getSIPSoftphoneServiceProvider().createCallOptions(callOptions.getProperties(), createCallListenerProxy(result));
            providerCallOptions.setVideoCall(callOptions.isVideoCall());
            providerCallOptions.setMaximumVideoBitRate(callOptions.getMaximumVideoBitRate());

            CallId callId = getSIPSoftphoneServiceProvider().startCall(addresses, providerCallOptions);
            result.setConnectionId(callId.getId());
            result.setProviderData(callId);

            // Stored before addParticipants because that method checks isValid against
            // _activeCalls; added any later, the participants would be skipped.
            _activeCalls.put(placeId, result);

            addParticipants(result, addresses);

            int ciCId = Integer.parseInt(((CallId) result.getProviderData()).getId());

            // The same condition guards presence changes in handleAlerting and dispatchEvent:
            // presence is changed when the local person's status is non-zero or early startup is
            // disabled.
            if ((PhoneBookUtil.getTelephonyLocalPerson().getStatus() != 0) || !FPCCServiceUtil.isEarlyStartupEnabled())
            {
                setPresenceOffhook();
            }
        }
        return result;
    }

    // lets the contents of a call id map be inspected while debugging
    private void printit(HashMap<String, CallId> ids)
    {
    	for (Object key : ids.keySet())
    	{
    		@SuppressWarnings("unused")
			CallId st = ids.get(key.toString());
    	}
    }
    
    /**
     * Only records the flag that finishTransfer reads later.
     */
    public void beginAttendedTransfer(boolean finishAttendedTransfer, CallId callids) 
    		throws TelephonyServiceException
    {
    	isFinishAttTransfer = finishAttendedTransfer;
    }
    
    /**
     * Blind transfer: the given CallId and target address go to the softphone unchanged.
     */
    public void transferCall(CallId callId, Address address)
                    throws TelephonyServiceException
    {
    	if (LOGGER.isLoggable(Level.FINE))
            LOGGER.log(Level.FINE, "Entering transferFPCC call with " + callId + " callid" + address + " address");

        getSIPSoftphoneServiceProvider().transferCall(callId, address);

    }
    
    /**
     * Chooses the two softphone call ids to join and hands them to the softphone. With exactly two
     * active calls, and only while isFinishAttTransfer is set, the ids are taken in map order;
     * with any other count, the two numerically largest ids are used instead.
     */
    public void finishTransfer(Address address, CallId callids) throws TelephonyServiceException
    {

		String primaryConnectId;
		String sencodaryConnectId;


		// Copying keeps the snapshot unchanged while _activeCalls changes during the transfer.
		oldIds = new HashMap<String, CallId>(_activeCalls);
		System.out.println(_activeCalls);

		HashMap<String, Integer> blindTransferIds = new HashMap<String, Integer>();
		Set<String> newIds1 = new HashSet<>();
		if (newIds.size() > 0) {
			for (Map.Entry<String, CallId> oentry : oldIds.entrySet()) {
				CallId value1 = oentry.getValue();
				String oldId = ((CallId) value1.getProviderData()).getId();
				System.out.println(oldId + " xxxxx");
				for (Map.Entry<String, CallId> entry : newIds.entrySet()) {
					CallId value = entry.getValue();
					String newId = ((CallId) value.getProviderData()).getId();
					newIds1.add(newId);
					if (newId.equals(oldId)) {
						System.out.println(newId+ " new id "+oldId);
					} 
					else if(!blindTransferIds.containsValue(oldId)&& !newIds1.contains(oldId)){
						blindTransferIds.put(oentry.getKey(), Integer.parseInt(oldId));
					}
				}
			}
		}

		// Any count other than exactly two, including zero, takes the largest-id path; it needs at
		// least two active calls, because with fewer the list lookups throw
		// IndexOutOfBoundsException.
		if (oldIds.isEmpty() || oldIds.size() != 2)
		{
			//bring the maximum id to a list
			List<Integer> al = new ArrayList<Integer>();
			
			for (Object st : _activeCalls.keySet())
	    	{
	    		String key= st.toString();
				CallId val = _activeCalls.get(key);
				al.add(Integer.parseInt(((CallId) _activeCalls.get(key).getProviderData()).getId()));
	    		
	    	}
			// Ascending sort puts the largest ids last; softphone ids 12, 3 and 7 sort to 3, 7,
			// 12, giving primary 12 and secondary 7.
			Collections.sort(al);
			int primaryId = al.get(al.size() - 1);
			
			int secondaryId = al.get(al.size() - 2);

			if ( (primaryId != 0) && (primaryId != 0)) 
			 { 
					
				  // After the hand-off, the flag is cleared and the snapshot is kept in newIds for
				  // the next transfer.
				  getSIPSoftphoneServiceProvider().finishTransfer(address, primaryId, secondaryId);
				  isFinishAttTransfer = false;
				  newIds = new HashMap<>(oldIds);
				 
			 }
			
			// Returning here keeps the two-call path below from also running.
			return;
		}
		
		String[] value = new String[2];
		transferIndex = 0;
		// If the flag is not set, both slots stay null and Integer.parseInt(null) below throws
		// NumberFormatException.
		if (isFinishAttTransfer)
		{
			for (Object st : _activeCalls.keySet())
	    	{
	    		String key= st.toString();
				CallId val = _activeCalls.get(key);
				// HashMap iteration order, not call start order, decides which call becomes
				// primary.
				value[this.transferIndex] = ((CallId) _activeCalls.get(key).getProviderData()).getId();
				this.transferIndex++;
	    		
	    	}
	     }
		
		primaryConnectId = value[0];
		
		
		sencodaryConnectId = value[1];
		
		int primaryConnectId1= Integer.parseInt(primaryConnectId);

		int sencodaryConnectId1= Integer.parseInt(sencodaryConnectId);
		
		

		if ( (primaryConnectId1 != 0) && (primaryConnectId1 != 0)) 
		 { 
			 
			getSIPSoftphoneServiceProvider().finishTransfer(address, primaryConnectId1, sencodaryConnectId1);
			// The slots are cleared, the flag reset and the snapshot kept once the softphone has
			// the transfer.
			Arrays.fill(value,null);
			isFinishAttTransfer = false;
			newIds = new HashMap<>(oldIds);
			 
		 }
    }
    
    /**
     * Validity is checked on the wrapper id (the place id), but the softphone call is found by the
     * connection id, which startCall set to the softphone's own id.
     */
    public void startVideo(CallId pSuplyedCallId, Canvas localVideoCanvas, Canvas remoteVideoCanvas) throws TelephonyServiceException
    {
        if (isValid(pSuplyedCallId.getId()))
        {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLASS_NAME, "startVideo", "callId=" + pSuplyedCallId.getId());

            AbstractSoftphoneServiceProvider currentSIPSoftphoneServiceProvider = getSIPSoftphoneServiceProvider();

            CallId mCallId = (currentSIPSoftphoneServiceProvider.getCallId(pSuplyedCallId.getConnectionId()));
            currentSIPSoftphoneServiceProvider.startVideo(mCallId, localVideoCanvas, remoteVideoCanvas);
        }
    }

    /**
     * Unlike startVideo, the local and remote variants look up the softphone call without an
     * isValid check.
     */
    public void startLocalVideo(CallId callId, Canvas localVideoCanvas) throws TelephonyServiceException
    {
        AbstractSoftphoneServiceProvider currentSIPSoftphoneServiceProvider = getSIPSoftphoneServiceProvider();
        CallId mCallId = (currentSIPSoftphoneServiceProvider.getCallId(callId.getConnectionId()));
        currentSIPSoftphoneServiceProvider.startLocalVideo(mCallId, localVideoCanvas);
    }

    public void startRemoteVideo(CallId callId, Canvas remoteVideoCanvas) throws TelephonyServiceException
    {

        AbstractSoftphoneServiceProvider currentSIPSoftphoneServiceProvider = getSIPSoftphoneServiceProvider();

        CallId mCallId = (currentSIPSoftphoneServiceProvider.getCallId(callId.getConnectionId()));
        currentSIPSoftphoneServiceProvider.startRemoteVideo(mCallId, remoteVideoCanvas);
    }

    /**
     * Same two-step lookup as startVideo: validity by place id, softphone call by connection id.
     */
    public void stopVideo(CallId callId) throws TelephonyServiceException
    {
        if (isValid(callId.getId()))
        {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLASS_NAME, "stopVideo", "callId=" + callId.getId());

            AbstractSoftphoneServiceProvider currentSIPSoftphoneServiceProvider = getSIPSoftphoneServiceProvider();

            CallId mCallId = (currentSIPSoftphoneServiceProvider.getCallId(callId.getConnectionId()));
            currentSIPSoftphoneServiceProvider.stopVideo(mCallId);
        }
    }

    public void stopLocalVideo(CallId callId) throws TelephonyServiceException
    {
        AbstractSoftphoneServiceProvider currentSIPSoftphoneServiceProvider = getSIPSoftphoneServiceProvider();
        CallId mCallId = (currentSIPSoftphoneServiceProvider.getCallId(callId.getConnectionId()));
        currentSIPSoftphoneServiceProvider.stopLocalVideo(mCallId);
    }

    public void stopRemoteVideo(CallId callId) throws TelephonyServiceException
    {
        AbstractSoftphoneServiceProvider currentSIPSoftphoneServiceProvider = getSIPSoftphoneServiceProvider();
        CallId mCallId = (currentSIPSoftphoneServiceProvider.getCallId(callId.getConnectionId()));
        currentSIPSoftphoneServiceProvider.stopRemoteVideo(mCallId);
    }

    /**
     * Does nothing for unknown ids. For a known call, it dispatches one participantAdded event per
     * address, labelled with the wrapper id, and then passes the unwrapped softphone CallId and
     * the whole list to the softphone.
     */
    public void addParticipants(CallId callId, List addresses) throws TelephonyServiceException
    {
        if (isValid(callId))
        {
            for (int i = 0; i < addresses.size(); i++)
            {
                ParticipantAddedEvent participantAddedEvent = CallEventFactory.getInstance().createParticipantAddedEvent();
                // casting list data to Address type
                Address address = (Address) addresses.get(i);
                String participantId = address.getParticipantId();

                participantAddedEvent.setDisplayName(address.getParticipantName());
                participantAddedEvent.setEventType("participantAdded");
                // Listeners see the place id here, not the softphone id.
                participantAddedEvent.setCallId(callId.getId());
                participantAddedEvent.setParticipantId(participantId);
                participantAddedEvent.setCommunityId(address.getCommunityId());
                participantAddedEvent.setAddressUri(address.getAddressUri());
                
                int ciCId = Integer.parseInt(((CallId) callId.getProviderData()).getId());
             
                dispatchEvent(participantAddedEvent);
            }
            // When there is no provider data, the softphone receives null.
            CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
            getSIPSoftphoneServiceProvider().addParticipants(mCallId, addresses);
        }
    }

    /**
     * Like most forwarding methods below, it unwraps the softphone CallId from the wrapper's
     * provider data and passes null when there is none.
     */
    public void sendDtmfDigits(CallId callId, String dtmfDigits) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().sendDtmfDigits(mCallId, dtmfDigits);
    }
    
    public void sendDtmfEvent(CallId callId, int eventCode) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().sendDtmfEvent(mCallId, eventCode);
    }
    
    /**
     * Removal from the call maps does not happen here; it happens when the softphone's
     * callTerminated event comes back through dispatchEvent.
     */
    public void endCall(CallId callId) throws TelephonyServiceException
    {
        CallId mCallId = ((CallId) callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().endCall(mCallId);
    }

    public void leaveCall(CallId callId) throws TelephonyServiceException
    {
        endCall(callId);
    }

    /**
     * The cast requires the service-level CallId to be the internal type; any other implementation
     * throws ClassCastException.
     */
    public void leaveCall(com.ibm.collaboration.realtime.telephony.service.CallId callId)  throws TelephonyServiceException
    {
        endCall((CallId) callId);
    }

    /**
     * Hold and resume both go straight to the softphone's call; no local state changes.
     */
    public void pauseCall(CallId callId) throws TelephonyServiceException
    {
        CallId mCallId = ((CallId) callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().pauseCall(mCallId);
    }

    public void resumeCall(CallId callId) throws TelephonyServiceException
    {
        CallId mCallId = ((CallId) callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().resumeCall(mCallId);
    }
    
    /**
     * Each mute variant forwards the participant id unchanged with the unwrapped softphone call.
     */
    public void muteParticipant(CallId callId, String participantId) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().muteParticipant(mCallId, participantId);
    }

    public void unmuteParticipant(CallId callId, String participantId) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().unmuteParticipant(mCallId, participantId);
    }

    public void muteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().muteParticipantAudio(mCallId, participantId);
    }

    public void muteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().muteParticipantVideo(mCallId, participantId);
    }

    public void unmuteParticipantAudio(CallId callId, String participantId) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().unmuteParticipantAudio(mCallId, participantId);
    }

    public void unmuteParticipantVideo(CallId callId, String participantId) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        getSIPSoftphoneServiceProvider().unmuteParticipantVideo(mCallId, participantId);
    }

    /**
     * Answered by the softphone, not by DEFAULT_CAPABILITIES, which is only published in the
     * provider-properties event.
     */
    public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException
    {
        CallId mCallId = (callId.getProviderData() != null) ? (CallId) callId.getProviderData() : null;
        return getSIPSoftphoneServiceProvider().isCapabilitySupported(capability, mCallId);
    }

    public boolean isCapabilitySupported(String capability)
    {
        return getSIPSoftphoneServiceProvider().isCapabilitySupported(capability);
    }

    /**
     * Only informs local listeners; nothing is sent to the softphone.
     */
    public void addModerator(CallId callId, String participantId) throws TelephonyServiceException
    {
        CallEvent csEvent = CallEventFactory.getInstance().createCallEvent();
        csEvent.setCallId(callId.getId());
        csEvent.setParticipantId(participantId);
        csEvent.setEventType("participantModeratorAdded");
        dispatchEvent(csEvent);
    }

    /**
     * Returns null rather than an empty list.
     */
    public List<String> getAllowedVideoLayouts(CallId callId, boolean isFullScreenMode) throws TelephonyServiceException
    {
        return null;
    }

    /**
     * Place joining and leaving do nothing for this provider.
     */
    public void joinPlace(List addresses, CallOptions callOptions) throws TelephonyServiceException
    {

    }

    public void leavePlace(String placeId) throws TelephonyServiceException
    {

    }

    public void setVideoLayout(CallId callId, String videoLayout) throws TelephonyServiceException
    {
    }

    public void dockUndockCallWindow(CallId callId, Canvas canvas) throws TelephonyServiceException
    {
    }

    public void aboutToDockUndockCallWindow(CallId callId) throws TelephonyServiceException
    {
    }

    public void muteLockedParticipant(CallId callId, String participantId, boolean isModerator)
                                                                                               throws TelephonyServiceException
    {
    }

    public Properties getSoftphoneConfiguration(String placeId)
    {
        return null;
    }

    /**
     * Accepts either key form: a place id found in _activeCalls or a connection id found in
     * _incomingCalls.
     */
    public boolean isValid(String pSuppliedCallId)
    {
        if (_activeCalls.containsKey(pSuppliedCallId) || _incomingCalls.containsKey(pSuppliedCallId))
            return true;
        else
            return false;

    }

    public boolean isValid(CallId callId)
    {
        return isValid(callId.getId());
    }

    /**
     * Only CallOptionsInternal options can pass, and only for a telephone call that is not a
     * meeting; every other options type gives false.
     */
    public boolean isCallable(List addresses, CallOptions options)
    {
        boolean retVal = false;
        if (options instanceof CallOptionsInternal)
        {
            CallOptionsInternal callOptions = (CallOptionsInternal) options;
            retVal = callOptions.isTelephoneCall() && !callOptions.isMeeting();
        }
        return retVal;
    }

    /**
     * The first call registers and returns true even if register itself declines; later calls
     * return false without registering. The flag is set before registering, so a failed attempt is
     * not retried here.
     */
    @Tested
    public boolean earlyStartup(SIPProperties config)
    {

        if (earlyStarted)
        {
            return false;
        }

        earlyStarted = true;

        _requestedConfig = config;

        register(config);
        return true;
    }

    /**
     * Synchronized so that concurrent logins and the login triggered from handleRegistered do not
     * interleave. A null community id keeps the old _myCommunityId, but setProperty then throws
     * NullPointerException, because Properties rejects null values.
     */
    @Tested
    public synchronized void handleCommunityLogin(String communityId)
    {

        if (communityId != null && !communityId.equals(_myCommunityId))
        {
            _myCommunityId = communityId;
        }

        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine(LogMessages.loginEventReceived + communityId);
        }

        TelephonyCoreUtil.enableFPCC(communityId);

        Properties providerProperties = new Properties();
        providerProperties.setProperty("communityId", communityId);
        providerProperties.setProperty("ServiceProviderId", SERVICE_PROVIDER_ID);
        
        _serviceConfigs.put(communityId, providerProperties);
        // A fresh set each time, so a receiver that changes it cannot alter the defaults.
        Set<String> capabilities = getSupportedCapabilities();

        PreferenceStorage preferences = PreferenceStorage.getInstance();

        // auto registration feature
        if (preferences.isAutoRegistrationEnabled() && !isServiceAvailable())
        {
            // The result of register is ignored; the availability events below are sent whether or
            // not registration was submitted.
            register(SIPPropertiesFactory.createFactory(preferences).createProperties());
        }

        // Order of events: provider properties with capabilities, then telephony and softphone
        // availability. The softphone event carries an address URI only if registration has
        // already succeeded.
        dispatchEvent(CallEventFactory.getInstance().createProviderPropertiesEvent(providerProperties, capabilities));
        dispatchEvent(createServiceAvailabilityEvent("typeTelephony", communityId, true));
        dispatchEvent(createServiceAvailabilityEvent("typeSoftphone", communityId, true));
    }

    /**
     * Only logs; community state, call maps and registration are left unchanged.
     */
    public void handleCommunityLogout(String communityId)
    {
        if (LOGGER.isLoggable(Level.FINE))
        {
            String message = NLS.bind("handleCommunityLogout {0}", communityId);
            LOGGER.fine(message);
        }
    }

    /**
     * This will process incoming call. Flow of events is; It creates event factory for incoming call, sets when event
     * will be used and which community it is registered, populates the incoming call event with data provided i.e. (who
     * it is from, who is the recipient and place ID is passed an identifier of incoming call.
     */
    public boolean handleAlerting(String connectionId, Object data)
    {
    	
    	// Only HashMap data is examined. An alert that already carries a place id belongs to an
    	// existing place and is left unconsumed; otherwise an incoming-call event is built and
    	// true is returned.
    	boolean consumeEvent = false;
        if (data instanceof HashMap)
        {
            String placeId = (String) ((HashMap) data).get(PROPERTY_PLACE_ID);
            if (placeId == null || placeId.isEmpty())
            {
            	consumeEvent = true;
                dispatchIncomingCallEvent(connectionId, (HashMap) data);

                if ((PhoneBookUtil.getTelephonyLocalPerson().getStatus() != 0) || !FPCCServiceUtil.isEarlyStartupEnabled())
                {
                    setPresenceOffhook();
                }
            }
        }

        return consumeEvent;
    }

    /**
     * Here actual event is consumed, It starts the ringback while ringing, and stops it when call is answered
     */
    public boolean handleEvent(String connectionId, Object data)
    {

        // Assumes HashMap data with an EventType entry; ringback starts on RemotePartyIsRinging,
        // and stopIncomingRing is called on RemotePartyAnswered. It always returns false, so the
        // event stays unconsumed.
        HashMap cParams = (HashMap) data;

        if (((String) cParams.get("EventType")).equals("RemotePartyIsRinging"))
        {
            LOGGER.log(Level.FINE, "Ringback event: " + data.toString());
            TelephonyUIPlugin.getDefault().playOutgoingRing(connectionId);
        }

        if (((String) cParams.get("EventType")).equals("RemotePartyAnswered"))
        {
            LOGGER.log(Level.FINE, "Call connect event: " + data.toString());
            TelephonyUIPlugin.getDefault().stopIncomingRing(connectionId);
        }
        return false;
    }

    /**
     * Only logs; false leaves the message unconsumed.
     */
    public boolean handleMessage(String callId, Object data)
    {

        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLASS_NAME, "handleMessage", "callId=" + callId + " data=" + data);
        return false;
    }

    /**
     * Once registered it will fetch the 'sip.user.name',It is also ensuring if the system is avaialble for calls
     */
    @Tested
    public boolean handleRegistered(String communityId, Properties config)
    {
        // Accepts a REGISTERED report only while a request is pending and only for the same proxy
        // address; otherwise it returns false and changes nothing.
        boolean consumeEvent = false;
        Properties newConfig = null;
        String proxyAddress = config.getProperty("sip.proxy.address");

        if (_requestedConfig == null)
        {
            return false;
        }

        // Only the proxy address is compared, so the user name in the report does not affect the
        // match.
        if (!_requestedConfig.getProperty("sip.proxy.address").equals(proxyAddress))
        {
            return false;
        }

        _softphoneAddressUri = config.getProperty("sip.user.name");

        _serviceAvailable = true;

        _registeredConfig = config;
        // Clearing the pending request makes a repeated REGISTERED report fall into the null check
        // above and be ignored.
        _requestedConfig = null;

        ServiceEvent serviceEvent = createServiceAvailabilityEvent("typeSoftphone", communityId, true);
        serviceEvent.setAddressUri(_softphoneAddressUri);
        dispatchEvent(serviceEvent);

        consumeEvent = true;

        // We also need to send a ServiceAvailable event.
        dispatchEvent(createServiceAvailabilityEvent("serviceAvailable", communityId, true));

        // After an early startup with no community login yet, logs in to the community stored in
        // preferences so that the provider properties and availability events go out.
        if (earlyStarted && (_myCommunityId == null))
            handleCommunityLogin(PreferenceStorage.getInstance().getCommunityId());

        return consumeEvent;
    }

    /**
     * Checks whether an unregistration is a failure of the requested registration and reports it
     */
    public boolean handleUnregistered(String communityId, Properties config)
    {
        // Only failure reports whose user and proxy both match the pending request show the dialog
        // and fire the failure event; the report is never consumed.
        if ("true".equals(config.getProperty("RegistrationFailure")))
        {
            // registration failed.
            String id = config.getProperty("sip.user.name");
            String proxyAddress = config.getProperty("sip.proxy.address");

            String expectedId = _requestedConfig.getProperty("sip.user.name");
            String expectedProxyAddress = _requestedConfig.getProperty("sip.proxy.address");

            if (id.equals(expectedId) && proxyAddress.equals(expectedProxyAddress))
            {
                handleRegistrationFailure(proxyAddress);
            }
        }

        return false;
    }

    /**
     * Method which process unregistration
     */
    public boolean handleOwnUnregistration(String communityId, Properties config)
    {
        // Runs on the executor thread after unregister: it clears the address and availability,
        // sends serviceUnavailable, and shows the failure dialog when the report says so. Because
        // _registeredConfig is cleared, a second unregister returns false.
        _softphoneAddressUri = null;
        _serviceAvailable = false;

        dispatchEvent(createServiceAvailabilityEvent("serviceUnavailable", communityId, false));

        if ("true".equals(config.getProperty("RegistrationFailure")))
        {
            FPCCServiceUtil.showRegistrationFailureDialog();
        }
        _registeredConfig = null;
        return false;
    }

    /**
     * @return name for the service type
     */
    public String getServiceType()
    {
        return CLASS_NAME;
    }

    public Properties getProperties(String communityId)
    {
        return null;
    }

    public String getLocalHostAddress(String ipAddress)
    {

        String localHostAddress = NetworkUtil.resolveAdapterAddress(ipAddress);

        if (localHostAddress == null)
        {
            localHostAddress = "0.0.0.0";
        }

        return localHostAddress;
    }

    /**
     * The window is static and shared; starting clears old events before recording begins, and
     * dispatchEvent appends only while recording is on.
     */
    public void startRecordingEventsSession()
    {
        _eventsWindow.clear();
        recordEvents = true;
    }

    /**
     * Recording is turned off before clearing, so no event arrives after the clear.
     */
    public void stopRecordingEventsSession()
    {
        recordEvents = false;
        _eventsWindow.clear();
    }

    /**
     * @param pEventType
     * @return number of events of type pEventType in list of events
     */
    public int numOfEventsInWindow(String pEventType)
    {
        // "all" returns the total; any other type counts exact matches, so a window of
        // incomingCall, participantAdded and incomingCall gives 2 for "incomingCall".
        int result = 0;

        if (pEventType.equals("all"))
            return _eventsWindow.size();

        for (TelephonyEvent event : _eventsWindow)
        {
            if (event.getEventType().equals(pEventType))
                result++;
        }
        return result;
    }

    /**
     * Connects an incoming telephony call request.
     */
    public CallId connectIncomingCall(String placeId, CallOptions callOptions) throws TelephonyServiceException
    {
        // The place id is the random id assigned in dispatchIncomingCallEvent; an unknown place
        // returns null and does nothing. The connection-id entry is dropped, so the call is then
        // valid only by its place id.
        CallId result = _activeCalls.get(placeId);

        if (result != null)
        {
            _incomingCalls.remove(result.getConnectionId());
            CallId mCallId = (result.getProviderData() != null) ? (CallId) result.getProviderData() : null;
            getSIPSoftphoneServiceProvider().connectIncomingCall(mCallId.getId(), callOptions);

            //retrieve the IncomingCallEvent from CallOptions 
            IncomingCallEvent incomingCallEvent = (IncomingCallEvent) callOptions.getProperties().get("incomingCallEvent");
            CallEventFactory.getInstance().createParticipantAddedEvent().setCallId(placeId);

            String sipUri = (String) incomingCallEvent.getCalledAddressUris().get(0);
            Person localPerson = PeopleUtil.getLocalPerson(_myCommunityId);
            Address mAddress = TelephonyCoreUtil.createAddress(localPerson, sipUri);   
            List<Address> addresses = Arrays.asList(mAddress);
            getSIPSoftphoneServiceProvider().addParticipants(mCallId, addresses);
         

        }
        return result;
    }

    /**
     * Sends the connection id, not the softphone id. Only TelephonyServiceException is caught, so
     * an unknown place id lets a NullPointerException escape. The call stays in both maps until a
     * callTerminated event passes through dispatchEvent.
     */
    public void rejectIncomingCall(String placeId)
    {
        try
        {
            CallId result = _activeCalls.get(placeId);
            String mCallId = result.getConnectionId();
            getSIPSoftphoneServiceProvider().rejectIncomingCall(mCallId);
        }
        catch (TelephonyServiceException e)
        {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * A known place id sends that call's softphone id to the softphone; an unknown one sends
     * "all".
     */
    public void pauseOtherSoftphoneCalls(String callId)
    {
        CallId result = _activeCalls.get(callId);
        String mStrCiCallId = "all";
        if (result != null)
        {
            CallId mCallId = (result.getProviderData() != null) ? (CallId) result.getProviderData() : null;
            mStrCiCallId = mCallId.getId();
        }
        getSIPSoftphoneServiceProvider().pauseOtherSoftphoneCalls(mStrCiCallId);
    }

    public AudioVideoDeviceController getAudioVideoDeviceController(CallId callId) throws TelephonyServiceException
    {
        return getSIPSoftphoneServiceProvider().getAudioVideoDeviceController(callId);
    }

    /**
     * Only communities recorded at login are updated, and the config passed on is the community's
     * provider properties, not the SIP registration config.
     */
    public void handleTokenGenerated(String communityId, String loginToken)
    {
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.logp(Level.FINE, CLASS_NAME, "handleTokenGenerated", "communityId=" + communityId);
        }

        Properties config = _serviceConfigs.get(communityId);

        if (config != null && getSIPSoftphoneServiceProvider() != null)
        {
            getSIPSoftphoneServiceProvider().updateRegistration(config, loginToken);
        }
    }

    /**
     * Writes one block per community config, with its preferences when a community id is present,
     * followed by a Calls header; any Throwable is logged at FINER, so this never throws.
     */
    public void writeSummary(PrintWriter pw)
    {
        try
        {

            pw.println("FPCC Service Configurations:");
            pw.println("=============================================");
            Properties[] configs = _serviceConfigs.values().toArray(new Properties[_serviceConfigs.size()]);
            for (int i = 0; i < configs.length; i++)
            {
                Properties config = configs[i];
                String communityId = config.getProperty("communityId");
                String communityName = CommunityUtil.getCommunityHost(communityId);
                String cServiceProviderId = config.getProperty("ServiceProviderId");
                pw.println("community=" + communityName + " communityId=" + communityId + " serviceId="
                           + cServiceProviderId);
                pw.println(LoggingUtil.getPropertiesAsString(config));
                if (communityId != null)
                {
                    pw.println("Preferences:");
                    pw.println("------------");
                    pw.println(LoggingUtil.getPropertiesAsString(Preferences.getPreferences().getProperties(communityId)));
                }

                pw.println("_____________________________________________");

            }
            pw.println();
            pw.println("Calls:");
            pw.println("=============================================");
            pw.println();
        }
        catch (Throwable e)
        {
            LOGGER.logp(Level.FINER, CLASS_NAME, "writeSummary", e.toString(), e);
        }
    }


    /**
	 * @return true if the registration was submitted, false otherwise
	 */
	@Tested
	public boolean register(SIPProperties config)
	{

		// Returns true once the request is submitted, not once registration succeeds. A false
		// return means the config was invalid or the proxy was unreachable, and in that case no
		// request is stored.
		boolean proxyReachable = false;  // assume unreachable until proven otherwise
		String sip = null;
		String uatype = null;
		int unusedPort = 0;
		String unusedTransport = null;
		boolean ciIsOutbandSelected = fpccc.isOutband();
		
		// The outband preference overrides the proxy address in the config before it is parsed and
		// later sent.
		if (ciIsOutbandSelected) {
			sip = fpccc.getSIP();
			config.setProperty("sip.proxy.address", sip);
		}
		else {
			sip = config.getProperty("sip.proxy.address");
		}
		
		String host = NetworkUtil.extractHost(sip);

		int port = NetworkUtil.extractPort(sip); // it's ok if port is 0
		String transport = NetworkUtil.extractTransport(sip);
		// When extractPort yields 0, the standard SIP port 5060 is used, so a proxy given without
		// a port is probed on 5060.
		port = (port != 0 ? port : 5060);

		if (validateRegistrationConfig(config) == false)
		{
			LOGGER.log(Level.WARNING, "The requested registration configuration is invalid");
			return false;
		}

		// The same "off" test in execRegister decides whether a registered event is simulated.
		boolean isUat = "off".equals(config.getProperty("serverType"));

		// The transport text is matched against the full string "transport=UDP", ignoring case;
		// every other transport gets a port probe.
		if (isUat)
		{
			// User agent type requested, skip proxy check
			proxyReachable = true;
		}
		else if (transport.equalsIgnoreCase("transport=UDP"))
		{
			// UDP is not checked for reachability
			proxyReachable = true;
		}
		else 
			proxyReachable = NetworkUtil.isRemotePortReachable(host, port);

		// An unreachable proxy shows a dialog and fires sipProxyUnreachable, and no request is
		// stored.
		if (!(proxyReachable))
		{
			handleSipProxyUnreachable(host);
			return false;
		}

		LOGGER.log(Level.ALL, "FPCC reg props:", config);
		System.out.println("FPCC reg props: " + config);

		// Save for matching REGISTERED and UNREGISTERED events
		setRequestedConfig(config);

		// Send the registration command via executor
		execRegister(config);

		return true;
	}
	
	 

    /**
     * Replacing the pending config changes which REGISTERED or failure report is accepted.
     */
    public void setRequestedConfig(Properties config)
    {
        _requestedConfig = config;
    }

    /**
     * Returns true when the request is submitted; the softphone unregister and
     * handleOwnUnregistration run later on the executor.
     */
    public boolean unregister()
    {
        if (_registeredConfig != null)
        {
            execUnregister(_registeredConfig);
            return true;
        }
        return false;
    }

    /**
     * Looked up on every call, so each forwarding method reaches whatever provider Activator holds
     * at that moment.
     */
    public AbstractSoftphoneServiceProvider getSIPSoftphoneServiceProvider()
    {
        return Activator.getSIPSoftphoneServiceProvider();
    }

    /**
     * Requires a community id: Properties rejects null values, so calling this before any
     * community login has set _myCommunityId throws NullPointerException. A failure reading the
     * user limits is logged, and the other properties stay set.
     */
    protected void addProviderProperties(Properties properties)
    {
        String serviceProviderId = getServiceProviderId();

        properties.setProperty("communityId", _myCommunityId);
        properties.setProperty("ServiceProviderId", serviceProviderId);
        properties.setProperty("ConferenceServiceName", SERVICE_NAME);
        properties.setProperty("TelephoneConferenceEnabled", Boolean.TRUE.toString());

        try
        {
            properties.setProperty("MaximumAudioConferenceUsers", String.valueOf(getMaximumUsers()));
            properties.setProperty("MaximumVideoConferenceUsers", String.valueOf(getMaximumVideoUsers()));
        }
        catch (TelephonyServiceException exc)
        {
            LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
        }
    }

    /**
     * A callTerminated event carries the place id, stamped by the listener proxy; the call is
     * removed from _activeCalls and, through its connection id, from _incomingCalls, and presence
     * returns to on-hook. If lookup or forwarding throws, the error is only logged, so the event
     * does not reach listeners or the record.
     */
    protected void dispatchEvent(final CallEvent event)
    {
        try
        {
            if (event.getEventType().equals("callTerminated"))
            {
                CallId mCallId = _activeCalls.remove(event.getCallId());
                String mCallIdStr = mCallId.getConnectionId();
                _incomingCalls.remove(mCallIdStr);
                TelephonyUIPlugin.getDefault().stopIncomingRing(mCallIdStr);

                if ((PhoneBookUtil.getTelephonyLocalPerson().getStatus() != 0) || !FPCCServiceUtil.isEarlyStartupEnabled())
                    setPresenceOnhook();

            }
            _listenerManager.dispatchEvent(event);

            if (recordEvents)
                recordEvent(event);

        }
        catch (Exception exc)
        {
            if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE, LogMessages.dispatchEventError, exc);
        }

    }

    protected String getServiceProviderId()
    {
        return SERVICE_PROVIDER_ID;
    }

    /**
     * A new set each time so callers can change it freely.
     */
    protected Set<String> getSupportedCapabilities()
    {
        return new HashSet<String>(DEFAULT_CAPABILITIES);
    }

    /**
     * Adds the softphone address only to available events of type typeSoftphone or
     * serviceAvailable, and only once a registration has supplied it.
     */
    protected ServiceEvent createServiceAvailabilityEvent(String serviceType, String communityId, boolean isAvailable)
    {

        ServiceEvent serviceEvent = isAvailable ? CallEventFactory.getInstance().createServiceAvailableEvent() : CallEventFactory.getInstance().createServiceUnavailableEvent();
        serviceEvent.setCommunityId(communityId);
        serviceEvent.setServiceType(serviceType);
        serviceEvent.setProviderId(getServiceProviderId());
        if (isAvailable && ("typeSoftphone".equals(serviceType) || "serviceAvailable".equals(serviceType)))
        {
            serviceEvent.setProviderId(getServiceProviderId());
            serviceEvent.setCommunityId(communityId);

            String addressUri = _softphoneAddressUri;

            if (addressUri != null)
            {
                serviceEvent.setAddressUri(addressUri);
            }
            else
            {
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.fine("createServiceAvailabilityEvent: No softphone address URI found");
            }
        }
        return serviceEvent;
    }

    /**
     * For serverType "off" no REGISTERED report arrives, so handleRegistered is called directly;
     * it matches because register stored this config as the pending request. Errors are only
     * logged. With no executor, because initialize has not run, submit throws
     * NullPointerException.
     */
    private void execRegister(final Properties config)
    {
        _executor.submit(new Runnable() {
            public void run()
            {
                try
                {
                    getSIPSoftphoneServiceProvider().register(config);

                    if ("off".equals(config.getProperty("serverType")))
                    {
                        // Fake a registered event since we didn't attempt a full register
                        handleRegistered(_myCommunityId, config);
                    }
                }

                catch (Throwable e)
                {
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, "execRegister", NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages.warn_problem_softphone_configuration, e.toString()), e);
                }
            }
        });
    }

    /**
     * If the softphone unregister throws, handleOwnUnregistration is skipped and the provider
     * stays marked registered.
     */
    private void execUnregister(final Properties config)
    {
        _executor.submit(new Runnable() {

            public void run()
            {

                try
                {
                    getSIPSoftphoneServiceProvider().unregister(config);
                    String communityId = PreferenceStorage.getInstance().getCommunityId();
                    handleOwnUnregistration(communityId, config);
                }
                catch (Throwable e)
                {
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, "execUnregister", NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages.warn_problem_softphone_configuration, e.toString()), e);
                }
            }
        });
    }

    /**
     * The first argument is the alert's connection id. The method builds the event, stores the new
     * call under that id and under a fresh random place id, and then dispatches the event.
     */
    private void dispatchIncomingCallEvent(String mCallState, HashMap cParams)
    {
        IncomingCallEvent ciICE;

        int cMedia = FirstPartySIPCallServiceProvider.MEDIA_AUDIO;

        if (cParams != null)
        {
            if (cParams.get("callMode").equals("0"))
            {
                cMedia = FirstPartySIPCallServiceProvider.MEDIA_AUDIO_VIDEO;
            }
            else if (cParams.get("callMode").equals("1"))
            {
                cMedia = FirstPartySIPCallServiceProvider.MEDIA_AUDIO;
            }
        }

        boolean ciIsIsConferenceCall = false;

        ciICE = CallEventFactory.getInstance().createIncomingCallEvent();

        ciICE.setEventType("incomingCall");
        ciICE.setIsConferenceCall(ciIsIsConferenceCall);
        ciICE.setIsTelephoneCall(true);
        CallId originalPproviderCallId;

        Properties properties = null;
        String ciRemoteUri;
        String ciLocalUri;
        // A local party of "local" means our own softphone URI; a named form such as "Desk
        // <sip:100@pbx>" yields the called URI "sip:100@pbx".
        String displayName = _softphoneAddressUri;
        String callerName = "call.remote.party";

        if (cParams instanceof HashMap)
        {
            String strCallerName = (String) cParams.get("call.local.party");
            displayName = strCallerName.equals("local") ? displayName : strCallerName;
            callerName = (String) cParams.get("call.remote.party");
        }

        ciLocalUri = displayName;
        ciRemoteUri = callerName;

        int start = ciLocalUri.indexOf("<sip");

        if (start != -1)
        {
            int end = ciLocalUri.indexOf('>', start);
            String sipUri = ciLocalUri.substring(start + 1, end);
            ciICE.setCalledAddressUris(Arrays.asList(sipUri));
        }
        else
        {
            ciICE.setCalledAddressUris(Arrays.asList(ciLocalUri));
        }
        // our createAddress() fails w/ a generated incoming call person here
        // since that person is not known to the lock component we use
        // a special method to create the address for incoming calls
        try
        {
            Person remoteParticipant = TelephonyCoreUtil.createPerson(ciRemoteUri);
            ((PersonImpl) remoteParticipant).setIsExternal(true);
            Address mAddress = TelephonyCoreUtil.createAddress(remoteParticipant, true);
            ciICE.setParticipantId(ciRemoteUri);
            ciICE.setCommunityId(_myCommunityId);
            ciICE.setCallerName(mAddress.getParticipantName()); // DisplayName would be better but we dont have that info
            // For "Front <sip:200@pbx>" the caller name is "Front " and the address is
            // "sip:200@pbx"; for "<sip:200@pbx>" the empty name is replaced by the URI.
            int index = ciRemoteUri.indexOf("<sip");
            if (index != -1)
            {
                int end = ciRemoteUri.indexOf('>', index);
                String sipUri = ciRemoteUri.substring(index + 1, end);
                String name = ciRemoteUri.substring(0, index);
                if(name == null || name.equals(""))
                    name = sipUri;
                ciICE.setCallerName(name);
                ciICE.setAddressUri(sipUri);
            }
            else
            {
                ciICE.setAddressUri(ciRemoteUri);
            }
        }
        catch (Throwable e)
        {
            LOGGER.logp(Level.FINE, CLASS_NAME, "dispatchIncomingCallEvent", e.getMessage(), e);
        }

        properties = new Properties();
        properties.put("incomingCallEvent", ciICE);
        if (ciICE.getCommunityId() != null)
            properties.put("communityId", ciICE.getCommunityId());

        // The alert's softphone CallId must carry Properties as its provider data; CallMedia and
        // the provider properties are added to that object, which then becomes the softphone call
        // options.
        originalPproviderCallId = (CallId) cParams.get(PROPERTY_CALL_ID);
        properties.put(PROPERTY_CALL_ID, originalPproviderCallId);
        properties.put("incomingCallEvent", ciICE);

        addProviderProperties(properties);

        // Both maps point at the same CallId: _incomingCalls by connection id and _activeCalls by
        // the random place id.
        String placeId = String.valueOf(Math.abs(new Random().nextLong()));
        CallId callId = new CallId(placeId, originalPproviderCallId);
        callId.setConnectionId(mCallState);
        
        _incomingCalls.put(mCallState, callId);

        _activeCalls.put(placeId, callId);

        Properties tempProvider = (Properties) originalPproviderCallId.getProviderData();

        tempProvider.setProperty("CallMedia", String.valueOf(cMedia));

        addProviderProperties(tempProvider);

        // 'tempProvider' carries the provider call id needed for capability checks
        CallOptions callOptions = getSIPSoftphoneServiceProvider().createCallOptions(tempProvider, createCallListenerProxy(callId));

        // MEDIA_AUDIO_VIDEO sets both flags; MEDIA_AUDIO sets only the audio flag.
        switch (cMedia)
        {
            case FirstPartySIPCallServiceProvider.MEDIA_AUDIO_VIDEO:
                ciICE.setIsAudioCall(true);
                ciICE.setIsVideoCall(true);
                break;
            case FirstPartySIPCallServiceProvider.MEDIA_AUDIO:
                ciICE.setIsAudioCall(true);
                break;
            case FirstPartySIPCallServiceProvider.MEDIA_VIDEO:
                ciICE.setIsVideoCall(true);
                break;
        }

        // The event carries the call options as provider data and the place id as its call id,
        // which connectIncomingCall later uses to find the call.
        ciICE.setProviderData(callOptions);
        ciICE.setCallId(placeId);
        dispatchEvent(ciICE);
    }

    /**
     * Returns the provider id only when a stored community config matches the community, user and
     * proxy, and null otherwise; configs stored by handleCommunityLogin have no SIP keys, so those
     * compare as empty strings.
     */
    private String getServiceProviderId(String communityId, Properties config)
    {

        String result = null;

        String address = config.getProperty("sip.user.name");

        String sipAddress = config.getProperty("sip.proxy.address");

        Properties[] registeredConfigs = _serviceConfigs.values().toArray(new Properties[_serviceConfigs.size()]);

        for (int i = 0; i < registeredConfigs.length; ++i)
        {
            Properties callConfig = registeredConfigs[i];

            String id = callConfig.getProperty("communityId", "");

            String tempAddress = callConfig.getProperty("sip.user.name", "");

            String tempSipAddress = callConfig.getProperty("sip.proxy.address", "");

            if (communityId.equals(id) && address.equals(tempAddress) && sipAddress.equals(tempSipAddress))
            {
                result = getServiceProviderId();
                break;
            }
        }

        return result;
    }

    /**
     * Every softphone event for the bound call has its call id replaced with the wrapper's place
     * id, and the inherited dispatch method then receives the re-dispatch.
     */
    private CallListener createCallListenerProxy(final CallId callId)
    {

        return new CallListener() {

            public void processCallEvent(final CallEvent event) throws TelephonyServiceException
            {

                event.setCallId(callId.getId());

                dispatch(new Runnable() {

                    public void run()
                    {
                        FirstPartySIPCallServiceProvider.this.dispatchEvent(event);
                    }
                });
            }
        };
    }

    private void recordEvent(TelephonyEvent event)
    {
        _eventsWindow.add(event);
    }

    private boolean validateRegistrationConfig(SIPProperties config)
    {

        if (config.getProperty("sip.proxy.address") == null)
            return false;

        String user = config.getProperty("sip.user.name");
        user = user.substring(user.indexOf(":") + 1, user.lastIndexOf("@"));
        if (user == null || user.length() == 0)
            return false;

        if (config.getProperty("sip.auth.id") == null)
            return false;

        if (config.getAuthPassword() == null)
            return false;

        return true;
    }

    /**
     * Sets extended attribute 400 through the community session's awareness service; any failure,
     * including having no session, is logged as a warning.
     */
    private void setPresenceOffhook()
    {
        try
        {
            AwarenessService awsvc = (AwarenessService) getSTSession(_myCommunityId).getCompApi("com.lotus.sametime.awareness.AwarenessComp");
            awsvc.changeMyAttr(new STExtendedAttribute(400, new String("5")));
            LOGGER.fine("setAVAwareNess ::AV awareness set");

        }
        catch (Exception ciE)
        {
            LOGGER.warning("Error in setting awareness " + ciE);
        }
    }
    
    /**
     * Removes the same attribute 400 that setPresenceOffhook sets, with the same warning-only
     * handling of failures.
     */
    private void setPresenceOnhook()
    {
        LOGGER.fine("removeAVAwareness ");

        try
        {
          AwarenessService awsvc = (AwarenessService) getSTSession(_myCommunityId).getCompApi("com.lotus.sametime.awareness.AwarenessComp");
          awsvc.removeMyAttr(400);
          LOGGER.fine("removeAVAwareness ::AV awareness removed");

        }
        catch (Exception ciE)
        {
            LOGGER.warning("Error in removing awareness " + ciE);
        }
    }
    /**
     * Returns null when the community is unknown or has no session; the presence methods catch the
     * resulting exception.
     */
    private STSession getSTSession(String communityId)
    {
        STSession stSession = null;
        CommunityInternal community = CommunityUtil.getCommunityMgr().getCommunityInternal(communityId);

        if (community != null)
        {
            RtcSession rtcSession = community.getRtcSession();
            if (rtcSession != null)
                stSession = (STSession) rtcSession.getProtocolSession();
        }
        return stSession;
    }
    
    public void showHideVideoCanvasCitrix(CallId callId, boolean showHide) throws TelephonyServiceException
    {
    }

    /**
     * Logs the problem, shows the dialog and fires sipProxyUnreachable with no payload.
     */
    private void handleSipProxyUnreachable(String sipProxyAddress)
    {
        LOGGER.log(Level.WARNING, "The SIP proxy server " + sipProxyAddress + " is not reachable");

        FPCCServiceUtil.showSipProxyServerUnreachableDialog();

        // Notify listeners about the proxy error
        FPCCServiceEventDispatcher.getInstance().dispatchEvent("sipProxyUnreachable", null);
    }

    /**
     * Logs the problem, shows the registration failure dialog and fires sipRegistrationFailure
     * with no payload.
     */
    private void handleRegistrationFailure(String sipProxyAddress)
    {
        LOGGER.log(Level.WARNING, "SIP registration with " + sipProxyAddress + " failed");

        FPCCServiceUtil.showRegistrationFailureDialog();

        // Notify listeners about the registration failure
        FPCCServiceEventDispatcher.getInstance().dispatchEvent("sipRegistrationFailure", null);
    }	
}
