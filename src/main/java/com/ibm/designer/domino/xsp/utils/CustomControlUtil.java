/*
 * Resolves the project for a custom-control definition by checking both arguments and returning
 * the base project as given; a null argument raises NullPointerException.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.xsp.registry.FacesDefinition;

public class CustomControlUtil {

	public static IDominoDesignerProject getProject( IDominoDesignerProject baseProject, FacesDefinition ccDef ) {
		if (null == baseProject || null == ccDef )
			throw new NullPointerException("baseProject and ccDef may not be null");
		
		return baseProject;
	}

}
