package com.ibm.xsp.component;

/**
 * The saved state values of one component: pairs of names and values.
 */
public interface StateMapEntry {

    /**
     * The number of pairs. Valid indexes for getName and getValue run from 0 to count minus 1.
     */
    int getCount();

    String getName(int index);

    Object getValue(int index);
}
