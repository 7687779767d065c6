/*
 * Acts as the process-wide phone grid endpoint, a singleton that opens the UDP audio transport
 * (and optionally video) on the first free port from a base, starts the server engine in the
 * background and picks which local IP address to advertise. Device, volume and alert-sound
 * settings pass straight through to the static GIPSGeneral and GIPSChannel helpers. SIP support
 * builds a device URI from the display name, internal caller ID and current server IP, then
 * registers one request URI per SIP ID with a proxy. Outgoing invites and conferences open a
 * PhoneGridSession, poll until it is open, then act on it; incoming SIP events become invites that
 * are fanned out to registered listeners, often on background Eclipse jobs. init must succeed
 * before enableSIP can run, and enableSIP before registerSIP, while all local file playback shares
 * one channel guarded by playChannelLock.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGrid;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.NativeLogging;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerController;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.IMServerEngine;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPCallEventHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Registration;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Cancel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Dial;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Status;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoTransport;
import com.ibm.mpeg4.audio.AudioInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Implements PhoneGrid for its callers and SIPCallEventHandler so that enableSIP can attach it to
 * the SIP factory, after which SIP events reach processCallEvent.
 */
public class Client implements PhoneGrid, SIPCallEventHandler {

  /**
   * Base UDP port for audio: init scans upward from it in steps of two, and the video port starts
   * two above it.
   */
  private static final int DEFAULT_PORT = 20830;
  /**
   * Only reported through getMaxCallers; nothing in this class checks a call count against it.
   */
  private static final int MAX_CALLERS = 5;
  private static final int MAX_VIDEO_CALLERS = 2; 
  /**
   * Set by enableSIP after the event handler is attached; registerSIP throws until it is true.
   */
  private boolean sipEnabled;
  /**
   * Public and static so other classes can log through the same package-named logger.
   */
  public static final Logger logger = Logger.getLogger(Client.class.getPackage().getName());
  /**
   * Index 0 is the preferred address and becomes currentServerIP; updateServerIP reorders this
   * array and replaces it with a longer copy when a new address appears.
   */
  private String[] serverIP = new String[0]; // Using the host list as the list of local host IP.
  /**
   * Created on demand by getInstance under the class lock and never reset, so every caller shares
   * one client.
   */
  private static Client instance = null;
  /**
   * The one channel for local file playback; each play method replaces it and clears it to null
   * when playback ends or is stopped, so null means nothing is playing.
   */
  GIPSChannel playChannel = null;
  /**
   * Monitor for playChannel: play methods wait on it in 250 ms slices, and stopPlayingFile
   * notifies it to wake a waiting player early.
   */
  Object playChannelLock = new Object();
  /**
   * Trace file path built once by the static initializer; it stays null if building the path
   * throws.
   */
  private static String logFileGIPS;
  static {
    try{
      // The current time in milliseconds gives each run its own trace file name, of the form
      // GIPSTrace<millis>.txt inside the workspace logs folder.
      long uid = System.currentTimeMillis();
      String loc =  Platform.getLocation().toFile().getAbsolutePath()+File.separator +"logs"+File.separator;
      logFileGIPS = loc +"GIPSTrace"+uid+".txt";
    }catch (Exception e) {
      // Any exception while building the path is only logged, so class loading never fails here.
      if(logger.isLoggable(Level.SEVERE))
        logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }
  
  /**
   * Kept locally as well as pushed to SIP, so getDNDMode answers even when SIP is unavailable.
   */
  private boolean dndMode = false;
  /**
   * Only stored here and read back by isVoiceMailForward.
   */
  private boolean voiceMailForward = false;
  /**
   * Static so that the static getServerPort and the nested UpdateAudioJob can read and change it;
   * init writes the port it managed to open.
   */
  private static int port = DEFAULT_PORT;
  /**
   * Also static; initVideo and UpdateVideoJob change it.
   */
  private static int serverVideoPort = Client.DEFAULT_PORT + 2;
  /**
   * Every notify method copies this with getListeners before iterating, so listeners can be added
   * or removed while a notification is being delivered.
   */
  protected ListenerList listeners = new ListenerList();
  /**
   * Created by startAudioTest and torn down by stopAudioTest, together with testInChannel.
   */
  private GIPSChannel testOutChannel;
  private GIPSChannel testInChannel;
  /**
   * Volatile because enableSIP and startAudioTest read it without the instance lock, while init
   * and destroy write it under that lock.
   */
  private volatile boolean isRunning = false;
  /**
   * Rebuilt by enableSIP and updateServerIP; enableSIP writes the display name bare, while
   * updateServerIP wraps it in double quotes.
   */
  private String deviceURIInternal;
  /**
   * Null until registerSIP runs, and unregisterSIP does nothing while it is null.
   */
  private String sipProxy;
 
  /**
   * Address placed in the SIP device URI; init first sets it to serverIP[0], and updateServerIP
   * can change it later.
   */
  protected String currentServerIP;
  /**
   * A single placeholder entry, so getRequestURIs yields one URI even before enableSIP supplies
   * real IDs.
   */
  private String[] sipIDs = new String[] { "N/A" }; //$NON-NLS-1$
  /**
   * 5060 is the standard SIP port; enableSIP replaces it.
   */
  private int sipPort = 5060;
  /**
   * Serializes startAudioTest so two callers cannot each create a pair of test channels at once.
   */
  private final Object testChannelLock = new Object();

  /**
   * Becomes true once an address matching the PRIVATE_SUBNET preference is chosen and is never
   * reset; after that, addresses outside the subnet are no longer moved to the front or handed to
   * the mixer.
   */
  private boolean privateNetworkDetected = false;

  private String displayName;
  private String callerIDExternal;
  /**
   * callerIDInternal and callerIDExternal are the two values that setCallerIdInternal switches
   * between.
   */
  private String callerIDInternal;

  /**
   * Only getIPType writes this, and it only ever sets it to true; updateServerIP uses it to choose
   * its address filters and to compare IP versions.
   */
  private boolean isIPv6= false;    
  /**
   * Upper bound in milliseconds for how long sendTelephonyInviteCancel polls for its session to
   * open.
   */
  private int pgsOpenTimoutMsec=3000;

  /**
   * Fills serverIP early from the default community host, so getUserIP returns addresses even
   * before init.
   */
  private Client() {
    // Null when there is no default community; hostName then stays null and no IPv6 preference is
    // applied.
    Community community = CommunityUtil.getDefaultCommunity();
    String hostName = null;
    if(community != null ){
      hostName = community.getHost();
    }
    serverIP = getLocalIpAddresses(hostName);
  }
  
  /**
   * Always passes true as the first argument, so this call can only switch the setting on, with
   * the given value.
   */
  public void setNR(int value) throws PhoneGridException {
    GIPSGeneral.setNSStatus(true, value);
    
  }

  /**
   * The SIP factory is updated only when SIP is available, but the local flag is always stored.
   */
  public void setDNDMode(boolean dndMode) {
    if(logger.isLoggable(Level.FINE))
      logger.fine(LogMessages.Client_3 + dndMode);
    this.dndMode = dndMode;
    if(SIPFactory.isSIPAvailable())
      SIPFactory.getInstance().setDNDMode(dndMode);    
  }

  /**
   * Static on CallInviteImpl, so it applies to every invite; getIncomingCallTimeoutMs reads it
   * back.
   */
  public void setRingTimeoutMs(long milliSeconds) {
    
    CallInviteImpl.setInviteTimeOut(milliSeconds);
  }
  
  public boolean getDNDMode() {
    return dndMode;
  }

  /**
   * Reads the inverse of the static disableMicBoost flag on GIPSGeneral.
   */
  public boolean isMicrophoneBoostEnabled() {
    return !GIPSGeneral.disableMicBoost;
  }

  /**
   * Only records the choice; isVoiceMailForward reports it back.
   */
  public void enableVoiceMail(boolean forward) {
    this.voiceMailForward = forward;
  }

  /**
   * Sets the Auto Gain Control status
   */
  public void toggleAG(boolean enabled) throws PhoneGridException {
    GIPSGeneral.setAGStatus(enabled);
  }
  
  public void toggleEC(boolean ecEnabled) throws PhoneGridException {
    if(logger.isLoggable(Level.FINE))
      logger.log(Level.FINE,LogMessages.Client_4+ecEnabled);
    GIPSGeneral.setECStatus(ecEnabled);
  }

  public int getMicVolume() throws PhoneGridException {
    return GIPSGeneral.getMicVolume();
  }

  /**
   * Returns whatever GIPSGeneral reports; there is no range check on the value here.
   */
  public int setMicVolume(int values) throws PhoneGridException {
    return GIPSGeneral.setMicVolume(values);
  }

  public int getSpeakerVolume() throws PhoneGridException {
    return GIPSGeneral.getSpeakerVolume();
  }

  public int setSpeakerVolume(int values) throws PhoneGridException {
    return GIPSGeneral.setSpeakerVolume(values);
  }

  /**
   * Static on GIPSChannel, so it affects every channel and not only those of one call.
   */
  public void muteAllChannelPlayout() {
    GIPSChannel.stopAllChannelPlayout();
  }

  /**
   * Restarting playout can fail; the exception is logged at WARNING and not passed on to the
   * caller.
   */
  public void unmuteAllChannelPlayout() {
    try {
      GIPSChannel.startAllChannelPlayout();
    } catch (PhoneGridException e) {
      if(logger.isLoggable(Level.WARNING))
	logger.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * Applied to all channels at once; getVADStatus reads the same all-channel state.
   */
  public void toggleVAD(boolean vadEnabled) {
    GIPSChannel.setVADAllChannels(vadEnabled);
  }
  
  public String[] getAudioDevicesPlayout() throws PhoneGridException {
    return GIPSGeneral.getDevicesAudioOut();    
  }
  
  public String[] getAudioDevicesRecording() throws PhoneGridException{
    return GIPSGeneral.getDevicesAudioIn();
  }
  
  public void setAudioDevices(String deviceOut, String deviceIn, String deviceRing , boolean startImmediatetly) throws PhoneGridException {
    GIPSGeneral.setSoundDevices(deviceOut, deviceIn, deviceRing, startImmediatetly, false);    
  }
  
  public void setAudioDeviceIn(String deviceIn , boolean startImmediately) throws PhoneGridException {
    // A null name selects the first device that GIPSGeneral lists for recording.
    if (deviceIn == null)
      deviceIn = GIPSGeneral.getDevicesAudioIn()[0];
    GIPSGeneral.setSoundDeviceIn(deviceIn,startImmediately );    
  }
  
  public void setAudioDeviceOut(String deviceOut, boolean startImmediately ) throws PhoneGridException {
    // A null name selects the first listed playout device.
    if (deviceOut == null)
      deviceOut = GIPSGeneral.getDevicesAudioOut()[0];
    GIPSGeneral.setSoundDeviceOut(deviceOut,startImmediately );    
  }
  
  public void setAudioDeviceRing(String deviceRing, boolean startImmediately ) throws PhoneGridException{
    // The ring device defaults to the first playout device
    if (deviceRing == null)
      deviceRing = GIPSGeneral.getDevicesAudioOut()[0];
    GIPSGeneral.setSoundDeviceRing(deviceRing, startImmediately);      
  }
  
  public void setMicrophoneBoostEnabled(boolean newMicEnabled) throws PhoneGridException {
    GIPSGeneral.setMicrophoneBoostEnabled(newMicEnabled);
  }
  
  public boolean getVADStatus() {
    return GIPSChannel.isVADEnabledAllChannels();
  }

  public void setSoundAlertsEnabled(boolean enabled) {
    GIPSGeneral.enableSoundAlerts(enabled);
  }

  public boolean isSoundAlertsEnabled() {
    return GIPSGeneral.isSoundAlertsEnabled();
  }

  public String getAudioDeviceIn() throws PhoneGridException {
    return GIPSGeneral.getSoundDeviceIn();
  }

  public String getAudioDeviceOut() throws PhoneGridException {
    return GIPSGeneral.getSoundDeviceOut();
  }
  
  public String getAudioDeviceRing() throws PhoneGridException{
    return GIPSGeneral.getSoundDeviceRing();
  }

  public void setSoundBusyTone(File file) throws PhoneGridException {
    GIPSGeneral.setSoundBusyTone(file);
  }

  public String getSoundBusyTone() {
    // Converts the configured File to its path string, or returns null when none is set; the sound
    // getters below follow the same pattern.
    return (GIPSGeneral.getSoundBusyCall() == null) ? null : GIPSGeneral.getSoundBusyCall().toString();
  }

  public void setSoundCalleeRing(File file) throws PhoneGridException {
    GIPSGeneral.setSoundCalleeRing(file);
  }

  public String getSoundLeaveCall() {
    
    return (GIPSGeneral.getSoundLeaveCall() == null) ? null : GIPSGeneral.getSoundLeaveCall().toString();
  }

  public void setSoundLeaveCall(File file) throws PhoneGridException {
    GIPSGeneral.setSoundLeaveCall(file);
  }

  public String getSoundJoinCall() {
    
    return (GIPSGeneral.getSoundJoinCall() == null) ? null : GIPSGeneral.getSoundJoinCall().toString();
  }

  public void setSoundJoinCall(File file) throws PhoneGridException {
    GIPSGeneral.setSoundJoinCall(file);
  }
  
  public String getSoundCalleeRing() {
    return (GIPSGeneral.getSoundCalleeRing() == null) ? null : GIPSGeneral.getSoundCalleeRing().toString();
  }

  public void setSoundCallerRing(File file) throws PhoneGridException {
    GIPSGeneral.setSoundCallerRing(file);
  }
  
  public String getSoundCallerRing() {
    return (GIPSGeneral.getSoundCallerRing() == null) ? null : GIPSGeneral.getSoundCallerRing().toString();
  }

  public void setSoundHangUpCall(File file) throws PhoneGridException {
    GIPSGeneral.setSoundHangUpCall(file);
  }
  
  public String getSoundHangUpCall() {
    return (GIPSGeneral.getSoundHangUpCall() == null) ? null : GIPSGeneral.getSoundHangUpCall().toString();
  }

  public void setSoundPauseCall(File file) throws PhoneGridException {
    GIPSGeneral.setSoundPauseCall(file);
  }
  
  public String getSoundPauseCall() {
    return (GIPSGeneral.getSoundPauseCall() == null) ? null : GIPSGeneral.getSoundPauseCall().toString();
  }
  
  public void setSoundResumeCall(File file) throws PhoneGridException {
    GIPSGeneral.setSoundResumeCall(file);
  }

  public String getSoundResumeCall() {
    return (GIPSGeneral.getSoundResumeCall() == null) ? null : GIPSGeneral.getSoundResumeCall().toString();
  }

  public String getPhoneGridVersion() {
    return Tools.getVersion();
  }
    
  /**
   * @return instance to the phone grid client
   */
  public synchronized static Client getInstance(boolean isGIPSDebug) {    
    if (instance == null) {
      instance = new Client();
    }
    
    if(isGIPSDebug){
      try {
        instance.setTrace(true,logFileGIPS);
      } catch (PhoneGridException e) {
        if(logger.isLoggable(Level.SEVERE)){
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      }
    }//(isGIPSDebug)
    
    return instance;
  }
  
  /**
   * Never requests tracing.
   */
  public synchronized static Client getInstance() {
    return getInstance(false);
  }
  
  /**
   * Only true has an effect; passing false does not turn tracing off.
   */
  public void setDebugMode(boolean isGIPSDebug) throws PhoneGridException{
    if(logger.isLoggable(Level.FINE))
      logger.log(Level.FINE,LogMessages.Client_5+isGIPSDebug);
    if(isGIPSDebug){
      setTrace(true,logFileGIPS);
    }
  }

  /**
   * Possible values of filename: <FileName>.txt
   * @param Value
   * @throws PhoneGridException
   */
  public void setTrace(boolean Value, String FileName) throws PhoneGridException {
    // Native audio tracing is not enabled
  }

  /**
   * Configures SIP environment and listen for SIP events
   * 
   */
  public void enableSIP(String[] sipIDs, 
                        String displayName, 
                        String callerIDInternal, 
                        String callExternal, 
                        int sipPort) throws PhoneGridException {    
    // Checked in this order: SIP must be available, then init must have run, because the device
    // URI below needs the currentServerIP that init sets.
    if (!SIPFactory.isSIPAvailable())
      throw new PhoneGridException(22);
    
    if (!isRunning)
      throw new PhoneGridException(15);
    
    this.sipPort  = sipPort;
    this.sipIDs   = sipIDs;
    // A null display name falls back to the first SIP ID, so sipIDs must have at least one entry
    // in that case.
    if(displayName == null)
      displayName = sipIDs[0];
    this.displayName = displayName; 
    this.callerIDInternal = callerIDInternal;
    this.callerIDExternal = callExternal;
    // Now deviceURIInternal contains the caller line id (also known as caller's number)
    this.deviceURIInternal = displayName+"<sip:"+callerIDInternal+"@"+currentServerIP+">"; //$NON-NLS-1$ //$NON-NLS-2$
    
    if(logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_10 + this.deviceURIInternal);
    
    // We need to listen to sip call events
    SIPFactory.getInstance().configureDeviceURI(currentServerIP, 
                              sipPort, 
                              "UDP", //$NON-NLS-1$
                              "Header-Mode-Typical", //$NON-NLS-1$
                              deviceURIInternal, callExternal );// (based on current server IP)
    // The device URI is configured before the handler is attached, so the first events arrive with
    // the URI already in place.
    SIPFactory.getInstance().attachCallEventHandler(this);
    // Set only after both SIP calls have run, and it is what lets registerSIP proceed.
    sipEnabled = true;
    
  } 
  
  /**
   * Chooses which stored caller ID the SIP factory sends; both stay null until enableSIP has run.
   */
  public void setCallerIdInternal(boolean internal) throws PhoneGridException {
    if(!SIPFactory.isSIPAvailable())
      throw new PhoneGridException(22);
    SIPFactory.getInstance().setCallerID(internal ? callerIDInternal : callerIDExternal);
  }
  /**
   * Registers the client with the SIP proxy server
   * 
   * @param sipProxy
   *            SIP proxy server name
   * @param expire
   *            Time (in seconds) the SIP proxy server should keep the client
   *            alive without re-registration. If 0, this client is removed from
   *            the registration
   * @throws PhoneGridException 
   */
  public void registerSIP(String sipProxy, int expire) throws PhoneGridException {
    // Requires a completed enableSIP.
    if(!sipEnabled)
      throw new PhoneGridException(34);
    // in case the host IP changes, we need to reconfigure the SIP account
    SIPFactory.getInstance().configureDeviceURI(currentServerIP, 
        sipPort, 
        "UDP", //$NON-NLS-1$
        "Header-Mode-Typical", //$NON-NLS-1$
        deviceURIInternal,callerIDExternal );// (based on current server IP)
    
    // Must be stored before getRequestURIs runs, because that method appends it to each SIP ID.
    this.sipProxy = sipProxy;
    // Because of &&, once one registration returns false, registerSIPProxy is not called for the
    // remaining request URIs.
    boolean ok = true;
    for(int i=0; i<getRequestURIs().length; i++)
      ok = ok&&registerSIPProxy(deviceURIInternal, getRequestURIs()[i], expire);
  }
  
  /** to cancel the registration **/
  private void unregisterSIP(){
    // Does nothing until registerSIP has stored a proxy.
    if(sipIDs == null || sipProxy == null)
      return;
    // Detaches first so no further call events arrive, then registers each request URI again with
    // an expire time of 1, which by registerSIP's javadoc is a one-second lifetime.
    SIPFactory.getInstance().detachCallEventHandler(this);
    for(int i=0; i<getRequestURIs().length; i++)
      this.registerSIPProxy(deviceURIInternal, 
                              getRequestURIs()[i], 
                              1);
  }
  
  
  /**
   * Builds one URI per SIP ID: IDs {a, b} with proxy p give {sip:a@p, sip:b@p}.
   */
  private String[] getRequestURIs() {
    String[] requestURIs = new String[sipIDs.length];
    for (int i=0; i<sipIDs.length; i++)
      requestURIs[i] = "sip:"+sipIDs[i]+"@"+sipProxy; //$NON-NLS-1$ //$NON-NLS-2$
    return requestURIs;
  }
 
  /**
   * Inits the client PhoneGrid engine. It must be done before trying to make a
   * call
   * 
   * @throws PhoneGridException
   */
  public synchronized void init() throws PhoneGridException {
    // Delegates with the 20830 base port.
    init(DEFAULT_PORT);
  }

  public boolean isPlayoutAvailable() throws PhoneGridException{
    return GIPSGeneral.isPlayoutAvailable();
  }
  
  public boolean isRecordingAvailable() throws PhoneGridException{
    return GIPSGeneral.isRecordingAvailable();
  }

  /**
   * Only ever sets isIPv6 to true; an IPv4 address or a name that cannot be resolved leaves the
   * earlier value, so the result says whether any address checked so far was IPv6.
   */
  public boolean getIPType(String ip) {
     try {
         if (InetAddress.getByName(ip) instanceof Inet6Address)
           isIPv6=true;
     } catch (UnknownHostException e) {
       if (logger.isLoggable(Level.FINE)) {
         logger.log(Level.FINE, e.getMessage(), e);
       }
     }
     return isIPv6;
  }
  /**
   * @param port -
   *          Use as debug port by configuring encoding in GIPS transport layer
   * 
   * @throws PhoneGridException
   */
  public synchronized void init(int port) throws PhoneGridException {
    // Repeated calls are ignored once the client is running.
    if (isRunning)
      return;
    
    if(logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_17);
    
    // Listen on a port available
    int endPort = port + 100;
    // Tries the base port, then base+2 and so on while below base+100, so at most 50 ports; from
    // 20830 the last one tried is 20928.
    do {
      // listen
      GIPSTransport gipsTransport = GIPSTransport.getInstance(port);
      if ((gipsTransport != null) && (!gipsTransport.hasException())) {
        // Recorded only on success; if no port opens, Client.port keeps its earlier value.
        Client.port = port;
        break;
      }
      port += 2 ; // VoP Transport layer
    } while (port < endPort); 
    
    // Fetches the transport again for the recorded port; a null result here means none could be
    // opened, so init aborts with isRunning false.
    if (GIPSTransport.getInstance(getServerPort()) == null) { 
      isRunning = false;
      throw new PhoneGridException(
          NLS.bind(LogMessages.err_server_start_udp, Integer.toString(getServerPort())),
          23);
    }
    
    // we are good, start the server engine
    Job job = new Job("IMServerEngine Startup") { //$NON-NLS-1$
      // Runs in the background so init does not block on engine start; a failure surfaces only as
      // an asynchronous error notification with severity 0, and init itself still returns
      // normally.
      protected IStatus run(IProgressMonitor monitor) {
        try {
          IMServerEngine.getInstance().start(true); // with connectors
        } catch (PhoneGridException e) {
          getInstance().notifyObserversError(e.getCode(), e.getMessage(), 0);
        }
        return Status.OK_STATUS;
      }
    };
    // A system job, so the Eclipse job framework does not show it in the user's progress views.
    job.setSystem(true);
    job.schedule();
    
    // Set the client IP
    Community community = CommunityUtil.getDefaultCommunity();
    String hostName = null;
    if(community != null ){
      hostName = community.getHost();
    }
    // Refreshed here because the default community may differ from the one seen at construction.
    serverIP = getLocalIpAddresses(hostName);
    
    // Update the server IP according to the current network interfaces (looking
    // for a non-loop back interface)
    if (serverIP.length > 0) {
      // The first candidate is advertised at once, before the background job refines the choice.
      currentServerIP = serverIP[0];
      
      // update IP in background
      Job jobIP = new Job("Phone grid client updateServerIP Job") { //$NON-NLS-1$
        
        protected IStatus run(IProgressMonitor arg0) {
          // Passes the current address back in, so updateServerIP applies its address filters,
          // reorders serverIP and sets the mixer IP off the calling thread.
          updateServerIP(null, currentServerIP);  
          return Status.OK_STATUS;
        }
      };
      jobIP.setSystem(true);
      jobIP.schedule();
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, LogMessages.Client_20);
      // isRunning becomes true only when at least one local address exists; otherwise init throws,
      // and a later call runs the whole sequence again.
      isRunning = true;
    } else {
      throw new PhoneGridException(25);
    }
    
  }
  
  /**
   * Gets the local IP addresses, preferring IPv6 addresses when the given
   * server host is an IPv6 address
   * 
   * @return list of local IP addresses
   */
  private String[] getLocalIpAddresses(String currentServerIp)
  {
	// The full local address list from Tools; it is used unless the server host is IPv6 and the
	// IPv6-specific list is non-empty.
	List<String> serverIPs = Tools.getIpAddresses();

	// Check if the server host is of IPv6 type
	boolean isRemoteHostIpv6 = false;
	// A null host, as when there is no default community, skips the IPv6 check.
	if (currentServerIp != null)
	{
	    try
	    {
		// A hostname may need a DNS lookup here; a name that cannot be resolved is logged and
		// treated as not IPv6.
		InetAddress inetAddr = InetAddress.getByName(currentServerIp);
		isRemoteHostIpv6 = (inetAddr instanceof Inet6Address);
		
		if (isRemoteHostIpv6)
		    logger.fine("Client.java :: detected server host as IPV6 address :: ");
	    }
	    catch (UnknownHostException e)
	    {
		logger.log(Level.WARNING, e.getMessage(), e);
	    }
	}

	List<String> ipAddresses = serverIPs;
	logger.fine("isRemoteHostIpv6 ::  " + isRemoteHostIpv6);
	if (isRemoteHostIpv6)
	{		
	    // This list, which the code treats as IPv6 addresses, replaces the default only when it is
	    // non-null and non-empty.
	    List<String> ipv6Addresses = Tools.getIpAddresses(2);
	    if (ipv6Addresses != null && ipv6Addresses.size() > 0)
	    {
		ipAddresses = ipv6Addresses;
		logger.fine("ipv6Addresses address found :: " + ipv6Addresses);
	    }
	}

	logger.fine("IP list retruned  " + ipAddresses);
	
	// Keeps the list order, so whatever Tools returns first becomes the preferred address.
	return ipAddresses.toArray(new String[ipAddresses.size()]);
  }
  
  /**
   * Uses the same 50-port scan as init, starting from videoPort. Success does not change
   * isRunning, but failure sets it to false, after which enableSIP and startAudioTest refuse to
   * run.
   */
  public void initVideo(int videoPort, boolean startListening) throws PhoneGridException {
    
    // Listen on a port available
    int endPort = videoPort + 100;
    do {
      // listen
      GIPSVideoTransport gipsTransport = GIPSVideoTransport.getInstance(videoPort);
      if ((gipsTransport != null) && (!gipsTransport.hasException())) {
        // Recorded only when the transport opened without an exception.
        Client.serverVideoPort = videoPort;
        break;
      }
      videoPort += 2 ; // VoP Transport layer
    } while (videoPort < endPort); 
    
    if (GIPSVideoTransport.getInstance(getServerVideoPort()) == null) { 
      isRunning = false;
      throw new PhoneGridException(
          NLS.bind(LogMessages.err_server_start_udp, Integer.toString(getServerPort())),
          23);
    }
      
  }

  /**
   * Enable internal trace by passing debug details to a file.
   * 
   * @param useInternalTrace
   *            If true, debug details will be printed in the log file
   * @param filename
   *            name of the log file
   * @throws PhoneGridException
   */
  public void setVideoTrace(boolean useInternalTrace, String filename) throws PhoneGridException {
    if(logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_6+filename);
    // Passing false does nothing; it does not switch off a trace that is already active.
    if(useInternalTrace){
      GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
      // Native log output is raised to FINEST before the video trace is switched on.
      NativeLogging.setupLogging(Level.FINEST);
      // A null file name keeps whatever trace file the video library already uses.
      if (filename != null)
        gipsVideo.setTraceFile(filename);
      gipsVideo.setTrace(true);
    }//(useInternalTrace)
  }

  /**
   * Register this client on the SIP proxy servers
   * 
   * @param deviceURI
   *            The local client device URI
   * @param requestURI
   *            The request URI
   * @param expire
   *            The expire delay of registration
   * @return true or false
   */
  private boolean registerSIPProxy(String deviceURI, String requestURI, int expire) {
    // Returns false without SIP, which in registerSIP stops the remaining registrations.
    if (!SIPFactory.isSIPAvailable()) {
      return false;
    }
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, NLS.bind(LogMessages.Client_21, requestURI, sipProxy));
    }
    CallAction_Registration action = new CallAction_Registration();
    action.setDeviceURI(deviceURI);
    // Important note: with UiDialogId, this action will replace one that has
    // the same UiDialogId, so we need to use a different id here
    action.setOwnerUiDialogId(Tools.getRandomId());
    action.setExpireTime(expire);

    // With proxy p the address becomes sip:p.
    String proxyServerAddress =  "sip:"+sipProxy; //$NON-NLS-1$
  
    action.setProxyServerAddress(proxyServerAddress);
    action.setRequestURI(requestURI);
    // The same fields are set for both registering and unregistering; only the expire time
    // differs.
    action.setActionPriority(1);
    // Returns the SIP factory's answer for this single registration.
    return SIPFactory.getInstance().processCallAction(action);
  }

  /** {@inheritDoc} */
  public synchronized void destroy() throws PhoneGridException {    
    // Teardown order is engine, audio library, transport, SIP unregistration, then mixers, so the
    // transport goes only after the engine stops answering connectors.
    if(isRunning){
     
      IMServerEngine.getInstance().stop();
      // Cleared right after the engine stops, so enableSIP and startAudioTest already fail while
      // the rest of the teardown runs.
      isRunning = false;
      // Destroying GIPS sound library
      GIPSGeneral.destroy();
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, LogMessages.Client_24);
      // Destroying GIPS transport (as soon as the engine is not answering to
      // connectors)
      GIPSTransport.getInstance(getServerPort()).destroy();
      
      // If SIP is available ..
      if (isSIPAvailable()) 
        unregisterSIP();
         
      // Stops every mixer, not only those started by this client.
      MixerManager.stopAllMixers();
      
    }else{
		// Destroying a client that is not running only logs.
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.Client_25);    	
    }//(isRunning)
    
  }

  /** {@inheritDoc} */
  public void addCallObserver(PhoneGridListener listener) {
    // The Eclipse ListenerList ignores a listener that is already registered, so adding one twice
    // still notifies it once.
    listeners.add(listener);
  }
  
  /** {@inheritDoc} */
  public void removeCallObserver(PhoneGridListener listener) {
    listeners.remove(listener);
  }

  /**
   * Opens a throwaway session under a random ID, waits for it to open, sends the invite, copies
   * the session version onto it and closes the session; the returned invite outlives the session.
   */
  public TelephonyInvite sendTelephonyInvite(CommunityInternal community, String invitingUserId,
      String destination, String displayName, int index, int timeout, String callKind, String reason, String uri, String realCaller) throws PhoneGridException {
 
    PhoneGridSession session = new PhoneGridSession(community, invitingUserId, Tools.getRandomId());
    session.open();
 
    // Ensure we are authenticated
    while (!(session.isOpen())) {
      // Polls every 100 ms with no time limit; an exception stored on the session is thrown to the
      // caller, and an interrupt is swallowed so polling continues.
      try {
        if(session.hasException())
          throw session.getException();
        Thread.sleep(100);
      } catch (InterruptedException e) {

      }
    }
    
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_26);

    // Invite telephony
    TelephonyInviteInternal invite = session.inviteTelephony(destination, displayName, index, timeout, callKind, reason, uri, realCaller);
    // The version is copied before close, since the session is not used afterwards.
    invite.setVersion(session.getVersion());
    
    session.close(true);
    return invite;
  }

  /**
   * Unlike the invite methods, waits at most pgsOpenTimoutMsec (3000 ms, thirty 100 ms polls) and
   * then sends the cancel even if the session never opened. Every exception, including the
   * session's own, is caught by the outer Throwable handler, so no failure reaches the caller.
   */
  public void sendTelephonyInviteCancel(CommunityInternal community, String invitingUserId,
      String destination) throws PhoneGridException {
	  try{
    PhoneGridSession session = new PhoneGridSession(community, invitingUserId, Tools.getRandomId());
    session.open();
 
    // Ensure we are authenticated
    int sleepMsec = 0;  
    while (!(session.isOpen())&& sleepMsec<pgsOpenTimoutMsec) {
      try {
        if(session.hasException())
          throw session.getException();
        Thread.sleep(100);
        // Only completed sleeps count, so an interrupted sleep does not move the timeout forward.
        sleepMsec+=100;
        logger.finest("sendTelephonyInviteCancel :: sleeping ********* "+sleepMsec);
      } catch (InterruptedException e) {

      }
    }
    
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_26);
    // Cancel the telephony invite
    session.cancelTelInvite(destination);
    
    session.close(true);
	  }catch(Throwable t){
		  
	  }
  }
  
  /**
   * Like sendTelephonyInvite, but the session ID is the shared conference ID and the invite names
   * the conference and channel instead of a destination.
   */
  public TelephonyInvite sendConferenceTelephonyInvite(CommunityInternal community, String invitingUserId, String sharedConferenceId,
      String channelId, int index, int timeout, String callKind, String reason, String uri, String realCaller) throws PhoneGridException {
 
    PhoneGridSession session = new PhoneGridSession(community, invitingUserId, sharedConferenceId);
    session.open();
 
    // Ensure we are authenticated
    while (!(session.isOpen())) {
      try {
        if(session.hasException())
          throw session.getException();
        Thread.sleep(100);
      } catch (InterruptedException e) {

      }
    }
   
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_26);

    // Invite telephony
    TelephonyInviteInternal invite = session.inviteTelephony(sharedConferenceId, channelId, index, timeout, callKind, reason, uri, realCaller);
    invite.setVersion(session.getVersion());
    
    session.close(true);
    return invite;
  }

  /** {@inheritDoc} */
  public ConferenceCall createConference(CommunityInternal community, String[] userIds, boolean isPrivate,
      int type, String topic, ConferenceCallListener[] listeners, String roomId) throws PhoneGridException {
    
    
    // Fails before anything else is set up when the IM service is unavailable.
    if(!CommunityAdapter.isImServiceAvailable() )
      throw new PhoneGridException(25);
    
    // A null or whitespace-only topic becomes "N/A", so the conference always has a non-empty
    // topic.
    if (topic == null) {
      topic = "N/A"; //$NON-NLS-1$
    } else if (topic.trim().length() == 0) {
      topic = "N/A"; //$NON-NLS-1$
    }
    
    
    // Reserve the conf id
    String confId = roomId;
    // The room ID also serves as the conference ID and as the session ID below.
    MixerManager.allowConf(roomId);
    
    if(logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_29 + community.getUserId() );
    
    // Create PSG session
    PhoneGridSession session = new PhoneGridSession(community, community.getUserId(), confId );
    session.open();

    // Ensure we are authenticated
    while (!(session.isOpen())) {
      try {
        if(session.hasException())
          throw session.getException();
        // Same unbounded 100 ms polling as in the invite methods; an exception stored on the
        // session is thrown here.
        Thread.sleep(100);
      } catch (InterruptedException e) {

      }
    }
    
    // Opening does not always authenticate, so authentication is requested explicitly when it is
    // missing.
    if(!session.isAuthenticated())
      session.authenticate();
    
    if(logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, LogMessages.Client_30);
    
    // Create conference
    ConferenceCallImpl call =session.createConferenceCall(listeners, confId, topic);
    call.setPrivate(isPrivate);
    // For a private call every listed user is allowed, so userIds must be non-null; for a public
    // call userIds is not read.
    if(isPrivate){ // Only defined users are allowed
      for(int i=0;i<userIds.length;i++)
        call.allowUser(userIds[i]);
    }
    // Owner said he is joining the conference
    call.setOwner(community.getUserId());
    // The creating user is recorded as owner before the call is returned.
    return call;
  }
  
  /**
   * Retruns the list of server IP addresses
   * @return list of server's IP addresses
   */
  public String[] getUserIP() {
  	// Returns the internal array itself; updateServerIP may later reorder it or replace it with a
  	// longer copy.
  	return serverIP;
  }

  /**
   * The listener snapshot is taken when the job is built on the calling thread, so a listener
   * added after this call is not told about this invite; each listener's exceptions are swallowed
   * so the others are still called.
   */
  public void notifyObserversCallInviteIncoming(final CallInvite invite) {
    Job notifyJob = new Job("Incoming call"){ //$NON-NLS-1$
      /** Listeners to be notified at the end of the job */
      private final Object[] observers = Client.this.listeners.getListeners(); // backup the observer
      /** {@inheritDoc}*/
      protected IStatus run(IProgressMonitor monitor) {
        for (int i = 0; i < observers.length; i++){
          try {
            ((PhoneGridListener) observers[i]).conferenceCallIncoming(invite);
          }catch (Throwable e) {
          }
        }//for()
  
          return Status.OK_STATUS;
        }
      };
      notifyJob.schedule();
  }
  
  /**
   * Runs on the caller's thread: listeners are asked in order, the first non-null invite is
   * returned and later listeners are skipped, and null means no listener took the call.
   */
  public TelephonyInvite notifyObserversTelephonyInviteIncoming(String caller, String place, String topic,
      String imCommunity, String destPhoneID, int atCompany, String rosterId, int type, String code,String eventId , String callerIP, String isPrivate) {
    TelephonyInvite invite = null;
    Object[] observers = listeners.getListeners();
    for (int i = 0; i < observers.length; i++){
      try {
        invite = ((PhoneGridListener) observers[i]).telephonyInviteIncoming(caller, place, topic, imCommunity, destPhoneID, atCompany, rosterId, type, code, eventId, callerIP, isPrivate);
        if (invite != null)
          return invite;
      }catch (Throwable e) {
      }
    }//for()
    return invite;
  }
  
    /** {@inheritDoc} */
  public void notifyObserversTelephonyInviteCancelled(String code) {
    
    Object[] observers = listeners.getListeners();
    for (int i = 0; i < observers.length; i++){
      try {
        ((PhoneGridListener) observers[i]).telephonyInviteCancelled(code);
      }catch (Throwable e) {
      }
    }//for()
    
  }
  
  /**
   * Asynchronous like the incoming-call notice; the listener snapshot is taken on the calling
   * thread when the job is built.
   */
  public void notifyObserversError(final int code, final String message, final int severity) {
    Job notifyJob = new Job("Error notify"){ //$NON-NLS-1$
      /** Listeners to be notified at the end of the job */
      private final Object[] observers = Client.this.listeners.getListeners(); // backup the observer
      /** {@inheritDoc}*/
      protected IStatus run(IProgressMonitor monitor) {
        for (int i = 0; i < observers.length; i++){
          try {
            ((PhoneGridListener) observers[i]).error(code, message, severity);
          }catch (Throwable e) {
          }
        }  
        return Status.OK_STATUS;
      }//run()
    };
    notifyJob.schedule();
  }//notifyObserversError()
  
  /**
   * Maps the reason code to a localized message: codes in one group share a template with the code
   * filled in, codes 12000 and 12003 use fixed texts, and any other code gets the generic
   * template. For example 12031 yields gips_receive_codec_error bound with "12031".
   */
  public void videoError(GIPSVideoException exception) {
    int error = exception.getReason();
    String msg = null;
    switch(error){
      case 12000 :
        msg = Errors.gips_12000;
        break;
      case 12021:
      case 12022:
      case 12023:
      case 12024:
      case 12025:
      case 12042:
        msg = NLS.bind(Errors.gips_show_graph_error, Integer.toString(error));
        break;
      case 12030:
      case 12033:
      case 12040:
      case 12044:
        msg = NLS.bind(Errors.gips_send_codec_error, Integer.toString(error));
        break;
      case 12031:  
      case 12045:
        msg = NLS.bind(Errors.gips_receive_codec_error, Integer.toString(error));
        break;
      case 12060:
      case 12063:
        msg = NLS.bind(Errors.gips_send_error, Integer.toString(error));
        break;  
      case 12054:
        msg = NLS.bind(Errors.gips_stop_renderer_error, Integer.toString(error));
        break;
      case 12102:
      case 12041:
        msg = NLS.bind(Errors.gips_capture_device_error, Integer.toString(error));
        break;
      case 12010:
      case 12012:
        msg = NLS.bind(Errors.gips_create_channel_error, Integer.toString(error));
        break;
      case 12105:
      case 12101:
        msg = NLS.bind(Errors.gips_12101, Integer.toString(error));
        break;
      case 12061:
        msg = NLS.bind(Errors.gips_socket_error, Integer.toString(error));
        break;
      case 12001:
      case 12090:
        msg = NLS.bind(Errors.gips_rtcp_error, Integer.toString(error));
        break;
      case 12003:
        msg = Errors.gips_12003;
        break;
      case 12065:
        msg = NLS.bind(Errors.gips_stop_send_error, Integer.toString(error));
        break;
      default:
        msg = NLS.bind(Errors.gips_generic_error, Integer.toString(error));
        break;
    }
    
    // Reported with severity 0, using the reason code as the error code.
    Client.getInstance().notifyObserversError(error, msg, 0);
  }//videoError()
  
  
  /**
   * @param serverIP the serverIP to set
   */
  public void updateServerIP(String addr, String serverIP) {
    
    try {
      // A literal address parses without a lookup, but a hostname here may trigger DNS.
      InetAddress newAddr = InetAddress.getByName(serverIP);
      
      // The IPv6 filter applies only when isIPv6 is true and the address is IPv6, and rejects text
      // starting with ::1 or ff00; every other case goes through the IPv4 prefix checks.
      if(isIPv6 && newAddr instanceof Inet6Address){
        if(serverIP.indexOf("::1")==0 || serverIP.indexOf("ff00")==0){//$NON-NLS-1$ //$NON-NLS-2$
          if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.Client_35+serverIP); 
          }
          return;
          
        }
      }else{
        if(serverIP.indexOf("255.")==0 || //$NON-NLS-1$
           serverIP.indexOf("127.")==0 ||  //$NON-NLS-1$
           serverIP.startsWith("169.254")){ // 169.254.x.x link-local (APIPA) //$NON-NLS-1$
            // broadcast address, internal loopback address
          if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.Client_35+serverIP); 
          }
          return;
        }
      }
      
      // For an address of the same version as isIPv6, serverIP is made to contain it, and it is
      // moved to the front when allowed to lead.
      if(isIPv6 == (newAddr instanceof Inet6Address)){ // same IP version
        if(logger.isLoggable(Level.FINE)){
          logger.log(Level.FINE, LogMessages.Client_36+serverIP);
        }
        // Check if the ip is not in the list
        boolean ipExist = false;
        for (int i = 0; i < this.serverIP.length; i++) {
          if (serverIP.equals(this.serverIP[i])) {
            ipExist = true;
            // It may lead only if it is in the private subnet or no private address has been
            // chosen yet; with {A, B, C} and C allowed the list becomes {C, B, A}.
            if(i != 0 && (isPrivateNetwork(serverIP) || !privateNetworkDetected)) {
              // swap first and i'th element (the current server host is the i'th element but we won't set it since we set it at the end of this function)
              this.serverIP[i] = this.serverIP[0];
              this.serverIP[0] = serverIP;
            }
            break;
          }
        }
        
        // A new address grows the array by one: an allowed address goes first, so {A, B} plus D
        // gives {D, A, B}, and otherwise it goes last, giving {A, B, D}.
        if (!ipExist) {
          // Log the new ip address the pg host
          if(logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, NLS.bind(LogMessages.info_new_ip, serverIP));
          // The ip does not exist, so we add the new ip to the list
          String[] tmp = new String[this.serverIP.length+1];
          if (isPrivateNetwork(serverIP) || !privateNetworkDetected) {
            // we add private network subnet at the start
            tmp[0] = serverIP;
            for (int i=0; i<this.serverIP.length; i++) {
              tmp[i+1] = this.serverIP[i];
            }
          } else {
            // IP that is not in private network - keep the private subnet in the not first place
            tmp[this.serverIP.length] = serverIP;
            for (int i=0; i<this.serverIP.length; i++) {
              tmp[i] = this.serverIP[i];
            }            
          }
          this.serverIP = tmp; // new ip added        
        }
      }
       
      // On a version mismatch serverIP was left untouched above, so the existing first entry
      // becomes current instead of the given address.
      if(isIPv6 != (newAddr instanceof Inet6Address)){
        
        // The mixer follows only an address allowed to lead, so a non-private address never
        // replaces a private one there.
        if (isPrivateNetwork(this.serverIP[0]) || !privateNetworkDetected){  
          MixerManager.setMixerIP(this.serverIP[0]);
        }
        
        // The |= keeps the flag sticky: once a private address has been chosen it stays true.
        privateNetworkDetected |= isPrivateNetwork(this.serverIP[0]);
        
        this.currentServerIP = this.serverIP[0]; // We update the current server IP (which is the first one of the list serverIP)
        
        if(logger.isLoggable(Level.FINE)){
          logger.log(Level.FINE, LogMessages.Client_37 + Arrays.asList(this.serverIP));
        }
        
        
      }else{
        
        // On this path the given address becomes current even when it was not moved to the front,
        // so currentServerIP can differ from serverIP[0], and the mixer is then not updated.
        if (isPrivateNetwork(serverIP) || !privateNetworkDetected)
          MixerManager.setMixerIP(serverIP);
        
        privateNetworkDetected |= isPrivateNetwork(serverIP);
        
        this.currentServerIP = serverIP; // We update the current server IP with the given one
        
        if(logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, LogMessages.Client_37 + Arrays.asList(this.serverIP));
        }
      }//if(isIPv6)
        
      deviceURIInternal = "\""+displayName+"\"<sip:"+callerIDInternal+"@"+currentServerIP+">";  //$NON-NLS-1$//$NON-NLS-2$ 
      
    } catch (UnknownHostException  e) {
      // A name that cannot be resolved changes nothing and is logged only at FINE.
      if(logger.isLoggable(Level.FINE)){
        logger.log(Level.FINE, e.getMessage(), e);
      }
    }   
  }

  public boolean isDndMode() {
    return dndMode;
  }

  public boolean isVoiceMailForward() {
    return voiceMailForward;
  }

  public void setConfInviteRing(boolean play){
    CallInviteImpl.setConfInviteRing(play);
  }
    
  public void startAudioTest(boolean localOnly) throws PhoneGridException {
    synchronized(testChannelLock){
      // The client must have been initialised, because the test channels use the audio port that
      // init opened.
      if (instance == null || !isRunning)
         throw new PhoneGridException(15);
      // Any earlier test pair is torn down first, so repeated starts do not pile up channels.
      stopAudioTest();
      
      // Both channels use the audio port, so sent audio comes back to the receiving channel:
      // through loopback when localOnly is true, or through the preferred local address otherwise.
      String ip = "127.0.0.1";//$NON-NLS-1$
      if (!localOnly)
        ip = serverIP[0];
      
      if((logger.isLoggable(Level.FINE)))
        logger.log(Level.FINE, NLS.bind(LogMessages.Client_43, ip, Integer.valueOf(port)));
      
      //incoming
      testInChannel = GIPSChannel.createChannel(false);
      // Receiving starts, with playout, before sending, so the first sent packets can be heard.
      testInChannel.setReceivingSocket(new String[]{ip}, port, -1);
      testInChannel.startListening();
      testInChannel.startPlayout();
      
      //outgoing
      testOutChannel = GIPSChannel.createChannel(false);
      testOutChannel.setSendingSocket(ip, port, -1);
      testOutChannel.startSend();
    }//synchronized(testChannelLock)
  }//startAudioTest
  
  /**
   * With no test running this does nothing, and each channel is stopped, destroyed and set to null
   * so that a second call also does nothing.
   */
  public void stopAudioTest() {  
    synchronized(playChannelLock) {
      if (testInChannel != null) {
        testInChannel.stopPlayout();
        testInChannel.stopListening();
        testInChannel.destroy();
        testInChannel = null;
      }
      
      if (testOutChannel != null) {
        testOutChannel.stopSend(false);
        testOutChannel.destroy();
        testOutChannel = null;
      }
    }//synchronized(playChannelLock)
  }//stopAudioTest
  
  /**
   * The notify wakes a thread waiting in a play method; it then sees playChannel as null and
   * leaves its loop without destroying the channel again.
   */
  public void stopPlayingFile(){
    synchronized(playChannelLock) {
      if(playChannel!=null){
        playChannel.stopPlayingFile();
        playChannel.destroy();
        playChannel = null;
        playChannelLock.notify();
      }
    }//synchronized(playChannelLock)
  }
  
  /**
   * Blocks until playback ends or stopPlayingFile is called; the start and stop points are passed
   * in milliseconds, and the stop point is narrowed to int.
   */
  public void playWAVFileLocally(String filename, float scale,
      long _startPointMs, long _stopPointMs) throws PhoneGridException {
    // Ends any earlier playback and wakes its waiting thread before a new channel is created.
    stopPlayingFile();
    
    synchronized(playChannelLock) {
      playChannel = GIPSChannel.createChannel(true);
      playChannel.startPlayout();
      playChannel.playFile(filename, false, scale, 1, _startPointMs, (int) _stopPointMs);
      try {
        // wait(250) releases playChannelLock, so stopPlayingFile, setFileVolumeScaling and
        // getPlaybackPositon can run meanwhile; the timeout rechecks isPlayingFile four times a
        // second even without a notify.
        while (playChannel!=null && playChannel.isPlayingFile()){
          playChannelLock.wait(250);
        }
      }catch(InterruptedException e){          
      }
      // Still set only when playback ended by itself; after stopPlayingFile it is already null and
      // destroyed.
      if(playChannel!=null){
        playChannel.destroy();
        playChannel = null;
      }
    }//synchronized(playChannelLock)
  }
  /**
   * Takes effect only while a file is playing; otherwise the call does nothing.
   */
  public void setFileVolumeScaling(float scale) throws PhoneGridException {
    
    synchronized(playChannelLock) {      
      if(playChannel!=null && playChannel.isPlayingFile()){       
          playChannel.setFilePlayoutScaling(scale);        
      }
    }//synchronized(playChannelLock)
    
  }
  
  /**
   * Returns 0 when nothing is playing.
   */
  public int getPlaybackPositon()  throws PhoneGridException{
    int ret = 0;
    
    synchronized(playChannelLock) {
      
      if(playChannel!=null && playChannel.isPlayingFile()){       
         ret = playChannel.getPlaybackPosition();        
      }
    }//synchronized(playChannelLock)

    return ret;
  }
  /**
   * Same blocking pattern as the ranged overload, at full scale and over the whole file.
   */
  public void playWAVFileLocally(String filename) throws PhoneGridException {
    stopPlayingFile();
    
    synchronized(playChannelLock) {
      playChannel = GIPSChannel.createChannel(true);
      playChannel.startPlayout();
      playChannel.playFile(filename, false, 1.0f, 1 ); // WAV format
      try {
        while (playChannel!=null && playChannel.isPlayingFile()){
          playChannelLock.wait(250);
        }
      }catch(InterruptedException e){          
      }
      if(playChannel!=null){
        playChannel.destroy();
        playChannel = null;
      }
    }//synchronized(playChannelLock)
  }
  
  /**
   * Blocks the caller until the sound finishes; it plays only when alerts are on and a file is
   * set, and a playback error is logged rather than thrown.
   */
  public void playSoundHangUp() {
    if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundHangUpCall() != null) {
      try {
        playWAVFileLocally(GIPSGeneral.getSoundHangUpCall().getAbsolutePath());
      } catch (PhoneGridException e) {
        if(logger.isLoggable(Level.SEVERE))
          logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }
  
  public void playSoundPause() {
    if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundPauseCall() != null) {
      try {
        playWAVFileLocally(GIPSGeneral.getSoundPauseCall().getAbsolutePath());
      } catch (PhoneGridException e) {
        if(logger.isLoggable(Level.SEVERE))
          logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }
 
  public void playSoundResume() {
    if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundResumeCall() != null) {
      try {
        playWAVFileLocally(GIPSGeneral.getSoundResumeCall().getAbsolutePath());
      } catch (PhoneGridException e) {
        if(logger.isLoggable(Level.SEVERE))
          logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }
  
  public void playSoundCallerRing() {
    if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundCallerRing() != null) {
      try {
        playWAVFileLocally(GIPSGeneral.getSoundCallerRing().getAbsolutePath());
      } catch (PhoneGridException e) {
        if(logger.isLoggable(Level.SEVERE))
          logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }
  
  public void playSoundBusyTone() {
    if (GIPSGeneral.isSoundAlertsEnabled() && GIPSGeneral.getSoundBusyCall() != null) {
      try {
        playWAVFileLocally(GIPSGeneral.getSoundBusyCall().getAbsolutePath());
      } catch (PhoneGridException e) {
        if(logger.isLoggable(Level.SEVERE))
          logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }
  


  /**
   * The finally block destroys and clears the channel on every exit, including a failure in
   * createChannel or playFile.
   */
  public void playILBCFileLocally(String filename) throws PhoneGridException {
    stopPlayingFile();
    
    synchronized(playChannelLock) {
      try{
        playChannel = GIPSChannel.createChannel(true);
        playChannel.startPlayout();
        playChannel.playFile(filename, false, 1.0f, 2 ); // iLBC format
        while (playChannel!=null && playChannel.isPlayingFile()){
          playChannelLock.wait(250);
        }
      }catch(PhoneGridException e){
        throw e;
      }catch(InterruptedException e){          
      }finally{
        if(playChannel!=null){
          playChannel.destroy();
        }
        playChannel = null;
      }
    }//synchronized(playChannelLock)
  }
  
  /**
   * Same pattern as the iLBC method with format argument 0, which the code labels PCM.
   */
  public void playPCMFileLocally(String filename) throws PhoneGridException {
    stopPlayingFile();
    
    synchronized(playChannelLock) {
      try{
        playChannel = GIPSChannel.createChannel(true);
        playChannel.startPlayout();
        playChannel.playFile(filename, false, 1.0f, 0 ); // PCM format
        while (playChannel!=null && playChannel.isPlayingFile()){
          playChannelLock.wait(250);
        }
      }catch(PhoneGridException e){
        throw e;
      }catch(InterruptedException e){          
      }finally{
        if(playChannel!=null){
          playChannel.destroy();
        }
        playChannel = null;
      }
    }//synchronized(playChannelLock)
  }
  /**
   * Chooses by substring anywhere in the name and is case-sensitive, so a.mp3.wav takes the MP3
   * branch and x.WAV throws.
   */
  public long getFileDuration(String fileName) throws IOException, PhoneGridException{
    if (fileName.indexOf(".mp3")!=-1){
      AudioInputStream mp3 = new AudioInputStream(fileName);
      
      long duration = mp3.getDuration();
      
      mp3.close();
      
      return duration;
    }else if(fileName.indexOf(".wav")!=-1){
      return GIPSGeneral.getPlaybackFileDuration( fileName, 1);
    }else{
      throw new PhoneGridException(35);
    }
    
  }
  public void playMP3FileLocally(final String filename) throws PhoneGridException {
    try{
      
      final AudioInputStream decodedMpeg = new AudioInputStream(filename);
      
      // Evaluated left to right as duration/1000 times rate, times bits, divided by 8, times
      // channels; for example 3000, 44100 Hz, 16 bits and 2 channels give 3 * 44100 * 16 / 8 * 2 =
      // 529200 bytes.
      int streamSize = (int)(decodedMpeg.getDuration() / 1000 * decodedMpeg.getSampleRate() * decodedMpeg.getBitsPerSample() / 8 * decodedMpeg.getNumChannels());
      
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, NLS.bind(LogMessages.Client_47, filename, Integer.valueOf(streamSize)));
      
      // The byte count goes into the WAV header, so the decoded MP3 stream plays as WAV data.
      byte[] header = decodedMpeg.getWaveHeader(streamSize);
      
      // Returns as soon as playback starts; that method schedules its own job that destroys the
      // channel when playback ends.
      playWAVFileLocally(decodedMpeg, header);
      
      // This job waits on the same lock until playback finishes and then closes the decoder, which
      // must stay open while its data is being played.
      Job job = new Job("PlayMp3File"){    //$NON-NLS-1$  
        protected IStatus run(IProgressMonitor monitor) {
          synchronized(playChannelLock) {
            try {
              while(playChannel!=null && playChannel.isPlayingFile()){
                playChannelLock.wait(250);
              }
              if(logger.isLoggable(Level.FINE)){
                logger.log(Level.FINE,LogMessages.Client_50+filename);
              }
            } catch (InterruptedException e) {}
            finally{          
              try {
                if (decodedMpeg != null)
                  decodedMpeg.close();
              } catch (IOException e) {}  
            }
          }//synchronized(playChannelLock)
          
          return Status.OK_STATUS;
        }
      };
      job.schedule();
    }catch(IOException e){
      throw new PhoneGridException(e);
    }  
  }

  /**
   * Read under the lock so the null check and the isPlayingFile call see the same channel.
   */
  public boolean isPlayingFile(){
    boolean ret = false;
    
    synchronized(playChannelLock) {
      ret = (playChannel!=null && playChannel.isPlayingFile()); 
    }
    return ret;
  }
  /**
   * Does not block: it starts the stream and schedules a job that waits for the end of playback
   * and then destroys the channel. If starting fails, the channel is destroyed and cleared at once
   * and the exception is rethrown.
   */
  public void playWAVFileLocally(final InputStream in, byte[] wavHeader) throws PhoneGridException {
    stopPlayingFile();
    
    synchronized(playChannelLock) {
      try{
        playChannel = GIPSChannel.createChannel(true);
        playChannel.startPlayout();
        // Format argument 1 is the same one the file-based WAV methods use.
        playChannel.playFile(in, wavHeader, 1, 1.0f ); // WAV format
        Job job = new Job("PlayWavFile"){     //$NON-NLS-1$  
          protected IStatus run(IProgressMonitor monitor) {
            synchronized(playChannelLock) {
              try {
                while(playChannel!=null && playChannel.isPlayingFile()){
                  playChannelLock.wait(250);
                }
              } catch (InterruptedException e) {}
              finally{          
                if(playChannel!=null){
                  playChannel.destroy();
                }
                playChannel = null;
              }
            }//synchronized(playChannelLock)
            
            return Status.OK_STATUS;
          }
        };
        job.schedule();
      }catch(PhoneGridException ioe){
        if (playChannel != null)
          playChannel.destroy();
        playChannel = null;
        throw ioe;
      }
    }//synchronized(playChannelLock)
  }

  /**
   * Both the type number and the event class must match: 0 with a dial event goes to
   * processIncomingCall, 5 with a status event to processStatus, and 2 with a cancel event to
   * processCancel; 1, 3 and any other combination are dropped.
   */
  public void processCallEvent(CallEvent event){
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, NLS.bind(LogMessages.Client_52, event, event.getOwnerUiDialogId()));
    int type = event.getEventType();

    if (type == 0 && event instanceof CallEvent_Dial) {
      processIncomingCall((CallEvent_Dial) event);
    } else if(type == 5 && event instanceof CallEvent_Status) {
      processStatus((CallEvent_Status) event);
    } else if (type == 1 || type == 3){
      // these event types are ignored
    } else if (type == 2 && event instanceof CallEvent_Cancel) {
      processCancel(((CallEvent_Cancel) event).getOwnerUiDialogId());
    }
  }
  
  /**
   * Builds a SIP invite keyed by the dialog ID, with the dialed address as inviter and owner,
   * records the dialog-to-address pair for the mixer and notifies listeners asynchronously;
   * processCancel later looks the invite up by the same dialog ID.
   */
  private void processIncomingCall(CallEvent_Dial event) {
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, NLS.bind(LogMessages.Client_54, event.getDestAddress(), event.getOwnerUiDialogId()));
    CallInviteImpl invite = new CallInviteImpl(event.getOwnerUiDialogId());
    invite.setSipCall(true);
    
    invite.setInviter(event.getDestAddress()); // here destAddress is telephone number
    invite.setCallOwner(event.getDestAddress());
    MixerController.addDialogUID(event.getOwnerUiDialogId(), event.getDestAddress());
    invite.setPlaceId(event.getOwnerUiDialogId());
    
    // Fire event ...
    notifyObserversCallInviteIncoming(invite);
  }
  
  /**
   * A dialog ID with no matching invite is ignored.
   */
  private void processCancel(String confId) {
      CallInviteImpl invite = CallInviteImpl.getInvite(confId);
      if (invite != null) {
        if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE, LogMessages.Client_56+confId);
        invite.cancel();   
      }
  }

  /**
   * SIP status codes: 408 ends the pending invite for this dialog just as a cancel does, 404 is
   * only logged, 415 is dropped silently, and any other status that is not provisional is logged
   * as a warning.
   */
  private void processStatus(CallEvent_Status event) {
    // trying, ringing and session progress are not handled
    if(event.getStatusCode()==100||
       event.getStatusCode()==180||
       event.getStatusCode()==183)
      return;
    //timeout
    if(event.getStatusCode()==408){
      if(logger.isLoggable(Level.FINE))
        logger.log(Level.FINE,LogMessages.Client_57);
      processCancel(event.getOwnerUiDialogId());
      
    }else if(event.getStatusCode()==404){
      if(logger.isLoggable(Level.FINE))
        logger.log(Level.FINE,LogMessages.Client_58);
      // The call could not be routed
    }else if(event.getStatusCode()==415){
      // ignored
    }else{
      if(logger.isLoggable(Level.WARNING))
        logger.log(Level.WARNING,LogMessages.Client_59+event.getStatusCode());
    }
   
  }

  public boolean isSIPAvailable() {
    return SIPFactory.isSIPAvailable();
  }

  /**
   * Differs from isSIPAvailable: that reports whether SIP exists, while this reports whether
   * enableSIP has completed.
   */
  public boolean isSIPEnabled() {
    return sipEnabled;
  }

  /**
   * Gets the active server port in case the initial port 20830 was not
   * available
   * 
   * @return the actual port in use
   */
  public static int getServerPort() {
    // Logs at FINE on every call, since callers may ask often.
    logFine("Returning audio port " + port); //$NON-NLS-1$
    return port;
  }
  
  public static int getServerVideoPort() {
    logFine("Returning video port " + serverVideoPort); //$NON-NLS-1$
    return serverVideoPort;
  }
  
  /**
   * The stored timeout is narrowed from long to int.
   */
  public int getIncomingCallTimeoutMs(){
    return (int)CallInviteImpl.getInviteTimeOut();
  }
  
  public static int getMaxCallers() {
    return MAX_CALLERS;  
  }
  
  public static int getMaxVideoCallers() {
    return MAX_VIDEO_CALLERS;  
  }
  
  
  public static boolean isPrivateNetwork(String serverIP) {
    String subNetwork = PhonegridPlugin.getDefault().getPluginPreferences().getString("PRIVATE_SUBNET"); //$NON-NLS-1$
    if (subNetwork == null)
      return false;
    if (serverIP.indexOf(subNetwork) == 0)
      return true;
    else
      return false;    
  }
  
  /**
   * The User's ITN
   */
  private static String itn;
  
  /**
   * @return the itn
   */
  public static String getItn() {
    // Static, so it is shared by the whole process.
    return itn;
  }

  /**
   * @param itn the itn to set
   */
  public static void setItn(String itn) {
    // A null argument is ignored, so once a value is set it cannot be cleared through this method.
    if(itn!=null)
      Client.itn = itn;
  }
  /**
   * Log message for FINE level in the logger
   * 
   * @param message
   *            Message to log
   */
  private static void logFine(String message) {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(message);
    }
  }

  /**
   * Returns at once; the job applies the change later, once no conference is active.
   */
  public void updateAudioPort(int nextPort){
    Job job = new UpdateAudioJob(nextPort);
    job.schedule();
    
  }
  
  public void updateVideoPort(int nextPort){
    Job job = new UpdateVideoJob(nextPort);
    job.schedule();  
  }
  
  // Updates the audio port once no conference is running
  static class UpdateAudioJob extends Job{
    /**
     * Target port that the transport moves to when the job succeeds.
     */
    private final int audioPort;
    

    public UpdateAudioJob(int audioPort){
      super("Update Audio Port");
      this.audioPort = audioPort;
    }

    /**
     * Switches only when no conference call is active; otherwise it reschedules itself after
     * PORT_UPDATE_SCHEDULE_TIME and tries again, with no limit on retries.
     */
    protected IStatus run(IProgressMonitor arg0) {
      
      if(ConferenceCallImpl.getCurrentNumberOfActiveCalls()==0){
        // The static port is updated before the transport moves, so getServerPort reports the new
        // port as soon as the switch begins.
        int oldPort = port;
        
        port = audioPort;
        
        GIPSTransport.listenOnNewPort(oldPort,audioPort);
      }else{
        schedule(PORT_UPDATE_SCHEDULE_TIME);
      }
      
      return Status.OK_STATUS;
    }
    
  }
  
  /**
   * Video counterpart of UpdateAudioJob: it moves serverVideoPort under the same
   * wait-until-no-calls rule.
   */
  static class UpdateVideoJob extends Job{
    private final int videoPort;
    
    public UpdateVideoJob(int videoPort){
      super("Update Video Port");
      this.videoPort = videoPort;
    }
    
    protected IStatus run(IProgressMonitor monitor) {
      
      if(ConferenceCallImpl.getCurrentNumberOfActiveCalls()==0){
        int oldPort = serverVideoPort;
        
        serverVideoPort = videoPort;
        GIPSVideoTransport.listenOnNewPort(oldPort,videoPort);
      }else{
        schedule(PORT_UPDATE_SCHEDULE_TIME);
      }
      
      return Status.OK_STATUS;
    }
  }
  
  /**
   * Retry delay in milliseconds for the port-update jobs, as Job.schedule expects.
   */
  private static final int PORT_UPDATE_SCHEDULE_TIME = 4000;
 }//Class
