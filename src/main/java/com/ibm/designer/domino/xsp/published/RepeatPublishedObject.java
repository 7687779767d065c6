/*
 * View published object for a repeat variable, whose XML definition is taken from the
 * "xmldocument" property set by RepeatPublishedProvider rather than built from a schema; it
 * reports no JavaScript type or methods.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.commons.xsd.xml.XmlDefinition;

public class RepeatPublishedObject extends DominoViewPublishedObject {

	public RepeatPublishedObject(String project) {
		super(project);
	}

	public XmlDefinition getXmlDefinition() {
		return (XmlDefinition) getProperty("xmldocument"); //$NON-NLS-1$
	}

	public Object getProperty(String property) {
		if ("binding".equals(property)) { //$NON-NLS-1$
			return "com.ibm.designer.domino.scripting.el"; //$NON-NLS-1$
		} else if ("jstype".equals(property)) { //$NON-NLS-1$
			return null;
		} else if ("methods".equals(property)) { //$NON-NLS-1$
			return null;
		}
		return super.getProperty(property);
	}
}
