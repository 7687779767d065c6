/*
 * Decodes submitted text for input components and renders them only in encodeEnd, where a
 * subclass's writeTag writes the element and the client-side validation and modified-flag scripts
 * follow. On decode, a value posted under the component's client id becomes the submitted value,
 * HTML-filtered when a filter name is set. When no value is posted, the component's default value,
 * turned into a string, is used instead. getConvertedValue then turns that string into an object
 * with an explicit or type-derived converter. Subclasses build writeTag from writeTagIdAttributes
 * and writeTagHtmlAttributes.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesInputFiltering;
import com.ibm.xsp.component.UIInputEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.html_extended.HtmlBasicRenderer;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

abstract public class BasicInputTextRenderer extends HtmlBasicRenderer {

    @Override
    public void decode(FacesContext context, UIComponent uicomponent) {
        // Components that are not UIInputEx, and read-only ones, are skipped, so their submitted
        // value stays as it was.
        if (!(uicomponent instanceof UIInputEx)) {
            return;
        }
        UIInputEx uiInput = (UIInputEx) uicomponent;
        if (isReadOnly(context, uiInput)) {
            return;
        }
        String clientId = uiInput.getClientId(context);
        Map/*<String,String>*/ map = context.getExternalContext().getRequestParameterMap();
        // A parameter that is present but empty still counts as submitted; only a missing key
        // falls back to the default value.
        if (map.containsKey(clientId)) {
            String submittedValue = (String) map.get(clientId);
            if(uicomponent instanceof FacesInputFiltering) {
                String filterName = ((FacesInputFiltering)uicomponent).getHtmlFilterInName();
                // Filtering runs only when a filter name is set, and the context is cast to
                // FacesContextEx to reach filterHtml.
                if(filterName!=null) {
                    FacesContextEx xcontext = (FacesContextEx)context;
                    submittedValue = xcontext.filterHtml(filterName, submittedValue);
                }
            }
            uiInput.setSubmittedValue(submittedValue);
        } else {
            Object value = uiInput.getDefaultValue();
            // A null default leaves the submitted value untouched, so the component keeps its
            // current value.
            if (value != null) {
                uiInput.setSubmittedValue(getDefaultValueAsString(context, uiInput, value));
            }
        }
    }

    private String getDefaultValueAsString(FacesContext context,
            UIInputEx uiInput, Object value) {
        Converter converter = uiInput.getConverter();
        // Without a converter the default is turned into a string with toString, e.g. an Integer 5
        // becomes "5".
        if (converter == null) {
            return value.toString();
        }
        return converter.getAsString(context, uiInput, value);
    }

    protected boolean isReadOnly(FacesContext context, UIInput uiInput) {
        return ReadOnlyAdapterRenderer.isReadOnly(context, uiInput);
    }

    protected boolean isReadOnly(UIInput uiInput) {
        return isReadOnly(FacesContext.getCurrentInstance(), uiInput);
    }

    public Object getConvertedValue(FacesContext facescontext,
            UIComponent uicomponent, Object obj) throws ConverterException {
        String s = (String) obj;
        // findConverter returns the component's own converter, otherwise one created for the value
        // binding's type; it returns null for unbound values, String or Object types, and lists
        // with a multiple separator. In those cases the string is returned unchanged.
        Converter converter = InputRendererUtil.findConverter(facescontext, (UIInput)uicomponent);
        if (converter != null) {        
            return converter.getAsObject(facescontext, uicomponent, s);
        }
        return s;
    }

    @Override
    public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
        // the rendering is done only in the encodeEnd method.
    }

    @Override
    public boolean getRendersChildren() {
        return false;
    }

    @Override
    public void encodeChildren(FacesContext context, UIComponent component)
            throws IOException {
        // nothing to do, input fields cannot have children
    }

    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered()) {
            return;
        }
        ResponseWriter w = context.getResponseWriter();
        // When the writer is the AJAX null writer, nothing is written, including the validation
        // and dirty-state scripts.
        if (AjaxUtil.isAjaxNullResponseWriter(w)) {
            return;
        }

        if (!(component instanceof UIInput)) {
            return;
        }
        UIInput uiInput = (UIInput) component;
        String value = getCurrentValue(context, uiInput);
        // The tag is written first, then the validation script, then the modified-flag listener.
        // Both scripts are queued by InputRendererUtil, and only when the request, the view and
        // the component enable them.
        writeTag(context, uiInput, w, value);
        InputRendererUtil.encodeValidation(context, w, uiInput);
        InputRendererUtil.encodeDirtyState(context, w, uiInput);
    }
    
    protected String getCurrentValue(FacesContext context, UIInput uiInput) {
        // Try the converter and validate the values, ending with a String value.
        return FacesUtil.convertValue(context, uiInput);
    }
    
    protected abstract void writeTag(FacesContext context, UIInput uiInput, ResponseWriter w, String value) throws IOException;
    
    protected void writeTagIdAttributes(FacesContext context, UIInput uiInput, ResponseWriter w, String value) throws IOException {
        //
        // The id is only rendered when explicitly set by the user, while the name
        // is always rendered, using the complete clientId.
        //
        String clientId = uiInput.getClientId(context);
        // The id attribute depends on whether the user set the id, but the name is always written
        // so the value posts under the full client id that decode reads.
        if (HtmlUtil.isUserId(uiInput.getId())) {
            w.writeAttribute("id", clientId, "id");
        }
        w.writeAttribute("name", clientId, "clientId");
    }

    protected void writeTagHtmlAttributes(FacesContext context, UIInput uiInput, ResponseWriter w, String value) throws IOException {
        //
        // The HTML attributes are rendered in this order:
        //
        // - HTML attributes
        // - The boolean attributes
        // - The focus attributes
        encodeHtmlAttributes(w, uiInput);
        // Boolean attributes come after the general HTML attributes and before the focus
        // attributes, as listed in the comment above.
        encodeBooleanAttributes(w, uiInput);
        encodeFocusAttributes(w, uiInput);
    }
}
