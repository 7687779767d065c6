/*
 * Draws one call participant inside a CallParticipantsViewerEx. Each participant gets a fixed
 * 106x106 canvas, a name line with a live-name menu arrow, and a status line. The status line can
 * also carry a moderator icon and a floor-controls menu arrow. layout() works out the name and
 * status rectangles from the bounds and the layout mode. paint() then draws into those rectangles
 * and records the arrow hit areas, which the mouse and key listeners on the parent use to open
 * popup menus hung on two hidden labels. A hidden zero-size composite holds the status text for
 * accessibility tools, and a hover tooltip shows the full status.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Renders a single call participant in one of two layouts:
 * <ul>
 * <li> Conference:
 * <br> [image]
 * <br> [name]
 * <br> [status]
 * <li> Single:
 * <br> [image] [name]
 * <br>         [status]
 * </ul>
 * Both layouts render the same information.
 */

@SuppressWarnings("restriction")
public class CallParticipantRendererEx implements PositionConstants, FontColorConstants {
	
	/**
	 * Used only to log a ServiceException at WARNING level when live-name support cannot be set
	 * up.
	 */
	private static final Logger _logger = Logger.getLogger(CallParticipantRendererEx.class.getPackage().getName());
	
	/**
	 * The hosting viewer. The constructor takes a CallParticipantsViewerEx, and many methods cast
	 * back to it to reach the call window. It is set to null last in dispose, because the listener
	 * removals before that still need it.
	 */
	protected Composite _parent;
	protected ParticipantInternal _participant;
	/**
	 * Latest live name resolved for the participant's contact id, set by LiveNameListenerImpl. The
	 * menu's selection provider returns null until this is filled.
	 */
	private LiveName _liveName;
	/**
	 * Child canvas that layout() places in the 106x106 square at the top-left of the bounds.
	 */
	protected CallParticipantCanvas _canvas;
	/**
	 * Label created on the parent only to own the live-name popup menu. Listeners open that menu
	 * at the arrow position, and the canvas reuses it as its own menu.
	 */
	protected Label _dummyLabel;
	/**
	 * Label created on the parent only to own the floor-controls popup menu built by
	 * FloorControlMenuManager.
	 */
	protected Label _dummyLabelFloorControls;
	/**
	 * When true in single layout, the name is not drawn until the call window reports the call
	 * accepted.
	 */
	protected boolean  _incoming;
	/**
	 * Can be changed through setConferenceLayout. paint() picks fonts from it at once, but the
	 * rectangles are only recomputed by a flushing layout().
	 */
	protected boolean _conference_layout;
	/**
	 * Read once from the call window in the constructor and never updated. It gates the moderator
	 * checks and the floor-controls arrow.
	 */
	protected boolean _started_as_conference;
	
	/**
	 * Bounds last passed to layout().
	 */
	protected Rectangle _bounds;
	/**
	 * The following rectangles are in parent coordinates; they are null before the first layout
	 * and are cleared by dispose.
	 */
	protected Rectangle _canvasRect;
	protected Rectangle _nameRect;
	/**
	 * Set by paintName on each paint and reset to null by a recomputing layout(). The live-name
	 * listeners use it as the hit area and popup anchor.
	 */
	protected Rectangle _arrowRect_livename;
	/**
	 * Set by paintStatus only when the floor-controls arrow is drawn. The floor-controls mouse and
	 * key listeners read it.
	 */
	protected Rectangle _arrowRect_floorcontrols;
	/**
	 * Also the hover area for the status tooltip.
	 */
	protected Rectangle _statusRect;
	/**
	 * Refreshed from TelephonyUtil at the start of each paint when the call started as a
	 * conference, before paintStatus reads it.
	 */
	protected boolean _localusermoderator;
	/**
	 * Reset to false at the start of every paintStatus and set true only when the floor-controls
	 * arrow is drawn.
	 */
	protected boolean _allowsVertMovement;
	
	/**
	 * When true, drawRedRect outlines the bounds, canvas, name and status areas for layout checks.
	 */
	protected boolean _debug= false;
	
	/**
	 * GC on the parent, kept for the hover listeners that draw focus and hover outlines outside a
	 * paint event. Disposed in dispose.
	 */
	private GC gc;	

	/**
	 * Preferred size that computeSize returns whatever hints it is given.
	 */
	public final static int viewerheight = 168;
	public final static int viewerwidth = 393;
	
	private PropertyChangeListener _cplistener;
	private MouseAdapter _livenameMouseListener;
	private final MouseAdapter _floorControlsMouseListener;
	private MouseTrackListener _livenameTrackListener;
	private MouseTrackListener _floorControlsTrackListener;
	private KeyListener _livenameKeyListener;
	private KeyListener _floorControlsKeyListener;
	private LiveNameListenerImpl liveNameListenerImpl;
	private LiveNameResolver resolver;
	private LiveNameContextMenu menu;
	private FloorControlMenuManager _floorControlMenuManager;
	
	protected boolean _focusedFloorControls;
	private boolean _focusedLivenames;	
	
	protected final static String IMAGE_MODERATOR = "images/oneUI/ST9_moderator.png";
	protected final static String ELLIPSIS = "..."; //$NON-NLS-1$

	protected static Image s_moderatorIcon = CallParticipantRendererEx.getImage(IMAGE_MODERATOR);
	protected static Image s_arrowIcon = CallParticipantRendererEx.getImage("images/arrow.png");
    protected static Image s_speakingIcon = CallParticipantRendererEx.getImage("images/oneUI/ST9_speaking.png");
    protected static Image s_floorControlsIcon = CallParticipantRendererEx.getImage("images/arrow.png");
    
	/**
	 * Icon sizes are cached once here for the layout and paint arithmetic.
	 */
	protected static int s_wModeratorIcon = s_moderatorIcon.getBounds().width;
	protected static int s_hModeratorIcon = s_moderatorIcon.getBounds().height;
	protected static int s_wArrowIcon = s_arrowIcon.getBounds().width;
	protected static int s_hArrowIcon = s_arrowIcon.getBounds().height;
	protected static int s_wSpeakingIcon = s_speakingIcon.getBounds().width;
	protected static int s_hSpeakingIcon	= s_speakingIcon.getBounds().height;
	protected static int s_wFloorControlsIcon = s_floorControlsIcon.getBounds().width;
	protected static int s_hFloorControlsIcon	= s_floorControlsIcon.getBounds().height;
	
