package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.graphics.Image;

/**
 * A mark added to a status icon (alert-me-when, mobile, external, typing ...): its own image, or
 * the one ImageMgr has for the standard extensions, drawn under or on top of the other mark.
 */
public class StatusExtension {

	/**
	 * toString gives the name, and StatusImageKey puts that into the cache key. Each extension's
	 * name must therefore differ from every other, or two different icons share a cache entry.
	 */
	public static final StatusExtension EXT_ALERT_ME_WHEN = new StatusExtension("alertMeWhen", false, null); //$NON-NLS-1$
	public static final StatusExtension EXT_MOBILE = new StatusExtension("mobile", false, null); //$NON-NLS-1$
	public static final StatusExtension EXT_EXTERNAL = new StatusExtension("external", false, null); //$NON-NLS-1$
	public static final StatusExtension EXT_EXTERNAL_OFFLINE = new StatusExtension("externalOffline", false, null); //$NON-NLS-1$
	/**
	 * Only voiceJam and typing are drawn on top of the other mark. The remaining standard
	 * extensions go under it.
	 */
	public static final StatusExtension EXT_VOICEJAM = new StatusExtension("voiceJam", true, null); //$NON-NLS-1$
	public static final StatusExtension EXT_TYPING = new StatusExtension("typing", true, null); //$NON-NLS-1$

	private final String name;
	private final boolean onTop;
	private final Image image;

	public StatusExtension(String name, boolean onTop, Image image) {
		this.name = name;
		this.onTop = onTop;
		this.image = image;
	}

	public boolean isOnTop() {
		return onTop;
	}

	/** The extension's own image, null for ImageMgr's image of a standard extension. */
	public Image getImage() {
		return image;
	}

	public String toString() {
		return name;
	}
}
