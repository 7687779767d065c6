/*
 * Sends document open, modify and close events to a shared list of listeners. A singleton, created
 * on first use, reads the documentLifecycle extensions at construction and wraps each one in a
 * LifecycleDescriptor added to that list. A registry change listener then adds and removes
 * descriptors as extensions come and go, and callers can also add or remove listeners directly.
 * Each descriptor filters events by optional readwrite, preview and annotation attributes and
 * creates the contributed listener class on first use. It counts opens per document key, so a
 * close reaches the contributed listener only for a document it counted as open.
 */
package com.ibm.workplace.noteswc.content.internal;

import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.content.IDocumentLifecycleListener;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

public class NotesLifecycleNotifier
{

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static NotesLifecycleNotifier instance;

    /**
     * Action codes passed to notifyListeners to choose which callback each listener receives.
     */
    private static final int ACTION_OPENED = 1;
    private static final int ACTION_MODIFIED = 2;
    private static final int ACTION_CLOSED = 3;
    
    /**
     * Full extension point id queried in the constructor for the extensions already registered at
     * startup.
     */
    private static final String EXTENSION_ID = "com.ibm.notes.client.documentLifecycle";

    /**
     * Holds both listeners added directly and LifecycleDescriptor wrappers for contributed
     * extensions; both kinds get the same calls from notifyListeners.
     */
    private List listeners = new ArrayList();

    /**
     * Get the single instance of this class
     */
    public static NotesLifecycleNotifier getInstance()
    {
        // The first caller creates the instance, which also runs the extension registry setup in
        // the constructor.
        if(instance == null)
            instance = new NotesLifecycleNotifier();
        return instance;
    }
    
    /**
     * Notify the listeners that a document has been opened.
     */
    public synchronized void notifyOpened(NotesOpenDocumentSummary doc)
    {
        // The notify methods share this object's lock, so one event reaches every listener before
        // another notification starts.
        notifyListeners(ACTION_OPENED, doc);
    }

    /**
     * Notify the listeners that a document has been modified.
     */
    public synchronized void notifyModified(NotesOpenDocumentSummary doc)
    {
        notifyListeners(ACTION_MODIFIED, doc);
    }

    /**
     * Notify the listeners that a document has been closed.
     */
    public synchronized void notifyClosed(NotesOpenDocumentSummary doc)
    {
        notifyListeners(ACTION_CLOSED, doc);
    }

    private void notifyListeners(int type, NotesOpenDocumentSummary doc)
    {
        // Iterating a copy lets a listener add or remove listeners during a callback without
        // disturbing this loop; such changes take effect from the next event.
        Iterator itr = (new ArrayList(listeners)).iterator();
        while(itr.hasNext())
        {
            IDocumentLifecycleListener dll = (IDocumentLifecycleListener)itr.next();
            // Only the three action codes are handled; any other value calls nothing.
            switch(type)
            {
                case ACTION_OPENED:
                    dll.documentOpened(doc);
                    break;
                case ACTION_MODIFIED:
                    dll.documentModified(doc);
                    break;
                case ACTION_CLOSED:
                    dll.documentClosed(doc);
                    break;
            }
        }
    }

    /**
     * Add a IDocumentLifecycle listener.  The listener is added to a list
     * contained in the NotesLifecycleNotifier.  The listeners interface
     * method will be called from the other methods in this class.
     *
     * @param listener  the <code>IDocumentLifecycleListener</code> to be added
     */
    public void addListener(IDocumentLifecycleListener listener)
    {
        // No duplicate check: a listener added twice is notified twice per event.
        listeners.add(listener);
    }

    /**
     * Remove a IDocumentLifecycle listener from the <code>listeners</code>
     * list in the <code>NotesLifecycleNotifier</code> class.
     *
     * @param listener  the <code>IDocumentLifecycleListener</code> to be removed
     */
    public void removeListener(IDocumentLifecycleListener listener)
    {
        // List.remove takes out only the first equal entry, so a listener added twice must be
        // removed twice.
        listeners.remove(listener);
    }
        
