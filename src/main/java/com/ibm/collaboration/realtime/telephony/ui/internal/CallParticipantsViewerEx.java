/*
 * Shows the participants of one call in an SWT composite, handing layout and drawing to a renderer
 * object that can be swapped out and is chosen from the call's state. determineRenderer picks a
 * renderer class from the incoming, conference, video and image-view flags and the participant
 * count. createRenderer then builds that class by reflection, passing this viewer to its
 * constructor, and installs the layout. Property changes from the call window are handled later on
 * the UI thread through asyncExec. There the renderer is either told about the new participant, or
 * disposed and rebuilt, with its video canvases kept when the call has video. The viewer paints
 * its own background and top border before passing the GC to the renderer, and it accepts dropped
 * people as invitations to the call. Every one of these paths shares the renderer field, which is
 * null between a dispose and the next creation or after a failed creation.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TeleLogger;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindowHelper;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Hosts the current renderer, which may add child controls to this composite through the
 * constructor argument it receives.
 */
public class CallParticipantsViewerEx extends Composite implements FontColorConstants {

	private static String CNAME = CallParticipantsViewerEx.class.getName();
    /**
     * TLOGGER traces only the names of chosen and created renderer classes at FINER; _logger
     * carries every other message.
     */
    private static TeleLogger TLOGGER = TeleLogger.getLogger(CNAME);
    private static Logger _logger = Logger.getLogger(CNAME);

	private final ICallWindow _callWindow;
	/**
	 * Replaced on each rebuild. callAccepted and getParticipantCanvas dereference it without a
	 * null check, so they require a renderer to exist.
	 */
	private ICallParticipantsRenderer _participantsRenderer;
	/**
	 * Stays true until the first paint. disablepainting does nothing while it is true, so painting
	 * cannot be switched off before the viewer has painted once.
	 */
	private boolean _increation = true;
	
	/**
	 * Kept as one instance so that enablepainting and disablepainting add and remove the same
	 * listener object.
	 */
	private final PaintListener pl;

