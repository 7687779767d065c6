/*
 * Holds no state or behaviour beyond its no-argument constructor.
 */
package com.ibm.designer.domino.xsp.model;

public class SchemaElementSaveModel {

	public SchemaElementSaveModel() {
		super();

	}

}
