/*
 * Holds a DOM node for transfer, together with the designer project it belongs to; the project is
 * fixed when the object is created, and the node is set afterwards.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import org.eclipse.swt.dnd.TransferData;
import org.w3c.dom.Node;

public class XSPTransferData extends TransferData {

    private Node _node=null;
    private IDominoDesignerProject _project= null;
    
    public  XSPTransferData (IDominoDesignerProject project ){
        this._project = project;
    }
    
    public void setData( Node node ){
        this._node=node;
    }
    
    public Node getObject(){
        return _node;
    }
    
    public IDominoDesignerProject getDesignerProject(){
        return _project;
    }
    
}
