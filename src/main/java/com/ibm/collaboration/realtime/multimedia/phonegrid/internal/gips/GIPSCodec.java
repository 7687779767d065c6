/*
 * Describes one audio codec and, when the class loads, builds the table of codecs that the GIPS
 * engine reports. The static block asks GIPSGeneral for the count and for each codec, copies each
 * name into its RTP payload MIME, and binds known names to the public static fields by
 * case-insensitive comparison. The static block also builds WAV_RAW and WAV_PCMU locally with num
 * -1. getCodec(String) looks codecs up by name, getConstant maps a name to a fixed RTP payload
 * type, and getClone copies every field into a new instance. Equality and hashing use only the
 * name.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p> Part of the <em>guts</em> of the PhoneGrid package. Represents audio encoding and decoding (codec) 
 * algorithms. </p>
 */
public class GIPSCodec {

	/**
	 * The index the engine assigned to this codec, or -1 for the locally built WAV codecs. It is
	 * final, so getClone has to pass it through the constructor.
	 */
	private final int num;

	/**
	 * Stays null if getNumberCodecs throws before the assignment. If getCodec(i) throws partway
	 * through the loop, the remaining slots stay null.
	 */
	private static GIPSCodec[] codecs = null;

	
	/**
	 * Set to 16000 at the end of the static block. The field is not final, so it can be
	 * reassigned.
	 */
	public static int WIDEBAND_CODEC_FREQUENCY;

	/**
	 * Each named codec field stays null unless the engine reports a codec whose name matches. If
	 * several entries match, the last one in the loop is kept.
	 */
	public static GIPSCodec ILBC;

	public static GIPSCodec EG711U;

	public static GIPSCodec EG711A;

	public static GIPSCodec G729;
	public static GIPSCodec G7221;
	public static GIPSCodec G726_40;
	public static GIPSCodec G726_32;
	public static GIPSCodec G726_24;
	public static GIPSCodec G726_16;
	// -- SpecialCodecs
	public static GIPSCodec CN;
	public static GIPSCodec PCMU;
	public static GIPSCodec PCMA;
	public static GIPSCodec RED;
	public static GIPSCodec AUDIOTELEPHONE_EVENT;

	// / end SpecialCodec

	public static GIPSCodec ISAC;

	public static GIPSCodec IPCMWB;

	public static GIPSCodec WAV_RAW;

	public static GIPSCodec WAV_PCMU;

	// Constants
	public static final String CODEC_NAME_ILBC = "iLIBC";

	public static final String CODEC_NAME_ISAC = "ISAC";

	public static final String CODEC_NAME_EG711U = "EG711U";

	public static final String CODEC_NAME_EG711A = "EG711A";

	public static final String CODEC_NAME_IPCMWB = "IPCMWB";

	public static final String CODEC_NAME_PCMU = "PCMU";

	public static final String CODEC_NAME_PCMA = "PCMA";

	public static final String CODEC_NAME_G7221 = "G7221";

	public static final String CODEC_NAME_G726_40 = "G726-40";

	public static final String CODEC_NAME_G726_32 = "G726-32";

	public static final String CODEC_NAME_G726_24 = "G726-24";

	public static final String CODEC_NAME_G726_16 = "G726-16";

	public static final String CODEC_NAME_RED = "red";

	public static final String CODEC_NAME_AUDIO_TELEPHONE_EVENT = "audio/telephone-event";

	public static final String CODEC_NAME_CN = "CN";

	public static final String RTP_PAYLOAD_MIME_ILBC = "iLIBC";

	public static final String RTP_PAYLOAD_MIME_ISAC = "ISAC";

	public static final String RTP_PAYLOAD_MIME_EG711U = "EG711U";

	public static final String RTP_PAYLOAD_MIME_EG711A = "EG711A";

	public static final String RTP_PAYLOAD_MIME_IPCMWB = "IPCMWB";

	public static final String RTP_PAYLOAD_MIME_PCMU = "PCMU";

	public static final String RTP_PAYLOAD_MIME_PCMA = "PCMA";

	public static final String RTP_PAYLOAD_MIME_G7221 = "G7221";

	public static final String RTP_PAYLOAD_MIME_G726_40 = "G726-40";

	public static final String RTP_PAYLOAD_MIME_G726_32 = "G726-32";

	public static final String RTP_PAYLOAD_MIME_G726_24 = "G726-24";

	public static final String RTP_PAYLOAD_MIME_G726_16 = "G726-16";

	public static final String RTP_PAYLOAD_MIME_RED = "red";

	public static final String RTP_PAYLOAD_MIME_AUDIO_TELEPHONE_EVENT = "audio/telephone-event";

	public static final String RTP_PAYLOAD_MIME_CN = "CN";

	/**
	 * These are the values getConstant returns. The G7221 name maps only to the _32 variant;
	 * getConstant never returns the _24 or _16 types.
	 */
	public static final int RTP_PAYLOAD_TYPE_ILBC = 102;

