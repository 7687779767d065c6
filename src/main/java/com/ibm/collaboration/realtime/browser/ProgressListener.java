package com.ibm.collaboration.realtime.browser;

/** Listens to page-load progress. */
public interface ProgressListener {
	/**
	 * All listeners share one event object per platform progress event.
	 */
	void changed(ProgressEvent event);

	void completed(ProgressEvent event);
}
