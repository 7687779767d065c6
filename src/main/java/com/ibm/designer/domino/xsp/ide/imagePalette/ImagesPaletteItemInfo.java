/*
 * Describes one image for the XVE palette as a hidden img item. Its properties map holds the image
 * url under url and the editor under editor, and fixed strings name its drop-action class and
 * bundle. The id, label, description and icon getters return null. addProperty adds or replaces
 * string entries in the very map getProperties returns, so holders of that map see the changes.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.etools.xve.palette.PaletteItemInfo;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IEditorPart;

/**
 * PaletteItemInfo class for the images palette.
 */
public class ImagesPaletteItemInfo implements PaletteItemInfo {

	
    private static String _bundleName = "com.ibm.designer.domino.xsp.components";
    private static String _actionClassName = "com.ibm.designer.ide.xsp.components.palette.ImagesPaletteDropAction";
    private Map _properties = new HashMap();

    public ImagesPaletteItemInfo(String url, IEditorPart editorPart) {
        _properties.put("url", url);
        _properties.put("editor", editorPart);
        
    }

	public String getActionClassName() {
		return _actionClassName;
	}

	public String getContributor() {
		return null;
	}

	public String getActionId() {
		return null;
	}

	public String getTagName() {
		return "img";
	}

	public Map getProperties() {
		return _properties;
	}

	public void addProperty(String name, String value){
		_properties.put(name, value);
	}
	
	public boolean isVisible() {
		return false;
	}

	public String getBundleName() {
		return _bundleName;
	}

	public String getId() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public String getLargeIconName() {
		return null;
	}

	public String getSmallIconName() {
		return null;
	}
}
