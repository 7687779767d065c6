package com.ibm.xsp.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * The untyped collections of the JSF API with their element types.
 */
@SuppressWarnings("unchecked")
public class TypedUtil {

    public static List<UIComponent> getChildren(UIComponent c) {
        // The list is returned as the component gives it, with no element checked; the cast only
        // adds the type.
        return c.getChildren();
    }

    public static Map<String, UIComponent> getFacets(UIComponent c) {
        return c.getFacets();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <V> Map<String, V> getAttributes(UIComponent c) {
        // The caller picks V. A value of another type fails with a ClassCastException where it is
        // read, not here.
        return (Map) c.getAttributes();
    }

    public static Iterator<UIComponent> getFacetsAndChildren(UIComponent c) {
        return c.getFacetsAndChildren();
    }

    public static Iterator<FacesMessage> getMessages(FacesContext context) {
        return context.getMessages();
    }

    public static Map<String, Object> getRequestMap(ExternalContext ec) {
        return ec.getRequestMap();
    }

    public static Map<String, Object> getSessionMap(ExternalContext ec) {
        return ec.getSessionMap();
    }

    public static Map<String, String> getRequestParameterMap(ExternalContext ec) {
        return ec.getRequestParameterMap();
    }

    public static Map<String, String> getRequestHeaderMap(ExternalContext ec) {
        return ec.getRequestHeaderMap();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <V> Map<String, V> getRequestCookieMap(ExternalContext ec) {
        // V is chosen by the caller. Nothing checks the cookie objects against it.
        return (Map) ec.getRequestCookieMap();
    }

    public static <K, V> Map<K, V> toAnyMap(Map<?, ?> map) {
        // The same map is returned with no key or value checked, so writes through it go to the
        // original.
        return (Map<K, V>) map;
    }
}
