/*
 * Lets the user replace the device chosen for a call when that device cannot be used, and writes
 * the choice back into the CallOptionsInternal given to the constructor. The dialog area takes one
 * of three forms from the call options: video, telephone or default. Each ends in a read-only
 * combo of compatible device labels, and the video form can add radio choices to keep the current
 * device audio-only or mark it as video capable. Listeners keep _audioOnly, _markAsVideoCapable
 * and _newSelectedDevice current and decide whether Call is enabled; pressing Call applies them
 * through updateCallOptions. The dialog area must be built before the button bar, since
 * createButtonsForButtonBar reads the _audioOnly value it may preset.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyConnectionSettingsPreferencePage;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog that lets the user pick another device when the current one
 * cannot be used for the requested call.
 */
public class EndpointSelectionDialog extends Dialog {

        // List of alternative supported devices
        private Map<String, EndpointDescriptor> _compatibleDevices = new HashMap<String, EndpointDescriptor>();

        // Call options saved before
        private CallOptionsInternal _callOptions;

        // Device currently used for a call
        private EndpointDescriptor _currentDevice;

        // Device selected
        private EndpointDescriptor _newSelectedDevice;

        // ComboBox with devices available
        private Combo _cmbSupportedDevices;
        
     // Call Button.
        private Button _btnCall;
        
     // If user decide to mark the device as video capable
        private boolean _markAsVideoCapable;
        
     // If user decide to mark 'Performing an audio-only call' radioButton option.
        private boolean _audioOnly;

         /**
          * Pixel sizes. HORIZONTAL_INDENT_2 (35) places the video-form combo further in than the
          * radio buttons (20).
          */
         private static int MARGIN_LAYOUT = 15;
         private static int VERTICAL_INDENT = 10;
         private static int HORIZONTAL_INDENT = 20;
         private static int HORIZONTAL_INDENT_2 = 35;
         private static int VERTICAL_SPAN = 8;

