/*
 * Diagnoses the computer's sound devices for the telephony audio engine by comparing each
 * preferred device (microphone, speaker, ringer) from Preferences with the one GIPSGeneral reports
 * in use. createContents builds an info-coloured panel whose form text, built by updateText, marks
 * each device as matching or not and ends with a link that handleLinkActivated turns into a switch
 * to the audio and video preference page. getDiagnosticState and updateText both rest on the three
 * isPreferredDevice*Set checks. dump writes plain-text sections for sound devices, engine state
 * and every active channel to a logger, and a channel viewer is added only when advanced
 * diagnostics are on.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage;

import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class GIPSDiagnostic extends BaseCallDiagnostic {
    /**
     * Null unless advanced diagnostics were on when createContents ran; getChannelViewer returns
     * it as is.
     */
    private ChannelViewer _channelViewer;
    /**
     * Target of updateText; it stays null until createContents runs, and updateText does nothing
     * while it is null.
     */
    private FormText _formText;
    
    //
	// BaseCallDiagnostic
	//

	public void createContents(CallDiagnosticsHandler handler) {
	    super.createContents(handler);
	    Composite parent = handler.getParent();
	    Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		// The form text has to exist before updateText runs, because updateText returns early
		// while _formText is null or disposed.
		_formText = createFormText(composite, handler);
		updateText();
		
		if (Activator.isShowAdvancedDiagnostics()) {
		    _channelViewer = new ChannelViewer(composite);
		}
	}

	/**
	 * Returns 1 when all preferred sound devices are in use, otherwise 2.
	 */
	public int getDiagnosticState() {
	    // A device with no preference, or one whose current device can't be read, counts as set,
	    // so state 1 is also returned when all three checks fail to read the engine.
	    if (isPreferredDeviceInSet() && isPreferredDeviceOutSet() && isPreferredDeviceRingSet()) {
	        return 1;
	    }
	    
        return 2;
	}
	
	public void dump(Logger logger) {
	    dump(logger, "Computer Sound Devices", dumpComputerSoundDevices());
	    dump(logger, "GIPS General", dumpGIPSGeneral());
	    
	    // activeChannels holds channel ids as strings; each is cast to String and parsed to an int
	    // before the lookup, so a non-numeric entry throws NumberFormatException out of dump.
	    Iterator channelIter = GIPSChannel.activeChannels.iterator();
	    // With no active channels the "GIPS Channels" section is left out entirely rather than
	    // logged empty.
	    if (channelIter.hasNext()) {
	        StringBuilder sb = new StringBuilder();
	        while (channelIter.hasNext()) {
	            int channelId = Integer.parseInt((String)channelIter.next());
	            GIPSChannel channel = GIPSChannel.getChannel(channelId);
	            sb.append(dump(channel));
	            // The separator goes only between channel blocks, so two channels give block,
	            // separator, block, with nothing after the last one.
	            if (channelIter.hasNext()) {
	                sb.append(lineSeparator);
	            }
	        }
	        dump(logger, "GIPS Channels", sb.toString());
	    }
	}
	
	/**
	 * Formats one channel as an indented label and value block, one line per field, each line
	 * ending with lineSeparator.
	 */
	private String dump(GIPSChannel channel) {
	    StringBuilder sb = new StringBuilder();
	    sb.append("  Id:                  ").append(channel.getId()).append(lineSeparator);
	    sb.append("  Playing Out:         ").append(ChannelViewer.isPlayingOut(channel)).append(lineSeparator);
	    sb.append("  Bytes Received:      ").append(channel.getBytesReceived()).append(lineSeparator);
	    sb.append("  Bytes Sent:          ").append(channel.getBytesSent()).append(lineSeparator);
	    // The last RTP receive time is taken as epoch milliseconds and printed through the
	    // inherited timeFormat.
	    sb.append("  RTP Packet Received: ").append(timeFormat.format(new Date(channel.getRTPPacketLastReceivedTime()))).append(lineSeparator);
	    sb.append("  Receive Codec:\t      ").append(channel.getReceiveCodec().getName()).append(lineSeparator);
	    sb.append("  Output Level:        ").append(channel.getOutputLevel()).append(lineSeparator);
	    sb.append("  SSRC:                ").append(channel.getSSRC()).append(lineSeparator);
	    sb.append("  Sending IP:          ").append(channel.getSendingIP()).append(lineSeparator);
	    sb.append("  Sendign Socket:      ").append(channel.getSendingSocket()).append(lineSeparator);
	    return sb.toString();
	}
	
	/**
	 * Each device has its own try, so a PhoneGridException on one device only turns that device's
	 * line into an error message while the other two still report their current device.
	 */
	private String dumpComputerSoundDevices() {
	    StringBuilder sb = new StringBuilder();
	    try { 
	        sb.append(NLS.bind("Microphone setting:\"{0}\", current=\"{1}\"", Preferences.getDeviceIn(), GIPSGeneral.getSoundDeviceIn()));
	        sb.append(lineSeparator);
	    } catch (PhoneGridException e) {
	        sb.append(NLS.bind("Microphone setting:\"{0}\", error reading device in:{1}", Preferences.getDeviceIn(), e.getMessage()));
	        sb.append(lineSeparator);
	    }	    
	    try { 
	        sb.append(NLS.bind("Speaker setting:\"{0}\", current=\"{1}\"", Preferences.getDeviceOut(), GIPSGeneral.getSoundDeviceOut()));
	        sb.append(lineSeparator);
	    } catch (PhoneGridException e) {
	        sb.append(NLS.bind("Speaker setting:\"{0}\", error reading device out:{1}", Preferences.getDeviceOut(), e.getMessage()));
	        sb.append(lineSeparator);
	    }
	    try { 
	        sb.append(NLS.bind("Ringing setting:\"{0}\", current=\"{1}\"", Preferences.getDeviceRing(), GIPSGeneral.getSoundDeviceRing()));
	        sb.append(lineSeparator);
	    } catch (PhoneGridException e) {
	        sb.append(NLS.bind("Ringing setting:\"{0}\", error reading device ring:{1}", Preferences.getDeviceRing(), e.getMessage()));
	        sb.append(lineSeparator);
	    }
	    return sb.toString();
	}
	
	/**
	 * All engine reads share one try: if any of them throws PhoneGridException, the text gathered
	 * so far is returned and the remaining lines, codecs included, are left out.
	 */
	private String dumpGIPSGeneral() {
	    StringBuilder sb = new StringBuilder();
	    try {
	        sb.append("  Version:         ").append(getGIPSVersion()).append(lineSeparator);
	        sb.append("  Last Error:      ").append(GIPSGeneral.getLastError()).append(lineSeparator);
	        sb.append("  Device In:       ").append(GIPSGeneral.getSoundDeviceIn()).append(lineSeparator);
	        sb.append("  Device Out:      ").append(GIPSGeneral.getSoundDeviceOut()).append(lineSeparator);
	        sb.append("  Device Ring:     ").append(GIPSGeneral.getSoundDeviceRing()).append(lineSeparator);
	        sb.append("  Mic Volume:      ").append(GIPSGeneral.getMicVolume()).append(lineSeparator);
	        sb.append("  Speaker Volume:  ").append(GIPSGeneral.getSpeakerVolume()).append(lineSeparator);
	        sb.append("  Last Audio In:   ").append(GIPSGeneral.getLastAudioInDeviceName()).append(lineSeparator);
	        sb.append("  Last Audio Out:  ").append(GIPSGeneral.getLastAudioOutDeviceName()).append(lineSeparator);
	        sb.append("  System CPU:      ").append(GIPSGeneral.getSystemCPULoad()).append(lineSeparator);
	        sb.append("  Codecs:          ");
	        int numberCodecs = GIPSGeneral.getNumberCodecs();
	        // Codec names are comma-joined with no trailing comma; three codecs give
	        // name0,name1,name2, and zero codecs leave the label with an empty value.
	        for (int i = 0; i < numberCodecs; i++) {
	            sb.append(GIPSGeneral.getCodec(i).getName());
	            if (i+1 < numberCodecs) {
	                sb.append(",");
	            }
	        }
	        sb.append(lineSeparator);
	    } catch (PhoneGridException pgEx) {
	        // intentionally left blank
	    }
	    return sb.toString();
	}
	
	/**
	 * Keeps only the first line of the engine version; a version of "4.0" + lineSeparator + "build
	 * 12" yields "4.0", and a single-line version comes back unchanged.
	 */
	private String getGIPSVersion() throws PhoneGridException {
	    String version = GIPSGeneral.getVersion();
	    int lineBreak = version.indexOf(lineSeparator);
	    if (lineBreak != -1) {
	        version = version.substring(0, lineBreak);
	    }
	    return version;
	}
	
	/**
	 * Shown only when EndpointManager reports the computer endpoint as available.
	 */
	public boolean isVisible() {
	    return EndpointManager.isComputerAvailable();
	}
	
	protected void handleLinkActivated(HyperlinkEvent e) {
	    // Open the telephony voice and video preference page
	    if ("voiceVideoPrefs".equals(e.getHref())) {
	        // Other hrefs are ignored, and the page switch happens only when the preference page
	        // sits in a FilteredPreferenceDialog; any other container leaves the click without
	        // effect.
	        IPreferencePageContainer container = _handler.getPreferencePage().getContainer();
	        if (container instanceof FilteredPreferenceDialog) {
	            FilteredPreferenceDialog dialog = (FilteredPreferenceDialog)container;
	            dialog.setCurrentPageId(TelephonyAudioVideoPreferencePage.PREF_PAGE_ID);
	        }
	    }
	}
	
	
	//
	// Package Private
	//
	
	ChannelViewer getChannelViewer() {
	    return _channelViewer;
	}
	
	
	//
	// Private 
	//
	
	private void updateText() {
	    
	    if ((_formText == null) || _formText.isDisposed()) {
	        return;
	    }
	    
	    StringBuilder sb = new StringBuilder();
	    // The markup is wrapped in form tags because setText below parses it as tagged text.
	    sb.append("<form>");

	    try {
		    // Microphone device
		    if (!isPreferredDeviceInSet()) {
		        // The preferred value is read before the current device; if that engine read
		        // throws, the catch drops only this device's line.
		        sb.append(NLS.bind(Messages.htmlDeviceInNotSet, Preferences.getDeviceIn(), GIPSGeneral.getSoundDeviceIn()));
		    } else {
		        // A device with no preference adds nothing, since isPreferredDeviceInSet answers
		        // true for a null preference.
		        if (Preferences.getDeviceIn() != null) {
		            sb.append(NLS.bind(Messages.htmlDeviceInSet, Preferences.getDeviceIn()));
		        }
		    }
	    } catch (PhoneGridException pgEx) {
	        // ignore
	    }

	    try {
		    // Speaker device
		    if (!isPreferredDeviceOutSet()) {
		        sb.append(NLS.bind(Messages.htmlDeviceOutNotSet, Preferences.getDeviceOut(), GIPSGeneral.getSoundDeviceOut()));
		    } else {
		        if (Preferences.getDeviceOut() != null) {
		            sb.append(NLS.bind(Messages.htmlDeviceOutSet, Preferences.getDeviceOut()));
		        }
		    }
	    } catch (PhoneGridException pgEx) {
	        // ignore
	    }

	    try {
		    // Ringing device
		    if (!isPreferredDeviceRingSet()) {
		        sb.append(NLS.bind(Messages.htmlDeviceRingNotSet, Preferences.getDeviceRing(), GIPSGeneral.getSoundDeviceRing()));
		    } else {
		        if (Preferences.getDeviceRing() != null) {
		            sb.append(NLS.bind(Messages.htmlDeviceRingSet, Preferences.getDeviceRing()));
		        }
		    }
	    } catch (PhoneGridException pgEx) {
	        // ignore
	    }
	    
	    // All settings dialog
	    sb.append(Messages.htmlVoiceVideoPrefs);
	    
	    sb.append("</form>");
	    
	    // The whole markup is logged only when FINE is enabled, so the string is not built
	    // otherwise.
	    if (logger.isLoggable(Level.FINE)) {
	        logger.fine(sb.toString());
	    }
	    
	    // The second argument turns on tag parsing and the third leaves URLs as plain text.
	    _formText.setText(sb.toString(), true, false);
	}
	
	/**
	 * A missing preference counts as satisfied, the comparison is an exact, case-sensitive equals
	 * against the engine's current input device, and a read failure logs a warning and also
	 * answers true, so a failed read never reports a mismatch.
	 */
	private boolean isPreferredDeviceInSet() {
	    String deviceIn = Preferences.getDeviceIn();
	    if (deviceIn == null) {
	        return true;
	    }
	    
	    try {
	        return deviceIn.equals(GIPSGeneral.getSoundDeviceIn());
	    } catch (PhoneGridException pgEx) {
	        logger.log(Level.WARNING, "Unable to check is preferred microphone device set ", pgEx);
	    }
	    
	    return true;
	}
	
	/**
	 * Follows the same rules as isPreferredDeviceInSet, applied to the speaker device.
	 */
	private boolean isPreferredDeviceOutSet() {
	    String deviceOut = Preferences.getDeviceOut();
	    if (deviceOut == null) {
	        return true;
	    }
	    
	    try {
	        return deviceOut.equals(GIPSGeneral.getSoundDeviceOut());
	    } catch (PhoneGridException pgEx) {
	        logger.log(Level.WARNING, "Unable to check is preferred speaker device set ", pgEx);
	    }
	    
	    return true;
	}
	
	/**
	 * Follows the same rules as isPreferredDeviceInSet, applied to the ringing device.
	 */
	private boolean isPreferredDeviceRingSet() {
	    String deviceRing = Preferences.getDeviceRing();
	    if (deviceRing == null) {
	        return true;
	    }
	    
	    try {
	        return deviceRing.equals(GIPSGeneral.getSoundDeviceRing());
	    } catch (PhoneGridException pgEx) {
	        logger.log(Level.WARNING, "Unable to check is preferred ring device set ", pgEx);
	    }
	    
	    return true;
	}
}
