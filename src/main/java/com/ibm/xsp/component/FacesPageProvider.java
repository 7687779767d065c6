package com.ibm.xsp.component;

/**
 * A component at the root of a page's components (the view root or an included page): searches
 * for components by id stop there.
 */
public interface FacesPageProvider {
}
