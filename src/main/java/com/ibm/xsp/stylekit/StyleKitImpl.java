/*
 * Loads theme XML into an in-memory model and then applies that model to a JSF component tree. The
 * model has three parts: resources for the view root, a map from control name to a linked chain of
 * properties, and flat theme-level string properties. On the parse side, _parseTheme builds a DOM,
 * loads any "extends" parent through the application, and fills a new instance through loadTheme
 * and its element handlers. It then copies in the parent's controls and resources that the theme
 * lacks. On the apply side, applyStyles adds the resources and walks the tree, and applyStyle
 * finds each component's Control by exact name or dotted prefix, caching the result in the shared
 * controls map under this object's lock. applyProperties then pushes each property onto the
 * component, a custom-control property map or a nested complex object, skipping properties that
 * already look explicitly set.
 */
package com.ibm.xsp.stylekit;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.TDiag;
import com.ibm.commons.util.profiler.JVMPIInterface;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ApplicationExImpl;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.complex.ValueBindingObject;
import com.ibm.xsp.component.FacesThemeHandler;
import com.ibm.xsp.component.UIIncludeComposite;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.resource.AbstractResource;
import com.ibm.xsp.resource.BundleResource;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.resource.LinkResource;
import com.ibm.xsp.resource.MetaDataResource;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.resource.ScriptResource;
import com.ibm.xsp.resource.StyleSheetResource;
import com.ibm.xsp.util.TypedUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A theme keeps its parent only for getParent; lookups never walk up to it. The parent's controls,
 * resources and properties are copied in while parsing, so every lookup reads this instance's own
 * maps and lists.
 */
public class StyleKitImpl implements StyleKit {

    /**
     * Name given to the shared empty theme below.
     */
    public static final String EMPTYTHEME = "<empty>";

    /**
     * Shared instance returned by _parseTheme when the document root is not a "theme" element. It
     * has no parent, resources or controls, and it reports isEmpty as true.
     */
    public static StyleKitImpl emptyTheme = new StyleKitImpl(null, EMPTYTHEME) {

        @Override
        public boolean isEmpty() {
            return true;
        }
    };

    public static final String GLOBAL_DIR = "/stylekits/";
    public static final String EXTENSION = ".theme";
    /**
     * findContentType returns this for ".css" URLs, and loadResource then builds a
     * StyleSheetResource.
     */
    public static final String MIME_CSS = "text/css";
    /**
     * findContentType returns this for ".js" URLs, and loadResource then builds a ScriptResource.
     */
    public static final String MIME_JS = "application/x-javascript";

    /**
     * Property names a custom control keeps as real component properties. The array must stay in
     * ascending, case-sensitive order, because isCustomControlProperty searches it with
     * Arrays.binarySearch. An unsorted entry could be reported as missing and then land in the
     * composite's property map.
     */
    public static final String[] _customControlBasePropertys = { "autoRemove", "binding", "createForm", "dir",
            "disableTheme", "id", "loaded", "rendered", "rendererType", "themeId" };

