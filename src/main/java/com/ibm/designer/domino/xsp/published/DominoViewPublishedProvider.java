/*
 * Provider for "dominoView" data elements, creating one DominoViewPublishedObject per project for
 * the base class to publish.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;
import com.ibm.designer.domino.xsp.api.published.AbstractDataPublishedProvider;

public class DominoViewPublishedProvider extends AbstractDataPublishedProvider {

	public static final String LOCAL_NAME = "dominoView"; //$NON-NLS-1$

	@Override
	public String getLocalName() {
		return LOCAL_NAME;
	}

	@Override
	protected DesignerPublishedObject createPublishedObject(String project) {
		return new DominoViewPublishedObject(project);
	}

}
