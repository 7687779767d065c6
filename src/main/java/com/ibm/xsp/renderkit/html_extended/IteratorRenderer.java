/*
 * Renders a repeating data iterator in three steps. encodeBegin lets a delegate renderer open the
 * wrapper and then renders an optional header facet. encodeChildren renders the children once per
 * available row, and encodeEnd renders an optional footer before the delegate closes the wrapper.
 * The isRemoveRepeat flag of a UIDataIterator drops the delegate's output at both ends while
 * keeping header, rows and footer. encodeRows is public through IteratorAjaxRenderer, so a row
 * range can also be rendered on its own.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.UIDataIterator;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

public class IteratorRenderer extends Renderer implements IteratorAjaxRenderer {
    
    public IteratorRenderer() {
    }

    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        if (component.isRendered() && component instanceof UIDataIterator) {
            UIDataIterator t = (UIDataIterator) component;
            int first = t.getFirst();
            int rows = t.getRows();
            encodeRows(context, t, first, rows);
        }
    }

    public void encodeRows(FacesContext context, UIDataIterator iterator, int first, int rows)
            throws IOException {
        try {
            // Rows run from first up to first+rows-1 and stop at the first missing row; with first
            // 10, rows 5 and 12 rows of data, indexes 10 and 11 render and index 12 ends the loop.
            // A rows value of zero or less renders nothing.
            for (int i = 0; i < rows; i++) {
                iterator.setRowIndex(first + i);
                if (iterator.isRowAvailable()) {
                    FacesUtil.renderChildren(context, iterator);
                } else {
                    break;
                }
            }
        } finally {
            // Resetting to -1 in finally leaves the iterator off any row, even when rendering a
            // row throws.
            iterator.setRowIndex(-1);
        }
    }

    private Renderer getDelegate(FacesContext context) {
        // The renderer is looked up from the current render kit on every call, with no caching.
        return context.getRenderKit().getRenderer("com.ibm.xsp.Repeat", "javax.faces.Panel");
    }
    
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // Check if we really want the repeat to be there ?
        boolean removeRepeat = false;
        if (component instanceof UIDataIterator) {
            UIDataIterator t = (UIDataIterator) component;
            removeRepeat = t.isRemoveRepeat();
        }
        // With removeRepeat set the delegate is skipped here and in encodeEnd, so only the header,
        // rows and footer are written.
        if (!removeRepeat) {
            getDelegate(context).encodeBegin(context, component);
        }
        
        // Optional header
        if (component.getFacetCount() > 0) {
            UIComponent header = component.getFacet("header");
            if (header != null) {
                FacesUtil.renderComponent(context, header);
            }
        }
    }
    
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // Optional footer
        if (component.getFacetCount() > 0) {
            UIComponent footer = component.getFacet("footer");
            if (footer != null) {
                FacesUtil.renderComponent(context, footer);
            }
        }
        
        // Check if we really want the repeat to be there ?
        boolean removeRepeat = false;
        if (component instanceof UIDataIterator) {
            UIDataIterator t = (UIDataIterator) component;
            removeRepeat = t.isRemoveRepeat();
        }
        if (!removeRepeat) {
            getDelegate(context).encodeEnd(context, component);
        }
    }
}
