/* Stand-in for the client platform's live-name UI (outside code that cannot be had): makes business cards; looked up in the service hub. */
package com.ibm.rcp.realtime.livenames.ui;

import org.eclipse.swt.widgets.Composite;

public interface BusinessCardService {

	String SERVICE_TYPE = "com.ibm.rcp.realtime.livenames.ui.BusinessCardService"; //$NON-NLS-1$

	BusinessCard getBusinessCard(Composite parent, int style);
}
