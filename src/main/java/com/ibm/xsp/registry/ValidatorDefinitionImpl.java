/*
 * A complex definition for a validator, where getValidatorId returns the complex id. The
 * constructor rejects a null id or a null class with a localized message. That check runs only
 * after the superclass constructor has already received both values.
 */
package com.ibm.xsp.registry;

import com.ibm.xsp.core.ResourceHandler;

public class ValidatorDefinitionImpl extends ComplexDefinitionImpl implements FacesValidatorDefinition {
	public ValidatorDefinitionImpl(FacesLibraryFragment disp, String validatorId, Class<?> validatorClass, String superClass) {
		super(disp, validatorId, validatorClass, superClass);
		if( null == validatorId ) {
			String msg = ResourceHandler.getString("ValidatorDefinitionImpl.Thevalidatoridcannotbenull");
			throw new IllegalArgumentException(msg);
		}
		if( null == validatorClass ) {
			String msg = ResourceHandler.getString("ValidatorDefinitionImpl.Thevalidatorclasscannotbenull");
			throw new IllegalArgumentException(msg);
		}
	}
	public String getValidatorId() {
		return this.getComplexId();
	}
}
