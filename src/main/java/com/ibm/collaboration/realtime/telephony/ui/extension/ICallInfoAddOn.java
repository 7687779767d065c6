package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface to be implemented by plugins to add a control
 * to the call info area.
 *
 */
public interface ICallInfoAddOn
{
    /**
     * Returns the composite it creates inside parent for the call info area.
     */
    public Composite createControl(Composite parent, Call call);
}
