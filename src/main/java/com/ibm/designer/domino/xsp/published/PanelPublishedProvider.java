/*
 * Provider for "panel" elements, with all container behavior coming from its base class.
 */
package com.ibm.designer.domino.xsp.published;

import com.ibm.designer.domino.xsp.api.published.AbstractDataContainerPublishedProvider;

public class PanelPublishedProvider extends AbstractDataContainerPublishedProvider {

	public static final String LOCAL_NAME = "panel"; //$NON-NLS-1$

	@Override
	public String getLocalName() {
		return LOCAL_NAME;
	}

}
