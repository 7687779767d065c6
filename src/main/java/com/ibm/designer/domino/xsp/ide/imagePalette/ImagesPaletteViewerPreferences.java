package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;

import org.eclipse.gef.ui.palette.DefaultPaletteViewerPreferences;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Palette preferences read from the XPages editor plugin's store.
 */
public class ImagesPaletteViewerPreferences extends DefaultPaletteViewerPreferences {

	/**
	 * Instantiates copy of the PaletteViewerPreferences helper class from xfaces editor preferences
	 */
	public ImagesPaletteViewerPreferences() {
		this(XFacesEditorPlugin.getDefault().getPreferenceStore());
	}
	
	/**
	 * Instantiates ImagesPaletteViewerPreferences with a preference store specified.
	 * @param store - the preference store
	 */
	public ImagesPaletteViewerPreferences(IPreferenceStore store){
		super(store);
		//Only List View is necessary.
		store.setDefault(PREFERENCE_LAYOUT, LAYOUT_LIST);
	}
}
