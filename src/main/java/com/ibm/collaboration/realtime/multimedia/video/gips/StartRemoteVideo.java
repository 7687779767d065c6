/*
 * Sets up a two-way video channel for a remote party in two steps. The constructor runs on the
 * calling thread: it creates the channel from the audio channel's id, a transport on the local
 * video port, the sorted codec list and the monitoring settings. It then applies the key, the
 * reflector path ids and the destination socket, and hands the channel to the caller and the
 * client. runInUIThread must come after construction, since it uses that channel: it attaches the
 * canvas renderer, sets codecs, starts rendering and sending, and ties canvas resize events to the
 * client. Capture is paused around these steps on Windows only.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.ConfClient;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.VideoControlListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.Caller;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.progress.UIJob;

/**
 * The Job to start remote View
 * 
 */
public class StartRemoteVideo extends UIJob {

	Caller remoteCaller;
	int localVideoPort;
	String remoteCodec;
	int remoteVideoPort;
	int remoteWidth;
	int remoteHeight;
	
	
	Canvas remoteCanvas;
	GIPSVideoCodec sendCodec;
	
	GIPSChannel audioChannel;
	String remoteIPAddress;
	
	ConfClient client;
	
	int sendingReflectorVideoRTPId;
	int sendingReflectorVideoRTCPId;
	int recevingReflectorVideoRTPId;
	int recevingReflectorVideoRTCPId;
	
	boolean monitoringEnabled;
	int monitoringFrequencyinMillis;
	
	List supportedVideoCodecsSorted;
    GIPSVideoChannel videoChannel;
    GIPSVideoCodecChangeListener codecChangeListener;
    byte[] key = null;
    public static final Logger logger = Logger.getLogger(StartRemoteVideo.class.getPackage().getName());
	/**
	 * The first GIPSVideoException from channel creation or configuration is logged, and the steps
	 * after it are skipped. A camera-selection failure is the one exception: it is caught on its
	 * own and does not stop the setup.
	 */
	public StartRemoteVideo(Caller remoteCaller, ConfClient client, GIPSChannel audioChannel, 
			String remoteIPAddress, Canvas remoteCanvas, GIPSVideoCodec sendCodec, 
			int localVideoPort, String remoteCodec, int remoteVideoPort, int remoteWidth, int remoteHeight,
			byte[] key, 
			int sendingReflectorVideoRTPId, int sendingReflectorVideoRTCPId,
			int recevingReflectorVideoRTPId,int recevingReflectorVideoRTCPId, 
			List supportedVideoCodecsSorted,
			boolean monitoringEnabled, int monitoringFrequencyinMillis,
			GIPSVideoCodecChangeListener codecChangeListener) {
		super("StartRemoteVideo");
		// Marks this as an Eclipse system job, so it is kept out of the usual progress views.
		setSystem(true);
		this.remoteCaller = remoteCaller;
		this.localVideoPort = localVideoPort;
		this.remoteCodec = remoteCodec;
		this.remoteVideoPort = remoteVideoPort;
		this.remoteWidth = remoteWidth;
		this.remoteHeight = remoteHeight;
		this.sendCodec = sendCodec;
		this.remoteCanvas = remoteCanvas;
		this.audioChannel = audioChannel;
		this.remoteIPAddress = remoteIPAddress;
		this.client = client;
		this.key = key;
		this.sendingReflectorVideoRTPId = sendingReflectorVideoRTPId;
		this.sendingReflectorVideoRTCPId = sendingReflectorVideoRTCPId;
		this.recevingReflectorVideoRTPId = recevingReflectorVideoRTPId;
		this.recevingReflectorVideoRTCPId = recevingReflectorVideoRTCPId;
		
		this.supportedVideoCodecsSorted = supportedVideoCodecsSorted;
		this.monitoringEnabled = monitoringEnabled;
		this.monitoringFrequencyinMillis = monitoringFrequencyinMillis;
		this.codecChangeListener = codecChangeListener;
		try{
	
		int audioChannelId = audioChannel.getId();
		if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Audio Channel id = " + audioChannelId);
        }
		// The video channel is bound to the audio channel by its id and gets its own transport on
		// localVideoPort. The send codec's specific parameter is passed in at creation time.
		videoChannel = GIPSVideoChannelManager.createVideoChannel(audioChannelId,
                GIPSVideoTransport.getInstance(localVideoPort),supportedVideoCodecsSorted ,
                sendCodec.getCodecSpecificParameter(), monitoringEnabled, monitoringFrequencyinMillis);
		// A null key leaves the channel's encryption untouched.
		if (this.key != null) {
			videoChannel.setEncryptionKey(this.key);
		}
		try {
            // Only on Windows is the capture device taken from the preferred-camera video
            // property.
            if (Tools.isWindows()) {
            	 String preferredCamera = VideoProperties.getVideoProperties().getPreferredCamera();
                 GIPSVideoFactory.getGipsVideo().setCaptureDevice(preferredCamera);
            }
        } catch (GIPSVideoException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Four separate reflector path ids are used: RTP and RTCP, for each of the sending and
        // receiving directions.
        videoChannel.setSendingRTPPathId(sendingReflectorVideoRTPId);
        videoChannel.setSendingRTCPPathId(sendingReflectorVideoRTCPId);
        videoChannel.setReceivingRTPPathId(recevingReflectorVideoRTPId);
        videoChannel.setReceivingRTCPPathId(recevingReflectorVideoRTCPId);
        videoChannel.setSendingSocket(new InetSocketAddress(remoteIPAddress, remoteVideoPort));
        // Both the caller and the client are optional, and each one is told about the channel only
        // if it is non-null.
        if (remoteCaller != null) {
        	remoteCaller.setVideoChannel(this.videoChannel);
        }
        if (client != null) {
        	client.setVideoChannel(this.videoChannel);
        }
        // This flag is only reached when every earlier step in the try block succeeded.
        if (remoteCaller!= null)
        remoteCaller.setVideoStarted(true);
        
	} catch (final GIPSVideoException e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }
	}

