/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.attrview;

import com.ibm.etools.attrview.sdk.AVPage;

/** A page of the attributes view for a visual editor's selection. */
public abstract class XVEAVPage extends AVPage {

	protected XVEAVPage() {
	}

	protected XVEAVPage(String name) {
		super(name);
	}
}
