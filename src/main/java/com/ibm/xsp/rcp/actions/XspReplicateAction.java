/*
 * Posts a replicate command for the view part's NSF to a dispatcher service that the constructor
 * looks up once in the OSGi registry.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.XspViewPart;

import org.eclipse.jface.action.Action;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class XspReplicateAction extends Action {
	public static final String REPLICATE_ID = "com.ibm.xsp.rcp.commands.replicate"; //$NON-NLS-1$

	private static final int REPLICATE_CMD_ID = 1610744009;

	// View Part
	private XspViewPart _xspViewPart;
	/**
	 * Null when no dispatcher was registered at construction time; run then drops the request
	 * silently, even if a service appears later.
	 */
	private IDispatcherService _notesDispatcherService;


	public XspReplicateAction(XspViewPart page) {
		super();

		_xspViewPart = page;

		ServiceReference serviceReference;

		BundleContext bundleContext = RcpPlugin.getDefault().getBundleContext();
		serviceReference = bundleContext
				.getServiceReference(IDispatcherService.class.getName());
		if (serviceReference != null) {
			_notesDispatcherService = (IDispatcherService) bundleContext
					.getService(serviceReference);
		}

	}

	public void run() {
		ExecuteCommandRequest request = null;

		request = new ExecuteCommandRequest(REPLICATE_CMD_ID);
		// The parameter key is the same "xspnsf" that the create-replica and open-in-designer
		// requests use; the empty-string concatenation turns a null name into "null".
		request.addParameter("xspnsf", _xspViewPart.getBrowserWrapper().getNSFName()+""); //$NON-NLS-1$ //$NON-NLS-2$

		if (_notesDispatcherService != null) {
			_notesDispatcherService.postMessage(request.toXmlString());
		}

	}
}
