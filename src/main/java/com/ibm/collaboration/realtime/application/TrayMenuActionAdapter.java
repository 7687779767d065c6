/*
 * Shared listener that runs tray menu actions: a mouse press on a widget carrying a TrayMenuAction
 * as data runs that action, and an SWT event such as a tray icon selection runs the configured
 * default action. Mouse down and up recolor a CLabel source black and then blue to show the press.
 * The default action id comes from a preference, then from a property that is copied into the
 * preference, then from a fixed show-window action id, and is matched against RTCMenuManager's
 * tray actions.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;

import java.util.EventObject;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * The TrayMenuActionAdapter fires an action when the 
 * mouse press event is detected. 
 * <p>
 * The widget's data (<code>setData(Object)</code>) holds the TrayMenuAction to be run.
 * </p>
 */
public class TrayMenuActionAdapter implements MouseListener,Listener{
			
	private final static Logger logger = Logger.getLogger(TrayMenuActionAdapter.class.getPackage().getName());
	private static TrayMenuActionAdapter instance = new TrayMenuActionAdapter();
	
	private TrayMenuActionAdapter(){
		instance = this;
	}
	
	static TrayMenuActionAdapter getInstance(){
		return instance;
	}
	
	/**
     * Double clicks are ignored.
     */
    public void mouseDoubleClick(MouseEvent e){
    }
	
	public void mouseDown(MouseEvent e) {
		performAction(e);
		if (e.getSource() instanceof CLabel){
			CLabel label = ((CLabel)(e.getSource()));
			label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
	}

	public void mouseUp(MouseEvent e) {
		if(e.getSource() instanceof CLabel){
			CLabel label = ((CLabel)(e.getSource()));
			label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		}
	}
	
	/**
	 * Any failure, such as a source that is not a Widget, data that is null or not a
	 * TrayMenuAction, or an exception thrown by run, is caught and logged with the id and plugin
	 * id, which stay "unknown" if the failure happens before they are read.
	 */
	private void performAction(EventObject event){
		String id = "unknown";
		String pluginId = "unknown";
		try {
			Widget widget = (Widget)event.getSource();
			TrayMenuAction ti = (TrayMenuAction)widget.getData();
			id=ti.getId();
			pluginId = ti.getPluginId();
			ti.run();
		} catch (Exception e) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, NLS.bind(LogMessages.TrayMenuActionAdapter_2, id, pluginId), e);
			}
		} 
	}
	
	 	/* default action for tray icon
	     */
	    public void handleEvent(Event event) {	
	    	runDefaultAction(true);
	    }
	    
	    /**
	     * With forceRun false, the runDefaultAction property (default true) can suppress the
	     * action; handleEvent passes true, so that check is skipped.
	     */
	    void runDefaultAction(boolean forceRun){
			if(!forceRun){
				if(!RTCPropertyManager.getPropertyAsBoolean("runDefaultAction", true)){
					return;
				}
			}
			String id  = getDefaultActionId();
			if(id==null){
				id = "com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction"; //$NON-NLS-1$
			}
			// An empty id, which can come from the stored preference or property, runs nothing;
			// otherwise only the first tray action with a matching id runs, and no match runs
			// nothing.
			if(id!=null && !"".equals(id)){
				List<TrayMenuAction> tActions = RTCMenuManager.getInstance().getTrayMenuActions();
				if(tActions!=null){
					for(TrayMenuAction trayAction:tActions){
						if(id.equals(trayAction.getId())){
		    				trayAction.run();
		    				break;
		    			}
					}
				}
	    	}
	    }
	    
	    /**
	     * Reads the preference first; when it is null or empty, the property value is copied into
	     * the preference, e.g. an empty preference and a property "X" stores and returns "X", so
	     * later calls find it in the preference.
	     */
	    private String getDefaultActionId(){
	    	String defaultActionId=RTCMainPlugin.getDefault().getPref("defaultActionId");
			if(defaultActionId==null || "".equals(defaultActionId)){
				defaultActionId=RTCPropertyManager.getProperty("defaultActionId");
				RTCMainPlugin.getDefault().storePref("defaultActionId", defaultActionId);
			}
			return defaultActionId;

	    }
}
