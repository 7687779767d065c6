/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpolicies;

import org.eclipse.gef.editpolicies.ResizableEditPolicy;

/** Selection handles of an element that can be resized. */
public class DefaultResizableEditPolicy extends ResizableEditPolicy {
}
