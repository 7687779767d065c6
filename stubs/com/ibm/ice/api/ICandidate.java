/*
 * Stand-in for the ICE (interactive connectivity establishment) library's API used by the voice
 * client: a transport candidate of one media component.
 */
package com.ibm.ice.api;

import java.net.InetSocketAddress;

public interface ICandidate {
	/** 1 for RTP, 2 for RTCP. */
	int getComponentId();

	InetSocketAddress getAddress();
}
