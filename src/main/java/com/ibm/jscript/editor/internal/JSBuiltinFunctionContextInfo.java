package com.ibm.jscript.editor.internal;

import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.FBSType;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 *
 * Context Information structure for built-in JS functions,
 * listing the call parameters of the function.
 * 
 */
public class JSBuiltinFunctionContextInfo {
	
	private JavaScriptSourceInfo.MemberExpression memberExpression;
	private FBSType.JSBuiltinFunction jsBuiltinFunction;
	
	public JSBuiltinFunctionContextInfo(JavaScriptSourceInfo.MemberExpression memberExp, FBSType.JSBuiltinFunction func) {
		this.memberExpression = memberExp;
		this.jsBuiltinFunction = func;
	}
	
	
	/**
	 * Returns the context information for the function's call parameters.
	 * @return null if there is no associated function or it has no call parameters
	 */
	public IContextInformation[] computeContentInformation() {
	    
		// Without a function, an expression or a member name there is nothing to show, so null is
		// returned instead of an empty array.
		if ((this.jsBuiltinFunction == null) || (this.memberExpression == null) ||
		    (memberExpression.memberStart == null)) return null;
		
		final String [] callParams = jsBuiltinFunction.getCallParameters();
		
		// A function with no call parameters also yields null.
		if ((callParams == null) || (callParams.length == 0)) return null;
		
		IContextInformation [] infos = new IContextInformation[] { new IContextInformation() {
				public String getContextDisplayString() {
				    // For example, name "f" with parameters "a", "b" shows "f ( a,b ) ".
				    return jsBuiltinFunction.getJSName() + " ( " + getInformationDisplayString() + " ) ";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
				}
				public Image getImage() {
					return null;
				}
				public String getInformationDisplayString() {
				    StringBuffer buff = new StringBuffer();
				    for (int i=0; i<callParams.length; i++) {
				        // Parameters are joined with a comma and no space; the validator counts
				        // commas in this string to find which parameter to bold.
				        buff.append((i==0 ? "" : ",") + callParams[i]); //$NON-NLS-1$ //$NON-NLS-2$
				    }
					return buff.toString();
				}			
			}  };
		
		return infos;
	}
	
}
