/*
 * Declares an empty class with no fields or methods.
 */
package com.ibm.designer.domino.xsp.editor;

public class XFacesHTMLPreviewEditor {
}
