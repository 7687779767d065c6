/*
 * Stand-in for the client platform's embedded browser (XULRunner; a renderer, not rebuilt). It
 * loads pages over HTTP (engine observers may set request headers, cookies and a page cache are
 * kept), builds the page's DOM (jsoup parse into a W3C HTML document), keeps the history, tells the
 * listeners, and draws the page's text. It runs the scripts its callers execute (Rhino, over the page's DOM; a page's
 * own scripts run before the first of them, then the window's load listeners; document.embeds has no plug-in window), a form's submit (or a click on its submit button) sends the form,
 * and it has no layout engine.
 */
package com.ibm.rcp.dombrowser.browser;

import com.ibm.rcp.dombrowser.dom.JDOMException;
import com.ibm.rcp.dombrowser.internal.mozilla.EngineServices;
import com.ibm.rcp.dombrowser.internal.mozilla.XPCOMObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.html.dom.HTMLFormElementImpl;
import org.apache.html.dom.HTMLInputElementImpl;
import org.apache.html.dom.HTMLSelectElementImpl;
import org.apache.html.dom.HTMLTextAreaElementImpl;
import org.apache.xerces.dom.NodeImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Element;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLButtonElement;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLOptionElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTextAreaElement;

public class DOMBrowser extends Composite {
	private final List<LocationListener> locationListeners = new CopyOnWriteArrayList<LocationListener>();
	private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	private final List<DocumentCompleteListener> documentListeners = new CopyOnWriteArrayList<DocumentCompleteListener>();
	private final List<OpenWindowListener> openListeners = new CopyOnWriteArrayList<OpenWindowListener>();
	private final List<CloseWindowListener> closeListeners = new CopyOnWriteArrayList<CloseWindowListener>();
	private final List<AlertListener> alertListeners = new CopyOnWriteArrayList<AlertListener>();
	private final List<ConfirmListener> confirmListeners = new CopyOnWriteArrayList<ConfirmListener>();
	private final List<PromptListener> promptListeners = new CopyOnWriteArrayList<PromptListener>();

	private final List<String> history = new ArrayList<String>();
	private int historyIndex = -1;
	private String url = "";
	private HTMLDocument document;
	/** The script context of the page last scripted, and that page. */
	private org.mozilla.javascript.ScriptableObject scope;
	private HTMLDocument scriptDocument;
	private int loadCount;
	private PrinterData printerData;
	private final XPCOMObject window = EngineServices.newWindow();
	private final XPCOMObject callbacks = EngineServices.newCallbacks(window);

	public DOMBrowser(Composite parent, int style) {
		super(parent, style);
		addPaintListener(e -> {
			if (document != null && document.getBody() != null)
				e.gc.drawText(document.getBody().getTextContent().trim(), 4, 4, true);
		});
		addDisposeListener(e -> {
			callbacks.dispose();
			window.dispose();
		});
	}

	/** The address of the content window, as the engine hands it to observers. */
	public int getContentDOMWindow() {
		return window.getAddress();
	}

	public String getUrl() {
		return url;
	}

	public boolean setUrl(String location) {
		return navigate(location, false, true);
	}

	/** Shows html as the page (its URL about:blank). */
	public boolean setText(String html) {
		final int load = ++loadCount;
		getDisplay().asyncExec(() -> show(load, "about:blank", html, true));
		return true;
	}

	public boolean back() {
		if (historyIndex <= 0)
			return false;
		historyIndex--;
		return navigate(history.get(historyIndex), true, false);
	}

	public boolean forward() {
		if (historyIndex >= history.size() - 1)
			return false;
		historyIndex++;
		return navigate(history.get(historyIndex), true, false);
	}

	public boolean isBackEnabled() {
		return historyIndex > 0;
	}

	public boolean isForwardEnabled() {
		return historyIndex < history.size() - 1;
	}

	/** The number of history entries up to and including the current page. */
	public int getBackListCount() {
		return historyIndex + 1;
	}

	public void refresh() {
		navigate(url, false, false);
	}

	/** Drops the load under way, if any. */
	public void stop() {
		loadCount++;
	}

