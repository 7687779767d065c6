/*
 * Feeds a structured viewer with the elements of an ILibrariesRefModel input. Each IJSElementModel
 * is labelled by its own label, and anything else gets the default label text.
 */
package com.ibm.jscript.editor.internal;

import com.ibm.jscript.editor.ScriptEditorPrefManager;
import com.ibm.jscript.editor.internal.model.IJSElementModel;
import com.ibm.jscript.editor.internal.model.ILibrariesRefModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class ReferenceProvider extends LabelProvider implements IStructuredContentProvider {

    /**
     * Only a previous input that is a String is saved, under the same preference key that
     * PackageContentsProvider writes a model label to.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if(oldInput instanceof String)
			ScriptEditorPrefManager.getInstance().setValue("domino.prefs.keys.client.script.dlg.ref", (String)oldInput);
	}
	
    public String getText(Object element) {
		if (element instanceof IJSElementModel)
			return ((IJSElementModel) element).getLabel();
		return super.getText(element);
	}
	
    /**
     * Any other input, including null, gives an empty array.
     */
    public Object[] getElements(Object input) {
		if (input instanceof ILibrariesRefModel)
			return (((ILibrariesRefModel) input).getJSElements()).toArray();
		return new Object[0];
	}
}
