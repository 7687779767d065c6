package com.ibm.designer.domino.xsp.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.commons.xsdutil.xsd.schema.XSDTypeDefSchemaUtil;

import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDComponent;
import org.eclipse.xsd.XSDFeature;
import org.eclipse.xsd.XSDNamedComponent;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Wrapper for pairing named schema components with their schema set This is a data object only
 * 
 *
 */
public class SchemaElementWrapper {
    private XSDNamedComponent _component = null;

    private String            _name      = null;

    private String            _path      = null;

    private String            _type      = null;

    public SchemaElementWrapper(String name, String typeName) {
        _name = name;
        _type = typeName;

    }

    /**
     * Constructor
     * 
     * @param component
     * @param set
     */
    public SchemaElementWrapper(XSDNamedComponent component, XSDSchemaSet set) {
        _component = component;

        // A null component leaves name and type null, the same as the name/type constructor with
        // nulls.
        if (_component != null) {
            // Get name
            this._name = _component.getName();
            // Starts as empty rather than null, so a feature with no resolvable type still reports
            // "".
            this._type = "";
            if (_component instanceof XSDFeature) {
                XSDTypeDefinition def = ((XSDFeature) _component).getType();
                if (def != null) {
                    this._type = def.getName();
                    if (StringUtil.isNotEmpty(_type)) {
                        // A named type wins outright; base-type lookup is attempted only for
                        // anonymous or missing types.
                        return;
                    }
                }
                // if type is anonymous, then attempt to lookup base type, if
                // XSDSchemaSet supports it
                if (def instanceof XSDComplexTypeDefinition) {
                    // The lookup resolves through the given schema set; if it yields null, _type
                    // keeps its earlier value.
                    def = XSDTypeDefSchemaUtil.getBaseType((XSDComplexTypeDefinition) def, set);
                }
                else if (def instanceof XSDSimpleTypeDefinition) {
                    def = XSDTypeDefSchemaUtil.getBaseType((XSDSimpleTypeDefinition) def, set);
                }
                // if null, skip
                if (def != null) {
                    // The base type's name may itself be null, which overwrites the empty default.
                    this._type = def.getName();
                }

            }

        }

    }


    /**
     * @return the component
     */
    public XSDComponent getComponent() {
        return _component;
    }


    /**
     * @return the path
     */
    public String getComponentPath() {
        return _path;
    }


    /**
     * @return the name
     */
    public String getName() {
        return _name;
    }


    /**
     * @return the type
     */
    public String getType() {
        return _type;
    }


    /**
     * @param path
     *            the path to set
     */
    public void setComponentPath(String path) {
        _path = path;
    }


    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        _name = name;
    }


    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        _type = type;
    }

    /**
     * Joins the parent context and the name, e.g. context "/a/b" with name "c" gives "/a/b/c";
     * with no context it gives "/c".
     */
    public String getPath() {

        if (_path != null) {
            StringBuffer buff = new StringBuffer(_path);
            buff.append("/");
            buff.append(_name);
            return buff.toString();
        }
        else {
            return "/" + _name;
        }
    }

    /**
     * Used to indicate the parent path, and not including the name
     * 
     * @param path
     */
    public void setContext(String path) {
        // Sets the same field as setComponentPath; the stored value excludes the element's own
        // name.
        this._path = path;
    }

}
