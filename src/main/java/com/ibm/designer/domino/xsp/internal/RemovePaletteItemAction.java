/*
 * Builds a JFace action whose label comes from the resource bundle and which holds a project, tag
 * name and namespace URI naming one palette item. Note that the constructor takes the tag before
 * the URI.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.jface.action.Action;

public class RemovePaletteItemAction extends Action {

    private IDominoDesignerProject project;
    private String tag;
    private String uri;

    public RemovePaletteItemAction(IDominoDesignerProject project, String tag, String uri) {
        super(ResourceHandler.getString("RemovePaletteItemAction.Removeitemfrompalette"));
        this.project=project;
        this.tag=tag;
        this.uri=uri;
    }

    @Override
    public void run() {
    }
    
}
