/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

public interface LocationListener {
	void changing(LocationEvent event);

	void changed(LocationEvent event);
}
