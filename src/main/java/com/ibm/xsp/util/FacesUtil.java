/*
 * Static helpers for working with a JSF component tree: finding components by static id, client id
 * or a positional restore id, walking the tree to save data sources, check forms, assign ids and
 * render children. Message helpers add FacesMessages but skip exact duplicates, and value helpers
 * turn a component's submitted or model value into display text through converters and an optional
 * HTML filter. The serialization helpers turn state holders, collections and maps into wrapper
 * objects and back, and ask the adapters loaded once when the class is initialized about anything
 * else. Restore lookup needs setRestoreRoot to have stored a view root in the request map before
 * findRestoreComponent can resolve ids built by getRestoreId. URL and page-name helpers build
 * absolute or normalized links from the current request and the current page name.
 */
package com.ibm.xsp.util;

import com.ibm.commons.Platform;
import com.ibm.commons.extension.ExtensionManager;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ViewHandlerEx;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.component.FacesOutputFiltering;
import com.ibm.xsp.component.FacesPageProvider;
import com.ibm.xsp.component.UIInputEx;
import com.ibm.xsp.component.UIPanelEx;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.context.RequestParameters;
import com.ibm.xsp.controller.FacesController;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.PageExtensionUtil;
import com.ibm.xsp.persistence.ISerializableAdapter;
import com.ibm.xsp.renderkit.AjaxRenderer;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.resource.StyleSheetResource;
import com.ibm.xsp.stylekit.StyleKit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.faces.application.FacesMessage;
import javax.faces.application.ViewHandler;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.NamingContainer;
import javax.faces.component.StateHolder;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.component.UIViewRoot;
import javax.faces.component.ValueHolder;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.el.ValueBinding;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.model.SelectItem;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.servlet.http.HttpServletRequest;

/**
 * All members are static; the only shared state is the adapter array and the platform flag, both
 * fixed when the class is initialized.
 */
public class FacesUtil {

    //-----------------------------------------------------------
    // Constants
    //-----------------------------------------------------------

    /**
     * <p>Default datasource object key in the request scope.</p>
     */
    public static final String DEFAULT_DATASOURCE = "com.ibm.xsp.DEFAULT_DATASOURCE"; //$NON-NLS-1$

    /**
     * <p>Datasource object keys in the request scope.</p>
     */
    public static final String DATASOURCE = ".DATASOURCE"; //$NON-NLS-1$

    public static final String HIDDEN_FIELD_ID = "com.ibm.xsp.components.EventHandler"; //$NON-NLS-1$

    /**
     * getRealViewId uses these to turn separators into '/' and to make sure the id starts with
     * '/'.
     */
    static final char startChar = '/';
    static final String startString = "/"; //$NON-NLS-1$
    static final String READONLY = "readonly"; //$NON-NLS-1$
    static final String DISABLED = "disabled"; //$NON-NLS-1$
    static final String DATA = "data"; //$NON-NLS-1$
    static final String TRUE = "true"; //$NON-NLS-1$

    //-----------------------------------------------------------
    // Public part
    //-----------------------------------------------------------

    public static void serviceFacesRequest( FacesController controller, Object request, Object response,
            Object jsf, UIViewRoot viewRoot ) {
        // The view root is set before execute so the lifecycle runs against the given tree. Render
        // is skipped when a phase already completed the response. release sits in the finally
        // block, so the context is freed even when execute or render throws.
        FacesContext facesContext = controller.getFacesContext(request, response, jsf);
        try {
            facesContext.setViewRoot(viewRoot);
            controller.execute(facesContext);
            if(!facesContext.getResponseComplete()) {
                controller.render(facesContext, viewRoot);
                facesContext.responseComplete();
            }
        } finally {
            controller.release(facesContext);
        }
    }

    /**
     * An id accepted by PageExtensionUtil.atEndOf is first passed through removeFrom. Platform
     * separators then become '/' and a leading '/' is added. Example for the "/." rule: "/.x/a/b"
     * finds its second '/' at index 3 and becomes "/a/b", while "/.x" has no second '/' and is
     * returned unchanged.
     */
    public static String getRealViewId(String viewId) {
        if(PageExtensionUtil.atEndOf(viewId)) {
            viewId = PageExtensionUtil.removeFrom(viewId);
        }
        // View ids starting with "/." get their first path segment removed
        viewId = viewId.replace(File.separatorChar, startChar);
        if(!viewId.startsWith(startString)) {
            viewId = startChar+viewId;
        }
        if(viewId.startsWith("/.")) { //$NON-NLS-1$
            int next = viewId.indexOf('/',1);
            if(next>=0) {
                viewId = viewId.substring(next);
            }
        }
        return viewId;
    }

    /**
     * Gets the full state ID of a component.
     * If the specified component is null, return null.
     */
    public static String getFullId(UIComponent component) {
        // The client id is computed against the FacesContext bound to the current thread.
        if (component != null) {
            return component.getClientId(FacesContext.getCurrentInstance());
        }
        return null;
    }

    /**
     * The walk starts with the component itself, so a UIForm passed in is returned as is. The
     * result is null when no ancestor is a form.
     */
    public static UIForm getForm(UIComponent component) {
        while(component != null) {
            if(component instanceof UIForm) {
                return (UIForm)component;
            }
            component = component.getParent();
        }
        return null;
    }
    /**
     * Same lookup as getForm, but a missing form is an error: a localized FacesExceptionEx is
     * thrown instead of returning null.
     */
    public static UIForm needForm(UIComponent component) {
        UIForm form = getForm(component);
        if(form!=null) {
            return form;
        }
        String msg = ResourceHandler.getString("FacesUtil.Aformisrequiredandhasnotbeencreat");//$NLX-FacesUtil.Aformisrequiredandhasnotbeencreat-1$
        throw new FacesExceptionEx(msg);
    }

    /**
     * True when clientId equals the view root's client id or starts with it followed by ':'.
     * Example: with root id "view", "view:form1" matches but "viewer" does not, because the
     * character after the prefix is 'e'. clientId must not be null.
     */
    public static boolean isClientId(FacesContext context, String clientId) {
        String viewRootId = context.getViewRoot().getClientId(context);
        if(clientId.startsWith(viewRootId)) {
            if( (clientId.length()==viewRootId.length()) || (clientId.charAt(viewRootId.length())==':') ) {
                return true;
            }
        }
        return false;
    }

