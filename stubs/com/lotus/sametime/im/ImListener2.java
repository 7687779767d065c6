/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.im;

/** An IM listener also told when sending failed. */
public interface ImListener2 extends ImListener {

	void sendTextFailed(ImEvent event);

	void sendDataFailed(ImEvent event);
}
