/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview;

import java.util.EventObject;

/** The editor context changed; the source is what changed it (e.g. a selection event). */
public class AVEditorContextChangedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public AVEditorContextChangedEvent(Object source) {
		super(source);
	}
}
