/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.im;

/** Told of an instant-message conversation: opened, failed, text and data received, closed. */
public interface ImListener {

	void imOpened(ImEvent event);

	void openImFailed(ImEvent event);

	void imClosed(ImEvent event);

	void textReceived(ImEvent event);

	void dataReceived(ImEvent event);
}