	/**
	 * Runs script in the page's script context (Rhino): the page's DOM is its document, the context its window; the
	 * page's own scripts (inline, or read from their src) run once before the first script of each page, each one that
	 * fails skipped. False when there is no page or the script fails.
	 */
	public boolean execute(String script) {
		if (document == null)
			return false;
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		cx.setWrapFactory(EXPANDO);
		try {
			if (scriptDocument != document) {
				scriptDocument = document;
				scope = cx.initStandardObjects();
				scope.put("window", scope, scope);
				scope.put("document", scope, org.mozilla.javascript.Context.javaToJS(document, scope));
				// the window's load listeners hear the load once the page's scripts have run (its other events are none)
				Object load = cx.evaluateString(scope, "(function() { var listeners = []; window.addEventListener = function(type, l) {"
						+ " if (type == 'load') listeners.push(l); }; return function() { for (var i = 0; i < listeners.length; i++)"
						+ " try { listeners[i](); } catch (failed) {} }; })()", "window", 1, null);
				org.w3c.dom.NodeList scripts = document.getElementsByTagName("script");
				for (int i = 0; i < scripts.getLength(); i++) {
					String src = ((Element) scripts.item(i)).getAttribute("src");
					try {
						String text = src.isEmpty() ? scripts.item(i).getTextContent() : read(new URL(new URL(url), src).toString(), true);
						cx.evaluateString(scope, text, src.isEmpty() ? url : src, 1, null);
					} catch (Exception failed) {
						// a page script that can't be read or run is left out, as the engine does
					}
				}
				((org.mozilla.javascript.Function) load).call(cx, scope, scope, new Object[0]);
			}
			cx.evaluateString(scope, script, url, 1, null);
			return true;
		} catch (org.mozilla.javascript.RhinoException e) {
			return false;
		} finally {
			org.mozilla.javascript.Context.exit();
		}
	}

	/** Wraps the DOM's nodes so that a script may set a property their Java class lacks (e.g. a form's encoding), as on the engine's objects. */
	private static final org.mozilla.javascript.WrapFactory EXPANDO = new org.mozilla.javascript.WrapFactory() {
		@Override
		public org.mozilla.javascript.Scriptable wrapAsJavaObject(org.mozilla.javascript.Context cx, org.mozilla.javascript.Scriptable scope, Object o, Class<?> type) {
			if (!(o instanceof org.w3c.dom.Node))
				return super.wrapAsJavaObject(cx, scope, o, type);
			return new org.mozilla.javascript.NativeJavaObject(scope, o, type) {
				private final Map<String, Object> added = new LinkedHashMap<>();

				@Override
				public Object get(String name, org.mozilla.javascript.Scriptable start) {
					// the page's embeds (document.embeds); a plug-in's window handle is 0, the native control shown in one being the host's
					if ("embeds".equals(name) && o instanceof org.w3c.dom.Document) {
						org.w3c.dom.NodeList list = ((org.w3c.dom.Document) o).getElementsByTagName("embed");
						Object[] embeds = new Object[list.getLength()];
						for (int i = 0; i < embeds.length; i++)
							embeds[i] = org.mozilla.javascript.Context.javaToJS(list.item(i), getParentScope());
						return org.mozilla.javascript.Context.getCurrentContext().newArray(getParentScope(), embeds);
					}
					if ("handle".equals(name) && "embed".equalsIgnoreCase(((org.w3c.dom.Node) o).getNodeName()))
						return 0;
					return added.containsKey(name) ? added.get(name) : super.get(name, start);
				}

				@Override
				public void put(String name, org.mozilla.javascript.Scriptable start, Object value) {
					if (super.has(name, start))
						super.put(name, start, value);
					else
						added.put(name, value);
				}
			};
		}
	};

	public HTMLDocument getDocument() throws JDOMException {
		if (document == null)
			throw new JDOMException("no document loaded");
		return document;
	}

	/**
	 * Loads location: tells the location listeners (who may stop it), then reads it off the UI
	 * thread (from the page cache when fromCache and it is there) and shows it.
	 */
	protected boolean navigate(final String location, final boolean fromCache, final boolean addToHistory) {
		return navigate(location, null, fromCache, addToHistory);
	}

