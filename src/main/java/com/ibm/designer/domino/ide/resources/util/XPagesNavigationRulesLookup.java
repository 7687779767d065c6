/*
 * Lists the pages a navigation can go to. The prepender's extra entries come first, and every
 * later index is shifted down onto the project's pages, which the inherited lookup reads from the
 * design elements.
 */
package com.ibm.designer.domino.ide.resources.util;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

/**
 * The pages a navigation can go to: the prepender's entries, then the project's pages.
 */
public class XPagesNavigationRulesLookup extends DesignElementLookup {

	private final XPagesNavigationRulePrepender prepender;

	public XPagesNavigationRulesLookup(IDominoDesignerProject project, XPagesNavigationRulePrepender prepender) {
		super(project, "metamodel.xpages"); //$NON-NLS-1$
		// A null prepender becomes one with no entries, so the index math below needs no null
		// checks.
		this.prepender = prepender != null ? prepender : new XPagesNavigationRulePrepender();
	}

	@Override
	public int size() {
		return prepender.getSize() + super.size();
	}

	@Override
	public String getCode(int index) {
		int extra = prepender.getSize();
		// With one same-page entry, index 0 gives that file name and index 1 gives the first
		// project page.
		return index < extra ? prepender.getExtraCode(index) : super.getCode(index - extra);
	}

	@Override
	public String getLabel(int index) {
		int extra = prepender.getSize();
		return index < extra ? prepender.getExtraLabel(index) : super.getLabel(index - extra);
	}
}
