package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.VideoControlListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A utility class with methods that hide GIPS session initiation and
 * asynch operations such as setting up a video channel
 */
public class GIPSVideoUtil {

  private static String VIDEO_FORMATTING_PREF = "incoming_video_formatting"; //$NON-NLS-1$
  private static String VIDEO_FORMATTING_ZOOM = "zoom"; //$NON-NLS-1$
  private static String VIDEO_FORMATTING_ASIS = "none"; //$NON-NLS-1$
  private static boolean _zoomIncomingVideoFormatting = false;
  /** Controls whether we try to preserve the aspect ratio */
  private static boolean _enableIncomingVideoFormatting = true;

  // Use default formatting on Linux.
  static {
    // Determine whether or not the incoming video should be scaled to
    // the aspect ratio of the canvas.
    if (Tools.isLinux()) {
      _enableIncomingVideoFormatting = false;
    } else {
      String incomingVideoFormatting = null;
      Preferences preferences = null;
      PhonegridPlugin phonegridPlugin = PhonegridPlugin.getDefault();
      if (phonegridPlugin != null) {
        preferences = phonegridPlugin.getPluginPreferences();
      }
      if(preferences != null) {
        incomingVideoFormatting = preferences.getString(VIDEO_FORMATTING_PREF);
      }
      if (incomingVideoFormatting != null) {
        if (incomingVideoFormatting.contains(VIDEO_FORMATTING_ASIS)) {
          _enableIncomingVideoFormatting = false;
        } else if (incomingVideoFormatting.contains(VIDEO_FORMATTING_ZOOM)) {
          _zoomIncomingVideoFormatting = true;
        }
      }
    }
  }

  //LOG CNAME
  final static String CNAME = GIPSVideoUtil.class.getName();
  private final static String INNER_CANVAS_ID = CNAME + ":innerCanvas"; //$NON-NLS-1$

  public final static Logger LOGGER = Logger.getLogger(CNAME);

  /**
   * These two values are in milliseconds despite their names. By default a keyframe goes out every
   * 500 ms for 3000 ms, about seven frames counting the one sent at time zero.
   */
  private final static int SECONDS_BETWEEN_KEYFRAMES = Integer.getInteger("seconds.between.keyframes", 500).intValue();
  private final static int SECONDS_TO_SEND_KEYFRAMES = Integer.getInteger("seconds.to.send.keyframes", 3000)
      .intValue();

  private static Canvas _localCanvas = null;
  static Canvas _remoteCanvas = null;
  static Fraction _remoteCanvasAspectRatio = Fraction.getFraction(1, 1);

  // codecs
  private static GIPSVideoCodec _sendCodec = null;
  private static GIPSVideoCodec _remoteCodec = null;

  // Channel data
  static GIPSVideoChannel _videoChannel = null;

  // Encryption key for the video channel
  private static byte[] _encKey;
  private static int _sendReflectorRTPId = 0;
  private static int _sendReflectorRTCPId = 0;
  private static int _rcvReflectorRTPId = 0;
  private static int _rcvReflectorRTCPId = 0;
  private static GIPSVideoCodecChangeListener _codecChangeListener = null;
  private static GIPSVideoUtilCallStatisticsListener _videoUtilCallStatisticsListener = new GIPSVideoUtilCallStatisticsListener();
  static boolean _isVideoInitiated = false;
  public static Timer _keyFrameGenerator = null;
  private static final String SEND_KEYFRAME_TIMER = "SendKeyframeTimer"; //$NON-NLS-1$

  public static class GIPSVideoUtilCallStatisticsListener implements VideoCallStatisticsListener {
    static final String CNAME = GIPSVideoUtilCallStatisticsListener.class.getSimpleName();
    private int _lastIncomingWidth = -1;
    private int _lastIncomingHeight = -1;

    public GIPSVideoUtilCallStatisticsListener() {
    }

    public void startListening() {
      LOGGER.fine(CNAME + " start listening for codec changes");
      // The remembered size is reset so the first statistics after a (re)start always trigger a
      // resize.
      _lastIncomingHeight = _lastIncomingWidth = -1;
      GIPSChannelCallback.getInstance().addVideoCallStatisticsListener(this);
    }

    public void stopListening() {
      LOGGER.fine(CNAME + " stop listening for codec changes");
      GIPSChannelCallback.getInstance().removeVideoCallStatisticsListener(this);
    }

