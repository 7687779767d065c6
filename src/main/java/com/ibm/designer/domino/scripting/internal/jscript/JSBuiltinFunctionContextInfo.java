/*
 * Produces the parameter hint for a call to a built-in JavaScript function, pairing the member
 * expression being edited with the function's type. computeContentInformation returns a
 * one-element array describing the parameters. It returns null when either input is missing, when
 * the expression has no start, or when the function declares no parameters.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.FBSType;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public class JSBuiltinFunctionContextInfo {
    private JavaScriptSourceInfo.MemberExpression memberExpression;
    private FBSType.JSBuiltinFunction jsBuiltinFunction;

    public JSBuiltinFunctionContextInfo(JavaScriptSourceInfo.MemberExpression memExpr, FBSType.JSBuiltinFunction jsBuiltinFunc ) {
        memberExpression = memExpr;
        jsBuiltinFunction = jsBuiltinFunc;
    }
    
    public IContextInformation[] computeContentInformation() {
        if (jsBuiltinFunction == null || memberExpression == null || memberExpression.memberStart == null){
            return null;
        }
        
        // Declared final so the anonymous IContextInformation below can read it.
        final String[] params = jsBuiltinFunction.getCallParameters();
        if( null != params && 0 != params.length ) {
            
            IContextInformation[] informations= new IContextInformation[] {
                    new IContextInformation() {
                        
                        public String getContextDisplayString() {
                            // For a function "f" with parameters "a" and "b", this gives "f ( a,b
                            // ) ", with commas and no spaces between the parameters.
                            return jsBuiltinFunction.getJSName() + " ( " + getInformationDisplayString() + " ) ";
                        }
                        
                        // No icon is shown for the hint.
                        public Image getImage() {
                            return null;
                        }
                        
                        public String getInformationDisplayString() {
                            StringBuffer paramStr = new StringBuffer();
                            for (int i=0; i<params.length; i++) {
                                paramStr.append( (( i== 0 ) ? "" : ",") + params[i] );
                            }
                            return paramStr.toString();
                        }	
                        
                    }
            };
            
            return informations;
            
        } 
        else { // no parameters to be shown
            return null;
        }
        
    }
}
