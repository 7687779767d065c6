/*
 * Feeds the outline tree. Top-level elements come from parsing the document through the element
 * provider, and a function's children are those of its slots that are functions or variable
 * declarations. getParent leads back up from a variable declaration, or from a function nested
 * directly in another function.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.ASTTree.ASTFunction;
import com.ibm.jscript.ASTTree.ASTNode;
import com.ibm.jscript.ASTTree.ASTVariableDecl;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class JSserverTreeContentProvider implements ITreeContentProvider {
    private static Object[] EMPTY_ARRAY = new Object[0];
    JSserverScriptElementProvider jsserverScriptElementProvider = new JSserverScriptElementProvider();

	public JSserverTreeContentProvider() {
		super();
		
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object arg0) {
		// Non-function input, and a function with no slots, give null rather than an empty array.
		Object[] toReturn = null;
		int j = 0;
		int i = 0;
		// Two passes over the slots: the first counts matching nodes to size the array, and the
		// second fills it in slot order. Example: slots holding a variable declaration, an
		// expression and a function give an array of two.
		if (arg0 instanceof ASTFunction){
			i = ((ASTFunction)arg0).getSlotCount();
			if (i > 0){
				for(int cpt = 0; cpt < i; cpt++){
					ASTNode noeud = ((ASTFunction)arg0).readSlotAt(cpt);
					if (noeud instanceof ASTFunction || noeud instanceof ASTVariableDecl){
						j++;
					}
				}
				toReturn = new Object[j];
				j = 0;
				for(int cpt = 0; cpt < i; cpt++){
					ASTNode noeud = ((ASTFunction)arg0).readSlotAt(cpt);
					if (noeud instanceof ASTFunction || noeud instanceof ASTVariableDecl){
						toReturn[j] = noeud;
						j++;
					}
				}
			}
			
		}
		return toReturn;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object arg0) {
		// A variable's parent is returned whatever its type, while a function whose parent is not
		// a function gets null.
		if (arg0 instanceof ASTVariableDecl) {
			return ((ASTVariableDecl)arg0).getParent();
		}else if (arg0 instanceof ASTFunction && ((ASTFunction)arg0).getParent() instanceof ASTFunction) {
			return((ASTFunction)arg0).getParent();
		}else return null;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object arg0) {
		// This is true for any function with slots, even when none are functions or variable
		// declarations, so an expanded node can show no children.
		if (arg0 instanceof ASTFunction && ((ASTFunction)arg0).getSlotCount() >0) return true;
		else return false;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object arg0) {
		// When the result is non-null the document is parsed twice, once for the test and once for
		// the array; EMPTY_ARRAY covers the null case.
		if (jsserverScriptElementProvider.getContentElements(arg0) != null)
			return jsserverScriptElementProvider.getContentElements(arg0).toArray();
		else return EMPTY_ARRAY;
		   
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
	}
	
	
    
}
