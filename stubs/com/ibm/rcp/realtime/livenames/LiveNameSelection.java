/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

import org.eclipse.core.runtime.IAdaptable;

/** A selection that is a person's live name. */
public interface LiveNameSelection extends IAdaptable {
	LiveName getLiveName();
}