    // Participant (conference layout)
    //    image
    //    name
    //    status
    // Participant (single layout)
    //    image name
    //          status
	
	protected static Font s_nameFontSingle;
	/**
	 * The text heights below come from these fonts in the static initializer.
	 */
	protected static Font s_nameFontSingleVideo;
	protected static Font s_nameFontConf;
	
	protected static Font s_statusFontConf;
	protected static Font s_statusFontSingle;
	
	protected static Color s_nameColor;
	protected static Color s_nameColorConf;
	protected static Color s_nameColorConfIn;
	protected static Color s_statusColor;
	protected static Color s_nameVideoColor;
	
	/**
	 * Each line height is the larger of the icon height and the measured text height for its font.
	 */
	protected static int s_hName_single;
	protected static int s_hStatus_single;
	protected static int s_hName_conf;
	protected static int s_hStatus_conf;

	static{
        // lets make sure the cache is populated
		FontColorUtils.populateAllCaches();  
		// now get pre-populated cache entries
		s_nameFontSingle = FontCache.getCachedFont("PARTICIPANT_NAME_FONT_SINGLE");
		// FontColorUtils.populateAllCaches() must run before these lookups so the keyed fonts and
		// colors already exist in the caches.
		s_nameFontSingleVideo = FontCache.getCachedFont("PARTICIPANT_NAME_FONT_SINGLE_VIDEO");
		s_nameFontConf = FontCache.getCachedFont("CONF_INCOMING_NAME_FONT");
		s_statusFontConf = FontCache.getCachedFont("PARTICIPANT_STATUS_FONT");
		s_statusFontSingle = FontCache.getCachedFont("PARTICIPANT_STATUS_FONT_SINGLE");
		s_nameColor = ColorCache.getCachedColor("PARTICIPANT_NAME_FONT_COLOR");
		s_nameVideoColor = ColorCache.getCachedColor("PARTICIPANT_VIDEO_NAME_FONT_COLOR");
		s_nameColorConf = ColorCache.getCachedColor("PARTICIPANT_NAME_FONT_COLOR_ACCEPTED");
		s_nameColorConfIn = ColorCache.getCachedColor("PARTICIPANT_NAME_FONT_COLOR_INVITED"); 
		s_statusColor = ColorCache.getCachedColor("PARTICIPANT_STATUS_FONT_COLOR");
		// Creating the color with a null device uses the default display. The value is 72,72,72,
		// and every name and status string is drawn in it.
		oneUIColorName = new Color(null, 48+24, 48+24, 48+24); // RGB
		
		// Temporary GC on the default display, used only for text measurement here and disposed at
		// the end of the block.
		GC dummyGC = new GC(Display.getDefault());
		String heightString2 = "1-2-3-4"; //$NON-NLS-1$
		
		// height stuff
		String defaultText = "AbcdeTF"; //$NON-NLS-1$

		// For each font, both sample strings are measured and the taller height is kept. For
		// example, if the text measures 15 and the moderator icon is 16 high, s_hName_conf becomes
		// 16.
		dummyGC.setFont(s_nameFontConf);
	    Point extent = dummyGC.textExtent(defaultText);
	    int textHeight = extent.y;
	    Point extent2 = dummyGC.textExtent(heightString2);
	    int numbersHeight = extent2.y;
		textHeight = Math.max(textHeight, numbersHeight);
		s_hName_conf = Math.max(s_hModeratorIcon,textHeight);
		
		dummyGC.setFont(s_statusFontConf);
	    extent = dummyGC.textExtent(defaultText);
	    textHeight = extent.y;
	    extent2 = dummyGC.textExtent(heightString2);
	    numbersHeight = extent2.y;
		textHeight = Math.max(textHeight, numbersHeight);
		// Status heights compare against the floor-controls icon, because that arrow shares the
		// status line.
		s_hStatus_conf = Math.max(s_hFloorControlsIcon,textHeight);
		
		dummyGC.setFont(s_nameFontSingle);
	    extent = dummyGC.textExtent(defaultText);
	    textHeight = extent.y;
	    extent2 = dummyGC.textExtent(heightString2);
	    numbersHeight = extent2.y;
		textHeight = Math.max(textHeight, numbersHeight);
		s_hName_single = Math.max(s_hModeratorIcon,textHeight);
		
		dummyGC.setFont(s_statusFontSingle);
		extent = dummyGC.textExtent(defaultText);
	    textHeight = extent.y;
	    extent2 = dummyGC.textExtent(heightString2);
	    numbersHeight = extent2.y;
		textHeight = Math.max(textHeight, numbersHeight);
	    s_hStatus_single = Math.max(s_hFloorControlsIcon,textHeight);
		
	    dummyGC.dispose();
	    dummyGC = null;
	}	
	
