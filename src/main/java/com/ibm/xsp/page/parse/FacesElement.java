/*
 * Contract for a tree node that holds child elements in order and accepts appended children.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.page.parse.types.PersistenceTreeContent;

import java.util.List;

public interface FacesElement extends PersistenceTreeContent {
	public boolean hasChildren();
	public List<FacesElement> getChildren();
	public void addElement(FacesElement child);
}
