/* Stand-in for the client platform's rich-text editor (outside code that cannot be had): called members only. */
package com.ibm.rcp.rte;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLDocument;

/**
 * Creates rich-text editors. The mail client's HTML engine is not part of this platform, so the
 * editor is an empty composite that keeps its URL and tells its navigation listeners when the URL
 * is set; it shows no content.
 */
public class RichTextEditorFactory {

	public static RichTextEditor createRichTextEditorInstance(Composite parent, int style, int mode, int flags) {
		return new PlainEditor(parent);
	}

	private static class PlainEditor extends Composite implements RichTextEditor {
		private final List<NavigationEventListener> navigation = new CopyOnWriteArrayList<NavigationEventListener>();
		private String url;

		PlainEditor(Composite parent) {
			super(parent, 0);
		}

		/**
		 * Always null in this stub, unlike the platform editor, which gives the HTML document it
		 * shows.
		 */
		public HTMLDocument getHtmlDocument() {
			return null;
		}

		public void setUrl(String url) {
			NavigationEvent e = new NavigationEvent();
			e.url = url;
			for (NavigationEventListener l : navigation)
				l.navigate(e);
			if (e.doit)
				this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void addDocumentEventListener(String type, EventListener l) {
		}

		public void removeDocumentEventListener(String type, EventListener l) {
		}

		public void addNavigationListener(NavigationEventListener l) {
			navigation.add(l);
		}

		public void removeNavigationListener(NavigationEventListener l) {
			navigation.remove(l);
		}

		public String getSelectedText() {
			return "";
		}

		public boolean doesSelectionExists() {
			return false;
		}

		public void unselect() {
		}

		public void selectAll() {
		}

		public void copy() {
		}

		public void find() {
		}

		public void print() {
		}

		public void printPreview() {
		}

		public void refresh() {
		}

		public boolean executeCommand(String command, boolean showUI, String value) {
			return false;
		}
	}
}
