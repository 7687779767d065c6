/* Stand-in for WST SSE UI (not served by a registry): a completion proposal with a relevance, by which content assist orders the proposals. */
package org.eclipse.wst.sse.ui.internal.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/** A proposal that says how relevant it is (higher first). */
public interface IRelevanceCompletionProposal extends ICompletionProposal {

	int getRelevance();
}
