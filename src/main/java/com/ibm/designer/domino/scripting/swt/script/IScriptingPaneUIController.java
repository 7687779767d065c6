package com.ibm.designer.domino.scripting.swt.script;

import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.internal.jscript.IHelpCallBack;
import com.ibm.designer.domino.scripting.model.IScriptingUnit;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Shell;

/**
 * Links a scripting pane with its host, which supplies the shell, script model, selectors and
 * help, and receives editor changes.
 */
public interface IScriptingPaneUIController extends IAdaptable {

    /**
     * This should return the Shell on which the IScriptingPaneUICompositor
     * will be added.
     */
    public Shell getShell();
    
    /**
     * Receives a value obtained from a dialog opened by a button, and
     * whether the button was used to set the value.
     */
    public interface IScriptingButtonController {
        public void valueFromDialog(String value);
        public void buttonUsedToSetValue(boolean val);
    }
    
    /**
     * Marks the host's state as changed when passed true.
     */
    public void markStateManagerDirty(boolean b);
    
    public IScriptingUnit getScriptingUnit();
    
    public IScriptContent getScriptContent();
    
    public IScriptingSelectorContainer getScriptSelectorContainer();
    
    public IHelpCallBack getHelpCallback();
    
    /**
     * Receives the full editor text after each change.
     */
    public void scriptEditorChanged(String newContentsOfEditor);
}
