/* Stand-in for the client platform's com.ibm.content.operations.eclipse.api.EclipseUIContext (outside code that cannot be had): called members only. */
package com.ibm.content.operations.eclipse.api;

public class EclipseUIContext {
}
