/*
 * When run, this workbench action posts a ConfigureAlerts event that carries the fixed global
 * settings key and the global scope text. AlertManagerEventHandler answers that event by opening
 * the global alert settings. The other delegate methods do nothing.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AlertManagerShowWindow implements IWorkbenchWindowActionDelegate{

	public void dispose() {		
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		//Message event that causes the handler to configure the alerts 
		MessageEvent event = new MessageEvent(MessageEventConstants.ConfigureAlerts);
		// This is the same fixed key that the handler uses for its global settings.
		event.setProperty("alert_settings_key","8D4E2944DDA2A6");
		event.setProperty("scopetext", Messages.alertmanager_these_are_global_alert_settings);
		
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		//right now we do nothing
	}

}
