/*
 * Provider for "rowContext" elements, with all publishing behavior coming from its base class.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.designer.domino.xsp.api.published.AbstractDataPublishedProvider;

public class RowContextPublishedProvider extends AbstractDataPublishedProvider {

	public static final String LOCAL_NAME = "rowContext"; //$NON-NLS-1$

	@Override
	public String getLocalName() {
		return LOCAL_NAME;
	}

}
