/*
 * Faces exception that carries an error code, split into a prefix and a number, plus parameters
 * for that error. Each constructor stores the three code fields. Those given no message use the
 * formatted code as their message.
 */
package com.ibm.xsp;

/**
 * An extension of the standard FacesException, that is augmented with an error code.
 */
public class FacesExceptionEx2 extends FacesExceptionEx {
	private static final long serialVersionUID = 1L;
	
	private final String errorCodePrefix;
	private final int    errorCodeNumber;
	private final Object[] errorParams;
	
	
	public FacesExceptionEx2(String message, Throwable rootCause, String errorCodePrefix, int errorCodeNumber, Object[] errorParams) {
		super(message,rootCause);
		this.errorCodePrefix = errorCodePrefix;
		this.errorCodeNumber = errorCodeNumber;
		this.errorParams     = errorParams;
	}
	public FacesExceptionEx2(String message, String errorCodePrefix, int errorCodeNumber, Object[] errorParams) {
		super(message);
		this.errorCodePrefix = errorCodePrefix;
		this.errorCodeNumber = errorCodeNumber;
		this.errorParams     = errorParams;
	}

    public FacesExceptionEx2(Throwable rootCause, String errorCodePrefix, int errorCodeNumber, Object[] errorParams) {
        super(rootCause);
        this.errorCodePrefix = errorCodePrefix;
        this.errorCodeNumber = errorCodeNumber;
        this.errorParams     = errorParams;
    }
	public FacesExceptionEx2(String errorCodePrefix, int errorCodeNumber, Object[] errorParams) {
		// The message is the result of toErrorCode, which pads the number to four digits and
		// appends E, so prefix CLFAD with 382 gives CLFAD0382E.
		super(FacesErrorCodes.toErrorCode(errorCodePrefix, errorCodeNumber));
		this.errorCodePrefix = errorCodePrefix;
		this.errorCodeNumber = errorCodeNumber;
		this.errorParams     = errorParams;
	}
	public FacesExceptionEx2(String errorCodePrefix, int errorCodeNumber) {
		super(FacesErrorCodes.toErrorCode(errorCodePrefix, errorCodeNumber));
		this.errorCodePrefix = errorCodePrefix;
		this.errorCodeNumber = errorCodeNumber;
		// Without parameters the array is empty rather than null; the other constructors keep
		// whatever array is passed, which may be null.
		this.errorParams     = new Object[0];
	}

	public String getErrorCodePrefix() {
        return this.errorCodePrefix;
    }
    public int getErrorCodeNumber() {
        return this.errorCodeNumber;
    }
    /**
     * Returns the array held by this exception, so a caller's changes to it show here.
     */
    public Object[] getErrorParams() {
		return this.errorParams;
	}
}
