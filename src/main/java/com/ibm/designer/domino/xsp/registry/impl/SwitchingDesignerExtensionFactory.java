/*
 * Picks a specialised factory for each registry definition element by the element's local name and
 * forwards the creation call to it. The name-to-factory map is filled once in the constructor and
 * only read afterwards, so all definitions of one kind share one factory instance and its params
 * slot layout. An unknown element name logs a warning and yields null instead of an extension.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionFactory;
import com.ibm.xsp.registry.FacesExtensibleNode;
import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class SwitchingDesignerExtensionFactory extends DesignerExtensionFactory {

    /**
     * Keys are definition element local names; despite the field name, values are factory
     * instances, not names.
     */
    private final Map<String,DesignerExtensionFactory> _typeToExtensionName = new HashMap<String,DesignerExtensionFactory>();
    
    public SwitchingDesignerExtensionFactory() {
        // Several kinds share a factory class: validator, converter and complex-type use
        // ComplexExtensionFactory; renderer and group use DefinitionExtensionFactory;
        // property-type and property both pass property-extension as the name but differ in
        // factory class.
        _typeToExtensionName.put("faces-config", new FacesConfigExtensionFactory("faces-config-extension"));
        _typeToExtensionName.put("render-kit", new BaseDesignerExtensionFactory("render-kit-extension"));
        _typeToExtensionName.put("complex-type", new ComplexExtensionFactory("complex-extension"));
        _typeToExtensionName.put("validator", new ComplexExtensionFactory("validator-extension"));
        _typeToExtensionName.put("converter", new ComplexExtensionFactory("converter-extension"));
        _typeToExtensionName.put("component", new ComponentExtensionFactory("component-extension"));
        _typeToExtensionName.put("composite-component", new CompositeComponentExtensionFactory("composite-extension"));
        _typeToExtensionName.put("renderer", new DefinitionExtensionFactory("renderer-extension"));
        _typeToExtensionName.put("group", new DefinitionExtensionFactory("group-extension"));
        _typeToExtensionName.put("attribute", new PropertyExtensionFactory("attribute-extension"));
        _typeToExtensionName.put("property-type", new PropertyTypeExtensionFactory("property-extension"));
        _typeToExtensionName.put("property", new PropertyExtensionFactory("property-extension"));
        _typeToExtensionName.put("facet", new BaseDesignerExtensionFactory("facet-extension"));
    }

    /**
     * getLocalName ignores any namespace prefix, so the prefix on the element does not affect
     * which factory is chosen.
     */
    public DesignerExtension createDesignerExtension(RegistryAnnotaterInfo info, FacesExtensibleNode baseNode, Element childElement) {
        DesignerExtensionFactory f = _typeToExtensionName.get(childElement.getLocalName());
        if(f==null) {
            if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
            	DesignerLoggerAdapter.XPAGES_LOG.warnp( 
                this, "createDesignerExtension", //$NON-NLS-1$
                ResourceHandler.getLoggingString("warn.SwitchingDesignerExtensionFactory.Cannothandleanelementwithtagname0"),  //$NON-NLS-1$
                new Object[]{childElement.getLocalName(), FacesExtensibleNode.class.getName(), baseNode});
            }
            // The warning is skipped when warn logging is off, but null is returned in either
            // case.
            return null;
        }
        return f.createDesignerExtension(info, baseNode, childElement);
    }
}
