package com.ibm.collaboration.realtime.people;

import org.eclipse.swt.graphics.Image;

/** The client's side of a contact-list group: the image shown for it. */
public interface GroupInternal extends Group {

	Image getImage();
}
