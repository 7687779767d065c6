package com.ibm.designer.domino.ide.resources.extensions.util;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.prj.resources.commons.IDesignElementFilter;

/**
 * The design elements of one meta-model of a project, sorted by name (empty when the project
 * cannot be read).
 */
public class DesignerDELookup {

	private final IDesignElement[] elements;

	/**
	 * A null project or a failed read gives an empty lookup, never a null array.
	 */
	public DesignerDELookup(DesignerProject project, String metaModelId) {
		IDesignElement[] found = null;
		if (project != null) {
			try {
				// No reference, no hidden elements, names in ascending order.
				found = project.getDesignElements(metaModelId, null, false, IDesignElementFilter.SORTING_ASCENDING);
			} catch (DesignerProjectException e) {
				found = null;
			}
		}
		elements = found != null ? found : new IDesignElement[0];
	}

	public static DesignerDELookup getStyleSheetsLookup(DesignerProject project) {
		return new DesignerDELookup(project, "metamodel.stylesheets"); //$NON-NLS-1$
	}

	public int size() {
		return elements.length;
	}

	public DesignerDesignElement getDesignElement(int index) {
		// The cast holds for elements made by DesignerProject.getDesignElements, which creates
		// NotesDesignElement instances.
		return (DesignerDesignElement) elements[index];
	}

	/** The name of an element (its code and its label). */
	public String getCode(int index) {
		return elements[index].getName();
	}

	/**
	 * The label is the same as the code: the element's full name.
	 */
	public String getLabel(int index) {
		return elements[index].getName();
	}
}
