/*
 * Sorts completion proposals by display string, ignoring case. Each proposal is copied into a
 * vector and then put into a TreeMap keyed by its lower-cased display string. The map's values are
 * then read back in key order into a new array.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.editor.ICompletionProposalSorter;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Re-sorts the default Java alphabetical sort and returns
 * the list sorted case-insensitive.
 *
 */
public class JsEditorDefaultCompletionProposalSorter implements ICompletionProposalSorter {

	public JsEditorDefaultCompletionProposalSorter() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.server.jscript.editor.ICompletionProposalSorter#sortProposals(org.eclipse.jface.text.contentassist.ICompletionProposal[])
	 */
	public ICompletionProposal[] sortProposals(
		ICompletionProposal[] proposals) {

		Vector completionProposalVector = new Vector(proposals.length);
		for(int i=0;i<proposals.length;i++){
			completionProposalVector.add(proposals[i]);
		}

		Enumeration vEnum = completionProposalVector.elements();

		ICompletionProposal crtElement = null;


		// Sort the proposals based on display string as key:
		SortedMap sortedProposals = new TreeMap();
		int crtSize = completionProposalVector.size();
		// Counting down from the vector's size takes exactly that many elements from the
		// enumeration.
		while ( (crtSize -- ) > 0){
			crtElement = (ICompletionProposal) vEnum.nextElement();
			// Proposals whose display strings differ only in case share a key, so only the last
			// one added survives; "Foo" and "foo" leave a single entry.
			sortedProposals.put(crtElement.getDisplayString().toLowerCase(), crtElement);

		}

		// The array is sized from the map, so it can be shorter than the input when keys collide.
		ICompletionProposal[] sortedProposalArray =
			new ICompletionProposal[sortedProposals.values().size()];


		int i = 0;
		for (Iterator it = sortedProposals.values().iterator(); it.hasNext(); ){
			sortedProposalArray[i++] = (ICompletionProposal) it.next();
		}

		return sortedProposalArray;

	}

}
