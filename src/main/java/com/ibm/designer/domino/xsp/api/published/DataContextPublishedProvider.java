/*
 * Publishes the var of core-namespace dataContext elements through the shared logic of its
 * data-provider parent.
 */
package com.ibm.designer.domino.xsp.api.published;

public class DataContextPublishedProvider extends AbstractDataPublishedProvider {

	public static final String LOCAL_NAME = "dataContext";

	@Override
	public String getLocalName() {
		return LOCAL_NAME;
	}
}