    /**
     * Constructor
     */
    public NotesLifecycleNotifier()
    {
        // The registry listener is registered before the current extensions are read, so
        // extensions added after this point arrive as deltas to RegistryListener.
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        // register a listener that catches changes to the registry
        registry.addRegistryChangeListener(new RegistryListener(), NoteswcPlugin.PLUGIN_ID);

        // get the currently registered extensions for this extension point
        IConfigurationElement[] elements =
            registry.getConfigurationElementsFor(EXTENSION_ID);

        // true adds a descriptor for each element currently contributed.
        buildRegistry(elements, true);
    }

    /**
     * Removal works with fresh descriptors because LifecycleDescriptor.equals compares only the
     * class attribute, so a new wrapper matches the one added earlier for the same class; the open
     * counts kept by the removed wrapper are dropped with it.
     */
    private void buildRegistry(IConfigurationElement[] elements, boolean newItem)
    {
        for(int i = 0; i < elements.length; i++)
        {
            LifecycleDescriptor desc = new LifecycleDescriptor(elements[i]);
            if(newItem)
                listeners.add(desc);
            else
                listeners.remove(desc);
        }
    }

    /**
     * The contents of an extension to the documentLifecycle extension point
     */
    private static class LifecycleDescriptor implements IDocumentLifecycleListener
    {
        /**
         * Attribute names read from each extension element; class also names the listener
         * implementation that getDLL instantiates.
         */
        private static final String ATT_CLASS = "class";
        private static final String ATT_RW = "readwrite";
        private static final String ATT_PREVIEW = "preview";
        private static final String ATT_ANNOTATION = "annotation";

        private IConfigurationElement configElement;
        private IDocumentLifecycleListener dll;
        /**
         * Set when instantiating the contributed class throws, so later getDLL calls return null
         * without trying again.
         */
        private boolean failed;
        private String id;
        /**
         * These three filters are tri-state: null means the extension did not constrain that
         * property and every document passes it.
         */
        private Boolean readwrite;
        private Boolean preview;
        private Boolean annotation;
        /**
         * Maps the string from getKey to an Integer count of open calls not yet matched by a
         * close.
         */
        private Map opened;

        public LifecycleDescriptor(IConfigurationElement configElement)
        {
            opened = new HashMap();
            this.configElement = configElement;
            dll = null;
            failed = false;
            // The class attribute doubles as the identity used by equals.
            id = configElement.getAttribute(ATT_CLASS);
            readwrite = getBoolean(configElement, ATT_RW);
            preview = getBoolean(configElement, ATT_PREVIEW);
            annotation = getBoolean(configElement, ATT_ANNOTATION);
        }

        /**
         * Matches "true" or "false" ignoring case, so "TRUE" gives Boolean true, while a missing
         * attribute or any other text such as "yes" gives null, meaning no filter.
         */
        private Boolean getBoolean(IConfigurationElement elem, String att)
        {
            Boolean bool = null;
            String val = elem.getAttribute(att);
            if(val != null)
            {
                if(val.equalsIgnoreCase("true"))
                    bool = new Boolean(true);
                else if(val.equalsIgnoreCase("false"))
                    bool = new Boolean(false);
            }
            return bool;
        }

        /**
         * Each non-null filter must equal the document's flag; for example readwrite="false"
         * rejects a document whose isReadWrite() is true, whatever the other two flags are.
         */
        private boolean isInterested(NotesOpenDocumentSummary doc)
        {
            if(readwrite != null && readwrite.booleanValue() != doc.isReadWrite())
                return false;
            if(preview != null && preview.booleanValue() != doc.isPreview())
                return false;
            if(annotation != null && annotation.booleanValue() != doc.isAnnotation())
                return false;
            return true;
        }
        
        /**
         * Instantiates the contributed class only once and caches it; any Throwable, including a
         * ClassCastException when the class does not implement the interface, marks the descriptor
         * failed and yields null.
         */
        public IDocumentLifecycleListener getDLL()
        {
            try
            {
                if(dll == null)
                {
                    if(failed)
                        return null;
                    dll = (IDocumentLifecycleListener)configElement.createExecutableExtension(ATT_CLASS);
                }
                return dll;
            }
            catch(Throwable e)
            {
                failed = true;
                e.printStackTrace();
                return null;
            }
        }
        
