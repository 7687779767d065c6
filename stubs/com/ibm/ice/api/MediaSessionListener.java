/*
 * Stand-in for the ICE library's API: the callbacks of a media session.
 */
package com.ibm.ice.api;

import java.nio.ByteBuffer;
import java.util.Map;

public interface MediaSessionListener {
	void dataReceived(MediaSession mediaSession, int streamType, ByteBuffer data);

	void mediaSessionReadyToUse(MediaSession session, Map<Integer, ? extends ICandidate> selectedCandidates, boolean controlling);
}
