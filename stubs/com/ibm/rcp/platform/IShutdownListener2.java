/* Stand-in for the client platform's com.ibm.rcp.platform.IShutdownListener2 (outside code that cannot be had): called members only. */
package com.ibm.rcp.platform;

public interface IShutdownListener2 {
}
