/*
 * Marker type for compiled pages; adds no members to FacesPage.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.xsp.page.FacesPage;

public interface CompiledPage extends FacesPage {
}
