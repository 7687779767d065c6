/*
 * Single-method callback interface through which a ViewerEvent is delivered to an implementer.
 */
package com.ibm.collaboration.realtime.appshare.p2p.rc;

import com.ibm.collaboration.realtime.appshare.p2p.protocol.ViewerEvent;

public interface RemoteEventListener
{
    public abstract void remoteEventReceived(ViewerEvent event);
}
