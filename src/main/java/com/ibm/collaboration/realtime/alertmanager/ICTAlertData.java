/*
 * Alert data that adds a settings object and a lazily built list of action-button menus to the
 * inherited title and message.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.ui.AlertInfo;

import java.util.Vector;

import org.eclipse.swt.widgets.Menu;

public class ICTAlertData extends AlertInfo {

    // ------------------------------------------
    // Fields
    // ------------------------------------------
    public ICTAlertSettingsData settings;
    /**
     * Stays null until the first addActionButtonMenu call, so readers must handle null.
     */
    Vector<Menu> actionButtonMenus;


    // ------------------------------------------
    // Constructor
    // ------------------------------------------
    public ICTAlertData(String title, String msg, ICTAlertSettingsData settings) {
        this.setTitle(title);
        this.setMessage(msg);
        // Kept by reference, so getSettings returns this same object.
        this.settings = settings;
    }

    // ------------------------------------------
    // Methods
    // ------------------------------------------
    
    protected void addActionButtonMenu(Menu buttonMenu) {
        // Created on first add; a menu added twice is stored twice.
        if (actionButtonMenus == null) {
            actionButtonMenus = new Vector<Menu>();
        }
        
        actionButtonMenus.add(buttonMenu);
    }


    public ICTAlertSettingsData getSettings() {
        return this.settings;
    }


    public void setSettings(ICTAlertSettingsData settings) {
        this.settings = settings;
    }
}
