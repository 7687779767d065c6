/*
 * Turns component fields into state that JSF can store between requests, and rebuilds them
 * afterwards; each save method is paired with a restore method that reads back the exact shape it
 * wrote. Single objects, bindings and lists go through UIComponentBase's attached-state methods.
 * Maps of bindings and data containers are flattened into alternating name and value arrays. An
 * array of state holders keeps its element type at index 0, so the restore can build an array of
 * that type. Null saves as null, and null state restores as null or as nothing added.
 */
package com.ibm.xsp.util;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

import com.ibm.xsp.binding.PropertyMap;

/**
 * Saves and restores the state of component fields (bindings, lists, state holders) between
 * requests, through the attached-state rules of JSF: state holders save their own state, other
 * objects must be serializable.
 */
@SuppressWarnings("unchecked")
public class StateHolderUtil {

    public static Object saveObjectState(FacesContext context, Object o) {
        // Keeping null away from saveAttachedState lets restoreObjectState's own null check pair
        // with this one.
        return o != null ? UIComponentBase.saveAttachedState(context, o) : null;
    }

    public static <T> T restoreObjectState(FacesContext context, UIComponent component, Object state) {
        // The cast is unchecked, so state restored to the wrong type fails with ClassCastException
        // where the caller assigns the result, not here. The component argument is not read.
        return state != null ? (T) UIComponentBase.restoreAttachedState(context, state) : null;
    }

    public static Object saveMethodBinding(FacesContext context, MethodBinding mb) {
        return saveObjectState(context, mb);
    }

    public static MethodBinding restoreMethodBinding(FacesContext context, UIComponent component, Object state) {
        return restoreObjectState(context, component, state);
    }

    public static Object saveValueBinding(FacesContext context, ValueBinding vb) {
        return saveObjectState(context, vb);
    }

    public static ValueBinding restoreValueBinding(FacesContext context, UIComponent component, Object state) {
        return restoreObjectState(context, component, state);
    }

    /** Saves the bindings as pairs of names and binding states. */
    public static Object saveValueBindings(FacesContext context, Map<String, ValueBinding> bindings) {
        if (bindings == null) {
            return null;
        }
        // Two slots per entry: {a→vb1, b→vb2} gives [a, state of vb1, b, state of vb2], length 4.
        // The order is the map's iteration order, which the restore does not depend on.
        Object[] state = new Object[bindings.size() * 2];
        int i = 0;
        for (Map.Entry<String, ValueBinding> e : bindings.entrySet()) {
            state[i++] = e.getKey();
            state[i++] = saveValueBinding(context, e.getValue());
        }
        return state;
    }

    public static Map<String, ValueBinding> restoreValueBindings(FacesContext context, UIComponent component, Object state) {
        if (state == null) {
            return null;
        }
        Object[] s = (Object[]) state;
        Map<String, ValueBinding> m = new HashMap<String, ValueBinding>();
        // Reads the pairs two at a time, so the array must have even length; an odd one would fail
        // at s[i + 1].
        for (int i = 0; i < s.length; i += 2) {
            m.put((String) s[i], restoreValueBinding(context, component, s[i + 1]));
        }
        return m;
    }

    /** Saves the data containers of a view as pairs of names and containers (they are serializable). */
    public static Object saveDataContainers(FacesContext context, Map<String, ?> containers) {
        // An empty map saves as null just like a missing one, so restoring either adds nothing.
        if (containers == null || containers.isEmpty()) {
            return null;
        }
        Object[] state = new Object[containers.size() * 2];
        int i = 0;
        for (Map.Entry<String, ?> e : containers.entrySet()) {
            state[i++] = e.getKey();
            // Values go into the array as they are, without saveAttachedState.
            state[i++] = e.getValue();
        }
        return state;
    }

    /** Puts the saved data containers back into the view's map. */
    public static <T> void restoreDataContainers(FacesContext context, Map<String, T> containers, Object[] state) {
        // Entries are added to the caller's map rather than a new one. Entries already there stay
        // unless a saved name replaces them, and containers must not be null when state is given.
        if (state != null) {
            for (int i = 0; i < state.length; i += 2) {
                containers.put((String) state[i], (T) state[i + 1]);
            }
        }
    }

    /** Saves the property map of a component (its root values and bindings). */
    public static Object savePropertyMap(FacesContext context, UIComponent component, PropertyMap map) {
        return map != null ? map.saveRoot(context, component) : null;
    }

    public static PropertyMap restorePropertyMap(FacesContext context, UIComponent component, Object state) {
        if (state == null) {
            return null;
        }
        // restoreRoot fills a fresh map from the state that saveRoot produced.
        PropertyMap map = new PropertyMap();
        map.restoreRoot(context, component, state);
        return map;
    }

    public static Object saveList(FacesContext context, List<?> list) {
        return saveObjectState(context, list);
    }

    /**
     * The flag tells whether the items hold state of their own; the attached-state rules handle
     * both kinds, so it does not change what is saved.
     */
    public static Object saveList(FacesContext context, List<?> list, boolean stateHolders) {
        return saveObjectState(context, list);
    }

    @SuppressWarnings("rawtypes")
    public static List restoreList(FacesContext context, UIComponent component, Object state) {
        return (List) restoreObjectState(context, component, state);
    }

    public static Object saveArray(FacesContext context, Object[] array, boolean stateHolders) {
        // Without state holders, or for a null array, the whole array is saved as a single
        // attached object.
        if (!stateHolders || array == null) {
            return saveObjectState(context, array);
        }
        Object[] state = new Object[array.length + 1];
        // Example: a ValueBinding[] of two gives [ValueBinding.class, state0, state1], length 3.
        // Each element's state is shifted up by one slot.
        state[0] = array.getClass().getComponentType();
        for (int i = 0; i < array.length; i++) {
            state[i + 1] = saveObjectState(context, array[i]);
        }
        return state;
    }

    public static Object restoreArray(FacesContext context, UIComponent component, Object state) {
        // Anything other than an Object[], null included, is handed to restoreObjectState as one
        // attached object.
        if (!(state instanceof Object[])) {
            return restoreObjectState(context, component, state);
        }
        Object[] s = (Object[]) state;
        // Array.newInstance with the saved type rebuilds the declared array type, so a caller can
        // cast the result to ValueBinding[] rather than getting an Object[].
        Object[] array = (Object[]) Array.newInstance((Class<?>) s[0], s.length - 1);
        for (int i = 1; i < s.length; i++) {
            array[i - 1] = restoreObjectState(context, component, s[i]);
        }
        return array;
    }
}
