/*
 * Supplies the inherited data provider logic with the local name "dominoDocument" and a factory
 * that wraps each var name in a DominoDocumentPublishedObject.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;
import com.ibm.designer.domino.xsp.api.published.AbstractDataPublishedProvider;

/**
 * Published object provider for a dominoDocument
 */
public class DominoDocumentPublishedProvider extends AbstractDataPublishedProvider {

	public static final String LOCAL_NAME = "dominoDocument";

	@Override
	public String getLocalName() {
		return LOCAL_NAME;
	}

	@Override
	protected DesignerPublishedObject createPublishedObject(String varName) {
		return new DominoDocumentPublishedObject(varName);
	}
	
}
