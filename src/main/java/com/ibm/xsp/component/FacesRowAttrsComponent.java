package com.ibm.xsp.component;

import java.util.List;

import com.ibm.xsp.complex.Attr;

/**
 * A data component with extra attributes written on each of its rows.
 */
public interface FacesRowAttrsComponent {

    /**
     * Attributes written on every row the component renders.
     */
    List<Attr> getRowAttrs();
}
