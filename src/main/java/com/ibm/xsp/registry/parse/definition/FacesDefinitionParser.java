/*
 * Declares the single operation that turns a definition element, read within its current config,
 * into a FacesDefinition.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ConfigWrapper;

import org.w3c.dom.Element;

public interface FacesDefinitionParser {

    public FacesDefinition parse(ConfigWrapper currentConfig, Element definition);
    
}
