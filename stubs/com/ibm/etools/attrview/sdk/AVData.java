/* Stand-in for the page-designer property-sheet framework (outside code): called members only. */
package com.ibm.etools.attrview.sdk;

/** A value edited on an attributes page. */
public interface AVData {
}
