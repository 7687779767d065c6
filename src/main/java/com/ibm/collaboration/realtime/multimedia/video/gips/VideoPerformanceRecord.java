/*
 * Records one observed video send setup (codec frame rate, bucketed average frame rate, size,
 * level, CPU load category and creation time) under an increasing sequence number, and converts it
 * to and from a JSONObject. Records are then checked against codecs: signatures give string keys,
 * matches needs the exact H264 size, and isCompatible with selectCompatibleAlternative filter by
 * level, aspect ratio and width. The sequence counter is static and shared by every instance, and
 * loading from JSON moves it past the loaded numbers.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.Fraction;

public class VideoPerformanceRecord {
	
	/**
	 * selectCompatibleAlternative keeps only records whose load is NORMAL or HIGH, that is at most
	 * 1.
	 */
	public static final int	CPU_LOAD_NORMAL = 0;
	public static final int	CPU_LOAD_HIGH = 1;
	public static final int	CPU_LOAD_CRITICAL = 2;
	
	private static final String JO_SEQUENCE = "sequence";
	private static final String JO_FRAME_RATE = "frameRate";
	private static final String JO_AVERAGE_FRAME_RATE = "averageFrameRate";
	private static final String JO_WIDTH = "width";
	private static final String JO_HEIGHT = "height";
	private static final String JO_CPU_LOAD = "cpuLoad";
	private static final String JO_LEVEL = "level";
	private static final String JO_TIMESTAMP = "timestamp";
	
	public static final String VERSION = "8.5.2";
	
	/**
	 * Read and then incremented in the constructor, so the first new record in a process gets
	 * sequence 1.
	 */
	private static int _nextSequence = 1;
	
	private int _sequence;
	private int _frameRate;
	private int _averageFrameRate;
	private int _width;
	private int _height;
	private int _cpuLoad;
	private int _level;
	private long _timestamp;
	private Fraction _aspectRatio;
	
	public VideoPerformanceRecord(GIPSVideoCodec videoCodec, int averageFrameRate, int cpuLoad) {
		_sequence = _nextSequence++;
		
		_frameRate = videoCodec.getFrameRate();
		_averageFrameRate = roundFrameRate(averageFrameRate);
		_width = videoCodec.getWidth();
		_height = videoCodec.getHeight();
		// Fraction reduces the size, so 640x480 becomes 4/3; a height of zero makes Fraction throw
		// ArithmeticException.
		_aspectRatio = Fraction.getReducedFraction(_width, _height);
		_level = videoCodec.getLevel();
		_cpuLoad = cpuLoad;
		_timestamp = System.currentTimeMillis();
	}

	/**
	 * Rounds up to the next bucket of 7, 10, 15, 20, 25, 30 or 35, and anything above 35 goes to
	 * 60; for example 12 becomes 15, and 0 or a negative rate becomes 7.
	 */
	private static int roundFrameRate(int frameRate)
	{
		int result;
		
		if (frameRate <= 7)
			result = 7;
		else if (frameRate <= 10)
			result = 10;
		else if (frameRate <= 15)
			result = 15;
		else if (frameRate <= 20)
			result = 20;
		else if (frameRate <= 25)
			result = 25;
		else if (frameRate <= 30)
			result = 30;
		else if (frameRate <= 35)
			result = 35;
		else
			result = 60;   // let's not go crazy
		
		return result;
	}

	/**
	 * Every key except timestamp must hold a Long; a missing key fails on unboxing. Without a
	 * timestamp the field stays 0.
	 */
	public VideoPerformanceRecord(JSONObject jo) {
		_sequence = ((Long)jo.get(JO_SEQUENCE)).intValue();
		_frameRate = ((Long)jo.get(JO_FRAME_RATE)).intValue();
		_averageFrameRate = ((Long)jo.get(JO_AVERAGE_FRAME_RATE)).intValue();
		_width = ((Long)jo.get(JO_WIDTH)).intValue();
		_height = ((Long)jo.get(JO_HEIGHT)).intValue();
		_aspectRatio = Fraction.getReducedFraction(_width, _height);
		_level = ((Long)jo.get(JO_LEVEL)).intValue();
		_cpuLoad = ((Long)jo.get(JO_CPU_LOAD)).intValue();
		Long timestamp = (Long)jo.get(JO_TIMESTAMP);
		if (timestamp != null)
		{
			_timestamp = timestamp.longValue();
		}
		
		// Loading sequence 41 while the counter is 5 moves it to 42, so later new records do not
		// repeat a loaded number.
		_nextSequence = Math.max(_sequence+1,  _nextSequence);
	}
	
	public boolean isCompatible(GIPSVideoCodec codec, boolean isAlternative)
	{
		return VideoPerformanceRecord.isCompatible(this, codec, isAlternative);
	}
	
	public boolean matches(GIPSVideoCodec codec)
	{
		// Needs H264, exactly the same width and height, and a record level no higher than the
		// codec's level.
		if (!"H264".equals(codec.getRtpPayloadMime()))
			return false;
		
		if (getLevel() > codec.getLevel())
			return false;
		
		if (getWidth() != codec.getWidth())
			return false;
		
		if (getHeight() != codec.getHeight())
			return false;
		
		return true;
	}

	public JSONObject serialize()
	{
		JSONObject jo = new JSONObject();
		jo.put(JO_SEQUENCE, _sequence);
		jo.put(JO_FRAME_RATE, _frameRate);
		jo.put(JO_AVERAGE_FRAME_RATE, _averageFrameRate);
		jo.put(JO_WIDTH, _width);
		jo.put(JO_HEIGHT, _height);
		jo.put(JO_LEVEL, _level);
		jo.put(JO_CPU_LOAD, _cpuLoad);
		jo.put(JO_TIMESTAMP, _timestamp);
		return jo;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf =  new StringBuffer();
		
		buf.append(getClass().getSimpleName() + ": ");
		buf.append(serialize().toString());
		buf.append(" timestamp=" + new Date(_timestamp).toString());
		
		return buf.toString();
	}

	public int getSequence() {
		return _sequence;
	}
	
	public int getFrameRate() {
		return _frameRate;
	}
	
	public int getAverageFrameRate() {
		return _averageFrameRate;
	}
	
	public int getWidth() {
		return _width;
	}
	
	public int getHeight() {
		return _height;
	}
	
	public int getCpuLoad() {
		return _cpuLoad;
	}
	
	public String getSignature()
	{
		return getSignature(this);
	}

	/**
	 * Always writes H264 and uses the average rate, which the constructor has already bucketed, so
	 * it lines up with the codec form only for H264 codecs.
	 */
	private static String getSignature(VideoPerformanceRecord rec)
	{
		return "M=H264;W=" + rec.getWidth() + ";H=" + rec.getHeight() + ";FR=" + rec.getAverageFrameRate();
	}

	/**
	 * Buckets the codec's frame rate, so 28 and 30 both give FR=30.
	 */
	public static String getSignature(GIPSVideoCodec codec)
	{
		return "M=" + codec.getRtpPayloadMime() +
			   ";W=" + codec.getWidth() +
			   ";H=" + codec.getHeight() +
			   ";FR=" + roundFrameRate(codec.getFrameRate());
	}

	/**
	 * Returns a new list of compatible records with load at most HIGH, sorted by width and then by
	 * average frame rate, smallest first; the input list is left as it is.
	 */
	public static List<VideoPerformanceRecord> selectCompatibleAlternative(List<VideoPerformanceRecord> matches, GIPSVideoCodec sendCodec, boolean isAlternative)
	{
		List<VideoPerformanceRecord> results = new ArrayList<VideoPerformanceRecord>();
		
		for (VideoPerformanceRecord match: matches)
		{
			if (match.getCpuLoad() <= CPU_LOAD_HIGH && isCompatible(match, sendCodec, isAlternative))
			{
				results.add(match);
			}
		}
		
		Collections.sort(results, new Comparator<VideoPerformanceRecord>()
		{
			@Override
			public int compare(VideoPerformanceRecord r1, VideoPerformanceRecord r2)
			{
				if (r1.getWidth() > r2.getWidth())
					return 1;
				if (r1.getWidth() < r2.getWidth())
					return -1;
				
				if (r1.getAverageFrameRate() > r2.getAverageFrameRate())
					return 1;
				if (r1.getAverageFrameRate() < r2.getAverageFrameRate())
					return -1;
				
				return 0;
			}
		});
		
		return results;
	}

	/**
	 * Both modes need a record level no higher than the codec's and the same aspect ratio. As an
	 * alternative the record may be as wide as the codec or narrower; otherwise it must be
	 * strictly wider. A 320x240 record against a 640x480 codec passes only as an alternative.
	 */
	public static boolean isCompatible(VideoPerformanceRecord rec, GIPSVideoCodec codec, boolean isAlternative)
	{
		if (rec.getLevel() > codec.getLevel())
			return false;
		
		if (!codec.getAspectRatio().equals(rec.getAspectRatio()))
			return false;

		if (isAlternative && rec.getWidth() > codec.getWidth())
			return false;
		
		if (!isAlternative && rec.getWidth() <= codec.getWidth())
			return false;
		
		return true;
	}

	private int getLevel() {
		return _level;
	}

	public String getAspectRatio() {
		return _aspectRatio.toString();
	}
}
