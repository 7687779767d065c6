/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

/** Told of messages from the server's administrator. */
public interface AdminMsgListener {

	void adminMsgReceived(AdminMsgEvent event);
}
