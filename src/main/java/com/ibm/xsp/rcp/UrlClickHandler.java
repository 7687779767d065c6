/*
 * Listens for DOM events and acts only on anchor elements whose target is _blank, in any letter
 * case, rewriting their href with a newly allocated conversation ID. Any other event target is
 * left untouched.
 */
package com.ibm.xsp.rcp;

import com.ibm.xsp.rcp.util.RcpUtil;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

// Gives links that open in a new window (target="_blank") a fresh conversation ID.
public class UrlClickHandler implements EventListener {
	public void handleEvent(Event evt) {
		EventTarget target = evt.getTarget();
		if ( !( target instanceof Element ) ) {
			return;
		}
		Element elem = (Element)target;
		if ( !"a".equalsIgnoreCase( elem.getTagName() ) ) {
			return;
		}
		if ( !"_blank".equalsIgnoreCase( elem.getAttribute( "target" ) ) ) {
			return;
		}
		String href = elem.getAttribute( "href" );
		// A new ID is allocated on every qualifying click, so each window opened from the link
		// gets its own conversation.
		String updatedUrl = RcpUtil.updateConversationId( href, XspBrowserWrapper.allocateConversationId() );
		elem.setAttribute( "href", updatedUrl );
	}
}
