/* Stand-in for the client platform's status line manager (outside code that cannot be had). */
package com.ibm.rcp.ui.internal;

import org.eclipse.jface.action.StatusLineManager;

/** The status line of a client-platform window, which takes contribution items with controls. */
public class StatusLineManager2 extends StatusLineManager {
}
