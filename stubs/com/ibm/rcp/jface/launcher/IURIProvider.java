/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.jface.launcher;

import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;

/** Something that can be opened again by a URI (a bookmark, a launcher item). */
public interface IURIProvider {
	String getTitle();

	URI getURI();

	ImageDescriptor getImageDescriptor();
}
