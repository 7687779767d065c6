package com.ibm.collaboration.realtime.telephony.internal.media;

import java.util.Properties;

/**
 * One record of the media statistics of a call's channel (media event type 116 carries a list of
 * them): the participant and channel it is about and its measured values, as the media engine
 * reports them (by name, as text).
 */
public class MediaEventMFWStatistics implements Comparable<MediaEventMFWStatistics> {
	private final Properties _values;
	/** Read directly by the performance dialog. */
	public final String strParticipantName, channelName, packetLoss;

	public MediaEventMFWStatistics(Properties values) {
		// A null set becomes empty, so every getter returns null instead of throwing.
		_values = values == null ? new Properties() : values;
		// The public fields are copied once. Later changes to the Properties show in the getters,
		// not in these fields.
		strParticipantName = getStrParticipantName();
		channelName = getChannelName();
		packetLoss = getPacketLoss();
	}

	public String getStrParticipantName() {
		return _values.getProperty("strParticipantName"); //$NON-NLS-1$
	}

	public String getChannelName() {
		return _values.getProperty("channelName"); //$NON-NLS-1$
	}

	public String getVideoFormat() {
		return _values.getProperty("videoFormat"); //$NON-NLS-1$
	}

	public String getVideoFrameRate() {
		return _values.getProperty("videoFrameRate"); //$NON-NLS-1$
	}

	public String getAudioRate() {
		return _values.getProperty("audioRate"); //$NON-NLS-1$
	}

	public String getVideoRateUsed() {
		return _values.getProperty("videoRateUsed"); //$NON-NLS-1$
	}

	public String getAudioPacketsLost() {
		return _values.getProperty("audioPacketsLost"); //$NON-NLS-1$
	}

	public String getVideoPacketsLost() {
		return _values.getProperty("videoPacketsLost"); //$NON-NLS-1$
	}

	public String getPacketLoss() {
		return _values.getProperty("packetLoss"); //$NON-NLS-1$
	}

	public String getAudioJitter() {
		return _values.getProperty("audioJitter"); //$NON-NLS-1$
	}

	public String getVideoJitter() {
		return _values.getProperty("videoJitter"); //$NON-NLS-1$
	}

	public String getRoundTripTime() {
		return _values.getProperty("roundTripTime"); //$NON-NLS-1$
	}

	public String getAudioProtocol() {
		return _values.getProperty("audioProtocol"); //$NON-NLS-1$
	}

	public String getVideoProtocol() {
		return _values.getProperty("videoProtocol"); //$NON-NLS-1$
	}

	/** Records sort by participant name (ignoring case), so that a participant's channels stand together. */
	public int compareTo(MediaEventMFWStatistics other) {
		// A missing name sorts as the empty string, ahead of all named records.
		String a = strParticipantName == null ? "" : strParticipantName; //$NON-NLS-1$
		String b = other.strParticipantName == null ? "" : other.strParticipantName; //$NON-NLS-1$
		// Records of the same participant, or whose names differ only in case, compare as 0; a
		// sorted set would keep just one of them.
		return a.compareToIgnoreCase(b);
	}
}
