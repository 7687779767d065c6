/*
 * Renders SettingsListable elements in table columns: column 0 shows the icon and the display
 * name, and column 1 shows the description; any other object gets null text and a null image.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.util.SettingsListable;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ChooseListableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		if (columnIndex != 0)
			return null;
		if (!(element instanceof SettingsListable))
			return null;
		return ((SettingsListable) element).getIcon();
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof SettingsListable))
			return null;

		// default return value
		String result = "";

		final SettingsListable settingsListable = (SettingsListable) element;

		if (columnIndex == 0) { // Name column
			result = settingsListable.getDisplayName();
		} else if (columnIndex == 1) { // Description column
			result = settingsListable.getDescription();
		}

		return result;
	}
}