	public static final int RTP_PAYLOAD_TYPE_ISAC = 103;

	public static final int RTP_PAYLOAD_TYPE_EG711U = 100;

	public static final int RTP_PAYLOAD_TYPE_EG711A = 101;

	public static final int RTP_PAYLOAD_TYPE_IPCMWB = 97;

	public static final int RTP_PAYLOAD_TYPE_PCMU = 0;

	public static final int RTP_PAYLOAD_TYPE_PCMA = 8;

	public static final int RTP_PAYLOAD_TYPE_G7221_32 = 110;

	public static final int RTP_PAYLOAD_TYPE_G7221_24 = 109;

	public static final int RTP_PAYLOAD_TYPE_G7221_16 = 108;

	public static final int RTP_PAYLOAD_TYPE_G726_40 = 118;

	public static final int RTP_PAYLOAD_TYPE_G726_32 = 98;

	public static final int RTP_PAYLOAD_TYPE_G726_24 = 116;

	public static final int RTP_PAYLOAD_TYPE_G726_16 = 115;

	public static final int RTP_PAYLOAD_TYPE_RED = 117;

	public static final int RTP_PAYLOAD_AUDIO_TELEPHONE_EVENT = 106;

	// End Constants

	public static final Logger logger = Logger.getLogger(GIPSCodec.class.getPackage().getName());

	public static final int FORMAT_PCM = 0, FORMAT_WAV = 1, FORMAT_ILBC = 2, FORMAT_MP3 = 3;

	/**
	 * Assigned ISAC after the table is built, so it is null when the engine reports no ISAC codec.
	 */
	private static GIPSCodec defaultCodec;

	static {

		// Uses the same class monitor as the static synchronized getters.
		synchronized (GIPSCodec.class) {
			try {
				if (codecs == null) {
					codecs = new GIPSCodec[GIPSGeneral.getNumberCodecs()];
					for (int i = 0; i < codecs.length; i++) {
						codecs[i] = GIPSGeneral.getCodec(i);
						String codecName = codecs[i].getName();

						// Because the MIME is copied from the name, lookups by name and lookups by
						// MIME see the same string for engine codecs.
						codecs[i].setRtpPayloadMime(codecs[i].getName());
						if (codecName.equalsIgnoreCase(CODEC_NAME_ILBC)) {

							ILBC = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_ISAC)) {

							ISAC = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_EG711U)) {
							EG711U = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_EG711A)) {
							EG711A = codecs[i];
						}

						if (codecName.equalsIgnoreCase(CODEC_NAME_IPCMWB)) {
							IPCMWB = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_PCMU)) {
							PCMU = codecs[i];
						}

						if (codecName.equalsIgnoreCase(CODEC_NAME_PCMA)) {
							PCMA = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_G7221)) {
							G7221 = codecs[i];
						}

