/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

/** Told of changes to the user's own attributes. */
public interface MyAttributeListener {

	void myAttrChanged(AttributeEvent event);

	void myAttrRemoved(AttributeEvent event);

	void changeMyAttrFailed(AttributeEvent event);

	void removeMyAttrFailed(AttributeEvent event);
}
