/*
 * Pairs an extension element's id with the ICallInfoAddOn created from its class attribute; both
 * are set once in the constructor.
 */
package com.ibm.collaboration.realtime.telephony.ui.extension;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class CallInfoAddOn
{
    private String _id;
    private ICallInfoAddOn _callInfoAddOn;
    
    public CallInfoAddOn(IConfigurationElement element) throws CoreException
    {
        _id = element.getAttribute("id");
        // A CoreException or a failed cast aborts construction.
        _callInfoAddOn = (ICallInfoAddOn) element.createExecutableExtension("class");
    }
    
    public String getId()
    {
        return _id;
    }
    
    public ICallInfoAddOn getCallInfoAddOn()
    {
        return _callInfoAddOn;
    }
}
