/*
 * Turns a confirm action on a component into client script that asks the user before the form
 * submits, and queues that script to run on page load. The message and event come from either
 * AbstractConfirmAction or AbstractDocumentConfirmAction. Any other action, or one with no message
 * or no event, produces no script. Event handlers get a named function, filled by addConfirm, that
 * is registered as a query-submit listener on the enclosing form. Other components get a simple
 * confirm-submit script. Subclasses change the checks through isParametersValid and the prompt
 * through addConfirm.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.AbstractConfirmAction;
import com.ibm.xsp.actions.AbstractDocumentConfirmAction;
import com.ibm.xsp.component.UIEventHandler;
import com.ibm.xsp.render.ActionRenderer;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

public class ConfirmRenderer extends ActionRenderer {
    
    @Override
    public void encodeAction(FacesContext context, UIComponent component,
            MethodBinding action) {
        // The script is empty when the parameters were rejected, and then nothing is queued.
        String confirmJS = getConfirmJS(context, component, action);
        if (!StringUtil.isEmpty(confirmJS)) {
            JavaScriptUtil.addScriptOnLoad(confirmJS);
        }
    }
    
    private String getConfirmJS(FacesContext context, UIComponent component,
            MethodBinding action) {
        StringBuilder sb = new StringBuilder();
        // A null default event makes each action use its own event.
        getConfirmJS(context, component, action, null, sb);
        return sb.toString();
    }
    
    private void getConfirmJS(FacesContext context, UIComponent component,
            MethodBinding action, String defaultEvent, StringBuilder sb) {
        String theMessage = null;
        String theEvent = null;
        String actionClientId = null;
        if (action instanceof AbstractConfirmAction) {
            AbstractConfirmAction abAction = (AbstractConfirmAction) action;
            theMessage = abAction.getMessage();
            // A non-null defaultEvent overrides the action's own event.
            theEvent = defaultEvent == null ? abAction.getEvent() : defaultEvent;
            actionClientId = abAction.getClientId(context);
        } else if (action instanceof AbstractDocumentConfirmAction) {
            AbstractDocumentConfirmAction abAction = (AbstractDocumentConfirmAction) action;
            theMessage = abAction.getMessage();
            theEvent = defaultEvent == null ? abAction.getEvent() : defaultEvent;
            actionClientId = abAction.getClientId(context);
        }
        if (!this.isParametersValid(theMessage, theEvent)) {
            // Returning here leaves sb empty, which encodeAction treats as nothing to add.
            return;
        }

        String iframeId = FacesUtil.getHiddenFieldId();
        String clientId = component.getClientId(context);
        // The submit listener and the simple confirm script are both tied to the enclosing form's
        // client id.
        String formId = FacesUtil.needForm(component).getClientId(context);

        if (component instanceof UIEventHandler) {
            // The function name is built from the action's client id plus "_confirm", and the
            // returned name is the one registered as the listener.
            String funcName = JavaScriptUtil.startMethodJS2(context, actionClientId + "_confirm", sb);
            addConfirm(context, action, sb, theMessage);
            JavaScriptUtil.endMethodJS(sb);
            JavaScriptUtil.addQuerySubmitListenerJS(sb, clientId, formId,
                    funcName);
        } else {
            // The component's client id is passed twice, and the hidden field id is used only in
            // this branch.
            JavaScriptUtil.appendSimpleConfirmSubmitJS(sb, clientId, clientId,
                    iframeId, formId, theEvent, theMessage);
        }
    }
    
    protected boolean isParametersValid(String theMessage, String theEvent) {
        // Both a message and an event must be non-empty, e.g. a message with an empty event
        // produces no script.
        if (StringUtil.isNotEmpty(theMessage)&& StringUtil.isNotEmpty(theEvent)) {
            // if we have a message add it to the confirm javascript
            return true;
        }
        return false;    
    }
      
    /**
     * Write the JavaScript confirmation messages to the StringBuilder.
     * @param context
     * @param action
     * @param sb
     * @param theMessage
     */
    protected void addConfirm(FacesContext context, MethodBinding action, StringBuilder sb,
    		String theMessage) {
    	// The generated function returns false when XSP.confirm returns false, and otherwise runs
    	// on past this check.
    	sb.append("\tif (!XSP.confirm(");
        JavaScriptUtil.addMessage(sb, theMessage);
        sb.append(")){\n" + "\t\t return false;\n" + "\t}\n");
    }
}