	/**
	 * Runs on the SWT UI thread, because it attaches a renderer to remoteCanvas and adds a
	 * listener to it.
	 */
	public IStatus runInUIThread(IProgressMonitor monitor) {
		try {

			// Stop Capture Video only for Windows
			if (Tools.isWindows()) {
				// Capture is stopped here while the renderer and send codec are configured, then
				// restarted at the matching run() call below.
				GIPSVideoFactory.getGipsVideo().stop();
			}

			// add remote renderer
			if (Tools.isWindows() || Tools.isMac() || Tools.isLinux()) {
				// On any other platform no renderer is added, yet rendering is still started
				// below. The four float arguments run from 0.0 to 1.0.
				videoChannel.addRemoteRenderer(remoteCanvas, 1, 0.0F, 0.0F, 1.0F, 1.0F);
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "After adding remote renderer");
			}

			// enable RTCP
			videoChannel.setRTCPEnabled(true);

			// set the send codec and register the codec change listener
			videoChannel.setSendCodec(sendCodec, false);
			videoChannel.registerVideoCodecChangeListener(codecChangeListener);

			// Re-enable Capture Video only on Windows
			if (Tools.isWindows()) {
				GIPSVideoFactory.getGipsVideo().run();

			}

			// setting the destination for the video channel
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Send Destination = " + remoteIPAddress + " port = " + remoteVideoPort);
			}
			// Sets the destination through the channel manager by channel id, using the same
			// address and port the constructor put into the sending socket.
			GIPSVideoChannelManager.assoicateVideoChannel(videoChannel.getChannelId(),
					remoteIPAddress, remoteVideoPort);

			// the receive codec is only set explicitly for the non-H263 case
			if (remoteCodec.compareTo("H263") != 0) {
				GIPSVideoCodec codec = new GIPSVideoCodec();
				codec.setRtpPayloadMime(remoteCodec);
				codec.setWidth(remoteWidth);
				codec.setHeight(remoteHeight);
				videoChannel.setReceiveCodec(codec);

			}

			// start the render
			videoChannel.startRender();

			// start send
			videoChannel.startSend();

			// A new VideoControlListener replaces the client's remote listener and is registered
			// on the canvas.
			if (client != null) {
				client.setRemoteListener(new VideoControlListener(true));
				remoteCanvas.addControlListener(client.getRemoteListener());
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "start send finished");
			}

		} catch (final GIPSVideoException e) {
			// The error is reported to the Client singleton and logged. The job still returns
			// OK_STATUS, so the job framework shows no error.
			Client.getInstance().videoError(e);
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return Status.OK_STATUS;
	}

}
