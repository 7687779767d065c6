package com.ibm.designer.domino.xsp.model;

import org.w3c.dom.Document;

/**
 * Xsp config model, where we can retrieve the config document
 */
public interface IXspConfigModel extends ISaveableModel{
	/**
	 * Returns the parsed config DOM, which may be null when no config file was loaded.
	 */
	public Document getDocument();
}
