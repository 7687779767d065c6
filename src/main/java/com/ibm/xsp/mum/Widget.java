package com.ibm.xsp.mum;

import java.util.ArrayList;
import java.util.List;

/**
 * The metamodel of a page component (widget): the page it shows, its parameters, the events it
 * publishes or takes in, and the payload types of those events.
 */
public class Widget {
	/**
	 * Null until set; MumXStream sets it from the page attribute, which may be missing.
	 */
	private String page;
	/**
	 * The lists are created once and returned live; the reader fills them by adding to them, in
	 * file order.
	 */
	private final List<WidgetParameter> parameter = new ArrayList<WidgetParameter>();
	private final List<WidgetPublishedEvent> publishedEvents = new ArrayList<WidgetPublishedEvent>();
	private final List<WidgetPayloadDef> payloadDef = new ArrayList<WidgetPayloadDef>();

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public List<WidgetParameter> getParameter() {
		return parameter;
	}

	public List<WidgetPublishedEvent> getPublishedEvents() {
		return publishedEvents;
	}

	public List<WidgetPayloadDef> getPayloadDef() {
		return payloadDef;
	}
}
