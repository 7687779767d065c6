/*
 * Describes one video encoding setup (payload MIME and type, frame size, bit rates, frame rate,
 * level and engine parameters) and builds such setups from semicolon-separated key=value tags.
 * When the class loads, it asks the video engine for its codecs, keeps them as templates and picks
 * out the VP71, H263, H264 and I420 ones by MIME. If a file named by a preference can be read, its
 * tags then replace the built-in tag list. Parsing a tag clones the engine template whose MIME
 * matches the codec= key, then overwrites size, rates, level and description from the tag. The
 * list queries parse every tag afresh and filter the results by MIME text, SDP limits, or exact
 * size and rates.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.math.Fraction;

/***
 * A class describing a video codec used for video
 */
public class GIPSVideoCodec {
	/**
	 * Payload type and MIME are copied from the engine codec. The MIME is what tags and lookups
	 * match against, always ignoring case.
	 */
	int rtpPayloadType;
	String rtpPayloadMime;
	int bitRate;
	int maxBitRate;
	int frameRate;
	int height;
	int width;
	int quality;
	int level;
	/**
	 * For H264 this holds the packetization mode that setPacketizationMode stores.
	 */
	int codecSpecificParameter;
	int configurationParameterSize;
	/**
	 * Starts as the empty string, and the setter maps null to the empty string.
	 */
	String configurationParameters = "";
	int minBitRate;
	int profile;
	int complexity;
	String dependency;
	GIPSVideoLayerRange layerRange;
	/**
	 * Stays null until a tag's description= key sets it, because getClone does not copy it. The
	 * SDP lookup therefore compares against the tag's own description text.
	 */
	String description = null;
	/**
	 * These are the values setPacketizationMode stores in codecSpecificParameter for modes 0 and
	 * 1.
	 */
	public static int GIPS_H264SingleMode = 0; /* single-NAL pkt only */
	public static int GIPS_H264NonInterLeavedMode = 1;
	public static final String RTP_PAYLOAD_MIME_VP71 = "VP71";
	public static final String RTP_PAYLOAD_MIME_H263 = "H263";
	public static final String RTP_PAYLOAD_MIME_H264 = "H264";
	public static final String RTP_PAYLOAD_MIME_I420 = "I420";

	/**
	 * Holds the engine codecs used as templates for tag parsing. If the engine query in the static
	 * block fails, it stays null or partly filled, and a codec= key then throws inside
	 * getGIPSVideCodec, which logs and returns null.
	 */
	private static GIPSVideoCodec[] availableCodes = null;
	/**
	 * The static block sets this to the engine codec whose MIME matches, ignoring case. It stays
	 * null if the engine offers no such codec.
	 */
	public static GIPSVideoCodec VP71 = null;
	public static GIPSVideoCodec H263 = null;
	public static GIPSVideoCodec H264 = null;
	public static GIPSVideoCodec I420 = null;

	/**
	 * Declared before the static block because that block logs through it during class loading.
	 */
	public static final Logger logger = Logger.getLogger(GIPSVideoCodec.class.getPackage().getName());
	