        /**
         * Joins the window handle, preview-pane flag and note handle, so handle 12, not in
         * preview, note 34 gives the key "12false34".
         */
        private Object getKey(NotesOpenDocumentSummary doc)
        {
            StringBuffer buff = new StringBuffer();
            buff.append(doc.getHandle());
            buff.append(doc.isInPreviewPane());
            buff.append(doc.getNoteHandle());
            return buff.toString();
        }
        /**
         * No isInterested check is needed here: only documents that passed the filters in
         * documentOpened have counts to find.
         */
        public synchronized void documentClosed(NotesOpenDocumentSummary doc)
        {
            Object key = getKey(doc);
            // The entry is removed first and put back only when the count is above 1, so a count
            // of 1 leaves no entry and a later close for the same key returns early.
            Integer count = (Integer)opened.remove(key);
            if(count == null)
                return;
            if(count.intValue() > 1)
                opened.put(key, new Integer(count.intValue()-1));
            IDocumentLifecycleListener list = getDLL();
            if(list == null)
                return;
            list.documentClosed(doc);
        }
        /**
         * A modify for a document with no recorded open is passed to documentOpened instead, which
         * records a count of 1, so the contributed listener sees an open before any modify.
         */
        public synchronized void documentModified(NotesOpenDocumentSummary doc)
        {
            Object key = getKey(doc);
            Integer count = (Integer)opened.get(key);
            if(!isInterested(doc))
                return;
            IDocumentLifecycleListener list = getDLL();
            if(list == null)
                return;
            if(count != null)
                list.documentModified(doc);
            else
                documentOpened(doc);
        }
        /**
         * Repeated opens of the same key raise the count, so it takes the same number of closes to
         * clear the entry, and each of those closes is forwarded.
         */
        public synchronized void documentOpened(NotesOpenDocumentSummary doc)
        {
            if(!isInterested(doc))
                return;
            IDocumentLifecycleListener list = getDLL();
            if(list == null)
                return;
            Object key = getKey(doc);
            Integer count = (Integer)opened.get(key);
            if(count == null)
                count = new Integer(0);
            // For example, a second open of key "12false34" turns count 1 into 2.
            count = new Integer(count.intValue()+1);
            opened.put(key, count);
            list.documentOpened(doc);
        }
        /**
         * Two descriptors are equal when their class attributes match, regardless of the other
         * attributes.
         */
        public boolean equals(Object other)
        {
            if(other instanceof LifecycleDescriptor)
                return id.equals(((LifecycleDescriptor)other).id);
            return false;
        }

    }

    /**
     * Class used to listen for changes to the eclipse extension registry
     */
    class RegistryListener implements IRegistryChangeListener
    {
        /**
         * Simple extension point id; getExtensionDeltas pairs it with the plugin id to select
         * deltas.
         */
        private static final String EXT_POINT = "documentLifecycle";

        /* (non-Javadoc)
         * @see org.eclipse.core.runtime.IRegistryChangeListener#registryChanged(org.eclipse.core.runtime.IRegistryChangeEvent)
         */
        public void registryChanged(IRegistryChangeEvent event)
        {
            IExtensionDelta[] deltas = event.getExtensionDeltas(
                NoteswcPlugin.PLUGIN_ID, EXT_POINT);

            // Any delta kind other than ADDED is treated as a removal, and every configuration
            // element of the extension is handled in one buildRegistry call.
            for (int i = 0; i < deltas.length; i++)
            {
                // if these documentLifecycle extensions are being
                // added to the platform now, add them to the list
                if (deltas[i].getKind() == IExtensionDelta.ADDED)
                {
                    IExtension ext = deltas[i].getExtension();
                    IConfigurationElement[] elements = ext.getConfigurationElements();
                    buildRegistry(elements, true);
                }
                else
                {
                    // if these extensions are being removed now, remove
                    // them from the list
                    IExtension ext = deltas[i].getExtension();
                    IConfigurationElement[] elements = ext.getConfigurationElements();
                    buildRegistry(elements, false);
                }
            }
        }
    }
    
    
}
