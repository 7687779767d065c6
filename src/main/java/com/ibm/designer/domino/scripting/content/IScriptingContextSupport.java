/*
 * Editor assistance for scripts: finds the JavaScript type of a symbol at a source offset and
 * builds completion proposals for a viewer position.
 */
package com.ibm.designer.domino.scripting.content;

import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.FBSType;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IScriptingContextSupport {
	public FBSType getSymbolType(JavaScriptSourceInfo info, String symbol, int offset);
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int position);
}
