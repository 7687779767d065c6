/*
 * Resource-marker annotation model for a script editor that also holds temporary design-marker
 * annotations and tags debugger breakpoints with the selected element and event.
 * updateSelectedElement stores the element and event name, then disconnects and reconnects the
 * document so that connected() rebuilds the model. The rebuild clears every annotation, re-adds
 * one per resource marker, and re-adds the temporary annotations that carry markers.
 * endMarkerCollectorSession replaces the temporary annotations with those of the session's marker
 * models. When built with a ServerXSPDebugSourcePart, connect and disconnect register and
 * unregister this model with that part, which forwards breakpoint attribute requests to
 * doSetAttributes.
 */
package com.ibm.server.jscript.editor.scripting.model.annotation;

import com.ibm.commons.script.editor.DesignMarkersCollectorSession;
import com.ibm.commons.script.editor.IDesignMarkersCollector;
import com.ibm.commons.xml.DOMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerXSPAnnotationModel extends ResourceMarkerAnnotationModel implements
		IDesignMarkersCollector {

	/**
	 * Annotations from design-marker sessions, kept apart from marker annotations so a new session
	 * removes exactly the previous set and connected() can re-add them after a rebuild.
	 */
	private List temporaryAnnotations = new ArrayList();

	private IResource resourceFile;

	private IMarker[] markerList;

	private static final String BP_KEY_EVENT_NAME = "breakpoint.event.name";

	private Element currentElement;

	private String eventName;

	/**
	 * Optional part told about connect and disconnect; null when the model was built from the
	 * resource alone.
	 */
	private ServerXSPDebugSourcePart debugSourcePart;

	private ITextEditor editor;

	public ServerXSPAnnotationModel(IResource resource) {
		super(resource);

		this.resourceFile = resource;
	}

	public ServerXSPAnnotationModel(ServerXSPDebugSourcePart part, IResource resource) {
		super(resource);

		this.debugSourcePart = part;
		this.resourceFile = resource;
	}

	public void connect(IDocument document) {
		super.connect(document);

		if (debugSourcePart != null) {
			debugSourcePart.addAnnotationModel(this);
		}
	}

	protected void connected() {
		listenToMarkerChanges(true);

		// Remove everything
		Iterator iter = getAnnotationIterator(false);

		while (iter.hasNext()) {
			removeAnnotation((Annotation) iter.next(), false);
		}

		try {
			// If reading the markers throws, the rebuild goes on with only the temporary
			// annotations below.
			IMarker[] markers = retrieveMarkers();

			if (markers != null) {
				for (int i = 0; i < markers.length; i++) {
					addMarkerAnnotation(markers[i]);
				}
			}
		} catch (CoreException x) {
		}

		for (int i = 0; i < temporaryAnnotations.size(); i++) {
			Annotation a = (Annotation) temporaryAnnotations.get(i);

			// Only temporary annotations backed by a marker are re-added, at a position recomputed
			// from that marker; others stay in the list but off the model, and a bad location
			// skips that annotation.
			if (a instanceof SimpleMarkerAnnotation) {
				try {
					SimpleMarkerAnnotation sma = (SimpleMarkerAnnotation) a;

					IMarker m = sma.getMarker();

					addAnnotation(a, createPositionFromMarker(m), false);
				} catch (BadLocationException e) {
				}
			}
		}

		fireModelChanged();
	}

	public void disconnect(IDocument document) {
		super.disconnect(document);

		if (debugSourcePart != null) {
			debugSourcePart.removeAnnotationModel(this);
		}
	}

	public Position getMarkerPosition(IMarker marker) {
		Position pos = super.getMarkerPosition(marker);

		return pos;
	}

	protected IMarker[] retrieveMarkers() throws CoreException {
		// Copies the superclass markers into a fresh array and turns a null result into an empty
		// one.
		IMarker[] _tmp = super.retrieveMarkers();

		ArrayList list = new ArrayList(_tmp == null ? 0 : _tmp.length);
		
		if (_tmp != null) {
			for (int i = 0; i < _tmp.length; i++) {
				list.add(_tmp[i]);
			}
		}

		return (IMarker[]) list.toArray(new IMarker[0]);
	}

	private boolean isRelevant(IMarker marker) {
		if (eventName != null) {
			String eventName = getAttribute(marker, ServerXSPAnnotationModel.BP_KEY_EVENT_NAME);

			return (this.eventName.equals(eventName));
		} else {
			return false;
		}
	}

	/**
	 * The disconnect and reconnect cycle below makes connected() rebuild all annotations for the
	 * new element and event.
	 */
	public void updateSelectedElement(Element el, String eventName) {
		this.currentElement = el;
		this.eventName = eventName;

		cleanup(true);

		// Captured before disconnect so the same document can be reconnected; with no connected
		// document the model simply stays disconnected.
		IDocument doc = fDocument;

		disconnect(fDocument);

		if (doc != null) {
			connect(doc);
		}
	}

	public void doSetAttributes(IBreakpoint bp) {
		// With no selected event nothing is written, so the breakpoint keeps whatever attributes
		// it already had.
		if (eventName != null) {
			setAttribute(bp, BP_KEY_EVENT_NAME, eventName);
			setAttribute(bp, "jsid", getSourceId());
			// Must follow the jsid write because getDisplayName reads jsid back from the marker;
			// for example jsid "/a/b" and event "onclick" give "[ /a/b][ onclick]".
			setAttribute(bp, "bp.display.name", getDisplayName(bp));
		}
	}

	/**
	 * Takes the first child element that is an eventHandler whose event attribute matches, or
	 * whose local name ends with the event name. It follows that child down to its deepest first
	 * non-text descendant and uses that node's source reference. Otherwise it uses the selected
	 * element's own reference.
	 */
	private String getSourceId() {
		if (currentElement == null) {
			return null;
		}

		if (eventName != null) {
			NodeList nl = currentElement.getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);

				if (!(n instanceof Element)) {
					continue;
				}

				String tagName = n.getLocalName();

				if ("eventHandler".equals(tagName)) {
					String event = ((Element) n).getAttribute("event");

					if (eventName.equals(event)) {
						return fixupSourceId(DOMUtil.getSourceReferenceId(findDeepestChild(n)));
					}
				} else if (tagName.endsWith(eventName)) {
					return fixupSourceId(DOMUtil.getSourceReferenceId(findDeepestChild(n)));
				}
			}
		}

		return fixupSourceId(DOMUtil.getSourceReferenceId(currentElement));
	}

	// Drops "null" segments from the source id; returns it unchanged if it has none
	private String fixupSourceId(String srcId) {
		StringTokenizer st = new StringTokenizer(srcId, "/");

		ArrayList tokens = new ArrayList(st.countTokens());
		boolean equalFlag = false;

		while (st.hasMoreTokens()) {
			String s = st.nextToken();

			if (s.equals("null")) {
				equalFlag = true;
				continue;
			}

			tokens.add(s);
		}

		if (!equalFlag) {
			return srcId;
		}

		// Each kept token is rebuilt with a leading slash, so "a/null/b" becomes "/a/b". Empty
		// segments from repeated slashes are dropped as well, because the tokenizer skips them,
		// and an id made only of "null" segments becomes the empty string.
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < tokens.size(); i++) {
			String s = (String) tokens.get(i);

			buf.append("/").append(s);
		}

		return buf.toString();
	}

	/**
	 * Descends through first non-text children until it reaches a leaf; a node whose children are
	 * all text ends at its first text child, because getFirstChildNotText falls back to
	 * getFirstChild.
	 */
	private Node findDeepestChild(Node n) {
		if (n.hasChildNodes()) {
			return findDeepestChild(getFirstChildNotText(n));
		}

		return n;
	}

	private Node getFirstChildNotText(Node n) {
		NodeList nl = n.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) {
			Node x = nl.item(i);

			// Only text and CDATA nodes are skipped, so a comment or processing instruction can be
			// chosen here.
			if (x.getNodeType() != Node.CDATA_SECTION_NODE && x.getNodeType() != Node.TEXT_NODE) {
				return x;
			}
		}

		return n.getFirstChild();
	}

	private Node getFirstElement(NodeList nl) {
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);

			if (n instanceof Element) {
				return n;
			}
		}

		return null;
	}

	private boolean isOfInterest(Node n) {
		return !"view".equals(n.getLocalName());
	}

	private String computeSegment(Node n, boolean forceQualifier) {
		if (n == null) {
			return null;
		}

		if (!isOfInterest(n)) {
			return null;
		}

		if (n instanceof Element) {
			Element e = (Element) n;
			String id = e.getAttribute("id");

			if (id != null) {
				return id;
			}

			String name = e.getNodeName();
			int idx = 0;

			while ((n = n.getPreviousSibling()) != null) {
				if (n instanceof Element) {
					if (name.equalsIgnoreCase(((Element) n).getNodeName())) {
						idx++;
					}
				}
			}

			if (forceQualifier || idx != 0) {
				name += "[" + (++idx) + "]";
			}

			return name;
		}

		return "";
	}

	private String getDisplayName(IBreakpoint bp) {
		StringBuffer buf = new StringBuffer(128);

		String jsid = getAttribute(bp.getMarker(), "jsid");

		if (jsid != null) {
			buf.append("[ ").append(jsid).append("]");
		}

		buf.append("[ ").append(eventName).append("]");

		return buf.toString();
	}

	/**
	 * Writes only when the value, breakpoint and marker are all present; a CoreException is
	 * printed and the caller goes on to its next attribute.
	 */
	private void setAttribute(IBreakpoint b, String name, String value) {
		if (value != null && b != null && b.getMarker() != null) {
			try {
				b.getMarker().setAttribute(name, value);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the marker lacks the attribute, through the default argument.
	 */
	private String getAttribute(IMarker m, String name) {
		return m.getAttribute(name, null);
	}

	protected MarkerAnnotation createMarkerAnnotation(IMarker marker) {
		return super.createMarkerAnnotation(marker);
	}

	/**
	 * Removes the previous session's temporary annotations in one batch, then adds one annotation
	 * per session marker model at that model's position. A model with a bad location is skipped
	 * but still counts as a change, and the model fires once, only if something was removed or the
	 * session had models.
	 */
	public void endMarkerCollectorSession(DesignMarkersCollectorSession session) {
		boolean change = false;

		if (temporaryAnnotations != null && temporaryAnnotations.size() > 0) {
			change = true;

			removeAnnotations(temporaryAnnotations, false, false);
			temporaryAnnotations.clear();
		}

		List list = session.getMarkerModels();

		markerList = new IMarker[list.size()];

		for (int i = 0; i < list.size(); i++) {
			change = true;

			try {
				IDesignMarkerModel model = (IDesignMarkerModel) list.get(i);

				Annotation a = model.getAnnotation();
				addAnnotation(a, model.getPosition(), false);
				temporaryAnnotations.add(a);
			} catch (BadLocationException x) {
			}
		}

		if (change) {
			fireModelChanged();
		}
	}

	public DesignMarkersCollectorSession startMarkerCollectorSession() {
		return new DesignMarkersCollectorSession();
	}

	/**
	 * Returns the live list, so callers see and can change the model's own temporary annotations.
	 */
	public List getTemporaryAnnotations() {
		return temporaryAnnotations;
	}

	public IMarker[] getMarkers() {
		return markerList;
	}
}