	/** Loads location, posting the form data post when it is not null. */
	private boolean navigate(final String location, final String post, final boolean fromCache, final boolean addToHistory) {
		LocationEvent event = new LocationEvent(this, location);
		for (LocationListener l : locationListeners)
			l.changing(event);
		if (!event.doit)
			return false;
		final int load = ++loadCount;
		Thread t = new Thread(() -> {
			String html;
			try {
				html = read(location, post, fromCache);
			} catch (Exception e) {
				final String message = e.getMessage() == null ? e.toString() : e.getMessage();
				if (!isDisposed())
					getDisplay().asyncExec(() -> failed(load, location, message));
				return;
			}
			if (!isDisposed())
				getDisplay().asyncExec(() -> show(load, location, html, addToHistory));
		}, "DOMBrowser load");
		t.setDaemon(true);
		t.start();
		return true;
	}

	private String read(String location, boolean fromCache) throws Exception {
		return read(location, null, fromCache);
	}

	private String read(String location, String post, boolean fromCache) throws Exception {
		if (location.startsWith("about:"))
			return "<html><head><title>" + location + "</title></head><body></body></html>";
		if (location.startsWith("view-source:"))
			return "<html><body><pre>" + org.jsoup.nodes.Entities.escape(read(location.substring(12), true)) + "</pre></body></html>";
		if (fromCache) {
			synchronized (EngineServices.cache) {
				String cached = EngineServices.cache.get(location);
				if (cached != null)
					return cached;
			}
		}
		URL u = new URL(location);
		URLConnection c = u.openConnection();
		InputStream error = null;
		if (c instanceof HttpURLConnection) {
			// the engine's observers may add headers to the request
			Map<String, String> headers = new LinkedHashMap<String, String>();
			XPCOMObject channel = EngineServices.newHttpChannel(callbacks, headers);
			EngineServices.notifyObservers(channel.getAddress(), "http-on-modify-request");
			channel.dispose();
			for (Map.Entry<String, String> h : headers.entrySet())
				c.setRequestProperty(h.getKey(), h.getValue());
			URI uri = u.toURI();
			for (Map.Entry<String, List<String>> h : EngineServices.cookies.get(uri, new java.util.HashMap<String, List<String>>()).entrySet())
				if (!h.getValue().isEmpty())
					c.setRequestProperty(h.getKey(), String.join("; ", h.getValue()));
			if (post != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
			}
			int code = ((HttpURLConnection) c).getResponseCode();
			EngineServices.cookies.put(uri, c.getHeaderFields());
			// an error status shows the server's error page (not kept in the cache)
			if (code >= 400)
				error = Objects.requireNonNullElse(((HttpURLConnection) c).getErrorStream(), InputStream.nullInputStream());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = error != null ? error : c.getInputStream()) {
			in.transferTo(out);
		}
		String html = out.toString(StandardCharsets.UTF_8);
		if (error != null)
			return html;
		synchronized (EngineServices.cache) {
			EngineServices.cache.put(location, html);
		}
		return html;
	}

