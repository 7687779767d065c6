/*
 * Lists the elements of a libraries-reference model in a JFace structured viewer, labelling each
 * model element by its label. Any other input yields no rows, and when the input changes a String
 * previous input is saved under a fixed preference key.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.editor.ScriptEditorPrefManager;
import com.ibm.server.jscript.editor.internal.model.IJSElementModel;
import com.ibm.server.jscript.editor.internal.model.ILibrariesRefModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class ReferenceProvider extends LabelProvider implements IStructuredContentProvider{

	public ReferenceProvider(){
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if(oldInput instanceof String)
		{
			ScriptEditorPrefManager.getInstance().setValue(
				"domino.prefs.keys.server.script.dlg.ref", (String)oldInput);
		}
	}

    public String getText(Object element)
    {
           if (element instanceof IJSElementModel) {
                  IJSElementModel lib = (IJSElementModel)element;
                  return lib.getLabel();
           }
           return super.getText(element);
    }

	/**
	 * The elements come from getJSElements, copied into an array in that list's order.
	 */
	public Object[] getElements(Object inputElement) {

		if(inputElement instanceof ILibrariesRefModel){
			ILibrariesRefModel libRefModel = (ILibrariesRefModel)inputElement;
			return libRefModel.getJSElements().toArray();
		}else{
			return new Object[0];
		}
	}
}
