/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview;

import org.eclipse.swt.widgets.Composite;

/** What the attributes view shows for a selection. */
public interface AVContents {

	void createContents(Composite parent);

	void dispose();
}
