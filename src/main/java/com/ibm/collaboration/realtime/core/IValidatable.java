package com.ibm.collaboration.realtime.core;

/**
 * Any classes implementing this interface can be validated by the caller.
 * 
 *
 */
public interface IValidatable {
	/**
	 * Call when you want the implementing class to perform any internal validation. The 
	 * implementing class should return an array of any validation errors that it
	 * finds. The context of the validation is up to the implementer.
	 * @return String[] of validation errors. May be of 0 length (but will not be null) if nothing is invalid.
	 */
	public String[] validate();
}
