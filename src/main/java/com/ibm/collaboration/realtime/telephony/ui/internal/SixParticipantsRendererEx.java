/*
 * Lays out, paints and keyboard-navigates a single horizontal row of participant renderers drawn
 * on the call viewer. The constructor builds one renderer per participant reported by the call
 * helper, with moderators placed at the front, and registers an arrow-key listener on the viewer.
 * The inner layout gives each renderer a fixed-width column from left to right. Keyboard focus
 * lives in _rendererFocused together with each renderer's floor-controls and livenames flags, and
 * setFocusedControl repairs that focus before every paint.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHelper;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class SixParticipantsRendererEx implements ICallParticipantsRenderer, PositionConstants, FontColorConstants {

	private final CallParticipantsViewerEx _viewer;
	/**
	 * List order is the on-screen order, so index 0 is the leftmost column, and moderators are
	 * inserted there; dispose sets the list to null.
	 */
	private List<CallParticipantRendererEx> _renderers;
	private final InternalLayout _layout;
	private CallParticipantRendererEx _selected;

	/**
	 * Renderer holding keyboard focus; the arrow-key methods move it, and its two flags say
	 * whether floor controls or livenames have the focus.
	 */
	private CallParticipantRendererEx _rendererFocused;
	private KeyListener _kl;
	/**
	 * Refreshed by setFocusedControl on each paint; up and down keys do nothing unless it is true.
	 */
	private boolean _localusermoderator;
	
	public SixParticipantsRendererEx(CallParticipantsViewerEx viewer) {
		_viewer = viewer;
		_layout = new InternalLayout();

		_renderers = new ArrayList<CallParticipantRendererEx>();
		final ParticipantInternal[] participants = _viewer.getCallWindow().getHelper().getParticipants();
		if (participants.length > 0) {
			for (int i = 0; i < participants.length; i++) {
				addParticipantRenderer(participants[i], true);
			}
		} else {
			// With no participants listed, only the other party of a two-way call is shown, and it
			// is added with supportedOnGoingCall false.
			final ParticipantInternal otherParticipant = ((CallWindowHelper)_viewer.getCallWindow().getHelper()).getOtherParticipant();
			if (otherParticipant != null) {
				addParticipantRenderer(otherParticipant, false);
			}
		}

		// set focus
		setFocusedControl();
		
    // Up and down both toggle between the two focus targets; left and right swap under a bidi UI
    // so focus follows the visual direction. The viewer is redrawn after every key press,
    // including keys that are not handled.
    _kl = new KeyListener() {    	
    	public void keyPressed(KeyEvent e) {
				switch(e.keyCode){
					case SWT.ARROW_UP:
					 moveup();
					 break;
					case SWT.ARROW_DOWN:
					 movedown();
					 break;
					case SWT.ARROW_LEFT:
					 if (SwtUtils.isRunningBidiUI()) moveright(); else moveleft();
					 break;
					case SWT.ARROW_RIGHT:
					 if (SwtUtils.isRunningBidiUI()) moveleft(); else moveright();
					 break;
				}
				_viewer.redraw();  
			}

			public void keyReleased(KeyEvent e) {
			}
		};
		_viewer.addKeyListener(_kl);	
	}

	public ParticipantInternal getSelectedParticipant() {
		return (_selected != null) ? _selected.getParticipant() : null;
	}

	public Layout getLayout() {
		return _layout;
	}

	public void paint(GC gc) {
		setFocusedControl();	
		for (CallParticipantRendererEx renderer: _renderers) {
			renderer.paint(gc);
		}
	}

	public void participantAdded(ParticipantInternal participant) {
		addParticipantRenderer(participant, true);
	}

	/**
	 * Accepts null as unsupported and any array of up to six entries (length below 7), including
	 * an empty one.
	 */
	public boolean isSupported(ParticipantInternal[] participants) {
		if (participants != null && participants.length < 7){
			return true;
		}
		return false;
	}

	public boolean isSupportedOnGoingCall() {
		return false;
	}

	public void dispose() {
		for (CallParticipantRendererEx renderer : _renderers) {
			renderer.dispose();
		}
		_renderers.clear();
		_renderers = null;		
		// The key listener is detached so arrow keys no longer reach a renderer list that is now
		// null.
		_viewer.removeKeyListener(_kl);
		_kl = null;
	}

	public void preserveVideoCanvasesOnDispose(boolean preserve) {
	}

	public CallParticipantCanvas getParticipantCanvas(String id){
		// After dispose the list is null and the method returns null; ids here match exactly,
		// unlike the case-insensitive lookup used when adding.
		if(_renderers != null){
			for(CallParticipantRendererEx cpr : _renderers){
				if(cpr.getParticipant().getId().equals(id)){
					return (CallParticipantCanvas) cpr.getCanvas();
				}
			}
		}
		return null;
	}
	/**
	 * A participant whose id already has a renderer, compared ignoring case, updates that renderer
	 * in place, so repeated adds never create duplicate columns. A null participant is ignored.
	 */
	private void addParticipantRenderer(ParticipantInternal participant, boolean supportedOnGoingCall) {
		if (participant != null) {
			CallParticipantRendererEx renderer = getParticipantRenderer(participant);
			if (renderer == null) {
				//Check if we are doing an incoming call
				boolean incomingCall = _viewer.getCallWindow().isIncomingCall();
				renderer = new CallParticipantRendererEx(_viewer, participant, incomingCall, supportedOnGoingCall);
				if(participant.isModerator()){
					_renderers.add(0, renderer);
				} else{
					_renderers.add(renderer);
				}
				
				// A new column changes the preferred width, so the layout is recomputed before the
				// viewer relays itself out.
				_layout.layout(_viewer, true);
				_viewer.layout(true);
			} else {
				renderer.setParticipant(participant);
				renderer.setConferenceLayout(supportedOnGoingCall);
			}
		}		
	}
		

	private boolean hasRendererAlready(ParticipantInternal participant) {
		boolean returnValue = false;
		CallParticipantRendererEx cpr = null;
		for (CallParticipantRendererEx renderer : _renderers) {
			if(renderer.getParticipant().getId().equalsIgnoreCase(participant.getId())){
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
	
	/**
	 * Linear search that returns the first renderer whose participant id equals the given one
	 * ignoring case, or null when none matches.
	 */
	private CallParticipantRendererEx getParticipantRenderer(ParticipantInternal participant) {
		CallParticipantRendererEx returnValue = null;
		for (CallParticipantRendererEx renderer : _renderers) {
			if(renderer.getParticipant().getId().equalsIgnoreCase(participant.getId())){
				returnValue = renderer;
				break;
			}
		}
		// loops through all renderers to find a matching participantId
		return returnValue;
	}	
	
	private class InternalLayout extends Layout {
		
		private Point size;
		
		/**
		 * The width hints are ignored. For three renderers the width is 3*106 + 4*42 + 2 = 488,
		 * which is three columns, a 42-pixel gap on each side of every column, and two extra
		 * pixels. The height is always 168.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			int count = (_renderers == null) ? 0 : _renderers.size();
			int width = (count * 106) + ((count + 1) * 42) + 1 + 1;
			int height = 168;
			return new Point(width, height);
		}
		
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			Rectangle constraints = new Rectangle(area.x, area.y, area.width, area.height);
			// The first column starts 43 pixels in and 1 pixel down, and each column is 106 wide.
			// Adding 148 (106 + 42) moves to the next slot, so the second column starts at area.x
			// + 191.
			constraints.x += 43;
			constraints.y += 1;
			constraints.width = 106;
			constraints.height -= 1;

			for (Iterator iter = _renderers.iterator(); iter.hasNext();) {
				CallParticipantRendererEx renderer = (CallParticipantRendererEx) iter.next();
				renderer.layout(constraints, flushCache);
				constraints.x += 148;
			}
			int numofusers = _viewer.getCallWindow().getHelper().getParticipantCount();
			// This width uses the helper's participant count and one gap fewer than computeSize;
			// for three users it is 318 + 84 + 2 = 404. The height is overwritten with the fixed
			// 168.
			int width = (numofusers * 106) + ((numofusers - 1) * 42) + 1 + 1;
			int height = constraints.height + 1;	
			height = 168;	
			if (size == null) {
				size = new Point(width, height);
			}
			else {
				size.x = width;
				size.y = height;
			}				

		}
		
		protected boolean flushCache(Control control) {
			for (Iterator iter = _renderers.iterator(); iter.hasNext();) {
				CallParticipantRendererEx renderer = (CallParticipantRendererEx) iter.next();
				renderer.flushCache();
			}
			return true;
		}		
	}

	public List<CallParticipantRendererEx> getRenderers(){
		return _renderers;
	}

	/**
	 * Method up the focus to the participants for vertical movement.
	 */
	protected void moveup() {
		// There are only two vertical focus targets, so moving up is the same toggle as moving
		// down.
		movedown();
	}
	
	/**
	 * Method down the focus to the participants for vertical movement.
	 */
	protected void movedown() {
		if (!_localusermoderator || _rendererFocused == null) return;
		
		if (_rendererFocused.allowsVerticalMovement()) {
			// The flags are read before either is changed, so the second if does not undo the
			// first. If neither flag is set, nothing changes.
			boolean currentFloorControls = _rendererFocused.isFocusedFloorControls();
			boolean currentLiveNames = _rendererFocused.isFocusedLivenames();
			if (currentFloorControls) {
				_rendererFocused.setFocusedFloorControls(false);
				_rendererFocused.setFocusedLivenames(true);
			}
			if (currentLiveNames) {
				_rendererFocused.setFocusedFloorControls(true);
				_rendererFocused.setFocusedLivenames(false);
			}
			_viewer.getAccessible().setFocus(ACC.CHILDID_SELF);
		}
	}

	/**
	 * Method moves the focus left and changes the focus between participants.
	 */
	protected void moveleft() {
		// for moving left, keep the current focus state
		if (_rendererFocused == null) return;
		final int count = _renderers.size();
		// Focus wraps from the first column to the last: with four renderers, index 0 moves to
		// index 3. The previous renderer's flags are cleared and copied onto the new one.
		final int idx = _renderers.lastIndexOf(_rendererFocused);
		final boolean control = _rendererFocused.isFocusedFloorControls();
		final boolean renderer = _rendererFocused.isFocusedLivenames();
		
		_rendererFocused.setFocusedFloorControls(false);
		_rendererFocused.setFocusedLivenames(false);
		
		CallParticipantRendererEx r;
		if (idx == 0) {
			r = _renderers.get(count - 1);
		}
		else {
			r = _renderers.get(idx - 1);	
		}
		// A target that allows no vertical movement cannot take floor-control focus, so focus
		// jumps to the last renderer instead.
		if (!r.allowsVerticalMovement() && control) {
			r = _renderers.get(count - 1);
		}
		_rendererFocused = r;	
		
		// mirror current focused state
		_rendererFocused.setFocusedFloorControls(control);
		_rendererFocused.setFocusedLivenames(renderer);		

		_viewer.getAccessible().setFocus(ACC.CHILDID_SELF);
	}

	/**
	 * Method moves the focus right and changes the focus between participants.
	 */
	protected void moveright() {
		// for moving right, keep the current focus state
		if (_rendererFocused == null) return;
		final int count = _renderers.size();
		final int idx = _renderers.lastIndexOf(_rendererFocused);
		final boolean control = _rendererFocused.isFocusedFloorControls();
		final boolean renderer = _rendererFocused.isFocusedLivenames();
		
		_rendererFocused.setFocusedFloorControls(false);
		_rendererFocused.setFocusedLivenames(false);
		
		CallParticipantRendererEx r;		
		// Focus wraps from the last column to the first; with three renderers, index 2 moves to
		// index 0.
		if (idx < (count -1)) {
			r = _renderers.get(idx + 1);
		}
		else {
			r = _renderers.get(0);			
		}
		// If the target cannot take floor-control focus, index 1 is used instead, which is the
		// column after the leading moderator slot.
		if (!r.allowsVerticalMovement() && control) {
			r = _renderers.get(1);
		}
		_rendererFocused = r;	
		
		// mirror current focused state
		_rendererFocused.setFocusedFloorControls(control);
		_rendererFocused.setFocusedLivenames(renderer);

		_viewer.getAccessible().setFocus(ACC.CHILDID_SELF);
	}
	
		
	/**
	 * Returns the accessible text of the last focused renderer.
	 */
	public String getAccessibleText() {
		String result = "";
		// Every renderer is checked and the last one with either flag set wins. An empty string is
		// returned when nothing is focused.
		for (CallParticipantRendererEx r : _renderers) {
			if (r.isFocusedFloorControls() || r.isFocusedLivenames()) {
				result = r.getFocusAccessibleText();
			}	
		}
		return result;
	}	
	
	/**
	 * Updates the moderator flag and makes sure a renderer holds a valid focus.
	 */
	protected void setFocusedControl() {
		
		ParticipantInternal participant = _viewer.getCallWindow().getHelper().getLocalParticipant();
		// A missing local participant counts as not moderator.
		_localusermoderator = (participant == null) ? false : participant.isModerator();
		
		// set default focus to focusable renderer
		if (!_renderers.isEmpty() && _rendererFocused == null) {
			// The leftmost renderer gets livenames focus by default when nothing is focused yet.
			_rendererFocused = _renderers.get(0);
			_rendererFocused.setFocusedLivenames(true);
			_rendererFocused.setFocusedFloorControls(false);		
		}		
		
		// reset focus on current focused renderer
		if (_rendererFocused != null && !_rendererFocused.allowsVerticalMovement()) {
			_rendererFocused.setFocusedLivenames(true);
			_rendererFocused.setFocusedFloorControls(false);	
		}
	}

}
