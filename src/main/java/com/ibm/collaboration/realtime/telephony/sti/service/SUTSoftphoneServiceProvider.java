package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.mfw.service.AbstractSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.strings.Messages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.softphone.util.PassCodeListener;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * Call service provider that routes SUT calls through the SIP softphone service provider obtained
 * from the Activator. A SUT call is a CallId whose CallData may hold a separate softphone CallId,
 * so one softphone call can serve several SUT calls. Most media operations are forwarded to the
 * softphone provider after mapping the SUT CallId to its softphone CallId.
 */
public class SUTSoftphoneServiceProvider extends STICallServiceProvider implements SoftphoneServiceProvider {

   /**
    * The class name.
    */
   private static final String CNAME = SUTSoftphoneServiceProvider.class.getName();

   /**
    * The logger.
    */
   private final static Logger LOGGER = LoggingUtil.LOGGER;

   /**
    * The SUT to Sametime SIP Connect configuration lookup keys.
    */
   private static final String[][] configKeys = {
      {"sti-SIPProxy",                 "sip.proxy.address"},
      {"sti-SoftphoneRegistration",    "sip.user.name"},
      {"sti-SIPProxyCert",             "sip.proxy.cert"},
      {"sti-SIPProxyHash",             "sip.proxy.cert.hash"},
      {"sti-AuthenticationHeaderUsername", "sip.auth.id"},
      {"sti-SIPAuthenticationType",    "sip.auth.type"},
   };

   /**
    * The default maximum number of video users.
    */
   private static final int DEFAULT_MAX_VIDEO_USERS = 2;

   /**
    * The default for the SIP video endpoint.
    */
   private static final String DEFAULT_VIDEO_ENDPOINT = new StringBuilder("Sametime-Softphone".toLowerCase()).append("-").toString(); //$NON-NLS-1$

   /**
    * The default audio codec preference list.
    */
   private static final String DEFAULT_SUT_AUDIO_CODECS = "SAC,Siren-LPR,G722.1C,G.729,ISAC,iLBC,G7221-32000,G7221-24000,G7221-16000,G.711"; //$NON-NLS-1$

   /**
    * The default video codec preference list.
    */
   private static final String DEFAULT_SUT_VIDEO_CODECS = "H264-SVC,H264,H263"; //$NON-NLS-1$

   /**
    * The SUT namespace audio codec Annex B preference.
    */
   private final static String ANNEXB_PREFERENCE = "media.session.audio.enableAnnexB.sut9"; //$NON-NLS-1$

   /**
    * The Polycom SIP connect parameter name for a call identifier.
    */
   private static final String PARAM_POLYCOM_CALL_ID = "callId";  //$NON-NLS-1$

   /**
    * Used for synchronizing auto answer calls.
    */
   List autoAnswerLock = null;

   /**
    * The map of service configurations (one per community).
    */
   private Map<String,Properties> serviceConfigs = null;

   /**
    * EXecutor for registering and unregistering asynchronously.
    */
   private ExecutorService executor = null;


   /**
    * Creates the SUT softphone service provider.
    */
   public SUTSoftphoneServiceProvider() {
      super();
      autoAnswerLock = new ArrayList(1);
      serviceConfigs = new Hashtable<String,Properties>(2);
      executor = Executors.newSingleThreadExecutor();
   }

   /* (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider#getSoftphoneConfiguration(java.lang.String)
    */
   public Properties getSoftphoneConfiguration(String communityId) {
      return null;
   }

   /**
    * Determines if the specified call identifier is valid.
    * 
    * @param cid the call identifier.
    */
   public boolean isValid(CallId cid) {
      if (cid != null) {
         return isValid(cid.getId());
      }
      return false;
   }

   /**
    * Determines if the specified call identifier is valid.
    * 
    * @param callId the call identifier.
    */
   public boolean isValid(String callId) {
      return isValidCallId(callId);
   }

   /**
    * Determines if the call can be placed using this service provider.
    * 
    * @param participants The list of call participants as Address objects.
    * @param options The call options, or null indicating default call
    * options.
    */
   public boolean isCallable(List participants, CallOptions options) {
      // A call is callable only for non video calls without a meeting room. A ServiceProviderId in
      // the options must be empty or equal this provider's id. When the list is empty, the options
      // are not read at all, so any ServiceProviderId filter is ignored.
      boolean rc = false;

      Properties props = null;
      if (participants.size() > 0 && options != null) {
         props = options.getProperties();
      }
      if (LOGGER.isLoggable(Level.FINE)) {
         LOGGER.logp(Level.FINE, CNAME, "isCallable", "addresses=" + participants + " props=" + props);
      }

      // suprress this provider if a servieProviderId is specified and does not match
      String serviceId = props != null ? props.getProperty("ServiceProviderId", "") : "";

      if (props != null && props.containsKey("MeetingRoomId"))
      {
         rc = false;
      }
      else if (options == null || !options.isVideoCall())
      {
         rc = (serviceId.length() == 0 || getServiceProviderId().equals(serviceId));
      }

      return rc;
   }

   /**
    * Handles an alerting call for the specified local call identifier.
    * 
    * @param callId the local call identifier.
    * @param data the HashMap data.
    * @return Returns true if the call is auto answered, else false.
    */
   public boolean handleAlerting(String callId, Object data) {

      boolean rc = false;

      CallId softphoneCallId = null;
      try {
         AbstractSoftphoneServiceProvider softphoneProvider = getSIPSoftphoneServiceProvider();
         softphoneCallId = softphoneProvider.getCallId(callId);
      }
      catch (TelephonyServiceException e) {
         LOGGER.logp(Level.SEVERE, CNAME, "handleAlerting", e.toString(), e);
      }

      // wait for an outdial to create the CallId thus providing a pre-assigned
      // CallData context and call participants
      CallId autoAnswer = null;
      synchronized (autoAnswerLock) {
         if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleAlerting",
               "callId=" + callId + " softphoneCallId=" + ((softphoneCallId!=null)?softphoneCallId.getId():null) + " autoAnswerLock=" + autoAnswerLock);
         }

