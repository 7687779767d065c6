/*
 * Holds the stored profile settings of one palette entry: its preference key, whether it is shown,
 * its position and whether it is a drawer.
 */
package com.ibm.designer.domino.xsp.palette;

public class ProfileTreeControlInfo {
    private String  _controlKey;
    private boolean _controlVisibility;
    /**
     * A value of 0 or more is used as the entry's sort position by
     * PaletteProfilesTreeContentProvider; negative values make it sort by label after positioned
     * entries.
     */
    private int     _controlPosition;
    private boolean _isDrawer;

    /**
     * Stores the four values as given, with no range check on the position.
     */
    public ProfileTreeControlInfo(String key, boolean visible, int newposition, boolean isDrawer) {
        this._controlKey = key;
        this._controlVisibility = visible;
        this._controlPosition = newposition;
        this._isDrawer = isDrawer;
    }

    /**
     * @return the _controlKey
     */
    public String get_controlKey() {
        return this._controlKey;
    }

    /**
     * @param controlKey
     *            the _controlKey to set
     */
    public void set_controlKey(String controlKey) {
        this._controlKey = controlKey;
    }

    /**
     * @return the _controlVisibility
     */
    public boolean is_controlVisibility() {
        return this._controlVisibility;
    }

    /**
     * @param controlVisibility
     *            the _controlVisibility to set
     */
    public void set_controlVisibility(boolean controlVisibility) {
        this._controlVisibility = controlVisibility;
    }

    /**
     * @return the _controlPosition
     */
    public int get_controlPosition() {
        return this._controlPosition;
    }

    /**
     * @param controlPosition
     *            the _controlPosition to set
     */
    public void set_controlPosition(int controlPosition) {
        this._controlPosition = controlPosition;
    }

    public boolean isDrawer() {
        return this._isDrawer;
    }
}
