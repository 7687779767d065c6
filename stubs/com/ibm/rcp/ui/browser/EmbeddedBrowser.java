/* Stand-in for the client platform's com.ibm.rcp.ui.browser.EmbeddedBrowser (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

import com.ibm.rcp.browser.service.WebBrowser;

/**
 * One browser widget with its settings and listeners (title, document complete, open and close
 * window); history is switched on and off by the callers.
 */
public class EmbeddedBrowser {

	/** The browser made last: the one a new window's view has just created. */
	private static EmbeddedBrowser last;

	/** New windows are numbered on from the run's start time, so a new window's id is none of those restored from an earlier run. */
	private static long windows = System.currentTimeMillis();

	private final List<EmbeddedBrowserCloseWindowListener> closeListeners = new CopyOnWriteArrayList<EmbeddedBrowserCloseWindowListener>();

	private final List<EmbeddedBrowserDocumentCompleteListener> completeListeners = new CopyOnWriteArrayList<EmbeddedBrowserDocumentCompleteListener>();

	private final List<EmbeddedBrowserOpenWindowListener> openListeners = new CopyOnWriteArrayList<EmbeddedBrowserOpenWindowListener>();

	private final List<EmbeddedBrowserTitleListener> titleListeners = new CopyOnWriteArrayList<EmbeddedBrowserTitleListener>();

	private final WebBrowser webBrowser;

	private final BrowserConfig config = new BrowserConfig();

	private final Map configuration;

	private boolean historyEnabled = true;

	private int persistingHistoryDays;

	public EmbeddedBrowser(Composite parent, Map configuration) {
		webBrowser = new WebBrowser(parent);
		this.configuration = configuration;
		last = this;
		hook(webBrowser.getSWTBrowser());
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

	/**
	 * The engine's back and forward list cannot be cleared: the widget is replaced by a new one,
	 * which shows the current page with no history.
	 */
	public void deleteHistory() {
		Browser old = webBrowser.getSWTBrowser();
		if (old == null || old.isDisposed()) {
			return;
		}
		String url = old.getUrl();
		hook(webBrowser.renewSWTBrowser());
		if (url != null && url.length() > 0 && !"about:blank".equals(url)) {
			webBrowser.getSWTBrowser().setUrl(url);
		}
	}

	/** Hands the widget's title, load, open- and close-window events to this browser's listeners. */
	private void hook(Browser b) {
		if (b == null) {
			return;
		}
		b.addTitleListener(e -> {
			for (EmbeddedBrowserTitleListener l : titleListeners)
				l.changed(new EmbeddedBrowserTitleEvent(e.title));
		});
		b.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent e) {
				for (EmbeddedBrowserDocumentCompleteListener l : completeListeners)
					l.changed(new EmbeddedBrowserDocumentCompleteEvent(b.getUrl()));
			}
		});
		b.addCloseWindowListener(e -> {
			for (EmbeddedBrowserCloseWindowListener l : closeListeners)
				l.close();
		});
		b.addOpenWindowListener(e -> {
			EmbeddedBrowserOpenWindowEvent open = new EmbeddedBrowserOpenWindowEvent("browser" + ++windows);
			for (EmbeddedBrowserOpenWindowListener l : openListeners)
				l.onBeforeOpenWindow(open);
			if (open.initialized && last != this) {
				e.browser = last.webBrowser.getSWTBrowser();
				for (EmbeddedBrowserOpenWindowListener l : openListeners)
					l.onAfterOpenWindow(new EmbeddedBrowserWindowEvent());
			}
		});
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
		BrowserFactory.removeBrowserConfigMap(configuration);
		if (!webBrowser.isDisposed()) {
			webBrowser.dispose();
		}
	}

	public void addCloseWindowListener(EmbeddedBrowserCloseWindowListener l) {
		closeListeners.add(l);
	}

	public void removeCloseWindowListener(EmbeddedBrowserCloseWindowListener l) {
		closeListeners.remove(l);
	}

	public void addDocumentCompleteListener(EmbeddedBrowserDocumentCompleteListener l) {
		completeListeners.add(l);
	}

	public void removeDocumentCompleteListener(EmbeddedBrowserDocumentCompleteListener l) {
		completeListeners.remove(l);
	}

	public void addOpenWindowListener(EmbeddedBrowserOpenWindowListener l) {
		openListeners.add(l);
	}

	public void removeOpenWindowListener(EmbeddedBrowserOpenWindowListener l) {
		openListeners.remove(l);
	}

	public void addTitleListener(EmbeddedBrowserTitleListener l) {
		titleListeners.add(l);
	}

	public void removeTitleListener(EmbeddedBrowserTitleListener l) {
		titleListeners.remove(l);
	}
}
