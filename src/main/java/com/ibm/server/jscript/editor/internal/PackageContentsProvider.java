/*
 * Feeds a JFace tree viewer the children, labels and icons of script element models, asking each
 * model for its members and child state with the JSContext given at construction. getChildren
 * sorts a model's members by name and stores that model's label in a shared field, which getImage
 * later reads to spot constructors, so the icon chosen depends on which element was expanded last.
 * The input's children are the top-level rows, and a new model input has its label saved as a
 * preference.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.editor.ScriptEditorPrefManager;
import com.ibm.jscript.editor.JScriptEditorPlugin;
import com.ibm.server.jscript.editor.internal.model.IJSElementModel;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class PackageContentsProvider extends LabelProvider implements ITreeContentProvider {

	private JSContext jsContext;
	
	// label of the element whose children were last requested, used to detect constructors
	String parent = null;
	
	public PackageContentsProvider(JSContext jsContext) {
		this.jsContext = jsContext;
	}
	
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof IJSElementModel) {
			parent = ((IJSElementModel)parentElement).getLabel();
			
			List members = ((IJSElementModel)parentElement).getMembers(jsContext);
			if(members != null) {
				// The list returned by the model is sorted in place, so a model that caches and
				// returns the same list keeps this order.
				Collections.sort(members, new Comparator() {

					public int compare(Object object1, Object object2) {
						
						String name1 = null;
						if (object1 instanceof IJSElementModel) {
							name1 = ((IJSElementModel)object1).getName();
						}
						String name2 = null;
						if (object2 instanceof IJSElementModel) {
							name2 = ((IJSElementModel)object2).getName();
						}
						// Names are compared with the default-locale Collator, so "apple" sorts
						// before "Banana", unlike plain String.compareTo.
						Collator collator = java.text.Collator.getInstance();
						return collator.compare(name1, name2);
					}
				});
			}
			// A null members list reaches this line unsorted and yields an empty array.
			return members != null ? members.toArray() : new Object[0];
		}else{
			return new Object[0];
		}
	}

    public String getText(Object element)
    {
		if (element instanceof IJSElementModel)
			return ((IJSElementModel)element).getLabel();
		else
			return super.getText(element);
    }
	
	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if(element instanceof IJSElementModel) {
			return ((IJSElementModel)element).hasChildren(jsContext);
		}else{
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if(newInput instanceof IJSElementModel)
		{
			ScriptEditorPrefManager.getInstance().setValue(
				"domino.prefs.keys.server.script.dlg.ref", ((IJSElementModel)newInput).getLabel());
		}
	}

	public void dispose() {
		imageForFunc.dispose();
		imageForClass.dispose();
		imageForField.dispose();
		imageForConstructor.dispose();
		imageForObjects.dispose();
		imageForStatic.dispose();
	}

	/**
	 * Six images are created per provider instance and freed in dispose, so each instance owns its
	 * own icons.
	 */
	Image imageForFunc = JScriptEditorPlugin.getImageDescriptor("method.gif").createImage();
	Image imageForClass = JScriptEditorPlugin.getImageDescriptor("class.gif").createImage();
	Image imageForField = JScriptEditorPlugin.getImageDescriptor("field.gif").createImage();
	Image imageForConstructor = JScriptEditorPlugin.getImageDescriptor("Constructor.gif").createImage();
	Image imageForObjects = JScriptEditorPlugin.getImageDescriptor("object.gif").createImage();
	Image imageForStatic = JScriptEditorPlugin.getImageDescriptor("static.gif").createImage();

	/**
	 * Expandable models get the class icon; otherwise a label without '(' gets the field icon, one
	 * whose text before '(' equals the last parent label gets the constructor icon, and the rest
	 * get the method icon. With parent "Date", "Date(long)" counts as a constructor and
	 * "getTime()" as a method.
	 */
	public Image getImage(Object element){
		if(element instanceof IJSElementModel){
			if( ((IJSElementModel)element).hasChildren(jsContext) )
				return imageForClass;
		}
		
		String label = ((IJSElementModel)element).getLabel();
		
		if(label.indexOf('(') == -1)
			return imageForField;
			
		// a member named like its parent is a constructor
		if(parent != null){
			int index = label.indexOf('(');
			if(index != -1){
				if(parent.equals(label.substring(0,index)))
					return imageForConstructor;				
			}
		}
	
		return imageForFunc;				
	}

}