    /*
     * Find a component based on its full client id
     */
    public static UIComponent findComponentWithFullId(UIViewRoot parent, String fullId) {
        // A null root or an empty id returns null before the recursive search. The search starts
        // at the root with no excluded subtree.
        if(parent==null) {
            return null;
        }
        if(StringUtil.isEmpty(fullId)) {
            return null;
        }
        return _findComponentWithFullId(parent,fullId,null);
    }
    /**
     * Depth-first over facets and children, in the order TypedUtil.getFacetsAndChildren yields
     * them. A component matches when its id equals fullId, or when fullId starts with its id
     * followed by ':' and its computed client id equals fullId. The client id is only computed in
     * that second case, so a plain miss costs a string comparison. The except subtree is never
     * entered.
     */
    private static UIComponent _findComponentWithFullId(UIComponent component, String fullId, UIComponent except) {
        // Try first the static id
        String cid = component.getId();
        if(cid!=null) {
            // Quick check when the fullId is a static id
            if(fullId.equals(cid)) {
                return component;
            }
            // Check the dynamic id
            if(fullId.startsWith(cid)) {
                if( fullId.length()>cid.length() && fullId.charAt(cid.length())==':' ) {
                    // This full id is matching the component id - check the state id
                    if( fullId.equals(component.getClientId(FacesContext.getCurrentInstance())) ) {
                        return component;
                    }
                }
            }
        }
        int childCount = component.getChildCount();
        int facetCount = component.getFacetCount();
        if( (childCount>0) || (facetCount>0) ) {
            Iterator<UIComponent> ec = TypedUtil.getFacetsAndChildren(component);
            while(ec.hasNext()) {
                UIComponent child = ec.next();
                if(child!=except) {
                    UIComponent c = _findComponentWithFullId(child,fullId,except);
                    if(c!=null) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /*
     * Find a component within a children tree
     */
    public static UIComponent findChildComponent(UIComponent parent, String componentId) {
        // Searches the parent itself and all its descendants for a matching static id. An empty id
        // or a null parent gives null.
        if(parent==null) {
            return null;
        }
        if(StringUtil.isEmpty(componentId)) {
            return null;
        }
        return _findComponent(parent,componentId,null);
    }
    /**
     * Matches on getId only, never on client ids, so when the same id repeats under different
     * naming containers the first component found depth-first wins. Facets are searched before
     * children, and the except subtree is skipped.
     */
    private static UIComponent _findComponent(UIComponent component, String id, UIComponent except) {
        if(id.equals(component.getId())) {
            return component;
        }

        // - Recurse
        int facetCount = component.getFacetCount();
        if(facetCount>0) {
            Map<String,UIComponent> facets = TypedUtil.getFacets(component);
            Iterator<UIComponent> ec = facets.values().iterator();
            while(ec.hasNext()) {
                UIComponent child = ec.next();
                if(child!=except) {
                    UIComponent c = _findComponent(child,id,except);
                    if(c!=null) {
                        return c;
                    }
                }
            }
        }
        int childCount = component.getChildCount();
        if(childCount>0) {
            List<UIComponent> children = component.getChildren();
            for(int i=0; i<childCount; i++) {
                UIComponent child = children.get(i);
                if(child!=except) {
                    UIComponent c = _findComponent(child,id,except);
                    if(c!=null) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /*
     * Resolved a component based on its static ID, relatively to an existing component
     * The parent hierarchy is searched first without entering nested page providers,
     * then every naming container of the parent hierarchy is searched.
     */
    public static UIComponent getComponentFor(UIComponent component, String id) {
        // Phase one climbs from the component and searches each ancestor's subtree with
        // _findComponentFor. It stops climbing once a FacesPageProvider has been searched, which
        // keeps the lookup inside the nearest page. Phase two starts over at the component and
        // runs the plain _findComponent over every naming container ancestor that has children or
        // facets. This second search also enters page providers.
        if(StringUtil.isEmpty(id)) {
            return null;
        }
        UIComponent except = null;

        // Check local NamingContainer list of components
        {
            UIComponent c = component;
            while(c!=null) {
                UIComponent r = _findComponentFor(c,id,except);
                if(r!=null) {
                    return r;
                }
                if(c instanceof FacesPageProvider) {
                    break;
                }
                // Marks the subtree just searched so the next, wider search from the parent skips
                // it. Example: for component X inside panel P inside root R, X's subtree is
                // searched, then P's without X, then R's without P.
                except = c;
                c = c.getParent();
            }
        }

        // Else Try to find in any hierarchy
        except = null;
        {
            UIComponent c = component;
            while(c!=null) {
                int childCount = c.getChildCount();
                int facetCount = c.getFacetCount();
                if( (childCount>0) || (facetCount>0) ) {
                    if(c instanceof NamingContainer) {
                        UIComponent r = _findComponent(c,id,except);
                        if(r!=null) {
                            return r;
                        }
                        except = r;
                    }
                }
                c = c.getParent();
            }
        }

        // else no way
        return null;
    }
    /**
     * Like _findComponent, except that a descendant that is a FacesPageProvider is never entered
     * or matched, even when its own id equals id. Only the starting component is checked when it
     * is a provider itself.
     */
    private static UIComponent _findComponentFor(UIComponent component, String id, UIComponent except) {
        if(id.equals(component.getId())) {
            return component;
        }

        // - Recurse
        int facetCount = component.getFacetCount();
        if(facetCount>0) {
            Map<String,UIComponent> facets = TypedUtil.getFacets(component);
            Iterator<UIComponent> ec = facets.values().iterator();
            while(ec.hasNext()) {
                UIComponent child = ec.next();
                if(child!=except) {
                    if(!(child instanceof FacesPageProvider)) {
                        UIComponent c = _findComponentFor(child,id,except);
                        if(c!=null) {
                            return c;
                        }
                    }
                }
            }
        }
        int childCount = component.getChildCount();
        if(childCount>0) {
            List<UIComponent> children = component.getChildren();
            for(int i=0; i<childCount; i++) {
                UIComponent child = children.get(i);
                if(child!=except) {
                    if(!(child instanceof FacesPageProvider)) {
                        UIComponent c = _findComponentFor(child,id,except);
                        if(c!=null) {
                            return c;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true if the specified client Id is a child of the specified component.
     * The specified component is first converted to its corresponding client Id and used
     * to perform as string comparison.
     */
    public static boolean isClientIdChildOf(FacesContextEx context, UIComponent component, String clientId) {
        // The component's own client id counts as a match. A component with neither children nor
        // facets can only match itself. A naming container is decided by the prefix test alone,
        // without descending.
        String componentClientId = component.getClientId(context);
        // Check if the client Id is this component
        if(StringUtil.equals(componentClientId,clientId)) {
            return true;
        }
        // Check children if any
        int childCount = component.getChildCount();
        int facetCount = component.getFacetCount();
        if( (childCount>0) || (facetCount>0) ) {
            // Below a naming container every descendant client id starts with the container's
            // client id, so a prefix test replaces the recursion. The prefix must be followed by
            // ':' so that a sibling id such as "form1x" does not match "form1".
            if(component instanceof NamingContainer) {
                if(clientId.startsWith(componentClientId)
                        && clientId.length()>componentClientId.length()
                        && clientId.charAt(componentClientId.length())==':') {
                    return true;
                }
            } else {
                // - Recurse
                if(childCount>0) {
                    // For a component that is not a naming container, children and then facets are
                    // tested with this same method, so any naming container deeper down still gets
                    // the prefix shortcut.
                    List<UIComponent> children = TypedUtil.getChildren(component);
                    for(UIComponent child: children) {
                        if(isClientIdChildOf(context, child,clientId)) {
                            return true;
                        }
                    }
                }
                if (facetCount > 0) {
                    Map<String, UIComponent> facets = TypedUtil.getFacets(component);
                    for (UIComponent child: facets.values()) {
                        if (isClientIdChildOf(context, child, clientId)) {
                            return true;    
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first UIViewRoot from the component upward, the component included. The result
     * is null when the parent chain ends without one, as for a detached component.
     */
    public static UIViewRoot getViewRoot(UIComponent component) {
        while((component!=null) && !(component instanceof UIViewRoot)) {
            component = component.getParent();
        }
        return (UIViewRoot)component;
    }

    /**
     * The application must be an ApplicationEx; for any other application the cast throws.
     */
    public static Lifecycle getLifecycle(FacesContext context) {
        FacesController controller = ((ApplicationEx)(context.getApplication())).getController();
        return controller.getLifecycle();
    }

    /**
     * The loop body runs index+1 times, and each pass takes the nearest naming container above the
     * current one. Because every pass starts from getParent, the component itself is never
     * returned. Example: index 0 gives the nearest naming container above the component, index 1
     * the one above that.
     */
    public static NamingContainer getNamingContainer(UIComponent component,int index) {
        UIComponent comp = component;
        do {
            comp = (UIComponent)getNamingContainer(comp.getParent());
        } while(index-->0);
        return (NamingContainer)comp;
    }

    /**
     * The component itself is included, so a naming container passed in is returned unchanged.
     */
    public static NamingContainer getNamingContainer(UIComponent component) {
        while(component!=null) {
            if(component instanceof NamingContainer) {
                return (NamingContainer)component;
            }
            component = component.getParent();
        }
        return null;
    }

    /**
     * Editable means a rendered EditableValueHolder whose readonly and disabled attributes are
     * both false by getBoolean. A missing attribute counts as false, and a string attribute counts
     * as true only when its text is "true" in any case.
     */
    public static boolean isEditable(UIComponent component) {
        if(component instanceof EditableValueHolder && component.isRendered()) {
            if(!getBoolean(component.getAttributes().get("readonly"),false) &&
               !getBoolean(component.getAttributes().get("disabled"),false) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves data sources depth-first. The sources in the component's "data" attribute come first;
     * it must be a non-empty List of DataSource. Each facet and child follows. The first save
     * returning false stops the walk and false propagates upward, so later components are not
     * saved.
     */
    public static boolean save(FacesContext facesContext, UIComponent component, boolean preferSubmittedValues) {
        // Save the data sources
        {
            Object datas = component.getAttributes().get("data"); //$NON-NLS-1$
            if( datas!=null && datas instanceof List && !((List)datas).isEmpty() ) {
                Iterator it = ((List)datas).iterator();
                while(it.hasNext()) {
                    if(!save(facesContext, (DataSource)it.next(), preferSubmittedValues)) {
                        return false;
                    }
                }
            }
        }
        // Recurse
        if( (component.getChildCount() > 0) || (component.getFacetCount() > 0) ) {
            Iterator<UIComponent> ec = TypedUtil.getFacetsAndChildren(component);
            while(ec.hasNext()) {
                UIComponent child = ec.next();
                if(!save(facesContext,child,preferSubmittedValues)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns DataSource.save's own result. Any exception is wrapped in a FacesExceptionEx naming
     * the data source's var, so a failing save ends the tree walk by throwing rather than by
     * returning false.
     */
    public static boolean save(FacesContext facesContext, DataSource datasource, boolean preferSubmittedValues) {
        try {
            return datasource.save(facesContext, preferSubmittedValues);
        } catch(Exception ex) {
            String msg = StringUtil.format(ResourceHandler.getString("FacesUtil.Errorsavingdatasource0"),datasource.getVar());//$NLX-FacesUtil.Errorsavingdatasource0-1$
            throw new FacesExceptionEx(msg,ex);
        }
    }

    //-----------------------------------------------------------
    // Utilies
    //-----------------------------------------------------------

    private static boolean getBoolean(Object v, boolean defaultValue) {
        // Example: Boolean.TRUE and "TRUE" give true, "yes" gives false, and null gives
        // defaultValue.
        if(v==null) {
            return defaultValue;
        }
        if(v instanceof Boolean) {
            return (Boolean)v;
        }
        return v.toString().equalsIgnoreCase(TRUE);
    }


    //-----------------------------------------------------------
    // Component tree restore
    //-----------------------------------------------------------

    public static void checkForNestedForms( String pageName, UIComponent component, boolean nested ) {
        // Only descendants are inspected; nested tells whether an enclosing UIForm has already
        // been seen. A form found while nested is true throws FacesPageException naming pageName.
        // Entering a form switches nested to true for its subtree, so passing false at the top
        // allows exactly one form level.
        if( (component.getChildCount() > 0) || (component.getFacetCount() > 0) ) {
            Iterator<UIComponent> ec = TypedUtil.getFacetsAndChildren(component);
            while(ec.hasNext()) {
                UIComponent child = ec.next();
                if(child instanceof UIForm) {
                    if(nested) {
                        String msg = StringUtil.format(ResourceHandler.getLoggingString("err.FacesUtil.Nestedformsfoundinview0"),pageName); //$NLS-XSP.NestedformsfoundinviewNone-1$
                        throw new FacesPageException(msg);
                    }
                    checkForNestedForms(pageName,child,true);
                } else {
                    checkForNestedForms(pageName,child,nested);
                }
            }
        }
    }

    // Check if a component or its children contains a form.
    public static boolean containsForm( UIComponent component ) {
        // Checks the component itself first, then returns at the first form found anywhere among
        // its facets and children.
        if(component instanceof UIForm) {
            return true;
        }
        if( (component.getChildCount() > 0) || (component.getFacetCount() > 0) ) {
            Iterator<UIComponent> ec = TypedUtil.getFacetsAndChildren(component);
            while(ec.hasNext()) {
                if(containsForm(ec.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pre-order walk over descendants. Each facet or child without an id gets
     * root.createUniqueId() before its own children are visited. The component passed in is never
     * given an id.
     */
    public static void checkComponentIds(UIViewRoot root, UIComponent component) {
        if( (component.getChildCount() > 0) || (component.getFacetCount() > 0) ) {
            Iterator<UIComponent> ec = TypedUtil.getFacetsAndChildren(component);
            while(ec.hasNext()) {
                UIComponent child = ec.next();
                if(child.getId()==null) {
                    child.setId(root.createUniqueId());
                }
                checkComponentIds(root,child);
            }
        }
    }

    /*
     * Return a render from a render kit
     */
    public static Renderer getRenderer(FacesContext context, String family, String rendererType) {
        // Null when the context has no render kit yet.
        RenderKit rk = context.getRenderKit();
        if(rk!=null) {
            return rk.getRenderer(family, rendererType);
        }
        return null;
    }
    
    /*
     * Return an object from the request scope
     * @param name of the object
     * @return corresponding request scope object or null
     */
    static public Object getRequestParameter( String name ) {
        // Reads the request-scope attribute map, not the HTTP request parameters. Returns null
        // when no FacesContext is active on this thread.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if(facesContext==null) {
            return null;
        }
        Map requestMap = facesContext.getExternalContext().getRequestMap();
        return requestMap.get(name);
    }
    
    /*
     * Utility method for a select component to resolve its UISelectItem children into a
     * list of SelectItem
     */
    public static List<SelectItem> getSelectItems(UIComponent component) {
        // Builds new SelectItem objects that carry only value, label and description, so the
        // result is detached from its sources. A UISelectItems value of any other type adds
        // nothing, and children that are neither select item type are ignored.
        List<SelectItem> items = new ArrayList<SelectItem>();
        if (component.getChildCount() > 0) {
            List<UIComponent> children = component.getChildren();
            for(UIComponent child: children ) {
                if(child instanceof UISelectItem) {
                    UISelectItem sc = (UISelectItem) child;
                    items.add( new SelectItem(sc.getItemValue(),sc.getItemLabel(),sc.getItemDescription()) );
                }
                if(child instanceof UISelectItems) {
                    UISelectItems ss = (UISelectItems) child;
                    Object value = ss.getValue();
                    if(value instanceof SelectItem) {
                        SelectItem si = (SelectItem)value;
                        items.add(new SelectItem(si.getValue(), si.getLabel(), si.getDescription()));
                    } else if(value instanceof SelectItem[]) {
                        SelectItem[] sitems = (SelectItem[])value;
                        for(int i=0; i<sitems.length; i++) {
                            items.add(new SelectItem(sitems[i].getValue(), sitems[i].getLabel(), sitems[i].getDescription()));
                        }
                    } else if(value instanceof Collection) {
                        Collection<SelectItem> sitems = (Collection<SelectItem>)value;
                        Iterator<? extends SelectItem> it = sitems.iterator();
                        while(it.hasNext()) {
                            SelectItem si = it.next();
                            items.add(new SelectItem(si.getValue(), si.getLabel(), si.getDescription()));
                        }
                    } else if(value instanceof Map) {
                        // Map keys are used as labels, map values as values
                        Map map = (Map)value;
                        Iterator it = map.keySet().iterator();
                        while(it.hasNext()) {
                            Object l = it.next();
                            Object v = map.get(l);
                            // Both sides are converted with toString, so an entry with key "One"
                            // and value 1 gives an item with value "1" and label "One".
                            items.add(new SelectItem(v.toString(),l.toString(),null));
                        }
                    }
                }
            }
        }
        return items;
    }
    
    /*
     * Remove all the children of a component that are not SelectItem
     */
    public static List<?> removeNonSelectItemChildren(UIComponent component) {
        // Removes every child that is neither a UISelectItem nor a UISelectItems and returns them
        // with their original indexes, for restoreNonSelectItemChildren to put back. Removal
        // happens in a second loop so the indexed pass is not disturbed by the list shrinking. The
        // returned list is meant to be handed back untouched.
        int childCount = component.getChildCount();
        List<UIComponent> children = TypedUtil.getChildren(component);
        List<IndexedComponent> keptChildren = new ArrayList<IndexedComponent>();
        for(int i=0; i<childCount; i++) {
            UIComponent sub = children.get(i);
            if((sub instanceof UISelectItem) || (sub instanceof UISelectItems)) {
                continue;
            }
            keptChildren.add(new IndexedComponent(sub,i));
        }
        for(IndexedComponent ic: keptChildren) {
            children.remove(ic.component);
        }
        return keptChildren;
    }
    /**
     * Pairs a removed child with its position in the child list before removal.
     */
    static class IndexedComponent {
        private int index;
        private UIComponent component;
        IndexedComponent(UIComponent component, int index) {
            this.component = component;
            this.index = index;
        }
    }
    
    /*
     * Restore the children removed by removeNonSelectItemChildren
     */
    public static void restoreNonSelectItemChildren(UIComponent component, List<?> keptChildren) {
       // Entries are inserted in the ascending order in which they were recorded, so each one
       // lands at its old position. Example: children [S1, B, S2, D] keep B at 1 and D at 3; after
       // removal the list is [S1, S2]; inserting B at 1 gives [S1, B, S2], then D at 3 gives [S1,
       // B, S2, D]. The remaining children must not change in between.
       if(!keptChildren.isEmpty()) {
           // Add the remaining children at their right location
           List<UIComponent> children = TypedUtil.getChildren(component);
           for(IndexedComponent t: (List<IndexedComponent>)(List)keptChildren) {
               children.add(t.index,t.component);
           }
       }
    }
    
    /**
     * Produces one line per component in pre-order, with facets and children included.
     */
    public static String toString(UIComponent component) {
        StringBuilder b = new StringBuilder();
        toString(component,b,0);
        return b.toString();
    }
    /**
     * Each level adds two spaces of indent, and the line holds Class.toString, which is "class"
     * followed by the class name.
     */
    private static void toString(UIComponent component,StringBuilder b,int level) {
        for(int i=0; i<level; i++) {
            b.append("  ");
        }
        b.append(component.getClass()).append("\n");
        if( (component.getChildCount() > 0) || (component.getFacetCount() > 0) ) {
            Iterator<UIComponent> ec = TypedUtil.getFacetsAndChildren(component);
            while(ec.hasNext()) {
                toString(ec.next(),b,level+1);
            }
        }
    }


    /**
     * Render a component, and its children when the component does not render them itself.
     */
    public static void renderComponent(FacesContext context, UIComponent component) throws IOException {
        // encodeBegin and encodeEnd are called in every case. The manual child loop runs only when
        // the component does not render its own children and is rendered. Each child goes through
        // this same method, so the rule repeats at every level. Facets are not rendered by this
        // loop.
        component.encodeBegin(context);
        if(component.getRendersChildren()) {
            component.encodeChildren(context);
        } else {
            if(component.isRendered()) {
                // Render children
                int childCount = component.getChildCount();
                if (childCount > 0) {
                    List<UIComponent> children = component.getChildren();
                    for (int i = 0; i < childCount; i++) {
                        UIComponent child = children.get(i);
                        renderComponent(context,child);
                    }
                }
            }
        }
        component.encodeEnd(context);
    }

    /**
     * Renders each child with renderComponent, without calling the component's own encode methods
     * or checking whether the component itself is rendered.
     */
    public static void renderChildren(FacesContext context, UIComponent component) throws IOException {
        // Render children
        int childCount = component.getChildCount();
        if (childCount > 0) {
            List<UIComponent> children = component.getChildren();
            for (int i = 0; i < childCount; i++) {
                UIComponent child = children.get(i);
                renderComponent(context,child);
            }
        }
    }

    /**
     * Linear scan of the view root's resources; the href must match exactly.
     */
    public static boolean hasStyleSheet(UIViewRootEx viewRoot, String href) {
        List s = viewRoot.getResources();
        for (Object r: s) {
            if( r instanceof StyleSheetResource ) {
                if(href.equals(((StyleSheetResource)r).getHref())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any StyleSheetResource is registered, whatever its href.
     */
    public static boolean hasStyleSheet(UIViewRootEx viewRoot) {
        List s = viewRoot.getResources();
        for (Object r: s) {
            if( r instanceof StyleSheetResource ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the summaries of all queued messages, whatever their client id or severity.
     */
    public static boolean hasMessage(FacesContext context, String summary) {
        Iterator<FacesMessage> it = context.getMessages();
        while(it.hasNext()) {
            FacesMessage m = it.next();
            if(summary.equals(m.getSummary())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the value is Boolean false or a string that is not "true".
     * A null value is not cancelled.
     */
    public static boolean isCancelled(Object value) {
        // A value that is not a Boolean is judged by Boolean.valueOf on its text, which is true
        // only for "true" in any case. Example: "TRUE" is not cancelled, while "yes" and "" are.
        if(value==null) {
            return false;
        }
        if(value instanceof Boolean && !(Boolean)value) {
            return true;
        }
        if(!Boolean.valueOf(value.toString())) {
            return true;
        }
        return false;
    }

    public static void addErrorMessage(String summary, String detail) {
        // Adds a message with a null client id. A null detail becomes "", so it compares equal in
        // the duplicate check against earlier calls.
        addMessage(FacesContext.getCurrentInstance(), FacesMessage.SEVERITY_ERROR, null, summary, detail==null ? "" : detail);
    }

    /**
     * The message is bound to the component's client id only when the component has a parent and a
     * view root exists. A NullPointerException while computing the id leaves the message unbound.
     * The detail prefers the localized text and falls back to getMessage when that is empty.
     */
    public static void addMessage(FacesContext context, UIComponent component, String summary, Throwable ex) {
        String clientId = null;
        if(component!=null && component.getParent()!=null && context.getViewRoot()!=null) {
            try {
                clientId = component.getClientId(context);
            } catch(NullPointerException npe) {
                // The message is then added without a client id
            }
        }
        String detail = ex.getLocalizedMessage();
        if(StringUtil.isEmpty(detail)) {
            detail = ex.getMessage();
        }
        addMessage(context, FacesMessage.SEVERITY_ERROR, clientId, summary, detail);
    }

    /**
     * Same null-detail handling as addErrorMessage, with a severity chosen by the caller.
     */
    public static void addMessage(FacesMessage.Severity severity, String summary, String detail) {
        addMessage(FacesContext.getCurrentInstance(), severity, null, summary, detail==null ? "" : detail);
    }

    /**
     * Unlike the Throwable overload, this one always computes the client id, so component must not
     * be null.
     */
    public static void addMessage(FacesContext context, UIComponent component, FacesMessage.Severity severity, String summary,
            String detail) {
        addMessage(context, severity, component.getClientId(context), summary, detail);
    }

    // Adds the message unless the same message already exists for this client id
    public static void addMessage(FacesContext context, FacesMessage.Severity severity, String clientId, String summary, String detail) {
        // getMessages(clientId) lists the messages queued for that id, with null meaning messages
        // not bound to a component. Duplicates are therefore only looked for within the same
        // target.
        Iterator<FacesMessage> it = context.getMessages(clientId);
        while(it.hasNext()) {
            if(isDuplicateMessage(severity, summary, detail, it.next())) {
                return;
            }
        }
        context.addMessage(clientId, new FacesMessage(severity, summary, detail));
    }

    /**
     * Severity is compared by reference, summary and detail with StringUtil.equals; all three must
     * match for the message to count as a duplicate.
     */
    public static boolean isDuplicateMessage(FacesMessage.Severity severity, String summary, String detail, FacesMessage message) {
        if(message.getSeverity()!=severity) {
            return false;
        }
        if(!StringUtil.equals(summary, message.getSummary())) {
            return false;
        }
        if(!StringUtil.equals(detail, message.getDetail())) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to the application's VariableResolver with the given context.
     */
    public static Object resolveVariable(FacesContext context, String name) {
        return context.getApplication().getVariableResolver().resolveVariable(context, name);
    }

    /**
     * A request-map entry wins. The resolver is consulted only when the name is absent from the
     * request map or maps to null.
     */
    public static Object resolveRequestMapVariable(FacesContext context, String name) {
        Object value = context.getExternalContext().getRequestMap().get(name);
        if(value!=null) {
            return value;
        }
        return resolveVariable(context, name);
    }

    /**
     * <p>tells if a parameter can be decoded or not.</p>
     * @param component Component evaluated for decoding.
     * @return if a parameter is editable or not. 
     */
    public static boolean isDecodeable(UIComponent component) {
        // A readonly attribute whose text StringUtil.isTrueValue accepts blocks decoding at once.
        // Otherwise isComponentReadOnly decides, using the current thread's FacesContext rather
        // than a passed one.
        Object readOnly = TypedUtil.getAttributes(component).get("readonly"); //$NON-NLS-1$
        if (readOnly != null
            && StringUtil.isTrueValue(readOnly.toString())) {
            return false;
        }
        if (FacesUtil.isComponentReadOnly(FacesContext.getCurrentInstance(), component)) {
            return false;
        }
        return true;
    }
    /**
     * <p>gets the value of the component.</p>
     * @param context FacesContext
     * @param component UIComponent
     * @return The value of this component
     */
    public static Object getValue(FacesContext context, UIComponent component) {
        // ValueHolder components answer through getValue, which can evaluate a value binding;
        // other components fall back to their raw "value" attribute.
        Object objectValue;
        if (component instanceof ValueHolder) {
            objectValue = ((ValueHolder)component).getValue();
        } else {
            objectValue = component.getAttributes().get("value"); //$NON-NLS-1$
        }
        return objectValue;
    }
    /**
     * <p>converts the value of the component with a
     *    converter.</p>
     * @param context FacesContext
     * @param component UIComponent
     * @return The value of this component
     * @throws ConverterException Error during conversion
     */
    public static String convertValue(FacesContext context, UIComponent component) throws ConverterException {
        // A non-null submitted value is returned as is, cast to String, so text already submitted
        // is shown again without conversion or filtering. Otherwise the value and converter come
        // from the ValueHolder or the "value" attribute, and a null value gives "". With a
        // multiple separator the value goes through valueToString. Without one, a missing
        // converter is looked up by the value's class, and toString is the last fallback.
        Object value = null;
        if (component instanceof EditableValueHolder) {
            value = ((EditableValueHolder)component).getSubmittedValue();
            if (value != null) {
                return (String)value;
            }
        }
        Converter converter =  null;
        if (component instanceof ValueHolder) {
            value = ((ValueHolder)component).getValue();
            converter = ((ValueHolder)component).getConverter();
        } else {
            value = component.getAttributes().get("value"); //$NON-NLS-1$
        }
        if (value != null) {
            String sValue = null;
            String multipleSeparator = null;
            if (component instanceof UIInputEx) {
                multipleSeparator = ((UIInputEx)component).getMultipleSeparator();
            }
            if (multipleSeparator != null) {
                sValue = valueToString(context,component,multipleSeparator,converter,value);
            } else {
                if (converter == null) {
                    converter = context.getApplication().createConverter(value.getClass());
                }
                sValue = (converter!=null) ?
                        converter.getAsString(context, component, value):value.toString();
            }
			// The HTML filter runs on the converted text. A filter name requires the context to be
			// a FacesContextEx, since the call is made through a cast.
			if (component instanceof FacesOutputFiltering) {
				String filterName = ((FacesOutputFiltering)component).getHtmlFilterName();
				if (filterName != null) {
					sValue = ((FacesContextEx)context).filterHtml(filterName, sValue);
				}
			}
            return sValue;
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Arrays and Lists are joined with the separator, and each non-null element is converted; a
     * null element leaves an empty slot. Example: ["a", null, "c"] with "," gives "a,,c". For
     * arrays the converter is created once from the component type. For Lists it is created from
     * the first non-null element's class and reused for later elements. Any other value is
     * converted as a single item.
     */
    private static String valueToString(FacesContext context, UIComponent component, String multipleSeparator, Converter converter, Object value) {
        if (value != null) {
            if (multipleSeparator != null) {
                if (value.getClass().isArray()) {
                    StringBuilder sb = new StringBuilder();
                    // We got an array of values.
                    int length = Array.getLength(value);
                    for (int i = 0; i < length; i++) {
                        Object val = Array.get(value, i);
                        if (i > 0) {
                            sb.append(multipleSeparator);
                        }
                        if (val != null) {
                            if (converter == null) {
                                converter = context.getApplication().createConverter(
                                        value.getClass().getComponentType());
                            }
                            String sVal = (converter!=null) ?
                                    converter.getAsString(context, component, val):val.toString();
                            sb.append(sVal);
                        }
                    }
                    return sb.toString();
                } else if (value instanceof List) {
                    List<?> values = (List<?>)value;
                    StringBuilder sb = new StringBuilder();
                    boolean first = true;
                    for (Object o: values) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(multipleSeparator);
                        }
                        if (o != null) {
                            if (converter == null) {
                                converter = context.getApplication().createConverter(o.getClass());
                            }
                            String sVal = (converter!=null)? 
                                    converter.getAsString(context, component, o):o.toString();
                            sb.append(sVal);
                        }
                    }
                    return sb.toString();
                }
            }
            if (converter == null) {
                converter = context.getApplication().createConverter(value.getClass());
            }
            return (converter!=null)? 
                converter.getAsString(context, component, value):value.toString();
        }
        return ""; //$NON-NLS-1$
    }
    
    /**
     * Check if a value matches one of the "checked" values:
     * checked, true, on, yes.
     * The comparison uses equals, so only string values can match.
     * @param val the value to test for selected
     * @return true if the value is a checked value
     */
    public static boolean isChecked(Object val) {
        // Example: "on" returns true, while "On" and Boolean.TRUE return false, since the match is
        // exact and case-sensitive.
        String[] chotomies = { "checked","true","on","yes" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        for(int i=0; i<chotomies.length; i++) {
            if(chotomies[i].equals(val)) {
                return true;
            }
        }
        return false;
    }

    public static Converter getConverterForClass(Class<?> c) {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().createConverter(c);
    }
    
    
    /**
     * Convenience overload bound to the current thread's FacesContext; both overloads read the
     * request-scope attribute map.
     */
    public static Object getRequestObject(String name) {
        return getRequestObject(FacesContext.getCurrentInstance(),name);
    }
    public static Object getRequestObject(FacesContext context, String name) {
        return TypedUtil.getRequestMap(context.getExternalContext()).get(name);
    }
    
    
    //-----------------------------------------------------------
    // Serialization
    //-----------------------------------------------------------

    private static boolean isClient = Platform.getInstance().getName().equals("Notes"); //$NON-NLS-1$
    /**
     * Filled once in the static initializer from services registered under
     * "com.ibm.xsp.SerializableAdapter". The array is shared by all serialization helpers, which
     * ask the adapters in array order.
     */
    private static ISerializableAdapter[] serializableAdapters;

    static {
        List<Object> l = ExtensionManager.findServices(null, FacesUtil.class, "com.ibm.xsp.SerializableAdapter" );//$NON-NLS-1$
        serializableAdapters = l.toArray(
                        new ISerializableAdapter[l.size()]);
    }

    /**
     * The path is a class-loader resource name, resolved by the loader ClassLoaderUtil picks for
     * the given class.
     */
    public static InputStream getResourceAsStream(Class<?> resource, String path) {
        return ClassLoaderUtil.getContextClassLoader(resource).getResourceAsStream(path);
    }

    /**
     * Null and any StateHolder are accepted at once. A Collection or Map needs a public class with
     * a public no-argument constructor, and every element, key and value must pass recursively.
     * After those checks the object still has to be Serializable or be accepted by an adapter.
     * Adapters are asked only for objects that are not Serializable.
     */
    public static boolean canSerializeObject( Object o ) {
        if(o==null) {
            return true;
        }

        // Is this a StateHolder
        if(o instanceof StateHolder) {
            return true;
        }

        // Collections
        if(o instanceof Collection) {
            // The class must be public with a public constructor without parameters
            if (!isSupportedUtilClass(o.getClass())) {
                return false;
            }
            Iterator it = ((Collection)o).iterator();
            while(it.hasNext()) {
                if(!canSerializeObject(it.next())) {
                    return false;
                }
            }
        }

        // Maps
        if(o instanceof Map) {
            // The class must be public with a public constructor without parameters
            if (!isSupportedUtilClass(o.getClass())) {
                return false;
            }
            Map m = (Map)o;
            Iterator it = m.keySet().iterator();
            while(it.hasNext()) {
                Object k = it.next();
                if(!canSerializeObject(k)) {
                    return false;
                }
                Object v = m.get(k);
                if(!canSerializeObject(v)) {
                    return false;
                }
            }
        }

        // Is this a Serializable
        if( o instanceof Serializable) {
            return true;
        }

        // Check each serial adapters
        for(int i=0; i<serializableAdapters.length; i++) {
            if( serializableAdapters[i].canSerializeObject(o) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: the list returned by Arrays.asList is a non-public nested class, so it fails the
     * first test. getConstructors returns only public constructors, and the loop takes the first
     * one without parameters.
     */
    private static boolean isSupportedUtilClass(Class clazz) {
        // public modifier
        if (!Modifier.isPublic(clazz.getModifiers())) {
            return false;
        }
        // Public constructor without parameters
        Constructor[] ctors = clazz.getConstructors();
        Constructor ctor = null;
        for (int i=0;i<ctors.length;i++) {
            Class[] parameters = ctors[i].getParameterTypes();
            if (parameters==null || parameters.length==0) {
               ctor = ctors[i];
               break; 
            }   
        }
        if (ctor == null) {
            return false;
        }
        // Public modifier
        if (!Modifier.isPublic(ctor.getModifiers())) {
            return false;
        }
        return true;
    }
    
    
    
    /**
     * Transient StateHolders become null and other StateHolders a SerializableState. Collections
     * and Maps become their wrapper types, Serializable objects are returned themselves, and
     * anything else takes the first non-null adapter result. Collections and Maps are wrapped even
     * when they are Serializable, because those checks come first. An object none of these handle
     * throws FacesExceptionEx naming its class and toString.
     */
    public static Object objectToSerializable(FacesContext context, Object o) {
        if(o==null) {
            return null;
        }

        // Is this a StateHolder
        if(o instanceof StateHolder) {
            StateHolder sh = (StateHolder)o;
            // StateHolder can indicate that their serialization is not required
            if(sh.isTransient()) {
                return null;
            }
            return new SerializableState(context,sh);
        }

        // Collections
        if(o instanceof Collection) {
            return collectionToSerializable(context,(Collection)o);
        }

        // Maps
        if(o instanceof Map) {
            return mapToSerializable(context,(Map)o);
        }

        // Is this a Serializable
        if( o instanceof Serializable) {
            return o;
        }

        // Check each serialize adapters
        for(int i=0; i<serializableAdapters.length; i++) {
            Object ret = serializableAdapters[i].objectToSerializable(context,o);
            if( ret!=null ) {
                return ret;
            }
        }

        // Default - Fails to serialize
        Object[] p = new Object[] { o.getClass().toString(), o.toString() };
        String msg = StringUtil.format(ResourceHandler.getString("FacesUtil.Notserializable01"),p);//$NLX-FacesUtil.Notserializable01-1$
        throw new FacesExceptionEx(msg);
    }

    // Restore a serializable object
    public static Object objectFromSerializable(FacesContext context, UIComponent parent, Object o) {
        // SerializableState and the map and collection wrappers restore themselves against parent.
        // Adapters are asked next, before the plain Serializable case, so on restore an adapter
        // can claim an object that is Serializable. A ComponentBindingObject is pointed at parent
        // before being returned. Reflection failures during restore become FacesExceptionEx, and
        // an object no branch accepts throws IllegalArgumentException.
        if(o==null) {
            return null;
        }

        // Is this a StateHolder
        if(o instanceof SerializableState) {
            try {
                o = ((SerializableState)o).restore(context, parent);
                return o;
            } catch(ClassNotFoundException ex) {
                throw new FacesExceptionEx(ex);
            } catch(InstantiationException ex) {
                throw new FacesExceptionEx(ex);
            } catch(IllegalAccessException ex) {
                throw new FacesExceptionEx(ex);
            }
        }

        // Maps
        if(o instanceof SerializableStateMap) {
            return mapFromSerializable(context,parent,o);
        }

        // Collections
        if(o instanceof SerializableStateCollection) {
            return collectionFromSerializable(context,parent,o);
        }

        // Check each serialize adpaters
        for(int i=0; i<serializableAdapters.length; i++) {
            Object ret = serializableAdapters[i].objectFromSerializable(context,parent,o);
            if( ret!=null ) {
                return ret;
            }
        }

        // Try normal deserialization
        if( o instanceof Serializable) {
            if(o instanceof ComponentBindingObject) {
                ((ComponentBindingObject)o).setComponent(parent);
            }
            return o;
        }

        throw new IllegalArgumentException();
    }
    /**
     * parent is null here, so a restored ComponentBindingObject gets a null component.
     */
    public static Object objectFromSerializable(FacesContext context, Object o) {
        return objectFromSerializable(context,null,o);
    }
    
    
    /**
     * Null in gives null out; otherwise the whole collection goes into one
     * SerializableStateCollection.
     */
    private static Object collectionToSerializable(FacesContext context, Collection c) {
        if(c==null) {
            return null;
        }
        
        return new SerializableStateCollection(context,c);
    }
    
    /**
     * o must be a SerializableStateCollection; the cast fails for anything else.
     */
    private static Collection collectionFromSerializable(FacesContext context, UIComponent parent, Object o) {
        if(o==null) {
            return null;
        }
        
        return ((SerializableStateCollection)o).restore(context, parent);
    }

    private static Object mapToSerializable(FacesContext context, Map m) {
        if(m==null) {
            return null;
        }
        
        return new SerializableStateMap(context,m);
    }
    
    private static Map mapFromSerializable(FacesContext context, UIComponent parent, Object o) {
        if(o==null) {
            return null;
        }
        
        return ((SerializableStateMap)o).restore(context, parent);
    }


    /**
     * Name of the request parameter read by getHiddenFieldValue. getHiddenFieldId returns this
     * string, not HIDDEN_FIELD_ID.
     */
    private static final String HIDDEN_FIELD_VALUE = "$$xspsubmitid"; //$NON-NLS-1$

    public static String getHiddenFieldId() {
        return HIDDEN_FIELD_VALUE;
    }   
    /**
     * Null when the request has no such parameter; the map value is cast to String.
     */
    public static String getHiddenFieldValue(FacesContext context) {
        ExternalContext extContext = context.getExternalContext();
        Map requestParamMap = extContext.getRequestParameterMap();

        return (String)requestParamMap.get(HIDDEN_FIELD_VALUE);
    }


    /**
     * Name of the request parameter read by getHiddenExecValue and returned by getHiddenExecId.
     */
    private static final String HIDDEN_EXEC_VALUE = "$$xspexecid"; //$NON-NLS-1$

    public static String getHiddenExecId() {
        return HIDDEN_EXEC_VALUE;
    }   
    public static String getHiddenExecValue(FacesContext context) {
        ExternalContext extContext = context.getExternalContext();
        Map requestParamMap = extContext.getRequestParameterMap();

        return (String)requestParamMap.get(HIDDEN_EXEC_VALUE);
    }

    /**
     * Creates a random id: a UUID written in base 36.
     */
    public static String createId() {
        // The 32 hex digits of a random UUID, without dashes, are parsed as one non-negative
        // number and printed in base 36. 128 bits need at most 25 base-36 digits, and leading
        // zeros are dropped, so the length varies.
        String uuid = UUID.randomUUID().toString().replace("-", "");  //$NON-NLS-1$ //$NON-NLS-2$
        BigInteger twoPi = new BigInteger(uuid, 16);
        return twoPi.toString(36);
    }

    // Compute a restore id for a JSF component from its position in the component tree
    public static String getRestoreId(FacesContext context, UIComponent component) {
        // A null component gives null. A view root, having no parent, gives an empty string.
        if(component!=null) {
            StringBuilder b = new StringBuilder();
            computeRestoreId(context,component,b);
            return b.toString();
        }
        return null;
    }

    // Appends one entry per level, from the component up to the root:
    //   a child is written as the char 'A'+index
    //   a facet is written as !facetName!
    private static void computeRestoreId(FacesContext context, UIComponent component, StringBuilder b) {
        // Example: a component that is child 2 of the facet "header", whose owner is child 0 of
        // the root, produces "C!header!A". Child characters start at 'A', so they can never be
        // '!', which lets findRestoreComponent tell the two kinds of entry apart.
        UIComponent parent = component.getParent();
        if(parent!=null) {
            // Compute if this is a facet or a child
            int index = computeChildIndex(component);
            if(index>=0) {
                b.append((char)('A'+index));
            } else {
                b.append('!');
                b.append(computeChildFacet(component));
                b.append('!');
            }
            computeRestoreId(context,parent,b);
        }
    }
    /**
     * Returns -1 when the parent has no children or the child is not among them, as for a facet.
     * computeRestoreId relies on that value to switch to the facet form.
     */
    private static int computeChildIndex(UIComponent child) {
        UIComponent parent = child.getParent();
        int childCount = parent.getChildCount();
        if(childCount>0) {
            List<UIComponent> children = parent.getChildren();
            return children.indexOf(child);
        }
        return -1;
    }
    /**
     * The facet name is found by identity of the facet value. Returns "" when the child is not a
     * facet of its parent.
     */
    private static String computeChildFacet(UIComponent child) {
        UIComponent parent = child.getParent();
        int facetCount = parent.getFacetCount();
        if(facetCount>0) {
            Map<String,UIComponent> facets = TypedUtil.getFacets(parent);
            Iterator<Map.Entry<String,UIComponent>> it = facets.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String,UIComponent> e = it.next();
                if(e.getValue()==child) {
                    return e.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Calls the view handler to save the view state of the current view root. 
     */
    public static void saveViewState(FacesContext facesContext) {
        // Does nothing when the application's view handler is not a ViewHandlerEx.
        ViewHandler viewHandler = facesContext.getApplication().getViewHandler();
        if(viewHandler instanceof ViewHandlerEx) {
            UIViewRoot root = facesContext.getViewRoot();
            ((ViewHandlerEx)viewHandler).saveViewState(facesContext, root);
        }
    }

    public static final String RESTORE_ROOT = "com.ibm.xsp.RESTORE_ROOT"; //$NON-NLS-1$

    /**
     * The first non-null root stored in a request stays until a call with null removes it. Later
     * non-null calls are ignored while a root is present.
     */
    public static void setRestoreRoot(FacesContext facesContext, UIViewRoot viewRoot) {
        Map requestMap = TypedUtil.getRequestMap(facesContext.getExternalContext());
        if(viewRoot==null) {
            requestMap.remove(RESTORE_ROOT);
        } else if(!requestMap.containsKey(RESTORE_ROOT)) {
            requestMap.put(RESTORE_ROOT,viewRoot);
        }
    }

    /**
     * Returns the stored root itself for an empty id, and null when no root was stored.
     */
    public static UIComponent findRestoreComponent(FacesContext facesContext, String restoreId) {
        Map requestMap = TypedUtil.getRequestMap(facesContext.getExternalContext());
        UIViewRoot viewRoot = (UIViewRoot)requestMap.get(RESTORE_ROOT);
        if(viewRoot==null || StringUtil.isEmpty(restoreId) ) {
            return viewRoot;
        }
        return findRestoreComponent(facesContext, viewRoot, restoreId);
    }
    /**
     * Walks down from the root: a letter selects child c-'A', and a pair of '!' selects the facet
     * named between them. Example: "C!header!A" reads 'A' as child 0, then "header" as that
     * child's facet, then 'C' as its child 2. The id must match the current tree shape, since an
     * unknown facet gives a null parent and a bad index fails on the child list.
     */
    private static UIComponent findRestoreComponent(FacesContext facesContext, UIComponent parent, String restoreId) {
        // The restore id is read from its end, which holds the level closest to the root
        int p = restoreId.length()-1;
        while(p>=0) { // note that there are no empty names
            char c = restoreId.charAt(p);
            if(c=='!'){
                // look for the preceding !
                int previous = restoreId.lastIndexOf('!',p-1);
                String name = restoreId.substring(previous+1, p);
                parent = parent.getFacet(name);
                p = previous-1;
            } else {
                int i = c-'A';
                parent = (UIComponent)parent.getChildren().get(i);
                p--;
            }
        }
        return parent;
    }


    /**
     * Check for validities of children tye a component can have (i.e. UISelectItems, etc...).
     */
    public static void checkForNonSelectChildren(UIComponent component) {
        // Children should be UISelectItem, UISelectItems or UICommand
        if( component.getChildCount()>0 ) {
            // The first child of any other type throws FacesExceptionEx with its class and the
            // component id. Facets are not checked.
            List<UIComponent> children = component.getChildren();
            for(Object oc: children) {
                if( (oc instanceof UISelectItem) || (oc instanceof UISelectItems) || (oc instanceof UICommand) ) {
                    continue;
                }
                String msg = StringUtil.format(ResourceHandler.getString("FacesUtil.Invalidchild0for1"),new Object[]{oc.getClass(),component.getId()});//$NLX-FacesUtil.Invalidchild0for1-1$
                throw new FacesExceptionEx(msg);
            }
        }
    }

    /*
     * Calculate a list of bundle names for a given locale
     * @param baseName - Base name of the resource
     * @param resourceLocale - locale to use for the calculation
     * @return list of bundle names for a given locale
     */
    public static List<String> calculateBundleNames(String baseName, Locale resourceLocale) {
        // The most specific name comes first, each locale part appended to the previous name.
        // Example: base "msgs" with locale en_US gives ["msgs_en_US", "msgs_en", "msgs"]. An empty
        // part is skipped, so a locale with only a country gives "msgs_US" and then "msgs".
        List<String> names = new ArrayList<String>();
        String language = resourceLocale.getLanguage();
        String country = resourceLocale.getCountry();
        String variant = resourceLocale.getVariant();
        StringBuilder b = new StringBuilder(baseName);
        names.add(b.toString());
        if (language.length() > 0) {
            b.append('_');
            b.append(language);
            names.add(0, b.toString());
        }
        if (country.length() > 0) {
            b.append('_');
            b.append(country);
            names.add(0,b.toString());
        }
        if (variant.length() > 0) {
            b.append('_');
            b.append(variant);
            names.add(0,b.toString());
        }
        return names;
    }

    /**
     * Both accessors require the context to be a FacesContextEx; the cast fails for any other
     * FacesContext.
     */
    public static RequestParameters getRequestParameters(FacesContext facesContext) {
        return ((FacesContextEx)facesContext).getRequestParameters();
    }
    
    public static StyleKit getStyleKit(FacesContext facesContext) {
    	return ((FacesContextEx)facesContext).getStyleKit();
    }

    /**
     * A URL containing "://" is returned unchanged; anything else is resolved against the current
     * HttpServletRequest. On the server branch the result is the scheme, the server name, the port
     * when it is not 80 for http or 443 for https, and the URL with a '/' added if needed.
     * Example: http on port 8080 with "a/b.xsp" gives the scheme, "://", the server name, ":8080"
     * and "/a/b.xsp".
     */
    public static String makeUrlAbsolute(FacesContext fc, String relativeUrl) {

        // Are we an absolute URL?  If not, make it absolute
        if (relativeUrl.indexOf("://") < 0) { //$NON-NLS-1$
            String scheme = null;

            StringBuilder buff = new StringBuilder();

            final ExternalContext  extCtx            = fc.getExternalContext();
            final HttpServletRequest httpServletRequest = (HttpServletRequest) extCtx.getRequest();

            scheme = httpServletRequest.getScheme();

            // isClient was fixed at class load by comparing the platform name. The client branch
            // builds its own scheme and path instead of using the server name and port.
            if (isClient == false) {
                // Preserve HTTP or HTTPS schemes per the incoming request on non-client devices
                buff.append(scheme)
                .append("://")  //$NON-NLS-1$
                .append(httpServletRequest.getServerName());

                // Add the port unless it is the default port of the scheme
                if (scheme.equals("http")  && httpServletRequest.getServerPort() != 80)  {  //$NON-NLS-1$
                    buff.append(":").append(httpServletRequest.getServerPort()); //$NON-NLS-1$
                }
                if (scheme.equals("https") && httpServletRequest.getServerPort() != 443) { //$NON-NLS-1$
                    buff.append(":").append(httpServletRequest.getServerPort()); //$NON-NLS-1$
                }
                if (!relativeUrl.startsWith("/")) { //$NON-NLS-1$
                    buff.append("/"); //$NON-NLS-1$
                }
                buff.append(relativeUrl);
                return buff.toString();
            } else {
                // On the client, convert http to the notes protocol
                if (StringUtil.equalsIgnoreCase(scheme, "http")) { //$NON-NLS-1$
                    // Only http, in any letter case, is replaced; https and other schemes are kept
                    // as the request gives them.
                    scheme = "notes";  //$NON-NLS-1$
                }
                buff.append(scheme);

                // Ensure that if the relative URL does not start with '/' that there is some
                // awareness of the current PageName context and it is included.
                if (!relativeUrl.startsWith("/")) { //$NON-NLS-1$
                    // A relative URL is resolved against the folder of the current page: page
                    // "/dir/page.xsp" with "x.xsp" gives "/dir/x.xsp", and a page name without '/'
                    // gives "/x.xsp". The view root must be a UIViewRootEx here.
                    String theCurrentPageName = ((UIViewRootEx)fc.getViewRoot()).getPageName();

                    // Go find the last '/' character and extract the path to it.
                    // Net: the actual file name is ignored
                    int    lastSlashPosition = theCurrentPageName.lastIndexOf("/"); //$NON-NLS-1$
                    if (lastSlashPosition >= 0 ) {
                        String path = theCurrentPageName.substring(0, lastSlashPosition+1);
                        relativeUrl = path+relativeUrl;
                    } else {
                        relativeUrl = "/"+relativeUrl; //$NON-NLS-1$
                    }
                }

                // Use the part of the request context path preceding "!!", if any
                String extractedContextPath = null;
                String tmpContextPath   = extCtx.getRequestContextPath();
                int    uniqueSeperator  = tmpContextPath.indexOf("!!"); //$NON-NLS-1$
                if (uniqueSeperator >= 0) {

                    extractedContextPath = tmpContextPath.substring(0,uniqueSeperator);

                    // Strip off a leading /xsp
                    if (extractedContextPath.startsWith("/xsp")) { //$NON-NLS-1$
                        extractedContextPath = extractedContextPath.substring(5);
                    }
                }

                buff.append("://"); //$NON-NLS-1$
                if (StringUtil.isNotEmpty(extractedContextPath)) {
                    buff.append(extractedContextPath);
                }
                if (!relativeUrl.startsWith("/")) { //$NON-NLS-1$
                    buff.append("/"); //$NON-NLS-1$
                }
                buff.append(relativeUrl);

                return buff.toString();
            }
        }

        // If it is already absolute then do nothing to it
        return relativeUrl;
    }

    /**
     * Checks if the specified URL is an absolute URL, i.e. if it starts with the scheme
     * of the protocol:
     * 
     *  http://server/...
     */
    public static boolean isAbsoluteUrl(String url) {
        // Look for the first ':'
        int colonIndex = url.indexOf(':');
        // Example: "ab1:rest" is absolute, while "a.b:rest" is not because '.' is not a letter or
        // digit. "page.xsp" has no ':' and is not absolute.
        if (colonIndex<0) {
            return false;
        }
        // First part is the scheme
        for (int i=0; i<colonIndex; i++) {
            if (!Character.isLetterOrDigit(url.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>
     * When the user agent is a bot and the URL contains "content", replaces '#' with
     * '?', or with '&amp;' when the URL already contains a '?'.
     * </p>
     * 
     * @return the URL - possibly modified for bots.
     */
    public static String normalizeLinkForBots(FacesContext facesContext, String url) {
        // Every '#' is replaced, not only the first. Example: "page?x=1#content" becomes
        // "page?x=1&content", and "page#content" becomes "page?content".
        if (facesContext instanceof FacesContextEx && ((FacesContextEx) facesContext).isUserAgentABot() && url.contains("content")) { //$NON-NLS-1$
            url=url.replace("#", url.contains("?") ? "&" : "?"); //$NON-NLS-2$ //$NON-NLS-1$
        }
        return url;
    }
    
    /**
     * <p>
     * Converts a page name ending with ".xsp" (optionally followed by a query string)
     * and relative to the current page into a page name starting with '/'.
     * Names starting with "$$" are prefixed with '/'. Other names are returned unchanged.
     * </p>
     */
    public static String normalizePageName(FacesContext facesContext, String pageName) {
        // Example: with current page "/dir/page.xsp", "other.xsp?a=1" becomes
        // "/dir/other.xsp?a=1", and a current page name without '/' gives "/other.xsp?a=1". The
        // ".xsp" test looks only at the part before the first '?'. The view root must be a
        // UIViewRootEx.
        if (StringUtil.isEmpty(pageName)) {
            return pageName;
        }
        if (pageName.startsWith("/")) { //$NON-NLS-1$
            return pageName;
        }
        if (pageName.startsWith("$$")) { //$NON-NLS-1$
            // Special page name
            return "/"+pageName; //$NON-NLS-1$
        }
        if (pageName.endsWith(".xsp") || (pageName.indexOf('?')!=-1 && pageName.substring(0,pageName.indexOf('?')).endsWith(".xsp"))) { //$NON-NLS-1$ //$NON-NLS-2$
            String ret = ((UIViewRootEx)facesContext.getViewRoot()).getPageName();
            int lastIndexOfSlash = ret.lastIndexOf('/');            
            String path = lastIndexOfSlash==-1 ? "/" : ret.substring(0,lastIndexOfSlash+1); //$NON-NLS-1$
            
            return path + pageName;
        }
        return pageName;
    }

    /**
     * Returns the renderer, or the renderer it wraps, that is an instance of the given class.
     */
    public static Renderer getRendererAs(Renderer r, Class<?> rendererClass) {
        // Unwrapping repeats through any chain of AjaxRenderer and ReadOnlyAdapterRenderer
        // wrappers. It ends when a renderer of the class is found or when a renderer that is
        // neither wrapper is reached. A null renderer or class gives null.
        if (rendererClass == null || r == null) {
            return null;
        }
        if (rendererClass.isAssignableFrom(r.getClass())) {
            return r;
        }
        // Special case for ajax renderer
        if (r instanceof AjaxRenderer) {
            Renderer real = ((AjaxRenderer)r).getRealRenderer();
            return getRendererAs(real, rendererClass);
        }
        // Special case for read only adapter renderer
        if (r instanceof ReadOnlyAdapterRenderer) {
            Renderer real = ((ReadOnlyAdapterRenderer)r).getRenderer();
            return getRendererAs(real, rendererClass);
        }
        return null;
    }
    

    /**
     * Checks run in order and return at the first true: a read-only UIViewRootEx, then any
     * UIPanelEx from the component upward with the component included, then a read-only "value"
     * binding on a ValueHolder, then the readonly attribute. An exception from the binding check
     * counts as not read only. The attribute is cast to Boolean, so this last step expects a
     * Boolean or no value.
     */
    public static boolean isComponentReadOnly(FacesContext context, UIComponent component) {
        // Check if the view root or the component is read only
        // View Root
        UIViewRoot viewRoot = context.getViewRoot();
        if (viewRoot instanceof UIViewRootEx && ((UIViewRootEx)viewRoot).isReadonly()) {
            return true;
        }
    
        // Parent panels
        UIComponent c = component;
        while (c!=null) {
            if (c instanceof UIPanelEx) {
                if (((UIPanelEx)c).isReadonly()) {
                    return true;
                }
            }
            c = c.getParent();
        }
    
        // Binding
        if (component instanceof ValueHolder) {
            // Check the "value" binding
            ValueBinding valueVinding = component.getValueBinding("value"); //$NON-NLS-1$
            if (valueVinding != null) {
                try {
                    if (valueVinding.isReadOnly(context)) {
                        return true;
                    }
                } catch (Exception ignore) {
                    // The binding is then not considered read only
                }
            }
        }
        
        // Check on the readonly attribute
        Boolean ro = (Boolean) component.getAttributes().get("readonly"); //$NON-NLS-1$
        if (ro != null) {
            return ro.booleanValue();
        }
    
        // Not readonly
        return false;
    }    
}
