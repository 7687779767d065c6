/*
 * Places the call window's remote and local video canvases inside the participants viewer and,
 * only when the "showNameStatus" preference is on, paints the participant's name and status under
 * the video. The constructor reads that preference, then reuses the window's existing canvases by
 * reparenting them, or creates new ones. computeSize tells the viewer how much room to reserve.
 * layout then sets canvas bounds through one of two paths: a simple one when name and status are
 * hidden, and a legacy one that also builds the name and status rectangles that paintName and
 * paintStatus draw into. The canvases are owned by the call window, and dispose asks the window to
 * dispose them unless preserveVideoCanvasesOnDispose(true) was called first.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Renders the video area for one participant; the video itself is shown on the two canvases shared
 * through ICallWindow, not on this renderer's own _canvas.
 */
public class CallParticipantVideoRendererEx extends CallParticipantRendererEx
{
  static final String CNAME = CallParticipantVideoRendererEx.class.getName();
  static final Logger logger = Logger.getLogger(CNAME);
  private CallParticipantsViewerEx tableViewer = null;
  /**
   * SQCIF size is the reference for the small-window case: layouts compare bounds against the area
   * it needs and fall back to its 96 px height when the bounds are too small.
   */
  private static final int SQCIF_WIDTH = 128;
  private static final int SQCIF_HEIGHT = 96;
  /**
   * Clamp range for the local self-view width in the normal layouts; the maximized layouts always
   * use the maximum.
   */
  public static final int MIN_LOCAL_VIDEO_WIDTH = 128;
  public static final int MAX_LOCAL_VIDEO_WIDTH = 230;
  /**
   * When true, dispose leaves the call window's canvases alive so a later renderer's videoLayout
   * can reparent and reuse them.
   */
  private boolean _preserveVideoCanvases = false;
  ICallWindow _callWindow;
  /**
   * True means name and status are not shown; the constructor overwrites this from the inverted
   * preference before any layout runs here.
   */
  boolean _hideNameStatus = true;
  
  public CallParticipantVideoRendererEx(CallParticipantsViewerEx parent, ParticipantInternal participant, boolean incoming, boolean conference_layout)
  {    
    super(parent, participant, incoming, conference_layout);
    // Must be set before videoLayout and before any layout or paint call, because computeSize,
    // layout, addLiveNameSupport and both paint methods branch on it.
    this._hideNameStatus = !TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("showNameStatus");
    _parent = parent;
    // The call window supplies the call ID, the shell state and the shared video canvases, so it
    // must be known before videoLayout runs.
    _callWindow = ((CallParticipantsViewerEx)_parent).getCallWindow();
    // This renderer's own canvas stays hidden; video appears only on the call window's canvases.
    _canvas.setVisible(false);
    videoLayout();
  }
  
  private VideoResolution getVideoResolution()
  {
    // Passes a null call ID when there is no call window, and leaves it to TelephonyUtil to
    // resolve that case.
    return TelephonyUtil.getVideoResolution(_callWindow != null? _callWindow.getCallID(): null);
  }
  
  @Override
  public void dispose()
  {    
    // Disposes this renderer's own canvas first and nulls it, so the disposed checks in paint and
    // the layouts stay consistent.
    if (_canvas != null && !_canvas.isDisposed())
    {
      _canvas.dispose();
      _canvas = null;
      if (logger.isLoggable(Level.FINE))
      {
        logger.log(Level.FINE,"CallParticipantVideoRendererEx disposed.");
      }      
    }    
    if (tableViewer != null && !tableViewer.isDisposed())
    {
      tableViewer.dispose();
      tableViewer = null;
    }
    // By default the shared video canvases die with this renderer; the preserve flag keeps them so
    // they can move to a new parent.
    if (!_preserveVideoCanvases)
    {
      if (logger.isLoggable(Level.FINE))
      {
        logger.log(Level.FINE,"CallParticipantVideoRendererEx dispose - calling disposeVideoCanvases...");
      }
      _callWindow.disposeVideoCanvases();
    }
    super.dispose();    
  }
  
