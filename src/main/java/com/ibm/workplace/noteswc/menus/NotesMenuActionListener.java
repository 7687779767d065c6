package com.ibm.workplace.noteswc.menus;

import org.eclipse.jface.action.IMenuManager;

/**
 * NotesMenuActionListener is the interface that listeners to the NotesWc menusystem
 * must publish.
 * 
 */
public interface NotesMenuActionListener {
    /**
     * SWT menu hooks. The contextAboutToShow listener returns flags that represent changes
     * that the calling menu listener must make. Menu additions are returned as the modified menu.
     */
    public static final int HIDE_ACTION = 0x01;
    /**
     * Returning 0 means no change to the action or its additions.
     */
    public static final int HIDE_ADDITIONS = 0x02;

    /**
     * handler for the contextAboutToShow method in SWT listener. 
     * 
     * @param manager menu manager of the menu being shown.
     * @param item menu item to search or fill.
     * @return flags to represent actions taken on this menu.
     */
    public int contextMenuAboutToShow(IMenuManager manager, com.ibm.workplace.noteswc.contextmenus.NotesMenuItem item);

}
