package com.ibm.designer.domino.xsp.internal.loaders;

import com.ibm.xsp.registry.FacesProperty;

/**
 * XSPPropertyMember associates a iLoader IPore implementation element to a Faces Property.
 * 
 */
public interface XSPPropertyMember {
	/**
	 * Faces property that this member stands for.
	 */
	FacesProperty getFacesProperty();
}
