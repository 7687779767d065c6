/*
 * Adapts the jscript CodeCompletionHelper to an IHelpCallBack, answering its questions about
 * global objects (their count, types, aliases and prototypes) from the callback. Either
 * constructor can be used: a context with source text, or prebuilt source info.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.jscript.IDESupport;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.FBSType;

import java.util.Map;

public class CodeCompletion extends IDESupport.CodeCompletionHelper {

	private IHelpCallBack helpCallback;
	
	public CodeCompletion(JSContext context, String scriptSource,IHelpCallBack callback) {
		super(context, scriptSource);
		helpCallback = callback;
	}
	
	public CodeCompletion(JavaScriptSourceInfo sourceInfo,IHelpCallBack callback) {
		super(sourceInfo);
		helpCallback = callback;
	}
	
	
	protected int getGlobalCount() {
		// A null callback reports zero globals; the three lookups below call the callback directly
		// and need a non-null one.
		return helpCallback!=null?helpCallback.getGlobalCount():0;
	}


	protected FBSType getGlobalObjectType(int index) {
		return helpCallback.getGlobalObjectClass(index);
	}


	protected String getGlobalAlias(int index) {
		return helpCallback.getGlobalAlias(index);
	}

	protected Map getDataPrototypes() {
		return helpCallback.getGlobalPrototypes(); 
	}
	

}
