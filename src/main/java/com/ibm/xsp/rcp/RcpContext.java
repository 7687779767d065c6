/*
 * Implements IRcpContext by wrapping the XspViewPart given at construction.
 */
package com.ibm.xsp.rcp;

import org.eclipse.ui.part.ViewPart;

public class RcpContext implements IRcpContext {
    private XspViewPart _viewPart;
    
    public RcpContext(XspViewPart viewPart) {
        _viewPart = viewPart;
    }
    public ViewPart getViewPart() {
        return _viewPart;
    }
}
