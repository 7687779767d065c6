package com.ibm.jscript.editor;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Implemented by an entity that knows how to sort a table of {@link org.eclipse.jface.text.contentassist.ICompletionProposal ICompletionProposals}
 */
public interface ICompletionProposalSorter 
{
    /**
     * 
     * Sorts the given completion proposals
     * @param proposals completion proposals
     * @return sorted completion proposals
     */
    public ICompletionProposal[] sortProposals(ICompletionProposal[] proposals);
}
