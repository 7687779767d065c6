/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

import org.eclipse.ui.IActionFilter;

/** Decides which person actions apply to a live name. */
public interface LiveNameActionFilter extends IActionFilter {
}
