package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.graphics.Image;

/**
 * What a composed status icon is made of (base image, status, extensions, transparency), and so
 * the key of the icon in ImageMgr's cache.
 */
public class StatusImageKey {

	/**
	 * The fields are final, so a key's string never changes after construction.
	 */
	private final Image baseImage;
	private final int status;
	private final StatusExtension statusExtension;
	private final StatusExtension otherStatusExtension;
	private final int baseImgTransparencyPercent;
	private final boolean showOfflineOverlay;
	private final boolean forceUpdate;
	private final boolean cacheImg;

	public StatusImageKey(Image baseImage, int status, StatusExtension statusExtension,
			StatusExtension otherStatusExtension, int baseImgTransparencyPercent, boolean showOfflineOverlay,
			boolean forceUpdate, boolean cacheImg) {
		this.baseImage = baseImage;
		this.status = status;
		this.statusExtension = statusExtension;
		this.otherStatusExtension = otherStatusExtension;
		this.baseImgTransparencyPercent = baseImgTransparencyPercent;
		this.showOfflineOverlay = showOfflineOverlay;
		this.forceUpdate = forceUpdate;
		this.cacheImg = cacheImg;
	}

	/** Equal for keys that make the same icon. */
	public String getKey() {
		// The base image is keyed by identity, so two Image objects with the same pixels still
		// make different keys. forceUpdate and cacheImg are not part of the key, because they
		// change how the icon is handled but not what it looks like. Example: status 1 with typing
		// and no other extension, 0 percent and no overlay gives
		// "status:<id>:1:typing:null:0:false".
		return "status:" + System.identityHashCode(baseImage) + ':' + status + ':' + statusExtension + ':' //$NON-NLS-1$
				+ otherStatusExtension + ':' + baseImgTransparencyPercent + ':' + showOfflineOverlay;
	}

	public Image getBaseImage() {
		return baseImage;
	}

	/** The person's status (ImageMgr's overlay numbers: 0 offline, 1 active, 2 away, 3 DND ...). */
	public int getStatus() {
		return status;
	}

	public StatusExtension getStatusExtension() {
		return statusExtension;
	}

	public StatusExtension getOtherStatusExtension() {
		return otherStatusExtension;
	}

	public int getBaseImgTransparencyPercent() {
		return baseImgTransparencyPercent;
	}

	public boolean showOfflineOverlay() {
		return showOfflineOverlay;
	}

	/** Build the icon again even when the cache holds one. */
	public boolean forceUpdate() {
		return forceUpdate;
	}

	/** Keep the built icon in the cache. */
	public boolean cacheImg() {
		return cacheImg;
	}
}
