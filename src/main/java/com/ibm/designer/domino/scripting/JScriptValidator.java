/*
 * Validates a property value by evaluating a JavaScript formula with a resolver bound to the
 * registry, the DOM element, the property name and the candidate value, taking the result as a
 * boolean. A false result or a parse or interpret error adds a truncated error message when a
 * message list is given.
 */
package com.ibm.designer.domino.scripting;

import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.iloader.node.validators.support.Message;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.IValue;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.parser.ParseException;
import com.ibm.xsp.registry.FacesRegistry;

import org.w3c.dom.Element;

public class JScriptValidator implements IValidator {

	private FacesRegistry registry;
	private Element domElementObj;
	private String propName;
	private String formula;

	public JScriptValidator(FacesRegistry registry,Element domElementObj,String formula,String propName){
		this.registry=registry;
		this.domElementObj=domElementObj;
		this.formula=formula;
		this.propName=propName;
	}
	
	/**
	 * Always accepts, so no check runs while a value is being edited.
	 */
	public boolean isBeingValid(String propValue) {
		return true;
	}

	public boolean isValid(String propValue,Messages messages) {
		try {
			// Prepare the context
			JSContext context = DesignerRuntime.getJSContext();
			// Evaluate the jscript expression against the property value
			IValue ret = (IValue) context.createExpression(formula).evaluateValue(
					new PropertyJSExpressionResolver(context,registry,domElementObj,propName,propValue), null);
			// A false result reports the formula itself; the catch blocks report the exception
			// text instead and return false.
			boolean ok = ret.booleanValue();
			if(!ok && messages!=null){
				messages.add(createErrorMessage(formula));
			}
			return ok;
		}catch(ParseException t){
			if(messages!=null){
				messages.add(createErrorMessage(t.getMessage()));
			}
			t.printStackTrace();
		}catch(InterpretException t){
			if(messages!=null){
				messages.add(createErrorMessage(t.getMessage()));
			}
			t.printStackTrace();
		}
		return false;
	}
	
    // ===================================================================================
    // Message creation
    // ===================================================================================
	private Message createErrorMessage(String msg) {
		// Check the message length
		msg = msg.trim();
		// Messages longer than 64 characters are cut to 64 and end in "...", so a 70-character
		// message keeps its first 64.
		if(msg.length()>64) {
			msg=msg.substring(0,64)+"..."; //$NON-NLS-1$
		}
        return new Message( 2,propName+": \n\n"+msg); //$NON-NLS-1$
	}
}
