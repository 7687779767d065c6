/*
 * Pulls a named page into this panel when the component tree is built, and passes page-level
 * settings on to the enclosing extended view root. buildContents asks the view handler's page
 * driver for the page, picks the variant for the root's render kit and locale, then adds that
 * page's content under this component using the configured id. initBeforePageContents and
 * initAfterPageContents wrap the parent's init steps with the before- and after-page-load
 * bindings, and buildPageContents builds every child here. Each view-level setter reaches the root
 * through getViewRoot and does nothing when no extended root is found, while the lifecycle setters
 * merge their bindings into ActionGroups. Page name, component id and both page-load bindings are
 * kept across requests through saveState and restoreState.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.acl.ACL;
import com.ibm.xsp.actions.ActionGroup;
import com.ibm.xsp.application.NavigationRule;
import com.ibm.xsp.application.ViewHandlerEx;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.complex.ViewRootBaseUrl;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.page.FacesPage;
import com.ibm.xsp.page.FacesPageDispatcher;
import com.ibm.xsp.page.FacesPageDriver;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.Iterator;

import javax.faces.FacesException;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

public class UIInclude extends UIPanelEx implements NamingContainer, FacesComponent, FacesPageProvider, FacesPageIncluder {

    /**
     * Page name given to the page driver; while it is null, buildContents returns without adding
     * anything.
     */
    private String _pageName;
    /**
     * Id passed to page.addComponent for the included content.
     */
    private String _componentId;
    /**
     * Invoked with a null argument array by initBeforePageContents, after the parent's
     * initBeforeContents.
     */
    private MethodBinding _beforePageLoad;
    /**
     * Invoked with a null argument array by initAfterPageContents, before the parent's
     * initAfterContents.
     */
    private MethodBinding _afterPageLoad;

    public static final String COMPONENT_TYPE = "com.ibm.xsp.Include";

    public static final String COMPONENT_FAMILY = "com.ibm.xsp.Include";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Include";


    public UIInclude() {
        setRendererType(RENDERER_TYPE);
    }


    @Override
    public String getStyleKitFamily() {
        return "Panel";
    }

    /**
     * Neither super.decode nor a renderer is called here; the decode is only handed to each child,
     * in list order.
     */
    public void decode(FacesContext context) {
        if (this.getChildCount() > 0) {
            Iterator kids = this.getChildren().iterator();
            while (kids.hasNext()) {
                UIComponent kid = (UIComponent) kids.next();
                kid.decode(context);
            }
        }
    }

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public String getPageName() {
        return _pageName;
    }

    public void setPageName(String pageName) {
        this._pageName = pageName;
    }

    public String getComponentId() {
        return _componentId;
    }

    public void setComponentId(String componentId) {
        this._componentId = componentId;
    }

    /**
     * The resource is dropped without notice when getViewRoot returns null.
     */
    public void addResource(Resource resource) {
        UIViewRootEx viewRoot = getViewRoot();
        if(viewRoot!=null) {
            viewRoot.addResource(resource);
        }
    }

    public void setOnClientLoad(String onClientLoad) {
        super.setOnClientLoad(onClientLoad);
    }
    public void setAcl(ACL acl) {
        super.setAcl(acl);
    }
    /**
     * Returns null when there is no root or the root isn't a UIViewRootEx, and every caller then
     * skips its update.
     */
    private UIViewRootEx getViewRoot() {
        UIViewRoot uivr = FacesUtil.getViewRoot(this);
        if(uivr instanceof UIViewRootEx) {
            return (UIViewRootEx)uivr;
        }
        return null;
    }
    public void addNavigationRule(NavigationRule navigationRule) {
        UIViewRootEx viewRoot = getViewRoot();
        if(viewRoot!=null) {
            viewRoot.addNavigationRule(navigationRule);
        }
   }
    /**
     * Merges a new binding into the one the root already holds. Example: A goes in alone; B then
     * makes a new group [A, B]; C is appended to that same group, giving [A, B, C]. The action and
     * any new group are bound to the view root.
     */
    private MethodBinding updateMethodBinding(UIViewRoot uivr, MethodBinding action, MethodBinding old) {
        if (action instanceof MethodBindingEx) {
            ((MethodBindingEx)action).setComponent(uivr);
        }
        if (old == null) {
            return action;
        }
        if (old instanceof ActionGroup) {
            ((ActionGroup)old).addAction(action);
            return old;
        }
        ActionGroup ag = new ActionGroup();
        ag.setComponent(uivr);
        ag.addAction(old);
        ag.addAction(action);
        return ag;
    }
    /**
     * The action is merged with the root's existing binding rather than replacing it, so several
     * includes can each add one.
     */
    public void setAfterRenderResponse(MethodBinding action) {
        UIViewRootEx vr = getViewRoot();
        if(vr!=null) {
            vr.setAfterRenderResponse(updateMethodBinding(vr, action, vr.getAfterRenderResponse()));
        }
    }
    public void setAfterRestoreView(MethodBinding action) {
        UIViewRootEx vr = getViewRoot();
        if(vr!=null) {
            vr.setAfterRestoreView(updateMethodBinding(vr, action, vr.getAfterRestoreView()));
        }
    }
    public void setBeforeRenderResponse(MethodBinding action) {
        UIViewRootEx vr = getViewRoot();
        if(vr!=null) {
            vr.setBeforeRenderResponse(updateMethodBinding(vr, action, vr.getBeforeRenderResponse()));
        }
    }
    public MethodBinding getAfterPageLoad() {
        return _afterPageLoad;
    }
    public void setAfterPageLoad(MethodBinding afterPageLoad) {
        _afterPageLoad = afterPageLoad;
    }
    public MethodBinding getBeforePageLoad() {
        return _beforePageLoad;
    }
    public void setBeforePageLoad(MethodBinding beforePageLoad) {
        _beforePageLoad = beforePageLoad;
    }
    
    // === Acccess some properties of the UIViewRoot
    public void setDojoTheme(boolean dojoTheme) {
        // This value is not accumulated as it deals with the Javascript resources generated by the page
        if(dojoTheme) {
            // Only true is forwarded, so false from one include never clears a flag that the page
            // or another include has set.
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setDojoTheme(true);
            }
        }
    }
    public void setDojoParseOnLoad(boolean dojoParseOnLoad) {
        // This value is not accumulated as it deals with the Javascript resources generated by the page
        if(dojoParseOnLoad) {
            // Same rule as setDojoTheme: only true reaches the root.
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setDojoParseOnLoad(true);
            }
        }
    }
    public void setEnableModifiedFlag(boolean enableModifiedFlag) {
        // This value is not accumulated as it deals with the Javascript resources generated by the page
        if(enableModifiedFlag) {
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setEnableModifiedFlag(true);
            }
        }
    }
    public void setModifiedMessage(String message) {
        // Null or empty messages are ignored, so they never overwrite a value already on the root.
        if(StringUtil.isNotEmpty(message)) {
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setModifiedMessage(message);
            }
        }
    }
    public void setModifiedControl(String control) {
        // Null or empty control names are ignored, as in setModifiedMessage.
        if(StringUtil.isNotEmpty(control)) {
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setModifiedControl(control);
            }
        }
    }
    public void setDojoForm(boolean dojoForm) {
        // This value is not accumulated as it deals with the Javascript resources generated by the page
        if(dojoForm) {
            // Only true is forwarded, as with the other Dojo flags.
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setDojoForm(true);
            }
        }
    }
    
    public void setPageBaseUrl(ViewRootBaseUrl baseUrl) {
        // A null base URL is ignored and leaves the root's value as it is.
        if(baseUrl!=null) {
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setPageBaseUrl(baseUrl);
            }
        }
    }
    
    public void setPageManifest(String pageManifest) {
        // Null or empty manifests are ignored.
        if(StringUtil.isNotEmpty(pageManifest)) {
            UIViewRootEx vr = getViewRoot();
            if(vr!=null) {
                vr.setPageManifest(pageManifest);
            }
        }
    }
    
   
    // Include (from component)
    public void setPageDriver(FacesPageDriver driver) {
        // nothing here - we always dispatch to the page driver provided by the ViewHandler
    }

    // Include (from component)
    public void initBeforeContents(FacesContext context) throws FacesException {
        // NOP
    }

    public void initAfterContents(FacesContext context) throws FacesException {
        // NOP
    }

    /**
     * Builds nothing and returns quietly when the handler has no page driver or no page name is
     * set. The application's view handler must be a ViewHandlerEx, or the cast throws
     * ClassCastException.
     */
    public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        
        // Get the PageDriver and load the Page (compiling the page into components)
        ViewHandlerEx viewHandler = (ViewHandlerEx)context.getApplication().getViewHandler();
        FacesPageDriver pageDriver = viewHandler.getPageDriver();
        if(pageDriver==null) {
            return;
        }
        String pageName = getPageName();
        if(pageName==null) {
            return;
        }
        // Loading takes two steps: the driver resolves the name to a dispatcher, then the
        // dispatcher picks the page for this root's render kit and locale.
        FacesPageDispatcher dispatcher = pageDriver.loadPage(context,pageName);
        // This needs a view root above the component; it is dereferenced on the next line without
        // a check.
        UIViewRoot viewRoot = FacesUtil.getViewRoot(this);
        FacesPage page = dispatcher.loadPage(context,viewRoot.getRenderKitId(),viewRoot.getLocale());
        
        // Build the component
        page.addComponent(context, builder, this, getComponentId());
        // Facets are built only after the page content has been added as this component's
        // children.
        builder.buildFacets(context, this); // This creates the facets
    }
                    
    // FacesComponent
    public void initBeforePageContents(FacesContext context) throws FacesException {
        // Parent init runs before the before-page-load binding, so the binding sees an already
        // initialised component.
        super.initBeforeContents(context);
        MethodBinding m = getBeforePageLoad();
        if(m!=null) {
            m.invoke(context, null);
        }
    }
    /**
     * The true flag is passed to the builder along with this component as the target.
     */
    public void buildPageContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        // Build the component at this level
        builder.buildAll(context,this,true);
    }
    /**
     * The after-page-load binding runs before the parent's initAfterContents, the reverse of the
     * order in initBeforePageContents.
     */
    public void initAfterPageContents(FacesContext context) throws FacesException {
        MethodBinding m = getAfterPageLoad();
        if(m!=null) {
            m.invoke(context, null);
        }
        super.initAfterContents(context);
    }
    
    
    public Object saveState(FacesContext context) {
        Object[] values = new Object[6];
        // Index layout 0 to 4 must match restoreState exactly; reordering either side mismatches
        // the casts.
        values[0] = super.saveState(context);
        values[1] = _pageName;
        values[2] = _componentId;
        values[3] = StateHolderUtil.saveMethodBinding(context, _beforePageLoad);
        values[4] = StateHolderUtil.saveMethodBinding(context, _afterPageLoad);
        return values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _pageName = (String) values[1];
        _componentId = (String) values[2];
        
        // Bindings are restored against this component, while the view-level lifecycle bindings
        // are attached to the root.
        _beforePageLoad = StateHolderUtil.restoreMethodBinding(context, this, values[3]);
        _afterPageLoad = StateHolderUtil.restoreMethodBinding(context, this, values[4]);
    }
}
