/*
 * Base class for markup tags and text; adds no members.
 */
package com.ibm.xsp.page.parse;

public class MarkupElement extends AbstractFacesElement{
	public MarkupElement() {
	}	
}
