/*
 * Filters the breakpoint markers of a resource down to the ones tagged with the currently selected
 * event name, and registers itself with an XSPDebugSourcePart while connected to a document. The
 * caller selects an element and event through updateSelectedElement. That method drops the current
 * annotations and reconnects, and the base class then reloads markers through the overridden
 * retrieveMarkers, which keeps only markers whose event attribute equals the selected event. New
 * breakpoints get that same attribute through doSetAttributes, so they show up again under the
 * same event.
 */
package com.ibm.designer.domino.xsp.model;

import com.ibm.commons.xml.DOMUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A AnnotationModel that gets attached to the DebugSourcePart that does lookup
 * on correct id
 */
public class XSPAnnotationModel extends ResourceMarkerAnnotationModel {

	/**
	 * Marker attribute key that links a breakpoint to the event it was set on; both the filtering
	 * and the tagging read or write it.
	 */
	private static final String BP_KEY_EVENT_NAME = "breakpoint.event.name"; //$NON-NLS-1$
	private Element currentElement;
	/**
	 * Current filter key. While null, no marker is relevant and doSetAttributes tags nothing.
	 */
	private String eventName;
	/**
	 * May be null, in which case connect and disconnect only do the base-class work.
	 */
	private XSPDebugSourcePart debugSourcePart;

	public XSPAnnotationModel(XSPDebugSourcePart debugSourcePart,
			IResource resource) {
		super(resource);
		this.debugSourcePart = debugSourcePart;
	}

	/**
	 * Registration follows the base connect, so the part learns of the model each time a document
	 * is attached.
	 */
	public void connect(IDocument document) {
		super.connect(document);
		if (debugSourcePart != null) {
			debugSourcePart.addAnnotationModel(this);
		}
	}

	/**
	 * Mirrors connect; the part's set drops this model on every disconnect.
	 */
	public void disconnect(IDocument document) {
		super.disconnect(document);
		if (debugSourcePart != null) {
			debugSourcePart.removeAnnotationModel(this);
		}
	}

	/**
	 * Only markers carrying the event attribute get a position; plain markers get null and so show
	 * no annotation here.
	 */
	@Override
	public Position getMarkerPosition(IMarker marker) {
		try {
			if (marker.getAttribute(BP_KEY_EVENT_NAME) == null) {
				// skip regular markers, support our own
				return null;
			}

		} catch (CoreException e) {
			// If reading the attribute fails, the marker falls through to the base-class position
			// rather than being skipped.
			e.printStackTrace();
		}
		return super.getMarkerPosition(marker);

	}

	@Override
	protected IMarker[] retrieveMarkers() throws CoreException {
		// Keeps the base-class marker set and then narrows it. For example, with the event set to
		// "onclick", a marker tagged "onclick" is kept, and ones tagged "onchange" or untagged are
		// dropped.
		IMarker[] markers = super.retrieveMarkers();
		ArrayList list = new ArrayList(markers == null ? 0 : markers.length);
		if (markers != null) {
			for (int i = 0; i < markers.length; i++) {
				if (isRelevant(markers[i])) {
					list.add(markers[i]);
				}

			}
		}
		return (IMarker[]) list.toArray(new IMarker[0]);
	}

	/**
	 * Returns false for every marker until an event name has been set.
	 */
	private boolean isRelevant(IMarker marker) {
		if (eventName != null) {
			return eventName.equals(getAttribute(marker, BP_KEY_EVENT_NAME));
		}
		return false;
	}

	/**
	 * Element and event must be stored before reconnecting, because the reconnect reloads markers
	 * using the new event name.
	 */
	public void updateSelectedElement(Element element, String eventName) {
		this.currentElement = element;
		this.eventName = eventName;
		//since elements are added previously, cleanup markers before reconnection
		cleanup(true);
		// now refresh annotationmodel by disconnecting and connecting
		IDocument fDocument = this.fDocument;
		// The base disconnect can clear the document field, so it is copied to a local first in
		// order to reconnect to the same document.
		disconnect(this.fDocument);
		if (fDocument != null) {
			connect(fDocument);
		}
	}

	/**
	 * Tags the breakpoint's marker with the current event so that retrieveMarkers keeps it later;
	 * without an event name the breakpoint stays untagged.
	 */
	public void doSetAttributes(IBreakpoint breakpoint) {
		if (eventName != null) {
			setAttribute(breakpoint, BP_KEY_EVENT_NAME, eventName);
		}
	}

	private String getSourceId() {

		if (currentElement == null) {
			return null;
		}
		if (eventName != null) {
			// first find an eventHandler object if exists
			NodeList children = currentElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node item = children.item(i);
				if (item instanceof Element) {
					String localName = ((Element) item).getLocalName();
					if ("eventHandler".equals(localName)) {
						String eventName2 = ((Element) item).getAttribute("event");
						if (eventName.equals(eventName2)) {
							return fixupSourceId(DOMUtil.getSourceReferenceId(findDeepestChild(item)));
						}
					} else {
						// allow attributes of children
						if (localName.endsWith(eventName)) {
							return fixupSourceId(DOMUtil.getSourceReferenceId(findDeepestChild(item)));
						}
					}
				}
			}
		}

		return fixupSourceId(DOMUtil.getSourceReferenceId(currentElement));
	}

	// drops "null" segments from the source id
	private String fixupSourceId(String sourceId) {
		StringTokenizer st = new StringTokenizer(sourceId, "/");
		ArrayList list = new ArrayList(st.countTokens());
		boolean hasNull = false;
		while (st.hasMoreTokens()) {
			String element = st.nextToken();
			if (element.equals("null")) {
				hasNull = true;
				continue;
			}
			list.add(element);
		}
		if (!hasNull) {
			return sourceId;// skip if no null tokens
		}
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buff.append("/" + list.get(i));
		}
		return buff.toString();
	}

	private Node findDeepestChild(Node item) {
		if (item.hasChildNodes()) {
			Node firstChildNotText = getFirstChildNotText(item);
			return findDeepestChild(firstChildNotText);
		}
		return item;
	}

	/**
	 * @param node
	 * @return the first child that is neither text nor CDATA, else the first child
	 */
	private Node getFirstChildNotText(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node item = children.item(i);
			if (item.getNodeType() != Node.CDATA_SECTION_NODE&& item.getNodeType() != Node.TEXT_NODE) {
				return item;
			}
		}
		return node.getFirstChild();
	}

	private String getDisplayName(IBreakpoint breakpoint) {
		StringBuffer buff = new StringBuffer(128);
		String jsId = getAttribute(breakpoint.getMarker(), "jsid");
		if (jsId != null) {
			buff.append("[ " + jsId + "]");
		}
		buff.append("[ " + eventName + "]");
		return buff.toString();
	}

	/**
	 * Does nothing when the value, breakpoint or marker is null; a write failure is printed and
	 * otherwise ignored.
	 */
	private void setAttribute(IBreakpoint breakpoint, String key, String value) {
		if (value != null && breakpoint != null
				&& breakpoint.getMarker() != null) {
			try {
				breakpoint.getMarker().setAttribute(key, value);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Passes null as the default, so an absent attribute reads as null.
	 */
	private String getAttribute(IMarker marker, String key) {
		return marker.getAttribute(key, null);
	}
}
