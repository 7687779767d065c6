package com.ibm.xsp.page.compiled;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesComponent;
import com.ibm.xsp.component.FacesPageIncluder;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.util.TypedUtil;

/**
 * Base of the page classes that the translator generates. The generated class lists its
 * components as a table of ComponentInfo (children and facets of each component, by number, the
 * root last) and creates each component by number; this base builds the component tree from
 * that table.
 */
public abstract class AbstractCompiledPage implements CompiledViewPage {

    /** The children and facets of one component of the page. */
    public static class ComponentInfo {
        /**
         * Shared infos for components without children or facets; their null arrays read as empty.
         */
        public static final ComponentInfo EMPTY_MARKUP = new ComponentInfo(true, null);
        public static final ComponentInfo EMPTY_NORMAL = new ComponentInfo(false, null);

        private final boolean markup;
        /**
         * Null means no children. Entries are component numbers, that is, indexes into the page's
         * table.
         */
        private final int[] children;
        private final Object[][] facets;

        public ComponentInfo(boolean markup, int[] children) {
            this(markup, children, null);
        }

        /** Each facet row is {name, Integer number}. */
        public ComponentInfo(boolean markup, int[] children, Object[][] facets) {
            this.markup = markup;
            this.children = children;
            this.facets = facets;
        }
    }

    /**
     * Shared empty result. Callers must not write into returned arrays, which may be the table's
     * own.
     */
    private static final int[] NO_CHILDREN = new int[0];

    private final int rootId;
    private final ComponentInfo[] infos;
    /**
     * Set by init after construction; until then the page name is null, and messages read "The
     * page null".
     */
    private PageParam param;

    protected AbstractCompiledPage(int rootId, ComponentInfo[] infos) {
        this.rootId = rootId;
        this.infos = infos;
    }

    public void init(PageParam param) {
        this.param = param;
    }

    public PageParam getPageParam() {
        return param;
    }

    public String getSourcePageName() {
        return param != null ? param.getPageName() : null;
    }

    /**
     * Every lookup by number goes through here, so a number outside the table raises
     * NoSuchComponentException, not an array index error.
     */
    private ComponentInfo info(int id) throws NoSuchComponentException {
        if (id < 0 || id >= infos.length) {
            throw new NoSuchComponentException(id);
        }
        return infos[id];
    }

    public boolean isNonMarkup(int id) throws NoSuchComponentException {
        return !info(id).markup;
    }

    public int[] getChildrenForId(int id) throws NoSuchComponentException {
        int[] c = info(id).children;
        return c != null ? c : NO_CHILDREN;
    }

    public String[] getFacetsForId(int id) throws NoSuchComponentException {
        Object[][] f = info(id).facets;
        if (f == null) {
            return StringUtil.EMPTY_STRING_ARRAY;
        }
        String[] names = new String[f.length];
        for (int i = 0; i < f.length; i++) {
            // A row that is not {String, Integer} fails here with a ClassCastException.
            names[i] = (String) f[i][0];
        }
        return names;
    }

    /** The number of the named facet of a component, or -1. */
    public int getFacetForId(int id, String name) throws NoSuchComponentException {
        Object[][] f = info(id).facets;
        if (f != null) {
            for (Object[] row : f) {
                // Rows are searched in order and the first match wins. A null name raises
                // NullPointerException.
                if (name.equals(row[0])) {
                    return ((Integer) row[1]).intValue();
                }
            }
        }
        return -1;
    }

    public UIComponent buildComponent(int id, FacesContext context, UIComponent parent, PageExpressionEvaluator evaluator)
            throws NoSuchComponentException {
        // Only creates the component; createViewRoot and addComponent build its contents
        // afterwards with initComponent.
        return createComponent(id, context, parent, evaluator);
    }

    /**
     * Builds the contents of a new component: a component that builds its own contents is asked
     * to, with its init steps around; the others get their children and facets from the table.
     */
    public void initComponent(FacesContext context, FacesComponentBuilder builder, UIComponent component, int id,
            PageExpressionEvaluator evaluator, boolean disposable) throws FacesPageException {
        // The outer builder is passed on; createViewRoot gives null.
        CompiledComponentBuilder b = new CompiledComponentBuilder(context, this, builder, component, id, evaluator);
        // A FacesComponent's own buildContents replaces the table, with initBeforeContents and
        // initAfterContents called around it in this order.
        if (component instanceof FacesComponent) {
            FacesComponent fc = (FacesComponent) component;
            fc.initBeforeContents(context);
            fc.buildContents(context, b);
            fc.initAfterContents(context);
        } else {
            b.buildAll(context, component, true);
        }
    }

