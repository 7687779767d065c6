package com.ibm.rcp.ui.internal.browser.launcher.bookmarks;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

/**
 * Describes the Bookmark items.
 * 
 */
public class BrowserBookmark {

	private String label;

	private ImageDescriptor imageDescriptor;

	private String url;

	/**
	 * -1 means no folder has been assigned yet; setFolderId is package-private, so only this
	 * package can change it.
	 */
	private int folderId = -1;

	/**
	 * -1 means no parent folder; the same value is returned until setParentFolderId is called.
	 */
	private int parentFolderId = -1;

	private String id;

	/**
	 * Position is not tracked; always returns null.
	 * @return
	 * 	null
	 */
	public Point getPosition() {
		// Callers must handle null, because setPosition stores nothing.
		return null;
	}

	/**
	 * Position is not tracked; does nothing.
	 * @param position
	 */
	public void setPosition(Point position) {
		
	}

	/**
	 * Gets the label for this bookmark entry.
	 * 
	 * @return
	 *            the label for this bookmark, it can be null.
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * Sets the bookmark label.
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the description of the image (icon) for this bookmark item.
	 * 
	 * @return
	 *            the description of the image (icon) for this bookmark item, it can be null.
	 */
	public ImageDescriptor getImageDescriptor() {
		return this.imageDescriptor;
	}

	/**
	 * Sets the bookmark image to the image descriptor.
	 * 
	 * @param imageDescriptor
	 */
	public void setImageDescriptor(ImageDescriptor imageDescriptor) {
		this.imageDescriptor = imageDescriptor;
	}

	/**
	 * Gets the URL string for this bookmark item.
	 * 
	 * @return
	 *            the URL string for this bookmark item.
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * Sets the bookmark URL
	 * 
	 * @param url
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * @return
	 *            the parent folder index
	 */
	public int getParentFolderId() {
		// Returns -1 until a parent folder is set.
		return this.parentFolderId;
	}

	/**
	 * @param parentFolderId
	 */
    void setParentFolderId(int parentFolderId) {
    	// This branch leaves the value unchanged, so any int, including -1, is stored as given.
    	if ( parentFolderId == -1 ) {
    		parentFolderId = -1;
    	}
		this.parentFolderId = parentFolderId;
	}

	/**
	 * @return
	 *            the index in the parent folder
	 */
	public int getFolderId() {
		// Returns -1 until setFolderId is called.
		return this.folderId;
	}

	/**
	 * @param folderId
	 */
	void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	/**
	 * @return
	 *            the bookmark id
	 */
	public String getId() {
		// Null until setId is called from within this package.
		return id;
	}

	/**
	 * @param id
	 */
    void setId(String id) {
		this.id = id;
	}
}
