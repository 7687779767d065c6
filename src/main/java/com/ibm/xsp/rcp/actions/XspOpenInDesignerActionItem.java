/*
 * Builds an "open in designer" menu entry that asks a dispatcher service to load the design of an
 * NSF. The NSF name comes from the data stored under the "xspnsf" key on the menu that holds the
 * clicked item, not from the view part. The dispatcher is held in a static field that each
 * constructor call refreshes from the OSGi registry, and the anonymous action reads that field at
 * click time.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.XspViewPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class XspOpenInDesignerActionItem extends ActionContributionItem{
	XspViewPart _xspViewpart = null;
	
	private static final int LOAD_DESIGN_CMD_ID = 1610744010;
	public static final String XSP_NSF_NAME = "xspnsf"; //$NON-NLS-1$
	public static final String OPEN_IN_DESIGNER_MENU = "com.ibm.xsp.rcp.openInDesigner"; //$NON-NLS-1$

	/**
	 * Shared by all instances; a constructor that finds no service leaves the previous value in
	 * place.
	 */
	private static IDispatcherService _notesDispatcherService;
	
	public XspOpenInDesignerActionItem(XspViewPart viewPart,Action action) {
		super(action);
		ServiceReference serviceReference;
		BundleContext bundleContext = RcpPlugin.getDefault().getBundleContext();
		serviceReference = bundleContext.getServiceReference(IDispatcherService.class.getName());
		if (serviceReference != null) {
			_notesDispatcherService = (IDispatcherService)bundleContext.getService(serviceReference);
		}
		_xspViewpart = viewPart;
	}
	
	public static IContributionItem getItem(final XspViewPart viewPart) {
		Action action = new Action() {
			public void runWithEvent(Event event) {
				// Only menu-item clicks are handled, and the parent menu must carry a String under
				// XSP_NSF_NAME; otherwise no request is sent.
				if(event.widget instanceof MenuItem) {
					MenuItem mi = (MenuItem)event.widget;
					Menu menu = mi.getParent();
					Object o = menu.getData(XSP_NSF_NAME);
					if(o instanceof String) {
						ExecuteCommandRequest request = new ExecuteCommandRequest(LOAD_DESIGN_CMD_ID);
						request.addParameter(XSP_NSF_NAME, o+""); 
						if (_notesDispatcherService != null) {
							_notesDispatcherService.postMessage(request.toXmlString());
						}
					}
				}
			}
		};
		action.setId(OPEN_IN_DESIGNER_MENU);
		action.setText(RcpPlugin.getResourceString("str.action.openindesigner")); //$NON-NLS-1$
		return new XspOpenInDesignerActionItem(viewPart,action);
	}
}