	/**
	 * Each entry is one tag. codec= selects an engine codec by MIME, ignoring case so h264 also
	 * matches, and the other keys overwrite its fields. getGIPSVideoCodecs keeps this order, so
	 * callers see the entries top-down.
	 */
	public static final String[] DEFAULT_VIDEO_RESOLUTION_TAGS = new String[] {
				"codec=H263;width=704;height=576;bit-rate=1024;min-bit-rate=1024;max-bit-rate=1024;frame-rate=12;level=13;description=4CIF 704x576@12fps 1024kbps", //$NON-NLS-1$
				"codec=H263;width=352;height=288;bit-rate=512;min-bit-rate=512;max-bit-rate=512;frame-rate=30;level=13;description=CIF 352x288@30fps 512kbps", //$NON-NLS-1$
				"codec=H263;width=352;height=288;bit-rate=384;min-bit-rate=384;max-bit-rate=384;frame-rate=30;level=13;description=CIF 352x288@15fps 384kbps", //$NON-NLS-1$
				"codec=H263;width=176;height=144;bit-rate=192;min-bit-rate=192;max-bit-rate=192;frame-rate=30;level=13;description=QCIF 176x144@30fps 192kbps", //$NON-NLS-1$
				"codec=H263;width=128;height=96;bit-rate=64;min-bit-rate=64;max-bit-rate=64;frame-rate=30;level=13;description=SQCIF 128x96@30fps 64kbps", //$NON-NLS-1$
				"codec=H264;width=1280;height=720;bit-rate=2048;min-bit-rate=1984;max-bit-rate=4096;frame-rate=60;level=40;description=HD-720p 1280x720@60fps 4096kbps", //$NON-NLS-1$
				"codec=H264;width=1920;height=1080;bit-rate=4096;min-bit-rate=2048;max-bit-rate=10240;frame-rate=30;level=40;description=WIDE FULL HD 1920x1080@30fps 10240kbps", //$NON-NLS-1$
				"codec=H264;width=1440;height=1080;bit-rate=2048;min-bit-rate=1024;max-bit-rate=8192;frame-rate=30;level=40;description=FULL HD 1440x1080@30fps 8192kbps", //$NON-NLS-1$
				"codec=H264;width=960;height=720;bit-rate=2048;min-bit-rate=1024;max-bit-rate=4096;frame-rate=60;level=32;description=HD 960x720@60fps 4096kbps", //$NON-NLS-1$
				"codec=H264;width=1024;height=768;bit-rate=2048;min-bit-rate=1024;max-bit-rate=6144;frame-rate=35;level=31;description=XGA 1024x768@35fps 6144kbps", //$NON-NLS-1$
				"codec=H264;width=1280;height=720;bit-rate=2048;min-bit-rate=1024;max-bit-rate=2048;frame-rate=30;level=31;description=HD-720p 1280x720@30fps 2048kbps", //$NON-NLS-1$
				"codec=H264;width=1280;height=720;bit-rate=1472;min-bit-rate=768;max-bit-rate=1472;frame-rate=30;level=31;description=HD-720p 1280x720@30fps 1472kbps", //$NON-NLS-1$
				"codec=H264;width=1280;height=720;bit-rate=768;min-bit-rate=384;max-bit-rate=1024;frame-rate=30;level=31;description=HD-720p 1280x720@30fps 1024kbps", //$NON-NLS-1$
				"codec=H264;width=1280;height=720;bit-rate=512;min-bit-rate=256;max-bit-rate=768;frame-rate=30;level=31;description=HD-720p 1280x720@30fps 768kbps", //$NON-NLS-1$
				"codec=H264;width=960;height=720;bit-rate=1024;min-bit-rate=512;max-bit-rate=2048;frame-rate=30;level=31;description=HD 960x720@30fps 2048kbps", //$NON-NLS-1$
				"codec=h264;width=720;height=432;bit-rate=768;min-bit-rate=384;max-bit-rate=1024;frame-rate=30;level=31;description=432P 720x432@30fps 1024kbps", //$NON-NLS-1$
				"codec=h264;width=720;height=432;bit-rate=512;min-bit-rate=256;max-bit-rate=768;frame-rate=30;level=31;description=432P 720x432@30fps 768kbps", //$NON-NLS-1$
				"codec=h264;width=720;height=432;bit-rate=384;min-bit-rate=192;max-bit-rate=512;frame-rate=30;level=31;description=432P 720x432@30fps 512kbps", //$NON-NLS-1$
				"codec=H264;width=640;height=480;bit-rate=384;min-bit-rate=192;max-bit-rate=512;frame-rate=30;level=31;description=VGA 640x480@30fps 512kbps", //$NON-NLS-1$
				"codec=H264;width=704;height=576;bit-rate=512;min-bit-rate=256;max-bit-rate=512;frame-rate=25;level=31;description=4CIF 704x576@25fps 512kbps", //$NON-NLS-1$
				"codec=H264;width=640;height=480;bit-rate=512;min-bit-rate=256;max-bit-rate=1024;frame-rate=30;level=30;description=VGA 640x480@30fps 1024kbps", //$NON-NLS-1$
				"codec=H264;width=640;height=480;bit-rate=384;min-bit-rate=192;max-bit-rate=384;frame-rate=30;level=30;description=VGA 640x480@30fps 384kbps", //$NON-NLS-1$
				"codec=h264;width=512;height=288;bit-rate=384;min-bit-rate=192;max-bit-rate=384;frame-rate=30;level=30;description=W288P 512x288@30fps 384kbps", //$NON-NLS-1$
				"codec=H264;width=704;height=576;bit-rate=768;min-bit-rate=384;max-bit-rate=1536;frame-rate=25;level=30;description=4CIF 704x576@25fps 1536kbps", //$NON-NLS-1$
				"codec=H264;width=640;height=480;bit-rate=384;min-bit-rate=192;max-bit-rate=896;frame-rate=15;level=22;description=VGA 640x480@15fps 896kbps", //$NON-NLS-1$
				"codec=H264;width=704;height=576;bit-rate=512;min-bit-rate=256;max-bit-rate=1024;frame-rate=12;level=22;description=4CIF 704x576@12fps 1024kbps", //$NON-NLS-1$
				"codec=h264;width=512;height=288;bit-rate=320;min-bit-rate=128;max-bit-rate=320;frame-rate=30;level=21;description=W288P 512x288@30fps 320kbps", //$NON-NLS-1$
				"codec=H264;width=352;height=288;bit-rate=384;min-bit-rate=192;max-bit-rate=768;frame-rate=30;level=20;description=CIF 352x288@30fps 768kbps", //$NON-NLS-1$
				"codec=H264;width=352;height=288;bit-rate=256;min-bit-rate=128;max-bit-rate=512;frame-rate=30;level=13;description=CIF 352x288@30fps 512kbps", //$NON-NLS-1$
				"codec=H264;width=176;height=144;bit-rate=128;min-bit-rate=64;max-bit-rate=384;frame-rate=30;level=12;description=QCIF 176x144@30fps 384kbps", //$NON-NLS-1$
				"codec=H264;width=320;height=240;bit-rate=128;min-bit-rate=64;max-bit-rate=384;frame-rate=20;level=12;description=QVGA 320x240@20fps 384kbps", //$NON-NLS-1$
				"codec=H264;width=352;height=288;bit-rate=192;min-bit-rate=128;max-bit-rate=384;frame-rate=15;level=12;description=CIF 352x288@15fps 384kbps", //$NON-NLS-1$
				"codec=H264;width=176;height=144;bit-rate=64;min-bit-rate=48;max-bit-rate=192;frame-rate=30;level=11;description=QCIF 176x144@30fps 192kbps", //$NON-NLS-1$
				"codec=H264;width=320;height=240;bit-rate=64;min-bit-rate=48;max-bit-rate=192;frame-rate=10;level=11;description=QVGA 320x240@10fps 192kbps", //$NON-NLS-1$
				"codec=H264;width=128;height=96;bit-rate=48;min-bit-rate=32;max-bit-rate=128;frame-rate=30;level=10;description=SQCIF 128x96@30fps 128kbps", //$NON-NLS-1$
				"codec=H264;width=128;height=96;bit-rate=32;min-bit-rate=32;max-bit-rate=64;frame-rate=30;level=10;description=SQCIF 128x96@30fps 64kbps", //$NON-NLS-1$
				"codec=H264;width=176;height=144;bit-rate=48;min-bit-rate=32;max-bit-rate=128;frame-rate=15;level=10;description=QCIF 176x144@15fps 128kbps", //$NON-NLS-1$
				"codec=H264;width=176;height=144;bit-rate=32;min-bit-rate=32;max-bit-rate=64;frame-rate=15;level=10;description=QCIF 176x144@15fps 64kbps" //$NON-NLS-1$
	};
	
