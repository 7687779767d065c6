/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.ui.service;

import java.net.URL;

import com.ibm.wps.app.cai.guid.GUID;

/** An event of the composite-application UI: its type and the application and page it is about. */
public class CompositeApplicationUIEvent {
	private final String type;
	private final URL url;
	private final GUID guid;
	private final String pageId;
	private final String perspectiveId;

	public CompositeApplicationUIEvent(String type, URL url, GUID guid, String pageId, String perspectiveId) {
		this.type = type;
		this.url = url;
		this.guid = guid;
		this.pageId = pageId;
		this.perspectiveId = perspectiveId;
	}

	/** e.g. PageOpenRequested, PageOpened, ApplicationClosed, ApplicationLoadFailed */
	public String getType() {
		return type;
	}

	public URL getUrl() {
		return url;
	}

	public GUID getGuid() {
		return guid;
	}

	public String getPageId() {
		return pageId;
	}

	public String getPerspectiveId() {
		return perspectiveId;
	}
}
