package com.ibm.designer.domino.ui.dialog;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.DesignElementLookup;

/**
 * Design elements of a project for the designer's pickers.
 */
public class DesignElementUtil {

	/** The project's pages (XPages). */
	public static ILookup getXPageLookup(IDominoDesignerProject project) {
		return new DesignElementLookup(project, "metamodel.xpages"); //$NON-NLS-1$
	}
}
