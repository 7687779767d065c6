/*
 * Posts a create-replica command for the view part's NSF to a dispatcher service that the
 * constructor looks up once in the OSGi registry.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.XspViewPart;

import org.eclipse.jface.action.Action;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class XspCreateReplicationAction extends Action {
	public static final String CREATE_REPLICA_ID = "com.ibm.xsp.rcp.commands.createReplica"; //$NON-NLS-1$

	private static final int CREATE_REPLICA_CMD_ID = 1610744008;

	// View Part
	private XspViewPart _xspViewPart;
	/**
	 * Stays null when no dispatcher service was registered at construction; run then builds the
	 * request but posts nothing.
	 */
	private IDispatcherService _notesDispatcherService;


	public XspCreateReplicationAction(XspViewPart page) {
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

		request = new ExecuteCommandRequest(CREATE_REPLICA_CMD_ID);
		// The empty-string concatenation makes the value a String even when getNSFName returns
		// null, which gives the text "null".
		request.addParameter("xspnsf", _xspViewPart.getBrowserWrapper().getNSFName()+""); //$NON-NLS-1$ //$NON-NLS-2$

		if (_notesDispatcherService != null) {
			_notesDispatcherService.postMessage(request.toXmlString());
		}

	}
}
