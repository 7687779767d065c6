/*
 * Parses one renderer element within a given render kit and returns its definition, or null when
 * it is rejected.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.registry.FacesRendererDefinition;

import org.w3c.dom.Element;

public abstract interface RendererParser {
    public abstract FacesRendererDefinition parse(String renderKitId, ConfigWrapper configWrapper, Element renderer);
}
