/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.ui.service;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens composite applications and tells listeners of each request. This platform has no
 * composite-application renderer, so a request is announced and nothing more.
 */
public class CompositeApplicationUIService {
	private final List<CompositeApplicationUIAdapterListener> listeners = new CopyOnWriteArrayList<CompositeApplicationUIAdapterListener>();

	public void addListener(CompositeApplicationUIAdapterListener l) {
		listeners.add(l);
	}

	public void removeListener(CompositeApplicationUIAdapterListener l) {
		listeners.remove(l);
	}

	protected void fire(CompositeApplicationUIEvent e) {
		for (CompositeApplicationUIAdapterListener l : listeners)
			l.event(e);
	}

	public void showApplication(URL url, String pageId, IWorkbenchWindow window, IProgressMonitor monitor)
			throws com.ibm.wps.app.exceptions.CompositeApplicationException {
		if (url == null)
			throw new com.ibm.wps.app.exceptions.CompositeApplicationException("no application URL");
		fire(new CompositeApplicationUIEvent("PageOpenRequested", url, null, pageId, null));
	}

	public void showApplication(URL url, String pageId, IProgressMonitor monitor)
			throws com.ibm.wps.app.exceptions.CompositeApplicationException {
		showApplication(url, pageId, null, monitor);
	}

	public IWorkbenchWindow showApplicationInNewWindow(URL url, String pageId, String windowName, IProgressMonitor monitor)
			throws com.ibm.wps.app.exceptions.CompositeApplicationException {
		showApplication(url, pageId, null, monitor);
		return null;
	}
}
