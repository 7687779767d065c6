/*
 * Abstract base that passes the content assistant and partition name to the JSDT
 * ContentAssistProcessor and adds no behavior of its own.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.wst.jsdt.internal.ui.text.java.ContentAssistProcessor;

public abstract class JScriptContentAssistProcessor
extends ContentAssistProcessor {

	
	public JScriptContentAssistProcessor(ContentAssistant assistant,
			String partition) {
		super(assistant, partition);
	}
}
