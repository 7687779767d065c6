package com.ibm.xsp.component;

import com.ibm.xsp.http.MimeMultipart;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Rich-text input: its value is HTML, kept as a MIME value when the bound item wants one.
 */
public class UIInputRichText extends UIInputEx {

    /** The value as a MIME value: kept as it is when it already is one, else built from its HTML. */
    public Object getValueAsMime(Object value) {
        // Null and values that are already MIME pass through unchanged. Anything else is treated
        // as HTML.
        if (value == null || value instanceof MimeMultipart) {
            return value;
        }
        return MimeMultipart.fromHTML(value);
    }

    /** The id of the hidden field that carries the editor's HTML back to the server. */
    public String getValueHolderClientId(FacesContext context, UIComponent component) {
        // The suffixes _h, _mod and _ro keep the three hidden fields apart from the editor's own
        // id. For example, the id "view:rt" gives "view:rt_h".
        return component.getClientId(context) + "_h"; //$NON-NLS-1$
    }

    /** The id of the hidden field that tells whether the editor's content was changed. */
    public String getValueHolderIsModifiedClientId(FacesContext context, UIComponent component) {
        // Uses the same base id as the value holder, with its own suffix.
        return component.getClientId(context) + "_mod"; //$NON-NLS-1$
    }

    /** The id of the editor when it only shows the value, distinct from the posted one. */
    public String getValueHolderReadOnlyClientId(FacesContext context, UIComponent component) {
        return component.getClientId(context) + "_ro"; //$NON-NLS-1$
    }
}
