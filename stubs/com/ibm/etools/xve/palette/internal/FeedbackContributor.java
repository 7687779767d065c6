/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.internal;

/** Gives the drag feedback of palette items by action id. */
public interface FeedbackContributor {

	Feedback getFeedback(String actionId);
}
