/* Stand-in for the client platform's rich-text editor (outside code that cannot be had): called members only. */
package com.ibm.rcp.rte;

import org.eclipse.swt.events.KeyListener;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLDocument;

/** The embedded HTML rich-text editor. */
public interface RichTextEditor {
	HTMLDocument getHtmlDocument();

	void setUrl(String url);

	void addDocumentEventListener(String type, EventListener l);

	void removeDocumentEventListener(String type, EventListener l);

	void addNavigationListener(NavigationEventListener l);

	void removeNavigationListener(NavigationEventListener l);

	void addKeyListener(KeyListener l);

	void removeKeyListener(KeyListener l);

	String getSelectedText();

	boolean doesSelectionExists();

	void unselect();

	void selectAll();

	void copy();

	void find();

	void print();

	void printPreview();

	void refresh();

	boolean executeCommand(String command, boolean showUI, String value);
}