        /**
         * compatibleDevices maps each display label to its endpoint. Its keys become the combo
         * items, and setSelectedDevice uses the combo text as the lookup key. This map replaces
         * the field's initial empty HashMap. The current device is read once here from the call
         * options.
         */
        public EndpointSelectionDialog(CallOptionsInternal callOptions, Map<String, EndpointDescriptor> compatibleDevices) {
                // parent shell: active workbench window.
                super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
                _callOptions = callOptions;
                _currentDevice = _callOptions.getEndpointDescriptor();
                _compatibleDevices = compatibleDevices;
        }

//      Configure the dialog window
        @Override
        protected void configureShell(Shell shell) {
                super.configureShell(shell);
        }

//      Creates dialog area with controls
        @Override
        protected Control createDialogArea(Composite parent) {
                // A video call whose current endpoint passes isCurrentEndpointSupported gets the
                // video form. Otherwise a telephone call gets the telephone form, and anything
                // else gets the default form. Example: a video call with a rejected endpoint that
                // is not a telephone call falls to the default form. Every form creates
                // _cmbSupportedDevices, which setSelectedDevice needs in order to seed
                // _newSelectedDevice before the user changes anything.
                getShell().setText(Messages.call_set_up);

                Composite panel = new Composite(parent, SWT.NONE);

                GridLayout gl = new GridLayout();
                gl.marginWidth = MARGIN_LAYOUT;
                gl.marginHeight = MARGIN_LAYOUT;
                panel.setLayout(gl);

                GridData layoutData = new GridData(GridData.FILL_BOTH);
                panel.setLayoutData(layoutData);

                 if(_callOptions.isVideoCall() && isCurrentEndpointSupported())      //If current carrier endpoint is supported
                            createDialogForVideoCallType(panel);
                 else if(_callOptions.isTelephoneCall())       // telephone  call
                            createDialogForTelephoneCallType(panel);
                 else           // default dialog
                                createDefaultDialog(panel);

                 
                setSelectedDevice();
        
                return panel;
        }

//      Creates default dialog
        private void createDefaultDialog(Composite panel){
                                // Info label
                                Label infoLabel = new Label(panel, SWT.NONE);
                                GridData gla = new GridData();
                                infoLabel.setLayoutData(gla);
                                // Binds the provider's display name, which may be empty, and the
                                // current device label into the message.
                                infoLabel.setText(NLS.bind(Messages.call_cannot_be_completed, getServiceProviderName(), _currentDevice.getLabel()));

                                // Alternative devices
                                _cmbSupportedDevices = new Combo(panel, SWT.READ_ONLY);
                                GridData layoutData2C = new GridData();
                                layoutData2C.verticalIndent = VERTICAL_INDENT;
                                layoutData2C.horizontalIndent = HORIZONTAL_INDENT;
                                _cmbSupportedDevices.setLayoutData(layoutData2C);
                                // The list always has at least one entry, a placeholder when no
                                // device is compatible, so select(0) and the first
                                // setSelectedDevice always find an item.
                                _cmbSupportedDevices.setItems(getDevicesListToDisplay());
                                _cmbSupportedDevices.select(0);
                                _cmbSupportedDevices.addSelectionListener(new SelectionAdapter() {
                                     public void widgetSelected(SelectionEvent se) {
                                             setSelectedDevice();
                                         }
                                     });

                                //Link
                                Link changeAddressLink = new Link(panel, SWT.NONE);
                                GridData gl3 = new GridData();
                                gl3.verticalIndent = VERTICAL_INDENT;
                                changeAddressLink.setLayoutData(gl3);
                                changeAddressLink.setText(Messages.choose_provider_in_preferences);
                                changeAddressLink.addSelectionListener(new SelectionAdapter() {
                                      public void widgetSelected(SelectionEvent se) {
                                              // Deferred so the dialog is closed only after this
                                              // selection event has been handled. The dialog ends
                                              // as Cancel, leaving the call options untouched, and
                                              // then the preferences page opens.
                                              DisplayLoop.getDisplay().asyncExec(new Runnable() {
                                                      public void run() {
                                                              setReturnCode(IDialogConstants.CANCEL_ID);
                                                              close();
                                                              openServiceProviderPreferencePage();
                                                      }
                                             });
                                    }
                              });    
   
        }    
   
//      Creates dialog for telephone call type
        private void createDialogForTelephoneCallType(Composite panel){
                                Label infoLabel2 = new Label(panel, SWT.WRAP);
                                GridData gla2 = new GridData();
                                // With SWT.WRAP and a 440-pixel width hint, the message breaks
                                // into lines instead of widening the dialog.
                                gla2.widthHint = 440;
                                infoLabel2.setLayoutData(gla2);
                                infoLabel2.setText(NLS.bind(Messages.call_cannot_be_completed, getServiceProviderName(), _currentDevice.getLabel()));

                                // Alternative devices
                                _cmbSupportedDevices = new Combo(panel, SWT.READ_ONLY);
                                GridData layoutData = new GridData();
                                layoutData.verticalIndent = VERTICAL_INDENT;
                                layoutData.horizontalIndent = HORIZONTAL_INDENT;
                                _cmbSupportedDevices.setLayoutData(layoutData);
                                _cmbSupportedDevices.setItems(getDevicesListToDisplay());
                                _cmbSupportedDevices.select(0);
                                _cmbSupportedDevices.addSelectionListener(new SelectionAdapter() {
                                public void widgetSelected(SelectionEvent se) {
                                        setSelectedDevice();
                                }
                              });
        }    

