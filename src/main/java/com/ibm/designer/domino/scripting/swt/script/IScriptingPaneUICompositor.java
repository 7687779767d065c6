/*
 * Contract for a scripting pane built inside a parent composite, given a listener for content
 * edits and the accepted languages; it exposes its editor part, takes script content with data,
 * and can be disposed.
 */
package com.ibm.designer.domino.scripting.swt.script;

import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.api.IScriptData;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public interface IScriptingPaneUICompositor {
    public void createScriptingPaneControl(Composite parent, ModifyListener contentsListener, String[] acceptedLanguages);
    public IScriptingEditorPart getScriptingEditorPart();
    public void setScriptContentData(IScriptContent content, IScriptData data);
    void dispose();
}
