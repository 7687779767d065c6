/*
 * Contract for renderers that render a span of an iterator's rows, from index first for up to rows
 * rows.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.UIDataIterator;

import java.io.IOException;

import javax.faces.context.FacesContext;

public interface IteratorAjaxRenderer {
    
    public void encodeRows(FacesContext context, UIDataIterator iterator, int first, int rows) throws IOException;
    
}
