package com.ibm.designer.domino.ide.resources.util;

import com.ibm.commons.iloader.node.lookups.api.AbstractLookup;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.extensions.util.DesignerDELookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

/**
 * The design elements of one kind of a project as a lookup: the label is the element's name,
 * the code its name without the file extension (a page "home.xsp" has the code "home").
 */
public class DesignElementLookup extends AbstractLookup {

	private final DesignerDELookup elements;

	public DesignElementLookup(IDominoDesignerProject project, String metaModelId) {
		elements = new DesignerDELookup(project instanceof DesignerProject ? (DesignerProject) project : null, metaModelId);
	}

	public int size() {
		return elements.size();
	}

	public String getCode(int index) {
		String name = elements.getCode(index);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public String getLabel(int index) {
		return elements.getLabel(index);
	}
}