         // Takes at most one reservation per alert. The notifyAll wakes every thread waiting on
         // the lock, in addAutoAnswerCallId as well as in removeAutoAnswerCallId.
         autoAnswer = autoAnswerLock.isEmpty() ? null : (CallId)autoAnswerLock.remove(0);
         autoAnswerLock.notifyAll();
      }

      // auto answer a call for a specific CallId instance
      if (autoAnswer != null && autoAnswer.getProviderData() != null) {
         CallData callData = (CallData)autoAnswer.getProviderData();
         callData.setSoftphoneCallId(softphoneCallId);
         rc = true;

         // set the connection identifier to the AUI callId (SIP callid) for disambiguation
         if (data instanceof HashMap) {
            HashMap props = (HashMap)data;
            Object value = props.get(PARAM_POLYCOM_CALL_ID);
            autoAnswer.setConnectionId((String)value);
         }

         if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleAlerting",
               "callId=" + callId + " softphoneCallId=" + ((softphoneCallId!=null)?softphoneCallId.getId():null) +
               " pendingAutoAnswerCallId=" + autoAnswer.getId() + " callData=" + callData + " autoAnswer=" + rc);
         }
      }
      else if (data != null) {
         String s = data.toString();
         // Without a reserved CallId, only these two markers in the data's string form cause the
         // call to be auto answered.
         if (s.contains("info=alert-autoanswer") || s.contains("reason=\"deflection\"")) {
            rc = true;
         }
         if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "handleAlerting",
               "callId=" + callId + " no pending callId for softphoneCallId=" +
               ((softphoneCallId!=null)?softphoneCallId.getId():null) + " info=" + s + " autoAnswer=" + rc);
         }
      }

      // auto answer the external call if appropriate
      if (rc) {
         try {
            // The proxy forwards softphone events for this SIP call id back onto the SUT calls
            // that share the softphone call.
            CallListener proxy = createCallListenerProxy(callId, softphoneCallId);
            AbstractSoftphoneServiceProvider softphoneProvider = getSIPSoftphoneServiceProvider();
            Properties props = new Properties();
            addProviderProperties(props);
            CallOptions options = softphoneProvider.createCallOptions(props, proxy);
            // softphoneCallId is null if the lookup above failed. The resulting exception is
            // caught and logged below, so rc stays true even though the call was not connected.
            softphoneProvider.connectIncomingCall(softphoneCallId.getId(), options);
         }
         catch (Throwable e) {
            LOGGER.logp(Level.SEVERE, CNAME, "handleAlerting", e.toString(), e);
         }
      }

      if (LOGGER.isLoggable(Level.FINE)) {
         LOGGER.logp(Level.FINE, CNAME, "handleAlerting", "callId=" + callId + " data=" + data + " rc=" + rc);
      }

      return rc;
   }

   /**
    * Gets the service type allocated at runtime.
    * 
    * @return Returns the service type.
    */
   public String getServiceType() {
      return CallServiceProvider.SERVICE_TYPE;
   }

   /**
    * Gets the current local host address.
    * 
    * @return Returns the local host address.
    */
   public String getLocalHostAddress(String originalAddress) {
      return null;
   }

   /**
    * Gets the properties.
    * 
    * @return Returns the properties as a Properties instance.
    */
   public Properties getProperties(String callId) {
      Properties props = null;

      CallId softphoneCallId = getSoftphoneCallId(callId);
      if (softphoneCallId != null) {

         String communityId = getCommunityId();
         props = serviceConfigs.get(communityId);
         // apply any UI configuration to the call options
         if (props != null) {
            props.putAll(Preferences.getPreferences().getProperties(communityId));

            // If we have defined SUT specific preferences, need to use them
            // and not fall back to the preferences defined in the InstantMessaging panel.
            Preferences preferences = Preferences.getPreferences();
            String sutPreferenceAudioCodecs = preferences.getString("media.session.audio.codecs.sut");
            // Without SUT specific codecs, the general codec list is used, with G729 put once in
            // front of the first PCMU or PCMA entry. For example, "G722 PCMU PCMA" becomes "G722
            // G729 PCMU PCMA ", with a trailing space.
            if (sutPreferenceAudioCodecs == null || sutPreferenceAudioCodecs.equals("")) {
               String audioCodecs = props.getProperty("media.session.audio.codecs");
               String[] codecs = audioCodecs.split(" ");
               StringBuffer sb = new StringBuffer();
               for (int i=0; i<codecs.length; ++i) {
                  if (sb.indexOf("G729") == -1 && (codecs[i].startsWith("PCMU") || codecs[i].startsWith("PCMA"))) {
                     sb.append("G729").append(' ');
                  }
                  sb.append(codecs[i]).append(' ');
               }
               sutPreferenceAudioCodecs = sb.toString();
            }
            props.put("media.session.audio.codecs", sutPreferenceAudioCodecs);
            // Video is always off in the softphone session properties built here.
            props.setProperty("media.session.video", Boolean.FALSE.toString());
            props.setProperty("media.session.solicit.increment.origin", Boolean.TRUE.toString());
            props.setProperty("media.session.placeid", softphoneCallId.getId());
            props.setProperty("media.session.ice.enabled", "nat.enabled.sut");
         }
      }

      if (LOGGER.isLoggable(Level.FINEST)) {
         LOGGER.logp(Level.FINEST, CNAME, "getProperties", "props=" + LoggingUtil.getPropertiesAsString(props));
      }

      return props;
   }

   /**
    * Handles the specified event for the local call identifier.
    * 
    * @param callId the local call identifier.
    * @param data the event data.
    * @return Returns true to abort the behavior, or false to continue.
    */
   public boolean handleEvent(String callId, Object data) {
      if (LOGGER.isLoggable(Level.FINE)) {
         LOGGER.logp(Level.FINE, CNAME, "handleEvent", "callId=" + callId + " data=" + data);
      }
      return false;
   }

   /**
    * Handles the specified message for the local call identifier.
    * 
    * @param callId the local call identifier.
    * @param data the event data.
    * @return Returns true to abort the behavior, or false to continue.
    */
   public boolean handleMessage(String callId, Object data) {
      if (LOGGER.isLoggable(Level.FINE)) {
         LOGGER.logp(Level.FINE, CNAME, "handleMessage", "callId=" + callId + " data=" + data);
      }
      return false;
   }

   /**
    * Handles the calling endpoint registration.
    * 
    * @param communityId the community identifier.
    * @param props the registration properties.
    * @return Returns true to abort the behavior, or false to continue.
    */
   public boolean handleRegistered(String communityId, Properties props) {
      boolean rc = false;

      String serviceId = getServiceProviderId(communityId, props);
      if (serviceId == null) {
         Properties[] templates = serviceConfigs.values().toArray(
            new Properties[serviceConfigs.size()]);
         for (int i=0; i<templates.length; i++) {
            Properties template = templates[i];
            if (communityId.equals(template.getProperty("community.id"))) {
               register(template);
            }
         }
      }
      else {
         dispatchEvent(createServiceAvailabilityEvent("typeSoftphone", communityId, true));
         rc = true;
      }

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append("rc=").append(rc);
         sb.append(" communityId=").append(communityId);
         sb.append(" props=").append(LoggingUtil.getPropertiesAsString(props));
         LOGGER.logp(Level.FINE, CNAME, "handleRegistered", sb.toString());
      }

      return rc;
   }

   /**
    * Handles the calling endpoint un-registration.
    * 
    * @param communityId the community identifier.
    * @param props the registration properties.
    * @return Returns true to abort the behavior, or false to continue.
    */
   public boolean handleUnregistered(String communityId, Properties props) {
      boolean rc = false;

      String serviceId = getServiceProviderId(communityId, props);
      if (serviceId == null) {
         Properties[] templates = serviceConfigs.values().toArray(
            new Properties[serviceConfigs.size()]);
         for (int i=0; i<templates.length; i++) {
            Properties template = templates[i];
            if (communityId.equals(template.getProperty("community.id"))) {
               String proxy = props.getProperty("sip.proxy.address");
               if (proxy != null && proxy.equals(template.getProperty("sip.proxy.address"))) {
                  leaveSoftphoneCalls(communityId);
                  unregister(template);
               }
            }
         }
      }
      else {
         leaveSoftphoneCalls(communityId);
         dispatchEvent(createServiceAvailabilityEvent("typeSoftphone", communityId, false));
         rc = true;
      }

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append("rc=").append(rc);
         sb.append(" communityId=").append(communityId);
         sb.append(" props=").append(LoggingUtil.getPropertiesAsString(props));
         LOGGER.logp(Level.FINE, CNAME, "handleUnregistered", sb.toString());
      }

      return rc;
   }
   
   /**
    * Pause other Softphone calls.
    *
    * @param callId		Call ID
    */
   public void pauseOtherSoftphoneCalls(String callId) {
	   CallId cid = null;

	   if(callId != null && !callId.equals(getServiceProviderId())) {
		   try{
			   cid = getCallId(callId);
		   }
		   catch (Throwable e) {
			   LOGGER.logp( Level.FINEST, CNAME, "pauseOtherSofpthoneCalls", e.toString(), e );
		   }

		   if(cid == null) {
			   try {
				   CallId ccid = null;
				   ccid = new CallId(callId, callId);
				   super.pauseOtherSoftphoneCalls(ccid);
			   } catch (Throwable e) {
				   LOGGER.logp( Level.FINER, CNAME, "pauseOtherSofpthoneCalls", e.toString(), e );
			   }
		   }
	   }
	   else if (LOGGER.isLoggable(Level.FINE)) {
		   CallId activeCallId = getActiveSoftphoneCall();
		   CallId[] ids = getSoftphoneCallIds();
		   StringBuffer sb = new StringBuffer();
		   sb.append("unable to pause other softphone calls for callId=").append(callId);
		   if (activeCallId != null) {
			   sb.append(" active softphone callId=").append(activeCallId.getId());
		   }
		   for (int i = 0; i < ids.length; ++i) {
			   CallId softphoneCid = ids[i];
			   CallData cd = (CallData)softphoneCid.getProviderData();
			   sb.append(" softphoneCallIds[").append(i).append("]=").append(softphoneCid.getId());
			   sb.append(" isHeld=").append(cd.isHeld());
		   }

		   LOGGER.logp(Level.FINE, CNAME, "pauseOtherSofpthoneCalls", sb.toString());
	   }
   }

   /**
    * Handles the Sametime login token generation complete event.
    * 
    * @param communityId the user's community identifier.
    * @param loginToken Sametime login token object.
    */
   public void handleTokenGenerated(String communityId, String loginToken) {
      if (LOGGER.isLoggable(Level.FINE)) {
         LOGGER.logp(Level.FINE, CNAME, "handleTokenGenerated",
            "communityId=" + communityId + " loginToken=" + (loginToken != null ? "****" : null));
      }

      // The registration is refreshed with the new token only after handleServiceAvailable has
      // stored a template for this community.
      Properties props = serviceConfigs.get(communityId);
      if (props != null && getSIPSoftphoneServiceProvider() != null) {
         getSIPSoftphoneServiceProvider().updateRegistration(props, loginToken);
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.collaboration.realtime.diagnostics.Diagnosable#writeSummary(java.io.PrintWriter)
    */
   public void writeSummary(PrintWriter out) {
      try {
         out.println("SUT Service Configurations:");
         out.println("=============================================");
         Properties[] templates = serviceConfigs.values().toArray(
            new Properties[serviceConfigs.size()]);
         for (int i=0; i<templates.length; i++) {
            Properties props = templates[i];
            // addProviderProperties writes into the stored templates, so printing the summary
            // changes them.
            addProviderProperties(props);
            String communityId = props.getProperty("communityId");
            String communityHost = CommunityUtil.getCommunityHost(communityId);
            String serviceId = props.getProperty("ServiceProviderId");
            out.println("community=" + communityHost + " communityId=" + communityId + " serviceId=" + serviceId);
            out.println(LoggingUtil.getPropertiesAsString(props));
            if (communityId != null) {
               out.println("Preferences:");
               out.println("------------");
               out.println(LoggingUtil.getPropertiesAsString(Preferences.getPreferences().getProperties(communityId)));
            }
            out.println("_____________________________________________");
         }

         out.println();

         out.println("SUT Calls:");
         out.println("=============================================");
         SUTCallManager sutCallManager = getSUTCallManager();
         Enumeration callIds = sutCallManager != null ? sutCallManager.getCallIds() : null;
         while (callIds != null && callIds.hasMoreElements()) {
            CallId id = (CallId)callIds.nextElement();
            out.println("callId=" + id.getId());
            out.println("connectionId=" + id.getConnectionId());
            CallData cd = (CallData)id.getProviderData();
            CallId softphoneCallId = cd != null ? cd.getSoftphoneCallId() : null;
            if (softphoneCallId != null) {
               out.println("softphoneCallId=" + softphoneCallId.getId());
            }
            out.print("callData=" + cd);
            out.println("_____________________________________________");
         }

         out.println();
      }
      catch (Throwable e) {
         LOGGER.logp(Level.FINER, CNAME, "writeSummary", e.toString(), e);
      }
   }

   /**
    * Gets an instance of a VoiceChatDeviceController that can be used for controlling audio input and output for 
    * a service, or null if the service does not support audio.
    * @return a VoiceChatDeviceController instance for a service, if supported. Returns null if audio is not supported. 
    * @throws TelephonyServiceException
    */
   public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException {
      VoiceChatDeviceController controller = null;

      AbstractSoftphoneServiceProvider softphoneProvider = getSIPSoftphoneServiceProvider();
      if (softphoneProvider != null) {
         controller = softphoneProvider.getVoiceChatDeviceController();
      }

      return controller;
   }


   /**
    * Setting the audio port is not supported by this service provider.
    *
    * @param port The audio port to use as a String. 
    * @throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException Always, as the
    * capability is not supported.
    */
   public void setAudioPort(String port) throws TelephonyServiceException {
      throw new UnsupportedCapabilityException(Errors.unsupported_capability);
   }


   public int getMaximumVideoUsers() throws TelephonyServiceException {
      return DEFAULT_MAX_VIDEO_USERS;
   }

   public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException {
      return getSIPSoftphoneServiceProvider().getVideoChatDeviceController();
   }

   public AudioVideoDeviceController getAudioVideoDeviceController()
   throws TelephonyServiceException {
      return getSIPSoftphoneServiceProvider().getAudioVideoDeviceController();
   }

   /**
    * When the CallId carries no softphone mapping, the given CallId itself is used and its
    * community id is overwritten with this provider's community.
    */
   public AudioVideoDeviceController getAudioVideoDeviceController(final CallId cid) throws TelephonyServiceException {
      CallId softphoneCallId = getSoftphoneCallId(cid);
      if (softphoneCallId == null) {
         softphoneCallId = cid;
         softphoneCallId.setCommunityId(getCommunityId());
      }
      return getSIPSoftphoneServiceProvider() != null ?
         getSIPSoftphoneServiceProvider().getAudioVideoDeviceController(softphoneCallId) : null;
   }

   public MediaPlayer getVideoPlayer(CallId cid) throws TelephonyServiceException {
      return getSIPSoftphoneServiceProvider().getVideoPlayer(getSoftphoneCallId(cid));
   }

   public List getVideoRecordingFileTypes() throws TelephonyServiceException {
      return getSIPSoftphoneServiceProvider().getVideoRecordingFileTypes();
   }

   public void muteParticipantAudio(CallId cid, String participantId) throws TelephonyServiceException {
      muteParticipant(cid, participantId);
   }

   public void muteParticipantVideo(CallId cid, String participantId) throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().muteParticipantVideo(getSoftphoneCallId(cid), participantId);
   }

   public void setVideoPort(String port) throws TelephonyServiceException {
      throw new UnsupportedCapabilityException(Errors.unsupported_capability);
   }

   public void startLocalVideo(CallId cid, Canvas canvas) throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().startLocalVideo(getSoftphoneCallId(cid), canvas);
   }

   public void startRemoteVideo(CallId cid, Canvas canvas) throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().startRemoteVideo(getSoftphoneCallId(cid), canvas);
   }

   public void startVideo(CallId cid, Canvas videoPortSink, Canvas vpipPortSink)
   throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().startVideo(getSoftphoneCallId(cid), videoPortSink, vpipPortSink);
      CallData data = (CallData)cid.getProviderData();
      data.setHasVideo(true);
   }

   public void stopLocalVideo(CallId cid) throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().stopLocalVideo(getSoftphoneCallId(cid));
   }

   public void stopRemoteVideo(CallId cid) throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().stopRemoteVideo(getSoftphoneCallId(cid));
   }

   public void stopVideo(CallId cid) throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().stopVideo(getSoftphoneCallId(cid));
      CallData data = (CallData)cid.getProviderData();
      data.setHasVideo(false);
   }

   public void unmuteParticipantAudio(CallId cid, String participantId) throws TelephonyServiceException {
      unmuteParticipant(cid, participantId);
   }

   public void unmuteParticipantVideo(CallId cid, String participantId) throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().unmuteParticipantVideo(getSoftphoneCallId(cid), participantId);
   }


   /**
    * Stores the mapped template before registering, so that handleRegistered and
    * getServiceProviderId can match it. Registration runs later on the single thread executor.
    */
   public synchronized void handleServiceAvailable( String communityId, com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent evt )
   {
      super.handleServiceAvailable( communityId, evt );
      Client.getInstance().addCallObserver(this);

      // getConfig can return null when the event carries no usable configuration and no earlier
      // template exists. Nothing is stored or registered then.
      Properties props = getConfig( communityId, evt );
      if ( LOGGER.isLoggable( Level.FINE ) )
      {
         StringBuffer sb = new StringBuffer();
         sb.append( "communityId=" ).append( communityId );
         sb.append( " config=" ).append( LoggingUtil.getPropertiesAsString( props ) );
         LOGGER.logp( Level.FINE, CNAME, "handleServiceAvailable", sb.toString() );
      }

      // apply the service template and settings
      if ( props == null ) {
         return;
      }
      serviceConfigs.put( communityId, props );

      // conditionally register this service
      if ( getSIPSoftphoneServiceProvider() != null ) {
         register( props );
      }
   }

   public void handleServiceUnavailable( String communityId, com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent evt )
   {
      // The observer is removed before the base class handles unavailability, which is the reverse
      // of the order used in handleServiceAvailable.
      Client.getInstance().removeCallObserver(this);
      super.handleServiceUnavailable( communityId, evt );

      Properties props = getConfig( communityId, evt );
      if ( LOGGER.isLoggable( Level.FINE ) )
      {
         StringBuffer sb = new StringBuffer();
         sb.append( "communityId=" ).append( communityId );
         sb.append( " config=" ).append( LoggingUtil.getPropertiesAsString( props ) );
         LOGGER.logp( Level.FINE, CNAME, "handleServiceUnavailable", sb.toString() );
      }

      // unregister this service
      if ( getSIPSoftphoneServiceProvider() != null ) {
         unregister( props );
      }
   }


   public CallId startCall(List calleeAddresses, CallOptions options)
   throws TelephonyServiceException {
      // Video calls are limited to at most 2 callee addresses.
      if ( options.isVideoCall() && calleeAddresses.size() > 2 )
      {
         // multi-party video calls not supported
         throw new TelephonyServiceException(Errors.unsupported_capability);
      }
      CallId cid = super.startCall(calleeAddresses, options);

      // A PassCodeListener is registered on the call manager for every new call.
      PassCodeListener passCodeListener = new PassCodeListener(cid.getId(), options);
      CallFactory.getInstance( ).createCallManager().addListener(passCodeListener);

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append( "callId=" ).append( cid.getId() );
         LOGGER.logp( Level.FINE, CNAME, "startCall", sb.toString() );
      }
      return cid;
   }


   /* (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider#connectIncomingCall(String, CallOptions)
    */
   public CallId connectIncomingCall(String callId, CallOptions options)
   throws TelephonyServiceException {
      CallId cid = super.connectIncomingCall( callId, options );
      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append( "callId=" ).append( callId );
         sb.append( " options=" ).append( options );
         sb.append( " cid=" ).append( cid.getId() );
         LOGGER.logp( Level.FINE, CNAME, "connectIncomingCall", sb.toString() );
      }
      return cid;
   }

   /**
    * Transfers the speficied call.
    *
    * @param cid the call identifier.
    * @param target the target address for the transfer.
    */
   public void transferCall(CallId cid, Address target) throws TelephonyServiceException {
      super.transferCall(cid, target);

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append( "callId=" ).append( cid.getId() );
         sb.append( " address=" ).append( target );
         LOGGER.logp( Level.FINE, CNAME, "transferCall", sb.toString() );
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider#endCall(CallId)
    */
   public void endCall(CallId callId) throws TelephonyServiceException
   {
      super.endCall(callId);
      if (LOGGER.isLoggable(Level.FINE)) {
         CallData callData = (CallData)callId.getProviderData();
         CallId softphoneCallId = callData != null ? callData.getSoftphoneCallId() : null;
         StringBuffer sb = new StringBuffer();
         sb.append( "callId=" ).append( callId.getId() );
         if ( softphoneCallId != null )
         {
            sb.append( " softphoneCallId=" ).append( softphoneCallId.getId() );
            sb.append( " autoAnswerLock=" ).append( autoAnswerLock );
         }
         LOGGER.logp( Level.FINE, CNAME, "endCall", sb.toString() );
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider#leaveCall(CallId)
    */
   public void leaveCall(CallId callId) throws TelephonyServiceException
   {
      super.leaveCall(callId);
      if (LOGGER.isLoggable(Level.FINE)) {
         CallData callData = (CallData)callId.getProviderData();
         CallId softphoneCallId = callData != null ? callData.getSoftphoneCallId() : null;
         StringBuffer sb = new StringBuffer();
         sb.append( "callId=" ).append( callId.getId() );
         if ( softphoneCallId != null )
         {
            sb.append( " softphoneCallId=" ).append( softphoneCallId.getId() );
            sb.append( " autoAnswerLock=" ).append( autoAnswerLock );
         }
         LOGGER.logp( Level.FINE, CNAME, "leaveCall", sb.toString() );
      }
   }

   /**
    * Adds the list of participants to the specified conference call.
    *
    * @param callId the call identifier.
    * @param participants the list of participants to add.
    * @throws TelephonyServiceException if an error occurs.
    */
   public void addParticipants(CallId callId, List participants) throws TelephonyServiceException {

      // Video with more than two call parties is not supported
      CallData callData = (CallData)callId.getProviderData();
      // Adding parties is rejected once a video call is a conference or has more than 2 joined
      // participants. This matches the limit used by the video capability check.
      if ( callData.hasVideo() && (callData.isConferenceCall() || callData.getJoinedParticipants( false ).length > 2) ) {
         throw new TelephonyServiceException(Errors.unsupported_capability);
      }

      // perform the conference operation
      super.addParticipants(callId, participants);
   }

   /**
    * Broadcast call service provider specific capabilities for a client call identifier.
    *
    * @param callId the call identifier.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void broadcastSupportedCapabilities(CallId callId) throws TelephonyServiceException {
      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append("callId=").append( callId.getId() );
         LOGGER.logp( Level.FINE, CNAME, "broadcastSupportedCapabilities", sb.toString() );
      }
      super.broadcastSupportedCapabilities(callId);
   }

   /**
    * Gets the capabilities for a client call identifier.
    *
    * @param callId the call identifier.
    * @return Returns a Set of String capability names.
    * @throws TelephonyServiceException If an error occurs.
    */
   public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
      Set<String> capabilities = new HashSet<String>();
      capabilities.addAll(super.getSupportedCapabilities(callId)); // get the SUTUser service provider capabilities

      // get the underlying softphone call services capabilities
      CallId softphoneCallId = getSoftphoneCallId(callId);
      if (softphoneCallId != null && getSIPSoftphoneServiceProvider() != null) {
         Set c = getSIPSoftphoneServiceProvider().getSupportedCapabilities(softphoneCallId);
         capabilities.addAll(c);
      }

      // override with implementation specific capabilities
      String[] names = new String[] {
         "setParticipantVolume", "video", "videoDeviceControl",
         "leaveCall", "muteParticipant", "muteCall"
      };
      for (int i=0; i<names.length; i++) {
         if (isCapabilitySupported(names[i], callId))
            capabilities.add(names[i]);
         else
            capabilities.remove(names[i]);
      }

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append("callId=").append(callId.getId());
         sb.append(" capabilities=").append(capabilities);
         LOGGER.logp( Level.FINE, CNAME, "getSupportedCapabilities", sb.toString() );
      }

      return capabilities;
   }

   /**
    * Determines if the specified service provider capability supported.
    * Override STITelephonyService to customize behavior for softphone multi-party call capabilities.
    *
    * @param capability the service provider capability.
    * @param callId The call identifier.
    *
    * @return Returns true if the service provider capability is supported, else false.
    */
   public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException {
      boolean rc = false;

      if ("setParticipantVolume".equals(capability)) {
         // cannot set the volume for any participant using the softphone
         rc = false;
      }
      else if ("video".equals(capability) || "videoDeviceControl".equals(capability)){
         // for video or video device controls, check the video related capabilities supported
         // but only in a non mutli-party context.
         boolean videoCapable = hasVideoSupport(callId);
         // multiPartyMode becomes 1 for conferences or for more than 2 joined participants. Video
         // is offered only when it stays 0.
         int multiPartyMode = 0;
         CallData data = (CallData)callId.getProviderData();
         if (data != null) {
            multiPartyMode |= data.isConferenceCall() || data.getJoinedParticipants(false).length > 2 ? 1 : 0;
         }
         rc = videoCapable && multiPartyMode == 0;
      }
      else if ("leaveCall".equals(capability) || "muteParticipant".equals(capability) || 
         "muteCall".equals(capability) || "addParticipant".equals(capability) || "redirectIncomingCall".equals(capability)) {
         // for these calls always use the SUTUser service provider capabilities
         rc = super.isCapabilitySupported(capability, callId);
      }
      else {
         // delegate to the SUTUser service provider and then softphone call services for other capabilities
         rc = super.isCapabilitySupported(capability, callId);
         // The softphone is asked only when the base class says no and a softphone mapping exists.
         if (!rc && getSIPSoftphoneServiceProvider() != null && getSoftphoneCallId(callId) != null) {
            rc = getSIPSoftphoneServiceProvider().isCapabilitySupported(capability, getSoftphoneCallId(callId));
         }
      }

      return rc;
   }

   /**
    * Determines if the specified service provider capability supported.
    *
    * @param capability the service provider capability.
    * @return Returns true if the service provider capability is supported, else false.
    */
   public boolean isCapabilitySupported(String capability) {
      boolean rc = false;

      if ("setParticipantVolume".equals(capability)) {
         rc = false; // cannot set the volume for any participant using the softphone
      }
      else if (getSIPSoftphoneServiceProvider() != null) {
         rc = getSIPSoftphoneServiceProvider().isCapabilitySupported(capability);
         rc = rc || super.isCapabilitySupported(capability);  // like mute
      }
      else {
         rc = super.isCapabilitySupported(capability);
      }

      return rc;
   }

   /**
    * Gets the participant volume between 0.0 and 1.0.
    *
    * @param callId the call identifier.
    * @param participantId the participant identifier.
    * @return Returns the participant volume.
    */
   public double getParticipantVolume(CallId callId, String participantId)
   throws TelephonyServiceException {
      return getSIPSoftphoneServiceProvider().getParticipantVolume(getSoftphoneCallId(callId), participantId);
   }

   /**
    * Sets the participant volume between 0.0 and 1.0.
    *
    * @param callId the call identifier.
    * @param participantId the participant identifier.
    * @param volume the volume.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void setParticipantVolume(CallId callId, String participantId, double volume)
   throws TelephonyServiceException {
      getSIPSoftphoneServiceProvider().setParticipantVolume(getSoftphoneCallId(callId), participantId, volume);
   }

   /**
    * Mutes the specified call participant identifier.
    * <p>
    * The softphone is muted for non conference calls, or for the local participant
    * when the "muteParticipant" capability is not supported.
    *
    * @param cid the call identifier.
    * @param participantId the call participant identifier.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void muteParticipant(CallId cid, String participantId)
   throws TelephonyServiceException {
      CallData data = (CallData)cid.getProviderData();

      // The softphone is muted for non conference calls. In a conference, it is muted only for the
      // local participant when per participant mute is unsupported. The && binds tighter than ||.
      if (!data.isConferenceCall() || !isCapabilitySupported("muteParticipant", cid) && isLocalParticipant(participantId)) {
         getSIPSoftphoneServiceProvider().muteParticipant(getSoftphoneCallId(cid), participantId);
         data.setIsMuted(true);
      }

      // update the super class to raise mute state change event
      super.muteParticipant(cid, participantId);
   }

   /**
    * Unmutes the specified call participant identifier.
    * <p>
    * The softphone is unmuted for non conference calls, or for the local participant
    * when its microphone is muted or the "muteParticipant" capability is not supported.
    *
    * @param cid the call identifier.
    * @param participantId the call participant identifier.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void unmuteParticipant(CallId cid, String participantId) throws TelephonyServiceException
   {
      CallData data = (CallData)cid.getProviderData();

      // In a conference, the local participant is also unmuted at the softphone when its
      // microphone is muted, so the device state matches the SUT state again.
      if (!data.isConferenceCall()
         || isLocalParticipant(participantId) && getAudioVideoDeviceController(cid) != null && getAudioVideoDeviceController(cid).isMicrophoneMuted()
         || isLocalParticipant(participantId) && !isCapabilitySupported("muteParticipant", cid)) {
         if(getSIPSoftphoneServiceProvider() != null){
            getSIPSoftphoneServiceProvider().unmuteParticipant(getSoftphoneCallId(cid), participantId);
         }
         data.setIsMuted(false);
      }

      // update the super class to raise mute state change event
      super.unmuteParticipant(cid, participantId);
   }


   /**
    * Sends one or more DTMF digits.
    *
    * @param cid The callId accociated with the call.
    * @param digits the DTMF digits to send as a series of characters.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void sendDtmfDigits(CallId cid, String digits) throws TelephonyServiceException
   {
      getSIPSoftphoneServiceProvider().sendDtmfDigits(getSoftphoneCallId(cid), digits);
   }

   /**
    * Sends a DTMF event.
    *
    * @param cid The callId accociated with the call.
    * @param event The DTMF event.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void sendDtmfEvent(CallId cid, int event) throws TelephonyServiceException
   {
      getSIPSoftphoneServiceProvider().sendDtmfEvent(getSoftphoneCallId(cid), event);
   }

   /**
    * Gets the audio player for the specified call.
    *
    * @param cid The callId if a specific call is being used to get the player.
    * @return Returns an audio player instance, or a null value
    * if no softphone service provider is available.
    *
    * @throws TelephonyServiceException If an error occurs.
    */
   public MediaPlayer getAudioPlayer(CallId cid) throws TelephonyServiceException {
      return getSIPSoftphoneServiceProvider() != null ? getSIPSoftphoneServiceProvider().getAudioPlayer(getSoftphoneCallId(cid)) : null;
   }


   /**
    * Puts the call on hold.
    *
    * @param cid the call identifier.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void pauseCall(CallId cid) throws TelephonyServiceException
   {
      CallData data = (CallData)cid.getProviderData();
      boolean videoCall = data.hasVideo();

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append( "callId=" ).append(cid.getId());
         sb.append(" hasVideo=").append(videoCall);
         LOGGER.logp( Level.FINE, CNAME, "pauseCall", sb.toString() );
      }

      // Video is stopped before holding, so that the call's hasVideo flag is cleared first.
      if (videoCall) {
         stopVideo(cid);
      }

      super.pauseCall(cid);

      // The softphone leg is held locally only when the call does not support 3pcc hold and
      // resume. Otherwise the base class already holds the call.
      if (data.getSoftphoneCallId() != null && !isCapabilitySupported("3pccHoldResume", cid)) {
         getSIPSoftphoneServiceProvider().pauseCall(data.getSoftphoneCallId());
      }

      // Play hold tone for the softphone
      if(getVoiceChatDeviceController() != null)
      {
         String pauseCallSound = getVoiceChatDeviceController().getPauseCallSound();
         if (pauseCallSound != null) {
            // getAudioPlayer returns null without a softphone provider. Here it is reached only
            // when a voice controller exists, which also comes from that provider.
            getAudioPlayer(cid).play(pauseCallSound);
         }
      }
   }

   /**
    * Take the call off hold.
    *
    * @param cid the call identifier.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void resumeCall(CallId cid) throws TelephonyServiceException
   {
      super.resumeCall(cid);

      CallData data = (CallData)cid.getProviderData();
      if (data != null && data.getSoftphoneCallId() != null && !isCapabilitySupported("3pccHoldResume", cid)) {
         // pause the active call before resuming the held call
         CallData actCallData = getSUTCallManager().getActiveCallData(cid.getId());
         if(actCallData != null){
            getSIPSoftphoneServiceProvider().pauseCall(actCallData.getSoftphoneCallId());
         }
         getSIPSoftphoneServiceProvider().resumeCall(data.getSoftphoneCallId());
      }

      // Play resume tone for the softphone
      if(getVoiceChatDeviceController() != null)
      {
         String resumeCallSound = getVoiceChatDeviceController().getResumeCallSound();
         if (resumeCallSound != null) {
            getAudioPlayer(cid).play(resumeCallSound);
         }
      }
   }

   /**
    * Merges two calls, stopping video on each call first.
    *
    * @param cid1 The callId for the first call.
    * @param cid2 The callId for the second call.
    * @throws TelephonyServiceException If an error occurs.
    */
   public void mergeCalls(CallId cid1, CallId cid2) throws TelephonyServiceException
   {
      // Video is stopped on both calls before merging, because multi-party video is not supported.
      CallId[] cids = {cid1, cid2};

      for (int i = 0; i < cids.length; i++) {
         CallData data = (CallData)cids[i].getProviderData();
         boolean videoCall = data.hasVideo();

         if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();
            sb.append( "callId=" ).append(cids[i].getId());
            sb.append(" hasVideo=").append(videoCall);
            LOGGER.logp( Level.FINE, CNAME, "mergeCalls", sb.toString() );
         }

         if (videoCall) {
            stopVideo(cids[i]);
         }
      }

      super.mergeCalls(cid1, cid2);
   }

   /**
    * Executes a command.
    * 
    * @param command the command identifier.
    * @param options the command arguments.
    * @param callId the call identifier.
    * @param participantId the call participant identifier.
    * @return Returns an optional object.
    * @throws TelephonyServiceException If this implementation does not support this capability.
    */
   public Object executeCommand(String command, Object options, CallId callId, String participantId)
   throws TelephonyServiceException {
      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append( "commandId=" ).append( command );
         sb.append( " options=" );
         if (options != null && options instanceof Object[]) {
            sb.append( Arrays.toString((Object[])options));
         }
         else {
            sb.append( options );
         }
         sb.append( " callId=" );
         if (callId != null) { sb.append(callId.getId()); }
         sb.append( " participantId=" ).append( participantId );
         LOGGER.logp( Level.FINE, CNAME, "executeCommand", sb.toString() );
      }

      Object rc =null;

      // resolve endpoint addresses supported by this call service provider
      if (command != null && command.equals("resolveEndpointAddress")
         && options != null && options.getClass().isArray()) {

         Object[] args = (Object[])options;
         for (int i=0; i<args.length; i++) {
            Object arg = args[i];
            if (arg instanceof EndpointDescriptor) {
               EndpointDescriptor ep = (EndpointDescriptor)arg;

               // get the softphone address for the specified endpoint descriptor
               if (ep != null && ep.isComputer() && getSTIDeviceManager() != null) {
                  rc = getSTIDeviceManager().getSoftphoneAddressUri();
                  return rc;
               }
            }
         }
      }

      // resolve call service provider properties
      else if (command != null && command.equals("resolveCallServiceProviderProperties")
         && options != null && options.getClass().isArray()) {

         // match the service provider identifier to the supported service
         // provider using this call service provider
         Object[] args = (Object[])options;
         // Expects exactly two arguments, the first being a service provider id. Any other length
         // gives null.
         if (args.length == 2) {
            String serviceProviderId = args[0].toString();
            if (getServiceProviderId().equals(serviceProviderId)) {
               Properties props = new Properties();
               addProviderProperties(props);
               rc = props;
            }
         }
      }

      // resolve call service provider capabilities
      else if (command != null && command.equals("resolveCallServiceProviderCapability")
         && options != null && options.getClass().isArray()) {

         // match the service provider identifier with the one configured
         // for this call service provider and the capability specified
         Object[] args = (Object[])options;
         // Expects exactly three arguments: the provider id at index 0 and the capability at index
         // 2.
         if (args.length == 3) {
            String serviceProviderId = args[0].toString();
            String capability = args[2].toString();
            if (getServiceProviderId().equals(serviceProviderId)) {
               rc = isCapabilitySupported(capability);
            }
         }
      }

      // super when not handled here
      else {
         rc = super.executeCommand( command, options, callId, participantId );
      }

      return rc;
   }


   /**
    * Gets the phone device controller of the SIP softphone service provider.
    * @return Returns the phone device controller, or null if not available.
    * @throws TelephonyServiceException If an error occurs.
    */
   public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException
   {
      PhoneDeviceController controller = null;
      AbstractSoftphoneServiceProvider softphoneProvider = getSIPSoftphoneServiceProvider();
      if (softphoneProvider != null) {
         controller = softphoneProvider.getPhoneDeviceController();
      }
      return controller;
   }


   /**
    * Gets the SIP softphone service provider.
    *
    * @return Returns the SIP softphone service provider.
    */
   protected AbstractSoftphoneServiceProvider getSIPSoftphoneServiceProvider() {
      return Activator.getSIPSoftphoneServiceProvider();
   }


   /**
    * Auto answer applies to the softphone endpoint only.
    * @param callId the call identifier.
    * @return Returns true if the softphone call should be auto answered.
    */
   protected boolean shouldAutoAnswerSoftphoneCall(String callId, CallOptions options, List participants, boolean requireInactiveSoftphone) {
      boolean shouldAutoAnswer = false;

      if(callId != null){

         // no auto answer while a softphone call is active, if required
         CallId activeSoftphoneCallId = getActiveSoftphoneCall();
         if (requireInactiveSoftphone && activeSoftphoneCallId != null) {
            shouldAutoAnswer = false;
            if (LOGGER.isLoggable(Level.FINE)) {
               LOGGER.logp(Level.FINE, CNAME, "shouldAutoAnswerSoftphoneCall",
                  "callId=" + callId + " requireInactiveSofphone=" + requireInactiveSoftphone +
                  " activeSoftphoneCall=" + activeSoftphoneCallId.getId() + " wait=" + shouldAutoAnswer);
            }
         }
         else if(options != null){
            String addressUri = options.getProperties().getProperty("addressUri");
            if(isSoftphoneAddressUri(addressUri)){
               shouldAutoAnswer = true;
            }
            if (LOGGER.isLoggable(Level.FINE)) {
               LOGGER.logp(Level.FINE, CNAME, "shouldAutoAnswerSoftphoneCall",
                  "callId=" + callId + " addressUri=" + addressUri + " wait=" + shouldAutoAnswer);
            }
         }
         else if(participants != null){
            for(int iaddr = 0; iaddr < participants.size() && !shouldAutoAnswer; iaddr++){
               String addressUri = ((Address)participants.get(iaddr)).getAddressUri();
               if(isSoftphoneAddressUri(addressUri)){
                  shouldAutoAnswer = true;
               }
               if (LOGGER.isLoggable(Level.FINE)) {
                  LOGGER.logp(Level.FINE, CNAME, "shouldAutoAnswerSoftphoneCall",
                     "callId=" + callId + " addressUri=" + addressUri + " wait=" + shouldAutoAnswer);
               }
            }
         }
      }

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append("callId=").append(callId);
         sb.append(" options=").append(options);
         sb.append(" addresses=").append(participants);
         sb.append(" requireInactiveSofphone=").append(requireInactiveSoftphone);
         sb.append(" wait=").append(shouldAutoAnswer);
         LOGGER.logp( Level.FINE, CNAME, "shouldAutoAnswerSoftphoneCall", sb.toString());
      }

      return shouldAutoAnswer;
   }

   /**
    * Ends the softphone call 10000 ms later, and only if no SUT call other than this one still
    * shares it by then. This lets transfers or consultation calls take over the softphone leg
    * first.
    */
   protected void endSoftphoneCall(final CallId callId){
      final CallId softphoneCallId = getSoftphoneCallId(callId);
      if(getSIPSoftphoneServiceProvider() != null && getSIPSoftphoneServiceProvider().isValid(softphoneCallId)){
         Job j = new Job("endSoftphoneCall") {
            protected IStatus run(IProgressMonitor monitor) {
               try {
                  final CallId[] callIds = getCallsForSoftphoneId(softphoneCallId);

                  // end the softphone call if there is one user
                  if (callIds.length == 0 || (callIds.length == 1 && callIds[0].getId().equals(callId.getId()))) {
                     AbstractSoftphoneServiceProvider softphoneProvider = getSIPSoftphoneServiceProvider();
                     if (softphoneProvider != null) {
                        softphoneProvider.endCall(softphoneCallId);
                     }
                  }
               }
               catch (Throwable e) {
                  LOGGER.logp(Level.FINE, CNAME, "endSoftphoneCall", e.toString(), e);
               }
               return Status.OK_STATUS;
            }
         };

         // end the softphone call after a delay
         j.schedule(10000);
      }
   }

   /**
    * Reserves an auto answer slot for an outdial so that the next alerting softphone call is bound
    * to this CallId. The list holds at most one pending CallId when the caller waits here; a
    * second caller blocks on wait() until handleAlerting or removeAutoAnswerCallId removes the
    * entry and calls notifyAll(). Any exception, including an interrupt, is logged and the CallId is
    * then not added.
    */
   protected void addAutoAnswerCallId(CallId callId) {
      long startTime = System.currentTimeMillis();
      try {
         boolean wasEmpty = true;
         synchronized (autoAnswerLock) {
            // The wait is repeated until the list is empty, since notifyAll wakes every waiter.
            while (!autoAnswerLock.isEmpty()) {
               wasEmpty = false;
               autoAnswerLock.wait();
            }
            autoAnswerLock.add(callId);
         }

         if (LOGGER.isLoggable(Level.FINE)) {
            CallData callData = (CallData)callId.getProviderData();
            CallId softphoneCallId = callData != null ? callData.getSoftphoneCallId() : null;
            StringBuffer sb = new StringBuffer();
            sb.append("callId=").append(callId.getId());
            sb.append(" empty=").append(wasEmpty);
            if (softphoneCallId != null) {
               sb.append(" softphoneCallId=").append(softphoneCallId.getId());
            }
            sb.append(" autoAnswerLock=").append(autoAnswerLock);
            sb.append(" elapsed time=").append( (System.currentTimeMillis()-startTime) );
            LOGGER.logp(Level.FINE, CNAME, "addAutoAnswerCallId", sb.toString());
         }
      }
      catch (Throwable e) {
         LOGGER.logp(Level.FINE, CNAME, "addAutoAnswerCallId", e.toString(), e);
      }
   }

   /**
    * Drops the reservation on a separate thread because it first waits up to 10000 ms on the lock.
    * That gives a pending alert the chance to take the CallId through handleAlerting before it is
    * removed here.
    */
   protected void removeAutoAnswerCallId(final CallId cid) {
      // clear any existing auto answer reservation
      new Thread() {
         public void run() {
            try {
               long startTime = System.currentTimeMillis();
               boolean removed = false;
               synchronized (autoAnswerLock) {
                  autoAnswerLock.wait(10000);
                  // Remove and notify only if handleAlerting did not already take this CallId. The
                  // notifyAll wakes the threads blocked in addAutoAnswerCallId.
                  if (autoAnswerLock.contains(cid)) {
                     autoAnswerLock.remove(cid);
                     removed = true;
                     autoAnswerLock.notifyAll();
                  }
               }

               if (LOGGER.isLoggable(Level.FINE)) {
                  CallData callData = (CallData)cid.getProviderData();
                  CallId softphoneCallId = callData != null ? callData.getSoftphoneCallId() : null;
                  StringBuffer sb = new StringBuffer();
                  sb.append("callId=").append(cid.getId());
                  sb.append(" removed=").append(removed);
                  if (softphoneCallId != null) {
                     sb.append(" softphoneCallId=").append(softphoneCallId.getId());
                  }
                  sb.append(" autoAnswerLock=").append(autoAnswerLock);
                  sb.append(" elapsed time=").append( (System.currentTimeMillis()-startTime) );
                  LOGGER.logp(Level.FINE, CNAME, "removeAutoAnswerCallId", sb.toString());
               }
            }
            catch (Throwable e) {
               LOGGER.logp(Level.FINE, CNAME, "removeAutoAnswerCallId", e.toString(), e);
            }
         }
      }.start();
   }


   /**
    * Gets the call identifier associated with a particular local call identifier.
    * 
    * @param callId the local call identifier.
    * @return Returns the apparent softphone call identifier.
    */
   protected CallId getSoftphoneCallId(String callId) {
      CallId softphoneCallId = null;

      if(callId != null){
         Enumeration callIds = getSUTCallManager().getCallIds();
         while(callIds != null && callIds.hasMoreElements()){
            CallId currentCallId = (CallId)callIds.nextElement();
            CallId currentSftId = getSoftphoneCallId(currentCallId);
            if(currentSftId != null && callId.equals(currentSftId.getId())){
               softphoneCallId = currentCallId;
               break;
            }
         }
      }

      return softphoneCallId;
   }


   /**
    * Gets the call identifier associated with a particular local call identifier.
    * 
    * @param callId the local call identifier.
    * @return Returns the apparent softphone call identifier.
    */
   protected CallId getSoftphoneCallId(CallId callId) {
      CallId softphoneCallId = callId;

      if(callId != null && callId.getProviderData() != null){
         softphoneCallId = ((CallData)callId.getProviderData()).getSoftphoneCallId();
      }

      if (callId != null && softphoneCallId != null) {
         if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "getSoftphoneCallId",
               "callId=" + callId.getId() + " softphoneCallId=" + softphoneCallId.getId());
         }
      }

      return softphoneCallId;
   }


   /**
    * Gets the active call identifier for the specified softphone call id.
    * @param cid the softphone call identifier.
    * @return Returns the active call identifier.
    */
   protected CallId getActiveCall(CallId cid) {
      CallId activeCallId = null;
      Enumeration cids = getSUTCallManager().getCallIds();
      while (cids.hasMoreElements()) {
         CallId cid1 = (CallId)cids.nextElement();
         if (cid1.getProviderData() == null) {
            continue;
         }
         CallData cd1 = (CallData)cid1.getProviderData();
         CallId sftCid1 = cd1.getSoftphoneCallId();
         if ((sftCid1 != null) && (sftCid1.equals(cid))) {
            if (!cd1.isHeld()) {
               activeCallId = cid1;
               break;
            }
         }
      }

      return activeCallId;
   }

   /**
    * Gets the call identifiers associated with the specified softphone call identifier.
    * Since the local call identifier can have multiple call parties, more than one call party
    * may map to the same softphone call identifier instance.
    * 
    * @param cid the softphone call identifier.
    * @return Returns a list of zero or more call identifiers.
    */
   protected CallId[] getCallsForSoftphoneId(CallId cid) {
      ArrayList cids = new ArrayList(2);
      Enumeration e = getSUTCallManager().getCallIds();
      while (e.hasMoreElements()) {
         CallId sutCallId = (CallId)e.nextElement();
         if (sutCallId.getProviderData() != null) {
            CallData callData = (CallData)sutCallId.getProviderData();
            CallId softphoneCallId = callData.getSoftphoneCallId();
            if (softphoneCallId != null && softphoneCallId.equals(cid)) {
               cids.add(sutCallId);
            }
         }
      }
      CallId[] callIds = new CallId[cids.size()];
      cids.toArray(callIds);
      return callIds;
   }


   /**
    * Dispatches the specified call event to all call listeners.
    * 
    * @param event the call event.
    */
   protected void dispatchEvent(CallEvent event) {
      String callId = event.getCallId();
      String type = event.getEventType();
      String participantId = event.getParticipantId();

      if (LOGGER.isLoggable(Level.FINE)) {
         StringBuffer sb = new StringBuffer();
         sb.append("callId=").append(callId);
         sb.append(" eventType=").append(type);
         sb.append(" providerId=");
         if (event instanceof com.ibm.collaboration.realtime.telephony.event.ServiceEvent) {
            com.ibm.collaboration.realtime.telephony.event.ServiceEvent serviceEvent = (com.ibm.collaboration.realtime.telephony.event.ServiceEvent)event;
            sb.append(serviceEvent.getProviderId());
            sb.append(" serviceType=").append(serviceEvent.getServiceType());
            sb.append(" communityHost=").append(CommunityUtil.getCommunityHost(serviceEvent.getCommunityId()));
            sb.append(" communityId=").append(serviceEvent.getCommunityId());
         }
         else if (event instanceof ProviderPropertiesEvent) {
            Properties props = ((ProviderPropertiesEvent)event).getProperties();
            sb.append(props.getProperty("ServiceProviderId"));
            sb.append(" props=").append(LoggingUtil.getPropertiesAsString(props));
         }
         else {
            sb.append(" participantId=").append(participantId);
         }
         sb.append(" reason=").append(event.getReason());
         sb.append(" details=").append(event.getDetails());
         sb.append(" providerData=").append(event.getProviderData());
         LOGGER.logp(Level.FINE, CNAME, "dispatchEvent", sb.toString());
      }

      // call super to dispatch the event
      super.dispatchEvent(event);

      // raise the ready event for joined softphone consultation calls
      try {
         // the local user connecting to a softphone consultation call makes it ready
         if ("participantConnected".equals(type) && event.getParticipantId().equals(getSUTUserManager().getLocalUserId())) {
            CallId cid = getCallId(callId);
            CallData cd = (CallData)cid.getProviderData();

            if (isSoftphoneConsultationCall(cid) && !cd.isReady()) {
               // send the callReady event to the client
               CallEvent callReady = CallEventFactory.getInstance().createCallEvent();
               callReady.setEventType("callReady");
               callReady.setCallId(callId);
               super.dispatchEvent(callReady);
               cd.setIsReady(true);  // don't send another ready event even if user reconnects
            }
         }

         // reflect the ready state on this call
         else if ("callReady".equals(type)) {
            CallId cid = getCallId(callId);
            CallData cd = (CallData)cid.getProviderData();
            cd.setIsReady(true);
         }
      }
      catch (Throwable e) {
         LOGGER.logp(Level.FINE, CNAME, "dispatchEvent", e.toString(), e);
      }
   }


   /**
    * Gets the configuration property values.
    */
   private Properties getConfig(String communityId, com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent evt) {
      Properties props = evt.getConfiguration();
      if (props == null || props.size() < 2) {
         // fallback to last template if a service unavailable occurs and the template is not provided
         props = serviceConfigs.get(communityId);
      }

      if (props != null) {
         // map the configuration keys
         for (int i=0; i<configKeys.length; ++i) {
            String value = (String)props.remove(configKeys[i][0]);
            if (value != null) {
               props.setProperty(configKeys[i][1], value);
            }
         }

         // ensure username has correct format
         String userName = props.getProperty("sip.user.name");
         // Assumes that every template has a user name. A missing name fails here with an
         // exception.
         if (!userName.startsWith("sip:")) {
            props.setProperty("sip.user.name", "sip:" + userName);
         }

         // default properties
         props.setProperty("community.id", communityId);
      }

      if (props == null) {
         return null;
      }

      // set the audio codec preference list
      String audioCodecs =
         Preferences.getPreferences().getString("media.session.audio.codecs.sut9");
      if (audioCodecs == null || audioCodecs.isEmpty()) {
         audioCodecs = DEFAULT_SUT_AUDIO_CODECS;
      }
      props.put("av.audioCodecPreferenceList", audioCodecs);

      // set the video codec preference list
      String videoCodecs =
         Preferences.getPreferences().getString("media.session.video.codecs.sut9");
      if (videoCodecs == null || videoCodecs.isEmpty()) {
         videoCodecs = DEFAULT_SUT_VIDEO_CODECS;
      }
      props.put("av.videoCodecPreferenceList", videoCodecs);

      // set the annex B preference
      boolean annexB = Preferences.getPreferences().getBoolean(SUTSoftphoneServiceProvider.ANNEXB_PREFERENCE);
      props.put("sut.annexbEnable", Boolean.toString(annexB));

      // set the NAT traversal enabled setting
      String natEnabled =
         Preferences.getPreferences().getString("nat.enabled.sut9");
      // NAT traversal is enabled by any non empty preference value, whatever that value is.
      props.setProperty("av.enableNATTraversal", natEnabled != null && !natEnabled.isEmpty() ? "true" : "false");

      // when the blue bundle is installed, ensure the phonegrid private subnet preference is set
      if (null != Platform.getBundle("com.ibm.collaboration.realtime.telephony.sti.blue")) {
         PhonegridPlugin plugin = PhonegridPlugin.getDefault();

         String privateSubnet = plugin != null ? plugin.getPluginPreferences().getString("PRIVATE_SUBNET") : null;
         if (plugin != null) {
            // The private subnet is reset to "9." whenever the stored value does not start with
            // it.
            if (privateSubnet == null || !privateSubnet.startsWith("9.")) {
               plugin.getPluginPreferences().setValue("PRIVATE_SUBNET", "9.");
               plugin.savePluginPreferences();
            }
         }
      }

      return props;
   }


   /**
    * Gets the internal call service provider identifier using community, user, proxy properties.
    * 
    * @param communityId the community identifier.
    * @param props the service configuration properties.
    * @return Returns the call service provider identifier.
    */
   private String getServiceProviderId(String communityId, Properties props) {
      String serviceId = null;

      String user = props.getProperty("sip.user.name");
      String proxy = props.getProperty("sip.proxy.address");

      Properties[] templates = serviceConfigs.values().toArray(
         new Properties[serviceConfigs.size()]);
      for (int i=0; i<templates.length; i++) {
         Properties template = templates[i];
         String cid = template.getProperty("community.id","");
         String sip = template.getProperty("sip.user.name","");
         String pro = template.getProperty("sip.proxy.address","");
         if (communityId.equals(cid) && user.equals(sip) && proxy.equals(pro)) {
            serviceId = getServiceProviderId();
            break;
         }
      }

      return serviceId;
   }

   /**
    * Determines if video is supported for the specified call identifier.
    *
    * @param callId The call identifier.
    */
   private boolean hasVideoSupport(CallId callId) {

      // always video support, softphone behavior takes care of the rest

      return true;
   }


   /**
    * Determines if the specified identifier is for the local participant.
    *
    * @param userId The user identifier.
    */
   private boolean isLocalParticipant(String userId) {
      boolean rc = false;

      try {
         if (userId != null) {
            rc = userId.equals(getSUTUserManager().getLocalUserId());
         }
      }
      catch (Throwable e) {
         LOGGER.logp(Level.SEVERE, CNAME, "isLocalParticipant", e.toString(), e);
      }

      return rc;
   }


   /**
    * Perform the register operation.
    * @param props
    */
   private void register( final Properties props )
   {
      executor.submit(
         new Runnable() {
            public void run( ) {
               try {
                  addEncrytion(props);
                  getSIPSoftphoneServiceProvider().register( props );
               }
               catch (Throwable e) {
                  LOGGER.logp( Level.SEVERE, CNAME, "register", NLS.bind(
                     LogMessages.warn_problem_softphone_configuration, e.toString() ), e );
               }
            }
         }
      );
   }

   /**
    * Sets the SUT encryption property from the conference service configuration
    * or media policy, retrying for a limited time.
    * @param props
    */
   private void addEncrytion( Properties props )
   {
      String communityId;
      Properties propereties;
      Policy policy;
      String encryption;
      long timeOut = System.currentTimeMillis() + 30000;

      // set SUT encryption property
      communityId = props.getProperty("community.id", "");
      if(communityId.trim().length() > 0){
         do {
            String confIntf = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
            ServiceProvider provider = ProviderFactory.getInstance().createServiceProviderManager().getProvider( confIntf, communityId );
            if(provider != null){
               propereties = provider.getConfigurationProperties();
               if ( propereties != null ) {
                  String mediaserverBuildVersion = propereties.getProperty("MediaServerBuildVersion");

                  // Assumes that MediaServerBuildVersion is present and not empty.
                  if (mediaserverBuildVersion.charAt(0) == '8'){
                     encryption = propereties.getProperty("av.encryption","");

                     if ("2".equals(encryption)) {
                        props.setProperty("sut.encryption","0");
                        break;
                     }
                     else if (encryption.length() > 0){
                        props.setProperty("sut.encryption",encryption);
                        break;
                     }

                     encryption = propereties.getProperty("av.enableClientEncryption","");
                     if (encryption.length() > 0){
                        props.setProperty("sut.encryption",encryption);
                        break;
                     }
                  }
                  else {
                     policy = MediaPolicyResolver.getInstance().getMediaPolicy(communityId, "av.enableClientEncryption");
                     if (policy != null){
                        props.setProperty("sut.encryption",((Integer)policy.getAttrValue()).toString());
                        break;
                     }
                  }
               }
            }
            try {
               Thread.sleep(5* 1000);
            } catch (InterruptedException e) {
               LOGGER.logp( Level.SEVERE, CNAME, "addEncrytion", e.toString(), e );
            }
         }while(System.currentTimeMillis() < timeOut);

      }

      if(props.getProperty("sut.encryption", "").equals("")){
         props.setProperty("sut.encryption","0");
      }
   }

   /**
    * Perform the unregister operation.
    * 
    * @param props
    */
   private void unregister( final Properties props )
   {
      executor.submit(
            new Runnable() {
               public void run( ) {
                  try {
                     getSIPSoftphoneServiceProvider().unregister( props );
                  }
                  catch (Throwable e) {
                     LOGGER.logp( Level.FINE, CNAME, "unregister", e.toString(), e );
                  }
               }
            }
      );
   }


   /**
    * Leaves all softphone calls owned by the specified community and warns the user.
    */
   private void leaveSoftphoneCalls(final String communityId) {
      try {
         if (communityId == null) { return; }

         Enumeration callIds = getSUTCallManager().getCallIds();
         while (callIds.hasMoreElements()) {
            CallId cid1 = (CallId)callIds.nextElement();
            CallData cd = (CallData)cid1.getProviderData();
            CallId sftCid1 = cd != null ? cd.getSoftphoneCallId() : null;

            if (LOGGER.isLoggable(Level.FINE)) {
               StringBuffer sb = new StringBuffer();
               sb.append( "communityId=" ).append( communityId );
               sb.append( " cid=" ).append( cid1.getId() );
               sb.append( " cid.communityId=" ).append( cid1.getCommunityId() );
               if (sftCid1 != null) {
                  sb.append( " softphoneCallId=" ).append( sftCid1.getId() );
                  sb.append( " softphoneCallId.communityId=" ).append( sftCid1.getCommunityId() );
               }

               LOGGER.logp( Level.FINE, CNAME, "leaveSoftphoneCalls", sb.toString() );
            }

            // match either the call or the softphone call community
            if (sftCid1 != null && (communityId.equals(cid1.getCommunityId()) || communityId.equals(sftCid1.getCommunityId()))) {

               String []  allParticipantIds = cd.getAllParticipantIds();
               leaveCall(cid1);

               String msg = Messages.dlg_connection_conference_call_failed_msg;
               if(allParticipantIds.length == 1)
               {
                  Person person = PeopleUtil.getPerson(allParticipantIds[0], cid1.getCommunityId());
                  msg = NLS.bind(Messages.dlg_connection_call_failed_msg, person.getDisplayName());
               }
               LOGGER.logp(Level.WARNING, CNAME, "leaveSoftphoneCalls", cid1.getId() + " " +msg);

               // Display info
               final String msgf = msg;
               DisplayLoop.getDisplay().asyncExec(new Runnable() {
                  public void run() {
                     MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                            Messages.dlg_connection_failed_title, msgf);
                  }
               });
            }
         }

      }
      catch (Throwable e) {
         LOGGER.logp(Level.FINE, CNAME, "leaveSoftphoneCalls", e.toString(), e);
      }
   }


   /**
    * Creates a call listener proxy instance for the specified call identifier.
    * @param callId           the SIP connect call identifier.
    * @param softphoneCallId  the softphone call identifier.
    *
    * @return Returns a call listener proxy instance.
    */
   protected CallListener createCallListenerProxy(final String callId, final CallId softphoneCallId) {
      final String sipCallId = callId;

      return new CallListener () {
         public void processCallEvent(final CallEvent evt) throws TelephonyServiceException {
            String cid = evt.getCallId();
            if (cid != null && cid.equals(sipCallId)) {
               dispatch(new Runnable() {
                  public void run() {
                     try {
                        CallId[] sutCallIds = getCallsForSoftphoneId(softphoneCallId);
                        for (int i=0; i<sutCallIds.length; ++i) {
                           CallId sutCallId = sutCallIds[i];
                           CallData callData = (CallData)sutCallId.getProviderData();
                           if (!callData.isHeld()) {
                              if (!softphoneCallId.getId().equals(sutCallId.getId())) {
                                 String sutCid = sutCallId.getId();
                                 evt.setCallId(sutCid);
                                 if (LOGGER.isLoggable(Level.FINE)) {
                                    String text = new StringBuffer().append("callId=")
                                    .append(evt.getCallId()).append(" eventType=")
                                    .append(evt.getEventType()).append(" sipCallId=")
                                    .append(sipCallId)
                                    .append(" softphoneCallId=").append(softphoneCallId.getId())
                                    .append(" sutCallId=").append(sutCid)
                                    .toString();
                                    LOGGER.logp(Level.FINE, CNAME, "processCallEvent", text);
                                 }

                                 if ("callProperties".equals(evt.getEventType())) {
                                    broadcastSupportedCapabilities(sutCallId);
                                 }
                                 else {
                                    dispatchEvent(evt);
                                 }
                              }
                           }
                        }
                     }
                     catch (Throwable e) {
                        LOGGER.logp(Level.WARNING, CNAME, "processCallEvent", e.toString(), e);
                     }
                  }
               });
            }
         }
      };
   }

  public  List<String> getAllowedVideoLayouts(CallId callId, boolean resolveMultipleLocalLayouts)
  throws TelephonyServiceException
  {
    return null;
  }

    public void setVideoLayout(CallId callId, String layout) { // not supported
    }

    public void joinPlace(final java.util.List places, final CallOptions options) throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException {}

    public void leavePlace(String placeId) throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException {}

    public void dockUndockCallWindow(CallId cid, Canvas parent) throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException {}

    public void aboutToDockUndockCallWindow(CallId cid) throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException {}

    public void showHideVideoCanvasCitrix(CallId cid, boolean show) throws TelephonyServiceException {}


    public void muteLockedParticipant(CallId callId, String participantId,
         boolean lock) throws TelephonyServiceException {
    }


    public void silenceParticipantAudio(CallId callId, String participantId,
       boolean lock) throws TelephonyServiceException {
    }

}
