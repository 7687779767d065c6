/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

/** Told of the text and data sent to the user in a place. */
public interface MyMsgListener {

	void textReceived(MyselfEvent event);

	void dataReceived(MyselfEvent event);
}
