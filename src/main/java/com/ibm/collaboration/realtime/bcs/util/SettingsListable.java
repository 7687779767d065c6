package com.ibm.collaboration.realtime.bcs.util;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * <code>SettingsListable</code> is an interface for all items that can be
 * added to a {@link SettingsList}
 *
 */
public interface SettingsListable extends BCSListable {

	/**
	 * @return A human readable name
	 */
	public String getDisplayName();

	/**
	 * @return a human readable description
	 */
	public String getDescription();

	/**
	 * @return an icon to represent the item
	 */
	public Image getIcon();

	/**
	 * @return Whether the item is currently active
	 */
	public boolean isActive();

	/**
	 * @param active - sets whether the item is active or not.
	 */
	public void setActive(boolean active);

	/**
	 * @return the settings composite for the listable item
	 */
	public Composite getSettingsComposite();

	/**
	 * Builds the settings user interface for this item inside parent.
	 */
	public void buildSettingsComposite(Composite parent);
}
