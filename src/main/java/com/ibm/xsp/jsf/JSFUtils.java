package com.ibm.xsp.jsf;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;

/**
 * Access to state the JSF implementation keeps for components: the events queued on a view root,
 * and a read-only rendering helper cached per component (kept out of the component's saved state).
 */
public class JSFUtils {

    /**
     * One shared instance, so every method that touches the map is synchronized.
     */
    public static final JSFUtils instance = new JSFUtils();

    /**
     * Weak keys: an entry goes away once its component is no longer reachable, so dropped
     * component trees are not kept alive.
     */
    private final Map<UIComponent, Object> readOnlyObjects = new WeakHashMap<UIComponent, Object>();

    /** Drops the events queued on the view root (the JSF view root keeps them in its "events" field). */
    public void clearEventList(UIViewRoot root) {
        try {
            // Reads a private field of the JSF implementation, so this depends on that
            // implementation's layout.
            Field f = UIViewRoot.class.getDeclaredField("events");
            f.setAccessible(true);
            Object events = f.get(root);
            if (events instanceof Collection) {
                // The field holds one collection per phase. Each is emptied but kept, so later
                // queueing still works.
                for (Object phase : (Collection<?>) events) {
                    if (phase instanceof Collection) {
                        ((Collection<?>) phase).clear();
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            // a JSF without an event list field: nothing queued to clear
        } catch (IllegalAccessException e) {
            // The field exists but setAccessible did not grant access.
            throw new IllegalStateException(e);
        }
    }

    public synchronized Object getReadOnlyObject(UIComponent component) {
        return readOnlyObjects.get(component);
    }

    public synchronized void setReadOnlyObject(UIComponent component, Object o) {
        readOnlyObjects.put(component, o);
    }

    public synchronized void removeReadOnlyObject(UIComponent component) {
        readOnlyObjects.remove(component);
    }
}
