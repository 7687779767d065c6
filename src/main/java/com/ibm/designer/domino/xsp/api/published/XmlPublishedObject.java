/*
 * A published-object subtype created by name like its parent, which also exposes a schema
 * design-id constant.
 */
package com.ibm.designer.domino.xsp.api.published;

import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;

public class XmlPublishedObject extends DesignerPublishedObject {

	public static final String DESIGNID_SCHEMA = "metamodel.dataSource.xsdschema";

	public XmlPublishedObject(String name) {
		super(name);
	}

	public XmlDefinition getXmlDefinition() {
		XmlDefinition xmlDefinition = null;

		return xmlDefinition;
	}
}
