/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.submodel;

import com.ibm.etools.xve.editor.XVEModel;

/** The document shown inside an edit part. */
public class SubModelAdapter {

	private final XVEModel model;
	private final boolean loop;

	public SubModelAdapter(XVEModel model, boolean loop) {
		this.model = model;
		this.loop = loop;
	}

	public XVEModel getModel() {
		return model;
	}

	/** True when the document would show itself again (a link back to an enclosing document). */
	public boolean isLoop() {
		return loop;
	}
}
