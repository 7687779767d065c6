package com.ibm.xsp.renderkit.html_basic;

import javax.faces.render.Renderer;

/**
 * Blank renderer.
 * <p>
 * This renderer is used for marking a node with no specific behavior.
 * (ie a node that does not relate to a specific renderer).
 * </p>
 */
public class BlankRenderer extends Renderer {
}
