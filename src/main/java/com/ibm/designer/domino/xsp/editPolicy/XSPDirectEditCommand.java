/*
 * Sets one attribute of a DOM element to the text entered by direct edit, through FormModelUtil
 * when the command executes. The element, attribute name and text are fixed at construction.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.command.XVECommand;

import org.w3c.dom.Element;

public class XSPDirectEditCommand extends XVECommand
{
    private Element _element;    
    private String _attr;
    private String _newText;
        
    public XSPDirectEditCommand(Element element, String attr, String newText) {
    	_element = element;
    	_attr = attr;
    	_newText = newText;    	
    }

	protected void doExecute() {
		FormModelUtil.setAttribute(_element, _attr, _newText);		
	}	    
}
