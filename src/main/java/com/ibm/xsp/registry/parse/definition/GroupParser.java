/*
 * Builds a GroupDefinitionImpl from a group element that must carry a group-type, using the
 * current config's required library fragment. A missing group-type is reported through
 * handleGroupNoGroupType, and a missing group-type or fragment makes the method return null. Child
 * elements go only to the inherited group-type-reference and property helpers;
 * processChildAttribute is not called here, unlike in the converter and validator parsers.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.xsp.registry.AbstractFacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.GroupDefinitionImpl;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;

import org.w3c.dom.Element;

public class GroupParser extends AbstractDefinitionParser {

    public GroupParser(ConfigParserImpl configParser) {
        super(configParser);
    }

    // ======================================================================
    // Parsing overrides
    // ======================================================================
    
    // Create a definition
    @Override
    protected AbstractFacesDefinition createDefinition(ConfigWrapper currentConfig, Element definition) {
        // Get the group type, which is required
        String groupType = ElementUtil.extractValue(definition, "group-type");
        if(groupType==null) {
            // Then we have a problem
            getProblemHandler().handleGroupNoGroupType();
            return null;
        }
        // Create the definition
        FacesLibraryFragment fragment = currentConfig.getRequiredFragment(null, null, getProblemHandler());
        if(fragment==null) {
            return null;
        }
        return new GroupDefinitionImpl(fragment,groupType);
    }
    @Override
    protected void processChildElement(ConfigWrapper currentConfig, AbstractFacesDefinition parentDef,
            ConfigParserImpl config, Element child, String childName) {
        // For each child, group-type references are processed before properties.
        processChildGroupTypeRef(currentConfig, parentDef, config, child, childName);
        processChildProperty(currentConfig, parentDef, config, child, childName);
    }

}
