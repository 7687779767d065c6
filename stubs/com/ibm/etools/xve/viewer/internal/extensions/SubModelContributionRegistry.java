/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

/** The registered sub-model contributions (none are registered outside the designer's own). */
public class SubModelContributionRegistry {

	private static final SubModelContributionRegistry INSTANCE = new SubModelContributionRegistry();

	public static SubModelContributionRegistry getInstance() {
		return INSTANCE;
	}
}
