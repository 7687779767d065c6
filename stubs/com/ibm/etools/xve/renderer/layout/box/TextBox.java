/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.box;

/** A box that holds text. */
public class TextBox extends OffsetBox {
}