						if (codecName.equalsIgnoreCase(CODEC_NAME_G726_40)) {
							G726_40 = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_G726_32)) {
							G726_32 = codecs[i];
						}

						if (codecName.equalsIgnoreCase(CODEC_NAME_G726_24)) {
							G726_24 = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_G726_16)) {
							G726_16 = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_RED)) {
							RED = codecs[i];
						}
						if (codecName.equalsIgnoreCase(CODEC_NAME_AUDIO_TELEPHONE_EVENT)) {
							AUDIOTELEPHONE_EVENT = codecs[i];

						}

						if (codecName.equalsIgnoreCase(CODEC_NAME_CN)) {
							if (codecs[i].getPayloadType() != 13 && codecs[i].getPayloadType() != 126) {
								codecs[i].setFrequency(16000);
								CN = codecs[i];
							}

						}

						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, LogMessages.GIPSCodec_13 + codecs[i]);
					}
				}
			} catch (PhoneGridException e) {
				try {
					GIPSErrorObserver.throwPGException(e.getCode());
				} catch (PhoneGridException e1) {
				}
			}

			// The WAV codecs are built even after a failure above. They are not placed in the
			// codecs array, so getCodec(String) never returns them.
			WAV_RAW = new GIPSCodec(-1);
			WAV_RAW.setName("L16");
			WAV_RAW.setFrequency(16000);

			WAV_PCMU = new GIPSCodec(-1);
			WAV_PCMU.setName("pcmu");
			WAV_PCMU.setFrequency(8000);
		}

		defaultCodec = ISAC; 
		WIDEBAND_CODEC_FREQUENCY=16000;

	}

	/**
	 * Fields left unset by the caller keep -1 or "N/A" until a setter runs.
	 */
	protected GIPSCodec(int num) {
		this.num = num;

	}

	int payloadType = -1;

	String name = "N/A";

	public int frequency = -1;

	int packetSize = -1;

	int channels = -1;

	int rate = -1;

	String rtpPayloadMime = "N/A";

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	public int getPayloadType() {
		return payloadType;
	}

	public void setPayloadType(int payloadType) {
		this.payloadType = payloadType;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String toString() {
		return "Codec " + name + ", " +
		"frequency " + frequency + ", " + "channels " + channels + ", " +

		"rate " + rate + ",pcsize " + packetSize + "," + "payloadType " + payloadType + ", " + "rtpPayloadMime=" + rtpPayloadMime;
	}

	public static synchronized GIPSCodec[] getAvailableCodecs() {
		return codecs;
	}

	/**
	 * Returns the first array entry that matches, or null if none does. An entry matches if its
	 * name equals the argument ignoring case, if its MIME equals the argument, or if the
	 * uppercased argument starts with the MIME. For example, "G726-32/8000" matches the entry
	 * whose MIME is "G726-32" by prefix. Because of prefix matching, array order decides which
	 * entry wins. A null argument, or a table that was never built, causes a NullPointerException.
	 */
	public static synchronized GIPSCodec getCodec(String codecName) {
		GIPSCodec codec = null;

		codecName = codecName.toUpperCase();

		for (int i = 0; i < codecs.length; i++) {
			GIPSCodec aCodec = codecs[i];
			String code = aCodec.getRtpPayloadMime().toUpperCase();

			if (aCodec.getName().equalsIgnoreCase(codecName) || codecName.equalsIgnoreCase(code) || codecName.startsWith(code)) {
				codec = codecs[i];
				break;
			}

		}

		return codec;
	}

	public static GIPSCodec getDefaultCodec() {
		return defaultCodec;
	}

	public static void setDefaultCodec(GIPSCodec defaultCodec) {
		GIPSCodec.defaultCodec = defaultCodec;
	}

	/**
	 * Two codecs with the same name are equal even if their payload type, frequency or num differ.
	 * This is consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GIPSCodec))
			return false;

		return ((GIPSCodec) obj).name.equals(this.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public int getNum() {
		return num;
	}

	/**
	 * Works only from the name and ignores the payloadType field. For example, "g7221" gives 110.
	 * CN, the WAV names and any other unlisted name give -1.
	 */
	public int getConstant() {
		int payloadType = -1;

		if (name.equalsIgnoreCase(CODEC_NAME_ILBC)) {
			payloadType = RTP_PAYLOAD_TYPE_ILBC;
			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_ISAC)) {
			payloadType = RTP_PAYLOAD_TYPE_ISAC;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_EG711U)) {
			payloadType = RTP_PAYLOAD_TYPE_EG711U;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_EG711A)) {
			payloadType = RTP_PAYLOAD_TYPE_EG711A;

			return payloadType;
		}

		if (name.equalsIgnoreCase(CODEC_NAME_IPCMWB)) {
			payloadType = RTP_PAYLOAD_TYPE_IPCMWB;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_PCMU)) {
			payloadType = RTP_PAYLOAD_TYPE_PCMU;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_PCMA)) {
			payloadType = RTP_PAYLOAD_TYPE_PCMA;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_G7221)) {
			payloadType = RTP_PAYLOAD_TYPE_G7221_32;

			return payloadType;
		}

		if (name.equalsIgnoreCase(CODEC_NAME_G726_40)) {
			payloadType = RTP_PAYLOAD_TYPE_G726_40;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_G726_32)) {
			payloadType = RTP_PAYLOAD_TYPE_G726_32;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_G726_24)) {
			payloadType = RTP_PAYLOAD_TYPE_G726_24;

			return payloadType;
		}
		if (name.equalsIgnoreCase(CODEC_NAME_G726_16)) {
			payloadType = RTP_PAYLOAD_TYPE_G726_16;

			return payloadType;
		}

		if (name.equalsIgnoreCase(CODEC_NAME_RED)) {
			payloadType = RTP_PAYLOAD_TYPE_RED;

			return payloadType;
		}

		if (name.equalsIgnoreCase(CODEC_NAME_AUDIO_TELEPHONE_EVENT)) {
			payloadType = RTP_PAYLOAD_AUDIO_TELEPHONE_EVENT;

			return payloadType;

		}
		return payloadType;
	}

	public String getRtpPayloadMime() {
		return rtpPayloadMime;
	}

	public void setRtpPayloadMime(String rtpPayloadMime) {
		this.rtpPayloadMime = rtpPayloadMime;
	}

	/**
	 * The copy has the same num and name as the original, so it is equal to it and hashes the
	 * same, while changes to the copy do not affect the original's fields.
	 */
	public static GIPSCodec getClone(GIPSCodec codec1) {
		GIPSCodec codec = new GIPSCodec(codec1.getNum());
		codec.setChannels(codec1.getChannels());
		codec.setFrequency(codec1.getFrequency());
		codec.setName(codec1.getName());
		codec.setPacketSize(codec1.getPacketSize());
		codec.setPayloadType(codec1.getPayloadType());
		codec.setRate(codec1.getRate());
		codec.setRtpPayloadMime(codec1.getRtpPayloadMime());

		return codec;
	}
}
