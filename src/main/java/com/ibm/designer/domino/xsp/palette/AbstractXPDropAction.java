package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.etools.xve.palette.PaletteDropAction;

import org.eclipse.ui.IEditorPart;

/**
 * Base for palette drop actions that carries the tag name, namespace URI, designer project and
 * editor part the drop works against.
 */
public abstract class AbstractXPDropAction extends PaletteDropAction {

	private String tagName;
	private String uri;
	
	private DesignerProject _designerProject;
	private IEditorPart _editor;
	
	public DesignerProject getDesignerProject() {
		return _designerProject;
	}

	public IEditorPart getEditorPart() {
		return _editor;
	}

	public String getTagName() {
		return tagName;
	}

	public String getUri() {
		return uri;
	}


	public void setDesignerProject(DesignerProject designerProject){
		_designerProject = designerProject;
	}

	/**
	 * Set the current edtor-part for this stateless framework element.
	 *  
	 * @param editor the {@link IEditorPart} implementation
	 * @throws NullPointerException in case editor is <code>null</code>  
	 */
	public void setEditorPart(IEditorPart editor){
		if (editor == null) {
			throw new NullPointerException("editor may not be null");
		}
		_editor = editor;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * This may be called after the true editor disposal in order to 
	 * allow graceful shutdown of the edtor model. 
	 */
	public void disposeEditorPart(){
		if (getControl() != null) {
			setControl(null);
		}
		_editor = null;
	}

}
