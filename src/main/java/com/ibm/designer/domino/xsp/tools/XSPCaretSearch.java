/*
 * A caret search that also carries an AdditionalInfo, which callers get back through getAdapter
 * instead of a separate getter.
 */
package com.ibm.designer.domino.xsp.tools;

import com.ibm.etools.xve.selection.handlers.CaretSearch;

public class XSPCaretSearch extends CaretSearch {

	private AdditionalInfo info;

	public XSPCaretSearch(int unit, boolean forward, boolean fromDrag) {
		super(unit, forward, fromDrag);
	}

	public void setAdditionalInfo(AdditionalInfo info) {
		this.info = info;

	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// Matching is by exact class, so the AdditionalInfo lookup returns null until
		// setAdditionalInfo is called, and any other class also gives null.
		if (adapter.equals(XSPCaretSearch.class)) {
			return this;
		} else if (adapter.equals(AdditionalInfo.class)) {
			return info;
		} else {
			return null;
		}

	}
}
