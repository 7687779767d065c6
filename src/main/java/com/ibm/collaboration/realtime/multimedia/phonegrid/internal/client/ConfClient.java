/*
 * Runs one conference participant's media session: an audio channel per conference ID, plus
 * optional local and remote video drawn into SWT canvases. The constructor builds the audio
 * channel and registers both it and the instance in static tables keyed by conference ID, so other
 * code can look them up by ID. After that, connect starts receiving and sending, pause and resume
 * stop and restart audio and video, disconnect stops audio, and destroy tears everything down and
 * unregisters. Audio files played into the call run on the channel, and background Eclipse jobs
 * poll until playback ends before closing decoded streams. Video setup and every change to
 * canvases, hold labels and renderers runs on the UI thread through Display.asyncExec or UIJob, so
 * the calling thread returns before that work is done.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCallStats;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoUtil;
import com.ibm.collaboration.realtime.multimedia.video.gips.StartRemoteVideo;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.mpeg4.audio.AudioInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

/**
 * Most instance state is read and written without locking; only connect, disconnect, pause and
 * resume are synchronized on this instance.
 */
public class ConfClient {

    /**
     * Set only by a successful connect, and cleared by disconnect or a failed connect. While it is
     * false, pause returns false and disconnect does nothing.
     */
    private boolean connected = false;

    public static final Logger logger = Logger.getLogger(ConfClient.class.getPackage().getName());
    /**
     * Audio channel for this conference. destroy sets it to null, which is why most methods check
     * it before using it.
     */
    protected GIPSChannel channel;

    /**
     * Last value passed to muteMicrophone, kept even when there is no channel to apply it to.
     */
    private boolean localMute = false;
    /**
     * True between pause and resume. resume uses it to ignore a second call, and the hold labels
     * pick their text from it.
     */
    private boolean callPaused = false;

    private final int dataPort;
    private final String clientIP;
    private final String confID;

    /**
     * True when a mixer controller existed for the conference ID at construction. In that case the
     * channel is created in mixer mode, no receiving socket is bound, and pause, resume and
     * setCodec leave the audio channel alone.
     */
    private final boolean localMixer;
    /**
     * Static tables shared by all instances and keyed by conference ID, so a later client for the
     * same ID replaces the earlier entry. No method of this class writes videoChannels.
     */
    private final static Hashtable channels = new Hashtable();
    private final static Hashtable videoChannels = new Hashtable();

    private final static Hashtable confClients = new Hashtable();

    private GIPSVideoCodec sendVideoCodec;
    private int videoReceivePort;
    private Canvas remoteCanvas;
    private Canvas localCanvas;
    private java.util.List supportedVideoCodecsSorted = null;
    private GIPSVideoChannel videoChannel;
    /**
     * Reflector path ids for received video. They stay -1 until set through their setters and are
     * passed unchanged to StartRemoteVideo.
     */
    private int receivingReflectorVideoRTPPathId = -1;
    private int receivingReflectorVideoRTCPPathId = -1;
    private boolean monitoringEnabled;
    private int monitoringFrequencyinMillis;
    private VideoControlListener localListener = null;
    private VideoControlListener remoteListener = null;
    private Label localHoldLabel;
    private Label remoteHoldLabel;
    /**
     * Records whether the last local video mute was requested with selfMuted true. muteLocalVideo
     * lets an unmute through only when its selfMuted argument matches this value.
     */
    private boolean localVideoSelfMuted = false;
    /**
     * Last mute states applied. The mute methods compare requests against them, so a repeated
     * request schedules no job.
     */
    private boolean currentLocalVideoMuteState = false;
    private boolean currentVideoRemoteMuteState = false;
    private String selectedCaptureDevice;
    /**
     * Starts as true and is updated by getIPType. It only decides whether a connect failure log
     * wraps the address in brackets.
     */
    private boolean isIPv6 = true;

