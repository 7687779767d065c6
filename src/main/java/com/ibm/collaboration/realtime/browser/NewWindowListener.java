package com.ibm.collaboration.realtime.browser;

/** Told before and after a page opens a new window. */
public interface NewWindowListener {
	/** Asked before a page opens a window for the url; false refuses it. */
	boolean onBeforeNewWindow(String url);

	/** Told of the widget that shows the new window. */
	void onAfterNewWindow(org.eclipse.swt.widgets.Widget w);
}
