/*
 * Text editor whose two constructors both attach the shared AccessKeyValidator instance, whatever
 * parameter is given.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;

public class AccessKeyValidatorEditor extends AbstractTextEditor {
	
	public AccessKeyValidatorEditor(){
		setValidator(AccessKeyValidator.instance);
	}
	
	public AccessKeyValidatorEditor(String parameter){
		super(AccessKeyValidator.instance);
	}

}
