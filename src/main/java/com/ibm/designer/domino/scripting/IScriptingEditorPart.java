package com.ibm.designer.domino.scripting;

import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * This interface represents the editor of the scripting : it hosts the textual editor or
 * the GUI ...
 * 
 */
@SuppressWarnings("deprecation")
public interface IScriptingEditorPart extends IGotoMarker {
	/**
	 * Initialize the scripting part
	 * @param scriptContent the current script content. Cannot be null
	 * @param scriptData the runtime information. Contains ToolPlatformService, ScriptingEngine, fileExtension. Cannot be null
	 */
	public void init(IScriptContent scriptContent, IScriptData scriptData);

	/**
	 * Create the editor control.
	 * @param parent this parent composite
	 * @param uiController this controller that provides the minimum GUI services
	 */
	public void createEditorControl(Composite parent, IScriptingPaneUIController uiController);

	/**
	 * @return the control. Returns <em>null</em> if the control has not been created.
	 */
	public Control getEditorControl();

	/**
	 * @return the script content specified at init() time
	 */
	public IScriptContent getScriptContent();

	/**
	 * @return the script data specified at init() time
	 */
	public IScriptData getScriptData();

	/**
	 * Add a ModifyListener
	 * @param listener
	 */
	public void addModifyListener(ModifyListener listener);

	/**
	 * Insert the specified text in the scripting editor part.
	 * @param text the text to insert
	 */
	public void insertText(String text);
	
	/**
	 * 
	 * @return a Scripting specific interface that may be <em>null</em> 
	 */
	public IEditorPart getEditorPart();
		
	/**
	 * dispose of editor resources
	 */
	public void dispose();
}
