/*
 * Uses the inherited HTML style behaviour as is, with no overrides.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.etools.xve.renderer.style.html.HTMLStyleImpl;

public class XFStyleSpan extends HTMLStyleImpl {
}
