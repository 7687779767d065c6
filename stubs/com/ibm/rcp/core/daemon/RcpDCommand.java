/* Stand-in for the client platform's com.ibm.rcp.core.daemon.RcpDCommand (outside code that cannot be had): called members only. */
package com.ibm.rcp.core.daemon;

import org.eclipse.core.runtime.IConfigurationElement;
public interface RcpDCommand {

	void execute(String[] p0, int p1, IConfigurationElement p2);
}
