/*
 * Checked exception for Domino import failures that wraps a cause and a message key, with either
 * no format parameter or exactly one.
 */
package com.ibm.designer.domino.xsp.dominoutils;

import com.ibm.commons.util.AbstractException;

public class DominoImportException extends AbstractException {
	private static final long serialVersionUID = -2916535113465623969L;
    
    public DominoImportException(Exception e, String message) {
        super(e, message, new Object[0]);
    }

    public DominoImportException(Exception e, String message, Object parameter) {
        super(e, message, new Object[] { parameter });
    }
}
