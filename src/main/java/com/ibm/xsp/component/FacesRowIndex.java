package com.ibm.xsp.component;

/**
 * A component that repeats its children over rows; its current row index is part of the keys of
 * the data sources below it.
 */
public interface FacesRowIndex {

    /**
     * The current row index, which goes into the keys of the data sources below this component.
     */
    int getRowIndex();
}
