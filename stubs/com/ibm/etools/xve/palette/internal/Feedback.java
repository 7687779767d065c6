/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.internal;

/** What a palette item shows while it is dragged over the design view. */
public interface Feedback {
}
