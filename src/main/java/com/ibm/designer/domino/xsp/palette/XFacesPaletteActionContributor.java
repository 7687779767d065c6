/*
 * Turns palette action ids into drop actions bound to the editor given by the most recent
 * setEditor call. An id containing "|" is split into uri and tag name and becomes an XPDropAction
 * around a registered delegate, or around a new delegate if none is registered. "_selectControl"
 * yields a ChooseControlDropAction, and ids starting with ":TEMPLATE:" yield an
 * XSPTemplateDropAction. Every branch clears _editorPart, so setEditor has to be called again
 * before each getAction. getFeedback always returns null.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.palette.XPagesPaletteDropActionDelegate;
import com.ibm.etools.xve.palette.ActionContributor;
import com.ibm.etools.xve.palette.internal.Feedback;
import com.ibm.etools.xve.palette.internal.FeedbackContributor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

/**
 * Dynamically contributes Actions to the Palette for each of the items
 * in the XFacesPalette
 */
public class XFacesPaletteActionContributor implements ActionContributor, FeedbackContributor {
	
	/**
	 * Splits an id at its first "|": "ns|tag" gives uri "ns" and tag name "tag"; any later "|"
	 * stays in the tag name.
	 */
	public static final String NORMAL_SEPARATOR = "|";
	public static final String TEMPLATE_PREFIX = ":TEMPLATE:";
	private IEditorPart _editorPart;
	
	public XFacesPaletteActionContributor() {
		
	}
	
	public IAction getAction(String actionId) {
		
		int nPos = actionId.indexOf(NORMAL_SEPARATOR);
		
		if( nPos >= 0 ) {
			
			XFacesPaletteActionRegistry actionRegistry = XFacesPaletteActionRegistry.getInstance();
			
			String uri = actionId.substring(0,nPos);
			String tagName = actionId.substring(nPos+1);
			
			XPDropAction action = null;
			
			// The registry is keyed by the whole id, uri and tag together, not by the tag name
			// alone.
			XPagesPaletteDropActionDelegate delegateAction = actionRegistry.getAction(actionId);
			
			if(delegateAction == null) {
				delegateAction = new XPagesPaletteDropActionDelegate();
			}
			
			action = new XPDropAction(delegateAction); 
			action.setUri(uri);
			// getDesignerProject reads _editorPart, so it has to run before the field is cleared
			// below; it returns null if no editor was set.
			action.setDesignerProject((DesignerProject)getDesignerProject());
			action.setTagName(tagName);
			
			action.setEditorPart(_editorPart);
			
			// The delegate and its wrapper point to each other. A registered delegate is reused,
			// so its adapter becomes the most recently built action.
			delegateAction.setAdapter(action);
			
			_editorPart = null;
			
			return action;
			
		} else if ("_selectControl".equals(actionId)) {
			
			AbstractXPDropAction action = new ChooseControlDropAction();
			
			action.setDesignerProject((DesignerProject)getDesignerProject());
			action.setEditorPart(_editorPart);
			_editorPart = null;
			
			return action;
			
		} else if (actionId.startsWith(TEMPLATE_PREFIX)) {
			
			// Everything after the prefix is the template name: ":TEMPLATE:header" gives "header".
			// This action receives the project but not the editor part.
			String templateName = actionId.substring(TEMPLATE_PREFIX.length());
			
			XSPTemplateDropAction templateDropAction = new XSPTemplateDropAction(templateName, getDesignerProject());
			
			_editorPart = null;
			
			return templateDropAction;
			
		} else {
		
			// Unknown ids still clear the editor and yield null.
			_editorPart = null;
		}
		
		return null;
	}
	
	/**
	 * Get the Designer project from the editor part hosting this Palette controller
	 * @return The Designer project
	 */
	private IDominoDesignerProject getDesignerProject() {
		
		if (_editorPart != null) {
			
			// Null when the editor part cannot adapt to a Domino designer project.
			return (IDominoDesignerProject)_editorPart.getAdapter(IDominoDesignerProject.class);
		}
		
		return null;
	}

	public void setEditor(IEditorPart editor) {
		_editorPart=editor;
	}
	
	
	public Feedback getFeedback(String actionId) {
		return null;
	}
}
