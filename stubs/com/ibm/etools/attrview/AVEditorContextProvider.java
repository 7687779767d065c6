/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview;

/** The editor whose selection the attributes view shows. */
public interface AVEditorContextProvider {

	AVSelection getSelection();

	void addContextChangeListener(AVEditorContextChangeListener listener);

	void removeContextChangeListener(AVEditorContextChangeListener listener);
}
