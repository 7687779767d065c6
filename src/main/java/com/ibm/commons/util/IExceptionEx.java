package com.ibm.commons.util;

import java.io.PrintWriter;

/**
 * An exception that can print more than its message and stack, such as the context it was raised in.
 */
public interface IExceptionEx {

    /**
     * AbstractException.printExtraInformation calls this for each cause that implements it.
     */
    void printExtraInformation(PrintWriter w);
}
