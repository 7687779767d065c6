/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

/** Told of the attributes of the users and servers a watch list holds. */
public interface AttributeListener {

	void attrChanged(AttributeEvent event);

	void attrRemoved(AttributeEvent event);

	void attrContentQueried(AttributeEvent event);

	void queryAttrContentFailed(AttributeEvent event);
}
