package com.ibm.workplace.noteswc.browser;

/**
 * An extension point interface to allow applications to be notified of Notes
 * mail browser events
 */
public interface NotesEmailListener {
	/**
	 * Called once with the browser before open.
	 */
	public void init(NotesEmailBrowser browser);

	public void open();

	public void close();
}
