/*
 * Answers definition questions for a render-kit tag. The component definition taken from the
 * RendererPropertyInfo goes to the base wrapper. Property lookups check the renderer definition
 * first and fall back to the component. Several queries that apply only to plain definitions throw
 * UnsupportedOperationException or return null here, isFacesRenderKitTag is fixed at true, and the
 * type checks consult the renderer definition.
 */
package com.ibm.xsp.page.parse.types;

import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;

public class PropertyAccessRendererWrapper extends PropertyAccessWrapper {

    private RendererPropertyInfo _renderKitInfo;

    public PropertyAccessRendererWrapper(final RendererPropertyInfo info) {

        // The static helper runs inside the super call so that a null info throws
        // NullArgumentException naming RendererPropertyInfo. A null component definition is then
        // rejected by the base constructor.
        super(PropertyAccessRendererWrapper.getComponent(info));

        this._renderKitInfo = info;
    }

    private static FacesComponentDefinition getComponent(final RendererPropertyInfo info) {
        if (info == null) {
            throw new NullArgumentException(RendererPropertyInfo.class);
        }
        return info.getComponentDefinition();
    }

    public String getTagRef() {
        return ParseUtil.getTagRef(_renderKitInfo);
    }

    /**
     * A renderer property shadows a component property with the same name. The component's answer
     * is used when there is no renderer definition or no renderer property by that name.
     */
    public FacesProperty getFacesProperty(String name) {
        FacesRendererDefinition rd = _renderKitInfo.getRendererDefinition();
        if (rd != null) {
            FacesProperty prop = rd.getProperty(name);
            if (prop != null) {
                return prop;
            }
        }
        return super.getFacesProperty(name);
    }

    public FacesComplexDefinition getFacesComplexDefinition() {
        throw new UnsupportedOperationException();
    }

    /**
     * With no renderer definition, only the component names are returned. Otherwise renderer-only
     * names are appended to the collection the base wrapper returns, so that collection must
     * support add.
     */
    public Collection<String> getFacesPropertyNames() {
        FacesRendererDefinition rd = _renderKitInfo.getRendererDefinition();
        if (rd == null) {
            return super.getFacesPropertyNames();
        }
        Collection<String> rendererNames = rd.getPropertyNames();
        ArrayList<String> al = new ArrayList<String>(rendererNames);
        Collection<String> names = super.getFacesPropertyNames();
        // add the renderer's property names not already known to the component
        while (!al.isEmpty()) {
            // Takes names from the front of the copy until it is empty. For example, component
            // names [id, value] and renderer names [value, style] give [id, value, style].
            String entry = al.get(0);
            if (!names.contains(entry)) {
                names.add(entry);
            }
            al.remove(0);
        }
        return names;
    }

    /**
     * Always a render kit tag.
     */
    public boolean isFacesRenderKitTag() {
        return true;
    }

    // -----------------------------------------------------
    public String getRenderKitId() {
        return _renderKitInfo.getRenderKitId();
    }

    // ------------------------------------------------------------

    public String getComponentFamily() {
        return super.getComponentFamily();
    }

    public String getRendererType() {
        return super.getRendererType();
    }

    /**
     * Unlike the base method, this ignores the component's class. It is true only when a renderer
     * definition exists and its Java class is c or a subtype of c.
     */
    public boolean isFacesInstanceof(Class<?> c) {

        FacesRendererDefinition rd = _renderKitInfo.getRendererDefinition();
        if (rd != null) {
            Class<?> thisClass = rd.getJavaClass();
            if (c.isAssignableFrom(thisClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The default does no check.
     */
    public FacesProperty getFacesDefaultProperty() {
        return null;
    }

    /**
     * The default does no check.
     */
    public FacesProperty getFacesPropertyType(String name, String nsUri) {
        return null;
    }

    /**
     * Checks the class of the renderer definition object first, then falls back to the component
     * definition object, so a match on either returns true.
     */
    public boolean isFacesDefinitionInstanceof(Class<?> type) {

        FacesRendererDefinition rd = _renderKitInfo.getRendererDefinition();
        if (rd != null) {
            Class<?> thisClass = rd.getClass();
            if (type.isAssignableFrom(thisClass)) {
                return true;
            }
        }

        return super.isFacesDefinitionInstanceof(type);
    }

    public Class<?> getFacesJavaClassToCreate() {
        throw new UnsupportedOperationException();
    }

    public FacesPropertyType getFacesPropertyType() {
        // This should not be invoked for this class.
        throw new UnsupportedOperationException();
    }
}
