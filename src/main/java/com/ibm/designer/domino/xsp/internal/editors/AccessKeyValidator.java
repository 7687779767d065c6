/*
 * Validator for a single-character access key; both constructors ignore any parameter and callers
 * can share the static instance.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.xml.XMLChar;

public class AccessKeyValidator implements IValidator {
	
	public static final AccessKeyValidator instance = new AccessKeyValidator();
	
	public AccessKeyValidator(){
		
	}
	
	public AccessKeyValidator(String parameter){
		
	}
	
	/**
	 * Accepts only a one-character string holding a valid XML character: "" and "ab" fail, and a
	 * null value throws.
	 */
	public boolean isBeingValid(String value){
	if(value.length() > 1)
		return false;
	if(value.length() > 0 && XMLChar.isValid(value.charAt(0)))
		return true;
	return false;
	}
	
	/**
	 * Returns true for any value and adds nothing to messages.
	 */
	public boolean isValid(String value, Messages messages) {
		return true;
	}

}
