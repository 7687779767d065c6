package com.ibm.designer.domino.ide.resources.util;

/**
 * The entries a list of pages to go to shows before the project's pages: none by default; with
 * the same-page option, the page being edited (its file name).
 */
public class XPagesNavigationRulePrepender {

	private final String samePage;

	public XPagesNavigationRulePrepender() {
		this(false, null);
	}

	public XPagesNavigationRulePrepender(boolean samePageOption) {
		this(samePageOption, null);
	}

	public XPagesNavigationRulePrepender(boolean samePageOption, String fileName) {
		// With the option off, or with a null or empty file name, there is no extra entry.
		this.samePage = samePageOption && fileName != null && fileName.length() > 0 ? fileName : null;
	}

	public int getSize() {
		return samePage != null ? 1 : 0;
	}

	public String getExtraCode(int index) {
		// Only index 0 exists; its code and label are both the file name.
		return index == 0 ? samePage : null;
	}

	public String getExtraLabel(int index) {
		return index == 0 ? samePage : null;
	}
}