    /** Creates the page's root component as the view root of the request, with its whole tree. */
    public UIViewRoot createViewRoot(FacesContext context) throws FacesPageException {
        // One evaluator per build, shared by every component created in it.
        PageExpressionEvaluator evaluator = new ExpressionEvaluatorImpl(context);
        UIComponent root;
        try {
            // A null parent, since the root sits under no component.
            root = buildComponent(rootId, context, null, evaluator);
        } catch (NoSuchComponentException e) {
            // A root number outside the table is turned into the FacesPageException the method
            // declares.
            throw e.createInvalidComponentNumberEx(rootId);
        }
        // Checked before initComponent, so no contents are built for a root that is not a view
        // root.
        if (!(root instanceof UIViewRoot)) {
            throw new FacesPageException("The page " + getSourcePageName() + " has no view root");
        }
        initComponent(context, null, root, rootId, evaluator, false);
        return (UIViewRoot) root;
    }

    /**
     * Adds the page's components under the parent, which includes the page: those under the
     * page's root, or, when initTag names a component of the page, that component.
     */
    public void addComponent(FacesContext context, FacesComponentBuilder builder, UIComponent parent, String initTag)
            throws FacesPageException {
        PageExpressionEvaluator evaluator = new ExpressionEvaluatorImpl(context);
        if (StringUtil.isNotEmpty(initTag)) {
            int id;
            UIComponent c;
            try {
                // A negative number and a null component both mean the tag is missing and give the
                // same error.
                id = getComponentForId(initTag);
                c = id >= 0 ? buildComponent(id, context, parent, evaluator) : null;
            } catch (NoSuchComponentException e) {
                throw new FacesPageException("The page " + getSourcePageName() + " has no component " + initTag, e);
            }
            if (c == null) {
                throw new FacesPageException("The page " + getSourcePageName() + " has no component " + initTag);
            }
            // Added to the parent first, so its contents are built while it already sits in the
            // tree.
            TypedUtil.getChildren(parent).add(c);
            initComponent(context, builder, c, id, evaluator, false);
            return;
        }
        // The parent stands in for the page's root: it first takes the root tag's properties, then
        // the root's contents.
        initIncluderAsRoot(context, evaluator, parent);
        CompiledComponentBuilder b = new CompiledComponentBuilder(context, this, builder, parent, rootId, evaluator);
        // An includer builds the page contents itself, with initBeforePageContents and
        // initAfterPageContents around them in this order.
        if (parent instanceof FacesPageIncluder) {
            FacesPageIncluder includer = (FacesPageIncluder) parent;
            includer.initBeforePageContents(context);
            includer.buildPageContents(context, b);
            includer.initAfterPageContents(context);
        } else {
            // Built with facets false, unlike a component's own contents in initComponent.
            b.buildAll(context, parent, false);
        }
    }

    /** Sets the properties that the page's root tag gives to the component including it; none by default. */
    protected void initIncluderAsRoot(FacesContext context, PageExpressionEvaluator evaluator, UIComponent root) {
    }

    // ---------------------------------------------------------------- helpers of the generated code

    /** True when the render kit of the request is one of the group. */
    protected boolean isCurrentKitIn(String[] group) {
        // The kit the page was loaded for wins. The current view root's kit is used only when the
        // page has none, and the kit is null when neither exists.
        String kit = param != null ? param.getRenderKitId() : null;
        if (kit == null) {
            UIViewRoot v = FacesContext.getCurrentInstance() != null ? FacesContext.getCurrentInstance().getViewRoot() : null;
            kit = v != null ? v.getRenderKitId() : null;
        }
        return StringUtil.isContainedWithin(kit, group);
    }

    protected Map<String, Object> getAttributes(UIComponent component) {
        return TypedUtil.getAttributes(component);
    }

    /** Gives the component to its "binding" value binding. */
    protected void initBindingProperty(FacesContext context, ValueBinding binding, Object component) {
        // Writes the component itself into the target of the binding expression.
        binding.setValue(context, component);
    }

    /** The view root renders with the render kit the page was loaded for. */
    protected void initViewRoot(UIViewRoot root) {
        // Without a render kit in the page parameters, the root keeps the kit it already has.
        if (param != null && param.getRenderKitId() != null) {
            root.setRenderKitId(param.getRenderKitId());
        }
    }

    protected void setId(UIComponent component, String id) {
        component.setId(id);
    }
}
