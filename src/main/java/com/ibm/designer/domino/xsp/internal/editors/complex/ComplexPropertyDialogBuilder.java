/*
 * Assembles a ComplexPropertyDialog for one complex type definition. The constructor looks up a
 * text customizer in the shared registry under the definition's namespace and tag name, and builds
 * the properties metadata from the project's faces registry. createDialog wraps the parent and
 * existing nodes in a new model, with the metadata matching the existing node preselected, and
 * passes metadata, model and customizer to the dialog. createDialog reads its inputs through
 * protected getters, so a subclass can override them.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.xsp.registry.FacesDefinition;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

/**
 * Builds and returns a properties dialog for a complex type definition.
 *
 */
public class ComplexPropertyDialogBuilder {
	
    private IComplexPropertiesMetaData _metaData;
    private IDominoDesignerProject _project;
    private IComplexPropertyDialogCustomizer _customizer;
    private CommandStack _cmdStack;
    
    public ComplexPropertyDialogBuilder(FacesDefinition def, IDominoDesignerProject project, CommandStack cstack) {
        _project = project;
        _cmdStack = cstack;
        ComplexPropertyDialogRegistry reg = ComplexPropertyDialogRegistry.getInstance();
        String tagName = def.getTagName();
        // A definition with no tag name is looked up by its id instead. For example, namespace N
        // with an empty tag and id "x" is looked up under (N, "x").
        if (StringUtil.isEmpty(tagName)) {
            tagName = def.getId(); 
        }
        // This is null when no registry entry has this key.
        _customizer = reg.getDialogCustomizer(new XPagesKey(def.getNamespaceUri(), tagName));
        _metaData = new ComplexPropertiesMetaData(def, _project.getFacesRegistry());
    }
    
    protected IDominoDesignerProject getProject() {
        return _project;
    }
    
    /**
     * Returns the metadata whose namespace and local name match the existing node, so an edit
     * opens with that type selected. It returns null when there is no existing node or no
     * metadata.
     */
    protected IComplexPropertyMetaData getModelData(IComplexPropertiesMetaData data, Node oldNode) {
        if (oldNode != null && data != null) {
            return data.getMetaDataByNamespace(oldNode.getNamespaceURI(), oldNode.getLocalName());
        }
        return null;
    }

    protected IComplexPropertyDialogCustomizer getCustomizer() {
        return _customizer;
    }
    
    protected IComplexPropertiesMetaData getMetaData() {
        return _metaData;
    }
    
    protected CommandStack getCmdStack() {
        return _cmdStack;
    }
    
    /**
     * Each call builds a new model, so dialogs from one builder share no edit state.
     */
    public ComplexPropertyDialog createDialog(Shell shell, Node parentNode, Node oldNode) {
        ComplexPropertyModel model = new ComplexPropertyModel(_project, parentNode, oldNode, getModelData(getMetaData(), oldNode), getCmdStack());
        return new ComplexPropertyDialog(shell, getMetaData(), model, getCustomizer(), false);
    }
}