  /**
   * Has effect only if called before dispose.
   */
  public void preserveVideoCanvasesOnDispose(boolean preserve)
  {
    _preserveVideoCanvases = preserve;
  }
  
  @Override
  public Point computeSize(int wHint, int hHint, boolean flag)
  {
    // Size hints of -1 mean "no hint". The video resolution is used in their place on the legacy
    // path and always on the hidden path.
    String callID = _callWindow.getCallID();
    VideoResolution videoResolution = TelephonyUtil.getVideoResolution(callID);
    Point size;
    if (_hideNameStatus)
    {
      // Hints are ignored here. For example, a 320x240 resolution yields 384x240, because the
      // width is raised to the 384 px minimum.
      size = computeCanvasAreaSize(videoResolution.getWidth(),videoResolution.getHeight());
    }
    else
    {
      // For example, with no hints and 176x144 video the width is 1+176+1+136 = 314, and the
      // height is 145 plus the name and status heights.
      size = legacyComputeCanvasAreaSize(wHint == -1 ? videoResolution.getWidth() : wHint, hHint == -1 ? videoResolution.getHeight() : hHint);
    }
    if (logger.isLoggable(Level.FINEST))
    {
      logger.finest("computeSize=" + size.x + "," + size.y + " video resolution=" + videoResolution.getWidth() + "x" +  videoResolution.getHeight() + " for call=" + callID);  
    }
    
    return size;
  }
  
