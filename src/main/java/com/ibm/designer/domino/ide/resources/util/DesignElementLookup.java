package com.ibm.designer.domino.ide.resources.util;

import com.ibm.commons.iloader.node.lookups.api.AbstractLookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.prj.resources.commons.IDesignElementFilter;

/**
 * The design elements of one kind of a project as a lookup: the label is the element's name,
 * the code its name without the file extension (a page "home.xsp" has the code "home"). Empty
 * when the project cannot be read.
 */
public class DesignElementLookup extends AbstractLookup {

	private final IDesignElement[] elements;

	public DesignElementLookup(IDominoDesignerProject project, String metaModelId) {
		// No reference, no hidden elements, names in ascending order.
		this(project, metaModelId, null, false, IDesignElementFilter.SORTING_ASCENDING);
	}

	public DesignElementLookup(IDominoDesignerProject project, String metaModelId, String reference, boolean includeHidden,
			IDesignElementFilter filter) {
		IDesignElement[] found = null;
		if (project != null) {
			try {
				found = project.getDesignElements(metaModelId, reference, includeHidden, filter);
			} catch (DesignerProjectException e) {
				found = null;
			}
		}
		// A null project or a failed read gives an empty lookup, never a null array.
		elements = found != null ? found : new IDesignElement[0];
	}

	public int size() {
		return elements.length;
	}

	public IDesignElement getDesignElement(int index) {
		return elements[index];
	}

	public String getCode(int index) {
		String name = elements[index].getName();
		int dot = name.lastIndexOf('.');
		// Cuts at the last dot only when it is not the first character: "home.xsp" gives "home",
		// "a.b.xsp" gives "a.b", and ".hidden" stays whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public String getLabel(int index) {
		return elements[index].getName();
	}
}
