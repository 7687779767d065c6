/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview;

public interface AVEditorContextChangeListener {

	void contextChanged(AVEditorContextChangedEvent event);
}
