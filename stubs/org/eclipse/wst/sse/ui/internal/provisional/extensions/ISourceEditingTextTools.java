/*
 * Stand-in for the source-editing tools interface of Eclipse WST SSE UI (not served by any
 * registry): what a structured text editor hands to its breakpoint providers.
 */
package org.eclipse.wst.sse.ui.internal.provisional.extensions;

public interface ISourceEditingTextTools {
}
