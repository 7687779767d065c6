/*
 * Adaptable container that registers selectors by id with a control creator, updates them given
 * the last button id, and creates a pane compositor for a controller.
 */
package com.ibm.designer.domino.scripting.swt.script;

import org.eclipse.core.runtime.IAdaptable;

public interface IScriptingSelectorContainer extends IAdaptable{
    
    public IScriptingSelector addScriptingSelector(String id, IScriptingSelector.ControlCreator controlCreator);
    
    public void updateSelectors(String lastButtonId);
    
    public IScriptingPaneUICompositor createScriptingPaneUICompositor(IScriptingPaneUIController editor);
}
