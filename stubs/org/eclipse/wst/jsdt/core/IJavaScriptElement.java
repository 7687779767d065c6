/* Stand-in for WST JSDT core's script model element (no registry serves JSDT): called members only. */
package org.eclipse.wst.jsdt.core;

/** An element of a script's model (a file, a function, a variable); asked for as an adapter. */
public interface IJavaScriptElement {
}
