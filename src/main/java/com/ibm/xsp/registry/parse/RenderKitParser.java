/*
 * Parses one render-kit element and returns the render kit id it registered, or null.
 */
package com.ibm.xsp.registry.parse;

import org.w3c.dom.Element;

public abstract interface RenderKitParser {
    public abstract String parse(ConfigWrapper configWrapper, Element renderKit);
}
