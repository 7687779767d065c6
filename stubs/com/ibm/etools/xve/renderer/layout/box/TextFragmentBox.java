/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.box;

/** The part of a text node's text placed on one line. */
public class TextFragmentBox extends TextBox {

	public int offset, length;
}
