/*
 * Resolves the names to delete from a set value or, when none is set, from the "names" binding,
 * and normalizes them in toNames. It then deletes the attachments under each name from the
 * document that getDocument gives, through the document adapter. saveState and restoreState carry
 * the set value across requests.
 */
package com.ibm.xsp.actions;

import com.ibm.xsp.actions.document.DocumentAdapter;
import com.ibm.xsp.exception.EvaluationExceptionEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * Deletes attachments of the current document by name (a name, a comma-separated list, an array
 * or a collection of names), after the optional confirmation on the client.
 */
public class DeleteAttachmentsAction extends AbstractDocumentConfirmAction {

    /**
     * Set value. While it is null, getNames evaluates the "names" binding on every call and does
     * not store the result here.
     */
    private Object _names;

    public Object getNames() {
        if (_names == null) {
            ValueBinding vb = getValueBinding("names"); //$NON-NLS-1$
            if (vb != null) {
                return vb.getValue(FacesContext.getCurrentInstance());
            }
        }
        return _names;
    }

    public void setNames(Object names) {
        this._names = names;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slot 1 the names; restoreState reads them back at
        // the same indexes.
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        state[1] = _names;
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object value) {
        Object[] state = (Object[]) value;
        super.restoreState(context, state[0]);
        _names = state[1];
    }

    /**
     * A collection or array is taken item by item. Any other non-null value goes through toString
     * and is split on commas, so " a.txt, ,b.txt" gives [a.txt, b.txt]. Each item is trimmed, and
     * null or empty items are dropped. Null input gives an empty list.
     */
    private static List<String> toNames(Object names) {
        List<String> list = new ArrayList<String>();
        Collection<?> values = names instanceof Collection ? (Collection<?>) names
                : names instanceof Object[] ? Arrays.asList((Object[]) names)
                : names != null ? Arrays.asList(names.toString().split(",")) : null;
        if (values != null) {
            for (Object n : values) {
                String s = n != null ? n.toString().trim() : "";
                if (s.length() > 0) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        List<String> names = toNames(getNames());
        Object doc = getDocument(context);
        // With no document, or with no name left after toNames, nothing is deleted and no error is
        // raised.
        if (doc == null || names.isEmpty()) {
            return null;
        }
        DocumentAdapter da = getDocumentAdapter(context);
        try {
            // Names are handled in list order. The first exception stops the loop, and names
            // handled before it are not undone here; the cause is wrapped with this action as its
            // source.
            for (String name : names) {
                da.deleteAttachments(context, doc, name, false);
            }
        } catch (Exception ex) {
            throw new EvaluationExceptionEx(ex.getLocalizedMessage(), ex, this);
        }
        return null;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Void.class;
    }
}