	/**
	 * Builds the child widgets and the accessibility composite, then sets up the live-name and
	 * floor-controls menus and the mouse listeners. addLiveNameSupport must run before the canvas
	 * takes _dummyLabel's menu, because that is where the menu is assigned.
	 */
	public CallParticipantRendererEx(CallParticipantsViewerEx parent, ParticipantInternal part, boolean incoming, boolean isconferecelayout) {
		_parent = parent;
		_participant = part;
		// Parent is cast to Composite so the canvas, labels and composite can all be children of
		// the viewer.
		_canvas = new CallParticipantCanvas((Composite) parent, SWT.NONE, part);
		_dummyLabel = new Label(parent, SWT.NONE);
		_dummyLabelFloorControls = new Label(parent,SWT.NONE);
		_incoming = incoming;
		_conference_layout = isconferecelayout;
		_started_as_conference = ((CallParticipantsViewerEx)_parent).getCallWindow().isConferenceCall();
		// Zero size and hidden. It exists only so that assistive technology can query
		// accessibleStatus through it.
		accessibleStatusComposite = new Composite(_parent, SWT.NO_BACKGROUND);				
		accessibleStatusComposite.setBounds(0,0,0,0);
		accessibleStatusComposite.setSize(0, 0);
		accessibleStatusComposite.setVisible(false);
		// Name and value both return the current accessibleStatus, which paintStatus updates when
		// the status text changes.
		accessibleStatusComposite.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = accessibleStatus;
			}
		});
		accessibleStatusComposite.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
	 		/** @see org.eclipse.swt.accessibility.AccessibleControlAdapter#getValue(org.eclipse.swt.accessibility.AccessibleControlEvent) */
	 		public void getValue(AccessibleControlEvent e) {
	 			e.result = accessibleStatus;
	 		}
	 		public void getRole (AccessibleControlEvent e) {
	 			e.detail = ACC.ROLE_LABEL;	
	 		};
	 	});
		
		// Lives until dispose. The hover listeners draw directly on the parent with it.
		gc= new GC(parent);
		
		// live names
		this.addLiveNameSupport();
		_canvas.setMenu(_dummyLabel.getMenu());
		
		// floor controls
		this.addFloorControlsSupport();
		
		// Registered on the whole parent, so any click is tested against the floor-controls arrow
		// area recorded by paintStatus. The popup opens just below the arrow's bottom-left corner,
		// converted to display coordinates.
		_floorControlsMouseListener = new MouseAdapter() {
			public void mouseDown(MouseEvent me) {
				if ( _arrowRect_floorcontrols!=null && _arrowRect_floorcontrols.contains(me.x, me.y) ){
					Menu popup = _dummyLabelFloorControls.getMenu();
					Point loc = _parent.toDisplay(new Point(_arrowRect_floorcontrols.x, _arrowRect_floorcontrols.y+_arrowRect_floorcontrols.height));
					popup.setLocation(loc.x, loc.y);
					popup.setVisible(true);
				}
			}
		};
		_parent.addMouseListener(_floorControlsMouseListener);
		
		// Shows the full, untruncated status in a tooltip while the mouse hovers over the status
		// line, and hides it on leaving the line or the parent.
		MouseTrackListener mtListener = new MouseTrackListener(){
	
			public void mouseEnter(MouseEvent e) {
			}
	
			public void mouseExit(MouseEvent e) {
				if ( _statusTooltip!=null && _statusTooltip.isVisible() )
					_statusTooltip.hide();
			}
	
			public void mouseHover(MouseEvent arg0) {
				// Before the first layout there is no status area to test.
				if ( _statusRect==null )
					return;
				
				if ( _statusRect.contains(arg0.x, arg0.y) )  {
					// The tooltip is created once and then reused. A visible tooltip is left as
					// is, so its text only refreshes after it has been hidden.
					if ( _statusTooltip!=null ) {
						if ( !_statusTooltip.isVisible())
							_statusTooltip.reDisplay(getStatusText(null, -1), arg0.x, arg0.y);	
					}
					else {
						// Passing a null GC and -1 to getStatusText skips truncation. The
						// StatusTooltip constructor shows the tooltip at once.
						_statusTooltip = new StatusTooltip(_parent.getShell(), getStatusText(null, -1), arg0.x, arg0.y);
					}
				}
				else {
					if ( _statusTooltip!=null && _statusTooltip.isVisible() )
						_statusTooltip.hide();
				}
			}
			
		};
		_parent.addMouseTrackListener(mtListener);
		
	}

	/**
	 * Only the participant reference and the canvas change. The live-name resolution and the
	 * FloorControlMenuManager created earlier were built from the participant reference held at
	 * that time.
	 */
	public void setParticipant(ParticipantInternal part) {		
		_participant = part;
		_canvas.setParticipant(_participant);		
	}
	
	/**
	 * The flag alone changes here. New rectangles need layout() with flushCache true, or a null
	 * name rectangle.
	 */
	public void setConferenceLayout(boolean flag){
		_conference_layout = flag;		
	}

	/**
	 * Clicks select the participant only inside the name area. Before layout there is no area, so
	 * the result is false.
	 */
	public boolean isSelectionMouseDown(int x, int y) {
        if (_nameRect != null) 
        	return _nameRect.contains(x, y);
        return false;
	}

	/**
	 * Releases everything the constructor and the add*Support methods created. Listeners are
	 * removed while _parent is still set, and _parent is cleared last. Afterwards _participant is
	 * null; of the participant getters, only getParticipantName and getParticipantStatus check for
	 * that.
	 */
	public void dispose(){	
		if ( _canvas!=null && !_canvas.isDisposed() ){
			_canvas.dispose();
			_canvas=null;
		}
		_participant.removePropertyChangeListener(_cplistener);
		_cplistener=null;
		_participant=null;
		this.removeLivenameListeners();
		// Stops the resolver from calling back into this renderer after its participant is gone.
		if (resolver != null && liveNameListenerImpl != null )
		{
		 resolver.removeLiveNameListener(liveNameListenerImpl);
		 liveNameListenerImpl = null;
		 resolver = null;
		}
		if ( menu != null ){
			menu.dispose();
			menu = null;
		}
		removeFloorControlsListeners();
		// The menu is detached before the label is disposed. The label's own dispose listeners
		// then run as part of dispose().
		if ( _dummyLabel != null  && !_dummyLabel.isDisposed()) {
			_dummyLabel.setMenu(null);
			_dummyLabel.dispose();
			_dummyLabel = null;
		}
		if ( _dummyLabelFloorControls!=null && !_dummyLabelFloorControls.isDisposed() ){
			_dummyLabelFloorControls.setMenu(null);
			_dummyLabelFloorControls.dispose();
			_dummyLabelFloorControls = null;
		}
		if(accessibleStatusComposite != null && !accessibleStatusComposite.isDisposed()) {
			accessibleStatusComposite.dispose();
		}
		_bounds=null;
		_canvasRect=null;
		_nameRect=null;
		_arrowRect_livename=null;
		_arrowRect_floorcontrols=null;
		_statusRect=null;
		accessibleStatusComposite=null;
		if ( gc!=null && !gc.isDisposed() ){
			gc.dispose();
			gc = null;
		}
		_parent=null;
	}

	/**
	 * Hints and the changed flag are ignored; the result is always 393x168.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = viewerwidth;
		int height = viewerheight;
		return new Point(width, height);
	}
	    
	/**
	 * Caches the canvas, name and status rectangles, recomputing them only when flushCache is true
	 * or they are still null. Conference layout stacks the name and status under the canvas, while
	 * single layout puts them to its right. The offsets use FontData point heights: with
	 * s_hName_single 18, a 10 pt name font and an 8 pt status font, nameyAdjust is round(8/2)=4
	 * and statusyAdjust is 8/4=2.
	 */
	public void layout(Rectangle newbounds, boolean flushCache) { 
		_bounds = newbounds;
		if ( _canvas==null || _canvas.isDisposed()){
			// A missing or disposed canvas gets a zero rectangle, so the name and status
			// arithmetic still has a canvas height (0) to use.
			_canvasRect = new Rectangle(0,0,0,0);
		}
		else {
			if ( flushCache || _canvasRect==null )
				_canvasRect = new Rectangle(newbounds.x, newbounds.y, 106,106);
			_canvas.setBounds(_canvasRect);
		}
		if ( flushCache || _nameRect==null){
			if ( _conference_layout ){	
				 FontData[] fD =s_nameFontConf.getFontData();
				 int nameyAdjust = Math.round( ((float)s_hName_single-(float)fD[0].getHeight())/2.0F);
				 fD =s_statusFontConf.getFontData();
				 int statusyAdjust = fD[0].getHeight()/4;
				 
				// Conference example: the name top is bounds.y+106+8-4 = bounds.y+110, and the
				// status top is the name bottom plus 6-4-2, that is, directly below it.
				_nameRect  = new Rectangle(newbounds.x,newbounds.y+_canvasRect.height+8-nameyAdjust, 106, s_hName_conf);
				_statusRect= new Rectangle(newbounds.x,_nameRect.y+_nameRect.height+6-nameyAdjust-statusyAdjust, 106,s_hStatus_conf);
			}
			else{
				 FontData[] fD =s_nameFontSingle.getFontData();
				 int nameyAdjust = Math.round( ((float)s_hName_single-(float)fD[0].getHeight())/2.0F);
				 fD =s_statusFontSingle.getFontData();
				 int statusyAdjust = fD[0].getHeight()/4;
				 				
				// Single example: the name starts 8 px right of the canvas (x+114) at the canvas
				// top. The status starts 18-4-2+8 = 20 px below the canvas top.
				_nameRect = new Rectangle(_canvasRect.x+_canvasRect.width+8, _canvasRect.y  , newbounds.width-106, s_hName_single);
				_statusRect = new Rectangle(_canvasRect.x+_canvasRect.width+8, _canvasRect.y+s_hName_single-nameyAdjust-statusyAdjust+8, newbounds.width-106, s_hStatus_single);
			}
			// Cleared so that listeners ignore the arrow until paintName draws it again at the new
			// position.
			_arrowRect_livename = null;
		}
	}

	/**
	 * Clears only the canvas rectangle. A later layout(...,false) rebuilds the canvas position,
	 * but it keeps the old name and status rectangles because they are not null.
	 */
	public boolean flushCache() {
		_canvasRect=null;
		return true;
	}

	public ParticipantInternal getParticipant() {
		return _participant;
	}

	public Canvas getCanvas() {
		return _canvas;
	}
	
	/**
	 * Refreshes the moderator flag, then draws the name and the status in that order; the debug
	 * outlines are drawn only when _debug is set.
	 */
	public void paint(GC gc) {
		if ( _started_as_conference ) 
		{
			_localusermoderator = TelephonyUtil.isModerator(((CallParticipantsViewerEx)_parent).getCallWindow().getCallID());
		}

		drawRedRect(gc, _bounds);		
		
		if ( _canvas!=null && !_canvas.isDisposed() ){
			drawRedRect(gc, _canvas.getBounds());
		}
		
		drawRedRect(gc, _nameRect);
		paintName(gc);
		drawRedRect(gc, _statusRect);
		paintStatus(gc);
	}
	
	/**
	 * Draws the display name in the name area, truncated so an arrow still fits, then the
	 * live-name arrow 4 px after the text. It records the arrow's hit area, 4 px wider on each
	 * side, and draws a focus box when the viewer has focus and live names are the focused part.
	 * The GC's font and color are restored because the caller's GC is shared.
	 */
	protected void paintName(GC gc) {
		
		boolean callAccepted= ((CallParticipantsViewerEx)_parent).getCallWindow().isCallAccepted();
		// In single layout, an incoming call that is not yet accepted shows no name.
		if ( _incoming && !_conference_layout && !callAccepted  ){
			return;
		}
		boolean isconnected = ((CallParticipantsViewerEx)_parent).getCallWindow().isConnected();
		if( _nameRect==null ) return;
		int baseX = _nameRect.x;
         
        int baseY = _nameRect.y;
		Font origFont = gc.getFont();
		Color origColor= gc.getForeground();
		if ( _conference_layout ){
			gc.setFont(s_nameFontConf);
			if ( isconnected )
				gc.setForeground(oneUIColorName);
			else
				gc.setForeground(oneUIColorName);
		}
		else{
			gc.setFont(s_nameFontSingle);
			gc.setForeground(oneUIColorName);
		}
		
		// leave room for the live name menu arrow
		int nameWidth;
		if ( !_conference_layout) {
			// Reserves the arrow width plus a 4 px gap; single layout reserves another 12 px.
			nameWidth = _nameRect.width-(s_wArrowIcon+4+12);
		}
		else {
			nameWidth = _nameRect.width-(s_wArrowIcon+4);
		}
		String drawstring = getDisplayName(gc, nameWidth);
		
		gc.drawString(drawstring, baseX, baseY, true);
		int sWidth = gc.textExtent(drawstring).x;
		int arrowBaseX=(baseX+sWidth)+4;
		// Centres the arrow vertically in the name area: (height - arrowHeight)/2.
		int arrowBaseY=(baseY+(_nameRect.height-s_hArrowIcon)/2);
		gc.drawImage(s_arrowIcon, arrowBaseX, arrowBaseY);
		_arrowRect_livename = new Rectangle(arrowBaseX-4, _nameRect.y,
							  s_wArrowIcon+8, 
							  _nameRect.height);
		if (Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx && 
				_focusedLivenames )
		{
			gc.drawFocus ( _arrowRect_livename.x,  _arrowRect_livename.y,
						   _arrowRect_livename.width, 
						   _arrowRect_livename.height);
		}
		gc.setFont(origFont);
		gc.setForeground(origColor);
	}


	//|[STATUS] [FLOOR_CONTROLS ARROW]
	protected void paintStatus(GC gc) {
		_allowsVertMovement = false;
		if ( !((CallParticipantsViewerEx)_parent).getCallWindow().isConnected() && ((CallParticipantsViewerEx)_parent).getCallWindow().isIncomingCall() ) {
			return;
		}
		
		if ( _statusRect==null ) 
			return ;
		int baseX = _statusRect.x;
        
        int baseY = _statusRect.y;

        Font origFont = gc.getFont();
		Color origColor= gc.getForeground();
		
		if ( _conference_layout ) {
			gc.setForeground(oneUIColorName);
			gc.setFont(s_statusFontConf);
		}
		else{
			gc.setForeground(oneUIColorName);
			gc.setFont(s_statusFontSingle);
		}
		int maxWidth = _statusRect.width;
		// Room for the floor-controls icon is kept only for moderator participants in calls that
		// started as conferences.
		if (_participant.isModerator() && _started_as_conference) {
			maxWidth = _statusRect.width - s_wFloorControlsIcon;
		}
		
		String status = getStatusText(gc, maxWidth);
		gc.drawString(status, baseX, baseY+7, true);
		if(_participant.isModerator() && _conference_layout && _started_as_conference) {
			int strWidth = gc.stringExtent(status).x;
			// The moderator icon sits 5 px after the status text, in conference layout only.
			gc.drawImage(s_moderatorIcon, baseX+strWidth+5, baseY+5);
		}
		
		// Compares the full status from this paint's getStatusText with the last announced one,
		// ignoring case. Because _old_status starts empty, the first non-empty status is
		// announced. The event codes go to CustomAccessibleEvent unchanged.
		if(_old_status != null 
			&& _fullStatusString != null 
			&& !_old_status.equalsIgnoreCase(_fullStatusString))
        {
			_old_status =_fullStatusString;
			
		    String txt = _fullStatusString;		
		    accessibleStatus = NLS.bind(Messages.focusedLabelParticipant_acc_text, _participant.getPerson().getDisplayName(), txt);
		    CustomAccessibleEvent.notifyEvent( accessibleStatusComposite, -839909668, -34812433 );
	    }
		
		// The arrow is offered only when the local user moderates a call that started as a
		// conference, this is another participant, and canDisplayMenu allows it.
		if ( !_localusermoderator  || !_started_as_conference  
					|| _participant.isLocalUser() || !canDisplayMenu()) {
		   	// local user is not the moderator of a conference, or this is the local user: no floor controls arrow
		}
		else {
			// floor controls arrow menu is only offered while the call is connected
			if ( (((CallParticipantsViewerEx)_parent).getCallWindow().getHelper().getLocalParticipant().isConnected() && 
					!((CallParticipantsViewerEx)_parent).getCallWindow().getHelper().getLocalParticipant().isDisconnected())  && ((CallParticipantsViewerEx)_parent).getCallWindow().isConnected() ){
				_allowsVertMovement = true;
				int arrowBaseX=(baseX+gc.textExtent(status).x)+4;
				// The arrow is placed 2 px below the bottom-aligned position, and its hit area
				// starts 6 px below the status top and extends 4 px left and right.
				int arrowBaseY=(baseY+(_statusRect.height-s_hFloorControlsIcon+2));
				gc.drawImage(s_floorControlsIcon, arrowBaseX, arrowBaseY);
				_arrowRect_floorcontrols = new Rectangle(arrowBaseX-4, _statusRect.y+6, 
						  s_wFloorControlsIcon+8, 
						  _statusRect.height);
				if (Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx && 
						_focusedFloorControls )
				{
					gc.drawFocus ( _arrowRect_floorcontrols.x,  _arrowRect_floorcontrols.y,
								   _arrowRect_floorcontrols.width, 
								   _arrowRect_floorcontrols.height);
				}
			}//not connected, dont allow move.
			else
			{
				_allowsVertMovement = false;
			}
		}
		gc.setFont(origFont);
		gc.setForeground(origColor);
	}	

	/**
	 * Hides the floor-controls menu while the participant's status string is "connecting", and
	 * when the local participant is paused and this participant is disconnected.
	 */
	private boolean canDisplayMenu() {
		
		if ((((CallParticipantsViewerEx)_parent).getCallWindow().getHelper().getLocalParticipant().isPaused() 
				&& _participant.isDisconnected() )
				|| "connecting".equals(_participant.getStatus().getStatus())) 
		{
			return false;
		}
		return true;
	}

	/**
	 * If the name is wider than maxwidth, it drops one trailing character at a time until the name
	 * plus "..." fits, the measured width is 0, or no characters remain. For example, with a
	 * maxwidth of 50 and "Alexander" measuring 60, it tries "Alexande...", "Alexand..." and so on
	 * until one fits.
	 */
	protected String getDisplayName(GC gc, int maxwidth) {
		
		String name = TelephonyCoreUtil.getParticipantDisplayName(_participant);
		if ( gc.textExtent(name).x > maxwidth){
			int chopped = name.length();
			int cx=0;
			do{
				chopped--;
				name = name.substring(0, chopped);
				cx = gc.textExtent(name + ELLIPSIS).x;
			} while (cx > 0 && cx > maxwidth && chopped > 0 );
			return name+ELLIPSIS;
		}
        return name;
	}
	
	/**
	 * Full, untruncated status from the most recent getStatusText call, which paintStatus compares
	 * against _old_status.
	 */
	private String _fullStatusString = "";	
	/**
	 * Last status announced to accessibility tools.
	 */
	private String _old_status ="";
	private static Color oneUIColorName;
	/**
	 * Gets the participant's display status and keeps it in _fullStatusString. A disconnected
	 * status becomes "declined" for a two-party call whose window is still open and reports a
	 * decline. With a non-null GC and a maxwidth of 0 or more, the text is cut to fit.
	 */
	protected String getStatusText(GC gc, int maxwidth) {
    	String tempStatus = CallParticipantStatus.getDisplayStatus(_participant);
    	_fullStatusString = tempStatus;
    	String ret = tempStatus;
		
		if ( tempStatus.equals(Messages.disconnected) ){
			
			// a disconnected two-party call that was declined is shown as "declined"
            boolean isDeclined = false;
            ICallWindow callWindow = ((CallParticipantsViewerEx)_parent).getCallWindow();
            if ( callWindow != null &&
            	 callWindow.getShell() != null && !callWindow.getShell().isDisposed() &&
            	 !callWindow.isConferenceCall() &&	callWindow.isDeclined()) {
            	
            	isDeclined  = true;
            }		
				
			if ( isDeclined ){
				ret = Messages.declined;
			}
			else{
				ret = Messages.disconnected;
			}
		}
		if ( gc!=null && maxwidth >= 0 ){
			String base=ret;
			// Drops one character from the base per pass and appends "...". Once the base is down
			// to one character, the result is "..." alone. For example, "Connected" tries
			// "Connecte...", then "Connect...", and so on.
			while ( gc.textExtent(ret).x > maxwidth) {
				base = base.substring(0, base.length()-1);
				if ( base.length()==1 ){
					ret = "...";
					break;
				}
				ret = base+"...";
			}
		}
        return ret;
	}	

	/**
	 * Removes the old floor-controls listeners and disposes any previous manager, so repeated
	 * calls do not stack them. It then builds a new manager for the current participant and call
	 * id and hangs its menu on the floor-controls label. The dispose listener reads the field when
	 * it fires, so it disposes whichever manager is current then.
	 */
	public void addFloorControlsSupport() {
		removeFloorControlsListeners();
		String callId = ((CallParticipantsViewerEx)_parent).getCallWindow().getCallID();
		if ( _floorControlMenuManager != null )
			_floorControlMenuManager.dispose();
		_floorControlMenuManager = new FloorControlMenuManager(_participant, callId);
		Menu menu = _floorControlMenuManager.createContextMenu(_dummyLabelFloorControls);						 
		_dummyLabelFloorControls.setMenu (menu);
		_dummyLabelFloorControls.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				_floorControlMenuManager.dispose();			
			}	
		});
		addFloorControlsListeners();
	}
	
	/**
	 * Only when _debug is set, outlines the rectangle 1 px outside its edges in red and restores
	 * the GC's foreground afterwards.
	 */
	protected void drawRedRect(GC gc, Rectangle r) {
		if ( _debug ){
			Color origColor = gc.getForeground();
			gc.setForeground(gc.getDevice().getSystemColor( SWT.COLOR_RED ) );
			gc.drawRectangle(r.x-1,r.y-1,r.width+2,r.height+2 );
			gc.setForeground( origColor );
		}
	}

	/** @see com.ibm.collaboration.realtime.servicehub.ServiceHub */
	protected void addLiveNameSupport()  {
		// Replaces any earlier live-name listeners and menu. It asks the resolver to resolve the
		// participant's contact id, which LiveNameListenerImpl receives, and registers a context
		// menu whose selection is the participant and its live name. When the registration returns
		// a MenuManager, it builds the popup and adds filtering, key, click and hover handling. A
		// ServiceException leaves live-name support off and is logged.
		try {
			removeLivenameListeners();
			// create the context menu just for liveName
			Menu liveNamesContextMenu = _dummyLabel.getMenu();
			if ( liveNamesContextMenu != null && !liveNamesContextMenu.isDisposed() ){
				liveNamesContextMenu.dispose();
				liveNamesContextMenu=null;
			}
			
			LiveNameService liveNameService = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			resolver = liveNameService.getLiveNameResolver();
			menu = liveNameService.createLiveNameContextMenu();
			liveNameListenerImpl = new LiveNameListenerImpl();
			resolver.addLiveNameListener(liveNameListenerImpl);
			String contactId = _participant.getPerson().getContactId();
			resolver.resolve( contactId );
			IMenuManager manager = menu.registerContextMenu(_dummyLabel, new ISelectionProvider(){
				public void addSelectionChangedListener(ISelectionChangedListener listener) {}				
				public void removeSelectionChangedListener(ISelectionChangedListener listener) {}				
				public void setSelection(ISelection selection) {}
				// Until a live name has arrived there is no selection, so menu actions get null.
				public ISelection getSelection() {
						if(_liveName != null)
							return new StructuredSelection(new PersonSelection(){
								public Object getAdapter(Class adapter) { return null; }
								public Person getPerson() { return _participant.getPerson(); }
								public LiveName getLiveName() { return _liveName; }
							});
						return null;
					}
			});		
			// Only a MenuManager yields a real menu; otherwise no popup or listeners are added.
			if (manager instanceof MenuManager ) {								
				final Menu menu = ((MenuManager)manager).createContextMenu(_dummyLabel);
				_dummyLabel.setMenu (menu);
				manager.addMenuListener(new IMenuListener() {
					public void menuAboutToShow(IMenuManager manager) {
						// Each time the menu opens, the edit-partner action is hidden; items
						// without an id are left alone.
						IContributionItem[] items = manager.getItems();
						for (int i = 0 ; i < items.length ; i++) {
							String itemID = items[i].getId();
							if ( itemID != null ) {
								if (itemID.equals("com.ibm.collaboration.realtime.imhub.actions.EditPartnerActionDelegate") ) {
									items[i].setVisible(false);
								}
							}
						}
						String fpccProviderName="com.ibm.collaboration.realtime.telephony.sipphone";
						// For a call that ServiceProviderUtil.isFPCCCall reports for this provider
						// and the connected participants, every item with an id except
						// add-to-phonebook is hidden.
						if ( ServiceProviderUtil.isFPCCCall(fpccProviderName, TelephonyUtil.getConnectedParticipants(_participant.getCallId()) )  ) {
							for (int i = 0 ; i < items.length ; i++) {
								String itemID = items[i].getId();
								if ( itemID != null ) {
									if (!itemID.equals("com.ibm.sametime.sut.ui.phonebook.actions.AddToPhonebookAction")){
										items[i].setVisible(false);
									}
								}
							}
							return;
						}
					}
				});
				
				// Disposes whatever menu the label holds when the label itself is disposed.
				_dummyLabel.addDisposeListener(new DisposeListener(){
					public void widgetDisposed(DisposeEvent e) {
						Menu menu = _dummyLabel.getMenu();
						if ( menu != null && !menu.isDisposed() ){
							menu.dispose();
							menu=null;
						}					
					}	
				});
				
				// Enter, keypad Enter or space opens the live-name menu under the arrow, but only
				// while the viewer holds focus and live names are the focused part. It relies on
				// paintName having recorded the arrow area.
				_livenameKeyListener = new KeyListener()
				{
					public void keyPressed(KeyEvent e) {
						if((e.keyCode == SWT.CR|| e.keyCode == SWT.KEYPAD_CR||e.character ==' ')&&
							   Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx && 
							   _focusedLivenames ) 
						{
							Menu popup = _dummyLabel.getMenu();
							Point loc = _parent.toDisplay(new Point(_arrowRect_livename.x, _arrowRect_livename.y+_arrowRect_livename.height));
							popup.setLocation(loc.x, loc.y);
							popup.setVisible(true);
						}
					}
					public void keyReleased(KeyEvent e) {	}			
				};		
				_parent.addKeyListener(_livenameKeyListener);
				
				// Opens the live-name menu under the arrow when a click on the parent lands inside
				// the arrow area.
				_livenameMouseListener = new MouseAdapter() {
					public void mouseDown(MouseEvent me) {
						if ( _arrowRect_livename!=null && _arrowRect_livename.contains(me.x, me.y) ){
							Menu popup = _dummyLabel.getMenu();
							Point loc = _parent.toDisplay(new Point(_arrowRect_livename.x, _arrowRect_livename.y+_arrowRect_livename.height));
							popup.setLocation(loc.x, loc.y);
							popup.setVisible(true);							
						}
					}
				};
				_parent.addMouseListener(_livenameMouseListener);
				// Draws hover feedback directly with the stored GC. The hover outline is drawn
				// once per entry into the arrow, using hoveredin; leaving the arrow or the parent
				// triggers one redraw to erase it.
				_livenameTrackListener = new MouseTrackListener(){
					boolean hoveredin;
					boolean hoveredout;
					public void mouseEnter(MouseEvent e) {
						Point p = new Point(e.x, e.y);
						if( _arrowRect_livename!=null  && _arrowRect_livename.contains(p) ){
							gc.drawFocus (_arrowRect_livename.x,  _arrowRect_livename.y, 
										  _arrowRect_livename.width, 
									   _arrowRect_livename.height);					
						}
					}
					public void mouseExit(MouseEvent e) {
						_parent.redraw();
					}
					public void mouseHover(MouseEvent e) {
						Point p = new Point(e.x, e.y);
						if( _arrowRect_livename!=null && _arrowRect_livename.contains(p) ){
							if ( !hoveredin){
								hoveredin=true;
								hoveredout=false;
								gc.drawRectangle (_arrowRect_livename.x,  _arrowRect_livename.y, 
											  _arrowRect_livename.width, 
										   _arrowRect_livename.height);					
							}
						}
						else if( !hoveredout ){
							hoveredout=true;
							hoveredin=false;
							_parent.redraw();
						}
					}
					
				};
				_parent.addMouseTrackListener(_livenameTrackListener);
			}	
		}
		catch (ServiceException e) {
			// The message is built only when WARNING is loggable.
			if(_logger.isLoggable(Level.WARNING)){
				final String msg = e.getMessage();
				_logger.log(Level.WARNING, msg, e);
			}
		}
	}
	
	
	/**
	 * Loads images through ImageUtils. The static icon fields call it during class initialization.
	 */
	protected static Image getImage(String s) {
		return ImageUtils.getImage(s);
	}
	
	/**
	 * Receives resolver callbacks for every contact and keeps only this participant's live name.
	 */
	private class LiveNameListenerImpl implements LiveNameListener
	{
		/**
		 * Failures are ignored, so _liveName keeps its previous value, or null if nothing ever
		 * resolved.
		 */
		public void resolveFailed(String id, String reason)
		{	
		}
		
		public void statusChanged(String id, LiveName liveName)
		{
			 // The latest resolved live name of this participant's contact id is kept for the menu
			 // selection.
			 if (_participant.getPerson().getContactId().equals(id))
				 _liveName = liveName;
		}
	}
	
	/**
	 * Checks each listener for null and then clears it, so it can run before any were added and
	 * repeated calls do nothing more. _parent must still be set.
	 */
	protected void removeLivenameListeners () {
		if ( _livenameMouseListener!=null )
			_parent.removeMouseListener(_livenameMouseListener);
		_livenameMouseListener=null;
		if ( _livenameTrackListener!=null )
			_parent.removeMouseTrackListener(_livenameTrackListener);		
		_livenameTrackListener=null;
		if ( _livenameKeyListener!=null )
			_parent.removeKeyListener(_livenameKeyListener);
		_livenameKeyListener=null;
	}
	
	/**
	 * Adds the floor-controls key and hover listeners. The click listener for the same arrow is
	 * added once in the constructor and kept separate.
	 */
	protected void addFloorControlsListeners () {
		_floorControlsKeyListener = new KeyListener()
		{
			// Same key handling as the live-name arrow, but gated by _focusedFloorControls and
			// anchored to the floor-controls arrow.
			public void keyPressed(KeyEvent e) {
				if((e.keyCode == SWT.CR|| e.keyCode == SWT.KEYPAD_CR||e.character ==' ')&&
					   Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx && 
					   _focusedFloorControls ) 
				{
					Menu popup = _dummyLabelFloorControls.getMenu();
					Point loc = _parent.toDisplay(new Point(_arrowRect_floorcontrols.x, _arrowRect_floorcontrols.y+_arrowRect_floorcontrols.height));
					popup.setLocation(loc.x, loc.y);
					popup.setVisible(true);
				}
			}
			public void keyReleased(KeyEvent e) {	}			
		};		
		_parent.addKeyListener(_floorControlsKeyListener);
		// Same hover feedback as the live-name arrow, applied to the floor-controls arrow area.
		_floorControlsTrackListener = new MouseTrackListener(){
			boolean hoveredin;
			boolean hoveredout;
			public void mouseEnter(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if( _arrowRect_floorcontrols!=null  && _arrowRect_floorcontrols.contains(p) ){
					gc.drawFocus (_arrowRect_floorcontrols.x,  _arrowRect_floorcontrols.y, 
								  _arrowRect_floorcontrols.width, 
							      _arrowRect_floorcontrols.height);					
				}				
			}
			public void mouseExit(MouseEvent e) {
				_parent.redraw();
			}
			public void mouseHover(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if( _arrowRect_floorcontrols!=null && _arrowRect_floorcontrols.contains(p) ){
					if ( !hoveredin){
						hoveredin=true;
						hoveredout=false;
						gc.drawRectangle (_arrowRect_floorcontrols.x,  _arrowRect_floorcontrols.y, 
									  _arrowRect_floorcontrols.width, 
								   _arrowRect_floorcontrols.height);					
					}
				}
				else if( !hoveredout ){
					hoveredout=true;
					hoveredin=false;
					_parent.redraw();
				}
			}
			
		};
		_parent.addMouseTrackListener(_floorControlsTrackListener);
	}
	
	protected void removeFloorControlsListeners () {
		if ( _floorControlsTrackListener!=null )
			_parent.removeMouseTrackListener(_floorControlsTrackListener);		
		_floorControlsTrackListener=null;
		if ( _floorControlsKeyListener!=null )
			_parent.removeKeyListener(_floorControlsKeyListener);
		_floorControlsKeyListener=null;
	}
		
	/**
	 * Reflects the most recent paintStatus: true only while the floor-controls arrow is shown.
	 */
	public boolean allowsVerticalMovement() {
		return _allowsVertMovement;
	}

	public boolean isFocusedFloorControls() {
		return _focusedFloorControls;
	}

	/**
	 * Read by the next paintStatus to draw the focus box, by the floor-controls key listener, and
	 * by getFocusAccessibleText.
	 */
	public void setFocusedFloorControls(boolean focusedFloorControls) {
		_focusedFloorControls = focusedFloorControls;
	}

	public boolean isFocusedLivenames() {
		return _focusedLivenames;
	}
	
	/**
	 * Read by paintName, by the live-name key listener, and by getFocusAccessibleText.
	 */
	public void setFocusedLivenames(boolean focusedLivenames) {
		_focusedLivenames = focusedLivenames;
	}	
	
	//For both live names and floor controls.
	public String getFocusAccessibleText() {
		// Returns an empty string when neither part is focused. If both flags are set, the
		// live-names text wins because it is applied last.
		String acc_text = "";
	    String arg = _participant.getPerson().getDisplayName();
	    String statusText = CallParticipantStatus.getDisplayStatus(_participant);
	    String param[] = {arg, statusText};
		
		if(_focusedFloorControls) {
			acc_text = NLS.bind(Messages.focusedFloorControls_acc_text, param);
		} 

		if(_focusedLivenames) {
			acc_text = NLS.bind(Messages.focusedLivenames_acc_text, param);
		}
		
		return acc_text;
	}

	/**
	 * Returns null after dispose has cleared the participant.
	 */
	public String getParticipantName() {
		if(_participant == null)
			return null;
		
		return _participant.getPerson().getDisplayName();
	}

	public String getParticipantStatus() {
		if(_participant == null)
			return null;		
	 	return CallParticipantStatus.getDisplayStatus(_participant);
	}
	
	public FloorControlMenuManager getFloorControlMenuManager() {
		return _floorControlMenuManager;
	}
	
	/**
	 * Backing control for assistive technology and the status text it reports; paintStatus updates
	 * the text when the status changes.
	 */
	private Composite accessibleStatusComposite;
	private String accessibleStatus = "";
	
	/**
	 * Small always-on-top tool shell with a label that uses the system info colors and 2 px
	 * margins.
	 */
	private static class StatusTooltip{
		private Shell _parentShell = null;
		private Shell _tooltipShell = null;
		private Label _tooltipLabel = null;
		
		/**
		 * Packs the shell to the label's size, places it at (x, y) from the parent shell's origin,
		 * and shows it.
		 */
		public StatusTooltip(Shell parent, String text, int x, int y){
			_parentShell = parent;
			_tooltipShell = new Shell(parent, SWT.ON_TOP | SWT.TOOL);
			final GridLayout gridLayout = new GridLayout();
			gridLayout.marginWidth = 2;
			gridLayout.marginHeight = 2;
			_tooltipShell.setLayout(gridLayout);
	        _tooltipLabel = new Label(_tooltipShell, SWT.NONE);
	        _tooltipLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
	                | GridData.VERTICAL_ALIGN_CENTER));
	        _tooltipLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	        _tooltipLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        _tooltipLabel.setText(text);
	        _tooltipShell.pack();
	        setPosition(x,y);
	        _tooltipShell.setVisible(true);
		}
		
		private void setPosition(int x, int y){
	        final Rectangle rect = _tooltipShell.getBounds();
	        setPosition(x, y, rect.width, rect.height);
		}
		
		/**
		 * Turns (x, y) into display coordinates by offsetting from the parent shell's top-left in
		 * display space.
		 */
		private void setPosition(int x, int y, int width, int height){
	        Point pt = _parentShell.toDisplay(0, 0);
	        _tooltipShell.setBounds(pt.x+x, pt.y+y, width, height);
		}
		
		public boolean isVisible(){
			return _tooltipShell.isVisible();
		}
		
		/**
		 * A changed text resizes the shell to the text extent, measured with a default-display GC,
		 * plus 6 px. The same text keeps the current size and only moves the shell.
		 */
		public void reDisplay(String text, int x, int y){
			boolean textChanged=false;
			if (!_tooltipLabel.getText().equals(text)) {
				textChanged=true;
			}
			_tooltipLabel.setText(text);
			// text bounds changed, change the popup bounds
			if (textChanged) {
				GC gc=new GC(Display.getDefault());
				Point ext = gc.textExtent(text);
				// add the label border back to the popup size
				setPosition(x, y, ext.x+6, ext.y+6);
				gc.dispose();
				gc=null;
			}
			else {
				setPosition(x,y);
			}
			_tooltipShell.setVisible(true);
		}
		
		public void hide(){
			_tooltipShell.setVisible(false);
		}
	}
	
	/**
	 * Created on the first hover over the status line and reused afterwards.
	 */
	private StatusTooltip _statusTooltip=null;	
}
