/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;

/** A titled URI (with an image) that can be opened again. */
public class URIProvider implements IURIProvider {
	private final String title;
	private final URI uri;
	private final ImageDescriptor image;

	public URIProvider(String title, URI uri, ImageDescriptor image) {
		this.title = title;
		this.uri = uri;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public URI getURI() {
		return uri;
	}

	public ImageDescriptor getImageDescriptor() {
		return image;
	}
}
