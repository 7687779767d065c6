/*
 * Finds the view panel anywhere under the view root by the id from getView, and asks that panel's
 * data model to delete the rows marked as selected. The view id and the no-selection message are
 * each read from a set value or, when that is null, from the binding of the same name. Both are
 * kept across requests by saveState and restoreState in fixed slots. encodeObject always goes
 * through encodeAction with RENDERER_TYPE, whatever the confirmation settings, so the client-side
 * part is rendered by that renderer.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesDataIterator;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.model.ViewDataModel;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

/**
 * Deletes the documents selected in a view panel (named by its id). On the client it first checks
 * that a row is selected (with its own message), then asks the optional confirmation.
 */
public class DeleteSelectedDocumentsAction extends AbstractConfirmAction {

    /**
     * Renderer type passed to encodeAction; the renderer registered under it writes the client
     * script of this action.
     */
    public static final String RENDERER_TYPE = "com.ibm.xsp.actions.DeleteSelectedDocuments"; //$NON-NLS-1$

    private String _view;
    private String _noFilesSelectedMessage;

    public String getView() {
        if (_view == null) {
            ValueBinding vb = getValueBinding("view"); //$NON-NLS-1$
            if (vb != null) {
                return (String) vb.getValue(FacesContext.getCurrentInstance());
            }
        }
        return _view;
    }

    public void setView(String view) {
        this._view = view;
    }

    public String getNoFilesSelectedMessage() {
        if (_noFilesSelectedMessage == null) {
            ValueBinding vb = getValueBinding("noFilesSelectedMessage"); //$NON-NLS-1$
            if (vb != null) {
                return (String) vb.getValue(FacesContext.getCurrentInstance());
            }
        }
        return _noFilesSelectedMessage;
    }

    public void setNoFilesSelectedMessage(String message) {
        this._noFilesSelectedMessage = message;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state, slot 1 the view id and slot 2 the message;
        // restoreState casts slots 1 and 2 back to String at these indexes.
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = _view;
        state[2] = _noFilesSelectedMessage;
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object value) {
        Object[] state = (Object[]) value;
        super.restoreState(context, state[0]);
        _view = (String) state[1];
        _noFilesSelectedMessage = (String) state[2];
    }

    /** The selection check is rendered even without a confirmation message. */
    @Override
    public void encodeObject(FacesContext context, UIComponent component) throws IOException {
        encodeAction(context, component, this, RENDERER_TYPE);
    }

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        String viewId = getView();
        // An empty or null id skips the lookup, so panel is null and the check below throws with
        // that id in the message.
        UIComponent panel = StringUtil.isEmpty(viewId) ? null : FacesUtil.findChildComponent(context.getViewRoot(), viewId);
        // A missing component and a component that is not a FacesDataIterator are rejected alike.
        if (!(panel instanceof FacesDataIterator)) {
            throw new EvaluationExceptionEx(StringUtil.format("No view panel with the id {0}", viewId), this);
        }
        DataModel dm = ((FacesDataIterator) panel).getDataModel();
        try {
            // Only these two model kinds are handled. TabularDataModel is tested first, so a model
            // of both types takes that branch. Any other data model deletes nothing and raises no
            // error.
            if (dm instanceof TabularDataModel) {
                ((TabularDataModel) dm).deleteSelectedItems();
            } else if (dm instanceof ViewDataModel) {
                ((ViewDataModel) dm).deleteSelectedItems();
            }
        } catch (IOException ex) {
            // Only IOException is wrapped here; its localized message becomes the message, with
            // this action as the source.
            throw new EvaluationExceptionEx(ex.getLocalizedMessage(), ex, this);
        }
        return null;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Void.class;
    }
}
