/*
 * Holds the working node for one complex property under a parent node and applies it to the
 * document through a command stack. When an existing node is given, edits go to a clone, so the
 * document is unchanged until updateModel runs. With no existing node, the working node stays null
 * until setMetaData creates an element of the chosen type. updateModel wraps parent, original and
 * working node in a ComplexPropertyUpdateModelCommand. That command either replaces the original
 * or appends the new node.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.gef.commands.CommandStack;
import org.w3c.dom.Node;

/**
 * Model for editing a complex property node beneath a parent node.
 *
 */
public class ComplexPropertyModel implements IComplexPropertyModel {

    private IDominoDesignerProject _project;
    private Node _node;
    private Node _parentNode;
    private Node _oldNode;
    private IComplexPropertyMetaData _metaData;
    private CommandStack _cmdStack;

    public ComplexPropertyModel(IDominoDesignerProject project, Node parentNode, Node oldNode, IComplexPropertyMetaData metaData, CommandStack cstack) {
        _project = project;
        _metaData = metaData;
        _cmdStack = cstack;
        _parentNode = parentNode;
        // Only the clone is edited, and the command later swaps it in for the original. With a
        // null oldNode, both _oldNode and _node stay null.
        if (oldNode != null) {
            _oldNode = oldNode;
            _node = DataNodeUtils.getClonedNode(_oldNode);
        } 
    }

    protected CommandStack getCmdStack() {
        return _cmdStack;
    }
    
    /**
     * This needs a non-null command stack and a working node, supplied either by an existing node
     * or by setMetaData.
     */
    public void updateModel() {
        ComplexPropertyUpdateModelCommand cmd = new ComplexPropertyUpdateModelCommand(_parentNode, _oldNode, _node);
        _cmdStack.execute(cmd);
    }
    
    public Object getObject() {
        return _node;
    }

    /**
     * The dependency check runs first, so a declined request throws before any field changes. A
     * prefix already declared for the namespace is reused; otherwise the type's default prefix is
     * declared on the document. The new empty element replaces any clone, so choosing a type while
     * editing an existing node discards its content. The command then replaces the old node with
     * the new element.
     */
    public void setMetaData(IComplexPropertyMetaData metaData) throws IllegalArgumentException {
        findGlobalDefAndAddDependency(metaData);
        _metaData = metaData;
        
        String prefix = FormModelUtil.getNamespacePrefix(_parentNode.getOwnerDocument(), metaData.getNamespaceUri());        
        if (StringUtil.isEmpty(prefix)) {
            //No prefix declared yet for this namespace, so declare one
            String defaultPrefix = metaData.getDefaultPrefix();            
            prefix = FormModelUtil.ensureNamespaceDeclaration(_parentNode.getOwnerDocument(), metaData.getNamespaceUri(), defaultPrefix);
        }
        String qualifiedTagName = FormModelUtil.createQualifiedTagName(prefix, _metaData.getTagName());
        _node = _parentNode.getOwnerDocument().createElementNS(_metaData.getNamespaceUri(), qualifiedTagName);      
    }

    protected void findGlobalDefAndAddDependency(IComplexPropertyMetaData meta) throws IllegalArgumentException {
        // A false result from FormModelUtil becomes an IllegalArgumentException with a localized
        // message. The project is cast to DesignerProject for this call.
        if (!FormModelUtil.findGlobalDefAndAddDependency(meta.getNamespaceUri(), meta.getTagName(), (DesignerProject)getDesignerProject())) {
            //Exit -- this means that the user declined the request to add a dependency to the plugin. 
            throw new IllegalArgumentException(ResourceHandler.getString("ComplexPropertyModel.Userdeclinedrequesttoadddependenc"));
        }
    }
    
    public IComplexPropertyMetaData getMetaData() {
        return _metaData;
    }

	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyModel#getDesignerProject()
	 */
	public IDominoDesignerProject getDesignerProject() {
		return _project;
	}

	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyModel#getParentNode()
	 */
	public Node getParentNode() {
		return _parentNode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyModel#getNode()
	 */
	public Node getNode() {
		return _node;
	}
	
	protected Node getOldNode() {
	    return _oldNode;
	}
}
