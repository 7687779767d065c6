/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

public interface ProgressListener {
	void changed(ProgressEvent event);

	void completed(ProgressEvent event);
}
