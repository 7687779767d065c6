package com.ibm.commons.iloader.node.lookups.api;

/**
 * Base of the lookups that compute their codes and labels.
 */
public abstract class AbstractLookup implements ILookup {

    /** The label of the entry whose code is code, or null. */
    public String getLabelFromCode(String code) {
        // A linear scan; with duplicate codes the first entry wins, and a null code matches a null
        // entry.
        for (int i = 0; i < size(); i++) {
            if (code == null ? getCode(i) == null : code.equals(getCode(i))) {
                return getLabel(i);
            }
        }
        return null;
    }
}
