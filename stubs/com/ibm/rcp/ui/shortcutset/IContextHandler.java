/* Stand-in for the client platform's com.ibm.rcp.ui.shortcutset.IContextHandler (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.shortcutset;

public interface IContextHandler {
}
