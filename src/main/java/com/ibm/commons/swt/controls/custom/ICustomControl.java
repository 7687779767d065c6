package com.ibm.commons.swt.controls.custom;

/**
 * A designer control with an id (for help and accessibility) that it keeps in its data.
 */
public interface ICustomControl {

	/**
	 * The data key under which a control keeps its id.
	 */
	String ID = "com.ibm.commons.swt.controls.custom.id"; //$NON-NLS-1$
}
