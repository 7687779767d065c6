package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

/**
 * Receives raw PCM from both directions of a call. Calls arrive on whatever thread the native
 * layer uses, so implementations should return quickly and must not hold locks that the manager
 * also takes.
 */
public interface AudioMonitoringListener {

	/**
	 * Called when audio is being played during a call.
	 * @param pcmLeftChannel the incoming audio on the left channel
	 * @param pcmRightChannel the incoming audio on the right channel
	 * @param length length of data in the sample arrays
	 * @param frequency sample rate (in samples / sec) of the audio
	 * @param stereo indicates if the arrays contain stereo audio
	 */
	public void processPlayback(short[] pcmLeftChannel, short[] pcmRightChannel, int length, int frequency, boolean stereo);
	
	
	/**
	 * Called when audio is being recorded during a call.
	 * @param pcmLeftChannel the outgoing audio on the left channel
	 * @param pcmRightChannel the outgoing audio on the right channel
	 * @param length length of data in the sample arrays
	 * @param frequency sample rate (in samples / sec) of the audio
	 * @param stereo indicates if the arrays contain stereo audio
	 */
	public void processRecording(short[] pcmLeftChannel, short[] pcmRightChannel, int length, int frequency, boolean stereo);
}
