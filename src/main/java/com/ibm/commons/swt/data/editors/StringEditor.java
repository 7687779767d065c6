package com.ibm.commons.swt.data.editors;

import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;

/**
 * A plain text editor of a string value.
 */
public class StringEditor extends AbstractTextEditor {
}
