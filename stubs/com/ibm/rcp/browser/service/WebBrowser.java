/* Stand-in for the client platform's com.ibm.rcp.browser.service.WebBrowser (outside code that cannot be had): called members only. */
package com.ibm.rcp.browser.service;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/** A composite holding an SWT Browser (none where the platform has no browser engine). */
public class WebBrowser extends Composite {

	private Browser swtBrowser;

	public WebBrowser(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		try {
			swtBrowser = new Browser(this, SWT.NONE);
		} catch (SWTError e) {
			swtBrowser = null;
		}
	}

	/** The SWT browser, or null where no browser engine is available. */
	public Browser getSWTBrowser() {
		return swtBrowser;
	}

	/** Replaces the SWT browser by a new one (with an empty history) and answers it. */
	public Browser renewSWTBrowser() {
		if (swtBrowser != null) {
			swtBrowser.dispose();
			swtBrowser = new Browser(this, SWT.NONE);
			layout(true);
		}
		return swtBrowser;
	}

	public void stop() {
		if (swtBrowser != null) {
			swtBrowser.stop();
		}
	}

	public void setParent(Shell p0) {
		super.setParent(p0);
	}
}
