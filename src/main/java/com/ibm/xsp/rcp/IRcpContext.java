/*
 * Gives access to the Eclipse view that hosts the XPage.
 */
package com.ibm.xsp.rcp;

import org.eclipse.ui.part.ViewPart;

public interface IRcpContext {
    public ViewPart getViewPart();
}
