/* Stand-in for the client platform's com.ibm.rcp.ui.internal.browser.BrowserView (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.internal.browser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.ui.browser.EmbeddedBrowser;

/** A view part holding one embedded browser, built from {@link #getConfiguration()}. */
public class BrowserView extends ViewPart {

	protected EmbeddedBrowser browser;

	private Composite parent;

	/** The settings the browser was built from. */
	private Map configuration;

	/** The view's state it was restored with (null for a new view). */
	private IMemento memento;

	private final DisposeListener disposeListener = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			if (browser != null) {
				browser.dispose();
			}
		}
	};

	public static Map getDefaultConfig() {
		return new HashMap();
	}

	/** The configuration the browser is built from; subclasses refine it. */
	protected Map getConfiguration() {
		Map config = restoreState();
		return config != null ? config : getDefaultConfig();
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.memento = memento;
	}

	/** The view's state, kept when the workbench is saved: its browser's settings with the page it shows (initialURL). */
	public void saveState(IMemento memento) {
		for (Object key : configuration.keySet()) {
			if (configuration.get(key) instanceof String) {
				memento.putString((String) key, (String) configuration.get(key));
			}
		}
		if (browser.getUrl() != null) {
			memento.putString("initialURL", browser.getUrl()); //$NON-NLS-1$
		}
	}

	/** The settings the view was saved with, or null for a view with no state. */
	protected Map restoreState() {
		if (memento == null) {
			return null;
		}
		Map state = new HashMap();
		for (String key : memento.getAttributeKeys()) {
			state.put(key, memento.getString(key));
		}
		return state;
	}

	public void createPartControl(Composite parent) {
		this.parent = parent;
		browser = new EmbeddedBrowser(parent, configuration = getConfiguration());
		parent.addDisposeListener(disposeListener);
	}

	public EmbeddedBrowser getBrowser() {
		return browser;
	}

	public WebBrowser getWebBrowserWidget() {
		return browser == null ? null : browser.getWebBrowser();
	}

	/** Stops the browser from being disposed together with this view's parent. */
	protected void removeDisposeListener() {
		if (parent != null && !parent.isDisposed()) {
			parent.removeDisposeListener(disposeListener);
		}
	}

	/** Refreshes the Edit menu's entries each time it is shown. */
	public void addEditMenuManagerListener(IMenuManager editMenuManager) {
		if (editMenuManager == null) {
			return;
		}
		editMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.update(true);
			}
		});
	}

	public void setFocus() {
		WebBrowser web = getWebBrowserWidget();
		if (web != null && !web.isDisposed()) {
			web.setFocus();
		}
	}
}