	private void show(int load, String location, String html, boolean addToHistory) {
		if (load != loadCount || isDisposed())
			return;
		url = location;
		HTMLDocumentImpl doc = new HTMLDocumentImpl() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getURL() {
				return url;
			}

			/** Capturing listeners of an element also hear the events aimed at it, as in the engine. */
			private final Map<EventListener, EventListener> atTarget = new java.util.IdentityHashMap<EventListener, EventListener>();

			@Override
			protected void addEventListener(NodeImpl node, String type, EventListener listener, boolean useCapture) {
				super.addEventListener(node, type, listener, useCapture);
				if (useCapture) {
					EventListener l = atTarget.computeIfAbsent(listener, k -> e -> {
						if (e.getEventPhase() == org.w3c.dom.events.Event.AT_TARGET)
							k.handleEvent(e);
					});
					super.addEventListener(node, type, l, false);
				}
			}

			@Override
			protected void removeEventListener(NodeImpl node, String type, EventListener listener, boolean useCapture) {
				super.removeEventListener(node, type, listener, useCapture);
				if (useCapture && atTarget.containsKey(listener))
					super.removeEventListener(node, type, atTarget.get(listener), false);
			}

			/** A click on a submit button, not cancelled, submits its form with the button's name and value, as in the engine. */
			@Override
			protected boolean dispatchEvent(NodeImpl node, org.w3c.dom.events.Event event) {
				boolean cancelled = super.dispatchEvent(node, event); // the DOM library answers whether a listener cancelled it
				for (org.w3c.dom.Node n = node; !cancelled && "click".equals(event.getType()) && n != null; n = n.getParentNode()) {
					String type = n instanceof Element ? ((Element) n).getAttribute("type") : "";
					HTMLFormElement form = n instanceof HTMLButtonElement ? ((HTMLButtonElement) n).getForm() : n instanceof HTMLInputElement ? ((HTMLInputElement) n).getForm() : null;
					if (form != null && ("submit".equalsIgnoreCase(type) || type.isEmpty() && n instanceof HTMLButtonElement)) {
						DOMBrowser.this.submit(form, (Element) n);
						break;
					}
				}
				return cancelled;
			}

			/**
			 * Input elements report their local name, as the engine's elements do; a form's submit sends it; a text
			 * area's value is its text (its first line break dropped) until it is set; a select's value is its first selected
			 * option's (a drop-down list's first with none selected, else ""), and setting it selects the first option of that value.
			 */
			@Override
			public Element createElement(String tagName) {
				if ("FORM".equalsIgnoreCase(tagName)) {
					return new HTMLFormElementImpl(this, "FORM") {
						private static final long serialVersionUID = 1L;

						@Override
						public void submit() {
							DOMBrowser.this.submit(this, null);
						}
					};
				}
				if ("TEXTAREA".equalsIgnoreCase(tagName)) {
					return new HTMLTextAreaElementImpl(this, "TEXTAREA") {
						private static final long serialVersionUID = 1L;
						private boolean set;

						@Override
						public String getValue() {
							return set ? super.getValue() : getTextContent().replaceFirst("^\\r?\\n", "");
						}

						@Override
						public void setValue(String value) {
							set = true;
							super.setValue(value);
						}
					};
				}
				if ("SELECT".equalsIgnoreCase(tagName)) {
					return new HTMLSelectElementImpl(this, "SELECT") {
						private static final long serialVersionUID = 1L;

						@Override
						public String getValue() {
							int i = getSelectedIndex() < 0 && !getMultiple() && getSize() <= 1 ? 0 : getSelectedIndex();
							return i < 0 || i >= getOptions().getLength() ? "" : ((HTMLOptionElement) getOptions().item(i)).getValue();
						}

						@Override
						public void setValue(String value) {
							int i = 0;
							while (i < getOptions().getLength() && !((HTMLOptionElement) getOptions().item(i)).getValue().equals(value))
								i++;
							setSelectedIndex(i);
						}
					};
				}
				if (!"INPUT".equalsIgnoreCase(tagName)) {
					return super.createElement(tagName);
				}
				return new HTMLInputElementImpl(this, "INPUT") {
					private static final long serialVersionUID = 1L;

					@Override
					public String getLocalName() {
						return "input";
					}

					/** A radio button ticked unticks the others of its group (of its name), as in the engine. */
					@Override
					public void setChecked(boolean checked) {
						org.w3c.dom.NodeList group = ((HTMLDocument) getOwnerDocument()).getElementsByName(getName());
						for (int i = 0; checked && "radio".equalsIgnoreCase(getType()) && i < group.getLength(); i++)
							if (group.item(i) instanceof HTMLInputElement && group.item(i) != this)
								((HTMLInputElement) group.item(i)).setChecked(false);
						super.setChecked(checked);
					}
				};
			}
		};
		new W3CDom().namespaceAware(false).convert(Jsoup.parse(html, location.startsWith("http") || location.startsWith("file") ? location : ""), doc);
		document = doc;
		if (addToHistory && !location.startsWith("about:blank")) {
			while (history.size() > historyIndex + 1)
				history.remove(history.size() - 1);
			history.add(location);
			historyIndex = history.size() - 1;
		}
		redraw();
		LocationEvent changed = new LocationEvent(this, location);
		for (LocationListener l : locationListeners)
			l.changed(changed);
		ProgressEvent progress = new ProgressEvent(this, 1, 1);
		for (ProgressListener l : progressListeners)
			l.completed(progress);
		DocumentCompleteEvent complete = new DocumentCompleteEvent(this, doc);
		for (DocumentCompleteListener l : documentListeners)
			l.changed(complete);
	}

	/**
	 * Sends the form's named controls as the engine does (text, hidden, ticked boxes and radio buttons with their value,
	 * "on" without one, text areas, the options selected (a drop-down list with none, its first), the submit button clicked if any) to its action, by its method
	 * (GET unless POST), as form data, and shows the answer.
	 */
	private void submit(HTMLFormElement form, Element submitter) {
		StringBuilder data = new StringBuilder();
		org.w3c.dom.NodeList fields = form.getElementsByTagName("*");
		for (int i = 0; i < fields.getLength(); i++) {
			Element field = (Element) fields.item(i);
			if (field.getAttribute("name").isEmpty())
				continue;
			String type = field.getAttribute("type").toLowerCase(java.util.Locale.ROOT);
			List<String> values = new ArrayList<String>();
			if (field == submitter || field instanceof HTMLInputElement && !type.matches("submit|reset|button|image")
					&& (!type.matches("checkbox|radio") || ((HTMLInputElement) field).getChecked()))
				values.add(type.matches("checkbox|radio") && !field.hasAttribute("value") ? "on" : field.getAttribute("value"));
			else if (field instanceof HTMLTextAreaElement)
				values.add(((HTMLTextAreaElement) field).getValue());
			else if (field instanceof HTMLSelectElement) {
				HTMLSelectElement select = (HTMLSelectElement) field;
				for (int o = 0; o < select.getOptions().getLength(); o++) {
					HTMLOptionElement option = (HTMLOptionElement) select.getOptions().item(o);
					if (option.getSelected() || o == 0 && select.getSelectedIndex() < 0 && !select.getMultiple() && select.getSize() <= 1)
						values.add(option.getValue());
				}
			}
			for (String value : values)
				data.append(data.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getAttribute("name"), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
		String action;
		try {
			action = new URL(new URL(url), form.getAction()).toString();
		} catch (java.net.MalformedURLException e) {
			action = url;
		}
		if ("post".equalsIgnoreCase(form.getMethod()))
			navigate(action, data.toString(), false, true);
		else
			navigate(action.replaceFirst("[?#].*", "") + "?" + data, null, false, true);
	}

	/** A load failed: the engine alerts, through the alert listeners first. */
	private void failed(int load, String location, String message) {
		if (load != loadCount || isDisposed())
			return;
		AlertEvent alert = new AlertEvent(this, location, message);
		for (AlertListener l : alertListeners)
			l.handleAlertDialog(alert);
		if (alert.useDefaultDialog) {
			MessageBox box = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText(alert.alertTitle == null ? "" : alert.alertTitle);
			box.setMessage(alert.alertText == null ? "" : alert.alertText);
			box.open();
		}
	}

	/** Lets the user pick the printer and its settings for later prints. */
	public void showPageSetupDialog() {
		PrinterData data = new PrintDialog(getShell()).open();
		if (data != null)
			printerData = data;
	}

	/** Prints the page's text on the printer set up (or the default one); none, nothing printed. */
	public void print() {
		PrinterData data = printerData != null ? printerData : Printer.getDefaultPrinterData();
		if (data == null || document == null || document.getBody() == null)
			return;
		Printer printer = new Printer(data);
		try {
			if (printer.startJob(document.getTitle())) {
				printer.startPage();
				GC gc = new GC(printer);
				gc.drawText(document.getBody().getTextContent().trim(), 0, 0, true);
				gc.dispose();
				printer.endPage();
				printer.endJob();
			}
		} finally {
			printer.dispose();
		}
	}

	/** Sets a cookie (a Set-Cookie header's value) for the URL, as a page of that URL would. */
	public static boolean setCookie(String value, String url) {
		try {
			EngineServices.cookies.put(new URI(url), java.util.Collections.singletonMap("Set-Cookie", java.util.Collections.singletonList(value)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void addLocationListener(LocationListener l) { locationListeners.add(l); }
	public void removeLocationListener(LocationListener l) { locationListeners.remove(l); }
	public void addProgressListener(ProgressListener l) { progressListeners.add(l); }
	public void removeProgressListener(ProgressListener l) { progressListeners.remove(l); }
	public void addDocumentCompleteListener(DocumentCompleteListener l) { documentListeners.add(l); }
	public void removeDocumentCompleteListener(DocumentCompleteListener l) { documentListeners.remove(l); }
	public void addOpenWindowListener(OpenWindowListener l) { openListeners.add(l); }
	public void addCloseWindowListener(CloseWindowListener l) { closeListeners.add(l); }
	public void addAlertListener(AlertListener l) { alertListeners.add(l); }
	public void addConfirmListener(ConfirmListener l) { confirmListeners.add(l); }
	public void addPromptListener(PromptListener l) { promptListeners.add(l); }
}
