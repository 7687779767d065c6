package com.ibm.jscript.editor.internal;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.editor.ScriptEditorPrefManager;
import com.ibm.jscript.editor.internal.model.IJSElementModel;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 	This class is the tree content provider which populates the javascript libraries tree
 */
public class PackageContentsProvider extends LabelProvider implements ITreeContentProvider {

	private JSContext  jsContext;
	
	public PackageContentsProvider(JSContext jsContext) {
		this.jsContext = jsContext;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Only model elements can be expanded; any other input, including null, or a null members
		// list yields an empty array rather than null.
		if (parentElement instanceof IJSElementModel) {
			List members = ((IJSElementModel) parentElement).getMembers(jsContext);
			return members != null ? members.toArray() : new Object[0];
		}
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof IJSElementModel)
			return ((IJSElementModel) element).getLabel();
		return super.getText(element);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Parents are never reported, so the viewer cannot walk up from an element, for example to
		// reveal it.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IJSElementModel)
			return ((IJSElementModel) element).hasChildren(jsContext);
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The tree input is treated like any parent node, so a non-model input shows an empty
		// tree.
		return getChildren(inputElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Each new model input stores its label under the dialog reference key, so the selection
		// can be remembered; other inputs leave the stored value alone.
		if(newInput instanceof IJSElementModel)
			ScriptEditorPrefManager.getInstance().setValue("domino.prefs.keys.client.script.dlg.ref", ((IJSElementModel)newInput).getLabel());
	}
}
