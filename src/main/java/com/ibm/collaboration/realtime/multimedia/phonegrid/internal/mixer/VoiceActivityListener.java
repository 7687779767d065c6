package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

/**
 * Interface used to provide information about voice activity
 */
public interface VoiceActivityListener {
	/**
	 * The constants hold distinct values, so comparing against NOT_TALKING tells the two states apart.
	 */
	public static final boolean TALKING = true;
	public static final boolean NOT_TALKING = false;

	/**
	 * Notify the listening object that a Voice Activity stat has been received.
	 * 
	 * @param channelID
	 *            The channel ID relating to the VAD info
	 * @param isTalking
	 *            Indicates if the user is talking
	 * @param direction
	 *            The direction of the audio
	 */
	public void vadDetection(int channelID, boolean isTalking,
			Direction direction);

	/**
	 * Tells whether the voice activity was detected on the playout side or the listening side.
	 */
	public static enum Direction {
		PLAYOUT, LISTEN
	}
}
