/*
 * Declares a bookmark provider that has only a no-argument constructor and holds no state.
 */
package com.ibm.rcp.ui.internal.browser.launcher.bookmarks;

/**
 * Bookmark entries provider.
 */
public class BrowserBookmarkProvider {
	
    public BrowserBookmarkProvider(){
    }
}
