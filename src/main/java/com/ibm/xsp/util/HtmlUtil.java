package com.ibm.xsp.util;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * HTML helpers of the renderers: escaping, ids, the client time zone and the parameters a
 * renderer keeps between the encode steps of one component.
 */
public class HtmlUtil {

    /** Pages are written as XHTML: numeric entities only. */
    public static boolean useXHTML = true;

    private static final String ENCODE_PARAMS = "com.ibm.xsp.util.HtmlUtil.encodeParams";
    /**
     * The key used when no name, or a null name, is given.
     */
    private static final String DEFAULT_PARAM = "";

    /**
     * The text escaped for HTML content or attributes. When keepSpaces, runs of spaces keep their
     * width (non-breaking spaces after the first).
     */
    public static String toHTMLContentString(String s, boolean keepSpaces, boolean xhtml) {
        if (s == null) {
            return "";
        }
        // The extra room covers a few entities without regrowing.
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            // Double quotes are escaped, so the result can go into a double-quoted attribute.
            case '"': b.append("&quot;"); break;
            case ' ':
                // The first space of a run stays breakable and the rest become non-breaking: "a
                // b" gives "a &#160;&#160;b".
                if (keepSpaces && i > 0 && s.charAt(i - 1) == ' ') {
                    // XHTML has no predefined &nbsp; entity, so the numeric form is used.
                    b.append(xhtml ? "&#160;" : "&nbsp;");
                } else {
                    b.append(c);
                }
                break;
            default:
                b.append(c);
            }
        }
        return b.toString();
    }

    /** True for an id given by the page author (not one made up by JSF). */
    public static boolean isUserId(String id) {
        // Ids generated by JSF start with the view root's unique-id prefix or "_id"; those do not
        // count as the author's.
        return id != null && id.length() > 0 && !id.startsWith(UIViewRoot.UNIQUE_ID_PREFIX) && !id.startsWith("_id");
    }

    /** Writes the client id as the id attribute when the component has an author's id. */
    public static void writeIdAttribute(FacesContext context, UIComponent component) throws IOException {
        // Components with generated ids get no id attribute.
        if (isUserId(component.getId())) {
            ResponseWriter w = context.getResponseWriter();
            w.writeAttribute("id", component.getClientId(context), "id");
        }
    }

    /**
     * The time zone the browser reported: a zone id ("Europe/Paris", "GMT+01:00") or the offset
     * from UTC in minutes as JavaScript's getTimezoneOffset gives it (UTC minus local). Null
     * when nothing was reported.
     */
    public static TimeZone computeClientTimeZone(String tz) {
        if (tz == null || tz.trim().length() == 0) {
            return null;
        }
        String t = tz.trim();
        try {
            // The number is negated because getTimezoneOffset is UTC minus local: "-60" gives
            // GMT+01:00 and "300" gives GMT-05:00.
            int minutes = -Integer.parseInt(t);
            // Hours and minutes come from the absolute value; the sign is written separately.
            int h = Math.abs(minutes) / 60;
            int m = Math.abs(minutes) % 60;
            return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", h, m));
        } catch (NumberFormatException e) {
            // Anything not a number is taken as a zone id; TimeZone.getTimeZone returns GMT for an
            // id it does not know.
            return TimeZone.getTimeZone(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(FacesContext context, UIComponent component, boolean create) {
        // The parameters live in the request map, so they are dropped when the request ends.
        Map<String, Object> request = context.getExternalContext().getRequestMap();
        Map<UIComponent, Map<String, Object>> all = (Map<UIComponent, Map<String, Object>>) request.get(ENCODE_PARAMS);
        if (all == null) {
            // A read never creates the maps.
            if (!create) {
                return null;
            }
            // Keyed by object identity, so two components are never confused even if equals says
            // they match.
            all = new IdentityHashMap<UIComponent, Map<String, Object>>();
            request.put(ENCODE_PARAMS, all);
        }
        Map<String, Object> m = all.get(component);
        if (m == null && create) {
            m = new java.util.HashMap<String, Object>();
            all.put(component, m);
        }
        return m;
    }

    /** Keeps a value for the later encode steps of the component, for this request. */
    public static void storeEncodeParameter(FacesContext context, UIComponent component, String name, Object value) {
        // A null name is stored under the default key.
        params(context, component, true).put(name != null ? name : DEFAULT_PARAM, value);
    }

    public static void storeEncodeParameter(FacesContext context, UIComponent component, Object value) {
        storeEncodeParameter(context, component, DEFAULT_PARAM, value);
    }

    /** The value kept for the component, or null; when remove, it is dropped after this read. */
    public static Object readEncodeParameter(FacesContext context, UIComponent component, String name, boolean remove) {
        Map<String, Object> m = params(context, component, false);
        if (m == null) {
            return null;
        }
        String key = name != null ? name : DEFAULT_PARAM;
        // The shorter forms read with remove, so a second read returns null.
        return remove ? m.remove(key) : m.get(key);
    }

    public static Object readEncodeParameter(FacesContext context, UIComponent component, String name) {
        return readEncodeParameter(context, component, name, true);
    }

    public static Object readEncodeParameter(FacesContext context, UIComponent component) {
        return readEncodeParameter(context, component, DEFAULT_PARAM, true);
    }

    public static void removeEncodeParameter(FacesContext context, UIComponent component, String name) {
        // Removing is a read whose value is discarded.
        readEncodeParameter(context, component, name, true);
    }

    /** Writes the image that marks an unread document in a view. */
    public static void encodeUnreadMarkImage(javax.faces.context.ResponseWriter writer, UIComponent component, FacesContext context) throws IOException {
        writer.startElement("img", component); //$NON-NLS-1$
        // The image path is under the request's context path.
        writer.writeAttribute("src", context.getExternalContext().getRequestContextPath() + "/.ibmxspres/global/theme/common/images/unreadMark.gif", null); //$NON-NLS-1$ //$NON-NLS-2$
        // An empty alt marks the image as decorative.
        writer.writeAttribute("alt", "", null); //$NON-NLS-1$ //$NON-NLS-2$
        writer.endElement("img"); //$NON-NLS-1$
    }
}
