/*
 * Multiline text editor whose dialog edits client-side JavaScript in a ScriptDialog and returns
 * the edited text, or the old value on cancel.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.MultilineTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.dialog.ScriptDialog;
import com.ibm.designer.domino.xsp.api.published.XSPNodeData;

import org.w3c.dom.Node;

public class ClientScriptEditor extends MultilineTextEditor {
    public String callDialog(CompositeEditor comp, String oldValue) {
        IScriptContent scriptContent = new JSFScriptContent(""); //$NON-NLS-1$
        // A computed value is not loaded into the dialog, which then opens with empty text.
        if (oldValue != null && !ComputedValueUtils.isStringComputed(oldValue)) {
            scriptContent.setPart("text", oldValue); //$NON-NLS-1$
        }
        // Language and computed mode are fixed, and only the client JavaScript language is
        // accepted, so the dialog offers no other choice.
        scriptContent.setPart("language", "com.ibm.designer.domino.scripting.javascript_client"); //$NON-NLS-1$ //$NON-NLS-2$
        scriptContent.setPart("mode", "computed"); //$NON-NLS-1$ //$NON-NLS-2$
        scriptContent.setModeFixed(true);
        ((JSFScriptContent)scriptContent).setAcceptedLanguages(new String[] {"com.ibm.designer.domino.scripting.javascript_client"}); //$NON-NLS-1$

        // A context object that is not a Node leaves the node null, and the dialog receives node
        // data built from null.
        Node node = null;
        if(getContextObject() instanceof Node){
        	node=(Node)getContextObject();
        }
        XSPNodeData xsi =new XSPNodeData(node);
        ScriptDialog dlg = new ScriptDialog(comp.getShell(), scriptContent, xsi);
        if (dlg.open() == org.eclipse.jface.window.Window.OK) {
            scriptContent = dlg.getScriptContent();
            return scriptContent.getPart("text"); //$NON-NLS-1$
        } else {
            // cancel
            return oldValue;
        }
    }

}
