/*
 * Gives tree items their text: categories and editor descriptions show their registered label, and
 * any other element gets the base provider's default text.
 */
package com.ibm.commons.swt.data.editors.support;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels of editor categories and editors.
 */
public class EditorLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof EditorRegistry.Category) {
			return ((EditorRegistry.Category) element).getLabel();
		}
		if (element instanceof EditorRegistry.EditorDescription) {
			return ((EditorRegistry.EditorDescription) element).getLabel();
		}
		return super.getText(element);
	}
}
