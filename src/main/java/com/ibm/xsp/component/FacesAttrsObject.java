package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import java.util.List;

/**
 * A component with extra attributes for its HTML element.
 */
public interface FacesAttrsObject {

    List<Attr> getAttrs();
    /**
     * Adds one attribute to be written on the component's HTML element.
     */
    void addAttr(Attr attr);
}
