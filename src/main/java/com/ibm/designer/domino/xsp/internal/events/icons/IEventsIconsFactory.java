package com.ibm.designer.domino.xsp.internal.events.icons;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Factory for creating icons for the editor
 *
 */
public interface IEventsIconsFactory {

	/**
	 * Icon for the top of the editor showing the layout of enabled and
	 * disabled icons for the current render kit
	 *
	 * @param eventProp current event property
	 * @param definedEvents current defined events
	 * @param definedMappings current mappings
	 * @return the image descriptor for the top of the editor
	 */
	public abstract ImageDescriptor getTopIconFor(String eventProp,
			List definedEvents, List definedMappings);

	/**
	 * Indicates the icon for the popup menu when you click a event property
	 *
	 * @param eventProp event property for the menu
	 * @param isDefEvent tells if there's a defined event
	 * @return the image descriptor for the menu
	 */
	public abstract ImageDescriptor getMenuIconFor(String eventProp,
			boolean isDefEvent);

}
