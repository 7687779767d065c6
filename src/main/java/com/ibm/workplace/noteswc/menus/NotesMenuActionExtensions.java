/*
 * Keeps one shared index from context-menu item id to the menu listener extensions registered for
 * that id, read from the Eclipse extension registry and kept current by a registry change
 * listener. When a context menu is about to show, contextBeforeAction or contextAfterAction runs
 * each descriptor that names the id with the matching location and ORs the flags they return. It
 * then reports the contribution items those listeners added, found by comparing the manager's
 * items before and after. Each descriptor creates its listener class only on first use, and the
 * ids map is shared by the lookup path and the registry callbacks.
 */
package com.ibm.workplace.noteswc.menus;

import com.ibm.workplace.noteswc.NoteswcPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;

/**
 * NotesMenuActionExtensions is the singleton class that holds the registry for all extensions of
 * the menu adjustements.
 *
 */
public class NotesMenuActionExtensions 
{
    private static NotesMenuActionExtensions instance = null;
    private static final String EXTENSION_ID = "com.ibm.notes.client.menuListener"; //$NON-NLS-1$
    /**
     * Maps an item id string to a List of MenuDescriptor objects; an id stays a key only while its
     * list is non-empty, because removeId drops emptied lists.
     */
    private HashMap ids;

    /**
     * The first call builds the index and registers for registry changes; later calls return that
     * same instance.
     */
    public static NotesMenuActionExtensions getInstance()
    {
        if ( null == instance ){
            instance = new NotesMenuActionExtensions();
        }
        return instance;
    }

    /**
     * Runs only descriptors that gave this id the location before or no location;
     * contextAfterAction runs those that gave after.
     */
    public MenuAdditions contextBeforeAction(IMenuManager manager, com.ibm.workplace.noteswc.contextmenus.NotesMenuItem item)
    {
        return contextMenuAboutToShow(manager, item, true);
    }

    public MenuAdditions contextAfterAction(IMenuManager manager, com.ibm.workplace.noteswc.contextmenus.NotesMenuItem item)
    {
        return contextMenuAboutToShow(manager, item, false);
    }

    /**
     * Returns empty additions with zero flags when the item has no id, nothing is registered for
     * it, or no descriptor has the requested location. Flags are ORed, so one listener returning
     * HIDE_ACTION (0x01) and another returning HIDE_ADDITIONS (0x02) give 3, and both hide methods
     * report true.
     */
    private MenuAdditions contextMenuAboutToShow(IMenuManager manager, com.ibm.workplace.noteswc.contextmenus.NotesMenuItem item, boolean before)
    {
        String id = item.getId();
        if (null == id) return new MenuAdditions();
        
        List list = (List)ids.get(id);
        if (null == list) return new MenuAdditions();

        int flags = 0;
        boolean found = false;
        // Snapshot taken before the listeners run; removing it from the later list leaves what
        // they added, e.g. [a,b] before and [a,b,c] after gives [c].
        List orig = new ArrayList(Arrays.asList(manager.getItems()));
        for (Iterator itr = list.iterator(); itr.hasNext(); ) {
            MenuDescriptor desc = (MenuDescriptor)itr.next();
            // isBefore finds an entry here because a descriptor is filed under an id only if that
            // id is a key of its own map.
            if (desc.isBefore(id) == before) {
                found = true;
                flags |= desc.contextMenuAboutToShow(manager, item);
            }
        }
        if (!found) return new MenuAdditions();

        List now = new ArrayList(Arrays.asList(manager.getItems()));
        // removeAll returns false when no earlier item remains, for instance when a listener
        // emptied the menu; with a non-empty snapshot this returns empty additions and the
        // collected flags are not passed on.
        if (orig.size() > 0 && !(now.removeAll(orig))) return new MenuAdditions();
        return new MenuAdditions(now, flags);
    }

    /**
     * Result of one before or after pass: the items the listeners added and their ORed flags,
     * decoded by the two hide methods.
     */
    public class MenuAdditions
    {
        private List list;
        private int flags;
        public MenuAdditions() { this(new ArrayList(), 0); }
        public MenuAdditions(List list, int flags) { this.list = list; this.flags = flags; }
        public List getItems() { return list; }
        public boolean hideAdditions() { if ((flags & NotesMenuActionListener.HIDE_ADDITIONS) != 0) return true; else return false; }
        public boolean hideAction() { if ((flags & NotesMenuActionListener.HIDE_ACTION) != 0) return true; else return false; }
    }

