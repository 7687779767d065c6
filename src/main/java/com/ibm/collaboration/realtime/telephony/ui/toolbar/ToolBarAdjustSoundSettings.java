/*
 * Toolbar action for adjusting microphone and speaker levels; running it opens the sound dialog.
 * When the showSoundLevelsTip preference is set, it also reads both volumes as whole percentages
 * and shows them in the tooltip. In that mode it shows a warning icon whenever the microphone
 * level falls outside the accepted band. The levels are read lazily on the first tooltip or icon
 * request, and that read also registers a device listener that keeps them current. dispose
 * unregisters that listener.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;

/**
 * Tool to adjust the microphone and speaker levels
 * 
 * 
 */
public class ToolBarAdjustSoundSettings extends CallAction {
    private DeviceListener _listener;

    /**
     * Microphone level as a percentage; -1 means not read yet, which triggers updateLevels on the
     * next tooltip or icon request.
     */
    private int _micVol = -1;

    private int _spkVol = -1;

    /**
     * Exclusive bounds used by isMicLevelInRange: 31 through 89 count as in range, while 30 and 90
     * themselves produce the warning icon.
     */
    static final int MIC_LOWER_THRESHOLD = 30;

    static final int MIC_UPPER_THRESHOLD = 90;

    static final Logger _logger = Logger.getLogger(ToolBarAdjustSoundSettings.class.getPackage().getName());

    /**
     * Read once when the action is created, so changing the preference later does not affect an
     * existing instance.
     */
    private boolean showSoundLevelsTip = TelephonyUIPlugin.getDefault().getPreferenceStore()
            .getBoolean("showSoundLevelsTip");

    @Override
    public int getAccelerator() {
        return SWT.CTRL | 'A';
    }

    @Override
    public void run() {
        super.openAdjustSndDialog();
    }

    @Override
    public void dispose() {
        // Any exception from the call manager or controller is ignored, so dispose does not
        // propagate it.
        if (_listener != null) {
            try {
                TelephonyCallHandler.getCallManager().getAudioVideoDeviceController().removeListener(_listener);
            } catch (Exception e) {
                // ok
            }
        }
    }

    @Override
    public String getToolTipText() {
        if (showSoundLevelsTip) {
            // If the first read fails before the microphone level is set, the field stays -1 and
            // the read is retried on the next request.
            if (_micVol == -1)
                updateLevels();

            return NLS.bind("Adjust Volume...\nMicrophone Level: {0}%\nSpeaker Level: {1}%", _micVol, _spkVol);
        } else {
            return SwtUtils.removeMnemonic(Messages.menu_adjust_sound_settings);
        }
    }

    @Override
    public String getMenuText() {
        return Messages.menu_adjust_sound_settings;
    }

    @Override
    public boolean isVisible() {
        return ActionUtils.isAdjustSoundSettingsVisible(getCall(), getDeviceInUse());
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        } else {
            return ActionUtils.isAdjustSoundSettingsEnabled(getCall(), getDeviceInUse());
        }
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor result = null;
        // A disabled action gets the dimmed icon regardless of the microphone level; only the
        // enabled path consults the level check.
        if (isEnabled()) {
            if (showSoundLevelsTip) {
                if (isMicLevelInRange())
                    result = ImageUtils.getImageDescriptor("images/oneUI/ST9_volume.png");
                else
                    result = ImageUtils.getImageDescriptor("images/Volume_Warning_16x16.png");
            } else {
                result = ImageUtils.getImageDescriptor("images/oneUI/ST9_volume.png");
            }
        } else {
            result = ImageUtils.getImageDescriptor("images/oneUI/ST9_volume_d.png");
        }

        // In high-contrast mode the chosen descriptor is passed through
        // SwtUtils.getScaledImageDescriptor before returning.
        if (SwtUtils.usingHighContrast()) {
            return SwtUtils.getScaledImageDescriptor(result);
        }

        return result;
    }

    private void updateLevels() {
        if (showSoundLevelsTip) {
            try {
                final AudioVideoDeviceController controller = TelephonyCallHandler.getCallManager()
                        .getAudioVideoDeviceController();
                // Volumes are scaled by 100 and truncated by the int cast, so a reading of 0.456
                // becomes 45.
                _micVol = (int) (controller.getMicrophoneVolume() * 100);
                System.out.println("Microphone Volume: " + _micVol);
                _spkVol = (int) (controller.getSpeakerVolume() * 100);
                _listener = new DeviceListener() {
                    @Override
                    public void processDeviceEvent(final DeviceEvent event) throws TelephonyServiceException {
                        // Microphone changes also call updateControlUI on the attached control, if
                        // there is one; speaker changes only update the stored value used by the
                        // next tooltip.
                        if ("microphoneVolumeChanged".equals(event.getEventType())) {
                            _micVol = (int) (controller.getMicrophoneVolume() * 100);
                            System.out.println("Microphone Volume: " + _micVol);

                            ICallActionControl control = getControl();
                            if (control != null)
                                control.updateControlUI();
                        } else if ("speakerVolumeChanged".equals(event.getEventType())) {
                            _spkVol = (int) (controller.getSpeakerVolume() * 100);
                        }
                    }
                };
                controller.addListener(_listener);
            } catch (Exception e) {
                _logger.log(Level.WARNING, "Error updating audio device levels", e);
            }
        }
    }

    private boolean isMicLevelInRange() {
        if (_micVol == -1)
            updateLevels();

        // Both comparisons are strict, and an unread level of -1 fails the lower bound, so it
        // yields the warning icon.
        boolean b = ToolBarAdjustSoundSettings.MIC_LOWER_THRESHOLD < _micVol
                && ToolBarAdjustSoundSettings.MIC_UPPER_THRESHOLD > _micVol;
        System.out.println("Microphone In Range: " + b);
        return b;
    }
}
