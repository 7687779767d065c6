/* Stand-in for the client platform's com.ibm.rcp.platform.personality.IPlatformPersonality2 (outside code that cannot be had): called members only. */
package com.ibm.rcp.platform.personality;

import org.eclipse.swt.widgets.Composite;
public interface IPlatformPersonality2 {

	Composite getShortcutBar();
}
