/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

/** A document that can be opened by its own URI or by its application's. */
public interface IMultiURIProvider {
	IURIProvider getApplicationURIProvider();

	IURIProvider getDocumentURIProvider();
}
