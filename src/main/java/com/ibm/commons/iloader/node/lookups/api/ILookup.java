package com.ibm.commons.iloader.node.lookups.api;

/**
 * A list of codes, each with the label shown for it (the choices of a combo box in a property
 * panel).
 */
public interface ILookup {

    /**
     * Codes and labels are read by the same index, from 0 to size() - 1.
     */
    int size();

    String getCode(int index);

    String getLabel(int index);
}