    /**
     * Computed once at class load, inside a privileged block so the check runs with this class's
     * own permissions. It is true only when JVMPIInterface.getInstrumentation() returns non-null,
     * and in that case loadProperty interns each non-empty literal value string.
     */
    private static final boolean INTERN_PROPERTIES = AccessController
            .doPrivileged(new PrivilegedAction<Boolean>() {
                public Boolean run() {
                    if (JVMPIInterface.getInstrumentation() != null) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            }).booleanValue();

    /**
     * Default mode: applyProperties writes the value only when isPropertySet finds the target
     * property not already set.
     */
    private static final byte MODE_STANDARD = 0;
    /**
     * Written even when the target already holds a value, replacing it.
     */
    private static final byte MODE_OVERRIDE = 1;
    /**
     * Written without the already-set check; a non-empty String already on the target is kept and
     * the theme value is appended after a space.
     */
    private static final byte MODE_CONCAT = 2;

    private StyleKitImpl parent;
    private String name;
    /**
     * Theme-level name/value pairs, created lazily by putPropertyValue. It stays null while the
     * theme and its parent declare none, which is why getProperty checks for null.
     */
    private HashMap<String, String> properties;

    /**
     * Head of a singly linked Property chain. Loaders prepend, so the chain runs in reverse
     * document order, and properties copied from a parent control sit ahead of the control's own.
     */
    private static abstract class PropertyContainer {
        Property firstProperty;
    }

    /**
     * Property chain for one control name. The same instance can sit in the controls map under
     * several keys once applyStyle aliases a dotted name to an ancestor entry.
     */
    private static class Control extends PropertyContainer {
        String name;

        /**
         * Linear walk of the chain comparing names only, so a match ignores mode, type and value.
         */
        boolean contains(String name) {
            for (Property p = firstProperty; p != null; p = p.next) {
                if (StringUtil.equals(name, p.name)) {
                    return true;
                }
            }
            return false;
        }

    }
    /**
     * The meaning of value depends on the flags. It holds the raw expression string when
     * isValueBinding is set, a List of Complex when isComplexList is set, and otherwise the
     * literal converted by convertPropValueToType. baseValue, when present, is the value that
     * isPropertySet treats as "not set".
     */
    private static class Property {
        Property next;
        String name;
        byte mode = MODE_STANDARD;
        Object value;
        boolean isValueBinding;
        Class<?> valueBindingType;
        Object baseValue;
        boolean isComplexList;

        Property() {
        }

        /**
         * Copies every field except next, so the copy can be linked into another chain. value and
         * baseValue are reference copies, so a copied complex list is the same List object as in
         * the source control.
         */
        Property(Property p) {
            this.name = p.name;
            this.isValueBinding = p.isValueBinding;
            this.valueBindingType = p.valueBindingType;
            this.value = p.value;
            this.mode = p.mode;
            this.baseValue = p.baseValue;
            this.isComplexList = p.isComplexList;
        }
    }

    /**
     * One nested object description inside a complex property. Its type selects a
     * ThemeExtensionLoader.Parser at apply time, and its own chain holds that object's properties.
     */
    private static class Complex extends PropertyContainer {
        String type;

        private Complex() {
        }

    }

    /**
     * Order matters: parent resources come first, then this theme's in document order, and
     * applyStyles keeps this order when adding them to the view root.
     */
    private ArrayList<Resource> resources = new ArrayList<Resource>();
    /**
     * Filled while parsing, but also written by applyStyle at request time (aliases and empty
     * entries). That is why every access from applyStyle happens inside synchronized (this).
     */
    private HashMap<String, Control> controls = new HashMap<String, Control>();

    /**
     * Nothing is taken from the parent here; _parseTheme and loadTheme copy its data in
     * afterwards.
     */
    public StyleKitImpl(StyleKitImpl parent, String name) {
        super();
        this.parent = parent;
        this.name = name;
    }

    /**
     * Overridden to true only by emptyTheme.
     */
    public boolean isEmpty() {
        return false;
    }

    public StyleKitImpl getParent() {
        return this.parent;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Includes the parent's properties, because loadTheme copied them in before reading this
     * theme's own; returns null when the name is unknown or the theme has none.
     */
    public String getProperty(String name) {
        if (this.properties != null) {
            return this.properties.get(name);
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter what applyStyles
     * adds later.
     */
    public List<Resource> getResources() {
        return this.resources;
    }

    /**
     * Resources go only onto a UIViewRootEx root; any other root gets only the per-component
     * properties.
     */
    public void applyStyles(FacesContext context, UIComponent rootComponent) {

        if (rootComponent instanceof UIViewRootEx) {
            UIViewRootEx viewRoot = (UIViewRootEx) rootComponent;
            if (this.resources != null) {
                // The list is walked from last to first and each resource is passed with index 0.
                // If that index is the insert position, [A,B,C] ends up as A,B,C in front of
                // whatever the root already holds.
                for (int i = this.resources.size() - 1; i >= 0; i--) {
                    Resource r = this.resources.get(i);
                    viewRoot.addResourceFromStyleKit(0, r);
                }
            }
        }
        this._applyStyles(context, rootComponent);
    }

    /**
     * Pre-order, depth-first walk: the component itself, then its children in order, then its
     * facets. Returning early from applyStyle for a disabled component does not stop the walk, so
     * its descendants are still styled.
     */
    private void _applyStyles(FacesContext context, UIComponent c) {

        // apply the style on the component
        applyStyle(context, c);

        // recurse on the children and facets
        if (c.getChildCount() > 0) {
            // The count checks above skip fetching the child list or facet map when the component
            // has none.
            List<UIComponent> children = TypedUtil.getChildren(c);
            if (!children.isEmpty()) {
                for (UIComponent child : children) {
                    _applyStyles(context, child);
                }
            }
        }
        if (c.getFacetCount() > 0) {
            Map<String, UIComponent> facets = TypedUtil.getFacets(c);
            if (!facets.isEmpty()) {
                for (UIComponent facet : facets.values()) {
                    _applyStyles(context, facet);
                }
            }
        }
    }

    /**
     * Resolves the control name from the themeId attribute, falling back to the ThemeControl
     * family, then applies that Control's chain. An unknown dotted name is resolved once by
     * stripping trailing segments. For example, "xsp.Button.Cancel" tries "xsp.Button" and then
     * "xsp". The outcome is cached so later components with the same name take the fast path.
     */
    public void applyStyle(FacesContext context, UIComponent c) {

        // A given component must provide it's control name
        ThemeControl tc = c instanceof ThemeControl ? (ThemeControl) c : null;

        // get the disable theme
        if (isDisabledDefaultStyle(context, c)) {
            return;
        }

        // Get the control type
        String controlName = getStyleKitType(context, c);
        // An explicit themeId takes precedence over the family the component reports.
        if (StringUtil.isEmpty(controlName) && tc != null) {
            controlName = tc.getStyleKitFamily();
        }
        if (StringUtil.isNotEmpty(controlName)) {
            Control control;

            // Try to find a a cached value
            synchronized (this) {
                // The map is a plain HashMap that other threads may write, so even this read is
                // done under the lock. The properties themselves are applied outside the lock.
                control = this.controls.get(controlName);
            }
            if (control != null) {
                applyProperties(context, c, control, null, null, null);
                return;
            }

            // Otherwise synchronize the look-up
            synchronized (this) {
                // Find the control in the map
                control = this.controls.get(controlName);
                if (control != null) {
                    applyProperties(context, c, control, null, null, null);
                    return;
                }

                // Create the control entry
                String type = controlName;

                // Look for the super class types
                for (;;) {
                    // Each pass drops the last dotted segment. The loop ends when an ancestor
                    // entry is found or no segment remains.
                    type = subType(type);
                    if (StringUtil.isNotEmpty(type)) {
                        Control sup = this.controls.get(type);
                        if (sup != null) {
                            // Alias the control to the sup one
                            this.controls.put(controlName, sup);
                            applyProperties(context, c, sup, null, null, null);
                            return;
                        }
                    } else {
                        // no sup class
                        control = new Control();
                        control.name = controlName;
                        this.controls.put(controlName, control);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the text before the last dot: "a.b.c" gives "a.b", "a" gives null, and ".x" gives
     * "", which applyStyle treats as empty and so ends its loop.
     */
    private static String subType(String type) {
        int n = type.lastIndexOf('.');
        if (n >= 0) {
            return type.substring(0, n);
        }
        return null;
    }

    /**
     * Works in two modes. Mode 0 applies the Control chain to the UI component. Mode 1, entered by
     * recursion for complex lists, applies a Complex chain to the nested object through its
     * parser, while component still refers to the owning UI component. complexParser is
     * dereferenced only in mode 1, where the caller always passes one.
     */
    @SuppressWarnings("null")
    private void applyProperties(FacesContext context, UIComponent component, Control type, Object complexCompo,
            Complex complexType, ThemeExtensionLoader.Parser complexParser) {

        // If we're applying on a complex component then we have a different parent and compo
        int mode = (complexCompo != null ? 1 : 0);
        PropertyContainer p = (mode == 1 ? complexType : type);
        // Nothing to do for a control with no properties, which includes the empty entries cached
        // by applyStyle.
        if (p.firstProperty == null) {
            return;
        }
        Object compo = (mode == 1 ? complexCompo : component);
        // Only set when the target itself implements FacesThemeHandler.
        FacesThemeHandler th = compo instanceof FacesThemeHandler ? (FacesThemeHandler) compo : null;

        // Now walk over the type properties for the component
        for (Property prop = p.firstProperty; prop != null; prop = prop.next) {
            // Properties declared without a non-empty value element have a null value and are
            // ignored.
            if (prop.value == null) {
                continue;
            }

            // Give a chance to theme handler
            if ((prop.isValueBinding || prop.isComplexList || th == null || !th.setThemeProperty(prop.name, prop.value))) {
                // If the attribute has been already set, then skip it...
                boolean alreadySet = prop.mode == MODE_CONCAT || prop.mode == MODE_OVERRIDE || prop.isComplexList ? false
                        : isPropertySet(compo, prop, complexParser);
                if (!alreadySet) {
                    // A new binding is created for every component and application, because
                    // setComponent ties it to this UI component. Any failure is logged and the
                    // property is skipped rather than stopping the walk.
                    if (prop.isValueBinding) {
                        try {
                            ApplicationEx application = (ApplicationEx) context.getApplication();
                            ValueBinding vb = application.createValueBinding((String) prop.value);
                            if (vb instanceof ValueBindingEx) {
                                ValueBindingEx evb = (ValueBindingEx) vb;
                                evb.setComponent(component);
                                if (prop.valueBindingType != null) {
                                    evb.setExpectedType(prop.valueBindingType);
                                }
                            }
                            // Ordinary component properties, including the base names listed in
                            // _customControlBasePropertys, get a real value binding. Other custom
                            // control names go into the composite's property map, and complex
                            // objects receive the binding through ValueBindingObject.
                            if ((mode == 0) && !isCustomControlProperty(component, prop.name)) { // real component
                                component.setValueBinding(prop.name, vb);
                            } else if (mode != 0) { // complex object
                                ((ValueBindingObject) complexCompo).setValueBinding(prop.name, vb);
                            } else { // custom controls
                                ((UIIncludeComposite) component).getPropertyMap().put(prop.name, vb);
                            }
                        } catch (Throwable t) {
                            TDiag.exception(t);
                        }
                    } else if (prop.isComplexList) {
                        // The setter is looked up by property name on the target's class. It is
                        // used when it exists and is settable on that class, and when it either
                        // skips the null check, the mode is concat or override, or the property is
                        // not already set.
                        ThemeExtensionLoader.Setter setter = ThemeExtensionLoader.findSetter(prop.name,
                                compo.getClass());
                        if (setter != null
                                && (!setter.isCheckForNull() || prop.mode == MODE_CONCAT || prop.mode == MODE_OVERRIDE || !isPropertySet(
                                        compo, prop, complexParser)) && setter.isSettableOnClass(compo.getClass())) {
                            // Each Complex produces one new object. An unknown type, or a parser
                            // that returns null, skips that entry only. The object is fully
                            // configured through recursion before the setter hands it to the
                            // parent, so for N entries the setter runs N times.
                            for (Complex child : valueToComplexList(prop)) {
                                ThemeExtensionLoader.Parser hdl = ThemeExtensionLoader.findParser(child.type);
                                if (hdl == null) {
                                    continue;
                                }
                                Object co = hdl.newInstance();
                                if (co == null) {
                                    continue;
                                }
                                // Bound objects are tied to the owning UI component, even when
                                // nested inside another complex object.
                                if (co instanceof ComponentBindingObject) {
                                    ((ComponentBindingObject) co).setComponent(component);
                                }
                                // Apply the properties
                                applyProperties(context, component, type, co, child, hdl);
                                // Set the object in the parent
                                setter.invokeSetter(compo, co);
                            }
                        }
                    } else {
                        Object v = prop.value;

                        // For a concat property, we joining the existing value and this one
                        if (prop.mode == MODE_CONCAT) {
                            Object existing;
                            if (mode != 0) {
                                existing = complexParser.getAttributeValue(compo, prop.name);
                            } else {
                                existing = (TypedUtil.getAttributes(component).get(prop.name));
                            }
                            if (existing instanceof String) {
                                String ex = existing.toString();
                                if (StringUtil.isNotEmpty(ex)) {
                                    v = ex + ' ' + v;
                                }
                            }
                        }

                        // Set the value
                        if (mode != 0) {
                            complexParser.setAttributeValue(compo, prop.name, v);
                        } else {
                            if (isCustomControlProperty(component, prop.name)) {
                                (((UIIncludeComposite) component).getPropertyMap()).put(prop.name, v);
                            } else {
                                (TypedUtil.getAttributes(component)).put(prop.name, v);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a UIIncludeComposite and a name outside the sorted base list. For example,
     * "id" returns false and "title" returns true. style and styleClass are also false when
     * isHandleStyleAsBaseProperty says so.
     */
    private boolean isCustomControlProperty(UIComponent component, String property) {
        if (component instanceof UIIncludeComposite) {
            if (Arrays.binarySearch(_customControlBasePropertys, property) >= 0) {
                return false;
            }
            if (isHandleStyleAsBaseProperty(property)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * style and styleClass count as base properties only when the context property
     * xsp.theme.preventCompositeDataStyles is non-empty and Boolean.parseBoolean accepts it. That
     * method ignores case, so "TRUE" works, while "yes" gives false.
     */
    private boolean isHandleStyleAsBaseProperty(String property) {
        if ("style".equals(property) || "styleClass".equals(property)) {
            String preventCompositeDataStyles = FacesContextEx.getCurrentInstance().getProperty(
                    "xsp.theme.preventCompositeDataStyles");
            if (!StringUtil.isEmpty(preventCompositeDataStyles)) {
                return Boolean.parseBoolean(preventCompositeDataStyles);
            }
        }
        return false;
    }

    /**
     * The attribute must hold a Boolean when present, since it is cast without a check; a missing
     * attribute means not disabled.
     */
    public static boolean isDisabledDefaultStyle(FacesContext context, UIComponent c) {
        Object v = c.getAttributes().get(DISABLETHEME);
        if (v != null && ((Boolean) v).booleanValue()) {
            return true;
        }
        return false;
    }

    /**
     * Guesses whether a property was set explicitly rather than left at its default. Any value
     * binding counts as set. Otherwise, in order of preference, the current value is compared with
     * the property's baseValue, then with the parser's base value, then with type defaults. The
     * defaults are a non-empty String, a non-zero number or char, a true Boolean, or a false
     * "rendered".
     */
    private static boolean isPropertySet(Object object, Property prop, ThemeExtensionLoader.Parser complexParser) {
        String propName = prop.name;
        // Anything that is not a UIComponent is treated as a complex object, read through its
        // parser.
        boolean complexMode = !(object instanceof UIComponent);
        UIComponent comp = (complexMode ? null : (UIComponent) object);

        ValueBinding vb = null;
        if (complexMode) {
            if (object instanceof ValueBindingObject) {
                vb = ((ValueBindingObject) object).getValueBinding(propName);
            }
        } else {
            vb = comp.getValueBinding(propName);
        }
        if (vb != null) {
            // If the property has a ValueBinding, then consider this property
            // is set explicitly
            return true;
        }

        // Then return the right object
        Object val = (complexMode ? complexParser.getAttributeValue(object, prop.name) : comp.getAttributes().get(
                propName));

        // Use the baseValue as a first preference
        if (prop.baseValue != null) {
            // Uses equals, so types must match. A baseValue of Integer 5 against a current Integer
            // 5 is "not set", while a null current value counts as "set".
            return !prop.baseValue.equals(val);
        }

        // If there is a base property defined use that
        if (complexParser != null && complexParser.isHandledPropertyBase(propName)) {
            // Only consulted for complex objects, since mode 0 passes no parser.
            String baseValue = complexParser.getPropertyBaseValue(propName);
            return !StringUtil.equals(baseValue, val);
        }

        // Otherwise check whether the current value differs from the type's default
        if (val != null) {
            // Check if the value is a non default value
            if (val instanceof String) {
                // A string value means the attribute has been set
                if (StringUtil.equals(propName, "rendererType")) {
                    try {
                        // getField sees only public fields, inherited ones included. For example,
                        // a component whose RENDERER_TYPE equals its current rendererType is "not
                        // set". A missing field, a non-static field or any other failure counts as
                        // "set".
                        Field f = object.getClass().getField("RENDERER_TYPE");
                        String t = (String) f.get(null);
                        if (!val.equals(t)) {
                            return true;
                        }
                        return false;
                    } catch (Exception ex) {
                        // No usable RENDERER_TYPE field
                        return true;
                    }
                }
                // Any other String, even an empty one, counts as set.
                return true;
            } else if (val instanceof Number) {
                // Do not consider 0 as a value set
                return (((Number) val).doubleValue() != 0);
            } else if (val instanceof Boolean) {
                boolean b = ((Boolean) val).booleanValue();
                // Handle the special rendered property
                if ("rendered".equals(propName)) {
                    if (b) {
                        return false;
                    }
                    return true;
                }
                return b;
            } else if (val instanceof Character) {
                return (((Character) val).charValue() != 0);
            }
        }
        // A null value, or a value of any other type, counts as not set.
        return false;
    }

    /**
     * The attribute is cast to String without a check; an empty or missing themeId returns null,
     * so applyStyle falls back to the ThemeControl family.
     */
    private static String getStyleKitType(FacesContext context, UIComponent component) {
        // check the component themeId
        Object v = (component.getAttributes().get(THEMEID));
        if (StringUtil.isNotEmpty((String) v)) {
            return (String) v;
        }
        return null;
    }

    // ============================================================================
    // Parsing
    // ============================================================================

    public static final String DISABLETHEME = "disableTheme";
    /**
     * Attribute that getStyleKitType reads to choose the control name.
     */
    public static final String THEMEID = "themeId";

    /**
     * Builds a complete theme from one stream. It loads the parent named in "extends" through the
     * application, reads this theme's elements, and then merges in the parent's controls and
     * resources. level and depth are passed on to loadParent unchanged.
     */
    public static StyleKitImpl _parseTheme(ApplicationExImpl application, String themeId, int level, int depth,
            InputStream contents) {
        try {
            if (CoreLogger.THEME.isTraceDebugEnabled()) {
                CoreLogger.THEME.traceDebug("Loading theme {0}, level={1}", themeId, level);
            }
            // Any parse error falls into the catch below and surfaces as a FacesExceptionEx naming
            // the theme.
            Document doc = DOMUtil.createDocument(contents);
            Element root = doc.getDocumentElement();
            // A document whose root is not "theme" yields the shared emptyTheme and no error.
            if (root != null && StringUtil.equals("theme", root.getLocalName())) {
                // Retrieves the super class
                StyleKitImpl parent = null;
                // DOM getAttribute returns "" for a missing attribute, so the parent lookup runs
                // only for a non-empty "extends".
                String pid = root.getAttribute("extends");
                if (StringUtil.isNotEmpty(pid)) {
                    parent = loadParent(application, themeId, level, depth, pid);
                    // A missing parent is only logged; the theme is still built, with no parent
                    // data.
                    if (parent == null) {
                        if (CoreLogger.THEME.isErrorEnabled()) {
                            CoreLogger.THEME.error(
                                    ResourceHandler.getLoggingString("err.StyleKitImpl.Cannotfindparenttheme0"), pid);
                        }
                    }
                }
                // Load the theme
                StyleKitImpl theme = new StyleKitImpl(parent, themeId);
                // The theme's own controls are loaded before the merge. The merge then adds only
                // names the theme lacks, so the child's definitions win.
                loadTheme(theme, parent, root);

                // Merge with the parent
                if (parent != null) {
                    // Controls
                    for (Map.Entry<String, Control> e : parent.controls.entrySet()) {
                        // Parent controls are shared by reference, not copied, so the parent and
                        // child maps can hold the same Control objects.
                        if (!theme.controls.containsKey(e.getKey())) {
                            theme.controls.put(e.getKey(), e.getValue());
                        }
                    }
                    // Parent resources go first. For example, parent [P1,P2] and theme [T1] become
                    // [P1,P2,T1].
                    theme.resources.addAll(0, parent.resources);
                }
                return theme;
            }
            return emptyTheme;

        } catch (Exception t) {
            // Errors already in the framework's form, such as conversion failures from
            // convertPropValueToType, pass through unwrapped.
            if (t instanceof FacesExceptionEx) {
                throw (FacesExceptionEx) t;
            }
            String msg = StringUtil.format(ResourceHandler.getString("StyleKitImpl.Errorwhileloadingtheme0"),
                    themeId);
            throw new FacesExceptionEx(msg, t);
        }
    }

    // Parse a theme fragment
    public static void _parseThemeFragment(ApplicationExImpl application, StyleKitImpl theme, String id, int level,
            int depth, InputStream contents) {
        // Adds a fragment to an existing theme. Because no parent is passed to loadTheme, no
        // parent properties are copied and loadControl does no parent merge. Controls replace
        // same-named entries, resources are appended, and a non-theme root is ignored.
        try {
            if (CoreLogger.THEME.isTraceDebugEnabled()) {
                CoreLogger.THEME.traceDebug("Loading theme fragment{0}, level={1}", id, level);
            }
            Document doc = DOMUtil.createDocument(contents);
            Element root = doc.getDocumentElement();
            if (root != null && StringUtil.equals("theme", root.getLocalName())) {
                loadTheme(theme, null, root);
            }
        } catch (Exception t) {
            if (t instanceof FacesExceptionEx) {
                throw (FacesExceptionEx) t;
            }
            String msg = StringUtil
                    .format(ResourceHandler.getString("StyleKitImpl.Errorwhileloadingtheme0f"), id);
            throw new FacesExceptionEx(msg, t);
        }
    }

    private static StyleKitImpl loadParent(ApplicationExImpl application, String themeId, int level, int depth,
            String parentThemeId) {

        // A theme that extends its own id asks the application for the same id at the next lower
        // level; depth goes down by one on every step.
        if (StringUtil.equals(parentThemeId, themeId)) {
            level--;
        }
        return application._loadTheme(parentThemeId, level, depth - 1);
    }

    /**
     * Elements with no target attribute, or with target "xsp", are read; any other target value
     * makes every loader skip the element.
     */
    private static boolean isValidXspElement(Element child) {

        // Only accept the elements that are for XPages or that are for all
        String t = child.getAttribute("target");
        return (StringUtil.isEmpty(t) || StringUtil.equals(t, "xsp"));
    }

    /**
     * Parent properties are copied first, so a "property" element in this theme that uses the same
     * name overwrites the inherited value. Unknown element names are ignored.
     */
    private static void loadTheme(StyleKitImpl theme, StyleKitImpl parent, Element root) {
        // Inherit from the parent
        if (parent != null && parent.properties != null) {
            for (Map.Entry<String, String> e : parent.properties.entrySet()) {
                putPropertyValue(theme, e.getKey(), e.getValue());
            }
        }

        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                if (!isValidXspElement(element)) {
                    continue;
                }
                if (StringUtil.equals("resource", element.getLocalName())) {
                    loadResource(theme, element);
                } else if (StringUtil.equals("resources", element.getLocalName())) {
                    loadResources(theme, element);
                } else if (StringUtil.equals("control", element.getLocalName())) {
                    loadControl(theme, parent, element);
                } else if (StringUtil.equals("property", element.getLocalName())) {
                    loadPropertyValue(theme, element);
                }
            }
        }
    }

    /**
     * Builds at most one resource from the child elements content-type, href and media; a later
     * duplicate child overwrites an earlier one. Without an href, or when the content type
     * resolves to neither CSS nor JavaScript, nothing is added.
     */
    private static void loadResource(StyleKitImpl theme, Element root) {

        String contentType = null;
        String url = null;
        String media = null;
        String rendered = root.getAttribute("rendered");
        // dojoTheme must be exactly "true"; any other value or absence means false.
        boolean dojo = StringUtil.equals(root.getAttribute("dojoTheme"), "true");
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                if (!isValidXspElement(element)) {
                    continue;
                }
                if (StringUtil.equals("content-type", element.getLocalName())) {
                    contentType = DOMUtil.getText(element);
                } else if (StringUtil.equals("href", element.getLocalName())) {
                    url = DOMUtil.getText(element);
                } else if (StringUtil.equals("media", element.getLocalName())) {
                    media = DOMUtil.getText(element);
                }
            }
        }
        if (StringUtil.isNotEmpty(url)) {
            // An explicit content-type wins over the extension guess, so it must match one of the
            // two MIME constants exactly to produce a resource.
            String ct = findContentType(contentType, url);
            if (StringUtil.equals(ct, MIME_CSS)) {
                StyleSheetResource resource = new StyleSheetResource(url, dojo, media);
                theme.resources.add(resource);
                setResourceRenderer(resource, rendered);
            } else if (StringUtil.equals(ct, MIME_JS)) {
                ScriptResource resource = new ScriptResource(url, true);
                theme.resources.add(resource);
                setResourceRenderer(resource, rendered);
            }
        }
    }

    /**
     * An empty value leaves the resource's rendered state untouched. An expression becomes a
     * boolean binding; if creating it fails, the error is logged and the state is left untouched.
     * A literal is compared case-sensitively, so "true" renders while "TRUE", "yes" or "false"
     * hide the resource.
     */
    private static void setResourceRenderer(AbstractResource resource, String rendered) {
        if (StringUtil.isNotEmpty(rendered)) {
            // Check if the rendered value is an expression
            if (ValueBindingUtil.isValueBindingExpression(rendered)) {
                try {
                    ValueBinding vb = FacesContextEx.getCurrentInstance().getApplicationEx()
                            .createValueBinding(rendered);
                    if (vb instanceof ValueBindingEx) {
                        ((ValueBindingEx) vb).setExpectedType(boolean.class);
                    }
                    resource.setValueBinding("rendered", vb);
                } catch (Exception t) {
                    TDiag.exception(t);
                }
            } else {
                if (rendered.equals("true")) {
                    resource.setRendered(true);
                } else {
                    resource.setRendered(false);
                }
            }
        }
    }

    /**
     * Each recognised child element appends exactly one resource, in document order; unknown names
     * and elements for other targets are skipped.
     */
    private static void loadResources(StyleKitImpl theme, Element root) {
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                if (!isValidXspElement(element)) {
                    continue;
                }
                if (StringUtil.equals("metaData", element.getLocalName())) {
                    loadResourceMetaData(theme, element);
                } else if (StringUtil.equals("linkResource", element.getLocalName())) {
                    loadResourceLink(theme, element);
                } else if (StringUtil.equals("bundle", element.getLocalName())) {
                    loadResourceBundle(theme, element);
                } else if (StringUtil.equals("dojoModule", element.getLocalName())) {
                    loadResourceDojoModule(theme, element);
                } else if (StringUtil.equals("script", element.getLocalName())) {
                    loadResourceScript(theme, element);
                } else if (StringUtil.equals("styleSheet", element.getLocalName())) {
                    loadResourceStyleSheet(theme, element);
                }
            }
        }
    }

    /**
     * Every builder below follows the same pattern. Values come from attributes and child
     * elements, an expression becomes a String binding, and anything else goes through the plain
     * setter. rendered is handled by setResourceRenderer and unknown keys are ignored. The
     * resource is added even when no key matched.
     */
    private static void loadResourceMetaData(StyleKitImpl theme, Element root) {

        MetaDataResource resource = new MetaDataResource();
        Map<String, String> values = getAttributesValues(root);
        // getAttributesValues returns a HashMap, so the keys are visited in no particular order;
        // each key is independent, so the order does not change the result.
        for (Map.Entry<String, String> e : values.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (StringUtil.equals("content", k)) {
                if (!setStringValueBinding(resource, "content", v)) {
                    resource.setContent(v);
                }
            } else if (StringUtil.equals("httpEquiv", k)) {
                if (!setStringValueBinding(resource, "httpEquiv", v)) {
                    resource.setHttpEquiv(v);
                }
            } else if (StringUtil.equals("name", k)) {
                if (!setStringValueBinding(resource, "name", v)) {
                    resource.setName(v);
                }
            } else if (StringUtil.equals("scheme", k)) {
                if (!setStringValueBinding(resource, "scheme", v)) {
                    resource.setScheme(v);
                }
            } else if (StringUtil.equals("rendered", k)) {
                setResourceRenderer(resource, v);
            }
        }
        theme.resources.add(resource);
    }

    /**
     * Same pattern over the link properties; each recognised key is either bound or set literally.
     */
    private static void loadResourceLink(StyleKitImpl theme, Element root) {

        LinkResource resource = new LinkResource();
        Map<String, String> values = getAttributesValues(root);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (StringUtil.equals("charset", k)) {
                if (!setStringValueBinding(resource, "charset", v)) {
                    resource.setCharset(v);
                }
            } else if (StringUtil.equals("dir", k)) {
                if (!setStringValueBinding(resource, "dir", v)) {
                    resource.setDir(v);
                }
            } else if (StringUtil.equals("href", k)) {
                if (!setStringValueBinding(resource, "href", v)) {
                    resource.setHref(v);
                }
            } else if (StringUtil.equals("hreflang", k)) {
                if (!setStringValueBinding(resource, "hreflang", v)) {
                    resource.setHreflang(v);
                }
            } else if (StringUtil.equals("id", k)) {
                if (!setStringValueBinding(resource, "id", v)) {
                    resource.setId(v);
                }
            } else if (StringUtil.equals("media", k)) {
                if (!setStringValueBinding(resource, "media", v)) {
                    resource.setMedia(v);
                }
            } else if (StringUtil.equals("rel", k)) {
                if (!setStringValueBinding(resource, "rel", v)) {
                    resource.setRel(v);
                }
            } else if (StringUtil.equals("rev", k)) {
                if (!setStringValueBinding(resource, "rev", v)) {
                    resource.setRev(v);
                }
            } else if (StringUtil.equals("target", k)) {
                if (!setStringValueBinding(resource, "target", v)) {
                    resource.setTarget(v);
                }
            } else if (StringUtil.equals("title", k)) {
                if (!setStringValueBinding(resource, "title", v)) {
                    resource.setTitle(v);
                }
            } else if (StringUtil.equals("type", k)) {
                if (!setStringValueBinding(resource, "type", v)) {
                    resource.setType(v);
                }
            } else if (StringUtil.equals("style", k)) {
                if (!setStringValueBinding(resource, "style", v)) {
                    resource.setStyle(v);
                }
            } else if (StringUtil.equals("styleClass", k)) {
                if (!setStringValueBinding(resource, "styleClass", v)) {
                    resource.setStyleClass(v);
                }
            } else if (StringUtil.equals("rendered", k)) {
                setResourceRenderer(resource, v);
            }
        }
        theme.resources.add(resource);
    }

    /**
     * Same pattern for var and src.
     */
    private static void loadResourceBundle(StyleKitImpl theme, Element root) {

        BundleResource resource = new BundleResource();
        Map<String, String> values = getAttributesValues(root);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (StringUtil.equals("var", k)) {
                if (!setStringValueBinding(resource, "var", v)) {
                    resource.setVar(v);
                }
            } else if (StringUtil.equals("src", k)) {
                if (!setStringValueBinding(resource, "src", v)) {
                    resource.setSrc(v);
                }
            } else if (StringUtil.equals("rendered", k)) {
                setResourceRenderer(resource, v);
            }
        }
        theme.resources.add(resource);
    }

    /**
     * Same pattern for condition and name.
     */
    private static void loadResourceDojoModule(StyleKitImpl theme, Element root) {

        DojoModuleResource resource = new DojoModuleResource();
        Map<String, String> values = getAttributesValues(root);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (StringUtil.equals("condition", k)) {
                if (!setStringValueBinding(resource, "condition", v)) {
                    resource.setCondition(v);
                }
            } else if (StringUtil.equals("name", k)) {
                if (!setStringValueBinding(resource, "name", v)) {
                    resource.setName(v);
                }
            } else if (StringUtil.equals("rendered", k)) {
                setResourceRenderer(resource, v);
            }
        }
        theme.resources.add(resource);
    }

    /**
     * clientSide is the only key here bound as boolean rather than String.
     */
    private static void loadResourceScript(StyleKitImpl theme, Element root) {

        ScriptResource resource = new ScriptResource();
        Map<String, String> values = getAttributesValues(root);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (StringUtil.equals("clientSide", k)) {
                if (!setBooleanValueBinding(resource, "clientSide", v)) {
                    // Only the exact literal "true" enables it; "True" or "yes" give false.
                    resource.setClientSide(v.equals("true"));
                }
            } else if (StringUtil.equals("type", k)) {
                if (!setStringValueBinding(resource, "type", v)) {
                    resource.setType(v);
                }
            } else if (StringUtil.equals("charset", k)) {
                if (!setStringValueBinding(resource, "charset", v)) {
                    resource.setCharset(v);
                }
            } else if (StringUtil.equals("contents", k)) {
                if (!setStringValueBinding(resource, "contents", v)) {
                    resource.setContents(v);
                }
            } else if (StringUtil.equals("src", k)) {
                if (!setStringValueBinding(resource, "src", v)) {
                    resource.setSrc(v);
                }
            } else if (StringUtil.equals("rendered", k)) {
                setResourceRenderer(resource, v);
            }
        }
        theme.resources.add(resource);
    }

    /**
     * Same pattern for contents, href and media.
     */
    private static void loadResourceStyleSheet(StyleKitImpl theme, Element root) {

        StyleSheetResource resource = new StyleSheetResource();
        Map<String, String> values = getAttributesValues(root);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (StringUtil.equals("contents", k)) {
                if (!setStringValueBinding(resource, "contents", v)) {
                    resource.setContents(v);
                }
            } else if (StringUtil.equals("href", k)) {
                if (!setStringValueBinding(resource, "href", v)) {
                    resource.setHref(v);
                }
            } else if (StringUtil.equals("media", k)) {
                if (!setStringValueBinding(resource, "media", v)) {
                    resource.setMedia(v);
                }
            } else if (StringUtil.equals("rendered", k)) {
                setResourceRenderer(resource, v);
            }
        }
        theme.resources.add(resource);
    }

    /**
     * Merges attributes and child element text into one map. Attributes are stored under their
     * qualified name, elements under their local name, and pairs with an empty name or value are
     * dropped.
     */
    private static HashMap<String, String> getAttributesValues(Element root) {
        HashMap<String, String> values = new HashMap<String, String>();

        // Collect the attribute values
        NamedNodeMap nnm = root.getAttributes();
        if (nnm != null) {
            int len = nnm.getLength();
            for (int i = 0; i < len; i++) {
                Attr a = (Attr) nnm.item(i);
                String k = a.getName();
                String v = a.getValue();
                if (StringUtil.isNotEmpty(k) && StringUtil.isNotEmpty(v)) {
                    values.put(k, v);
                }
            }
        }

        // Collect the elements value
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                String k = element.getLocalName();
                String v = DOMUtil.getText(element);
                if (StringUtil.isNotEmpty(k) && StringUtil.isNotEmpty(v)) {
                    values.put(k, v);
                }
            }
        }
        return values;
    }

    /**
     * Returns true only when the value is an expression and a binding was attached. On false the
     * caller stores the text as a literal. This includes the case where creating the binding
     * threw, when the raw expression text is stored.
     */
    private static boolean setStringValueBinding(AbstractResource resource, String propertyName, String value) {
        if (StringUtil.isNotEmpty(value) && ValueBindingUtil.isValueBindingExpression(value)) {
            try {
                ValueBinding vb = FacesContextEx.getCurrentInstance().getApplicationEx().createValueBinding(value);
                if (vb instanceof ValueBindingEx) {
                    ((ValueBindingEx) vb).setExpectedType(String.class);
                }
                resource.setValueBinding(propertyName, vb);
                // Telling the caller not to set the literal as well.
                return true;
            } catch (Exception t) {
                TDiag.exception(t);
            }
        }
        return false;
    }

    /**
     * Same as setStringValueBinding, but the binding expects boolean.
     */
    private static boolean setBooleanValueBinding(AbstractResource resource, String propertyName, String value) {
        if (StringUtil.isNotEmpty(value) && ValueBindingUtil.isValueBindingExpression(value)) {
            try {
                ValueBinding vb = FacesContextEx.getCurrentInstance().getApplicationEx().createValueBinding(value);
                if (vb instanceof ValueBindingEx) {
                    ((ValueBindingEx) vb).setExpectedType(boolean.class);
                }
                resource.setValueBinding(propertyName, vb);
                return true;
            } catch (Exception t) {
                TDiag.exception(t);
            }
        }
        return false;
    }

    /**
     * The explicit type wins; otherwise the URL extension decides. For example, "theme.css?v=2" is
     * cut to "theme.css" and gives text/css. endsWith is case-sensitive, so "THEME.CSS" gives
     * null.
     */
    private static String findContentType(String ct, String url) {
        if (StringUtil.isNotEmpty(ct)) {
            return ct;
        }
        if (StringUtil.isNotEmpty(url)) {
            // Strip out the query string
            int n = url.indexOf('?');
            // The query string is removed so parameters after '?' cannot hide the extension.
            if (n >= 0) {
                url = url.substring(0, n);
            }
            if (url.endsWith(".css")) {
                return MIME_CSS;
            }
            if (url.endsWith(".js")) {
                return MIME_JS;
            }
        }
        return null;
    }

    /**
     * Reads one control's name and properties and stores it under that name, replacing any earlier
     * entry with the same name. A control without a name is dropped. Unless override is "true",
     * properties of the parent's same-named control that this control lacks are copied in.
     */
    private static void loadControl(StyleKitImpl theme, StyleKitImpl parent, Element root) {
        Control control = new Control();
        String controlName = null;

        // Look for the override option if available
        // If this option is true, ignore any parent settings
        boolean override = StringUtil.equals(root.getAttribute("override"), "true");

        // Property elements are read in document order and each is prepended, so the chain ends up
        // reversed.
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                if (!isValidXspElement(element)) {
                    continue;
                }
                if (StringUtil.equals("name", element.getLocalName())) {
                    controlName = DOMUtil.getText(element);
                    control.name = controlName;
                } else if (StringUtil.equals("property", element.getLocalName())) {
                    // The control is passed both as container and as the owner named in conversion
                    // messages.
                    loadProperty(theme, control, control, element);
                }
            }
        }

        // Parent merging depends on the control being registered under a name.
        if (StringUtil.isNotEmpty(controlName)) {
            theme.controls.put(controlName, control);
            // If there is an override, or if there is no parent, or the control
            // doesn't exist there then we can just return the new control
            if (parent != null && !override) {
                // We want to add control properties that exist in the super
                // theme
                // that do not have equivalent properties in this control.
                Control superControl = parent.controls.get(controlName);
                // For example, if the parent declares styleClass and style and this control
                // declares only style, the chain becomes a copy of styleClass followed by this
                // control's style. Matching is by name only, so this control's mode and value win.
                if (superControl != null) {
                    for (Property p = superControl.firstProperty; p != null; p = p.next) {
                        if (!control.contains(p.name)) {
                            // A copy is linked rather than the parent's node, so rewiring next
                            // cannot alter the parent's chain.
                            Property newProp = new Property(p);
                            newProp.next = control.firstProperty;
                            control.firstProperty = newProp;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one Property from a property element and prepends it to container. control is used
     * only to name the owner in conversion warnings and errors, including for properties nested
     * inside complex elements.
     */
    private static void loadProperty(StyleKitImpl theme, final Control control, PropertyContainer container,
            Element root) {
        Property prop = new Property();

        // The type attribute drives both literal conversion and the expected type of a binding; an
        // absent or unrecognised type keeps values as Strings.
        char type = toTypeConstant(root.getAttribute("type"));

        // Look for the property mode
        String mode = root.getAttribute("mode");
        // Only the exact strings "override" and "concat" change the mode; anything else stays
        // standard.
        if (StringUtil.isNotEmpty(mode)) {
            if (mode.equals("override")) {
                prop.mode = MODE_OVERRIDE;
            } else if (mode.equals("concat")) {
                prop.mode = MODE_CONCAT;
            }
        }

        // Allow for a base value
        String baseVal = root.getAttribute("baseValue");
        // Converted with attr set to true, so a bad number is reported as an attribute format
        // error rather than an element one.
        if (StringUtil.isNotEmpty(baseVal)) {
            prop.baseValue = convertPropValueToType(baseVal, type, "baseValue", true, prop, control, theme);
        }

        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                if (!isValidXspElement(element)) {
                    continue;
                }
                if (StringUtil.equals("name", element.getLocalName())) {
                    // Names are interned so equal names share one String instance across the
                    // chain.
                    prop.name = DOMUtil.getText(element).intern();
                } else if (StringUtil.equals("value", element.getLocalName())) {
                    String v = DOMUtil.getText(element);
                    // An empty value element leaves value null, and applyProperties then ignores
                    // the property.
                    if (StringUtil.isNotEmpty(v)) {
                        if (INTERN_PROPERTIES) {
                            v = v.intern();
                        }
                        // If the value is a value binding, we delay the
                        // resolution
                        // as the resolution needs to proceed in the upper
                        // context.
                        if (ValueBindingUtil.isValueBindingExpression(v)) {
                            // Expressions are kept as text and turned into bindings per component
                            // in applyProperties, with the expected type mapped from the type
                            // attribute. For example, type "int" gives int.class, while "object"
                            // or an unknown type gives no expected type.
                            prop.isValueBinding = true;
                            prop.value = v;

                            // If we have a custom type, then use it to create
                            // the
                            // value binding
                            switch (type) {
                                case TC_OBJECT: {
                                    prop.valueBindingType = null;
                                    break;
                                }
                                case TC_BOOLEAN: {
                                    prop.valueBindingType = boolean.class;
                                    break;
                                }
                                case TC_BYTE: {
                                    prop.valueBindingType = byte.class;
                                    break;
                                }
                                case TC_CHAR: {
                                    prop.valueBindingType = char.class;
                                    break;
                                }
                                case TC_DOUBLE: {
                                    prop.valueBindingType = double.class;
                                    break;
                                }
                                case TC_FLOAT: {
                                    prop.valueBindingType = float.class;
                                    break;
                                }
                                case TC_INT: {
                                    prop.valueBindingType = int.class;
                                    break;
                                }
                                case TC_LONG: {
                                    prop.valueBindingType = long.class;
                                    break;
                                }
                                case TC_SHORT: {
                                    prop.valueBindingType = short.class;
                                    break;
                                }
                                default:
                                    // no specific expected type
                                    prop.valueBindingType = null;
                            }
                        } else {
                            // Literals are converted once here, at parse time, so a bad number
                            // fails the whole theme load.
                            prop.value = convertPropValueToType(v, type, "value", false, prop, control, theme);
                        }
                    }
                } else if (StringUtil.equals("complex", element.getLocalName())) {
                    // Several complex elements in one property join the same list in document
                    // order, and each reads its own nested property elements recursively.
                    Complex complex = new Complex();
                    complex.type = element.getAttribute("type");
                    List<Complex> list;
                    if (prop.isComplexList) {
                        list = valueToComplexList(prop);
                    } else {
                        // Create the list 
                        prop.isComplexList = true;
                        list = new ArrayList<Complex>();
                        prop.value = list;
                    }
                    list.add(complex);
                    // Load all the properties
                    for (Element element2 : ElementUtil.getChildren(element, "property")) {
                        loadProperty(theme, control, complex, element2);
                    }
                }
            }
        }
        // All the property must have a name
        if (StringUtil.isNotEmpty(prop.name)) {
            // Prepending keeps insertion constant-time and reverses document order; properties
            // without a name are dropped along with any complex children.
            prop.next = container.firstProperty;
            container.firstProperty = prop;
        }
    }

    /**
     * The unchecked cast holds only when isComplexList is set, which is the only case where
     * callers use it.
     */
    @SuppressWarnings("unchecked")
    private static List<Complex> valueToComplexList(Property prop) {
        return (List<Complex>) prop.value;
    }

    /**
     * Converts a literal to the wrapper for the declared type. For boolean, "true" gives TRUE and
     * empty or "false" gives FALSE. Any other boolean text logs a warning and falls back to
     * Boolean.valueOf, which ignores case, so "TRUE" gives TRUE and "yes" gives FALSE. Number
     * parsing errors become a FacesExceptionEx naming the value, property, control and theme.
     */
    private static Object convertPropValueToType(String v, char type, String name, boolean attr, Property prop,
            Control control, StyleKitImpl theme) {
        try {
            switch (type) {
                case TC_BOOLEAN: {
                    if ("true".equals(v)) {
                        return Boolean.TRUE;
                    }
                    if (StringUtil.isEmpty(v) || "false".equals(v)) {
                        return Boolean.FALSE;
                    }
                    if (CoreLogger.THEME.isWarnEnabled()) {
                        String message = StringUtil.format(
                                ResourceHandler.getString("StyleKitImpl_BadBooleanValue"), v, prop.name, control.name,
                                theme.name);
                        CoreLogger.THEME.warnp(StyleKitImpl.class, "convertPropValueToType", message);
                    }
                    return Boolean.valueOf(v);
                }
                case TC_BYTE: {
                    // Byte.valueOf rejects values outside -128..127, so "200" fails with a
                    // NumberFormatException.
                    return Byte.valueOf(v);
                }
                case TC_CHAR: {
                    // A single character is taken as is. For example, "ab" logs a warning and
                    // becomes 'a', and an empty string becomes char 0.
                    if ((v != null) && (v.length() == 1)) {
                        return new Character(v.charAt(0));
                    }
                    if (CoreLogger.THEME.isWarnEnabled()) {
                        String message = StringUtil.format(
                                ResourceHandler.getString("StyleKitImpl_BadCharValue"), v, prop.name, control.name,
                                theme.name);
                        CoreLogger.THEME.warnp(StyleKitImpl.class, "convertPropValueToType", message);
                    }
                    return new Character(((v != null) && (v.length() > 0)) ? v.charAt(0) : 0);
                }
                case TC_DOUBLE: {
                    return Double.valueOf(v);
                }
                case TC_FLOAT: {
                    return Float.valueOf(v);
                }
                case TC_INT: {
                    // Integer.valueOf rejects decimals, so "1.5" fails with a
                    // NumberFormatException.
                    return Integer.valueOf(v);
                }
                case TC_LONG: {
                    return Long.valueOf(v);
                }
                case TC_SHORT: {
                    return Short.valueOf(v);
                }
                case TC_OBJECT:
                default:
                    // Unknown types and "object" keep the string unchanged.
                    return v;
            }
        } catch (NumberFormatException nfe) {
            // attr decides only which message template describes the failure; name is "baseValue"
            // or "value".
            if (attr) {
                String message = StringUtil.format(
                        ResourceHandler.getString("StyleKitImpl_InvalidAttributeFormat"), name, v, prop.name,
                        control.name, theme.name);
                throw new FacesExceptionEx(nfe, message);
            }
            String message = StringUtil.format(
                    ResourceHandler.getString("StyleKitImpl_InvalidElementFormat"), name, v, prop.name, control.name,
                    theme.name);
            throw new FacesExceptionEx(nfe, message);
        }
    }

    /**
     * Internal type codes. They only need to be distinct; toTypeConstant produces them and the
     * switches in loadProperty and convertPropValueToType consume them.
     */
    private static final char TC_BOOLEAN = 'b';
    private static final char TC_BYTE = 'y';
    private static final char TC_CHAR = 'c';
    private static final char TC_DOUBLE = 'd';
    private static final char TC_FLOAT = 'f';
    private static final char TC_INT = 'i';
    private static final char TC_LONG = 'l';
    private static final char TC_SHORT = 's';
    private static final char TC_OBJECT = 'o';

    /**
     * The first character selects a branch and an exact name must then match. For example, "int"
     * gives TC_INT, while "integer", "Int" or "Boolean" fall back to TC_OBJECT.
     */
    private static char toTypeConstant(String type) {
        if (StringUtil.isNotEmpty(type)) {
            switch (type.charAt(0)) {
                case 'b': {
                    if (StringUtil.equals(type, "boolean")) {
                        return TC_BOOLEAN;
                    }
                    if (StringUtil.equals(type, "byte")) {
                        return TC_BYTE;
                    }
                    break; // object
                }
                case 'c': {
                    if (StringUtil.equals(type, "char")) {
                        return TC_CHAR;
                    }
                    break; // object
                }
                case 'd': {
                    if (StringUtil.equals(type, "double")) {
                        return TC_DOUBLE;
                    }
                    break; // object
                }
                case 'f': {
                    if (StringUtil.equals(type, "float")) {
                        return TC_FLOAT;
                    }
                    break; // object
                }
                case 'i': {
                    if (StringUtil.equals(type, "int")) {
                        return TC_INT;
                    }
                    break; // object
                }
                case 'l': {
                    if (StringUtil.equals(type, "long")) {
                        return TC_LONG;
                    }
                    break; // object
                }
                case 's': {
                    if (StringUtil.equals(type, "short")) {
                        return TC_SHORT;
                    }
                    break; // object
                }
                default: {
                    break; // object
                }
            }
        }
        return TC_OBJECT;
    }

    /**
     * Reads a theme-level name/value pair. Both must be non-empty, or the element is ignored.
     */
    private static void loadPropertyValue(StyleKitImpl theme, Element root) {
        String propName = null;
        String propValue = null;
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                if (!isValidXspElement(element)) {
                    continue;
                }
                if (StringUtil.equals("name", element.getLocalName())) {
                    propName = DOMUtil.getText(element);
                } else if (StringUtil.equals("value", element.getLocalName())) {
                    propValue = DOMUtil.getText(element);
                }
            }
        }
        // Later entries replace earlier ones with the same name, including values inherited from
        // the parent, which loadTheme copied in first.
        if (StringUtil.isNotEmpty(propName) && StringUtil.isNotEmpty(propValue)) {
            putPropertyValue(theme, propName, propValue);
        }
    }

    private static void putPropertyValue(StyleKitImpl theme, String propName, String propValue) {
        // The map is created on first use so themes without properties keep it null.
        if (theme.properties == null) {
            theme.properties = new HashMap<String, String>();
        }
        theme.properties.put(propName, propValue);
    }

}
