/*
 * Runs one conference mixer. It admits IM and SIP callers, gives each remote caller its own GIPS
 * audio channel on the shared data port, and puts the caller whose address matches the mixer IP on
 * the conference's local channel as the hosting user. All per-conference state lives in the
 * currentCallers table: mute, pause, video, moderators, the allow and deny lists and the SIP UID
 * mappings. Caller changes reach MixerListener objects mostly through scheduled Jobs. SIP code
 * calls in through the SIPCallEventHandler and MediaManager methods, and addSIPInfo must link a
 * SIP UID to a user ID before that dialog's events are recognised. destroy removes every caller,
 * cancels pending invites and takes the mixer out of MixerManager, after which addCurrentCaller
 * refuses new callers.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.audit.AuditFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.ConfClient;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.RemoteVideoScreen;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.StopVideoJob;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.MediaManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPCallEventHandler;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Cancel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Hangup;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Status;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.StartRemoteVideo;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * The interface methods (addCurrentCaller with a codec string, updateCaller, isCurrentSIPCaller,
 * removeCurrentSIPCaller, processCallEvent) are the entry points the SIP layer uses. The public
 * methods that take GI user IDs are used for IM calls and UI actions.
 */
public class MixerController implements SIPCallEventHandler,MediaManager
{
  private static final String MIXER_NOTIFY = "Mixer Notify"; //$NON-NLS-1$

  

/** Logger for this class */
  public static final Logger logger =
       Logger.getLogger(MixerController.class.getPackage().getName());
  
  private final int mixerDataPort;
  /**
   * One SecureRandom is shared by every instance. It is only used to fill the 128-byte key of
   * private conferences.
   */
  private static Random rad=new SecureRandom();
  /**
   * True while the hosting user has paused the call. New channels skip startPlayout while it is
   * set, and resumeCall and unmuteUser respect it.
   */
  private boolean localPause=false;
  
  String mixerIP;
  /**
   * Holds lowercased user IDs so that resumeCallForLocalHost can match them against caller IDs
   * regardless of case.
   */
  private final HashSet mutedUsers=new HashSet();
  /**
   * Set when the hosting user is muted. resumeCallForLocalHost reapplies it to every channel's
   * microphone so that a resume does not unmute the host.
   */
  private boolean hostingUserMuted=false;
  
  String confID;
  private String conferenceTopic="N/A"; //$NON-NLS-1$
  
  private boolean privateMode=false;
  /**
   * Fixed at construction and returned as-is by getEncryptionKey. Non-SIP channels and remote
   * video both use it, and setCallPrivate never regenerates it.
   */
  private final byte encryptionKey[];
  
  /**
   * Turned on when a third caller arrives and never turned off in this class. After that, every
   * new remote channel is added to the conference.
   */
  private boolean conferenceMode=false;
  
  private String owner;

  /**
   * Read once when the class loads. Both addCurrentCaller and checkMaxCallerLimit refuse a caller
   * once the table holds this many entries.
   */
  private static int MAX_CALLERS=Client.getMaxCallers();
  
  /**
   * Static, so it is shared by all mixers. It is filled by addDialogUID and maps a dialog key to a
   * SIP address, which is used to give a SIP caller their IM user ID and to pick the ID written
   * into call reports.
   */
  private static Hashtable globalUIDToSipAddress=new Hashtable();
  
  /**
   * When removeCaller takes out the last remaining moderator, the whole conference is destroyed.
   */
  private final Vector moderators=new Vector();
  
  /**
   * addAllowedCaller and denyCaller keep these two lists disjoint. Only authorizedCallers is
   * consulted by isCallerAllowed.
   */
  private final Vector authorizedCallers=new Vector();
  private final Vector deniedCallers=new Vector();
  
  /**
   * maps from the GI ID to the caller object
   */
  protected volatile Hashtable currentCallers=new Hashtable();

  /**
   * maps from the SIP UID to the GI ID
   */
  private volatile Hashtable sipUIDtoUserID=new Hashtable();

  /**
   * Thread-safe listener list. Each notify method reads a snapshot through getListeners, so adding
   * or removing listeners during a notification is allowed.
   */
  public ListenerList listeners = new ListenerList();
  
  public ListenerList voiceActivityListeners = new ListenerList();
  
  private volatile boolean destroyed=false;
  
  /**
   * Set when the caller whose sending address matches mixerIP joins. It is read by stopVideo and
   * by call reports, and it is not cleared when that caller leaves.
   */
  private Caller hostCaller;  
  
  /**
   * Counts startVideo calls minus stopVideo calls. Only the 0 to 1 transition and the drop to 1 or
   * below fire videoEnabled notifications.
   */
  private int videoParticipants=0;
  
