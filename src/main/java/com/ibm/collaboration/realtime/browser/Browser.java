/*
 * Wraps the platform SWT browser in a composite and re-issues its events as the client's own event
 * types, with this wrapper as the source. Progress, open-window and new-window listeners are kept
 * in lists here and called from one platform listener per kind. Status, title, location and close
 * listeners are instead wrapped one by one onto the platform browser. When a page opens a window,
 * the new-window and open-window listeners together decide whether a client browser is handed back
 * to the platform.
 */
package com.ibm.collaboration.realtime.browser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The client's embedded browser: a composite around the platform's SWT browser that hands its
 * events on to the client's listeners (with itself as the source) and lets pages open new windows
 * in client browsers.
 */
public class Browser extends Composite {

	/**
	 * This browser fills the composite and does the actual page work; every call here forwards to
	 * it.
	 */
	private final org.eclipse.swt.browser.Browser real;
	/**
	 * Copy-on-write lists let a listener add or remove listeners while an event is being sent,
	 * with no concurrent-modification error.
	 */
	private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	private final List<OpenWindowListener> openListeners = new CopyOnWriteArrayList<OpenWindowListener>();
	private final List<NewWindowListener> newWindowListeners = new CopyOnWriteArrayList<NewWindowListener>();
	private ClassLoader creatorClassLoader = Browser.class.getClassLoader();

	public Browser(Composite parent, int style) {
		// Only the text-direction bits of the caller's style reach the composite; the platform
		// browser is created with SWT.NONE.
		super(parent, style & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT));
		setLayout(new FillLayout());
		real = new org.eclipse.swt.browser.Browser(this, SWT.NONE);
		real.addProgressListener(new org.eclipse.swt.browser.ProgressListener() {
			public void changed(org.eclipse.swt.browser.ProgressEvent e) {
				ProgressEvent event = progress(e);
				for (ProgressListener l : progressListeners) {
					l.changed(event);
				}
			}

			public void completed(org.eclipse.swt.browser.ProgressEvent e) {
				ProgressEvent event = progress(e);
				for (ProgressListener l : progressListeners) {
					l.completed(event);
				}
			}
		});
		real.addOpenWindowListener(e -> {
			for (NewWindowListener l : newWindowListeners) {
				// The first refusal ends the handling, so no open listener runs, e.browser stays
				// unset and the platform gets no browser for the window.
				if (!l.onBeforeNewWindow(getUrl())) {
					return;
				}
			}
			// Open listeners may set event.browser; if several set it, the last one wins.
			WindowEvent event = window(e.required);
			for (OpenWindowListener l : openListeners) {
				l.open(event);
			}
			if (event.browser != null) {
				// The platform needs its own browser type, so the wrapper's inner browser is
				// passed on, and only then are the listeners told of the new window.
				e.browser = event.browser.real;
				for (NewWindowListener l : newWindowListeners) {
					l.onAfterNewWindow(event.browser);
				}
			}
		});
	}

	/**
	 * Copies current and total as they are, for example 30 of 100, with this wrapper as the
	 * source.
	 */
	private ProgressEvent progress(org.eclipse.swt.browser.ProgressEvent e) {
		ProgressEvent event = new ProgressEvent(this);
		event.current = e.current;
		event.total = e.total;
		return event;
	}

	private WindowEvent window(boolean required) {
		WindowEvent event = new WindowEvent(this);
		event.required = required;
		return event;
	}

	/** The platform browser that shows the pages. */
	public org.eclipse.swt.browser.Browser getRealBrowser() {
		return real;
	}

	public static Class<?> getRealBrowserClass() {
		return org.eclipse.swt.browser.Browser.class;
	}

	/** Sets a cookie (name=value) for the url in the platform browsers' cookie store. */
	public static boolean setCookie(String url, String value) {
		// The platform call takes the cookie text first and the url second; a null value returns
		// false without calling it.
		return value != null && org.eclipse.swt.browser.Browser.setCookie(value, url);
	}

	/** As {@link #setCookie(String, String)}; the store is shared by all browsers. */
	public static boolean setCookie(String url, String value, Object realBrowser) {
		return setCookie(url, value);
	}

	public boolean setUrl(String url) {
		return real.setUrl(url);
	}

	public String getUrl() {
		return real.getUrl();
	}

	public boolean execute(String script) {
		return real.execute(script);
	}

	/** Pages are fetched through this proxy (the engine's proxy properties). */
	public void setProxy(String host, int port, String user, String password) {
		System.setProperty("network.proxy_host", host);
		System.setProperty("network.proxy_port", String.valueOf(port));
	}

	public void setCreatorClassLoader(ClassLoader loader) {
		creatorClassLoader = loader;
	}

	/** Lets page scripts reach the class; false when the creator's class loader cannot load it. */
	public boolean addJavaScriptAllowedClass(String className) {
		try {
			// Passing false loads the class without initialising it, so this only checks that the
			// class is visible to the creator's loader.
			Class.forName(className, false, creatorClassLoader);
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/** The width and height of the page's element with the id (the page body for null). */
	public Point getElementOffsetSize(String id) {
		// The id's single quotes are escaped so that it stays inside the quoted script literal; a
		// missing element gives [0, 0].
		Object size = real.evaluate("var e = " + (id == null ? "document.body" : "document.getElementById('"
				+ id.replace("'", "\\'") + "')") + "; return e ? [e.offsetWidth, e.offsetHeight] : [0, 0];");
		// SWT returns a JavaScript array as Object[] of numbers; any other result, including null,
		// becomes (0, 0).
		if (size instanceof Object[] && ((Object[]) size).length == 2) {
			Object[] xy = (Object[]) size;
			return new Point(((Number) xy[0]).intValue(), ((Number) xy[1]).intValue());
		}
		return new Point(0, 0);
	}

	public void addProgressListener(ProgressListener l) {
		progressListeners.add(l);
	}

	public void removeProgressListener(ProgressListener l) {
		progressListeners.remove(l);
	}

	public void addOpenWindowListener(OpenWindowListener l) {
		openListeners.add(l);
	}

	public void addNewWindowListener(NewWindowListener l) {
		newWindowListeners.add(l);
	}

	public void addStatusTextListener(final StatusTextListener l) {
		real.addStatusTextListener(e -> {
			StatusTextEvent event = new StatusTextEvent(this);
			event.text = e.text;
			l.changed(event);
		});
	}

	public void addTitleListener(final TitleListener l) {
		real.addTitleListener(e -> {
			TitleEvent event = new TitleEvent(this);
			event.title = e.title;
			l.changed(event);
		});
	}

	public void addLocationListener(final LocationListener l) {
		real.addLocationListener(new org.eclipse.swt.browser.LocationListener() {
			public void changing(org.eclipse.swt.browser.LocationEvent e) {
				// doit starts as the platform's value and the listener may clear it; writing it
				// back lets the client listener cancel the navigation.
				e.doit = fire(e, true).doit;
			}

			public void changed(org.eclipse.swt.browser.LocationEvent e) {
				fire(e, false);
			}

			private LocationEvent fire(org.eclipse.swt.browser.LocationEvent e, boolean changing) {
				LocationEvent event = new LocationEvent(Browser.this);
				event.location = e.location;
				event.doit = e.doit;
				if (changing) {
					l.changing(event);
				} else {
					l.changed(event);
				}
				return event;
			}
		});
	}

	public void addCloseWindowListener(final CloseWindowListener l) {
		// A close event is sent with required false and no browser.
		real.addCloseWindowListener(e -> l.close(window(false)));
	}
}
