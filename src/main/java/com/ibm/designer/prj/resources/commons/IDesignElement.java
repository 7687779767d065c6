package com.ibm.designer.prj.resources.commons;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * One design element (page, custom control, image, style sheet ...) of a designer project: a file
 * in the folder of its meta-model.
 */
public interface IDesignElement {

	/**
	 * The name that SORTING_ASCENDING orders elements by.
	 */
	String getName();

	String getMetaModelID();

	IResource getResource();

	IFile getFile();

	/** A design property of the element (e.g. "DesignerVersion"), or null. */
	String getProperty(String name);
}
