package com.ibm.designer.domino.debugger;

/**
 * A stack frame that knows the characters of the expression it stopped at.
 */
public interface IDebuggerCharRange {

    int getCharStart();

    int getCharEnd();

    /**
     * Both offsets are set together so that they describe one expression.
     */
    void setCharStartEnd(int start, int end);
}
