package com.ibm.xsp.ajax;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import com.ibm.xsp.component.FacesAjaxComponent;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;

/**
 * The partial-refresh (AJAX) state of a request: the component to refresh ("$$ajaxid"), the mode
 * ("$$ajaxmode"), whether the refreshed part is being rendered, and the URLs and answers of AJAX
 * requests aimed at a component.
 */
public class AjaxUtil {

    public static final String AJAX_ID = "$$ajaxid";
    public static final String AJAX_MODE = "$$ajaxmode";

    /**
     * Only a FacesContextEx can be a partial refresh; any other context answers false.
     */
    public static boolean isAjaxPartialRefresh(FacesContext context) {
        return context instanceof FacesContextEx && isAjaxPartialRefresh((FacesContextEx) context);
    }

    public static boolean isAjaxPartialRefresh(FacesContextEx context) {
        return context.isAjaxPartialRefresh();
    }

    /** The client id of the component to refresh, or null. */
    public static String getAjaxComponentId(FacesContext context) {
        // With a plain context, the raw "$$ajaxid" request parameter is read instead.
        return context instanceof FacesContextEx ? ((FacesContextEx) context).getPartialRefreshId()
                : (String) context.getExternalContext().getRequestParameterMap().get(AJAX_ID);
    }

    public static FacesAjaxComponent getAjaxComponent(FacesContext context) {
        return context instanceof FacesContextEx ? ((FacesContextEx) context).getAjaxComponent() : null;
    }

    /** The mode of the AJAX request (such as "typeahead"), or null. */
    public static String getAjaxMode(FacesContext context) {
        return (String) context.getExternalContext().getRequestParameterMap().get(AJAX_MODE);
    }

    /** True while the part of the page that the partial refresh sends is rendered. */
    public static boolean isRendering(FacesContext context) {
        // A plain context counts as always rendering, so code running outside a partial refresh
        // writes normally.
        return !(context instanceof FacesContextEx) || isRendering((FacesContextEx) context);
    }

    public static boolean isRendering(FacesContextEx context) {
        return context.isAjaxRendering();
    }

    /**
     * With a plain context this does nothing.
     */
    public static void setRendering(FacesContext context, boolean rendering) {
        if (context instanceof FacesContextEx) {
            setRendering((FacesContextEx) context, rendering);
        }
    }

    public static void setRendering(FacesContextEx context, boolean rendering) {
        context.setAjaxRendering(rendering);
    }

    /** True when the component is the one the partial refresh renders. */
    public static boolean isRendered(FacesContext context, UIComponent component) {
        // A plain context treats every component as rendered.
        return !(context instanceof FacesContextEx) || isRendered((FacesContextEx) context, component);
    }

    public static boolean isRendered(FacesContextEx context, UIComponent component) {
        return context.isAjaxRendered(component);
    }

    /** True when the component or one of its parents is rendered by the partial refresh. */
    public static boolean isInRenderedChain(FacesContextEx context, UIComponent component) {
        // Outside a partial refresh, or when the whole tree is rendered, every component is in the
        // chain.
        if (!context.isAjaxPartialRefresh() || context.isAjaxWholeTreeRendered()) {
            return true;
        }
        // This walks up to the root; the first refreshed ancestor is enough.
        for (UIComponent c = component; c != null; c = c.getParent()) {
            if (context.isAjaxRendered(c)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAjaxNullResponseWriter(ResponseWriter w) {
        return w instanceof NullResponseWriter;
    }

    /** The id a component has in the client (its client id). */
    public static String computeComponentId(FacesContext context, UIComponent component) {
        return component.getClientId(context);
    }

    /**
     * The URL of an AJAX request to a component of the current view: the view's action URL, the
     * path (such as "/getrows") and the component's client id as "$$ajaxid".
     */
    public static String getAjaxUrl(FacesContext context, UIComponent component, String path, String clientId) {
        String viewId = context.getViewRoot().getViewId();
        String url = context.getApplication().getViewHandler().getActionURL(context, viewId);
        StringBuilder b = new StringBuilder(url);
        if (path != null) {
            b.append(path);
        }
        // The separator is chosen from the action URL alone, so the path must not carry a query of
        // its own. For example, "/app/page.xsp" with "/getrows" and "view:list" gives
        // "/app/page.xsp/getrows?$$ajaxid=view%3Alist".
        b.append(url.indexOf('?') >= 0 ? '&' : '?').append(AJAX_ID).append('=');
        try {
            b.append(URLEncoder.encode(clientId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not reached.
            throw new IllegalStateException(e);
        }
        // This lets the external context rewrite the URL, for example to add session tracking.
        return context.getExternalContext().encodeActionURL(b.toString());
    }

    /**
     * Answers an AJAX request with the markup the callback writes; the view root renders it (with
     * the scripts collected on the way when the callback asks for them). When complete, the
     * request ends there.
     */
    public static void renderMarkup(FacesContext context, RenderCallback callback, boolean complete) throws IOException {
        // The flag is restored in finally, so a failing callback does not leave the request marked
        // as rendering.
        boolean old = isRendering(context);
        try {
            setRendering(context, true);
            if (context.getViewRoot() instanceof UIViewRootEx) {
                ((UIViewRootEx) context.getViewRoot()).renderMarkup(context, callback);
            } else {
                callback.render(context);
            }
        } finally {
            setRendering(context, old);
        }
        // The response is completed after the flag is restored, so the later phases do not render
        // the page as well.
        if (complete) {
            context.responseComplete();
        }
    }
}