    // -------------------------------------------------
    // private functions to get the data from the registry.
    // -------------------------------------------------
    protected NotesMenuActionExtensions()
    {
        ids = new HashMap();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        registry.addRegistryChangeListener(new RegistryListener(), NoteswcPlugin.PLUGIN_ID);
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_ID);
        buildRegistry(elements, true);
    }

    /**
     * Builds a fresh descriptor per element and files it under, or removes it from, every id its
     * item children name. Removal works with a rebuilt descriptor because MenuDescriptor.equals
     * compares the extension id attribute.
     */
    private void buildRegistry(IConfigurationElement[] elements, boolean newItem)
    {
        for (int i = 0; i < elements.length; i++) {
            MenuDescriptor desc = new MenuDescriptor(elements[i]);
            Set set = desc.getIds();
            for (Iterator itr = set.iterator(); itr.hasNext(); ) {
                String id = (String)itr.next();
                if (newItem) {
                    addId(id, desc);
                } else {
                    removeId(id, desc);
                }                    
            }
        }
    }

    private void addId(String id, MenuDescriptor desc)
    {
        List list = (List)ids.get(id);
        if (null == list) {
            list = new ArrayList();
            ids.put(id, list);
        }
        list.add(desc);
    }

    private void removeId(String id, MenuDescriptor desc)
    {
        List list = (List)ids.get(id);
        if (null == list) return;
        list.remove(desc);
        if (0 == list.size()) ids.remove(id);
    }

    // Inner classes.

    // basic information contained in a menu descriptor; partially filled and lazy evaulated
    // initially. Menu agnostic.
    private class MenuDescriptor implements NotesMenuActionListener {	
        // attributes of the extension element
        private static final String ATT_CLASS = "class"; 	//$NON-NLS-1$
        private static final String ATT_ID = "id"; 		//$NON-NLS-1$
        private static final String ELEM_ITEM = "item"; 	//$NON-NLS-1$
        // attributes of the item element
        private static final String ATT_ELEM_ID = "id"; 	//$NON-NLS-1$
        private static final String ATT_ELEM_LOCATION = "location"; //$NON-NLS-1$
        public static final String LOCATION_BEFORE = "before"; //$NON-NLS-1$
        public static final String LOCATION_AFTER = "after"; //$NON-NLS-1$

        // extension data elements.
        private IConfigurationElement configElement;

        private NotesMenuActionListener mal;
        private boolean failed;
        private String id;

        // map of ids valid for this listener to before or after
        private HashMap map;

        /**
         * Item children with a missing or empty id are skipped; a location of after in any letter
         * case maps to LOCATION_AFTER, and any other or missing value maps to LOCATION_BEFORE. The
         * loop's local id hides the field set above.
         */
        public MenuDescriptor(IConfigurationElement configElement) {
            this.configElement = configElement;
            mal = null;
            failed = false;

            id = configElement.getAttribute(ATT_ID);

            // Look through it for items.
            map = new HashMap();
            IConfigurationElement[] elem = configElement.getChildren(ELEM_ITEM);
            if (null == elem) return;
            for (int i = 0; i < elem.length; i++) {
                String id = elem[i].getAttribute(ATT_ELEM_ID);
                if (null == id || 0 == id.length()) continue;
                String loc = elem[i].getAttribute(ATT_ELEM_LOCATION);
                if (null != loc && loc.equalsIgnoreCase(LOCATION_AFTER)) map.put(id, LOCATION_AFTER);
                else map.put(id, LOCATION_BEFORE);
            }
        }

        /**
         * Creates the class attribute once and caches it; if creation throws, failed is set and
         * later calls return null without retrying, so this extension then contributes 0 flags.
         */
        public NotesMenuActionListener getMAL() {
            try {
                if(null == mal) {
                    if (failed) return null;  // create failed, don't try again.
                    mal = (NotesMenuActionListener)(configElement.createExecutableExtension(ATT_CLASS));
                }
                return mal;
            } catch ( Throwable e ) {
                failed = true;
                e.printStackTrace();
                return null;
            }
        }
        
        public int contextMenuAboutToShow(IMenuManager manager, com.ibm.workplace.noteswc.contextmenus.NotesMenuItem item)
        {
            NotesMenuActionListener list = getMAL();
            if (null == list) return 0;
            return list.contextMenuAboutToShow(manager, item);
        }

        public boolean isInterested(String id) { return map.containsKey(id); }
        public boolean isBefore(String id) { String val = (String)map.get(id); return !val.equals(LOCATION_AFTER); }
        public Set getIds() { return map.keySet(); }

        public boolean equals(Object other) { 
            if (!(other instanceof MenuDescriptor)) return false;
            
            return id.equals(((MenuDescriptor)other).id);
        }
    }

    // Extension registry listener. Responds to changes in the action extension registry.
    class RegistryListener implements IRegistryChangeListener {

        private static final String EXT_POINT = "menuListener";//$NON-NLS-1$

        public RegistryListener() {
            super();
        }

        /**
         * Replays each delta for this plugin's menuListener point through buildRegistry; any kind
         * other than ADDED is treated as a removal.
         */
        public void registryChanged(IRegistryChangeEvent event) 
        {
            // Start with extension deltas.
            // loop through all changes.
            IExtensionDelta deltas[] = event.getExtensionDeltas(NoteswcPlugin.PLUGIN_ID, EXT_POINT);
            for (int i = 0; i < deltas.length; i ++) {

                // if we are adding.
                if (deltas[i].getKind() == IExtensionDelta.ADDED ) {

                    // get the extension, configuration elements, and install elements.
                    IExtension ext = deltas[i].getExtension();
                    IConfigurationElement[] elements = ext.getConfigurationElements();
                    buildRegistry(elements, true);
                } else {

                    // get the extension, configuration elements, and remove elements.
                    IExtension ext = deltas[i].getExtension();
                    IConfigurationElement[] elements = ext.getConfigurationElements();
                    buildRegistry(elements, false);
                }
            }
        }

    }
}
