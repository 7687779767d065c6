package com.ibm.commons.swt.controls;

/**
 * The tree-combo of the designer: a combo whose drop-down is a tree. Its path serializer turns
 * the element chosen in the tree into the combo's text.
 */
public class CTreeCombo {

	/** Turns a tree element into the text of the combo. */
	public interface IPathSerializer {
		/**
		 * Called with the element chosen in the tree; the result becomes the combo's text.
		 */
		String getValue(Object element);
	}

	/**
	 * Only holds the nested interface; never instantiated.
	 */
	private CTreeCombo() {
	}
}