	/**
	 * Every list query reads this array. It shares the default array unless the static block
	 * replaces it wholesale with tags loaded from a file.
	 */
	public static String[] VIDEO_RESOLUTION_TAGS = DEFAULT_VIDEO_RESOLUTION_TAGS;
	
	/**
	 * Preference key whose value is the path of a file holding one tag per line.
	 */
	public static final String VIDEO_RESOLUTION_TAG_FILE = "videoResolutionTagFile";
	
	static {
		// Load the codecs supported by the video engine
		try {
			// Static initializers run in textual order, so this block runs after the '= null'
			// initializers above and its assignments stick. Moving the block above those
			// declarations would reset VP71 through I420 to null.
			GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
			int numberCodecs = gipsVideo.getNumberOfCodecs();
			availableCodes = new GIPSVideoCodec[numberCodecs];

			// If a later codec has the same MIME, it replaces the earlier one in the named field,
			// but every codec stays in availableCodes.
			for(int i = 0; i < numberCodecs; i++) {
				availableCodes[i] = gipsVideo.getCodec(i);
				if(availableCodes[i].getRtpPayloadMime().compareToIgnoreCase(RTP_PAYLOAD_MIME_VP71) == 0)
					VP71 = availableCodes[i];
				else if(availableCodes[i].getRtpPayloadMime().compareToIgnoreCase(RTP_PAYLOAD_MIME_H263) == 0)
					H263 = availableCodes[i];
				else if(availableCodes[i].getRtpPayloadMime().compareToIgnoreCase(RTP_PAYLOAD_MIME_H264) == 0)
					H264 = availableCodes[i];
				else if(availableCodes[i].getRtpPayloadMime().compareToIgnoreCase(RTP_PAYLOAD_MIME_I420) == 0)
					I420 = availableCodes[i];
			}
		} catch (GIPSVideoException e) {
			logger.severe("GIPS Video Codec Error = " + e.getReason()); //$NON-NLS-1$
			// After the failure is logged and reported to the client, class loading still goes on
			// to the tag override below.
			Client.getInstance().videoError(e);
		}
		
		// Override the default video resolution tags if specified by the preferences
		BufferedReader reader = null;
		try {
			String filePath = PhonegridPlugin.getDefault().getPluginPreferences().getString(VIDEO_RESOLUTION_TAG_FILE);
			// A null or empty path keeps the built-in tags.
			if (filePath!=null && !filePath.equals("")) { //$NON-NLS-1$
				List loadedTags = new ArrayList();
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
				String tag = null;
				while ((tag=reader.readLine())!=null) {
					// Blank lines and lines whose first character is '#' are skipped. Lines are
					// not trimmed, so a '#' line with leading spaces is kept as a tag.
					if (!tag.equals("") && !tag.startsWith("#")) { //$NON-NLS-1$ //$NON-NLS-2$
						loadedTags.add(tag);
					}
				}
				// Assigned only after the whole file has been read, so a read error leaves the
				// built-in tags in place. An empty file gives an empty tag list, and the list
				// queries then return no codecs.
				VIDEO_RESOLUTION_TAGS = (String[])loadedTags.toArray(new String[loadedTags.size()]);
			}
		} catch (Throwable e) {
			// Any failure here, including a missing plugin or file, is only logged.
			logger.log(Level.WARNING,e.toString(),e);
		} finally {
			// The reader is closed even after a failure, and a close error is logged rather than
			// thrown.
			if (reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.log(Level.WARNING,e.toString(),e);
				}
			}
		}		
	}
	
	
	/**
	 * Returns the video codecs available from the video engine.
	 *
	 * @return the available codecs
	 */
	public static GIPSVideoCodec[] getAvailableCodecs() {
		// Returns the shared array itself, so a caller writing into it changes the templates that
		// tag parsing clones.
		return availableCodes;
	}

	/**
	 * Copies every field except complexity, dependency, layerRange and description into a new
	 * object, so parsing a tag never alters the engine templates.
	 */
	public static GIPSVideoCodec getClone(GIPSVideoCodec codec) {
		GIPSVideoCodec gipsVideoCodec = new GIPSVideoCodec();
		gipsVideoCodec.setRtpPayloadType(codec.getRtpPayloadType());
		gipsVideoCodec.setRtpPayloadMime(codec.getRtpPayloadMime());
		gipsVideoCodec.setBitRate(codec.getBitRate());
		gipsVideoCodec.setMaxBitRate(codec.getMaxBitRate());
		gipsVideoCodec.setFrameRate(codec.getFrameRate());
		gipsVideoCodec.setHeight(codec.getHeight());
		gipsVideoCodec.setWidth(codec.getWidth());
		gipsVideoCodec.setQuality(codec.getQuality());
		gipsVideoCodec.setLevel(codec.getLevel());
		gipsVideoCodec.setCodecSpecificParameter(codec.getCodecSpecificParameter());
		gipsVideoCodec.setConfigurationParameterSize(codec.getConfigurationParameterSize());
		gipsVideoCodec.setConfigurationParameters(codec.getConfigurationParameters());
		gipsVideoCodec.setProfile(codec.getProfile());
		gipsVideoCodec.setMinBitRate(codec.getMinBitRate());

		return gipsVideoCodec;
	}

	/**
	 * Builds a list whose head is the codec matching sdpFormatDescription exactly, followed by
	 * codecs whose level, max bit rate and frame rate fit the SDP limits. An sdpLevel or
	 * sdpFrameRate of -1 disables that check.
	 */
	public static List<GIPSVideoCodec> getGIPSVideoCodecs(String description, String sdpFormatDescription, int maxSDPBitRate, int sdpFrameRate, int sdpLevel) {
		// Example with sdpLevel 31, maxSDPBitRate 1024, sdpFrameRate 30 and no description match:
		// the tag for HD-720p 1280x720@30fps 1024kbps (level 31, max 1024, 30 fps) is kept, while
		// the 1472kbps one is dropped because its max of 1472 exceeds 1024.
		List<GIPSVideoCodec> arrayList = new ArrayList<GIPSVideoCodec>();

		// Tags are parsed anew on each call, so the returned codecs are fresh objects the caller
		// may change.
		List allVideoCodecs = getGIPSVideoCodecs(description);

		for (int i = 0; i < allVideoCodecs.size(); i++) {
			GIPSVideoCodec codec = (GIPSVideoCodec) allVideoCodecs.get(i);
			// Each exact match is inserted at index 0, so if several tags match, the last one ends
			// up first. When sdpFormatDescription is non-null, every tag must carry a description=
			// key, since a null description throws here.
			if (sdpFormatDescription != null && codec.getDescription().equals(sdpFormatDescription))
				arrayList.add(0, codec);
			else {
				if (sdpLevel == -1 || (sdpLevel != -1 && sdpLevel >= codec.getLevel())) {
					// maxSDPBitRate has no -1 bypass, so a negative value rejects every tag with a
					// positive max bit rate.
					if (maxSDPBitRate >= codec.getMaxBitRate())	{
						// A codec is kept only if its frame rate, level and bit rate are all
						// at most the SDP values; an sdpFrameRate of -1 disables the frame-rate check.
						if(sdpFrameRate == -1 || sdpFrameRate >= codec.getFrameRate()) {
							arrayList.add(codec);
						}
					}
				}
			}
		}

		// If no tag matched the SDP description, the description itself is parsed as a tag and put
		// first. A remote format missing from the tag list can thus still head the result; if
		// parsing returns null, nothing is added.
		GIPSVideoCodec tmpCodec = arrayList.size() > 0 ? arrayList.get(0) : null;
		if (sdpFormatDescription!=null && (tmpCodec==null || (!sdpFormatDescription.equals(tmpCodec.getDescription()) ))) {

			GIPSVideoCodec gipsVideoCodec1 = getGIPSVideCodec(sdpFormatDescription);
			if(gipsVideoCodec1 != null) {
				arrayList.add(0, gipsVideoCodec1);
			}
		}

		return arrayList;
	}

	/**
	 * Each of width, height, framerate and bitrate is either -1, meaning any value, or must equal
	 * the codec's field exactly; bitrate is compared with the max bit rate. Example: 640, 480, -1,
	 * 30 with the default tags keeps the three H264 VGA 30 fps entries (512, 1024 and 384 kbps) in
	 * tag order.
	 */
	public static List<GIPSVideoCodec> getGIPSVideoCodecs(String description, int width, int height, int bitrate, int framerate) {
		List arrayList = new ArrayList();

		List allVideoCodecs = getGIPSVideoCodecs(description);

		for (Iterator iterator = allVideoCodecs.iterator(); iterator.hasNext();) {
			GIPSVideoCodec codec = (GIPSVideoCodec) iterator.next();
			if((width == -1 || (width != -1 && codec.getWidth() == width)) &&
					(height == -1 || (height != -1 && codec.getHeight() == height)) &&
					(framerate == -1 || (framerate != -1 && codec.getFrameRate() == framerate)) &&
					(bitrate == -1 || (bitrate != -1 && codec.getMaxBitRate() == bitrate))) {
				arrayList.add(codec);
			}
		}

		return arrayList;
	}

	/**
	 * Reads tokens as key/value pairs split on ';' and '='. StringTokenizer drops empty tokens, so
	 * an empty value shifts every later pair. codec= must come first: any other key before it
	 * calls a setter on null, and the catch logs and returns null. An unknown MIME also leaves the
	 * codec null, unknown keys are ignored, and a number that fails to parse returns the codec as
	 * filled up to that key.
	 */
	public static GIPSVideoCodec getGIPSVideCodec(String description) {
		GIPSVideoCodec codec = null;
		try {
			StringTokenizer st = new StringTokenizer(description, ";="); //$NON-NLS-1$

			for (; st.hasMoreTokens();) {
				String token = st.nextToken().trim();
				String values = null;
				// A trailing key with no value is skipped.
				if (st.hasMoreTokens()) {
					values = st.nextToken().trim();
				}

				if(token != null && values != null) {
					if (token.equals("codec".intern())) { //$NON-NLS-1$
						for(int i = 0; i < availableCodes.length; i++) {
							if (availableCodes[i].getRtpPayloadMime().equalsIgnoreCase(values)) {
								// The first template with that MIME is cloned. A second codec= key
								// would replace the codec built so far.
								codec = getClone(availableCodes[i]); 
								break;
							}
						}
					} else if (token.equals("width".intern())) { //$NON-NLS-1$
						codec.setWidth(Integer.parseInt(values));
					} else if (token.equals("height".intern())) { //$NON-NLS-1$
						codec.setHeight(Integer.parseInt(values));
					} else if (token.equals("bit-rate".intern())) { //$NON-NLS-1$
						codec.setBitRate(Integer.parseInt(values));
					} else if (token.equals("min-bit-rate".intern())) { //$NON-NLS-1$
						codec.setMinBitRate(Integer.parseInt(values));
					} else if (token.equals("max-bit-rate".intern())) { //$NON-NLS-1$
						codec.setMaxBitRate(Integer.parseInt(values));
					} else if (token.equals("frame-rate".intern())) { //$NON-NLS-1$
						codec.setFrameRate(Integer.parseInt(values));
					} else if (token.equals("level".intern())) { //$NON-NLS-1$
						codec.setLevel(Integer.parseInt(values));
					} else if (token.equals("description".intern())) { //$NON-NLS-1$
						codec.setDescription(values);
					}		
				}
			}
		} catch (Throwable e) {
			logger.log(Level.WARNING,e.toString(),e);
		}
		
		return codec;
	}
	

	public static List<GIPSVideoCodec> getGIPSVideoCodecs(String description) {
		LinkedList<GIPSVideoCodec> codecs = new LinkedList<GIPSVideoCodec>();
		// Matching is by substring of the lowercased description. For example, 'h264,h263' keeps
		// tags for both codecs, while 'H264' keeps only the H264 tags.
		description = description.toLowerCase();

		for (int i=0; i<VIDEO_RESOLUTION_TAGS.length; i++) {
			// Tags that parse to null are skipped.
			GIPSVideoCodec gipsVideoCodec = GIPSVideoCodec.getGIPSVideCodec(VIDEO_RESOLUTION_TAGS[i]);
			if (gipsVideoCodec!=null && description.contains(gipsVideoCodec.getRtpPayloadMime().toLowerCase())) {
				codecs.addLast(gipsVideoCodec);
			}
		}

		return codecs;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public String getConfigurationParameters() {
		return configurationParameters;
	}

	public void setConfigurationParameters(String configurationParameters) {
		// Null is stored as the empty string.
		this.configurationParameters = configurationParameters!=null ? configurationParameters : ""; //$NON-NLS-1$
	}

	public int getConfigurationParameterSize() {
		return configurationParameterSize;
	}

	public void setConfigurationParameterSize(int configurationParameterSize) {
		this.configurationParameterSize = configurationParameterSize;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCodecSpecificParameter() {
		return codecSpecificParameter;
	}

	public void setCodecSpecificParameter(int codecSpecificParameter) {
		this.codecSpecificParameter = codecSpecificParameter;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	public String getRtpPayloadMime() {
		return rtpPayloadMime;
	}
	public void setRtpPayloadMime(String rtpPayloadMime) {
		this.rtpPayloadMime = rtpPayloadMime;
	}
	public int getRtpPayloadType() {
		return rtpPayloadType;
	}
	public void setRtpPayloadType(int rtpPayloadType) {
		this.rtpPayloadType = rtpPayloadType;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getMaxBitRate() {
		return maxBitRate;
	}
	public void setMaxBitRate(int maxBitRate) {
		this.maxBitRate = maxBitRate;
	}
	public int getMinBitRate() {
		return minBitRate;
	}
	public void setMinBitRate(int minBitRate) {
		this.minBitRate = minBitRate;
	}
	public int getProfile() {
		return profile;
	}
	public void setProfile(int profile) {
		this.profile = profile;
	}
	public int getComplexity() {
		return complexity;
	}
	public void setComplexity(int complexity) {
		this.complexity = complexity;
	}

	/**
	 * Set the packetization for the H264 codec
	 *
	 * @param packetizationMode 0 for single NAL mode, 1 for non-interleaved mode
	 */
	public void setPacketizationMode(int packetizationMode) {
		// Any value other than 0 or 1 leaves codecSpecificParameter unchanged.
		if (packetizationMode == 0) {
			setCodecSpecificParameter(GIPS_H264SingleMode);
		} else if (packetizationMode == 1) {
			setCodecSpecificParameter(GIPS_H264NonInterLeavedMode);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Only width and height are passed to the engine, and the engine's exception reaches the
	 * caller.
	 */
	public int getCodecPosition() throws GIPSVideoException {
		GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
		return gipsVideo.getCodecPosition(width, height); 		
	}

	public String getAspectRatio() {
		// Reduces width over height: 1280x720 gives 16/9 and 352x288 gives 11/9. A zero height
		// makes Fraction throw ArithmeticException.
		return Fraction.getReducedFraction(getWidth(), getHeight()).toString();
	}

	public String getTag() {
		// Writes the keys that getGIPSVideCodec reads, starting with codec=. The result parses
		// back to the same MIME, size, rates, level and description, provided the description has
		// no ';' or '=' and no leading or trailing spaces.
		StringBuffer tag = new StringBuffer();
		tag.append("codec=".intern()).append(rtpPayloadMime).append(';'); //$NON-NLS-1$
		tag.append("width=".intern()).append(width).append(';'); //$NON-NLS-1$
		tag.append("height=".intern()).append(height).append(';'); //$NON-NLS-1$
		tag.append("bit-rate=".intern()).append(bitRate).append(';'); //$NON-NLS-1$
		tag.append("min-bit-rate=".intern()).append(minBitRate).append(';'); //$NON-NLS-1$
		tag.append("max-bit-rate=".intern()).append(maxBitRate).append(';'); //$NON-NLS-1$
		tag.append("frame-rate=".intern()).append(frameRate).append(';'); //$NON-NLS-1$
		tag.append("level=".intern()).append(level).append(';'); //$NON-NLS-1$
		tag.append("description=".intern()).append(description); //$NON-NLS-1$

		return tag.toString();
	}

	@Override
	public String toString() {
		return "Video Codec " //$NON-NLS-1$
		+ "description=" + description //$NON-NLS-1$
		+ ", rtpPayloadMime=" + rtpPayloadMime //$NON-NLS-1$
		+ ", rtpPayloadType=" + rtpPayloadType //$NON-NLS-1$
		+ ", bitRate=" + bitRate //$NON-NLS-1$
		+ ", maxBitRate=" + maxBitRate //$NON-NLS-1$
		+ ", minBitRate=" + minBitRate //$NON-NLS-1$
		+ ", frameRate=" + frameRate //$NON-NLS-1$
		+ ", height=" + height //$NON-NLS-1$
		+ ", width=" + width //$NON-NLS-1$
		+ ", level=" + level //$NON-NLS-1$
		+ ", profile=" + profile //$NON-NLS-1$
		+ ", quality=" + quality //$NON-NLS-1$
		+ ", complexity=" + complexity //$NON-NLS-1$
		+ ", codecSpecificParameter=" + codecSpecificParameter //$NON-NLS-1$
		+ ", codecSpecificParameters=" + configurationParameters; //$NON-NLS-1$
	}
}
