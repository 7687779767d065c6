package com.ibm.designer.domino.xsp.internal.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/**
 * Implementation class for DOM Elements involved by CSS anonymous block
 * containers.
 * 
 * @see ElementImpl
 * @see AnonymousInlineElementImpl
 */
public class AnonymousBlockElementImpl extends ElementImpl {
	/**
	 * The range argument is accepted but never stored or read; only the document and parent reach
	 * the base element.
	 */
	public AnonymousBlockElementImpl(Document doc, Node parent, Range range) {
		super(doc, parent);
	}
}