    public ConfClient(String confID, String mapKey, String clientIP, int dataPort, int port, String[] address, int mode, byte[] key, boolean isVadEnabled, boolean encryptSend, boolean encryptRecv) throws PhoneGridException {

        this.clientIP = clientIP;
        this.dataPort = dataPort;
        this.confID = confID;

        // The mixer lookup runs before the channel exists, because it decides which kind of
        // channel createChannel builds on the transport for dataPort.
        this.localMixer = (MixerManager.getMixerController(confID) != null);
        channel = GIPSChannel.createChannel(localMixer, GIPSTransport.getInstance(dataPort));
        // create and set up the receiving channel, either standard or with a mixer

        // encryption is only enabled when a key of at least 128 bytes is supplied
        if (key.length >= 128) channel.setEncryptionKey(key, encryptSend, encryptRecv);

        // Registering replaces any entry for the same conference ID. destroy removes an entry only
        // if it still refers to this instance.
        channels.put(confID, channel);

        confClients.put(confID, this);

        // Only a standalone channel binds its own receiving socket from address, mode and port.
        if (!localMixer) {
            channel.setReceivingSocket(address, mode, port);
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, NLS.bind(LogMessages.ConfClient_0, this.clientIP,
                        Integer.valueOf(this.dataPort)));
        }