  /**
   * Keeps the video height and raises the width to at least 384 px. The layouts also use this to
   * get the threshold (384x96) for SQCIF.
   */
  private Point computeCanvasAreaSize(int videoWidth, int videoHeight)
  {
    int width = videoWidth;
    int height = videoHeight;
    int MIN_DEFAULT_WIDTH = 384;
    if (width <= MIN_DEFAULT_WIDTH)
    {
      width = MIN_DEFAULT_WIDTH;
    }
    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"computeCanvasAreaSize","canvas area width=" + width + ",height=" + height);
    }
    return new Point(width, height);  
  }
  
  /**
   * Adds a 1 px border around the video, the name and status bands, and 136 extra px of width for
   * narrow video. legacyLayout subtracts these same amounts again, so the two must change
   * together.
   */
  private Point legacyComputeCanvasAreaSize(int wHint, int hHint)
  {
    int width = 0;
    int height = 0;
    // The name band has 8 px gaps above and below; the status band has 8 px below. These match the
    // offsets legacyLayout uses for _nameRect and _statusRect.
    int nameHeight = 8 + this.s_hName_conf + 8;
    int statusHeight = this.s_hStatus_conf + 8;
    height += 1;
    height+= hHint;
    if (!_hideNameStatus)
    {
      height += nameHeight;
      height += statusHeight;
    }
    
    width += 1;
    width+= wHint;
    width += 1;
    // Narrow video (200 px or less) gets 136 extra px of width; legacyLayout takes the same 136 px
    // back off the available width.
    if (wHint <= 200)
    {     
      width += 136;
    }

    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"computeCanvasAreaSize","width=" + width + ",height=" + height);
    }
    return new Point(width, height);  
  }
  
  @Override
  protected void addLiveNameSupport()
  {
    // Live-name support is only added when names are shown, since no name is painted otherwise.
    if (!_hideNameStatus)
    {
      super.addLiveNameSupport();
    }
  }
  
  @Override
  public void layout(Rectangle bounds, boolean flag)
  {
    // With name and status visible, the legacy layout also places the text rectangles.
    if (!_hideNameStatus)
    {
      legacyLayout(bounds, flag);
      return;
    }
    // Clearing these rectangles means no name, status or arrow hit areas exist while name and
    // status are hidden.
    _nameRect = null;
    _statusRect = null;
    _arrowRect_livename = null;
    _arrowRect_floorcontrols = null;
    _bounds = bounds;    
    // The maximized and normal layouts use different geometry: the shell client area versus the
    // bounds the viewer gives.
    boolean maximized = _callWindow.isShellMaximized();
    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"layout","bounds x=" + _bounds.x + ",y=" + _bounds.y + ",width=" + _bounds.width + ",height=" + _bounds.height);
      logger.logp(Level.FINEST, CNAME,"layout","isMaximized=" + Boolean.toString(maximized));
    }
    if (maximized)
    {
      layoutMaximized();
    }
    else
    {
      layoutNormal();
    }
    if (logger.isLoggable(Level.FINEST))
    {
      Rectangle r1 = _callWindow.getRemoteVideoCanvas().getBounds();
      Rectangle r2 = _callWindow.getLocalVideoCanvas().getBounds();
      logger.logp(Level.FINEST, CNAME,"layout","Remote canvas x=" + r1.x + ",y=" + r1.y + ",width=" + r1.width + ",height=" + r1.height);
      logger.logp(Level.FINEST, CNAME,"layout","Local canvas x=" + r2.x + ",y=" + r2.y + ",width=" + r2.width + ",height=" + r2.height);
    }
  }

  /**
   * Fits the video aspect into _bounds. The remote canvas is then stretched over all of _bounds,
   * while the computed video size drives where the local self-view goes.
   */
  private void layoutNormal()
  {
    if (_canvas == null || _canvas.isDisposed())
    {
      _canvasRect = new Rectangle(0,0,0,0);
    }    
    // Default 106x106 video size, used only when no resolution is available.
    int videoWidth = 106;
    int videoHeight = 106;
    VideoResolution videoResolution = getVideoResolution();
    if (videoResolution != null)
    {
      int videoResolutionWidth = videoResolution.getWidth();
      int videoResolutionHeight = videoResolution.getHeight();
      // Width the video would have at the full bounds height. For example, a height of 300 with
      // 320x240 video gives ww = 400 and hh = 300.
      int ww = _bounds.height * videoResolutionWidth / videoResolutionHeight;
      int hh = _bounds.height;
      // Video narrower than SQCIF is scaled up to a 128 px width, with the height kept in
      // proportion.
      if (videoResolution.getWidth() < SQCIF_WIDTH)
      {
        ww = MIN_LOCAL_VIDEO_WIDTH;
        hh = ww * videoResolutionHeight / videoResolutionWidth;
      }
      
      if (logger.isLoggable(Level.FINEST))
      {
        logger.logp(Level.FINEST, CNAME,"layoutNormal","remote canvas max width=" + ww + ",remote canvas max height=" + hh + " video resolution=" + videoResolution.getWidth() + "x" + videoResolution.getHeight());
      }      
      Point p = computeCanvasAreaSize(SQCIF_WIDTH, SQCIF_HEIGHT);
      // With bounds larger than 384x96 the video fills the width and is capped by hh. For example,
      // bounds 500x300 with 320x240 video give 400x300.
      if (_bounds.width > p.x && _bounds.height > p.y)
      {
        videoWidth = ww;
        videoHeight = videoResolutionHeight * videoWidth / videoResolutionWidth;
        if (videoHeight > hh)
        {
          videoHeight = hh;
          videoWidth = videoResolutionWidth * videoHeight / videoResolutionHeight;
        }
      }
      else
      {
        // Small bounds get a 96 px height instead. For example, 320x240 video becomes 128x96.
        videoHeight = SQCIF_HEIGHT;
        videoWidth = videoResolutionWidth * videoHeight / videoResolutionHeight;
      }
      _canvasRect = new Rectangle(_bounds.x,_bounds.y,videoWidth,videoHeight);
    }
    else
    {
      _canvasRect = new Rectangle(_bounds.x,_bounds.y,videoWidth,videoHeight);
    }

    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"layoutNormal","_canvasRect x=" + _canvasRect.x + ",y=" + _canvasRect.y + ",width=" + _canvasRect.width + ",height=" + _canvasRect.height);
    }
    
    // The remote canvas covers all of the bounds, not just _canvasRect.
    _callWindow.getRemoteVideoCanvas().setBounds(0, 0, _bounds.width, _bounds.height);

    //local video is 20% of the remote video, clamped to the min/max local width
    int localWidth = 20 * videoWidth / 100;
    int localHeight = 20 * videoHeight / 100;
    if (localWidth < MIN_LOCAL_VIDEO_WIDTH)
    {
      localWidth = MIN_LOCAL_VIDEO_WIDTH;
      localHeight = localWidth * videoHeight / videoWidth;
    }
    else if (localWidth > MAX_LOCAL_VIDEO_WIDTH)
    {
      localWidth = MAX_LOCAL_VIDEO_WIDTH;
      localHeight = localWidth * videoHeight / videoWidth;
    }
    
    int offset = 0;
    // Wide video gets the self-view inset 4 px from the bottom-left of the video. Otherwise the
    // local canvas sits 8 px to the right, at the full video size rather than the clamped one.
    if (videoWidth > 250)
    {
      int x = offset + 4;
      int y = offset + videoHeight - localHeight - 4;
      _callWindow.getLocalVideoCanvas().setBounds(x, y, localWidth, localHeight);
    }
    else
    {
      int x = offset + videoWidth + 8;
      int y = offset;
      _callWindow.getLocalVideoCanvas().setBounds(x, y, videoWidth, videoHeight);
    }
  }
  
  private void layoutMaximized()
  {
    // The height cut reserves room at the bottom for the floor control bar, and differs for high
    // contrast, Mac and other platforms.
    Rectangle r = _callWindow.getShell().getClientArea();
    //make room for the floor controls (second toolbar at bottom)
    if (SwtUtils.usingHighContrast())
    {
      r.height -= 90;
    }
    else if (!OSUtils.isMac())
    {//shift up the remote video so that it does not get obscured by the floor control bar
      r.height -= 40;
    }
    else //OSUtils.isMac()  
    {//need to remove more space to get the bottom of video to appear consistent with
      //floor control GUI on Windows when in maximized mode with Control bars docked
      r.height -= 45;
    }
    VideoResolution videoResolution = getVideoResolution();
    int videoResolutionWidth = videoResolution.getWidth();
    int videoResolutionHeight = videoResolution.getHeight();
    // Width the video would have at the reduced height. For example, a height of 680 with 640x480
    // video gives ww = 906.
    int ww = videoResolutionWidth * r.height / videoResolutionHeight; //consistent aspect for max mode as well  
    if (OSUtils.isMac())
    {
      // The remote canvas gets the full reduced client area before r is narrowed below; the later
      // changes to r only place the local canvas.
      _callWindow.getRemoteVideoCanvas().setBounds(r.x, r.y, r.width, r.height);
    }
    else
    {
      _callWindow.getRemoteVideoCanvas().setBounds(r);
    }
    // Centers a region of width ww. For example, with a client width of 1280: w = 374, r.x moves
    // by 187, r.width becomes 906, and r.y moves down 1 px.
    int w  = r.width - ww;
    r.x += w / 2;
    r.width -= w;
    r.y++;
    
    // The self-view is always 230 px wide, with its height in the centered region's aspect. For
    // example, 230*680/906 = 172, placed 6 px from the left and 12 px above the bottom.
    int localHeight = MAX_LOCAL_VIDEO_WIDTH * r.height / r.width;
    _callWindow.getLocalVideoCanvas().setBounds(r.x + 6, r.y + r.height - localHeight - 12, MAX_LOCAL_VIDEO_WIDTH, localHeight);

  }
  
  /**
   * Used when name and status are shown. It reserves bands for them below the video and records
   * _nameRect and _statusRect for painting.
   */
  private void legacyLayout(Rectangle bounds, boolean flag)
  {
    _bounds = bounds;
    Rectangle r = _callWindow.getShell().getClientArea();
    boolean maximized = _callWindow.isShellMaximized();
    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"legacyLayout","bounds x=" + bounds.x + ",y=" + bounds.y + ",width=" + bounds.width + ",height=" + bounds.height);
      logger.logp(Level.FINEST, CNAME,"legacyLayout","isMaximized=" + Boolean.toString(maximized));
    }
    if (maximized)
    {
      //make room for the floor controls (second toolbar at bottom)
      if (SwtUtils.usingHighContrast())
      {
        r.height -= 90;
      }
      else
      {
        // Unlike layoutMaximized, this path cuts 70 px on every platform unless high contrast is
        // on.
        r.height -= 70;
      }
      VideoResolution videoResolution = getVideoResolution();
      int videoResolutionWidth = videoResolution.getWidth();
      int videoResolutionHeight = videoResolution.getHeight();
      int ww = videoResolutionWidth * r.height / videoResolutionHeight; //consistent aspect for max mode as well 
      int w  = r.width - ww;
      r.x += w / 2;
      r.width -= w;
      r.y++;
      
      // Here the remote canvas takes the centered, narrowed rectangle rather than the whole client
      // area.
      _callWindow.getRemoteVideoCanvas().setBounds(r);
      int localHeight = MAX_LOCAL_VIDEO_WIDTH * r.height / r.width;
      _callWindow.getLocalVideoCanvas().setBounds(r.x + 6, r.y + r.height - localHeight - 12, MAX_LOCAL_VIDEO_WIDTH, localHeight);
      _canvasRect = r;
      // A maximized window shows no name or status, so both text rectangles are cleared and the
      // paint methods return early.
      _nameRect = null;
      _statusRect = null;
    }
    else
    {
      if (_canvas == null || _canvas.isDisposed())
      {
        _canvasRect = new Rectangle(0,0,0,0);
      }
      
      int videoWidth = 106;
      int videoHeight = 106;
      // The size reserved for the whole participant area. Subtracting the video height in yAdjust
      // leaves the height of the border and text bands.
      Point localPoint = computeSize(-1, -1, false); 
      VideoResolution videoResolution = getVideoResolution();
      int videoX = 1;
      int videoY = 1;
      int videoResolutionWidth;
      int videoResolutionHeight;
      int textX;
      
      if (videoResolution != null)
      {
        videoResolutionWidth = videoResolution.getWidth();
        videoResolutionHeight = videoResolution.getHeight();
        int yAdjust = localPoint.y - videoResolution.getHeight();
        // Takes off the two 1 px borders, and the 136 px extra width for narrow video, that
        // legacyComputeCanvasAreaSize added.
        int ww = bounds.width -1 - 1;
        int hh = bounds.height - yAdjust;
        if (videoResolution.getWidth() <= 200)
        {
          ww -= 136;
        }
        
        if (logger.isLoggable(Level.FINEST))
        {
          logger.logp(Level.FINEST, CNAME,"legacyLayout","remote canvas max width=" + ww + ",remote canvas max height=" + hh);
        }
        
        Point p = computeCanvasAreaSize(SQCIF_WIDTH, SQCIF_HEIGHT);
        // Same 384x96 threshold as layoutNormal; below it the video drops to the 96 px SQCIF
        // height.
        if (bounds.width > p.x && bounds.height > p.y)
        {
          videoWidth = ww;
          videoHeight = videoResolutionHeight * videoWidth / videoResolutionWidth;
          if (videoHeight > hh)
          {
            videoHeight = hh;
            videoWidth = videoResolutionWidth * videoHeight / videoResolutionHeight;
          }
        }
        else
        {
          videoHeight = SQCIF_HEIGHT;
          videoWidth = videoResolutionWidth * videoHeight / videoResolutionHeight;
        }
        _canvasRect = new Rectangle(bounds.x,bounds.y,videoWidth,videoHeight);
        // With a known resolution the video and text start 2 px in; the 106x106 fallback starts at
        // 1 px.
        videoX = 2;
        videoY = 2;
        textX = 2;
      }
      else
      {
        _canvasRect = new Rectangle(bounds.x,bounds.y,videoWidth,videoHeight);
        textX = 1;        
      }
      
      // Name 8 px below the video, status 8 px below the name, both as wide as the video; this
      // matches the band heights reserved in legacyComputeCanvasAreaSize.
      int nameY = _canvasRect.y + _canvasRect.height + 8;
      _nameRect = new Rectangle(textX, nameY, _canvasRect.width, this.s_hName_conf);
      int statusY = _nameRect.y + _nameRect.height + 8;
      _statusRect = new Rectangle(textX, statusY, _canvasRect.width, this.s_hStatus_conf);
      // The arrow hit area is rebuilt by paintName on each paint.
      _arrowRect_livename = null;
      if (logger.isLoggable(Level.FINEST))
      {
        logger.logp(Level.FINEST, CNAME,"legacyLayout","_canvasRect x=" + _canvasRect.x + ",y=" + _canvasRect.y + ",width=" + _canvasRect.width + ",height=" + _canvasRect.height);
        logger.logp(Level.FINEST, CNAME,"legacyLayout","_nameRect x=" + _nameRect.x + ",y=" + _nameRect.y + ",width=" + _nameRect.width + ",height=" + _nameRect.height);
        logger.logp(Level.FINEST, CNAME,"legacyLayout","_statusRect x=" + _statusRect.x + ",y=" + _statusRect.y + ",width=" + _statusRect.width + ",height=" + _statusRect.height);
      }
      
      // In this layout the remote canvas is limited to the video rectangle so the text bands below
      // stay uncovered.
      _callWindow.getRemoteVideoCanvas().setBounds(videoX, videoY, videoWidth, videoHeight);

      //local video is 20% of the remote video, clamped to the min/max local width
      int localWidth = 20 * videoWidth / 100;
      int localHeight = 20 * videoHeight / 100;
      if (localWidth < MIN_LOCAL_VIDEO_WIDTH)
      {
        localWidth = MIN_LOCAL_VIDEO_WIDTH;
        localHeight = localWidth * videoHeight / videoWidth;
      }
      else if (localWidth > MAX_LOCAL_VIDEO_WIDTH)
      {
        localWidth = MAX_LOCAL_VIDEO_WIDTH;
        localHeight = localWidth * videoHeight / videoWidth;
      }
      
      int offset = videoX;
      // Same placement rule as layoutNormal, but offset by the 1 or 2 px video origin.
      if (videoWidth > 250)
      {
        int x = offset + 4;
        int y = videoY + videoHeight - localHeight - 4;
        _callWindow.getLocalVideoCanvas().setBounds(x, y, localWidth, localHeight);
      }
      else
      {
        int x = videoX + videoWidth + 8;
        int y = videoY;
        _callWindow.getLocalVideoCanvas().setBounds(x, y, videoWidth, videoHeight);
      }
    }
    if (logger.isLoggable(Level.FINEST))
    {
      Rectangle r1 = _callWindow.getRemoteVideoCanvas().getBounds();
      Rectangle r2 = _callWindow.getLocalVideoCanvas().getBounds();
      logger.logp(Level.FINEST, CNAME,"legacyLayout","Remote canvas x=" + r1.x + ",y=" + r1.y + ",width=" + r1.width + ",height=" + r1.height);
      logger.logp(Level.FINEST, CNAME,"legacyLayout","Local canvas x=" + r2.x + ",y=" + r2.y + ",width=" + r2.width + ",height=" + r2.height);
    }
  }
  
  private void videoLayout()
  {
    boolean createRemoteCanvas = true;
    // An existing, undisposed canvas is reparented into this viewer. A new one is created only if
    // there is none or if SWT refuses to reparent it.
    if (_callWindow.getRemoteVideoCanvas() != null && !_callWindow.getRemoteVideoCanvas().isDisposed())
    {
      if (_callWindow.getRemoteVideoCanvas().setParent(_parent))
      {
        createRemoteCanvas = false;
      }
    }
    if (createRemoteCanvas)
    {
      CallParticipantVideoCanvas remoteCanvas = new CallParticipantVideoCanvas(_parent, 33554432, _callWindow);
      _callWindow.setRemoteVideoCanvas(remoteCanvas);
    }
    boolean createLocalCanvas = true;
    if (_callWindow.getLocalVideoCanvas() != null && !_callWindow.getLocalVideoCanvas().isDisposed())
    {
      if (_callWindow.getLocalVideoCanvas().setParent(_parent))
      {
        createLocalCanvas = false;
      }
    }    
    if (createLocalCanvas)
    {
      CallParticipantVideoCanvas localCanvas = new CallParticipantVideoCanvas(_parent, 33554432, _callWindow);
      _callWindow.setLocalVideoCanvas(localCanvas);
    }
    // The local canvas goes above the remote canvas in z-order and starts hidden.
    _callWindow.getLocalVideoCanvas().moveAbove(_callWindow.getRemoteVideoCanvas());
    if (_callWindow.getLocalVideoCanvas() != null)
    {
      _callWindow.getLocalVideoCanvas().setVisible(false);
    }
  }
  
  @Override
  public boolean flushCache()
  {    
    // Drops the cached video rectangle; the next layout call rebuilds it.
    _canvasRect = null;
    return true;
  }
  
  @Override
  public ParticipantInternal getParticipant()
  {
    return _participant;
  }
  
  @Override
  public void paint(GC g)
  {
    if (_canvas != null && !_canvas.isDisposed())
    {
      // Outgoing participants keep this renderer's own canvas hidden on every paint.
      if (!_incoming)
      {
        _canvas.setVisible(false);
      }
    }
    // Name and status text is painted only outside the conference layout.
    if (!_conference_layout)
    {
      paintName(g);
      paintStatus(g);
    }
  }

  @Override
  protected void paintName(GC g)
  {
    //name/status are only painted when enabled in the preferences
    if (_hideNameStatus)
    {
      return;
    }
    boolean connected = _callWindow.isConnected();
    // Nothing is drawn before a layout has produced a name rectangle, or for an incoming
    // one-to-one call that is not yet connected.
    if (_nameRect == null || (_incoming && !_conference_layout && !connected)) //don't paint names of incoming for transparent layer
    { 
      return;
    }
    // The name is indented 15 px; in the conference layout a moderator icon comes first and pushes
    // the text right by its width plus 4 px.
    int nameX = _nameRect.x + 15;
    int nameY = _nameRect.y;
    if (_participant.isModerator() && _conference_layout)
    {
      //paint moderator image
      if (logger.isLoggable(Level.FINEST))
      {
        logger.logp(Level.FINEST, CNAME,"paintName","Draw moderator icon at x=" + nameX + ",y=" + nameY);
      }
      g.drawImage(s_moderatorIcon, nameX, nameY);
      //define bounds for the display name text
      nameX += (this.s_wModeratorIcon + 4);
    }
    Font font = g.getFont();
    Color color = g.getForeground();
    
    // The name color changes with connection state in the conference layout; the single video
    // layout uses one fixed font and color.
    if (_conference_layout)
    {
      g.setFont(s_nameFontConf);
      if (connected)
      {
        g.setForeground(s_nameColorConf);
      }
      else
      {
        g.setForeground(s_nameColorConfIn);
      }
    }
    else
    {
      g.setFont(s_nameFontSingleVideo);
      g.setForeground(s_nameVideoColor);
    }
    
    // Width left for the name after reserving room for the dropdown arrow and, for a moderator,
    // the icon. getDisplayName is given this width.
    int displayWidth = _nameRect.width - (this.s_wArrowIcon + 4);
    //compute the bounds for name text (account moderator icon image if present)
    if (_participant.isModerator())
    {
      displayWidth -= s_moderatorIcon.getBounds().width + 4;
    }
    
    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"paintName","Draw display name at x=" + nameX + ",y=" + nameY);
    }
    String name = getDisplayName(g, displayWidth);            
    g.drawString(name, nameX, nameY, true);
    nameX += g.textExtent(name).x + 4;    
    //compute the bounds for the arrow image
    int iconY = nameY + (_nameRect.height - this.s_hArrowIcon) / 2;
    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"paintName","Draw down arrow at x=" + nameX + ",y=" + iconY);
    }
    g.drawImage(ImageUtils.getImage("images/WhiteDropdownArrow.png"), nameX, iconY);
    // The arrow hit rectangle is padded 4 px on each side, so it is 8 px wider than the icon.
    _arrowRect_livename = new Rectangle(nameX -4, _nameRect.y, s_wArrowIcon + 8, _nameRect.height);
    // A focus rectangle is drawn only while the participants viewer holds keyboard focus.
    if (Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx)
    {
      if (logger.isLoggable(Level.FINEST))
      {
        logger.logp(Level.FINEST, CNAME,"paintName","Draw livename focus at x=" + _arrowRect_livename.x + ",y=" +_arrowRect_livename.y + ",width=" +_arrowRect_livename.width + ",height=" +_arrowRect_livename.height);
      }      
      g.drawFocus(_arrowRect_livename.x, _arrowRect_livename.y, _arrowRect_livename.width, _arrowRect_livename.height);
    }
    
    // Restores the GC's original font and color so later painting is not affected.
    g.setFont(font);
    g.setForeground(color);
  }
  
  @Override
  protected void paintStatus(GC g)
  {
    //name/status are only painted when enabled in the preferences
    if (_hideNameStatus)
    {
      return;
    }
    boolean connected = _callWindow.isConnected();
    // Incoming calls that are not yet connected show no status.
    if (!connected && _callWindow.isIncomingCall())
    {
      return;
    }
    if (_statusRect == null)
    {
      return;
    }
    int x = _statusRect.x + 15;
    int y = _statusRect.y;
    Font font = g.getFont();
    Color color = g.getForeground();
    int width = _statusRect.width;
    if (_conference_layout)
    {
      g.setForeground(s_statusColor);
      g.setFont(s_statusFontConf);
    }
    else
    {
      g.setForeground(s_nameVideoColor);
      g.setFont(s_statusFontSingle);
    }

    // Moderator participants in a conference lose the floor control icon's width from the status
    // text width.
    if (_participant.isModerator() && _started_as_conference)
    {
      width = _statusRect.width - this.s_wFloorControlsIcon;
    }
    String status = getStatusText(g, width);
    
    if (logger.isLoggable(Level.FINEST))
    {
      logger.logp(Level.FINEST, CNAME,"paintStatus","Draw status text '" + status + "' at x=" + x + ",y=" + y);
    }
    g.drawString(status, x, y, true);
    
    // The floor control icon appears only when the local user moderates a call that started as a
    // conference, and only on other participants' rows. Drawing it also turns on vertical movement
    // and adds floor control support on each paint.
    if (_localusermoderator && _started_as_conference && !_participant.isLocalUser())
    {
      _allowsVertMovement = true;
      x += (g.textExtent(status).x + 4);
      y += ((_statusRect.height - this.s_hFloorControlsIcon) / 2);
      if (logger.isLoggable(Level.FINEST))
      {
        logger.logp(Level.FINEST, CNAME,"paintStatus","Draw floor control icon a x=" + x + ",y=" + y);
      }
      g.drawImage(s_floorControlsIcon, x, y);
      // As with the live-name arrow, the hit area is padded 4 px on each side of the icon.
      _arrowRect_floorcontrols = new Rectangle(x -4, _statusRect.y, s_wFloorControlsIcon + 8, _statusRect.height);
      if (Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx && _focusedFloorControls)
      {
        if (logger.isLoggable(Level.FINEST))
        {
          logger.logp(Level.FINEST, CNAME,"paintStatus","Draw floor control focus at x=" + _arrowRect_floorcontrols.x + ",y=" +_arrowRect_floorcontrols.y + ",width=" +_arrowRect_floorcontrols.width + ",height=" +_arrowRect_floorcontrols.height);
        }
        g.drawFocus(_arrowRect_floorcontrols.x, _arrowRect_floorcontrols.y, _arrowRect_floorcontrols.width, _arrowRect_floorcontrols.height);
      }
      addFloorControlsSupport();
    }
    
    g.setFont(font);
    g.setForeground(color);
  }
}
