package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A label whose text links to a web page: clicking the link opens the page in the system's
 * browser.
 */
public class HyperlinkLabel extends Link {

	private String url;

	public HyperlinkLabel(Composite parent, int style) {
		super(parent, style);
		// A click on the link fires Selection. Nothing opens while no url is set.
		addListener(SWT.Selection, e -> {
			if (url != null) {
				Program.launch(url);
			}
		});
	}

	/** Shows the text as the link to the page at url. */
	public void setTextAndUrl(String text, String url) {
		this.url = url;
		// Mnemonic ampersands are stripped, and the whole text becomes the link.
		setText("<a>" + SwtUtils.removeMnemonic(text) + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * SWT's Link refuses subclasses unless this check is overridden.
	 */
	protected void checkSubclass() {
	}
}
