/*
 * Specializes the confirm renderer for deleting selected documents. Before any confirmation, the
 * generated script checks that at least one row is selected in the target view panel, and shows an
 * alert and returns false when none is. Only the event is required, because the confirm prompt is
 * added only when the action has its own message. The view panel is looked up by id from the view
 * root, and when it can't be found, nothing is added to the script.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.DeleteSelectedDocumentsAction;
import com.ibm.xsp.component.FacesDataIterator;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

public class DeleteSelectedDocsRenderer extends ConfirmRenderer {

    @Override
    protected void addConfirm(FacesContext context, MethodBinding action,
            StringBuilder sb, String theMessage) {
        // Any other action type adds nothing to the function body.
        if (action instanceof DeleteSelectedDocumentsAction) {
            DeleteSelectedDocumentsAction da = (DeleteSelectedDocumentsAction) action;
            FacesDataIterator panel = this.getViewPanel(context, da.getView());
            
            boolean containsMessage = StringUtil.isNotEmpty(da.getMessage());
            
            if (panel != null) {
                String noSelection;
                String nsmValue = da.getNoFilesSelectedMessage();
                // An explicit no-selection message is used even when empty; only null falls back
                // to the resource string.
                if (nsmValue != null) {
                    noSelection = nsmValue;
                } else {
                    noSelection = ResourceHandler
                            .getString("DeleteSelectedDocumentsAction.Pleaseselectoneormoredocumentstod");
                }
                UIComponent viewPanel = (UIComponent) panel;
                String viewPanelClientId = viewPanel.getClientId(context);
                // The generated check passes the panel's client id and "_colcbox" to
                // XSP.isViewPanelRowSelected; when it reports no selection, the alert is shown and
                // the function returns false.
                sb.append("\tif(!XSP.isViewPanelRowSelected(");
                JavaScriptUtil.addString(sb, viewPanelClientId);
                sb.append(", ");
                JavaScriptUtil.addString(sb, "_colcbox");
                sb.append(")){\n");
                sb.append("\t\tXSP.alert(");
                JavaScriptUtil.addMessage(sb, noSelection);
                sb.append(");\n");
                sb.append("\t\treturn false;\n");
                sb.append("\t}\n");

                // The confirm prompt follows the selection check, so the user is asked only after
                // rows are found selected, and only when the action has a message.
                if (containsMessage) {
                    super.addConfirm(context, action, sb, theMessage);
                }
            }
        }
    }
    
    @Override
    protected boolean isParametersValid(String theMessage, String theEvent) {
        // Unlike the base class, a missing message is allowed, because the selection check alone
        // is still useful.
        if (StringUtil.isNotEmpty(theEvent) ){
            return true;
        }
        return false;
    }
    
    private FacesDataIterator getViewPanel(FacesContext context, String viewId) {
        // An empty view id, a missing view root, or a component under that id that is not a
        // FacesDataIterator all give null.
        if (StringUtil.isEmpty(viewId)) {
            return null;
        }
        UIViewRoot uiView = context.getViewRoot();
        if (uiView == null) {
            return null;
        }
        UIComponent uiViewPanel = FacesUtil.findChildComponent(uiView, viewId);
        if (uiViewPanel instanceof FacesDataIterator) {
            return (FacesDataIterator) uiViewPanel;
        }
        return null;
    }
}
