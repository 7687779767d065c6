package com.ibm.jscript.editor.internal;

import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.FBSType;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * An interface defining scripting context support for IScriptEngine
 * 
 */
public interface IScriptingContextSupport {
	/**
	 * Compute completion proposals in a script context.
	 * @param viewer the edited text viewer
	 * @param documentPosition offset of the document for which completion proposals are needed
	 * @return proposed host and 3rd party scripting categories, objects and methods.
	 */
	ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition);
	
	/**
	 * Given the root symbol in javascript 3rd party code, return its AST type element in 
	 * host definitions.
	 * <p>If the 3rd party object is defined as a new or an instance of a host JS object or class,
	 * the code that declares it must be evaluated by the java script engine. For example:
	 * <pre>
	 * <code>
	 *    var g = new java.util.LinkedList()
	 * </code>
	 * <pre>
	 * Will have its type returned as FBSClass of java.util.LinkedList given the context.
	 * This returned type can be used for further JS ast evaluation in order to reduce
	 * warnings during validation.
	 * </p>
	 * <p>
	 * A 3rd party object in host JS context looks like: 
	 * <pre>
	 * <code>
	 *    var x = new MyObject()
	 * </code>
	 * </pre>
	 * Will have its type returned as FBSClass of MyObject, actually the name of this
	 * class will be MyObject.
	 * </p>
	 * <p>
	 *    This also accounts for 
	 *    <code>
	 *       var x = new my.custom.object()
	 *       var obj = java.util.Object
	 *    </code>
	 * </p>
	 *
	 * @param srcInfo the source info
	 * @param identifierName the name of the identifier for which a type should be returned
	 * @param position the position of the type as found in the source text.
	 * @return the type
	 */
	FBSType	getSymbolType(JavaScriptSourceInfo srcInfo, String identifierName, int position);

	
}
