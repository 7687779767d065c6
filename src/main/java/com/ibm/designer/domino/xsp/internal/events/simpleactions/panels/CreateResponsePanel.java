/*
 * Editor panel for creating a response: a form combo for the page to open and a text field bound
 * to "parentId". The combo's default value is whatever filename holds when createContents runs.
 * createDesignElementNamePrepender fills that field from the active editor's file and adds a
 * leading slash; until it has run, filename is null.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.data.controls.DCCompositeCombo;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.util.XPagesNavigationRulePrepender;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.registry.FacesProperty;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class CreateResponsePanel extends SimpleActionPanel {
	/**
	 * Null until a file-backed editor is found, then the file name with a leading slash, e.g.
	 * "home.xsp" becomes "/home.xsp".
	 */
	private String filename = null;
    public CreateResponsePanel(Composite parent) {
        super(parent);
    }

    protected void createContents(Composite parent) {
    	//file name
		createLabel(ResourceHandler.getString("CreateResponsePanel.Nameofthepagetoopen"),null); //$NON-NLS-1$
		DCCompositeCombo combo = createFormCombo();
		
		combo.setDefaultValue(filename);
        // Refreshes the combo so it shows the default it was just given.
        combo.updateControls();
		//parent id
        createLabel(ResourceHandler.getString("CreateResponsePanel.Parentid"),null); //$NON-NLS-1$
		createDCCompositeText("parentId");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }

	protected XPagesNavigationRulePrepender createDesignElementNamePrepender() {
		// -- Find the filename of the active editor
		IEditorPart ePart = EditorUtils.getActiveEditor();
		// Only file-backed editor inputs supply a name; for any other input, filename keeps its
		// earlier value.
		if ((ePart.getEditorInput() instanceof IFileEditorInput)&& ((IFileEditorInput) ePart.getEditorInput()).getFile() != null) {
			filename = ((IFileEditorInput) ePart.getEditorInput()).getFile()
					.getName();
		}
		
		// Prefix the name with a slash
		if (StringUtil.isNotEmpty(filename) && filename.indexOf('/') != 0) {
			char slash = '/';
			filename = new String(new char[] { slash }) + filename;
		}
			return new XPagesNavigationRulePrepender(true, filename);

	}
	/**
	 * Delegates entirely to the base-class rule.
	 */
	protected boolean isRequired(FacesProperty prop){
		return super.isRequired(prop);
	}
   
}
