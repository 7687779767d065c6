/*
 * Stand-in for the breakpoint constants of Eclipse WST SSE UI (not served by any registry).
 */
package org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint;

public interface IBreakpointConstants {
}
