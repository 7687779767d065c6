/*
 * Turns a finished direct edit into an XSPDirectEditCommand that writes the cell editor's value to
 * the attribute named at construction on the host's DOM element.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.editor.EditorUtils;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.jface.viewers.CellEditor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSPDirectEditPolicy extends DirectEditPolicy
{
	private String _attr;
	
	public XSPDirectEditPolicy(String attr) {
		_attr = attr;
	}
	
    protected Command getDirectEditCommand(DirectEditRequest request)
    {        
    	CellEditor cell = request.getCellEditor();    	    	    		    	    			
    	// The cell editor's value must be a String or the cast fails.
    	String newText = (String)cell.getValue();    	
    	
    	Node node = EditorUtils.getNodeForEditPart(getHost());
    	
    	if (node instanceof Element) {
    		return new XSPDirectEditCommand((Element)node, _attr, newText);
    	}
    	
    	// No command is made when the host maps to no element, so the edit has no effect.
    	return null;
    }
    
    /**
     * Left empty, so no live preview of the typed value is shown on the host.
     */
    protected void showCurrentEditValue(DirectEditRequest request) {        
    }
    
}