	/**
	 * Static, so it is shared by every viewer. While an invite dialog from any drop is open, a
	 * later drop focuses that dialog instead of opening a second one.
	 */
	private static TelephonyInviteDialog telephonyInviteDialog = null;
	/**
	 * Read once per viewer. It selects IncomingCallRendererPrototype and a plain one-column
	 * GridLayout for incoming calls.
	 */
	private boolean _useCallControlsPrototype = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("newIncomingCallControls");

	
	/**
	 * Call participants viewer to show how many participants and their names
	 * as well as participant state.
	 *
	 * @param callWindow
	 *            the call window
	 * @param parent
	 *            the parent panel
	 * @param style
	 *            the composite style
	 */
	public CallParticipantsViewerEx(ICallWindow callWindow, Composite parent, int style) {
		// OR-ing adds double buffering to whatever style the caller passed.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		_callWindow = callWindow;

		// Created before the accessibility and property listeners are registered, so those
		// handlers find a renderer from the start.
		_participantsRenderer = createRenderer(_callWindow, null);
		
		FontColorUtils.populateAllCaches();

		pl  =  new PaintListener() {
			public void paintControl(PaintEvent event) {
					onPaintControl(event.gc);
				}
			};
		this.addPaintListener(pl);			

		// let the usual traversal keys move focus out of the viewer
		addListener(SWT.Traverse, new Listener(){

			public void handleEvent(Event event) {

				// Setting doit to true lets SWT carry out these four traversals. Any other detail
				// keeps the doit value that SWT delivered.
				switch(event.detail){
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN: 
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_TAB_PREVIOUS:
					event.doit = true;

				}

			}
		});
		
		// The accessible name and the push-button role are supplied only for outgoing, non-video
		// calls. For incoming or video calls the event is left untouched, so the platform default
		// applies.
		AccessibleAdapter accAdapter = new AccessibleAdapter() {
		      @Override
				public void getName(AccessibleEvent e) {
		    	  if (!(getCallWindow().isIncomingCall() || getCallWindow().isVideoCall())) {
		    		  e.result = _participantsRenderer.getAccessibleText();
		    	  }
		      }
		};
		AccessibleControlAdapter controlAdapter = new AccessibleControlAdapter() {
			@Override
			public void getRole(AccessibleControlEvent e) {
		    	  if (!(getCallWindow().isIncomingCall() || getCallWindow().isVideoCall())) {
		    		  e.detail = ACC.ROLE_PUSHBUTTON;
		    	  }
			}
		};
		this.getAccessible().addAccessibleListener(accAdapter);
		this.getAccessible().addAccessibleControlListener(controlAdapter);

		// Repaints on focus changes so the drawing reflects the current focus state; the
		// overridden redraw also reaches non-video children.
		addListener(SWT.FocusIn, new Listener() {

			public void handleEvent(Event event) {
				redraw();
			}
		});
		addListener(SWT.FocusOut, new Listener() {

			public void handleEvent(Event event) {
				redraw();
			}
		});
		
		// Each handled event defers its work through asyncExec, because the event may arrive off
		// the UI thread. On such a thread Display.getCurrent returns null, which is why
		// Display.getDefault is the fallback.
		_callWindow.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(final PropertyChangeEvent event) {
				if(	"PARTICIPANT_ADDED".equals(event.getPropertyName()) ||
					"PARTICIPANT_REMOVED".equals(event.getPropertyName())) {

			       Display display = Display.getCurrent();

			        if (display == null)
			            display = Display.getDefault();

			        display.asyncExec(new Runnable() {

						public void run() {

							// The viewer may have been disposed between posting this runnable and
							// running it.
							if(isDisposed()) return;

							// This snapshot is taken when the runnable runs, not when the event
							// fired.
							ParticipantInternal[] participants = _callWindow.getHelper().getParticipants();
							if(_participantsRenderer == null){
								_participantsRenderer = createRenderer(_callWindow, null);
							} else if(_participantsRenderer.isSupported(participants)){
								String id = (String)event.getNewValue();
								ParticipantInternal participant = _callWindow.getHelper().getParticipantById(id);
								if(participant != null && !"PARTICIPANT_REMOVED".equals(event.getPropertyName())){
									_participantsRenderer.participantAdded(participant);
									CallParticipantsViewerEx.this.layout();
									getShell().pack();
								}
							}else{
								// The renderer no longer fits, so its video canvases are marked
								// for keeping before any dispose.
								checkVideoCanvasesPreservation();
								// An incoming conference call that is neither connected nor
								// accepted keeps its current renderer.
								if (_callWindow.isConferenceCall() && _callWindow.isIncomingCall() &&
										!_callWindow.isConnected() && !_callWindow.isCallAccepted()){
									// not updating the renderer for a incoming, unanswered, conference call.
									_logger.finer("Not updating the renderer for unanswered incoming conference call");
									
								} else {
									// The old layout is cleared and laid out before the new
									// renderer exists, so nothing lays out the disposed renderer's
									// children. createRenderer then installs the replacement
									// layout.
									_participantsRenderer.dispose();
									_participantsRenderer = null;
									CallParticipantsViewerEx.this.setLayout(null);
									CallParticipantsViewerEx.this.layout();

									_participantsRenderer = createRenderer(_callWindow, null);
									// Only the add that brings the count to exactly 3 triggers
									// this. For example, a shell at (10,20) of 800x300 is set to
									// (10,20,500,500), which also changes its width.
									if(event.getPropertyName().equals("PARTICIPANT_ADDED")
												&& _callWindow.getHelper().getParticipantCount() == 3) {
										Rectangle rect= _callWindow.getShell().getBounds();
										if(rect.height < 500){
											_callWindow.getShell().setBounds(rect.x, rect.y, 500, 500);
										}
									}
									CallParticipantsViewerEx.this.layout();
									getShell().pack();
								}
							} 
							// if there are more than two participants in a call, then use full title
							if(participants.length > 2 ){
								_callWindow.getShell().setText(_callWindow.getTitle());
							}
						}});
				}
				else if ("VIDEO_ADDED".equals(event.getPropertyName()) || "IMAGE_VIEW".equals(event.getPropertyName())) {
					
					// rebuild the renderer when its type no longer fits the call
					
					Display display = Display.getCurrent();					
					if (display == null)
						display = Display.getDefault();

					display.asyncExec(new Runnable() {

						public void run() {

							if(isDisposed()) return;
							
							// Class names are compared, so the renderer is rebuilt only when a
							// different renderer type is needed, not when the same type is simply
							// chosen again.
							Class rendererClass = determineRenderer(_callWindow);
							if ( _participantsRenderer == null || !_participantsRenderer.getClass().getName().equals(rendererClass.getName()) ) {
								
								checkVideoCanvasesPreservation();
								
								if (_participantsRenderer != null)
									_participantsRenderer.dispose();
								CallParticipantsViewerEx.this.setLayout(null);
								CallParticipantsViewerEx.this.layout();
								_participantsRenderer = createRenderer(_callWindow, rendererClass);
								CallParticipantsViewerEx.this.layout();
								getShell().pack();
								
								// Both checks test the property name before casting, so an
								// IMAGE_VIEW event never reaches the Boolean cast. VIDEO_ADDED
								// events must carry a Boolean new value.
								if(OSUtils.isMac() && event.getPropertyName().equals("VIDEO_ADDED") && !((Boolean)event.getNewValue()).booleanValue()){
									// On Mac, when video is switched off (new value false), the
									// shell is packed a second time.
									getShell().pack();
								}
								// when a video is added, make sure the window is large enough
								if(event.getPropertyName().equals("VIDEO_ADDED") && ((Boolean)event.getNewValue()).booleanValue()){
									// When video is switched on and the shell is shorter than 500,
									// it is set to 500x500 at the same position.
									Rectangle rect= _callWindow.getShell().getBounds();
									if(rect.height < 500){
										_callWindow.getShell().setBounds(rect.x, rect.y, 500, 500);
									}
								}
							}
													
					}
					});		
				}
			}
		});

	      // Registers two transfer types, people/groups and plain text.
	      DropTarget target = new DropTarget(this, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);

		    final PersonGroupTransfer pgTransfer = PersonGroupTransfer.getInstance();
		    TextTransfer textTransfer = TextTransfer.getInstance();

		    Transfer[] types = new Transfer[] {pgTransfer, textTransfer};
		    target.setTransfer(types);
		    target.addDropListener(new DropTargetAdapter() {
		        /**
		         * @see org.eclipse.swt.dnd.DropTargetAdapter.dragOver()
		         */
		        @Override
				public void dragOver(DropTargetEvent event) {
		            // Only people/group data can be dropped, and only when
		            // isDNDInviteOthersAllowed permits it. Text data is refused here, and drop
		            // ignores it as well.
		            if (pgTransfer.isSupportedType(event.currentDataType)) {
		            	if (!TelephonyUtil.isDNDInviteOthersAllowed(_callWindow))
		            		event.detail = DND.DROP_NONE;
		            }
		            else {
		            	//If we don't support dragging then, we set the detail
		            	event.detail = DND.DROP_NONE;
		            }
		        }

		        /**
		         * @see org.eclipse.swt.dnd.DropTargetAdapter.dragLeave()
		         */
		        @Override
				public void dragLeave(DropTargetEvent event) {
		            // Resets the operation when the pointer leaves, undoing any DROP_NONE set
		            // during dragOver.
		            event.detail = DND.DROP_DEFAULT;
		        }

		        /**
		         * @see org.eclipse.swt.dnd.DropTargetAdapter.drop()
		         */
		        @Override
				public void drop(DropTargetEvent event) {
		            if (pgTransfer.isSupportedType(event.currentDataType)) {
		                Object data = event.data;

		                // Only an array payload is processed; any other payload ends the drop
		                // silently.
		                if (data instanceof Object[]) {
		                    Object[] objs = (Object[]) data;

		                    List adds = new ArrayList<>(objs.length);
		                    // Sized to every dropped object, but x counts only Person entries. For
		                    // example, dropping [p1, group, p2] gives [p1, p2, null].
		                    Person[] persons = new Person[objs.length];
		        			String callID = _callWindow.getCallID();
		        			// With no call id there is no call to invite into, so nothing further
		        			// happens.
		        			if (callID == null) {
		        				if (_logger.isLoggable(Level.FINE)) {
		        				     _logger.fine("Ignoring drag-and-drop, no call ID");
		        				}
		        				return;
		        			}
		                    Object obj = null;
		        			String callType;
		        			// Video is checked before voice chat, and anything else counts as
		        			// "c2c". This string picks the filtering rules and the branch below.
		        			if (_callWindow.isVideoCall())
		        				callType = "video";
		        			else if (_callWindow.isVoiceChat()) 
		        				callType = "voice";
		        			else
		        				callType = "c2c";
		                    int i = 0;
		                    int x =0;
		                    for (; i < objs.length; i++) {
		                        if (objs[i] instanceof Person) {
		                            persons[x++] = (Person)objs[i];
		                        } else if (_logger.isLoggable(Level.FINE)) {
		                            _logger.fine("Drag-and-drop objec is not a Person: " + objs[i].getClass().getName());
		                        }
		                    }
		                    
		                    // If checkMobileUserInCall reports true for this call, the drop is
		                    // abandoned.
		                    if(TelephonyUtil.checkMobileUserInCall(callID))
		    					return;
		                    	
		                    // Narrows the list to people eligible for this call type and
		                    // community; a null or empty result ends the drop.
		                    Person[] checkedpersons = TelephonyUtil.filterCallList(persons, callType, false, TelephonyCoreUtil.getCallCommunityId(callID));

		                    if(checkedpersons == null || checkedpersons.length == 0 )
		                    	return;

		                    // For "c2c" calls, people who need a phone number are set aside, and
		                    // everyone else gets an address at once.
		                    if("c2c".equals(callType)){
		                    	List<Person> personsWithoutPhoneNumber = new ArrayList<Person>();
		                    	Call call = _callWindow.getCall();
		                    	String serviceProviderId = call.getCallOptions().getProperties().getProperty("ServiceProviderId");
		                        for (Person checkedperson : checkedpersons) {
		                            if (TelephonyUtil.isPhoneNumberRequired(checkedperson))
		                                personsWithoutPhoneNumber.add(checkedperson);
		                            else{
		                            	// The flag is true when the provider is the conference
		                            	// service and the person is not offline, or when the call
		                            	// is not a telephone call.
		                            	adds.add(TelephonyCoreUtil.createAddress(checkedperson, (("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId) && 
		                            			checkedperson.getStatus()!=PeopleUtil.STATUS_OFFLINE) || !call.isTelephoneCall())));
		                            }
		                        }
			                    // When anyone lacks a number, an error is shown first. Then either
			                    // the already-open invite dialog is focused, or a new modal dialog
			                    // is opened for those people. Cancel abandons the whole drop,
			                    // including addresses already collected.
			                    if( !personsWithoutPhoneNumber.isEmpty()){
			                        MessageDialog.openError(null, Messages.missing_phone_num_title,
			                        		Messages.missing_phone_num);
					        		
			                        if( telephonyInviteDialog != null && telephonyInviteDialog.getShell() != null){
					        			telephonyInviteDialog.getShell().setFocus();
			                        } else {
					        			telephonyInviteDialog = new TelephonyInviteDialog(null, 0, callID);
					        			telephonyInviteDialog.setPersons(personsWithoutPhoneNumber.toArray(new Person[personsWithoutPhoneNumber.size()]));
					        	    	int result = telephonyInviteDialog.open();
					        	    	// Cleared once the modal open returns, so the next drop
					        	    	// can open a fresh dialog.
					        	    	telephonyInviteDialog = null;
					        	    	if (result == IDialogConstants.CANCEL_ID)
					        	    		return;
			                        }
			                        // Reached after a confirmed dialog, and also after focusing an
			                        // existing one. The flag matches the one above, because &&
			                        // binds tighter than ||.
			                        for(Person pers : personsWithoutPhoneNumber){
			                                adds.add(TelephonyCoreUtil.createAddress(pers, ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId)) && 
			                                		pers.getStatus()!=PeopleUtil.STATUS_OFFLINE || !call.isTelephoneCall()));
			                        }
			                    
			                    }
		                    } else{
		                        // Calls that are not "c2c" pass true for every eligible person.
		                        for (Person checkedperson : checkedpersons) {
		                            adds.add(TelephonyCoreUtil.createAddress(checkedperson, true));
		                        }
		                    }
		                    // The limit is checked against the new addresses plus the people
		                    // already connected. The warning reports the maximum for this call.
		                    if (TelephonyUtil.exceedsMaxParticipants(callID, adds.size(), _callWindow.getHelper().getConnectedPeople().length)) {
		            			MessageDialog.openWarning(null, Messages.exceed_call_limit_title, NLS.bind(
		            					Messages.exceeded_num_participants, Integer.valueOf(TelephonyUtil.getMaxNumberParticipants(CallHandler.getCall(callID)))));
		            			return;
		                    }
		        			// Inviting is refused while the call is paused unless the call reports
		        			// the "inviteOthersInPausedCall" capability.
		        			if (!CallHandler.getCall(callID).isCapabilitySupported("inviteOthersInPausedCall") && _callWindow.isCallPaused()){
		    		            MessageDialog.openWarning(
		    							Display.getCurrent().getActiveShell(),
		    							Messages.unsupported_on_hold_title,
		    							Messages.unsupported_on_hold_message
		    							);
		    		        	return;
		    		        }
		                    CallHandler.addParticipants(callID, adds, "");
		                }
		            }
		        }

		    });
	}
	/**
	 * Flags the renderer to keep its video canvases when disposed, but only for the one-to-one
	 * video or table renderers on a call with video. It must run before dispose to take effect.
	 */
	private void checkVideoCanvasesPreservation(){
		// keep the video canvases across a renderer change while the call has video
		if(_callWindow != null && _participantsRenderer != null){
			if(_callWindow.hasVideo() && (_participantsRenderer instanceof OneToOneVideoParticipantsRendererEx ||
					_participantsRenderer instanceof TableParticipantsRendererEx ))
				_participantsRenderer.preserveVideoCanvasesOnDispose(true);
			
		} 
	
	}
	/**
	 * Repaints this viewer and its direct children, skipping CallParticipantVideoCanvas children.
	 * Nothing happens once the viewer is disposed.
	 */
	public void redraw() {

		if (!isDisposed()) {
			super.redraw();
  
			Object[] controls = getChildren(); // children of this viewer -> children canvases

				if (controls != null) {
					for (int i = 0; i < controls.length; i++) {
						if (!(controls[i] instanceof CallParticipantVideoCanvas))
							((Control) controls[i]).redraw();
					}
				}
		}
	
	}
	
	/**
	 * Unlike redraw, this flushes pending paints for every child, video canvases included.
	 */
	public void update() {

		
		if (!isDisposed()) {

			super.update();
		
			Object[] controls = getChildren(); // children of this viewer -> children canvases

				if (controls != null) {
					for (int i = 0; i < controls.length; i++) {
							((Control) controls[i]).update();
					}
				}
		}
	
	}
	
	/**
	 * @return the call window
	 */
	public ICallWindow getCallWindow() {
		return _callWindow;
	}

	/**
	 * @return the selected participant
	 */
	public ParticipantInternal getSelectedParticipant() {
		if (_participantsRenderer != null) {
			return _participantsRenderer.getSelectedParticipant();
		} else {
			return null;
		}
	}
	
	/**
	 * @return the participants renderer
	 */
	public ICallParticipantsRenderer getParticipantsRenderer(){
		return _participantsRenderer;
	}

	/**
	 * Called if a call is accepted and the viewer needs to refresh
	 * renderer (in case it was not initialized to one supported on
	 * active call).
	 */
	public void callAccepted() {
		// Rebuilds only when the current renderer is not suited to a call in progress.
		if (!_participantsRenderer.isSupportedOnGoingCall()) {
			refreshRenderer();
		}
	}

	/**
	 * Rebuilds the renderer asynchronously on the UI thread.
	 */
	public void refreshRenderer() {
		// Stops early only when the call window's shell exists and is disposed; a null shell does
		// not stop the rebuild.
		getDisplay().asyncExec(new Runnable() {

			public void run() {

				if (_callWindow != null) {
					if (_callWindow.getShell() != null && _callWindow.getShell().isDisposed()) {
						return;
					}
				}

				// Must precede dispose so that any kept video canvases survive the swap.
				checkVideoCanvasesPreservation();
				
				if (_participantsRenderer != null) {
					_participantsRenderer.dispose();
					_participantsRenderer = null;
				}
				CallParticipantsViewerEx.this.setLayout(null);
				CallParticipantsViewerEx.this.layout();
				_participantsRenderer = createRenderer(_callWindow, null);
				CallParticipantsViewerEx.this.layout();
				getShell().pack();

				// Repaints and flushes at once, so the new renderer appears without waiting for
				// the next paint cycle.
				redraw();
				update();
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("callWindow participants viewer renderer has been refreshed.");
				}
			}

		});
	}
	
	public CallParticipantCanvas getParticipantCanvas(String id){
		return _participantsRenderer.getParticipantCanvas(id);
	}
	
	/**
	 * An explicit class takes priority over determineRenderer. The class needs a public
	 * constructor taking a CallParticipantsViewerEx, since getConstructor finds only public ones.
	 * On any failure the error is logged as SEVERE, null is returned and the layout is left
	 * unchanged.
	 */
	protected ICallParticipantsRenderer createRenderer(ICallWindow callWindow, Class rendererClass) {

		ICallParticipantsRenderer participantsRenderer = null;
		Class renderer;
		if (rendererClass != null) {
			renderer = rendererClass;
		} else {
			renderer = determineRenderer(callWindow);
		}
		try {

			participantsRenderer = (ICallParticipantsRenderer) renderer
					.getConstructor(new Class[] { CallParticipantsViewerEx.class }).newInstance(
							new Object[] { this });

			TLOGGER.logp(Level.FINER,CNAME,"createRenderer",renderer.getSimpleName());
			
			// For incoming calls in prototype mode, a one-column GridLayout with zero margins
			// replaces the renderer's own layout.
			if(_useCallControlsPrototype && callWindow.isIncomingCall()){
				GridLayout gridLayout = new GridLayout(1, false);
				gridLayout.marginWidth = 0;
				gridLayout.marginHeight = 0;
				setLayout(gridLayout);
			}else {
				setLayout(participantsRenderer.getLayout());
			}
			

		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.toString(), e);
		}

		return participantsRenderer;
	}

	/**
	 * Incoming calls always take the first branch, so the later isIncomingCall tests only see
	 * outgoing calls. With three or more participants, or a conference: no video gives the table
	 * renderer, unless image view is on, which gives the six-participant one; video gives the
	 * grid. For example, an outgoing four-person call without video but with image view gets
	 * SixParticipantsRendererEx. Every path assigns a class, so the result is never null.
	 */
	protected Class determineRenderer(ICallWindow callWindow) {
		Class renderer = null;
		ICallWindowHelper callWindowHelper = callWindow.getHelper();
		int numParticipants = callWindowHelper.getParticipantCount();
		boolean isConferenceCall = callWindowHelper.isConferenceCall();
        
        if(callWindow.isIncomingCall()) {
			if(_useCallControlsPrototype)
				renderer = IncomingCallRendererPrototype.class;
			else
				renderer = OneToOneParticipantsRendererEx.class;
		} else if (numParticipants > 2 || isConferenceCall) { 
			if (!callWindow.hasVideo() || callWindow.isIncomingCall()) {
	            
				if( !callWindow.isImageView() && !callWindow.isIncomingCall() || 
	            		(callWindow.isIncomingCall() && callWindow.isCallAccepted())){
					renderer = TableParticipantsRendererEx.class;
				} else {
		            renderer = SixParticipantsRendererEx.class;
				}
			} 
			else{
				renderer = NwayGridVideoParticipantsRendererEx.class;
			}	
			
        } 
		else {
			if(callWindow.hasVideo() && !callWindow.isIncomingCall()) 
				renderer = OneToOneVideoParticipantsRendererEx.class;
			else
				renderer = OneToOneParticipantsRendererEx.class;

        }
		
		TLOGGER.logp(Level.FINER,CNAME,"determineRenderer",renderer.getSimpleName());
		
        return renderer;
	}

	/**
	 * Leaves the current layout installed; a later createRenderer replaces it.
	 */
	public void disposeRenderer() {
		if(_participantsRenderer != null) {
			_participantsRenderer.dispose();
			_participantsRenderer = null;
		}
	}
	
	/**
	 * Marks the first paint as done. It fills the client area with a background chosen in the
	 * order incoming, video, then default, and draws a one-pixel border line across the top. The
	 * renderer then paints over this.
	 */
	private void onPaintControl(GC gc) {
		_increation = false;
		Color oldForeground = gc.getForeground();
		Color oldBackground = gc.getBackground();

		Rectangle r = getClientArea();

		
		if(_callWindow.isIncomingCall())
			gc.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		else if(_callWindow.hasVideo()){
			gc.setBackground(ColorCache.getCachedColor("PARTICIPANT_VIDEO_VIEW_BACKGROUND"));
		}else {
			gc.setBackground(ColorCache.getCachedColor("PARTICIPANT_VIEW_BACKGROUND")); 	
		}
		gc.fillRectangle(r);
		
		gc.setForeground(ColorCache.getCachedColor("BORDER"));
		gc.drawLine(0, 0, r.width, 0);
		
		
		if(_participantsRenderer != null){
			_participantsRenderer.paint(gc);
		}

		
		// Restores the GC colours so later paint listeners sharing this GC see them unchanged.
		gc.setForeground(oldForeground);
		gc.setBackground(oldBackground);
	}
	/**
	 * Re-adds the paint listener kept in pl; the matching disablepainting removes it only after
	 * the first paint.
	 */
	public void enablepainting(){
		this.addPaintListener(pl);			
	}
	public void disablepainting(){
		if(!_increation)
			this.removePaintListener(pl);			
	}


	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// A collapsed participant area asks for 0x0, so the parent layout gives it no space.
		if (_callWindow.isParticipantAreaCollapsed()){
			return new Point(0,0);
		}
		
		return super.computeSize(wHint, hHint, changed);
	}
	
	/**
	 * Returns null when no renderer exists; otherwise it returns the same text used as the
	 * accessible name.
	 */
	public String getParticipantInfo(){
		if (_participantsRenderer == null) {
			return null;
		}
		return _participantsRenderer.getAccessibleText();
	}
    
}
