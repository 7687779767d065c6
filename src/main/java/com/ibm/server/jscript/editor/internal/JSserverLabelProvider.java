/*
 * Labels outline entries. A variable declaration gets the variable image and the name of its first
 * declared entry, a function gets the method image and its name, and any other element gets the
 * method image with null text. Both images are fetched from the editor plugin when the provider is
 * created.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.ASTTree.ASTFunction;
import com.ibm.jscript.ASTTree.ASTVariableDecl;
import com.ibm.jscript.editor.JScriptEditorPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class JSserverLabelProvider extends LabelProvider{
	Image img = JScriptEditorPlugin.getImage("method.gif");
	Image var = JScriptEditorPlugin.getImage("var.gif");

	public JSserverLabelProvider() {
		super();
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object arg0) {
		
		if (arg0 instanceof ASTVariableDecl){
			return var; 
		}
		else {
			return img; 
		}
	}



	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object arg0) {
		if (arg0 instanceof ASTFunction){
			return ((ASTFunction)arg0).getName();
		}else if (arg0 instanceof ASTVariableDecl){
			// Only the first entry is named, so a declaration of a and b shows as "a".
			return ((ASTVariableDecl)arg0).getEntryAt(0).getName();
		}else return null;
		
	}
	
}
