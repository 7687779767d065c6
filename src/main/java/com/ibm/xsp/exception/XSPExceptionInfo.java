package com.ibm.xsp.exception;

/**
 * Extra XPages information on an exception.
 * <p>
 * Allows the classes that throw the exception to specify additional diagnostic
 * information specific to the XPages environment.
 * </P>
 */
public interface XSPExceptionInfo {
    
    /**
     * The text (binding, expression, etc.) that caused the exception.
     */
    public String getErrorText();

    /**
     * The id of the component that raised the exception.
     */
    public String getErrorComponentId();

    /**
     * The property of the component that raised the exception.
     */
    public String getErrorPropertyId();
}