        // The controller passed here is whatever the lookup returns, which is null when no local
        // mixer exists.
        channel.enableSendRcvVad(isVadEnabled, MixerManager.getMixerController(confID));

    }

    /**
     * Unlike the other playback methods this does not check channel, so it must not be called
     * after destroy.
     */
    public void playDTMF(int number) {
        channel.playDTMF(number);
    }

    public void startRecording(String file, GIPSCodec codec) throws PhoneGridException {
        if (channel != null)
            channel.startRecording(file, codec);

    }

    public void stopRecording() {
        if (channel != null)
            channel.stopRecording();
    }

    /**
     * Hands the current video channel to a StopVideoJob and clears the field, so pause, resume and
     * the mute jobs then see no video. It then schedules a UI job that removes canvas listeners
     * and hold labels.
     */
    private void destroyVideo(int disposeTimer) {
        logFine("Destroy video called");
        new StopVideoJob(videoChannel);
        videoChannel = null;
        // destroy UI Elements
        new DisposeUIElements(disposeTimer).schedule();
    }

    /**
     * Tears down video first and then audio, then unregisters this instance. After this the client
     * cannot be reused, because channel is null and the final field values stay as they are.
     */
    public void destroy(int disposeTimer) {

        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, LogMessages.ConfClient_30);

        destroyVideo(disposeTimer);

        if (channel != null) {

            int i = 0;

            // i counts from 0, so at most 15 sleeps of 100 ms happen. The playback test runs
            // first, so the loop ends as soon as playback stops. An interrupt only cuts one sleep
            // short, and the loop goes on.
            while ((isPlayingFileAsMicrophone()) && (i++ < 15)) {

                try {
                    // wait for 1500ms for player to finish

                    Thread.sleep(100);

                } catch (InterruptedException e) {
                }

            }

            // one last attempt
            stopPlayingFileAsMicrophone();
            channel.stopPlayingFile();
            // The field is cleared below, so every null check in this class treats the client as
            // finished after this.
            channel.destroy();
        }

        // The identity checks stop an older instance's teardown from removing a newer client or
        // channel registered under the same conference ID.
        if (confClients.get(confID) == this) confClients.remove(confID);
        if (channel != null && channels.get(confID) == channel) channels.remove(confID);

        channel = null;

    }

    /**
     * Returns null both when the ID was never registered and after destroy removed it.
     */
    public static ConfClient getConfClient(String confId) {

        if (ConfClient.confClients.containsKey(confId))
            return (ConfClient) ConfClient.confClients.get(confId);
        else
            return null;

    }

    /**
     * Returns the audio channel registered for the ID, or null once its client's destroy has
     * removed it.
     */
    public static GIPSChannel getChannel(String confId) {

        if (ConfClient.channels.containsKey(confId))
            return (GIPSChannel) ConfClient.channels.get(confId);
        else
            return null;

    }

    /**
     * Returns null unless videoChannels holds an entry for the ID.
     */
    public static GIPSVideoChannel getVideoChannel(String confId) {

        if (ConfClient.videoChannels.containsKey(confId))
            return (GIPSVideoChannel) ConfClient.videoChannels.get(confId);
        else
            return null;

    }

    /**
     * Returns null after destroy.
     */
    public GIPSCallStats getStats() {
        if (channel != null)
            return channel.getCallStats();
        else
            return null;
    }

    /**
     * for sending cached prompts
     */

    public void playWAVAsMicrophone(InputStream inputStream, byte[] header, boolean displayStats) throws PhoneGridException {

        // Streams the supplied header followed by the stream's data into the call. Nothing is
        // played locally, and this method does not close the stream.
        if (channel != null)
            channel.playFileAsMicrophone(inputStream, header, displayStats, 1, 1.0f);

    }

    /**
     * For an audioType other than 3, the channel opens the file by path. For 3, the file is opened
     * through AudioInputStream, a WAV header is built from its estimated size, and a background
     * job closes the stream once playback stops. With playLocal the same file is also played
     * locally, opened a second time so each playback has its own stream.
     */
    public void playFileAsMicrophone(final String filePathAndName, final boolean displayStats, final boolean playLocal, final int audioType) throws PhoneGridException {

        if (channel != null) {

            if (audioType != 3) {
                channel.playFileAsMicrophone(filePathAndName, displayStats, 1.0f, audioType);
                if (playLocal) channel.playFile(filePathAndName, false, 1.0f, audioType);

            } else {
                try {
                    final AudioInputStream aisMic = new AudioInputStream(filePathAndName);
                    // Estimated decoded size is (duration / 1000) * sample rate * bits per sample
                    // / 8 * channels, truncated to int. For example, a duration of 5000, 8000 Hz,
                    // 16 bits and one channel gives 5 * 8000 * 16 / 8 * 1 = 80000 bytes.
                    int bytesInFile = (int) ((aisMic.getDuration() / 1000) * aisMic.getSampleRate() * aisMic.getBitsPerSample() / 8 * aisMic.getNumChannels());
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, NLS.bind(LogMessages.ConfClient_4, filePathAndName, Integer.valueOf(bytesInFile)));
                    // The header built from that size goes in front of the decoded data. The gain
                    // and the argument 1 match what playWAVAsMicrophone passes.
                    channel.playFileAsMicrophone(aisMic, aisMic.getWaveHeader(bytesInFile), displayStats, 1, 1.0f);

                    // close the stream once the channel has finished playing it
                    new Job("PlayFileAsMic") {
                        protected IStatus run(IProgressMonitor aMonitor) {
                            // Re-reads the channel field on each pass, so the loop also ends when
                            // destroy sets it to null, and the stream is then closed.
                            for (GIPSChannel c = channel; c != null && c.isPlayingFileAsMicrophone(); c = channel) {
                                try {
                                    Thread.sleep(250);
                                } catch (InterruptedException e1) {
                                }
                            }

                            if (logger.isLoggable(Level.FINE))
                                logger.log(Level.FINE, LogMessages.ConfClient_7 + filePathAndName);
                            try {
                                // Close errors are dropped, since the job only runs after playback
                                // is over.
                                aisMic.close();
                            } catch (IOException e) {

                            }
                            return Status.OK_STATUS;
                        }
                    }.schedule();

                } catch (IOException ex) {
                    // Open and read failures reach the caller as PhoneGridException. The closing
                    // job is scheduled only after playFileAsMicrophone has been called.
                    throw new PhoneGridException(ex);
                }
                // The local copy starts only after playback into the call has been set up.
                if (playLocal) {
                    try {
                        final AudioInputStream aisLocal = new AudioInputStream(filePathAndName);
                        int bytesInFile = (int) ((aisLocal.getDuration() / 1000) * aisLocal.getSampleRate() * aisLocal.getBitsPerSample() / 8 * aisLocal.getNumChannels());
                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, NLS.bind(LogMessages.ConfClient_8, filePathAndName, Integer.valueOf(bytesInFile)));
                        channel.playFile(aisLocal, aisLocal.getWaveHeader(bytesInFile), 1, 1.0f);

                        new Job("PlayFileAsMic2") {
                            protected IStatus run(IProgressMonitor aMonitor) {
                                // Same polling as above, but on local playback, so each stream is
                                // closed when its own playback ends.
                                for (GIPSChannel c = channel; c != null && c.isPlayingFile(); c = channel) {
                                    try {
                                        Thread.sleep(250);
                                    } catch (InterruptedException e1) {
                                    }
                                }
                                if (logger.isLoggable(Level.FINE))
                                    logger.log(Level.FINE, LogMessages.ConfClient_11 + filePathAndName);

                                try {
                                    aisLocal.close();
                                } catch (IOException e) {

                                }

                                return Status.OK_STATUS;
                            }
                        }.schedule();

                    } catch (IOException ex) {
                        throw new PhoneGridException(ex);
                    }
                }

            }
        }
    }

    /**
     * Stops both local playback and playback into the call. Does nothing after destroy.
     */
    public void stopPlayingFileAsMicrophone() {
        if (channel != null) {
            channel.stopPlayingFile();
            channel.stopPlayingFileAsMicrophone();
        }
    }

    /**
     * With waitForVoice, waits while local file playback runs. wait(100) releases this object's
     * monitor between checks, so other synchronized methods such as pause can run meanwhile.
     * Sending is stopped before listening and playout, and clearing connected makes a second call
     * do nothing.
     */
    public synchronized void disconnect(boolean waitForVoice) {

        if ((channel != null) && (connected)) {
            while (waitForVoice && channel.isPlayingFile()) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                }
            }
            channel.stopSend(false);
            channel.stopListening();
            channel.stopPlayout();
            connected = false;
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, LogMessages.ConfClient_12 + confID);
        }
    }

    private String getSelectedCaptureDevice() {
        return this.selectedCaptureDevice;
    }

    /**
     * Stores the codec, port, canvases, codec list and monitoring settings on the calling thread.
     * Device and renderer work then runs later on the display thread through asyncExec, so this
     * returns before video is running. Errors inside the runnable are logged or sent to
     * Client.videoError, not thrown.
     */
    public void startVideo(VideoProperties videoProperties, Canvas localCanvas, Canvas remoteCanvas, int localPort, List supportedCodecsList, int maxBitRate) throws GIPSVideoException {
        setSendVideoCodec(videoProperties.getSelectedGIPSCodec());
        setVideoReceivePort(localPort);
        setRemoteCanvas(remoteCanvas);
        setLocalCanvas(localCanvas);
        setSupportedVideoCodecsSorted(supportedCodecsList);
        setMonitoringEnabled(videoProperties.isCpuMonitoringEnabled());
        setMonitoringFrequencyinMillis(videoProperties.getCPUMonitoringFrequency());
        // A maxBitRate of zero or less leaves the codec's own limit. getSendVideoCodec falls back
        // to the selected codec if none was stored.
        if (maxBitRate > 0) getSendVideoCodec().setMaxBitRate(maxBitRate);
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    final GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();

                    // The preferred camera is set on the engine, but the selected camera decides
                    // below whether to render. It is also remembered for resume.
                    gipsVideo.setCaptureDevice(VideoProperties.getVideoProperties().getPreferredCamera());
                    String currentCamera = VideoProperties.getVideoProperties().getSelectedCamera();
                    boolean currentVideoCameraConnectedState = VideoProperties.getVideoProperties().isCameraIsConnected();
                    selectedCaptureDevice = currentCamera;

                    // With no camera, a paint listener redraws the error message on every repaint,
                    // and the message is also drawn once right away.
                    if (currentCamera == null || currentCamera.length() <= 0) {
                        PaintListener paintListener = new PaintListener() {
                            public void paintControl(PaintEvent e) {
                                displayNoCaptureDeviceMessage(e.display, e.gc);
                            }
                        };
                        getLocalCanvas().addPaintListener(paintListener);

                        displayNoCaptureDeviceMessage(getLocalCanvas().getDisplay(), new GC(getLocalCanvas()));

                    } else {
                        if (logger.isLoggable(Level.INFO))
                            logger.log(Level.INFO, LogMessages.ConfClient_18);
                        // Any earlier renderer is stopped and released before the local canvas
                        // gets a new one.
                        stopAndReleaseVideo();
                        // start local rendering
                        gipsVideo.addLocalRenderer(localCanvas, 1, 0.0f, 0.0f, 1.0f, 1.0f);

                    }

                    if (logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, LogMessages.ConfClient_19);

                    // The engine is run whether or not a camera was found.
                    gipsVideo.run();
                    // The listener gets the camera connection state read at the start of this
                    // runnable.
                    localListener = new VideoControlListener(currentVideoCameraConnectedState);
                    getLocalCanvas().addControlListener(localListener);
                } catch (GIPSVideoException ex) {
                    Client.getInstance().videoError(ex);
                    logger.log(Level.WARNING, ex.getMessage(), ex);
                } catch (Throwable e) {

                    logger.log(Level.WARNING, e.getMessage(), e);

                }

            }

        };

        DisplayLoop.getDisplay().asyncExec(runnable);

    }

    private void displayNoCaptureDeviceMessage(Display display, GC gc) {
        GIPSVideoUtil.displayVideoCanvasMessage(getLocalCanvas(), Errors.capture_device_error, display, gc);
    }

    /**
     * Relies on startVideo having set the remote canvas, codec, receive port and codec list. It
     * also needs the audio channel to exist, because that channel's encryption key is passed to
     * the video setup. The job is scheduled and this returns at once.
     */
    public void startVideoChannel(String sendingAddress, String receivingAddress, int receivingPort, int receivingReflectorRTPPort, int receivingReflectorRTCPPort, int sendingPort, int sendingReflectorRTPPort, GIPSVideoCodecChangeListener theListener) {

        StartRemoteVideo remoteVideo = new StartRemoteVideo(null, this, channel, sendingAddress, getRemoteCanvas(), getSendVideoCodec(), getVideoReceivePort(), receivingAddress,
                receivingPort, receivingReflectorRTPPort, receivingReflectorRTCPPort, channel.getEncryptionKey(), sendingPort, sendingReflectorRTPPort, getReceivingReflectorVideoRTPPathId(),
                getReceivingReflectorVideoRTCPPathId(), getSupportedVideoCodecsSorted(), isMonitoringEnabled(), getMonitoringFrequencyinMillis(), theListener);
        remoteVideo.schedule();

    }

    /**
     * When INFO logging is on, this reads channel.getId(), so call it while the audio channel
     * still exists.
     */
    public void stopVideo(int disposeTimer) throws GIPSVideoException {

        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, LogMessages.ConfClient_21 + channel.getId());

        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, LogMessages.ConfClient_22);
        destroyVideo(disposeTimer);

    }

    public boolean getIPType(String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            if (address instanceof Inet6Address) {
                this.isIPv6 = true;
            } else {
                this.isIPv6 = false;
            }

        } catch (UnknownHostException e) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, e.getMessage(), e);
        }

        return isIPv6;
    }

    /**
     * Starts the receiving side (playout, listening) before setting the sending socket and
     * starting to send. A PhoneGridException at any step is logged, not thrown, and connected ends
     * up false.
     */
    public synchronized void connect(final String address, final int port, final int recordingPort) {

        // finish the ingress channel setup by starting the listener and play out
        try {
        	
        	getIPType(address);
        	
            channel.startPlayout();
            channel.startListening();

            // now start egress channel
            channel.setSendingSocket(address, port, recordingPort);
            channel.startSend();
            connected = true;
        } catch (PhoneGridException ex) {

            // IPv6 literals are bracketed, as in [::1]:5000, because the address itself contains
            // colons.
            if (this.isIPv6) {
            	logger.severe("An error occured connecting to the conference at: [" + address + "]:" + port);
            } else {
            	logger.severe("An error occured connecting to the conference at: " + address + ":" + port);
            }
            connected = false;
        }
    }

    /**
     * Returns false only when not connected, and true otherwise. With a local mixer the audio
     * channel keeps running and only video is paused.
     */
    public synchronized boolean pause() {

        if (!connected) return false;

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, LogMessages.ConfClient_24);

        boolean continuePause = true;

        if (!localMixer) {

            if (channel != null) {
                // Stops in the reverse of the order resume starts: playout, listening, then
                // sending.
                channel.stopPlayout();
                channel.stopListening();
                channel.stopSend(false);
            }
        }

        logFine("conf client video Channel = " + videoChannel);
        // Stops sending and rendering, then stops the engine and releases the local renderer.
        // resume therefore has to add a new renderer.
        if (videoChannel != null) {

            try {

                logFine("Pausing video channel");

                videoChannel.stopSend();
                videoChannel.stopRender();
                stopAndReleaseVideo();
                logFine("Pausing video channel .. completed");

            } catch (GIPSVideoException e) {

                Client.getInstance().videoError(e);
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, e.getMessage(), e);

            }

        }

        // Set even when pausing video failed, so a later resume still runs.
        callPaused = true;
        return continuePause;
    }

    /**
     * Resume an existing call
     * 
     * @return true if resumed, false if already resumed
     */
    public synchronized boolean resume() throws PhoneGridException {
        // Only callPaused is checked here, not connected.
        if (!callPaused) return false;

        boolean continueResume = true;

        if (!localMixer) {
            if (channel != null) {
                channel.startSend();
                channel.startListening();
                channel.startPlayout();
            }
        }

        if (videoChannel != null) {
            // Video restarts on the UI thread after a 2000 ms delay, but callPaused is cleared
            // right away, so isCallPaused reads false before video is back.
            UIJob resumeCallJob = new UIJob("Resume Video Call") {
                public IStatus runInUIThread(IProgressMonitor monitor) {

                    logFine("Resuming video channel");

                    try {

                        // release the current renderer and set up a new one on the selected capture device
                        stopAndReleaseVideo();
                        // Uses the camera remembered by startVideo, not the preferred camera.
                        GIPSVideoFactory.getGipsVideo().setCaptureDevice(getSelectedCaptureDevice());
                        // The local renderer gets different area arguments on Mac than on other
                        // platforms.
                        if (!Tools.isMac()) {
                            GIPSVideoFactory.getGipsVideo().addLocalRenderer(getLocalCanvas(), 1, 0.0f, 0.0f, 0.0f, 0.0f);
                        } else {
                            GIPSVideoFactory.getGipsVideo().addLocalRenderer(getLocalCanvas(), 1, 0.0f, 0.0f, 1.0f, 1.0f);
                        }

                        // Rendering and sending start before the engine runs again.
                        videoChannel.startRender();
                        videoChannel.startSend();
                        GIPSVideoFactory.getGipsVideo().run();

                        logFine("Resuming video channel .. done");

                    } catch (GIPSVideoException e) {

                        Client.getInstance().videoError(e);
                        if (logger.isLoggable(Level.WARNING))
                            logger.log(Level.WARNING, e.getMessage(), e);

                    }

                    return Status.OK_STATUS;

                }

            };

            resumeCallJob.schedule(2000);
        }
        callPaused = false;
        return continueResume;

    }

    /**
     * Overlays a Label on the local canvas, with the same parent and bounds, stacked above it. The
     * text is on_hold while the call is paused and paused otherwise, which covers a video mute
     * during an active call. The label stays hidden if the canvas is hidden. The resize listener
     * checks for null because dispose clears the field while the listener stays registered.
     */
    private void showLocalHoldLabel() {

        localHoldLabel = new Label(getLocalCanvas().getParent(), SWT.CENTER | SWT.WRAP);

        if (this.isCallPaused())
            localHoldLabel.setText(Messages.on_hold);
        else
            localHoldLabel.setText(Messages.paused);

        localHoldLabel.setBounds(getLocalCanvas().getBounds());
        localHoldLabel.moveAbove(getLocalCanvas());

        if (!getLocalCanvas().isVisible())
            localHoldLabel.setVisible(false);

        getLocalCanvas().addControlListener(new ControlListener() {

            @Override
            public void controlMoved(ControlEvent e) {

            }

            @Override
            public void controlResized(ControlEvent e) {
                if (null != localHoldLabel) {
                    localHoldLabel.setBounds(getLocalCanvas().getBounds());
                    localHoldLabel.moveAbove(getLocalCanvas());
                }

            }

        });

    }

    /**
     * Disposing and clearing means a later show creates a fresh label, and the resize listener
     * stops moving the old one.
     */
    private void disposeLocalHoldLabel() {
        if (localHoldLabel != null) {
            localHoldLabel.dispose();
            localHoldLabel = null;
        }
    }

    PaintListener holdLabelPaintListener;

    /**
     * Builds the same overlay as the local label, but only once, without a visibility check or
     * resize tracking.
     */
    private void showRemoteHoldLabel() {
        remoteHoldLabel = new Label(getRemoteCanvas().getParent(), SWT.CENTER | SWT.WRAP);
        if (this.isCallPaused())
            remoteHoldLabel.setText(Messages.on_hold);
        else
            remoteHoldLabel.setText(Messages.paused);

        remoteHoldLabel.setBounds(getRemoteCanvas().getBounds());
        remoteHoldLabel.moveAbove(getRemoteCanvas());

    }

    private void disposeRemoteHoldLabel() {
        if (remoteHoldLabel != null) {
            remoteHoldLabel.dispose();
            remoteHoldLabel = null;
        }
    }

    /**
     * Ignores requests that match the current state. A mute records selfMuted, and an unmute
     * proceeds only when selfMuted matches that record, which it then clears. For example, a mute
     * with true followed by an unmute with false is ignored, and video stays muted until an unmute
     * with true arrives.
     */
    public void muteLocalVideo(boolean localMute, boolean selfMuted) {
        if (currentLocalVideoMuteState != localMute) {
            if (localMute) {
                this.setLocalVideoSelfMuted(selfMuted);
                MuteLocalJob muteLocalJob = new MuteLocalJob(localMute);
                muteLocalJob.schedule();
                currentLocalVideoMuteState = localMute;
            } else if (isLocalVideoSelfMuted() == selfMuted) {
                this.setLocalVideoSelfMuted(false);
                MuteLocalJob muteLocalJob = new MuteLocalJob(localMute);
                muteLocalJob.schedule();
                currentLocalVideoMuteState = localMute;
            }
        }
    }

    public void muteRemoteVideo(boolean remoteMute) throws GIPSVideoException {
        if (currentVideoRemoteMuteState != remoteMute) {
            // The state is recorded before the UI job runs, so a repeated call in between
            // schedules nothing.
            currentVideoRemoteMuteState = remoteMute;
            MuteRemoteJob muteRemoteJob = new MuteRemoteJob(remoteMute);
            muteRemoteJob.schedule();
        }
    }

    /**
     * stopPlayingFileAsMicrophone stops both local playback and playback into the call, so muting
     * ends both.
     */
    public void muteMicrophone(boolean mute) throws PhoneGridException {
        this.localMute = mute;
        if (channel != null) channel.muteMicrophone(mute);

        // stop any extraneous sound
        if (isPlayingFileAsMicrophone()) stopPlayingFileAsMicrophone();

    }

    public boolean isMicrophoneMuted() {
        return localMute;
    }

    public void setCodec(GIPSCodec codec) {
        // With a local mixer the call is ignored. Without one it uses channel directly, so it must
        // not follow destroy.
        if (!localMixer) this.channel.setSendCodec(codec);

    }

    public int getDataPort() {

        return this.dataPort;

    }

    public boolean isLocalMixer() {
        return localMixer;
    }

    public boolean isPlayingFileAsMicrophone() {
        if (channel != null)
            return channel.isPlayingFileAsMicrophone();
        else
            return false;
    }

    public boolean isCallPaused() {
        return callPaused;
    }

    public void setReceivingReflectorPathId(int id) {
        if (channel != null) channel.setReceivingRTPPathId(id);

    }

    /**
     * Falls back to the codec currently selected in VideoProperties until startVideo stores one.
     */
    public GIPSVideoCodec getSendVideoCodec() {
        if (sendVideoCodec != null)
            return sendVideoCodec;
        return VideoProperties.getVideoProperties().getSelectedGIPSCodec();
    }

    private void setSendVideoCodec(GIPSVideoCodec sendVideoCodec) {
        this.sendVideoCodec = sendVideoCodec;
    }

    public int getVideoReceivePort() {
        return videoReceivePort;
    }

    private void setVideoReceivePort(int videoReceivePort) {
        this.videoReceivePort = videoReceivePort;
    }

    public GIPSVideoChannel getVideoChannel() {
        return videoChannel;
    }

    public void setVideoChannel(GIPSVideoChannel videoChannel) {
        this.videoChannel = videoChannel;
    }

    public Canvas getRemoteCanvas() {
        return remoteCanvas;
    }

    public void setRemoteCanvas(Canvas remoteCanvas) {
        this.remoteCanvas = remoteCanvas;
    }

    public int getReceivingReflectorVideoRTCPPathId() {
        return receivingReflectorVideoRTCPPathId;
    }

    public void setReceivingReflectorVideoRTCPPathId(int receivingReflectorVideoRTCPPathId) {
        this.receivingReflectorVideoRTCPPathId = receivingReflectorVideoRTCPPathId;
    }

    public int getReceivingReflectorVideoRTPPathId() {
        return receivingReflectorVideoRTPPathId;
    }

    public void setReceivingReflectorVideoRTPPathId(int receivingReflectorVideoRTPPathId) {
        this.receivingReflectorVideoRTPPathId = receivingReflectorVideoRTPPathId;
    }

    public java.util.List getSupportedVideoCodecsSorted() {
        return supportedVideoCodecsSorted;
    }

    private void setSupportedVideoCodecsSorted(java.util.List supportedVideoCodecsSorted) {
        this.supportedVideoCodecsSorted = supportedVideoCodecsSorted;
    }

    private void logFine(String message) {
        if (logger.isLoggable(Level.FINE))
            logger.fine(message);
    }

    public Canvas getLocalCanvas() {
        return localCanvas;
    }

    private void setLocalCanvas(Canvas localCanvas) {
        this.localCanvas = localCanvas;
    }

    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    public void setMonitoringEnabled(boolean monitoringEnabled) {
        this.monitoringEnabled = monitoringEnabled;
    }

    public int getMonitoringFrequencyinMillis() {
        return monitoringFrequencyinMillis;
    }

    public void setMonitoringFrequencyinMillis(int monitoringFrequencyinMillis) {
        this.monitoringFrequencyinMillis = monitoringFrequencyinMillis;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Reads the video channel when it runs, not when it is scheduled, and does nothing once
     * destroyVideo has cleared it. Muting stops sending, on Mac also stops the whole engine, and
     * shows the hold label. Unmuting restarts sending, removes the label and runs the engine.
     */
    class MuteLocalJob extends UIJob {
        boolean muteState;

        public MuteLocalJob(boolean muteState) {
            super("Mute Local Job");
            this.muteState = muteState;
        }

        public IStatus runInUIThread(IProgressMonitor monitor) {

            if (getVideoChannel() != null) {
                try {
                    if (muteState) {
                        videoChannel.stopSend();
                        if (Tools.isMac()) {
                            GIPSVideoFactory.getGipsVideo().stop();
                        }
                        showLocalHoldLabel();
                    } else {
                        videoChannel.startSend();
                        disposeLocalHoldLabel();
                        GIPSVideoFactory.getGipsVideo().run();
                    }
                } catch (GIPSVideoException e) {
                    Client.getInstance().videoError(e);
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Stops or restarts rendering of received video and shows or removes the remote hold label.
     * The channel is read when the job runs.
     */
    class MuteRemoteJob extends UIJob {
        boolean muteState;

        public MuteRemoteJob(boolean muteState) {
            super("Mute Remote Job");
            this.muteState = muteState;

        }

        public IStatus runInUIThread(IProgressMonitor monitor) {

            try {
                if (getVideoChannel() != null) {
                    if (muteState) {
                        getVideoChannel().stopRender();
                        showRemoteHoldLabel();
                    } else {
                        getVideoChannel().startRender();
                        disposeRemoteHoldLabel();
                    }

                }
            } catch (GIPSVideoException e) {
                Client.getInstance().videoError(e);
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, e.getMessage(), e);
            }
            return Status.OK_STATUS;
        }
    }

    public VideoControlListener getLocalListener() {
        return localListener;
    }

    public void setLocalListener(VideoControlListener localListener) {
        this.localListener = localListener;
    }

    public VideoControlListener getRemoteListener() {
        return remoteListener;
    }

    public void setRemoteListener(VideoControlListener remoteListener) {
        this.remoteListener = remoteListener;
    }

    /**
     * Handles each canvas only if it exists, is not disposed and has a listener, and disposes that
     * canvas's hold label in the same step.
     */
    class DisposeUIElements extends UIJob {
        public DisposeUIElements(int disposeTimer) {
            super("Stop Video Job");
        }

        public IStatus runInUIThread(IProgressMonitor monitor) {
            if (getLocalCanvas() != null && !getLocalCanvas().isDisposed() && localListener != null) {
                getLocalCanvas().removeControlListener(localListener);
                disposeLocalHoldLabel();
            }
            if (getRemoteCanvas() != null && !getRemoteCanvas().isDisposed() && remoteListener != null) {
                getRemoteCanvas().removeControlListener(remoteListener);
                disposeRemoteHoldLabel();
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Stops the engine before releasing the current local renderer. Callers then add a new
     * renderer or leave video stopped.
     */
    private void stopAndReleaseVideo() throws GIPSVideoException {
        GIPSVideoFactory.getGipsVideo().stop();
        GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
    }

    public boolean isLocalVideoSelfMuted() {
        return localVideoSelfMuted;
    }

    public void setLocalVideoSelfMuted(boolean localVideoSelfMuted) {
        this.localVideoSelfMuted = localVideoSelfMuted;
    }

}