        /**
         * For a current address that is not a tel URI, offers three radios: keep the current
         * device audio-only, mark it as video capable, or switch to a device from the combo. The
         * first two disable the combo, so setSelectedDevice falls back to the current device. A
         * tel URI gets only a message and the combo. The radio listeners use _cmbSupportedDevices,
         * which is created further down, but they can only fire once the dialog is open.
         */
        private void createDialogForVideoCallType(Composite panel){
                                // Info label
                                Label infoLabel = new Label(panel, SWT.NONE);
                                GridData gl = new GridData();
                                infoLabel.setLayoutData(gl);
                                
                                 if(!TelephonyCoreUtil.isTelUri(_currentDevice.getAddressUri())){
                                        infoLabel.setText(Messages.device_not_supporting_video);

                                        Button audioOnly = new Button(panel, SWT.RADIO);
                                        audioOnly.setText(NLS.bind(Messages.device_not_supporting_video_option1, _currentDevice.getLabel()));
                                        GridData layoutData = new GridData();
                                        layoutData.verticalIndent = VERTICAL_INDENT;
                                        layoutData.horizontalIndent = HORIZONTAL_INDENT;
                                        audioOnly.setLayoutData(layoutData);
                                        audioOnly.addSelectionListener(new SelectionAdapter() {
                                                public void widgetSelected(SelectionEvent se) {
                                                        _cmbSupportedDevices.setEnabled(false);
                                                        _markAsVideoCapable = false;
                                                        _audioOnly = true;
                                                        // Passing false always leaves Call enabled, because
                                                        // the current device is used and no compatible
                                                        // device is needed.
                                                        setCallButtonEnabled(false);
                                                        setSelectedDevice();
                                                }
                                         });

                                        Button markAsVideo = new Button(panel, SWT.RADIO);
                                        markAsVideo.setText(NLS.bind(Messages.device_not_supporting_video_option2, _currentDevice.getLabel()));
                                        GridData layoutData2 = new GridData();
                                        layoutData2.verticalIndent = VERTICAL_INDENT;
                                        layoutData2.horizontalIndent = 20;
                                        markAsVideo.setLayoutData(layoutData2);
                                        markAsVideo.addSelectionListener(new SelectionAdapter()  {
                                                public void widgetSelected(SelectionEvent se) {
                                                     _cmbSupportedDevices.setEnabled(false);
                                                        _markAsVideoCapable = true;
                                                        _audioOnly = false;
                                                        setCallButtonEnabled(false);
                                                         setSelectedDevice();
                                         }
                                     });

                                        Button switchToDevice = new Button(panel, SWT.RADIO);
                                        switchToDevice.setText(Messages.device_not_supporting_video_option3);
                                        GridData layoutData3 = new GridData();
                                        layoutData3.verticalIndent = VERTICAL_INDENT;
                                        layoutData3.horizontalIndent = HORIZONTAL_INDENT;
                                        switchToDevice.setLayoutData(layoutData3);
                                        switchToDevice.addSelectionListener(new SelectionAdapter() {
                                                 public void widgetSelected(SelectionEvent se) {
                                                        _cmbSupportedDevices.setEnabled(true);
                                                        _markAsVideoCapable = false;
                                                        _audioOnly = false;
                                                        // Passing true enables Call only if at least one
                                                        // compatible device exists.
                                                        setCallButtonEnabled(true);
                                                         setSelectedDevice();                                       
                                                 }
                                        });

                                        // Programmatic setSelection fires no selection event, so
                                        // _audioOnly is set by hand for the audio-only default.
                                        // With compatible devices present, switching devices is
                                        // preselected instead.
                                        if (_compatibleDevices.size()==0){
                                                audioOnly.setSelection(true);
                                                _audioOnly = true;
                                                audioOnly.setFocus();
                                        } else{
                                                switchToDevice.setSelection(true);
                                                switchToDevice.setFocus();                                
                                        }
                                } else {
                                        infoLabel.setText(NLS.bind(Messages.device_not_supporting_video2, _currentDevice.getLabel()));
                                }

                                // Alternative devices
                                _cmbSupportedDevices = new Combo(panel, SWT.READ_ONLY);
                                GridData layoutData2 = new GridData();
                             layoutData2.horizontalIndent = HORIZONTAL_INDENT_2;
                             layoutData2.verticalSpan = VERTICAL_SPAN;             
                                _cmbSupportedDevices.setLayoutData(layoutData2);
                                // The combo is disabled exactly when audio-only was preselected
                                // above, so the initial setSelectedDevice picks the current
                                // device.
                                _cmbSupportedDevices.setEnabled(!_audioOnly);
                                _cmbSupportedDevices.setItems(getDevicesListToDisplay());
                                _cmbSupportedDevices.select(0);
                                _cmbSupportedDevices.addSelectionListener(new SelectionAdapter() {
                                     public void widgetSelected(SelectionEvent se) {
                                             setSelectedDevice();
                                     }
                                 });
            
        }    
   
//      Creates buttons for the dialog
        @Override
         protected void createButtonsForButtonBar(Composite parent) {
                        // Call copies the selection into _callOptions through updateCallOptions
                        // and returns OK_ID; Cancel never calls updateCallOptions.
                        _btnCall = createButton(parent, IDialogConstants.OK_ID, Messages.call, true);
                        _btnCall.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent se) {
                                updateCallOptions();
                                setReturnCode(IDialogConstants.OK_ID);
                                close();
                        }
                });

                createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
               
                // Call starts enabled only if there are compatible devices, unless audio-only on the
                // current device is preselected.
                setCallButtonEnabled(!_audioOnly);
         }
        

        private void openServiceProviderPreferencePage() {
                
                // Opens the telephony connection preference page by its class name, with
                // "ADD_MODE" as its argument.
                WorkbenchAdapter.showPreferences(TelephonyConnectionSettingsPreferencePage.class.getName(),
                "ADD_MODE");
                
        }

        /**
         * The flag means "Call depends on the combo": true disables Call when no device is
         * compatible, and every other case enables it. Example: switching devices with 0
         * compatible devices disables Call, while audio-only with 0 leaves it enabled. _btnCall
         * exists only after createButtonsForButtonBar.
         */
        private void setCallButtonEnabled(boolean enabled) {
                if(enabled && _compatibleDevices.size() == 0)
                        _btnCall.setEnabled(false);
                else
                        _btnCall.setEnabled(true);
        }
        

    /**
     * When only the placeholder is listed, the lookup returns null. In every form, though, an
     * enabled combo with no compatible devices leaves Call disabled, so that null is never
     * applied.
     */
    private void setSelectedDevice() {
            if (_cmbSupportedDevices.isEnabled()) {
                    String deviceName = _cmbSupportedDevices.getItem(_cmbSupportedDevices.getSelectionIndex());
                    _newSelectedDevice = _compatibleDevices.get(deviceName);
            } else {
                    _newSelectedDevice = _currentDevice;
            }
    }

    
    /**
     * Marking as video capable changes the selected endpoint itself, which is the current device
     * since the combo is disabled for that choice. Audio-only turns video off for the call. The
     * selected endpoint is stored in every case.
     */
    private void updateCallOptions(){
            if(_markAsVideoCapable) {
                    _newSelectedDevice.setIsVideoDevice(true);
            }
            
            if(_audioOnly) {
                    _callOptions.setVideoCall(false);
            }
            
            _callOptions.setEndpointDescriptor(_newSelectedDevice);
    }

       /**
        * Looks up the provider from the "ServiceProviderId" and "communityId" properties and
        * returns its display name, or the empty string when no provider matches.
        */
       private String getServiceProviderName(){
        String serviceProviderName = "";
        String serviceProviderId = _callOptions.getProperties().getProperty("ServiceProviderId");
        String communityId = _callOptions.getProperties().getProperty("communityId");
        
        ProviderFactory providerFactory = ProviderFactory.getInstance();
                ServiceProvider sp = providerFactory.createServiceProviderManager().getProvider(serviceProviderId, communityId);
                
                if(sp != null) {
                    serviceProviderName = sp.getDisplayName();
        }

        return serviceProviderName;
    }

    /**
     * The placeholder is chosen with video checked first, so a telephone video call with no
     * devices shows the video message. Otherwise items follow the map's key order, and the first
     * key is the one preselected.
     */
    private String[] getDevicesListToDisplay(){
            String labels[];

            if(_compatibleDevices.size() == 0){
                if(_callOptions.isVideoCall())
                    labels = new String[] { Messages.no_video_devices_available };
             else if(_callOptions.isTelephoneCall())
                 labels = new String[] { Messages.no_telephone_devices_available };
             else
                 labels = new String[] { Messages.no_suitable_devices_available };
            } else {
                Set<String> keys = _compatibleDevices.keySet();
                labels = keys.toArray(new String[keys.size()]);
                }
    
        return labels;
    }
    
    /**
     * A telephone video call on an endpoint already flagged as a video device counts as supported
     * without asking the provider. Every other case defers to ServiceProviderUtil with the
     * provider, community, device, call type and meeting flag.
     */
    private boolean isCurrentEndpointSupported() {
        String serviceProviderId = _callOptions.getProperties().getProperty("ServiceProviderId");
        String communityId = _callOptions.getProperties().getProperty("communityId");
        boolean meeting = _callOptions.isMeeting();
        boolean isTelephoneCall =_callOptions.isTelephoneCall();
        boolean isEndpointSupported;
       if(isTelephoneCall && _callOptions.isVideoCall() && _currentDevice.isVideoDevice()){
    	   isEndpointSupported =true;
    	   } else{
        isEndpointSupported = ServiceProviderUtil.isEndpointSupported(serviceProviderId, communityId, _currentDevice, isTelephoneCall,meeting);
    		   }
        return isEndpointSupported;
    }
  
}