  /*
   * Constructor
   */
  protected MixerController(String mixerIP,int mixerDataPort,String confID,boolean privateMode)
  {
    super();
    
    // Private conferences get 128 random bytes. Every other conference gets a one-byte array, so
    // getEncryptionKey never returns null.
    if(privateMode)
    {
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE, LogMessages.MixerController_2);}    
        this.encryptionKey=new byte[128];
        rad.nextBytes(encryptionKey);
    }
    else
    {
          this.encryptionKey=new byte[1];
          this.encryptionKey[0]=0;
    }
    
    this.confID=confID;
    this.mixerDataPort=mixerDataPort;
    this.mixerIP=mixerIP;
    this.privateMode=privateMode;
  }

  
  
  public String getOwner(){return owner;}
  
  /**
   * Only restricts anyone in private mode. addCurrentCaller applies the check only to non-SIP
   * callers, so SIP callers are admitted even when they are not on the list.
   */
  public boolean isCallerAllowed(String user){
    if(privateMode && !authorizedCallers.contains(user)){
      return false;
    }
    else return true;
  }
  
  //for IM calls
  public void addCurrentCaller(String user,String[] sendingIP,int port,int sport,int rport,boolean encrypted1,boolean encrypted2) throws PhoneGridException
  {//this method is not called with SIP, so the SIP flag is always false
    // IM calls always use the default codec, are not SIP, pass the DTMF payload 99 and count as
    // picked up at once, so listeners hear callerJoined straight away.
    addCurrentCaller(user, sendingIP, port, sport, rport, GIPSCodec.getDefaultCodec(), false, 99, true, encrypted1,encrypted2);
  }
  
  
  /**
   * 
   * @throws PhoneGridException
   */
  private void checkValidity() throws PhoneGridException{
    if(destroyed){
      throw new PhoneGridException(16);
    }
  }
  
  /**
   * send a DTMF
   * @see Caller#getDtmfPayload()
   */
  public void sendDTMF(int dtmf, int voldb) {
    // Walks a clone of the table so the loop is not affected by callers joining or leaving. The
    // hosting user and callers without a channel get no tone.
    Hashtable localHash=(Hashtable)currentCallers.clone();
    
    Enumeration elements=localHash.elements();
    while(elements.hasMoreElements())
    {
      Caller currentCaller=(Caller)elements.nextElement();
      
      if(currentCaller.getChannel()!=null && currentCaller.isHostingMixer()==false)
      {
        currentCaller.getChannel().sendDTMF(dtmf, voldb, currentCaller.getDtmfPayload());
      }
    }
  }
  
  /*
   * for SIP calls
   */
  @Override
  public void addCurrentCaller(String user,String[] sendingIP,int port,int sPort,int rPort, String codec, boolean isSip,
                               int DTMFPayload,boolean pickedUp,boolean localEncKey,boolean remoteEncKey) throws PhoneGridException
  {
    // Turns the codec name into a GIPSCodec and hands off to the main overload, which does all of
    // the admission work.
    addCurrentCaller(user, sendingIP, port, sPort, rPort, GIPSCodec.getCodec(codec), isSip, DTMFPayload, pickedUp,localEncKey,remoteEncKey);
  }//addCurrentCaller()
  
    
  
  
  /**
   * 
   * update a sip participant info
   * @param dialog
   * @param sendingIP
   * @param port
   * @param sPort
   * @param rPort
   * @param codec
   * @param DTMFPayload
   * @throws PhoneGridException
   */
  @Override
  public void updateCaller(String dialog,String sendingIP[],int port, int sPort, int rPort, String codec,
                            int DTMFPayload) throws PhoneGridException{

    // Changes only a caller that a known dialog maps to and that is still in the table. Sending
    // goes to the first address only, while the receiving socket gets the whole address array.
    if(sipUIDtoUserID.containsKey(dialog)){
      Caller caller = (Caller)currentCallers.get((String)sipUIDtoUserID.get(dialog));
      if(caller!=null){
        logFine(NLS.bind(LogMessages.MixerController_3, new Object[]{dialog,caller.getUserID(),sendingIP[0],new Integer(port), codec}));
        caller.setDtmfPayload(DTMFPayload);
        caller.getChannel().setSendCodec(GIPSCodec.getCodec(codec));
        caller.getChannel().setSendingSocket(sendingIP[0],port, sPort);
        caller.getChannel().setReceivingSocket(sendingIP,port,rPort);
      }
    }
    
  }
  
  /**
   * The method that does the heavy work for dealing with incoming IM and SIP calls.
   * Checks if the user id is ok to call the bridge, notifies the listeners of a change, and sets up the channel.
   * 
   * @param userID the UID to use
   * @param sendingIP the sendingIP to set the channel's sending socket to
   * @param port
   * @param receivedSPort
   * @param receivedRPort
   * @param codec the codec to use for sending
   * @param isSipCall if the call came over sip
   * @param DTMFPayload type for the channel
   */
  public void addCurrentCaller(String userID,String sendingIP[],int port, int receivedSPort, int receivedRPort,
        GIPSCodec codec, boolean isSipCall, int DTMFPayload,boolean pickedUp,boolean localEncKey,boolean remoteEncKey)
                                                                   throws PhoneGridException
  {
    String callerString=userID;
    
    Caller caller;
    
    // Admission, renaming, the limit check and channel setup all hold the monitor, so two
    // simultaneous joins cannot both pass the size check or claim the same key. The listener
    // notification is sent after the lock is released.
    synchronized(this)
    {
      checkValidity();
      
      // A SIP UID already mapped, for example by addSIPInfo, is translated to its user ID, and the
      // display name becomes the caller string. A new SIP UID is mapped either to the ID taken
      // from its global SIP address or to itself.
      if(isSipCall && sipUIDtoUserID.containsKey(userID))
      {
        callerString=(String)sipDisplaynames.get(userID);
        userID=(String)sipUIDtoUserID.get(userID);
      }
      else if(isSipCall)//first time, insert the user
      {
        //is the SIP call from someone with an IM account on this GI
        if(globalUIDToSipAddress.containsKey(userID))
        {
          String realUID=(String)globalUIDToSipAddress.get(userID);
          callerString=Tools.getIDFromSIPAddress(realUID);
          sipUIDtoUserID.put(userID, callerString);
          userID=callerString;
        }
        else
        {
          sipUIDtoUserID.put(userID, userID);
        }
      }
      
      // Fails with code 9 for non-SIP callers refused by isCallerAllowed. SIP callers skip this
      // check.
      if(!isCallerAllowed(userID) && !isSipCall)
      {       
        throw new PhoneGridException(9);
      }
      
      // Resolves a duplicate key. If the existing entry has no channel, the new key gets the
      // suffix "_myself". If the existing channel filters the same first address, the join fails
      // with code 32. Otherwise the address is appended, so user "u1" calling from address A
      // becomes key "u1{A}".
      if(currentCallers.containsKey(userID))//uid taken
      {//special case for myself
        if(((Caller)currentCallers.get(userID)).getChannel()==null)//special case for myself
        {
          userID=userID+"_myself";
        }
        else if(((Caller)currentCallers.get(userID)).getChannel().getFilterIP()[0].equals(sendingIP[0]))
        {//is it the same device, with the same IP?
          throw new PhoneGridException(32);
        }
        else//same user, with a different IP
        {
          userID=userID+"{"+sendingIP[0]+"}";
        }
      }
      
      // Checked after renaming and before insertion, so with a limit of 3 a third caller is
      // accepted (size 2) and a fourth is refused with code 13.
      if(currentCallers.size()>=MAX_CALLERS)
      {
        throw new PhoneGridException(13);
      }
      
      caller=new Caller(userID, isSipCall);
      caller.setDtmfPayload(DTMFPayload);
      
      // The size is read before the new caller is put in. With u1 and u2 present, u3's join sees
      // size 2, turns on conference mode and adds u1 and u2. u3 is added further down because
      // conferenceMode is then true.
      if(currentCallers.size()==2 && conferenceMode==false)
      {//enable voice conferences
        conferenceMode=true;
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE, LogMessages.MixerController_11);}
        Enumeration elements=currentCallers.elements();
        while(elements.hasMoreElements())
        {
          Caller currentCaller=(Caller)elements.nextElement();
          if(currentCaller.getChannel()!=null && currentCaller.isHostingMixer()==false)
          {
            currentCaller.getChannel().addToConference();
          }
        }
      }
      
      currentCallers.put(userID, caller);
      
      boolean localhost=false;
      // Any one of the caller's addresses equal to mixerIP marks the caller as the local hosting
      // user, not a remote socket peer.
      for(int i=0;i<sendingIP.length;i++)
      {
        if(mixerIP.equals(sendingIP[i]))
        {
          localhost=true;
          break;
        }
      }
      
      if(localhost)
      {
        caller.setHostingMixer(true);
        hostCaller=caller;
        //make sure all the other users receive the mixer user
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE, NLS.bind(LogMessages.MixerController_12, new Object[]{confID,userID,sendingIP[0], new Integer(port)}));}
        // When the host joins, the microphone is unmuted and playout started on every channel
        // already present, so the remote callers hear and are heard by the host.
        Enumeration elements=currentCallers.elements();
        
        while(elements.hasMoreElements())
        {
          Caller currentCaller=(Caller)elements.nextElement();
          if(currentCaller.getChannel()!=null)
          {
            currentCaller.getChannel().muteMicrophone(false);
            currentCaller.getChannel().startPlayout();
          }
        }
        
        // The host does not get a new socket channel. It shares the conference's channel from
        // ConfClient, and several methods use this channel to tell host-side handling from remote
        // handling.
        caller.setChannel(ConfClient.getChannel(confID));
        
      }//if(localhost)
      else//not the localhost talking, so use the socket
      {          
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_16, new Object[]{new Boolean(pickedUp),confID,userID,callerString})+sendingIP[0]+":"+port);} 
        
        // Each remote caller gets its own channel on the shared GIPS transport bound to
        // mixerDataPort. The remote IP and ports set the receive filter and the send target.
        GIPSChannel channel = GIPSChannel.createChannel(false,codec,false,GIPSTransport.getInstance(mixerDataPort));
        //Otherwise iSAC won't work.
        //Make sure to allow VAD for ISAC to work
        if(codec==GIPSCodec.ISAC)
          channel.enableSendRcvVad(true,this);
        else 
          channel.enableSendRcvVad(false,this); 
          // Only the VAD line belongs to the if/else above, so the encryption key is set on every
          // non-SIP channel whatever the codec, and is never set on SIP channels.
          if(!isSipCall)
            channel.setEncryptionKey(encryptionKey,localEncKey,remoteEncKey); 
        caller.setChannel(channel);
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_22+mixerDataPort);}
        channel.setReceivingSocket(sendingIP,port,receivedRPort);
        channel.startListening();
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_23, sendingIP[0], new Integer(port)));}
        channel.setSendingSocket(sendingIP[0],port,receivedSPort);
        channel.startSend();
        
        //muting/unmuting happens before initializing the channels,
        //so account for it here
        if(localPause==false)
        {
          channel.startPlayout();
        }
        // Channels created after conference mode is on join the conference right away. Channels
        // created before it were added when the mode switched.
        if(conferenceMode)
        {
          channel.addToConference();
        }
        // A failure to play the join tone is only logged, so the caller is still admitted.
        try
        {
          channel.playSoundJoinCall();
        }
        catch(Throwable e)
        {
          if (logger.isLoggable(Level.SEVERE)){logger.log(Level.SEVERE, e.getMessage(), e);}
        }
        
      }//not the localhost talking, so use the socket
    }//synchronized block
    
    
    // A SIP caller not yet picked up gets no callerJoined notification here. processCallEvent
    // sends it when the matching event arrives and marks the caller picked up. The channel ID is
    // -1 when the caller has no channel.
    if(isSipCall==false||pickedUp)
    {
       if(isSipCall)
       {
         caller.setPickedUp();       
       } 
       notifyListenersCallerJoined(caller.getUserID(),callerString,
       caller.getChannel()!=null?caller.getChannel().getId():-1);
    }
  }//addCurrentCaller(String userID...
  
  public boolean isHostingMixer(String user){
    boolean value = false;
    if(((Caller)currentCallers.get(user)).isHostingMixer()){
      value = true;
    }
    return value;
  }
  
  
  public void addVideoCodecDetails(String user, String videoCodec, int port, int width, int height, int sRtpPort, int sRtcpPort ){
    Caller caller = (Caller)currentCallers.get(user);
    if(caller!=null){
      caller.setVideoCodec(videoCodec);
      caller.setVideoPort(port);
      caller.setVideoCodecHeight(height);
      caller.setVideoCodecWidth(width);
      caller.setSendingReflectorVideoRTPId(sRtpPort);
      caller.setSendingReflectorVideoRTCPId(sRtcpPort);
    }
  }
  
  public void sendCodecChanged(String user,Canvas canvas,String videoCodec, int port, int height, int width){
    logFine("send codec changed "+videoCodec+" "+port+" "+height+" "+width);
    Caller caller = (Caller)currentCallers.get(user);
    RemoteVideoScreen remoteScreen = 
                  new RemoteVideoScreen(canvas,caller.getVideoChannel(),videoCodec,port,height,width);
    remoteScreen.schedule();
  }
  
  public void startVideo(String user,GIPSVideoCodec vcodec, int videoPort, Canvas canvas, 
        int localRtpSendingPort,int localRtcpSendingPort,ConfClient videoReceiver,GIPSVideoCodecChangeListener videoListener) 
        throws PhoneGridException
        {        
    // Users not in the table are ignored, and videoParticipants stays unchanged for them.
    if(currentCallers.containsKey(user))
    {
      if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_25+user);}
      Caller caller = (Caller)currentCallers.get(user);
      if (logger.isLoggable(Level.INFO)){logger.log(Level.INFO,NLS.bind(
          LogMessages.MixerController_26, new Object[]{user,vcodec.getRtpPayloadMime(), new Integer(videoPort),
                 new Integer(vcodec.getWidth()),new Integer(vcodec.getHeight()), caller.getVideoCodec(),new Integer( caller.getVideoPort()), 
                 new Integer(caller.getVideoCodecWidth()),new Integer(caller.getVideoCodecHeight())}));} 

      // When the host starts video, the receiving side is the first other caller in key order
      // whose video is not started and whose video codec is known. The loop stops after the first
      // non-host key even if that caller is skipped.
      if(caller.isHostingMixer()){
        Enumeration elements=currentCallers.keys();
        while(elements.hasMoreElements()){
          String thisUser = (String)elements.nextElement();
          if(user.compareTo(thisUser)==0)
            continue;
          else {
            logFine("user id = "+thisUser);
            caller = (Caller)currentCallers.get(thisUser);
            
            String ipAddress =  caller.getChannel().getSendingSocket().getAddress().getHostAddress();
            
            if(canvas!=null && caller.isVideoStarted()==false && 
                      caller.getVideoCodec()!=null)
            {
              new StartRemoteVideo(
                    caller, 
                    videoReceiver, 
                    caller.getChannel(),
                    ipAddress,
                    canvas, 
                    vcodec,
                    videoPort,
                    caller.getVideoCodec(), 
                    caller.getVideoPort(),
                    caller.getVideoCodecWidth(),
                    caller.getVideoCodecHeight(),
                    getEncryptionKey(),
                    caller.getSendingReflectorVideoRTPId(), 
                    caller.getSendingReflectorVideoRTCPId(), 
                    localRtpSendingPort,
                    localRtcpSendingPort,
                    videoReceiver.getSupportedVideoCodecsSorted(),
                    videoReceiver.isMonitoringEnabled(),
                    videoReceiver.getMonitoringFrequencyinMillis(),
                    videoListener).schedule();
            }
            //only the first other caller is handled
            break;
          }
        }
        
      }
      else{
        String ipAddress = caller.getChannel().getSendingSocket().getAddress().getHostAddress();
        if(caller.isVideoStarted()==false && canvas!=null)
        {
          new StartRemoteVideo(caller, 
                videoReceiver, caller.getChannel(),
                ipAddress,
                canvas, 
                vcodec,
                videoPort,
                caller.getVideoCodec(), 
                caller.getVideoPort(),
                caller.getVideoCodecWidth(),
                caller.getVideoCodecHeight(),
                getEncryptionKey(),
                caller.getSendingReflectorVideoRTPId(), 
                caller.getSendingReflectorVideoRTCPId(), 
                localRtpSendingPort, localRtcpSendingPort, 
                videoReceiver.getSupportedVideoCodecsSorted(),
                videoReceiver.isMonitoringEnabled(),
                videoReceiver.getMonitoringFrequencyinMillis(),
                videoListener).schedule();
        }
      }
      // Post-increment: only the first participant, taking the count from 0 to 1, fires
      // videoEnabled(true).
      if(videoParticipants++==0)
        notifyListenersVideoEnabled(true);
    }
    
    
  }
  
  public Caller getHostCaller(){
    return hostCaller;
  }
  
  /**
   * Clears the started flag on every caller and forgets the video codec of all callers but the
   * host, so a later startVideo needs fresh codec details from addVideoCodecDetails.
   */
  public void stopVideo(String user) throws PhoneGridException{
    if(currentCallers.containsKey(user))
    {
      if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,"Stopping video for"+user);}
      GIPSVideoChannel vChannel = ((Caller)currentCallers.get(user)).getVideoChannel();
      if(vChannel!=null)
      {
        new StopVideoJob(vChannel);
      }
      ConfClient.getConfClient(this.getConfID()).setRemoteCanvas(null);

      Enumeration elements=currentCallers.keys();
      while(elements.hasMoreElements())
      {
        String thisUser = (String)elements.nextElement();
        
        ((Caller)currentCallers.get(thisUser)).setVideoStarted(false);
        if(thisUser.compareToIgnoreCase(getHostCaller().getUserID())!=0)
        {
          ((Caller)currentCallers.get(thisUser)).setVideoCodec(null);
        }
      }
      // With two participants, one stop takes the count to 1, which resets it to 0 and fires
      // videoEnabled(false). A count that had already dropped also ends at 0.
      if(--videoParticipants<=1)
      {
        videoParticipants=0;
        notifyListenersVideoEnabled(false);
      }
    }
    
  }
  
  public Caller[] getCurrentCallers()
  {
    return (Caller[])currentCallers.values().toArray(new Caller[currentCallers.size()]);
  }
  
  /**
   * @param sipUID the SIP UID to use in the check
   * @return true, only if the caller given by sipUID is a SIP caller; false, if the caller is not a SIP caller
   */
  @Override
  public boolean isCurrentSIPCaller(String sipUID)
  {
    // true only when the SIP UID is mapped and the mapped user ID is still a key in the caller
    // table. A mapping left behind for a caller who has already left gives false.
    if(!sipUIDtoUserID.containsKey(sipUID))
    {
      return false;
    }
    else
    {
      return (currentCallers.containsKey(sipUIDtoUserID.get(sipUID)));
    }
  }
  
  /**
   * @return the UIDs of the users that are recording their call with the Session Recorder
   */
  public String[] getUsersRecording()
  {
    Vector userList=new Vector();
    
    Hashtable localHash=(Hashtable)currentCallers.clone();
    
    Enumeration elements=localHash.elements();
    while(elements.hasMoreElements())
    {
      Caller currentCaller=(Caller)elements.nextElement();
      
      if(currentCaller.isRecordingCall())
      {
        userList.add(currentCaller.getUserID());
      }
    }
    
    String[] users=(String[])userList.toArray(new String[userList.size()]);
    
    return users;
  }
  
  
  public String[] getModerators()
  {
    return (String[])moderators.toArray(new String[moderators.size()]);
  }
  
  /**
   * Always asks for a SIP hangup or cancel for SIP callers. notifyListeners only sets the flag
   * passed to callerLeft, and the caller is removed either way.
   */
  public boolean removeCurrentCaller(String user,boolean notifyListeners)
  {
    return removeCurrentCaller(user,true,notifyListeners);
  }
  
  /**
   * Notifies callerLeft even when the user was not in the table, unlike removeCurrentCaller, which
   * notifies only after a successful removal.
   */
  public void kickCurrentCaller(String user)
  {
    removeCaller(user, true);
    notifyListenersCallerLeft(user,true);
  }
  
  /**
   * The sipHangup flag given to listeners is closeSipCall OR notifyListeners. SIP-originated
   * removals pass (false, true), so listeners still see true.
   */
  public boolean removeCurrentCaller(String user,boolean closeSipCall,boolean notifyListeners)
  {
    boolean value = false;
    if(removeCaller(user, closeSipCall)){
       notifyListenersCallerLeft(user,closeSipCall||notifyListeners);
       value = true;
    }
    return value;
  }

  private boolean removeCaller(String user,boolean hangupSipDialog)
  {
    return removeCaller(user,hangupSipDialog,-1);
  }
  
  /**
   * remove a user from the meeting
   * @param user the GI user Id
   * @param hangupSipDialog do we send a SIP hangup
   * @param sipNotificationCode send this code as SIP status code
   * @return true if the caller was removed
   */
  private boolean removeCaller(String user,boolean hangupSipDialog,int sipNotificationCode)
  {
    boolean success = false;
    // Computed before the caller is removed. It is true only if this user was a moderator and none
    // remain, and the destroy it triggers runs at the end, after this caller's own teardown.
    boolean lastModeratorGone=removeModerator(user)?moderators.size()<=0:false;
    
    Caller call=(Caller)currentCallers.remove(user);
    if(call!=null)
    {
      if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_38, user, new Integer(currentCallers.size())));}
    
      if(call.isRecordingCall())
      {
        this.notifyListenersRecordingCall(user,false);
      }
      
      // A remote caller's channel is stopped in a fixed order (send, listen, playout) and then
      // destroyed. The hosting user's channel belongs to ConfClient and is not touched here.
      if(call.isHostingMixer()==false)
      {
        call.getChannel().stopSend(false);
        call.getChannel().stopListening();
        call.getChannel().stopPlayout();
        call.getChannel().destroy();
         
        if (logger.isLoggable(Level.INFO)) 
        {
          logger.log(Level.INFO,LogMessages.MixerController_42);
        }
        
        GIPSVideoChannel vc = call.getVideoChannel();
        new StopVideoJob(vc);
        
        // The leave tone plays only if more than one caller remains after the removal. It uses a
        // separate local channel so it does not depend on the channel just destroyed.
        if(currentCallers.size()>1)
        {
          Job playTone=new Job("PlayLeaveTone") //$NON-NLS-1$
            {
              protected IStatus run(IProgressMonitor monitor)
              {
                try
                {
                  GIPSChannel channel=GIPSChannel.createChannel(true);
                  channel.startPlayout();
                  channel.playSoundLeaveCall();
                  // Keeps the temporary channel alive for 3000 ms so the tone can finish before
                  // playout is stopped and the channel destroyed. The sleep runs on the Job's
                  // thread, not the caller's.
                  Thread.sleep(3000);
                  channel.stopPlayout();
                  channel.destroy();
                }
                catch (Throwable e)
                {
                  if (logger.isLoggable(Level.SEVERE)){logger.log(Level.SEVERE, e.getMessage(), e);}
                }
                return Status.OK_STATUS;
              }
              
            };
            
          playTone.schedule();
        }
        // The report is sent as a Job, so the channel counters are read when the Job runs.
        sendCallReport(call);

        success = true;
          // Both branches drop the SIP UID, address and display name for the caller. The UID is
          // found by reverse lookup, which gives an empty string when no mapping exists.
          if(call.isSipCall()){
            String uid = getSipUIDFromUserID(user);
            //if already attached (ie, pickedUp)
            if(call.hasPickedUp())
            {
              if(hangupSipDialog){
                hangupSIPCall(user);
              }
              sipUIDtoUserID.remove(uid);
              sipAdresses.remove(uid);
              sipDisplaynames.remove(uid);
            }
            else
            {
              // A caller who has not picked up is cancelled and reported with invite response 4.
              // Without a hangup request, any explicit code other than -1 is passed on instead:
              // processCallEvent uses 3 and 5.
              if(hangupSipDialog){
                cancelSIPInvite(user);
                notifyListenersInviteResponse(user,4);
              }
              else if(sipNotificationCode!=-1)
              {
                notifyListenersInviteResponse(user,sipNotificationCode);
              }
              sipUIDtoUserID.remove(uid);
              sipAdresses.remove(uid);
              sipDisplaynames.remove(uid);
            }
          }
      }//call.isHostingMixer==false)
      else//is hosting user
      {
        if(call.isHostingMixer()){
          if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_43);}
          success = true;
        }
        else {
          if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_44, user, new Integer(currentCallers.size())));}
        }
        
      }//else // hosting user
    }//if(call!=null)
    //check if someone is listening for the callerID in case of slow server calls
    else if(sipUIDtoUserID.contains(user)){
      if(hangupSipDialog){
        cancelSIPInvite(user);
        notifyListenersInviteResponse(user,4);
      }
    }
    // If the last moderator left, the whole conference ends. destroy sets destroyed first, so its
    // own nested removeCaller calls cannot trigger it again.
    if(lastModeratorGone){
      destroy(Messages.call_terminated);
    }
    return success;
    
  }//removeCaller()
  
  private void sendCallReport(final Caller call)
  {
    if(AuditFactory.isAvailable())
    {
      // Reports go out only for IM calls or SIP calls that were picked up. Cancelled invites
      // produce no report.
      if(call.isSipCall()==false || (call.isSipCall() && call.hasPickedUp()))
      {     
        Job job=new Job("Audit CallFeedback") //$NON-NLS-1$
          {
              protected IStatus run(IProgressMonitor monitor)
              {
                int callTime=-1;
                
                int sendPackets=call.getChannel().getPacketsSent();
                int receivePackets=call.getChannel().getPacketsReceived();
                
                int talkLevelHost=-1;
                int talkLevelCaller=-1;
                
                // The host ID defaults to the signed-in community user, lowercased, and is
                // replaced by the host caller's ID when a host is known. The host's talk time
                // stays -1 when the host has no channel.
                String hostUserId=CommunityUtil.getDefaultCommunity().getUserId().toLowerCase();
                
                if(hostCaller!=null)
                {
                  hostUserId=hostCaller.getUserID();
                }
                
                if(hostCaller!=null && hostCaller.getChannel()!=null)
                {
                  talkLevelHost=hostCaller.getChannel().getTalkTime();
                }
                
                talkLevelCaller=call.getChannel().getTalkTime();
                
                String userID=call.getUserID();
                userID=userID.toLowerCase();
                // The lowercased caller ID is swapped for its global SIP address when one is
                // registered.
                if(globalUIDToSipAddress.containsKey(userID))
                {
                  userID=(String)globalUIDToSipAddress.get(userID);
                }

                AuditFactory.getInstance().sendCallReport(confID,hostUserId,userID,mixerIP,
                call.getChannel().getSendingSocket().getAddress().getHostAddress(),
                 call.getChannel().getSendCodec().getConstant(), call.getChannel().getBytesSent(),
                 call.getChannel().getBytesReceived(),
                 call.getPickUpTimeMs(),System.currentTimeMillis(),callTime,sendPackets,receivePackets,talkLevelHost,talkLevelCaller);
                return Status.OK_STATUS;
              }
          };
          
        job.schedule();
      }
    }
  }
  
  private String getSipUIDFromUserID(String uid){
    // Hashtable.contains tests values, so this first checks that some SIP UID maps to the user ID
    // and then scans the keys for it. Callers must handle the empty-string result when no key is
    // found.
    if(sipUIDtoUserID.contains(uid)){
      Enumeration sipuids = sipUIDtoUserID.keys();
      while(sipuids.hasMoreElements()){
        String element = (String)sipuids.nextElement();
        if(sipUIDtoUserID.get(element).equals(uid)){
          return element;
        }
      }
    }
    if (logger.isLoggable(Level.WARNING)){logger.warning(LogMessages.MixerController_48+uid);}
    return ""; //$NON-NLS-1$
  }
  
  private void hangupSIPCall(String uid){
  // Does nothing when the SIP stack is unavailable. The hangup targets the dialog whose SIP UID
  // reverse-maps to this user, and the lookup runs again for each log line.
  if (SIPFactory.isSIPAvailable()) {
      if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_50, uid, getSipUIDFromUserID(uid)));}
      CallAction_Hangup hangup=
          new CallAction_Hangup();
      hangup.setOwnerUiDialogId(getSipUIDFromUserID(uid));
      
      SIPFactory.getInstance().processCallAction(hangup);
      if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE,LogMessages.MixerController_52+getSipUIDFromUserID(uid));}
    }
  }
  
  private void cancelSIPInvite(String uid){
    // Like hangupSIPCall but sends a CANCEL-type action, which is used for dialogs that were never
    // picked up.
    if (SIPFactory.isSIPAvailable()) {
      if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_53, uid, getSipUIDFromUserID(uid)));}
      CallAction_Cancel cancel=
          new CallAction_Cancel();
      cancel.setOwnerUiDialogId(getSipUIDFromUserID(uid));
      
      SIPFactory.getInstance().processCallAction(cancel);
    }
  }
  
  /**
   * remove a SIP caller from the meeting
   * @param uid the SIP UID
   */
  @Override
  public void removeCurrentSIPCaller(String uid)
  {
    // Translates the SIP UID to the user ID and removes without sending a SIP hangup, while
    // listeners still get callerLeft with sipHangup true.
    if(sipUIDtoUserID.get(uid)!=null)
    {
        removeCurrentCaller((String)sipUIDtoUserID.get(uid),false,true);
    }
  }
  
  private void notifyListenersConferenceTerminated(final String reason)
  {
    // Every notifier of this form wraps the fan-out in a Job with no scheduling rule, so listeners
    // run off the calling thread and separate notifications are not ordered with respect to each
    // other. A listener that throws is skipped silently so the rest are still told.
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).conferenceTerminated(reason);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  //occurs every sip event, like Trying and Ringing, so we can display sip statuses
  private void notifyListenersSIPEventStatus(final String user,final int status){

    // Unlike the other notifiers, this runs on the calling thread, so sipEvent listeners are
    // called before processCallEvent returns.
    Object[] list = listeners.getListeners();
    for (int i = 0; i < list.length; i++) {
      try {
        ((MixerListener) list[i]).sipEvent(user,status);
      } catch (Throwable e) {
      }
    }
  }
  
  private void notifyListenersModeratorAdded(final String user)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).moderatorAdded(user);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersModeratorRemoved(final String user)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).moderatorRemoved(user);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersCallerMuted(final String user,final boolean selfMute)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).userMuted(user,selfMute);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersVideoMuted(final String user){
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).userVideoMuted(user);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersVideoUnMuted(final String user){
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).userVideoUnMuted(user);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  
  private void notifyListenersCallerUnMuted(final String user,final boolean selfUnmute)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).userUnMuted(user,selfUnmute);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
    
  private void notifyListenersCallerDenied(final String user)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).callerDenied(user);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  /**
   * Listener failures here are logged at SEVERE, while most other notifiers discard them.
   */
  private void notifyListenersCallerLeft(final String user,final boolean sipHangup)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).callerLeft(user,sipHangup);
          } catch (Throwable e) {
            if (logger.isLoggable(Level.SEVERE)){logger.log(Level.SEVERE, e.getMessage(), e);}
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersVideoEnabled(final boolean enabled)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).videoEnabled(enabled);
          } catch (Throwable e) {
            if (logger.isLoggable(Level.SEVERE)){logger.log(Level.SEVERE, e.getMessage(), e);}
          }
        }
        return Status.OK_STATUS;
      }
    };
    
    listenerNotify.schedule();
  }
  
  
  private void notifyListenersCallerJoined(final String user,final String callerString,final int channelID)
  { 
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).callerJoined(user,callerString,channelID);
          } catch (Throwable e) {
            if (logger.isLoggable(Level.SEVERE)){logger.log(Level.SEVERE, e.getMessage(), e);}
          }
        }
        return Status.OK_STATUS;
      }
    };
    
    listenerNotify.schedule();
  }
  
  private void notifyListenersCallPaused(final String user)
  { 
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {
            ((MixerListener) list[i]).callPaused(user);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersCallResumed(final String user)
  { 
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        
        for (int i = 0; i < list.length; i++) {
          try {          
            ((MixerListener) list[i]).callResumed(user);
          } catch (Throwable e) {
          }
        }
        
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersRecordingCall(final String user,final boolean rec)
  { 
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        
        for (int i = 0; i < list.length; i++) {
          try {          
            ((MixerListener) list[i]).recordingCall(user,rec);
          } catch (Throwable e) {
          }
        }
        
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersTopicChanged(final String topic)
  { 
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        
        for (int i = 0; i < list.length; i++) {
          try {          
            ((MixerListener) list[i]).conferenceTopicChanged(topic);
          } catch (Throwable e) {
          }
        }
        
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  public void notifyListenersInviteResponse(final String sipAddress,final int response)
  { 
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        
        for (int i = 0; i < list.length; i++) {
          try {          
            ((MixerListener) list[i]).inviteResponse(sipAddress,response);
          } catch (Throwable e) {
          }
        }
        
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  private void notifyListenersPrivateModeChanged(final boolean mode)
  { 
    Job listenerNotify=new Job(MIXER_NOTIFY)
    {
      protected IStatus run(IProgressMonitor monitor)    
      {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          try {          
            ((MixerListener) list[i]).privateModeChanged(mode);
          } catch (Throwable e) {
          }
        }
        return Status.OK_STATUS;
      }
    };

    listenerNotify.schedule();
  }
  
  public void removeListener(MixerListener listener){
    listeners.remove(listener);
  }
  
  public void addListener(MixerListener listener){
    listeners.add(listener);
  }
  
  public void addVoiceActivityListener(VoiceActivityListener listener){
    voiceActivityListeners.add(listener);
  }
  
  public void addAllowedCaller(String uid){
    // Adding a caller also takes them off the denied list, so the lists stay disjoint.
    if(!authorizedCallers.contains(uid))
      authorizedCallers.add(uid);
    deniedCallers.remove(uid);
  }
  
  /**
   * Revokes authorization, removes any live call (asking for a SIP hangup) and then notifies
   * callerDenied. A user not currently in the call is still recorded as denied and notified.
   */
  public void denyCaller(String uid){
    authorizedCallers.remove(uid);
    if(!deniedCallers.contains(uid))
      deniedCallers.add(uid);
    removeCurrentCaller(uid,false);
    notifyListenersCallerDenied(uid);
  }
  
  public String[] getAllowedCallers(){
    return (String[])authorizedCallers
               .toArray(new String[authorizedCallers.size()]);
  }
  
  public boolean isModerator(String user){
    return moderators.contains(user);
  }
  
  public void addModerator(String uid){
    // Duplicates are ignored, so moderatorAdded fires once per user. Every moderator is also made
    // an allowed caller, even if already a moderator.
    if(!moderators.contains(uid))
    {
      if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_55+uid);}
      moderators.add(uid);
      notifyListenersModeratorAdded(uid);
    }
    addAllowedCaller(uid);
  }
  
  public boolean removeModerator(String uid){
    // Vector.remove takes out the first match, and the notification fires only when the user was
    // present. removeCaller relies on the boolean result.
    if(moderators.remove(uid)){
      notifyListenersModeratorRemoved(uid);
      return true;
    }
    else return false;
  }
  
  public boolean isCallPrivate(){
    return privateMode;
  }
  
  /**
   * Only the flag changes. The encryption key chosen at construction is kept, and callers already
   * in the conference are not checked against the allow list.
   */
  public void setCallPrivate(boolean pm){
    privateMode = pm;
    notifyListenersPrivateModeChanged(pm);
  }
  
  /**
   * Idempotent: a second call returns at once, so listeners hear conferenceTerminated only once.
   * The destroyed flag is set first, so a nested call from removeCaller returns at once, and
   * addCurrentCaller fails with code 16.
   */
  public synchronized void destroy(String reason){
    if (destroyed){return;}
    destroyed=true;
    if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_56, conferenceTopic, confID));}
    Enumeration enumeration = currentCallers.elements();
    while(enumeration.hasMoreElements()){
      Caller caller = (Caller)enumeration.nextElement();
      removeCaller(caller.getUserID(),true);
    }
    // The values are user IDs. cancelSIPInvite maps each back to its SIP UID before sending the
    // cancel.
    Enumeration sipUIDs = sipUIDtoUserID.elements();
    while(sipUIDs.hasMoreElements()){
      cancelSIPInvite((String)sipUIDs.nextElement());
    }
    
    if (SIPFactory.isSIPAvailable()) {
      // Detaching stops further SIP events from reaching this destroyed mixer.
      SIPFactory.getInstance().detachCallEventHandler(this);
    }
    notifyListenersConferenceTerminated(reason);

    // Removed from MixerManager after the destroyed flag is set.
    MixerManager.removeMixer(this.confID);
    if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_58, conferenceTopic, confID));}
  }

  /**
   * Both tables are keyed by SIP UID, filled by addSIPInfo and emptied for a user in removeCaller.
   * The display name becomes the caller string given to listeners.
   */
  private final Hashtable sipAdresses=new Hashtable();
  private final Hashtable sipDisplaynames=new Hashtable();

  public String getMixerIP()
  {
    return mixerIP;
  }
  
  public int getMixerDataPort()
  {
    return mixerDataPort;
  }
  
  
  public String getConfID()
  {
    return confID;
  }
  
  public void setOwner(String user){
    owner = user;
  }
 
  public String getConferenceTopic() {
    return conferenceTopic;
  }

  public void setConferenceTopic(String conferenceTopic) {
    this.conferenceTopic = conferenceTopic;
    this.notifyListenersTopicChanged(conferenceTopic);
  }
  
   public byte[] getEncryptionKey(){
    return encryptionKey;
  }
  
  /**
   * The muted set stores lowercased IDs, and resumeCallForLocalHost checks it with the caller's ID
   * lowercased too. The caller table lookup is case-sensitive.
   */
  public void muteUser(String uid,boolean selfMute) throws PhoneGridException
  {
    mutedUsers.add(uid.toLowerCase());
    
    // The ID is recorded as muted even when the user is not in the call, so the mute is reapplied
    // on a later host resume. Listeners are notified only for callers in the table.
    if(currentCallers.containsKey(uid))
    {
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_60+uid);}
        Caller caller=(Caller)currentCallers.get(uid);
        
        // Once a caller is self-muted the flag stays true through later moderator mutes. Only the
        // non-host path of unmuteUser clears it.
        if(caller.isSelfMuted()==false)
        {
          caller.setSelfMuted(selfMute);
        }
        
        // Muting the host mutes the microphone on every channel, so no remote caller hears the
        // host. Muting a remote caller stops listening and playout on that caller's channel only.
        if(caller.isHostingMixer()==true)
        {
          hostingUserMuted=true;
          //do all mutes locally
          Enumeration elements=((Hashtable)currentCallers.clone()).elements();
          while(elements.hasMoreElements())
          {
            Caller currentCaller=(Caller)elements.nextElement();
            if(currentCaller.getChannel()!=null)
            {
              currentCaller.getChannel().muteMicrophone(true);
            }
          }
        }
        //disconnect user to be muted from the mixer
        else
        {
          caller.getChannel().stopListening();
          caller.getChannel().stopPlayout();
        }
        this.notifyListenersCallerMuted(uid,selfMute);
    }
  }
  
  /**
   * Video render is stopped only for remote callers that have a video channel. Render errors go to
   * the client and the log, and listeners get userVideoMuted even for unknown users.
   */
  public void muteVideo(String user, boolean selfVideoMuted){
   if(currentCallers.containsKey(user)){
      if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_60+user);}
    Caller caller = (Caller)currentCallers.get(user);
    if(caller.isHostingMixer()==false)//is another caller 
    {
      if(caller.getVideoChannel()!=null){
        try {
          caller.getVideoChannel().stopRender();
        } catch (GIPSVideoException e) {
          Client.getInstance().videoError(e);
          if (logger.isLoggable(Level.WARNING)){logger.log(Level.WARNING,e.getMessage(),e);}
        }
      }
    }
    
   }
   notifyListenersVideoMuted(user);
  }
  
  /**
   * Mirrors muteVideo: render restarts only for a remote caller with a video channel, and
   * listeners are notified regardless.
   */
  public void unmuteVideo(String user, boolean selfVideoUnMuted) throws PhoneGridException{
    if(currentCallers.containsKey(user)){
      Caller caller = (Caller)currentCallers.get(user);
      if(caller.isHostingMixer()==false){
        if(caller.getVideoChannel()!=null)
          caller.getVideoChannel().startRender();
      }
    }
    notifyListenersVideoUnMuted(user);
  }
  
  
  /**
   * The lowercased ID leaves the muted set first, even when the user is not in the call or the
   * unmute is refused further down.
   */
  public void unmuteUser(String uid,boolean selfUnmute) throws PhoneGridException{
    mutedUsers.remove(uid.toLowerCase());
    
    boolean notify=true;
    
    if(currentCallers.containsKey(uid)){
        Caller caller = (Caller)currentCallers.get(uid);
        if(caller.isHostingMixer()==true){
          hostingUserMuted=false;
          //unmute locally
          if(localPause==false){
            Enumeration elements=((Hashtable)currentCallers.clone()).elements();
            while(elements.hasMoreElements())
            {
              Caller currentCaller=(Caller)elements.nextElement();
              if(currentCaller.getChannel()!=null)
              {
                currentCaller.getChannel().muteMicrophone(false);
              }
            }
          }          
        }
        //only allow self unmute if self muted
        else if(selfUnmute==false && caller.isSelfMuted()==true)
        {
          // A moderator (selfUnmute false) cannot unmute a caller who muted themselves. The
          // channel stays detached and no notification is sent. Caller self-muted and moderator
          // unmuting gives refused; any other combination reconnects and clears the self-mute
          // flag.
          notify=false;
        }
        else{
          caller.setSelfMuted(false);
          //connect user to be unmuted to the mixer
          caller.getChannel().startListening();
          caller.getChannel().startPlayout();
        }
        if(notify)
        {
          this.notifyListenersCallerUnMuted(uid,selfUnmute);
        }
    }
  }
  
  
  private void pauseCallForLocalHost() throws PhoneGridException{
    // Every channel, including the host's conference channel, has its microphone muted and playout
    // stopped, so the host neither sends to nor hears any caller.
    localPause=true;
    //block all new incoming mixer audio
    Enumeration elements=((Hashtable)currentCallers.clone()).elements();
    while(elements.hasMoreElements())
    {
      Caller caller=(Caller)elements.nextElement();
      if(caller.getChannel()!=null)
      {
        //stop sending sound to this user
        caller.getChannel().muteMicrophone(true);
        caller.getChannel().stopPlayout();
      }
    }
  }

  
  /**
   * Unknown users are ignored without notification. A remote caller is fully detached and taken
   * out of the conference, and a caller with no channel is handled as the host.
   */
  public void pauseCall(String uid) throws PhoneGridException
  {
    Caller call=(Caller)currentCallers.get(uid);
    
    if(call==null)
    {
      return;
    }
  
    if(call.isHostingMixer()==true)
    {
      pauseCallForLocalHost();
    }
    else
    {
      if(call.getChannel()!=null)
      {
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_61+uid);}
        call.getChannel().stopPlayout();
        call.getChannel().stopListening();
        call.getChannel().stopSend(false);
        call.getChannel().removeFromConference();
        logFine("Pausing for user - at the mixer"+uid);
        logFine("video Channel = "+call.getVideoChannel());
      }
      else pauseCallForLocalHost();
    }
        
    notifyListenersCallPaused(uid);
  }
  
  /**
   * Gives 0.0 for unknown users, the hosting user and callers without a channel, so 0.0 does not
   * by itself mean a volume scale of zero.
   */
  public float getChannelOutputVolume(String userID)
  {
    float value=0.0f;
    Caller call=(Caller)currentCallers.get(userID);
    
    if(call!=null && call.isHostingMixer()==false && call.getChannel()!=null)
    {
      value=call.getChannel().getChannelOutputVolumeScale();
    }
    
    return value;
  }
  
  public void setChannelOutputVolume(String userID,float level)
  {
    Caller call=(Caller)currentCallers.get(userID);
    
    if(call!=null && call.isHostingMixer()==false && call.getChannel()!=null)
    {
      call.getChannel().setChannelOutputVolumeScale(level);
    }

  }

  /**
   * Mirrors pauseCall. A remote caller starts listening and sending before playout, and playout
   * starts only if the host is not locally paused.
   */
  public void resumeCall(String uid) throws PhoneGridException
  {
    Caller call=(Caller)currentCallers.get(uid);
    
    if(call==null)
    {
      return;
    }
  
    if(call.isHostingMixer()==true)
    {
      resumeCallForLocalHost();
    }
    else//enable connection of this caller again
    {
      if(call.getChannel()!=null)
      {
        call.getChannel().startListening();
        //to avoid causing blips, this should happen before unmuting
        call.getChannel().startSend();
                
        //only allow sound to be heard if unmuted locally
        if(localPause==false)
        {
          call.getChannel().startPlayout();
        }
        
        // The resumed channel rejoins the conference even when conference mode was never turned
        // on.
        call.getChannel().addToConference();
      }
      else resumeCallForLocalHost();
    }
    
    this.notifyListenersCallResumed(uid);
  }
  
  /**
   * Unknown users are ignored. The flag is later read by getUsersRecording and by removeCaller,
   * which sends recordingCall(false) when a recording caller leaves.
   */
  public void recordingCall(String uid,boolean rec)
  {
    Caller call=(Caller)currentCallers.get(uid);
    
    if(call==null)
    {
      return;
    }
    
    call.setRecordingCall(rec);
    
    this.notifyListenersRecordingCall(uid,rec);
  }  

  /**
   * Clears the pause flag and walks a snapshot of the callers. Each channel's microphone gets the
   * current host mute state, and playout starts only for callers not in the muted set.
   */
  private void resumeCallForLocalHost() throws PhoneGridException{
    localPause=false;
    //reenable all new incoming mixer audio
    Enumeration elements=((Hashtable)currentCallers.clone()).elements();
    while(elements.hasMoreElements())
    {
      Caller caller=(Caller)elements.nextElement();
      if(caller.getChannel()!=null)
      {
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_62, caller.getUserID(),new Boolean(hostingUserMuted)));}
        //the mute must be before the play out, or we get blips,
        //but this means that people in the mute list are included in the call
        caller.getChannel().muteMicrophone(hostingUserMuted);//allow sound to be sent to this user
        // The muted set holds lowercased IDs, so the caller ID is lowercased for the lookup.
        if(mutedUsers.contains(caller.getUserID().toLowerCase())==false)
        {
          //allow sound to be heard if user not muted
          caller.getChannel().startPlayout();
        }
      
      }
    }//while
  }
  
  /**
   * Changes the send codec only for a caller that has a channel. Unknown users and callers without
   * a channel are ignored.
   */
  public void setSendingCodec(String user,GIPSCodec codec){
    Caller call=(Caller)currentCallers.get(user);
    if(call!=null && call.getChannel()!=null)
      call.getChannel().setSendCodec(codec);
  }
  
  public boolean isConferenceMode(){
    return this.conferenceMode;
  }
  
  /**
   * handle an event from the SIP code
   */ 
  @Override
  public void processCallEvent(CallEvent event)
  { 
    int eventType=event.getEventType();
    Caller caller;
    
    // Events for dialogs not mapped by addSIPInfo or addCurrentCaller are ignored completely.
    if(sipUIDtoUserID.containsKey(event.getOwnerUiDialogId()))
    {
      String userID=(String)sipUIDtoUserID.get(event.getOwnerUiDialogId());
      
      String callerString=(String)sipDisplaynames.get(event.getOwnerUiDialogId());
      
      if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_64, event, userID));}
      
      // Event types 0 and 1 both send callerAdded. Only type 1 also finishes a pending join.
      if(eventType==0)
      {
        notifyListenersCallerAdded(userID,callerString);
      }
      else if (eventType==5 && event instanceof CallEvent_Status)
      {
            CallEvent_Status callStatus=(CallEvent_Status)event;
            // Status 100, 180 and 183 change nothing. The other codes handled here remove the
            // caller without a SIP hangup. 408 passes invite response 3, 403 and 404 pass 5, and
            // 415 passes none. Busy and not-accepted leave the caller in place, and unknown codes
            // are only logged.
            int code=callStatus.getStatusCode();
            if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_67, new Integer(code), callStatus.getStatusString()));}
            
            //trying, ringing and session progress
            if(code!=100&&code!=180&&code!=183)
            { 
              //request timeout
              if(code==408)
              {
                // removeCaller is called directly, so no callerLeft notification is sent. The code
                // only reaches listeners through inviteResponse, and only for a caller who had not
                // picked up.
                removeCaller(userID,false,3);
              }
              else if(code==CallEvent_Status.BUSY_HERE||code==CallEvent_Status.NOT_ACCEPTED_HERE)
              {
                //busy, no action taken
              }
              else if(code==CallEvent_Status.FORBIDDEN)
              {
                removeCaller(userID,false,5);
              }
              //not found
              else if(code==404)
              {
                //not found, removing call
                removeCaller(userID,false,5);
              }
              //unable to process offer
              else if(code==415)
              {
                if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_69);}
                  // Uses the overload with code -1, so listeners get neither callerLeft nor an
                  // invite response for this removal.
                  removeCaller(userID,false);
              }
              else
              {
                if (logger.isLoggable(Level.WARNING)){logger.log(Level.WARNING,LogMessages.MixerController_70+event.toString());}
              }
            }
            // Every status event, provisional ones included, is passed to listeners synchronously
            // after any removal above.
            notifyListenersSIPEventStatus(userID,code);
      }
      else if(eventType==1)
      {
        // Completes the deferred join from addCurrentCaller. The first such event marks the caller
        // picked up and sends callerJoined, and later ones only repeat callerAdded.
        notifyListenersCallerAdded(userID,callerString);

        caller=(Caller)currentCallers.get(userID);
        if(caller!=null&&caller.hasPickedUp()==false)
        {
          caller.setPickedUp();
          notifyListenersCallerJoined(caller.getUserID(),callerString,
          caller.getChannel()!=null?caller.getChannel().getId():-1);
        }
        else if (caller==null) {
          if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_71+userID);}
        }
      }
      else if(eventType==3)
      {
        // Types 3 and 4 remove the caller without sending a SIP hangup, and listeners get
        // callerLeft with sipHangup true.
        removeCurrentCaller(userID,false,true);
      }
      else if(eventType==2)
      {
        //no action
      }
      else if(eventType==4)
      {
        removeCurrentCaller(userID,false,true);
      }
      else if(eventType==6)
      {
        // Listeners first get status 500 for the user, then the caller is removed as for types 3
        // and 4.
        notifyListenersSIPEventStatus(userID,500);
        removeCurrentCaller(userID,false,true);
      }
      else
      {
        if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,LogMessages.MixerController_72);}
      }
    }
  }//processCallEvent()
  
  //this can be used for SIP calls and internal calls 
  private void notifyListenersCallerAdded(final String user,final String callerString)
  {
    Job listenerNotify=new Job(MIXER_NOTIFY)
    { 
      protected IStatus run(IProgressMonitor monitor)    
      {
        // There is no per-listener catch here, so an exception from one listener ends this pass
        // and later listeners do not get callerAdded.
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
          ((MixerListener) list[i]).callerAdded(user,callerString);
        }
        
        return Status.OK_STATUS;
      }
    };
    
    listenerNotify.schedule();
  }
  
    /**
     * @return true if this mixer has been destroyed
     */
    public boolean isDestroyed(){
        return destroyed;
    }
    
    /**
     * @throws PhoneGridException
     */
    public void checkMaxCallerLimit() throws PhoneGridException{
      // Same test and code 13 as addCurrentCaller, so callers can check for room before starting a
      // SIP invite. It takes no lock, so a concurrent join can still fill the last place.
      if(currentCallers.size()>=MAX_CALLERS){
          throw new PhoneGridException(13);
      }
    }
    
    /**
     * associate the GI userID with the SIP UID and SIP address for later use
     * @param SIPUid
     * @param userID
     * @param SIPAddress
     * @param displayName the display name
     */
    public void addSIPInfo(String SIPUid, String userID, String SIPAddress,String displayName)
    {
      if (logger.isLoggable(Level.FINE)){logger.log(Level.FINE,NLS.bind(LogMessages.MixerController_73, new Object[]{SIPUid,userID, displayName}));}
      
      // Deletes one old SIP UID per pass until none maps to userID. After the put, exactly one SIP
      // UID maps to that user ID.
      while(sipUIDtoUserID.contains(userID))
      {
        Enumeration sipuids=sipUIDtoUserID.keys();
        while(sipuids.hasMoreElements())
        {
          String element=(String)sipuids.nextElement();
          if(sipUIDtoUserID.get(element).equals(userID))
          {
              sipUIDtoUserID.remove(element);
              break;
          }
        }
      }
      
      sipUIDtoUserID.put(SIPUid, userID);
      
      sipAdresses.put(SIPUid,SIPAddress);
      sipDisplaynames.put(SIPUid,displayName);
    }
    
    public static void addDialogUID(String dialog,String uid){
        // Static and shared by all mixers. addCurrentCaller and call reports read these entries,
        // and nothing here removes them.
        globalUIDToSipAddress.put(dialog,uid);
    }
    
    private void logFine(String message)
    {
      if(logger.isLoggable(Level.FINE))logger.fine(message);
    }
  
  
}//class MixerController()
