package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * TrayCallActionDescriptor represents extension-point defined actions for the
 * system tray call actions menu
 */
public class TrayCallActionDescriptor
{
	private static final Logger logger = Logger.getLogger(TrayCallActionDescriptor.class.getName());
    
	private final IConfigurationElement element;
	private final String parentNamespace;
	private final String id;
	private final String path;	
	
	/**
	 * Create an instances of a tray call action element
	 * 
	 * @param namespace
	 *            parent element name space (typically the plugin id that
	 *            defines the actions
	 * @param element
	 *            configuration element that represents the tray call action
	 */
	public TrayCallActionDescriptor(String namespace, IConfigurationElement element)
	{
		this.element = element;
		this.parentNamespace = namespace;

		// The path is stored as given: it is not lower-cased and not validated, unlike the toolbar
		// path in CallActionDescriptor.
		id = element.getAttribute("id");
		path = element.getAttribute("path");
	}
	/**
	 * Get the unique ID of the call action
	 * 
	 * @return string ID of the call action
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Creates a new action on each call. Returns null when the class is not a SystemTrayCallAction
	 * or when creation throws, so that entry is left out of the menu.
	 */
	public SystemTrayCallAction getAction()
	{
		Object object;
		try 
		{
			object = element.createExecutableExtension("class");
			String actionId = element.getAttribute("id");
			String name = element.getAttribute("displayName");
			if (object instanceof SystemTrayCallAction)
			{
				SystemTrayCallAction action = (SystemTrayCallAction) object;
				action.setId(actionId);
				action.setDisplayName(name);
				// Mnemonic markers are removed from the tooltip text before it is shown.
				String toolTipText = SwtUtils.removeMnemonic(element.getAttribute("tooltipText"));
				action.setToolTipText(toolTipText);
				action.setPath(path);
				
				return action;
			}
		}
		catch (Throwable e) 
		{
			// some thing wrong while creating/loading the action extension
			// discard it from showing in the menu
			if (logger.isLoggable(Level.INFO)) 
            {
                logger.log(Level.INFO, LogMessages.CallActionDescriptor_39 + id, e);
            }         
		}

		return null;
		

	}
	 /**
	 * Get the path of this call action (path is used to determine the position
	 * in the call actions menu).
	 * 
	 * @return the path within the call actions menu.
	 */
	public String getPath()
	{
		return path;
	}
	
	
}
