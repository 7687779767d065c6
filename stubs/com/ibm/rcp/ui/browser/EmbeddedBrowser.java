/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowser (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

import com.ibm.rcp.browser.service.WebBrowser;

/** One browser widget with its settings; history is switched on and off by the callers. */
public class EmbeddedBrowser {

	private final WebBrowser webBrowser;

	private final BrowserConfig config = new BrowserConfig();

	private boolean historyEnabled = true;

	private int persistingHistoryDays;

	public EmbeddedBrowser(Composite parent, Map configuration) {
		webBrowser = new WebBrowser(parent);
		if (configuration != null) {
			Object home = configuration.get("homeURL");
			config.setHomeURL(home == null ? null : home.toString());
			Object initial = configuration.get("initialURL");
			String url = initial != null ? initial.toString() : config.getHomeURL();
			Browser b = webBrowser.getSWTBrowser();
			if (url != null && b != null) {
				b.setUrl(url);
			}
		}
	}

	public WebBrowser getWebBrowser() {
		return webBrowser;
	}

	public BrowserConfig getBrowserConfig() {
		return config;
	}

	public String getUrl() {
		Browser b = webBrowser.getSWTBrowser();
		return b == null || b.isDisposed() ? null : b.getUrl();
	}

	public void enableHistory() {
		historyEnabled = true;
	}

	public void disableHistory() {
		historyEnabled = false;
	}

	/** The SWT browser keeps no history beyond its own back/forward list, which cannot be cleared. */
	public void deleteHistory() {
	}

	public void setPersistingHistoryDays(int days) {
		persistingHistoryDays = days;
	}

	/** Removes this browser's contributions from the view's action bars. */
	public void disposePartControl(IActionBars actionBars) {
		if (actionBars != null) {
			actionBars.clearGlobalActionHandlers();
			actionBars.updateActionBars();
		}
	}

	public void dispose() {
		if (!webBrowser.isDisposed()) {
			webBrowser.dispose();
		}
	}

	public void addCloseWindowListener(EmbeddedBrowserCloseWindowListener p0) {
	}

	public void addDocumentCompleteListener(EmbeddedBrowserDocumentCompleteListener p0) {
	}

	public void addOpenWindowListener(EmbeddedBrowserOpenWindowListener p0) {
	}

	public void addTitleListener(EmbeddedBrowserTitleListener p0) {
	}

	public void removeCloseWindowListener(EmbeddedBrowserCloseWindowListener p0) {
	}

	public void removeDocumentCompleteListener(EmbeddedBrowserDocumentCompleteListener p0) {
	}

	public void removeOpenWindowListener(EmbeddedBrowserOpenWindowListener p0) {
	}

	public void removeTitleListener(EmbeddedBrowserTitleListener p0) {
	}
}