    /**
     * A size is accepted only when it is positive, formatting is enabled, a remote canvas exists,
     * and it differs from the last size. _lastIncoming* is never updated here, so repeated
     * identical sizes are only filtered if the closure records them.
     */
    final boolean isValid(int incomingWidth, int incomingHeight) {
      if (isRemoteCanvasAvailable() && incomingWidth > 0 &&
          incomingHeight > 0 && _enableIncomingVideoFormatting &&
          (incomingWidth != _lastIncomingWidth || incomingHeight != _lastIncomingHeight)) {
        return true;
      }
      return false;
    }

    public void updatedVideoCallStatistics(VideoCallStatistics videoCallStatistics,
        GIPSVideoChannel channel) {

      //If there has been a height/width change, save values and resize inner canvas
      //when the dimensions change
      final int w = videoCallStatistics.getIncomingWidth();
      final int h = videoCallStatistics.getIncomingHeight();
      if (isValid(w, h)) {
        displayExec(new RemoteVideoResizeRunnable(this, w, h),
            "updatedVideoCallStatistics");
      } else if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CNAME, "updatedVideoCallStatistics", "Ignoring codec update");
      }//else ignore...

    }

  }

  static class CapturedCamera {
    public final String camera;
    final boolean isConnected;

    public CapturedCamera(String _camera, boolean _isConnected) {
      this.camera = _camera;
      this.isConnected = _isConnected;
    }
  }

  public static boolean isRemoteCanvasAvailable() {
    if (Tools.isMac() || Tools.isWindows()) {
      if (_remoteCanvas != null) {
        return true;
      }
    } else {
      // On Linux and other non Mac, non Windows platforms the widget must also have a native
      // handle before the video engine can render into it.
      if (_remoteCanvas != null && _remoteCanvas.handle != 0) {
        // On other platforms the native canvas handle must also exist.
        return true;
      }
    }
    return false;
  }

  /**
   * Obsolete; only logs the call.
   */
  public static void startVideoForSSRC(GIPSVideoChannel videoChannel, long webex, boolean SAD)
  {
    LOGGER.fine("Call to obsolete method startVideoForSSRC");
  }

  public static void startVideo(GIPSVideoChannel videoChannel, String sendDestination,
      Canvas remoteCtrl, Canvas localCtrl, GIPSVideoCodec sendCodec, GIPSVideoCodec recvCodec,
      int sendPort, int recPort, int port8, byte[] encKey, int sendReflectorRTPId,
      int sendReflectorRTCPId, int rcvReflectorRTPId, int rcvReflectorRTCPId,
      GIPSVideoCodecChangeListener codecListener, boolean useMedia)
      throws GIPSVideoException
  {
    LOGGER.finer("startVideo");
    _localCanvas = localCtrl;
    _remoteCanvas = remoteCtrl;
    _sendCodec = sendCodec;
    _remoteCodec = recvCodec;
    _encKey = encKey;
    _sendReflectorRTPId = sendReflectorRTPId;
    _sendReflectorRTCPId = sendReflectorRTCPId;
    _rcvReflectorRTPId = rcvReflectorRTPId;
    _rcvReflectorRTCPId = rcvReflectorRTCPId;
    _codecChangeListener = codecListener;
    _videoChannel = videoChannel;

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.log(Level.FINER, "startVideo send Destination = " + sendDestination + " port = "
          + sendPort + " sendCodec=" + _sendCodec + " remoteCodec=" + _remoteCodec);
    }

    new StartVideoBackgroundJob("StartVideoJob", sendDestination, sendPort, useMedia).schedule(); //$NON-NLS-1$
  }

  public static void stopVideo(GIPSVideoChannel videoChannel) {
  	LOGGER.finer("stopVideo");
  	_videoChannel = videoChannel;
    // Unregister callback listeners
    if (_videoChannel != null && _videoChannel.isRendering()) {
      try {
        getPerformanceTuner().stopSendVideo(_videoChannel);
        _videoUtilCallStatisticsListener.stopListening();
        _videoChannel.stopRender();
        // Detaches the remote renderer by passing a null window.
        _videoChannel.addRemoteRenderer(null, 0, 0.0f, 0.0f, 1.0f, 1.0f);
        if (Tools.isWindows()) {
          GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
        }
      } catch (Throwable _e) {
        LOGGER.log(Level.WARNING, _e.getMessage(), _e);
      }

    }
    // Release other resources and reset the canvases if they are still available
    final Canvas remoteCanvas = _remoteCanvas;
    final Canvas localCanvas = _localCanvas;
    _remoteCanvas = null;
    _localCanvas = null;
    displayExec(new Runnable() {
      public void run() {
        try {
          _videoChannel.stopAllChannelOperations();
          _videoChannel.getTransport().resetReceivingTransport();
          GIPSVideoChannelManager.removeVideoChannel(_videoChannel);
          GIPSVideoFactory.getGipsVideo().stop();
          if (Tools.isLinux() || Tools.isMac()) {
            GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
          }
          GIPSVideoFactory.getGipsVideo().releaseCurrentCaptureDevice();
          if (remoteCanvas != null && !remoteCanvas.isDisposed()) {
            Canvas innerCanvas = getInnerCanvas(remoteCanvas);
            if (innerCanvas != null && !innerCanvas.isDisposed()) {
              // Force redraw of the inner canvas.
              innerCanvas.redraw();
            }
            remoteCanvas.redraw();
          }
          if (localCanvas != null && !localCanvas.isDisposed()) {
            // Force redraw of the local canvas.
            localCanvas.redraw();
          }
        } catch (Throwable _e) {
          LOGGER.log(Level.WARNING, _e.getMessage(), _e);
        }
      }
    }, "stopVideo");
    // This flag is cleared right away, which may be before the display thread cleanup has run if
    // displayExec timed out.
    _isVideoInitiated = false;
  }

  static class StartVideoJob {
    private static final String CNAME = StartVideoJob.class.getSimpleName();
    boolean sendVideo;

    /**
     * Copies the static path ids, key and codec listener that startVideo stored into the channel,
     * so startVideo must have set them first. A null key leaves the channel's encryption key as it
     * was.
     */
    public StartVideoJob(GIPSVideoChannel videoChannel, String sendDestination, int port, boolean useMedia)
        throws GIPSVideoException
    {
      _videoChannel = videoChannel;
      this.sendVideo = useMedia;

      if (_encKey != null) {
        videoChannel.setEncryptionKey(_encKey);
      }

      _videoChannel.setSendingRTPPathId(_sendReflectorRTPId);
      _videoChannel.setSendingRTCPPathId(_sendReflectorRTCPId);
      _videoChannel.setReceivingRTPPathId(_rcvReflectorRTPId);
      _videoChannel.setReceivingRTCPPathId(_rcvReflectorRTCPId);
      videoChannel.setSendingSocket(new InetSocketAddress(sendDestination, port));
      videoChannel.registerVideoCodecChangeListener(_codecChangeListener);
    }

    public void startVideo() throws GIPSVideoException {
      CapturedCamera camera = captureCamera();
      VideoPerformanceAutoTuner tuner = getPerformanceTuner();
      String cam = camera.camera;

      //Evaluate the send codec now that we started the native camera
      if (_sendCodec != null) {
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.finest(CNAME + " initial send codec is " + _sendCodec);
        }
        _sendCodec = tuner.evaluateSendCodec(_sendCodec);
        if (LOGGER.isLoggable(Level.FINER)) {
          LOGGER.finer(CNAME + " send codec is " + _sendCodec);
        }
      }

      // Only set the send codec when a camera is selected
      if (cam != null) {
        _videoChannel.setSendCodec(_sendCodec, false);
      }
      _videoChannel.setChannelCallback(GIPSChannelCallback.getInstance());

      // The local canvas may be null; remote video is still rendered below.
      if (_localCanvas != null && !_localCanvas.isDisposed()) {
        // No local renderer for an empty camera.
        if (cam != null && cam.length() > 0) {
          // Any previous local renderer is released before another is added, since only one is
          // held at a time.
          GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
          GIPSVideoFactory.getGipsVideo().addLocalRenderer(_localCanvas, 1, 0.0f, 0.0f, 1.0f, 1.0f);
          if (_remoteCanvas != null && !_remoteCanvas.isDisposed()) {
            // The local preview is stacked above the remote inner canvas so it stays visible over
            // the incoming video.
            _localCanvas.moveAbove(getInnerCanvas(_remoteCanvas));
          }
        }
        VideoControlListener videoCtrListener = new VideoControlListener(camera.isConnected);
        _localCanvas.addControlListener(videoCtrListener);
        if (_localCanvas.getShell() != null) {
          _localCanvas.getShell().addControlListener(videoCtrListener);
        }
      }

      if (_remoteCanvas != null) {
        _videoChannel.setReceiveCodec(_remoteCodec);
        _videoChannel.addRemoteRenderer(getInnerCanvas(_remoteCanvas), 0, 0, 0, 1, 1);
        _videoChannel.startRender();
        _videoUtilCallStatisticsListener.startListening();
      } else if (LOGGER.isLoggable(Level.FINE) && _remoteCanvas != null) {
        LOGGER.log(Level.FINE, "Remote canvas is invalid");
      } else if (LOGGER.isLoggable(Level.FINE) && _remoteCanvas == null) {
        LOGGER.log(Level.FINE, "Remote canvas is null.");
      }
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.log(Level.FINE, CNAME + " after adding remote renderer");
      }

      // The engine is started only after renderers and codecs are configured.
      GIPSVideoFactory.getGipsVideo().run();
      // Send keyframes periodically for a short while after sending starts
      if (camera.isConnected && sendVideo) {
        _videoChannel.startSend();
        tuner.startSendVideo(_videoChannel);
        _keyFrameGenerator = new Timer(SEND_KEYFRAME_TIMER);
        _keyFrameGenerator.scheduleAtFixedRate(
            new SendKeyFrameTask(_videoChannel), 0,
            SECONDS_BETWEEN_KEYFRAMES);
      }

      if (_remoteCanvas != null && !_remoteCanvas.isDisposed()) {
        VideoControlListener videoCtrListener2 = new VideoControlListener(true);
        _remoteCanvas.addControlListener(videoCtrListener2);
      }
    }

  }

  public static void pauseVideo(GIPSVideoChannel gipsVideoChannel, boolean sendVideo) {
    new PauseVideoJob("PauseVideoJob", sendVideo, gipsVideoChannel).schedule();
  }

  public static void sendVideo(final GIPSVideoChannel gipsVideoChannel, final boolean pause) {
    displayExec(new Runnable() {
      public void run() {
        LOGGER.finer("sendVideo: " + pause);
        try {
          VideoPerformanceAutoTuner tuner = getPerformanceTuner();
          // When pausing, the tuner is stopped before sending stops. When resuming, it is started
          // only after sending and the keyframe have been requested.
          if (pause) {
            tuner.stopSendVideo(gipsVideoChannel);
            gipsVideoChannel.stopSend();
          } else {
            gipsVideoChannel.startSend();
            // A keyframe right after resuming lets receivers rebuild the picture without waiting
            // for the next natural one.
            gipsVideoChannel.sendKeyFrame();
            tuner.startSendVideo(gipsVideoChannel);
          }
        } catch (Throwable _e) {
          LOGGER.log(Level.WARNING, _e.getMessage(), _e);
        }
      }
    }, "sendVideo");
  }

  /**
   * Execute the runnable on the display thread
   * @param r
   * @param callingMethodName -optional. To help with debugging.
   */
  static void displayExec(final Runnable r, final String callingMethodName) {
    Display display = DisplayLoop.getDisplay();
    if (display != null && !display.isDisposed()) {
      long startedAt = System.currentTimeMillis();
      final Object[] result = new Object[1];
      final Boolean COMPLETED = Boolean.TRUE;

      // On the display thread r runs inline, because posting it and then waiting would deadlock
      // until the wait loop gives up.
      if (display.getThread() == Thread.currentThread()) {
        if (LOGGER.isLoggable(Level.FINEST)) {
          StringBuffer sb = new StringBuffer("on display thread\n");
          sb.append("Runnable state:\n");
          sb.append("Running method: ").append(callingMethodName).append('\n');
          sb.append("Is video initted: ").append(_isVideoInitiated).append('\n');
          sb.append("GIPS video channel id:").append(_videoChannel).append('\n');
          sb.append("r=").append(r);
          LOGGER.logp(Level.FINEST, CNAME, "displayExec", sb.toString());
        }
        r.run();
        result[0] = COMPLETED;
      } else {
        display.asyncExec(new Runnable() {
          public void run() {
            try {
              if (LOGGER.isLoggable(Level.FINEST)) {
                StringBuffer sb = new StringBuffer("syncWrapper running\n");
                sb.append("Runnable state:\n");
                sb.append("Running method: ").append(callingMethodName).append('\n');
                sb.append("Is video initted: ").append(_isVideoInitiated).append('\n');
                sb.append("GIPS video channel id:").append(_videoChannel).append('\n');
                sb.append("r=").append(r);
                LOGGER.logp(Level.FINEST, CNAME, "displayExec", sb.toString());
              }
              r.run();
              result[0] = COMPLETED;
            } catch (Throwable e) {
              result[0] = e;
              LOGGER.throwing(CNAME, "displayExec", new Throwable(r.toString(), e));
            } finally {
              // Notify under the same monitor the waiter holds, so completion wakes the caller
              // before its one second wait would end.
              synchronized (result) {
                result.notify();
              }
            }
          }
        });
        try {
          synchronized (result) {
            // Wait at most 60 seconds for the runnable to complete
            for (int i=0; i<60 && result[0] == null; i++) {
              result.wait(1000);
            }
          }
        } catch (Throwable e) {
          LOGGER.log(Level.WARNING, e.toString(), e);
        }
      }
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.log(Level.FINEST, CNAME, new StringBuffer().append("elapsed time=").append(
            (System.currentTimeMillis() - startedAt)).append(" r=").append(r)
            .append(" result=").append(Arrays.asList(result)).toString());
      }
    } else {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.throwing(CNAME, "displayExec", new Throwable("unable to exec, display=" + display));
      }
    }
  }

  /**
   * Method to display a message on a canvas when no remote video is available
   * @param canvas
   * @param message
   * @param display
   * @param gc
   */
  public static void displayVideoCanvasMessage(Canvas canvas, String message,
      Display display, GC gc) {
    if (canvas != null && !canvas.isDisposed()) {
      if (message != null && message.length() != 0) {
        if (display == null) {
          display = canvas.getDisplay();
        }
        if (gc == null) {
          gc = new GC(canvas);
        }
        final int canvasWidth = canvas.getBounds().width;
        final int canvasHeight = canvas.getBounds().height;

        int textWidth = gc.textExtent(message).x;
        // Shrinking stops at 8 point. A font with no FontData ends the loop with the text left as
        // it is.
        final int MIN_FONT_SIZE = 8;
        final Font originalFont = gc.getFont();
        Font createdFont = null;

        // Shrink the font size as needed to try and fit.
        while (textWidth > canvasWidth) {
          FontData[] fds = gc.getFont().getFontData();
          if (fds.length > 0) {
            if (fds[0].getHeight() != MIN_FONT_SIZE) {
              int newFontSize = fds[0].getHeight() - 1;
              if (newFontSize < MIN_FONT_SIZE) {
                newFontSize = MIN_FONT_SIZE;
              }
              fds[0].setHeight(newFontSize);
              // Each pass creates a new Font; the previous one created here is disposed.
              Font newFont = new Font(display, fds);
              gc.setFont(newFont);
              if (createdFont != null) {
                createdFont.dispose();
              }
              createdFont = newFont;

              // Get the text width based on our new font
              textWidth = gc.textExtent(message).x;

              if (newFontSize == MIN_FONT_SIZE) {
                break;
              }
            } else {
              break;
            }
          } else {

            if (LOGGER.isLoggable(Level.FINE)) {
              LOGGER.fine("breaking");
            }
            break;
          }
        }

        // If the text still does not fit..
        if (textWidth >= canvasWidth) {
          StringBuffer str = new StringBuffer();
          StringBuffer words = new StringBuffer();

          boolean isFirstWord = true;
          // Wrap the text so it fills the canvas
          final int length = message.length();
          for (int i = 0; i < length; i++) {
            char c = message.charAt(i);
            boolean lastWord = i == length - 1;

            // Handle the ending case where we don't have a space at the end
            if (lastWord && !Character.isWhitespace(c)) {
              words.append(c);
            }

            // Add the character to the current word
            if (Character.isWhitespace(c) == false && lastWord == false) {
              words.append(c);
              continue;
            }

            // Empty spaces represent the end of a word so evaluate the
            // string total length and if it is within the length of the canvas
            // append it to the overall line
            else if (words.length() > 0) {
              // Width is measured on the whole accumulated text, including earlier lines, so
              // extent x reflects the widest line.
              String textWithNextWord = str.toString() + " " + words.toString();
              int wordsWithNextWordlength = gc.textExtent(textWithNextWord).x;
              if (wordsWithNextWordlength >= canvasWidth) {
                str.append('\n');
              } else if (!isFirstWord) {
                str.append(' ');
              }

              // Add the word to the line
              str.append(words.toString());
              if (isFirstWord) {
                isFirstWord = false;
              }

              // Reset the word string buffer
              words.setLength(0);
            }
          }

          // The text block is centred vertically; both halves are truncated to ints before
          // subtracting.
          float offsetFromTop = (canvasHeight / 2)
              - (gc.textExtent(str.toString()).y / 2);

          // Draw vertically centered, 3 pixels from the left edge
          gc.drawText(str.toString(), 3, (int) offsetFromTop);

        } else {
          float offsetFromTop = (canvasHeight / 2)
              - (gc.getFontMetrics().getHeight() / 2);

          gc.drawText(message, 3, (int) offsetFromTop);
        }
        if (createdFont != null) {
          gc.setFont(originalFont);
          createdFont.dispose();
        }
      }
    }
  }

  /*
   * Resizes an inner canvas that is a child of the specified outerCanvas. The aspect ratio of the
   * canvas is maintained if _enableIncomingVideoFormatting is true. If
   * _enableIncomingVideoFormatting is false, the inner canvas is made to equal the outer canvas.
   * The _remoteCanvasAspectRation field is used to determine the image's aspect ratio.
   * Appropriate data log messages are made.
   *
   * @param outerCanvas
   *          the outer canvas
   * @param forceResize
   *          true to shrink the inner canvas before resizing it even on Mac
   *
   * @return true if the resize was done, false if no resize was necessary
   */
  static boolean resizeInnerCanvas(final Canvas outerCanvas, boolean forceResize) {
    Point outerCanvasSize = outerCanvas.getSize();
    // This call may create the inner canvas as a side effect when formatting is enabled and none
    // is attached yet.
    Rectangle innerCanvasBounds = getInnerCanvas(outerCanvas).getBounds();
    String newLogMessage = "";
    Rectangle newRect;

    // A canvas with zero width or height gets an empty rectangle. This also keeps
    // Fraction.getReducedFraction from being called with a zero denominator.
    if ((outerCanvasSize.x == 0 || outerCanvasSize.y == 0)) {
      newRect = new Rectangle(0, 0, 0, 0);
      newLogMessage = "Resize inner canvas to zero";
    } else {
      // Scale the incoming video into the canvas size while retaining
      // the original aspect ratio.
      if (_enableIncomingVideoFormatting) {
        Fraction actualKernelFraction = Fraction.getReducedFraction(outerCanvasSize.x,
            outerCanvasSize.y);

        // Aspect ratios are compared as hundredths, rounded, with a tolerance of 3. For example
        // 4/3 gives 133 and a 1000x760 canvas gives 132, so the inner canvas fills the outer one
        // and no bands or crop are applied.
        if (Math.abs(Math.round(_remoteCanvasAspectRatio.floatValue() * 100f)
            - Math.round(actualKernelFraction.floatValue() * 100f)) <= 3) {
          newRect = new Rectangle(0, 0, outerCanvasSize.x, outerCanvasSize.y);
          // aspect ratios are the same (the floats were close enough)
          if (LOGGER.isLoggable(Level.FINE)) {
            newLogMessage = "Resize inner canvas to equal outer canvas " + outerCanvasSize
                + " (aspect ratios are " + actualKernelFraction + ")";
          }
        } else if (_zoomIncomingVideoFormatting) {
          // zoom (crop) edges of image
          if (actualKernelFraction.floatValue() < _remoteCanvasAspectRatio.floatValue()) {
            int y = outerCanvasSize.y;
            int x = (int) (y * _remoteCanvasAspectRatio.floatValue());
            if (OSUtils.isMac()) {
              newRect = new Rectangle(0, 0, x, y);
            } else {
              int marginX = (outerCanvasSize.x - x) / 2;
              newRect = new Rectangle(marginX, 0, x, outerCanvasSize.y);
            }
            if (LOGGER.isLoggable(Level.FINE)) {
              newLogMessage = "Resize inner canvas to zoom height " + newRect
                  + " (outer aspect ratio is " + actualKernelFraction + " with size "
                  + outerCanvasSize + " and inner aspect ratio is "
                  + _remoteCanvasAspectRatio + ")";
            }
          } else {
            int x = outerCanvasSize.x;
            int y = (int) (x / _remoteCanvasAspectRatio.floatValue());
            // shave of black bands on the top and bottom
            if (OSUtils.isMac()) {
              newRect = new Rectangle(0, 0, x, y);
            } else {
              int marginY = (outerCanvasSize.y - y) / 2;
              newRect = new Rectangle(0, marginY, outerCanvasSize.x, y);
            }
            if (LOGGER.isLoggable(Level.FINE)) {
              newLogMessage = "Resize inner canvas to zoom width " + newRect
                  + " (outer aspect ratio is " + actualKernelFraction + " with size "
                  + outerCanvasSize + " and inner aspect ratio is "
                  + _remoteCanvasAspectRatio + ")";
            }
          }
        } else {
          // Letterbox mode fits the image inside the canvas and leaves black bands. For a 16/9
          // image in a 400x400 canvas, y = 225 and the top offset is (400 - 225) / 2 = 87.
          if (actualKernelFraction.floatValue() < _remoteCanvasAspectRatio.floatValue()) {
            int x = outerCanvasSize.x;
            int y = (int) (x / _remoteCanvasAspectRatio.floatValue());
            // add top/bottom bands to maintain aspect ratio
            newRect = new Rectangle(0, (outerCanvasSize.y - y) / 2, x, y);
            if (LOGGER.isLoggable(Level.FINE)) {
              newLogMessage = "Resize inner canvas to add top/bottom bands " + newRect
                  + " (outer aspect ratio is " + actualKernelFraction + " with size "
                  + outerCanvasSize + " and inner aspect ratio is "
                  + _remoteCanvasAspectRatio + ")";
            }
          } else {
            int y = outerCanvasSize.y;
            int x = (int) (y * _remoteCanvasAspectRatio.floatValue());
            // add left/right bands to maintain aspect ratio
            newRect = new Rectangle((outerCanvasSize.x - x) / 2, 0, x, y);
            if (LOGGER.isLoggable(Level.FINE)) {
              newLogMessage = "Resize inner canvas to add left/right bands " + newRect
                  + " (outer aspect ratio is " + actualKernelFraction + " with size "
                  + outerCanvasSize + " and inner aspect ratio is "
                  + _remoteCanvasAspectRatio + ")";
            }
          }
        }
      } else {
        // We are not trying to preserve the aspect ratio. Just give
        // him everything.
        newRect = outerCanvas.getBounds();
        newLogMessage = "Resize inner canvas to match outer canvas " + newRect
            + " since formatting is disabled";
      }
    }

    // Set the bounds, later if formatting is enabled.
    boolean actuallyResized = !innerCanvasBounds.equals(newRect);
    final Canvas innerCanvas = getInnerCanvas(outerCanvas);
    if (actuallyResized) {
      final Rectangle rect = newRect;
      final String message = newLogMessage;
      if (_enableIncomingVideoFormatting) {
        // The inner canvas is shrunk to 1x1 first and given its real bounds 150 ms later. On Mac
        // this only happens when forceResize is set.
        if (!Tools.isMac() || forceResize) {
          innerCanvas.setBounds(0, 0, 1, 1);
        }

        // Apply the new bounds after a short delay.
        innerCanvas.getDisplay().timerExec(150, new Runnable() {
          public void run() {
            // The delayed step checks again because the canvas may have been disposed, or video
            // stopped, during the 150 ms delay.
            if (!innerCanvas.isDisposed() && isRemoteCanvasAvailable()) {
              innerCanvas.setBounds(rect);
              LOGGER.fine(message);
            }
          }
        });
        if (Tools.isMac()) {
          Display display = innerCanvas.getDisplay();
          if (display != null) {
            Shell shell = display.getActiveShell();
            if (shell != null) {
              shell.redraw();
            }
          }
        }
      } else {
        // Set it now
        innerCanvas.setBounds(rect);
        LOGGER.fine(newLogMessage);
      }
    }

    return actuallyResized;
  }

  private static void createInnerCanvas(final Canvas outerCanvas) {
    // A control listener keeps the inner canvas sized whenever the outer one resizes.
    final Canvas innerCanvas = new Canvas(outerCanvas, SWT.LEFT_TO_RIGHT);
    outerCanvas.setData(INNER_CANVAS_ID, innerCanvas);

    // Black background of the outer canvas shows as bands around the inner canvas.
    innerCanvas.setLocation(new Point(0, 0));
    innerCanvas.setSize(outerCanvas.getSize());
    innerCanvas.setBackground(innerCanvas.getParent().getDisplay().getSystemColor(SWT.COLOR_BLACK));

    LOGGER.fine("Adding inner canvas; initial bounds = " + innerCanvas.getBounds());

    outerCanvas.addControlListener(new ControlListener() {

      public void controlMoved(ControlEvent _event) {
        // do nothing
      }

      /**
       * Update the inner canvas iff it has different height/width
       */
      public void controlResized(ControlEvent _event) {
        if (resizeInnerCanvas(outerCanvas, false) &&
            LOGGER.isLoggable(Level.FINER)) {
          Canvas innerCanvas = getInnerCanvas(outerCanvas);
          LOGGER.finer("Updating inner canvas size = " + innerCanvas.getSize() +
              " outer canvas size =" + outerCanvas.getSize());
        }

      }

    });
  }

  private static Canvas getInnerCanvas(Canvas outerCanvas) {
    // With formatting disabled, video renders straight into the outer canvas and no inner canvas
    // is ever created. Otherwise the inner canvas is created lazily and cached on the outer
    // canvas's data.
    if (_enableIncomingVideoFormatting) {
      Canvas innerCanvas = (Canvas) outerCanvas.getData(INNER_CANVAS_ID);
      if (innerCanvas == null) {
        createInnerCanvas(outerCanvas);
        innerCanvas = (Canvas) outerCanvas.getData(INNER_CANVAS_ID);
      }
      return innerCanvas;
    }
    return outerCanvas;
  }

  /**
   * Sends keyframes periodically until the send period has elapsed.
   */
  static class SendKeyFrameTask extends TimerTask {
    GIPSVideoChannel channel = null;
    /**
     * The send window is measured from when the task is constructed, not from its first run.
     */
    long startTime = System.currentTimeMillis();

    public SendKeyFrameTask(GIPSVideoChannel _channel) {
      this.channel = _channel;
    }

    @Override
    public void run() {
      // The task cancels the shared _keyFrameGenerator, not its own timer. If a newer start has
      // replaced that field, the newer timer is cancelled while this one keeps running.
      if (System.currentTimeMillis() - startTime > SECONDS_TO_SEND_KEYFRAMES) {
        _keyFrameGenerator.cancel();
      } else {
        try {
          channel.sendKeyFrame();
        } catch (GIPSVideoException _e) {
          if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Error sending key frames.", _e);
          }
        }
      }
    }
  }

  /**
   * Captures camera device
   * @return CapturedCamera data containing whether or not
   * there is a camera.
   * @throws GIPSVideoException
   */
  static CapturedCamera captureCamera() throws GIPSVideoException {
    String preferredCaptureDevice =
      VideoProperties.getVideoProperties().getPreferredCamera();
    GIPSVideoFactory.getGipsVideo().setCaptureDevice(preferredCaptureDevice);

    String camera = VideoProperties.getVideoProperties().getSelectedCamera();
    boolean isConnected = VideoProperties.getVideoProperties().isCameraIsConnected();

    return new CapturedCamera(camera, isConnected);
  }

  /**
   * Release current local captured camera
   * @throws GIPSVideoException
   */
  static void releaseLocalCamera() throws GIPSVideoException {
    LOGGER.finer("Releasing camera");
    GIPSVideoFactory.getGipsVideo().setCaptureDevice(null);
  }


  static VideoPerformanceAutoTuner getPerformanceTuner() {
    // Assumes the factory always returns a GIPSVideoGeneral; any other type throws
    // ClassCastException.
    GIPSVideoGeneral gipsImpl = ((GIPSVideoGeneral)GIPSVideoFactory.getGipsVideo());
    return gipsImpl.getPerformanceTuner();
  }
}
