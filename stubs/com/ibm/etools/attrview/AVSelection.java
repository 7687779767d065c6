/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview;

/** What the attributes view shows the attributes of. */
public interface AVSelection {
}
