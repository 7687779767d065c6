/*
 * Reports media channel state for the diagnostics view, which shows it only in advanced
 * diagnostics mode. The state is 2 while GIPSChannel.activeChannels holds any entry, otherwise 1.
 * dump logs the device preferences and general engine details. When any channel is active, it also
 * logs one block per active channel, looking each one up from the id strings in activeChannels.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;

import java.util.Date;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;

public class ChannelDiagnostic extends BaseCallDiagnostic {

	private ChannelViewer _channelViewer;

	@Override
	public void createContents(CallDiagnosticsHandler handler) {
		super.createContents(handler);
		Composite parent = handler.getParent();

		// The viewer is built directly on the handler's parent composite.
		_channelViewer = new ChannelViewer(parent);
	}

	@Override
	public int getDiagnosticState() {
		if (!GIPSChannel.activeChannels.isEmpty()) {
			return 2;
		}
		return 1;
	}

	@Override
	public boolean isVisible() {
	  return Activator.isShowAdvancedDiagnostics();
	}

	@Override
	public void dump(Logger logger) {
		dump(logger, "Device Preferences", dumpDevicePrefs());
		dump(logger, "GIPS General", dumpGIPSGeneral());
		// Each active-channel entry is an id string that must parse as a decimal int before the
		// channel can be looked up. The "GIPS Channels" section is logged only when at least one
		// entry exists.
		Iterator<String> it = GIPSChannel.activeChannels.iterator();
		if (it.hasNext()) {
			StringBuilder builder = new StringBuilder();
			while (it.hasNext()) {
				builder.append(dump(GIPSChannel.getChannel(Integer
						.parseInt(it.next()))));
				if (it.hasNext()) {
					builder.append(lineSeparator);
				}
			}
			dump(logger, "GIPS Channels", builder.toString());
		}
	}

	ChannelViewer getChannelViewer() {
		return _channelViewer;
	}

	/**
	 * Writes one labelled line per field. The last RTP receive time is a millisecond timestamp
	 * rendered with the shared timeFormat.
	 */
	private String dump(GIPSChannel channel) {
		StringBuilder builder = new StringBuilder();
		builder.append("  Id:                  ").append(channel.getId())
				.append(lineSeparator);
		builder.append("  Playing Out:         ")
				.append(ChannelViewer.isPlayingOut(channel)).append(lineSeparator);
		builder.append("  Bytes Received:      ")
				.append(channel.getBytesReceived()).append(lineSeparator);
		builder.append("  Bytes Sent:          ").append(channel.getBytesSent())
				.append(lineSeparator);
		builder.append("  RTP Packet Received: ")
				.append(timeFormat.format(new Date(channel
						.getRTPPacketLastReceivedTime())))
				.append(lineSeparator);
		builder.append("  Receive Codec:\t      ")
				.append(channel.getReceiveCodec().getName())
				.append(lineSeparator);
		builder.append("  Output Level:        ")
				.append(channel.getOutputLevel()).append(lineSeparator);
		builder.append("  SSRC:                ").append(channel.getSSRC())
				.append(lineSeparator);
		builder.append("  Sending IP:          ").append(channel.getSendingIP())
				.append(lineSeparator);
		builder.append("  Sendign Socket:      ")
				.append(channel.getSendingSocket()).append(lineSeparator);
		builder.append("  Receiving Port:      ")
				.append(channel.getReceivingPort()).append(lineSeparator);

		return builder.toString();
	}

	private String dumpDevicePrefs() {
		StringBuilder builder = new StringBuilder();
		builder.append("  Microphone:  ").append(Preferences.getDeviceIn())
				.append(lineSeparator);
		builder.append("  Speakers:    ").append(Preferences.getDeviceOut())
				.append(lineSeparator);
		builder.append("  Ringing:     ").append(Preferences.getDeviceRing())
				.append(lineSeparator);
		builder.append("  Camera:      ").append(Preferences.getCameraDevice())
				.append(lineSeparator);

		return builder.toString();
	}

	/**
	 * A PhoneGridException from any call ends the block early and returns only the lines appended
	 * so far, so the output can be partial.
	 */
	private String dumpGIPSGeneral() {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append("  Version:         ").append(getGIPSVersion())
					.append(lineSeparator);
			builder.append("  Last Error:      ")
					.append(GIPSGeneral.getLastError()).append(lineSeparator);
			builder.append("  Device In:       ")
					.append(GIPSGeneral.getSoundDeviceIn())
					.append(lineSeparator);
			builder.append("  Device Out:      ")
					.append(GIPSGeneral.getSoundDeviceOut())
					.append(lineSeparator);
			builder.append("  Device Ring:     ")
					.append(GIPSGeneral.getSoundDeviceRing())
					.append(lineSeparator);
			builder.append("  Mic Volume:      ")
					.append(GIPSGeneral.getMicVolume()).append(lineSeparator);
			builder.append("  Speaker Volume:  ")
					.append(GIPSGeneral.getSpeakerVolume()).append(lineSeparator);
			builder.append("  Last Audio In:   ")
					.append(GIPSGeneral.getLastAudioInDeviceName()).append(lineSeparator);
			builder.append("  Last Audio Out:  ")
					.append(GIPSGeneral.getLastAudioOutDeviceName()).append(lineSeparator);
			builder.append("  System CPU:      ")
					.append(GIPSGeneral.getSystemCPULoad()).append(lineSeparator);
			builder.append("  Codecs:          ");
			int count = GIPSGeneral.getNumberCodecs();
			// Joins the codec names with commas and no trailing comma. For example, a count of 3
			// gives "a,b,c", and a count of 0 leaves the line empty.
			for (int i = 0; i < count; i++) {
				builder.append(GIPSGeneral.getCodec(i).getName());
				if (i + 1 < count) {
					builder.append(",");
				}
			}
			builder.append(lineSeparator);
		} catch (PhoneGridException ex) {
			// ignore
		}
		return builder.toString();
	}

	private String getGIPSVersion() throws PhoneGridException {
		// Filter the version to a single line since the version may
		// contain multiple lines of information.
		String version = GIPSGeneral.getVersion();
		// Only the platform line separator is searched for, so a version that uses a different
		// line ending is returned whole.
		int index = version.indexOf(lineSeparator);
		if (index != -1) {
			version = version.substring(0, index);
		}
		return version;
	}
}
