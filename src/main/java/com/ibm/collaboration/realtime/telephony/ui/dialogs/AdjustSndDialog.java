/*
 * Builds a non-blocking sound dialog with a volume row for the speaker and one for the microphone.
 * Each row is a quieter button, a 0–100 scale and a louder button, and each converts between that
 * percentage and the 0.0–1.0 fraction used by the device and participant. When a participant is
 * given, the title names them and the mic row reads and sets that participant's volume. Without a
 * participant, the mic row drives the local device, and a speaker row is added above it when the
 * active call supports "avDeviceControl". The constructor looks up the device controller, and
 * createDialogArea registers a device listener that resyncs the scales, removing it when the shell
 * is disposed.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

public class AdjustSndDialog extends Dialog {

	private static final Logger logger = Logger.getLogger(AdjustSndDialog.class.getPackage().getName());

	static final String IMAGE_MIC       = "images/mic.png"; //$NON-NLS-1$
	static final String IMAGE_SPEAKERS  = "images/Speaker_Volume_Control_18x18.png";
	static final String IMAGE_QUIETER   = "images/Quieter_18x18.png";
	static final String IMAGE_LOUDER    = "images/Louder_18x18.png";

	/**
	 * When set, the mic row reads and writes this participant's volume; when null it uses the
	 * device microphone instead.
	 */
	Participant _participant;
	/**
	 * True exactly when a participant was passed in; it selects the title format and suppresses
	 * the speaker row.
	 */
	boolean _moderator_controls;
	Shell parent;
	
	/**
	 * Fetched in the constructor only when a call is active; if there is none, or the lookup
	 * throws, it stays null and the scale handlers skip their device calls.
	 */
	AudioVideoDeviceController 		_device;  
	/**
	 * Kept in a field so the dispose listener removes the same instance that was added.
	 */
	DeviceListener _deviceListener = null;

	/**
	 * The six control fields are filled by createVolumeControl; a field stays null when its row is
	 * never built, which is why the accessibility handler tests each one for null.
	 */
	Scale _speakerScale;
	Scale _micScale;
	Button _speakerQuieterBtn;
	Button _speakerLouderBtn;
	Button _micQuieterBtn;
	Button _micLouderBtn;
	// invisible composite used to report the focused control's accessible value
	Composite accComp;
	
	/**
	 * Create an AdjustSndDialog object.
	 * 
	 * @param shell
	 */
	public AdjustSndDialog(Shell shell, Participant p) {
		this(shell, p, null);
	}
		 
	public AdjustSndDialog(Shell shell, Participant p, String title) {
  		super(shell);
  			  		
  		parent = shell;
  		setShellStyle(SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MIN | 1);
  		
  		setBlockOnOpen(false);
  		
  		if(p != null){
  			_participant = p;

 			// Computed once here for configureShell; the cast requires p to be a
 			// ParticipantInternal and throws ClassCastException otherwise.
 			_participantsName = TelephonyCoreUtil.getParticipantDisplayName((ParticipantInternal)_participant);
 			
  			_moderator_controls = true;  		
  		}
  		else{
  			_moderator_controls = false;
  		}
  		
  		// Without an active call no controller is requested; a lookup failure is logged at FINE
  		// only.
  		if (CallHandler.getActiveCall() != null) {
    			CallManagerInternal callManager = TelephonyCallHandler.getCallManager();
	  	      	try {
					this._device = callManager.getAudioVideoDeviceController();
				} catch (TelephonyServiceException e) {
					if(logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, e.getMessage());
				}
		     	
  		}
  	}
	
	/**
	 * Assigned only in the participant branch of the constructor and read by configureShell.
	 */
	private String _participantsName;

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The participant title is built with NLS.bind, which puts the display name into the {0}
		// slot of the localized pattern.
		if(! _moderator_controls)
			shell.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_title);
		else
			shell.setText(NLS.bind(com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_for_title,_participantsName));
	}

	@Override
	protected Control createDialogArea(Composite parent) {		
		//create the title below the shell title area
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_title);
		
		// Created after the title strip, so it sits below it.
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		//set the background color of the dialog
		if(SwtUtils.usingHighContrast()) {
			dialogArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}else{
			dialogArea.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
					
		dialogArea.setLayout(new GridLayout(1, false));

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.horizontalSpan = 1;
		gridData.grabExcessHorizontalSpace = true;
		dialogArea.setLayoutData(gridData);
		
		Composite comp = new Composite(dialogArea, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		comp.setLayout(layout);		
		comp.setLayoutData(gd);
		comp.setBackground(dialogArea.getBackground());
		
		boolean avLicensed=false;
	    		// The capability reported by the active call, combined with the absence of a
	    		// participant, decides whether the speaker row is built.
	    		avLicensed = CallHandler.getActiveCall().isCapabilitySupported("avDeviceControl");
	       	    // The speaker row, when present, is created first and so appears above the
	       	    // microphone row.
	       	    if(_moderator_controls == false && avLicensed)
	       	    {
		    	  	Composite composite = new Composite(comp, SWT.NONE);
					GridLayout layout1 = new GridLayout(1, false);
					GridData gridData1 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
					gridData1.horizontalSpan = 1;
					gridData1.grabExcessHorizontalSpace = true;
					dialogArea.setLayout(layout1);
						
					composite.setLayout(layout1);		
					composite.setLayoutData(gridData1);
				
					composite.setBackground(comp.getBackground());
			
					createVolumeControl(true,composite);
	       	    }

			// The microphone row is always built; what it controls depends on _participant.
			Composite composite = new Composite(comp, SWT.NONE);
				GridLayout layout1 = new GridLayout(1, false);
				GridData gridData1 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
				gridData1.horizontalSpan = 1;
				gridData1.grabExcessHorizontalSpace = true;
				composite.setLayout(layout1);		
				composite.setLayoutData(gridData1);
		
				composite.setBackground(comp.getBackground());
		
				createVolumeControl(false,composite);

		    GridData accGd = new GridData(GridData.HORIZONTAL_ALIGN_END);
			accGd.horizontalSpan = 1;
			accGd.horizontalAlignment=GridData.HORIZONTAL_ALIGN_END;
			// A zero-height composite takes no visible space but is still reachable by
			// accessibility clients. CustomAccFocusListener raises its events on this composite.
			accComp = new Composite(comp, SWT.NONE);
			GridData accCompGd = new GridData();
			accCompGd.heightHint = 0;
			accComp.setLayoutData(accCompGd);
			// The checks run in a fixed order: speaker scale, mic scale, then the four buttons.
			// The first focused control supplies the description. When none of them has focus,
			// e.result is left untouched.
			accComp.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {			
				public void getValue(AccessibleControlEvent e) {
						if ((_speakerScale != null) && _speakerScale.isFocusControl()) {
							e.result = com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_volume;
						} else if ((_micScale != null) && _micScale.isFocusControl()) {
							e.result = com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_microphone;
						} else if ((_speakerQuieterBtn != null) && _speakerQuieterBtn.isFocusControl()) {
							e.result = com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter_description;
						} else if ((_speakerLouderBtn != null) && _speakerLouderBtn.isFocusControl()) {
							e.result = com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder_description;
						} else if ((_micQuieterBtn != null) && _micQuieterBtn.isFocusControl()) {
							e.result = com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter_1_description;
						} else if ((_micLouderBtn != null) && _micLouderBtn.isFocusControl()) {
							e.result = com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder_1_description;
						}
					}
				});
	    	
	     // Only the two volume-change event types trigger a resync, and any other type is ignored.
	     // The shell check stops updates once the dialog has been closed.
	     _deviceListener = new DeviceListener() {				
				public void processDeviceEvent(DeviceEvent evt) throws TelephonyServiceException {
					if(evt.getEventType().equals("speakerVolumeChanged")){
						if((getShell() != null) && (! getShell().isDisposed())) {
							updateSpeakerScale();
						}
					}
					else if(evt.getEventType().equals("microphoneVolumeChanged")){
						if((getShell() != null) && (! getShell().isDisposed())) {
							updateMicrophoneScale();
						}
					}
				}
			};
	    	// If registration fails, a warning is logged and the dialog still works, but the
	    	// scales no longer follow changes made elsewhere.
	    	try {
	    		if(this._device != null)
	    			this._device.addListener(_deviceListener);
			} catch (TelephonyServiceException e1) {
				if(logger.isLoggable(Level.WARNING))
	        		logger.log(Level.WARNING, e1.getMessage(), e1);
			}
	    	
	    	// JFace creates the shell before its contents, so getShell() is available here.
	    	// Disposing the shell unregisters the listener, so the controller stops calling into a
	    	// closed dialog.
	    	getShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if(_device != null && _deviceListener != null) {
				    	try {
							_device.removeListener(_deviceListener);
						} catch (TelephonyServiceException e1) {
							if(logger.isLoggable(Level.WARNING))
				        		logger.log(Level.WARNING, e1.getMessage(), e1);
						}
					}
				}
	    	});
	    	
		return dialogArea;
	}

	/**
	 * speaker_mic true builds the speaker row and false builds the mic row. The layout is a label,
	 * a separator, then a three-column row of quieter button, scale and louder button. The created
	 * controls are stored in the fields matching the row type.
	 */
	private void createVolumeControl(final boolean speaker_mic,Composite container)
	{
			if(SwtUtils.usingHighContrast()) {
				container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}else{
				container.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			}
			String strText;
			if(speaker_mic){
				strText=com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_volume;
			}else{
				strText=com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_microphone;
			}

			GridLayout gl = new GridLayout(2, false);
			// The label holder copies the container's style bits rather than using SWT.NONE.
			Composite composite=new Composite(container,container.getStyle());
			composite.setLayout(gl);
			composite.setBackground(container.getBackground());

			CLabel vLabel = new CLabel(composite,SWT.NONE);
			vLabel.setText(strText);
			vLabel.setBackground(container.getBackground());
			
			Label sep = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			GridData grd = new GridData(GridData.FILL_HORIZONTAL);
			grd.grabExcessVerticalSpace = false;
			sep.setLayoutData(grd);
			sep.setBackground(container.getBackground());	

			GridLayout gl1 = new GridLayout(3, false);
			Composite composite1=new Composite(container,SWT.NONE);
			composite1.setLayout(gl1);
			composite1.setBackground(container.getBackground());
						
			// Created before the scale and the louder button because the three-column grid places
			// children in creation order.
			final Button quieterBtn = new Button(composite1, SWT.PUSH | SWT.WRAP);
			
			if(speaker_mic)
			{
				quieterBtn.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter);
				quieterBtn.setToolTipText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter_description);
				_speakerQuieterBtn = quieterBtn;
			}
			else
			{
				quieterBtn.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter_1);
				quieterBtn.setToolTipText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter_1_description);
				_micQuieterBtn = quieterBtn;
			}
			quieterBtn.setBackground(composite1.getBackground());
			GridData arrowGD = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			arrowGD.horizontalSpan = 1;
			quieterBtn.setLayoutData(arrowGD);
			quieterBtn.addFocusListener(new CustomAccFocusListener());
			
			final Scale volumeScale = new Scale(composite1, SWT.HORIZONTAL);

			final Button louderBtn = new Button(composite1, SWT.PUSH | SWT.WRAP);
			volumeScale.setToolTipText(strText);			
			// The scale works in percent: arrow keys move by 10 and page keys by 20.
			volumeScale.setMaximum(100);
			volumeScale.setMinimum(0);
			volumeScale.setIncrement(10);
			volumeScale.setPageIncrement(20);	
			volumeScale.setBackground(container.getBackground());
			
			// Initial value is fraction times 100, truncated by the int cast: a speaker volume of
			// 0.357 shows as 35. The mic row prefers the participant over the device. A speaker
			// row with no device keeps the scale's default selection. A read failure is logged at
			// FINE.
			try {
				if(speaker_mic && _device != null)
					volumeScale.setSelection((int)(_device.getSpeakerVolume()*100.0));
				else if(!speaker_mic)
				{
					double vol = 0.0;
					if(_participant != null)
						vol = _participant.getVolume()*100.0;
					else if(_device != null)
						vol = _device.getMicrophoneVolume()*100.0;

					volumeScale.setSelection((int)(vol));
				}
			} catch (TelephonyServiceException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, e.getMessage());
			}
				   
			GridData scaleGD = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
			scaleGD.horizontalSpan = 1; 
			scaleGD.grabExcessHorizontalSpace = true;
			scaleGD.horizontalIndent = 0;
			scaleGD.widthHint = 200;
			volumeScale.setLayoutData(scaleGD);
			
			// Fires on dragging or keyboard changes. The new percentage is written back as a
			// fraction, so 70 becomes 0.7f. The buttons are then disabled at the ends of the
			// range: quieter at exactly 0 and louder at exactly 100.
			volumeScale.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {	
					int sel = volumeScale.getSelection();		
					try {
						if(speaker_mic)
						{
							if(_device != null)
								_device.setSpeakerVolume((float) sel / 100);
						}
						else
						{
							if(_participant != null)
								_participant.setVolume((float) sel / 100);
							else if(_device != null)
								_device.setMicrophoneVolume((float) sel / 100);
						}
					} catch (TelephonyServiceException e) {
						if(logger.isLoggable(Level.WARNING))
			        		logger.log(Level.WARNING, e.getMessage(), e);
					}
					if(sel == 0)
						quieterBtn.setEnabled(false);
					else
						quieterBtn.setEnabled(true);
					if( sel == 100)
						louderBtn.setEnabled(false);
					else 
						louderBtn.setEnabled(true);							  
				}
			});
			// Add focus listener
			volumeScale.addFocusListener(new CustomAccFocusListener());						
			// Stored so the accessibility handler and the update methods can reach this row's
			// scale.
			if(speaker_mic)
			{
				_speakerScale = volumeScale;
			}
			else
			{
				_micScale = volumeScale;
			}
		
			if(speaker_mic)
			{
				louderBtn.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder);
				louderBtn.setToolTipText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder_description);
				_speakerLouderBtn = louderBtn;
			}
			else
			{
				louderBtn.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder_1);
				louderBtn.setToolTipText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder_1_description);
				_micLouderBtn = louderBtn;
			}
			louderBtn.setBackground(composite1.getBackground());
			GridData louderGD = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			louderGD.horizontalSpan = 1;
			// On macOS the louder button gets a fixed 80-pixel width hint.
			if (OSUtils.isMac()) {
				louderGD.widthHint = 80;
			}
			louderBtn.setLayoutData(louderGD);
			louderBtn.addFocusListener(new CustomAccFocusListener());
				
			// Speaker buttons write only to the device. Mic buttons below use the same
			// participant-then-device order as the initial read and the scale listener.
			if(speaker_mic)
			{
				quieterBtn.addSelectionListener(new SelectionListener() {				
					public void widgetSelected(SelectionEvent event) {		
						// Steps down by 20 and then rereads the scale, so the value written is
						// whatever the scale actually holds. For example, 60 becomes 40 and is
						// sent as 0.4f.
						volumeScale.setSelection(volumeScale.getSelection() - 20);
						int sel = volumeScale.getSelection();
						
						try {
							if(_device != null)
								_device.setSpeakerVolume((float) sel / 100);
						} catch (TelephonyServiceException e) {
							if(logger.isLoggable(Level.WARNING))
				        		logger.log(Level.WARNING, e.getMessage(), e);
						}
						// Quieter is disabled only when the reread value is exactly 0. Louder is
						// always re-enabled, because a step down leaves room to go up.
						if(sel == 0)
							quieterBtn.setEnabled(false);
						else
							quieterBtn.setEnabled(true);
						louderBtn.setEnabled(true);
					}
					
					public void widgetDefaultSelected(SelectionEvent event) {   } 
			    });
				
				louderBtn.addSelectionListener(new SelectionListener() {				
					public void widgetSelected(SelectionEvent event) {	
						// Mirror of quieter: 40 becomes 60 and is sent as 0.6f. Louder is disabled
						// only at exactly 100, and quieter is always re-enabled.
						volumeScale.setSelection(volumeScale.getSelection()+ 20);
						int sel = volumeScale.getSelection();
						
						try {
							if(_device != null)
								_device.setSpeakerVolume((float) sel / 100);
						} catch (TelephonyServiceException e) {
							if(logger.isLoggable(Level.WARNING))
				        		logger.log(Level.WARNING, e.getMessage(), e);
						}
						if( sel == 100)
							louderBtn.setEnabled(false);
						else 
							louderBtn.setEnabled(true);              
						quieterBtn.setEnabled(true);
					}
					
					public void widgetDefaultSelected(SelectionEvent event) {   }      
	    		});
			}
			else
			{
				quieterBtn.addSelectionListener(new SelectionListener() {				
					public void widgetSelected(SelectionEvent event) {
						// Same step-down-and-reread as the speaker quieter button, but the
						// fraction goes to the participant when there is one, otherwise to the
						// device microphone.
						volumeScale.setSelection(volumeScale.getSelection()- 20);
						int sel = volumeScale.getSelection();
						try {
							if(_participant != null)
								_participant.setVolume((float) sel / 100);
							else if(_device != null)
								_device.setMicrophoneVolume((float) sel / 100);
						} catch (TelephonyServiceException e) {
							if(logger.isLoggable(Level.WARNING))
				        		logger.log(Level.WARNING, e.getMessage(), e);
						}
						if(sel == 0)  
							quieterBtn.setEnabled(false);
						else 
							quieterBtn.setEnabled(true);
						louderBtn.setEnabled(true); 
					}
					
					public void  widgetDefaultSelected(SelectionEvent event) {  }
			   });
				
				louderBtn.addSelectionListener(new SelectionListener() {				
					public void  widgetSelected(SelectionEvent event) {
						// Same as the speaker louder button, with the participant-then-device
						// target order.
						volumeScale.setSelection(volumeScale.getSelection() + 20);
						int sel = volumeScale.getSelection();

						try {
							if(_participant != null)
								_participant.setVolume((float) sel / 100);
							else if(_device != null)
								_device.setMicrophoneVolume((float) sel / 100);
						} catch (TelephonyServiceException e) {
							if(logger.isLoggable(Level.WARNING))
				        		logger.log(Level.WARNING, e.getMessage(), e);
						}
						if(sel == 100)
							louderBtn.setEnabled(false);
						else
							louderBtn.setEnabled(true);
						quieterBtn.setEnabled(true);              
					}
					
					public void widgetDefaultSelected(SelectionEvent event) {     }     
	    		});
			}

			// Sets the starting button state from the initial value. Between 0 and 100 both
			// buttons keep their default enabled state.
			int selection = volumeScale.getSelection();
			if(selection == 0)
			{
				quieterBtn.setEnabled(false);
				louderBtn.setEnabled(true);
			}
			else if(selection == 100)
			{
				quieterBtn.setEnabled(true);
				louderBtn.setEnabled(false);
			}
		
		}
		
		/**
		 * Close disposes the shell directly. That triggers the dispose listener, which unregisters
		 * the device listener.
		 */
		protected void createButtonsForButtonBar(Composite buttonBar){		
			Button button = createButton(buttonBar, IDialogConstants.OK_ID,  com.ibm.collaboration.realtime.telephony.core.strings.Messages.close, true);
			button.setBackground(buttonBar.getBackground());

			button.addSelectionListener(new SelectionAdapter(){
		
				public void widgetSelected(SelectionEvent e) {
					if(	getShell() != null && ! getShell().isDisposed())
						getShell().dispose();
				}
				
			});		
		}

	/**
	 * Loads an image by resource path through ImageUtils.
	 */
	private Image getImageFromLocation(String fileName)
	{
		return ImageUtils.getImage(fileName);
	}
	
	/**
	 * Called by the device listener on a speaker volume event. It rereads the device fraction and
	 * shows it as a percentage, so 0.5 becomes 50. It changes only the scale, not the quieter and
	 * louder button states.
	 */
	public void updateSpeakerScale() {
		if (_speakerScale != null) {
			double value;
			try {
				value = _device.getSpeakerVolume()*100.0;
				_speakerScale.setSelection((int)value);	
			} catch (TelephonyServiceException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, e.getMessage());
			}
		}
	}
	
	/**
	 * Reads the local microphone. Does nothing when the mic scale is showing a participant's
	 * volume.
	 */
	public void updateMicrophoneScale() {
		// Both conditions must hold: the mic row exists and no participant is set. Otherwise the
		// event is ignored and the scale keeps showing the participant's volume.
		if (_micScale != null && _participant == null) {
			double value;
			try {
				value = _device.getMicrophoneVolume()*100.0;
				_micScale.setSelection((int)value);
			} catch (TelephonyServiceException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, e.getMessage());
			}
		}
	}
	
	/**
	 * Attached to all six volume controls. On focus gain it raises a CustomAccessibleEvent on the
	 * hidden accComp, whose getValue handler answers with the focused control's description. Focus
	 * loss does nothing.
	 */
	private class CustomAccFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent e) {
			CustomAccessibleEvent.notifyEvent(accComp, -839909668,
					-34812433);
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
	}
	
}
