package com.ibm.designer.domino.xsp.util;

/**
 * Supplies extra label and code pairs by index, with getSize giving the count, and looks up a code
 * by its label.
 */
public interface IDesElLookupAppender {
    public int getSize();
    public String getCodeForLabel(String labelName);
    public String getExtraCode(int index);
    public String getExtraLabel(int index);
    
}
